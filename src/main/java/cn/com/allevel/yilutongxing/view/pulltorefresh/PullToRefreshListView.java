/*
 * Wraps a ListView as the refreshable child of PullToRefreshBase and passes the adapter and
 * listeners straight to it. It answers the base's two edge checks from the list's scroll state. A
 * pull from the start is allowed only when the first item sits flush with the top padding, and a
 * pull from the end only when the last item ends within the bottom padding. An empty list allows
 * both pulls.
 */
package cn.com.allevel.yilutongxing.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh around a {@link ListView}. The list gets no header or footer of its own, so
 * the positions its listeners see are the caller's.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        // The container keeps the id given in XML.
        listView.setId(android.R.id.list);
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        // With no items there is nothing to scroll, so a pull is allowed at once.
        if (list.getCount() == 0) {
            return true;
        }
        if (list.getFirstVisiblePosition() != 0) {
            return false;
        }
        View first = list.getChildAt(0);
        // Position 0 may be visible yet partly scrolled off: with paddingTop 10, a top of 4 hides
        // 6 pixels and the pull waits. A missing child counts as ready.
        return first == null || first.getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        int count = list.getCount();
        if (count == 0) {
            return true;
        }
        if (list.getLastVisiblePosition() != count - 1) {
            return false;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        return last == null || last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }
}
