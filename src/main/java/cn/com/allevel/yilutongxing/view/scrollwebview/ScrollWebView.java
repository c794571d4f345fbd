package cn.com.allevel.yilutongxing.view.scrollwebview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** A WebView that tells its listener when it has been scrolled to the bottom or the top. */
public class ScrollWebView extends WebView {

    public interface ScrollListener {
        void onScrollToBottom(int x, int y, int oldX, int oldY);

        void onScrollToTop(int x, int y, int oldX, int oldY);

        void onScrolling(int x, int y, int oldX, int oldY);
    }

    private ScrollListener scrollListener;

    public ScrollWebView(Context context) {
        super(context);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(ScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener == null) {
            return;
        }
        // Content height is in CSS pixels; the scale turns it into view pixels.
        float gapBelow = getContentHeight() * getScale() - (getHeight() + getScrollY());
        if (gapBelow <= 1f) {
            scrollListener.onScrollToBottom(l, t, oldl, oldt);
        } else if (getScrollY() == 0) {
            scrollListener.onScrollToTop(l, t, oldl, oldt);
        } else {
            scrollListener.onScrolling(l, t, oldl, oldt);
        }
    }
}
