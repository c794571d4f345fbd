/*
 * Shared helpers for the people and settings tests: they build intents to app screens and open
 * them through the inherited open, read TextView contents into '|'-joined strings so one assert
 * checks several views, and drive pull-to-refresh lists with synthetic touch gestures. Reads of
 * the shared server fixture synchronize on it, as the tests do when they change it. pull needs a
 * laid-out list with rows, because it scrolls to an edge row and centres the gesture on the view's
 * size.
 */
package cn.com.allevel.yilutongxing.user;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;

import java.util.Set;

import cn.com.allevel.yilutongxing.AppTestSupport;
import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.TApp;
import cn.com.allevel.yilutongxing.userInterface.friends.FriendsActivity;
import cn.com.allevel.yilutongxing.userInterface.friends.UsersFragment;
import cn.com.allevel.yilutongxing.userInterface.user.UserActivity;
import cn.com.allevel.yilutongxing.view.pulltorefresh.PullToRefreshBase;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for the people and settings tests: open what a screen started, read texts, pull lists. */
abstract class PeopleTestSupport extends AppTestSupport {

    static <T extends Activity> T open(Class<T> type) throws Exception {
        return open(to(type));
    }

    static Intent to(Class<?> type) {
        return new Intent(TApp.getInstance(), type);
    }

    /**
     * Joins the web intent's URL and title extras with '|' so one assert checks both; a missing
     * extra appears as "null" in the result.
     */
    static String page(Intent web) {
        return web.getStringExtra("web_url") + "|" + web.getStringExtra("web_title");
    }

    static View profile(UserActivity user) {
        // Returns the root view of the fragment in R.id.layout; this throws a NullPointerException
        // if no fragment is attached there yet.
        return user.getSupportFragmentManager().findFragmentById(R.id.layout).getView();
    }

    /** Opens a user's profile on a tab (1 projects, 2 forum) and waits for the name, if given, to show. */
    static UserActivity openProfile(long userId, int type, String name) throws Exception {
        UserActivity user = open(to(UserActivity.class).putExtra("userId", userId).putExtra("type", type));
        // waitFor keeps checking until the header shows the name, so callers get a profile whose
        // header is already filled.
        if (name != null) waitFor(() -> name.equals(text(user, R.id.tvUserName)));
        return user;
    }

    /** 0 following, 1 fans. */
    static UsersFragment usersPage(FriendsActivity friends, int page) {
        ViewPager pager = friends.findViewById(R.id.vpMineAttentionAndFans);
        // Gets the page fragment from the pager's adapter by index, so the cast holds only while
        // the page at that index is a UsersFragment.
        return (UsersFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
    }

    static String text(View root, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // id is not found under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int... ids) {
        return texts(activity.getWindow().getDecorView(), ids);
    }

    static String texts(View root, int... ids) {
        StringBuilder b = new StringBuilder();
        // A separator goes before every text except when nothing has been written yet, so an empty
        // first text drops its separator: ids reading "" and "a" give "a", not "|a".
        for (int id : ids) b.append(b.length() > 0 ? "|" : "").append(text(root, id));
        return b.toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String row(ListView list, int position, int... ids) {
        // Builds a fresh row view with no recycled view, so the text reflects the adapter's
        // current data rather than what is on screen.
        return texts(list.getAdapter().getView(position, null, list), ids);
    }

    /** A user row's follow-state icon, 0 for none. */
    static int icon(ListView list, int position) {
        ImageView icon = list.getAdapter().getView(position, null, list).findViewById(R.id.ivMeWithOtherStatus);
        // Gives 0 when no drawable is set, otherwise the resource id the shadow recorded, so
        // callers compare it with R.drawable constants.
        return icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    static String serverUser(long id, String key) {
        synchronized (server) {
            // String.valueOf makes a missing key read as "null"; an unknown user id throws
            // NullPointerException on the inner get.
            return String.valueOf(server.users.get(id).get(key));
        }
    }

    static boolean has(Set<String> set, String key) {
        synchronized (server) {
            // The set is one of the server fixture's collections, so it is read under the same
            // lock its writers hold.
            return set.contains(key);
        }
    }

    /** Pulls the list down from its top (refresh) or up from its end (load more), as a finger would. */
    static void pull(PullToRefreshBase<ListView> view, boolean down) throws Exception {
        ListView list = view.getRefreshableView();
        // Scrolling to the first or last row puts the list at the edge where a drag in that
        // direction starts a refresh or a load.
        list.setSelection(down ? 0 : list.getCount() - 1);
        // A condition that is already true is passed so waitFor runs once and the new selection
        // settles before any touch is sent.
        waitFor(() -> true);
        long t = SystemClock.uptimeMillis();
        // The gesture starts at the view's centre and moves 40 px per step, downward to refresh
        // and upward to load more.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f, dy = down ? 40 : -40;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 10 ms apart travel 400 px in all, e.g. from y = h/2 to h/2 + 400 when pulling
        // down.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * dy, 0));
        }
        // The up event lands where the last move ended, at t + 120, which releases the pull so the
        // view can react to it.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + 10 * dy, 0));
    }
}
