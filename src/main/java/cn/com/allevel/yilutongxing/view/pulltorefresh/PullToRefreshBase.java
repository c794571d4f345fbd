package cn.com.allevel.yilutongxing.view.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.com.allevel.yilutongxing.R;

/**
 * A container holding a refreshable view. Dragging down at its top (or up at its bottom, when
 * the pull mode allows) past a threshold starts a refresh and calls the listener; the caller ends
 * it with {@link #onRefreshComplete()}.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    /** Values of the XML attribute app:ptrMode. */
    public static final int MODE_PULL_FROM_START = 1;
    public static final int MODE_PULL_FROM_END = 2;
    public static final int MODE_BOTH = 3;

    private static final float FRICTION = 2.0f;
    private static final int HEADER_HEIGHT_DP = 60;

    /** Pull-to-refresh in two directions: down at the top, up at the bottom. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The same two events under the names refresh (pull down) and load more (pull up). */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);

        void onLoadMore(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final ProgressBar headerProgress;
    private final ProgressBar footerProgress;
    private final int headerHeight;
    private final int touchSlop;
    private int mode = MODE_PULL_FROM_START;

    private OnRefreshListener2<T> onRefreshListener2;
    private OnRefreshListener<T> onRefreshListener;

    private boolean refreshing;
    private boolean beingDragged;
    /** True while the current drag (or refresh) pulls from the start (down), false from the end. */
    private boolean pullFromStart;
    private float initialX, initialY;
    private float offset;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
            mode = a.getInt(R.styleable.PullToRefresh_ptrMode, MODE_PULL_FROM_START);
            a.recycle();
        }
        headerHeight = (int) (HEADER_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // The progress bars lie under the refreshable view and show when it is moved aside.
        headerProgress = new ProgressBar(context);
        headerProgress.setVisibility(INVISIBLE);
        addView(headerProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, headerHeight,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        footerProgress = new ProgressBar(context);
        footerProgress.setVisibility(INVISIBLE);
        addView(footerProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, headerHeight,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Creates the view this container refreshes. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its very top, so a drag down starts a pull. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the refreshable view shows its very bottom, so a drag up starts a pull. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    /** Ends the refresh: the refreshable view goes back in place. */
    public final void onRefreshComplete() {
        refreshing = false;
        headerProgress.setVisibility(INVISIBLE);
        footerProgress.setVisibility(INVISIBLE);
        setOffset(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialX = ev.getX();
                initialY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    startDragIfPulled(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when the refreshable view does not take the touch (e.g. it is empty).
                initialX = ev.getX();
                initialY = ev.getY();
                beingDragged = false;
                return isPullStartAllowed() || isPullEndAllowed();
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged && !startDragIfPulled(ev)) {
                    return true;
                }
                float distance = ev.getY() - initialY;
                distance = pullFromStart ? Math.max(0, distance) : Math.min(0, distance);
                setOffset(distance / FRICTION);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP
                            && Math.abs(offset) >= headerHeight / 4f) {
                        startRefresh();
                    } else {
                        setOffset(0);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private boolean isPullStartAllowed() {
        return (mode & MODE_PULL_FROM_START) != 0 && isReadyForPullStart();
    }

    private boolean isPullEndAllowed() {
        return (mode & MODE_PULL_FROM_END) != 0 && isReadyForPullEnd();
    }

    /** Starts a drag when the move is mostly vertical, past the slop and toward an allowed edge. */
    private boolean startDragIfPulled(MotionEvent ev) {
        float dy = ev.getY() - initialY;
        float dx = ev.getX() - initialX;
        if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
            if (dy > 0 && isPullStartAllowed()) {
                pullFromStart = true;
                beingDragged = true;
            } else if (dy < 0 && isPullEndAllowed()) {
                pullFromStart = false;
                beingDragged = true;
            }
        }
        return beingDragged;
    }

    private void startRefresh() {
        refreshing = true;
        setOffset(pullFromStart ? headerHeight : -headerHeight);
        (pullFromStart ? headerProgress : footerProgress).setVisibility(VISIBLE);
        if (onRefreshListener2 != null) {
            if (pullFromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
        if (onRefreshListener != null) {
            if (pullFromStart) {
                onRefreshListener.onRefresh(this);
            } else {
                onRefreshListener.onLoadMore(this);
            }
        }
    }

    private void setOffset(float value) {
        offset = value;
        refreshableView.setTranslationY(value);
    }
}
