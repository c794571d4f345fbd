/*
 * Shared steps for the project tests: open the list the way the game opens it, open a project's
 * detail page, take started intents and read rows, texts and icons. All helpers are static and act
 * on the shared fake server and on helpers from AppTestSupport such as waitFor. The tall-screen
 * qualifier makes every row of a list laid out, which row relies on when it turns an adapter
 * position into a child view. openDetail builds on openList and showDetail, and the tests call the
 * rest freely.
 */
package cn.com.allevel.yilutongxing.project;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.com.allevel.yilutongxing.AppTestSupport;
import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.userInterface.AppActivity;
import cn.com.allevel.yilutongxing.userInterface.center.MainActivity;
import cn.com.allevel.yilutongxing.userInterface.detail.CommentAdapter;
import cn.com.allevel.yilutongxing.userInterface.detail.DetailActivity;
import cn.com.allevel.yilutongxing.view.pulltorefresh.PullToRefreshListView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the project tests. A tall screen, so that every row of a list is laid out. */
@Config(qualifiers = "h2000dp")
abstract class ProjectTestSupport extends AppTestSupport {

    /** The list as the game's goMain opens it, loaded. */
    protected static ActivityController<MainActivity> openList() throws Exception {
        // The game activity is set up first because goMain(0) starts MainActivity from it.
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        AppActivity.goMain(0);
        // The list is built from the intent the game started, so it gets the game's extras.
        final ActivityController<MainActivity> list =
                Robolectric.buildActivity(MainActivity.class, started(game, MainActivity.class)).setup();
        // Returns only once at least one row has loaded.
        waitFor(() -> rows(list.get()).getCount() > 0);
        return list;
    }

    /** LIST-6: a project opened from its row (all statuses shown when needed), by itemId. */
    protected static ActivityController<DetailActivity> openDetail(long id) throws Exception {
        MainActivity list = openList().get();
        // A null row means the project's status is not in the default tab, so the all tab is
        // chosen first.
        if (row(list, id) == null) {
            list.findViewById(R.id.statusAll).performClick();
            waitFor(() -> row(list, id) != null);
        }
        rows(list).performItemClick(row(list, id), ids(rows(list)).indexOf(id), id);
        Intent intent = started(list, DetailActivity.class);
        // A missing itemId extra reads as -1 and fails here.
        assertEquals(id, intent.getLongExtra("itemId", -1));
        return showDetail(intent);
    }

    /** The detail screen once the project and the first page (up to 40) of its comments have loaded. */
    protected static ActivityController<DetailActivity> showDetail(Intent intent) throws Exception {
        final ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        // Counts the server's comments for this itemId to know how many the first page should
        // hold.
        int comments = 0;
        for (Map<String, Object> c : server.comments.values()) {
            comments += c.get("itemId").equals(intent.getLongExtra("itemId", -1)) ? 1 : 0;
        }
        // The first page holds at most 40: 55 comments give 40, and 3 give 3.
        final int expected = Math.min(40, comments);
        // Both the project name and the comment count are polled, because they load separately.
        waitFor(() -> text(detail.get(), R.id.projectName).length() > 0 && commentAdapter(detail.get()).getCount() == expected);
        return detail;
    }

    /** The next started activity of the type, others skipped. */
    protected static Intent started(Activity from, Class<?> type) {
        Intent intent;
        // Started activities of other types are taken off the queue and dropped; the result is
        // null when none of the type is left.
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && !type.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    protected static ListView rows(Activity list) {
        // The pull-to-refresh view wraps a plain ListView, which holds the adapter and the rows.
        return ((PullToRefreshListView) list.findViewById(R.id.listView)).getRefreshableView();
    }

    protected static List<Long> ids(ListView rows) {
        List<Long> ids = new ArrayList<Long>();
        // Ids are read from the adapter, in adapter order, whether or not their rows are laid out.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            ids.add(rows.getAdapter().getItemId(i));
        }
        return ids;
    }

    protected static View row(Activity list, long id) {
        int position = ids(rows(list)).indexOf(id);
        // Adapter position minus the first visible position gives the child index; an id missing
        // from the adapter gives null.
        return position < 0 ? null : rows(list).getChildAt(position - rows(list).getFirstVisiblePosition());
    }

    protected static ListView commentList(Activity detail) {
        return ((PullToRefreshListView) detail.findViewById(R.id.lvEAFDetailComment)).getRefreshableView();
    }

    protected static CommentAdapter commentAdapter(Activity detail) {
        // The comment list's adapter is a HeaderViewListAdapter; unwrapping it yields the
        // CommentAdapter, whose count leaves out header and footer.
        return (CommentAdapter) ((HeaderViewListAdapter) commentList(detail).getAdapter()).getWrappedAdapter();
    }

    /** The comment rows laid out (header and footer left out). */
    protected static List<View> commentRows(Activity detail) {
        List<View> out = new ArrayList<View>();
        for (int i = 0; i < commentList(detail).getChildCount(); i++) {
            // Only children holding llDetailCommentCell are comment rows.
            if (commentList(detail).getChildAt(i).findViewById(R.id.llDetailCommentCell) != null) {
                out.add(commentList(detail).getChildAt(i));
            }
        }
        return out;
    }

    protected static String text(Object in, int id) {
        return ((TextView) view(in, id)).getText().toString();
    }

    protected static int icon(Object in, int id) {
        // Returns the resource id the ImageView's drawable was created from, as Robolectric's
        // shadow records it.
        return shadowOf(((ImageView) view(in, id)).getDrawable()).getCreatedFromResId();
    }

    private static View view(Object in, int id) {
        // An Activity is searched through its window's decor view, any other argument as a View.
        return (in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in).findViewById(id);
    }

    /** A finger drag by dy pixels down the middle of the view (a pull when the list is at that edge). */
    protected static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // The gesture is DOWN at the centre, four MOVEs each a quarter of dy at 10 ms steps, then
        // UP at t+50; dy 400 moves through +100, +200, +300 and +400.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
