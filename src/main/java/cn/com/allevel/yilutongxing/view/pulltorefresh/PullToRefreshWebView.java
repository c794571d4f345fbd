/*
 * Wraps a WebView for PullToRefreshBase, allowing a start pull at scroll top and an end pull once
 * the view's bottom reaches the scaled content height.
 */
package cn.com.allevel.yilutongxing.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** Pull-to-refresh around a {@link WebView}. */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

    public PullToRefreshWebView(Context context) {
        super(context);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected WebView createRefreshableView(Context context, AttributeSet attrs) {
        WebView webView = new WebView(context, attrs);
        // The container keeps the id given in XML.
        webView.setId(NO_ID);
        return webView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    @SuppressWarnings("deprecation")
    protected boolean isReadyForPullEnd() {
        WebView webView = getRefreshableView();
        float contentBottom = webView.getContentHeight() * webView.getScale();
        // Content 1000 at scale 1.5 ends at 1500, and scrollY 700 plus height 800 gives 1500. That
        // passes the one-pixel tolerance of 1499, so it counts as the end.
        return webView.getScrollY() + webView.getHeight() >= contentBottom - 1f;
    }
}
