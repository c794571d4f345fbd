/*
 * Robolectric tests that drive the project list (MainActivity) against the fake server held by the
 * support classes. Each test opens the list, acts on it by clicks, drags or lifecycle steps, and
 * then polls with waitFor until the rows, counters or started intents match. Several tests change
 * server.projects or server.users between steps, so a later reload is what makes the change
 * visible. Rows are found through the adapter's item ids, so order checks compare lists of ids.
 */
package cn.com.allevel.yilutongxing.project;

import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.userInterface.center.MainActivity;
import cn.com.allevel.yilutongxing.userInterface.detail.DetailActivity;
import cn.com.allevel.yilutongxing.userInterface.login.LoginActivity;
import cn.com.allevel.yilutongxing.userInterface.search.SearchActivity;
import cn.com.allevel.yilutongxing.userInterface.web.WebBrowserActivity;
import cn.com.allevel.yilutongxing.util.DensityUtils;
import cn.com.allevel.yilutongxing.view.dialog.ResponseDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** LIST: the project list opened from the game. */
public class ProjectListTest extends ProjectTestSupport {

    // LIST-1, LIST-2, LIST-3: voting projects newest first (name, progress, "<n>w", vote button); oil; a pull
    // down reloads; the banner opens its link.
    @Test
    public void listShowsVotingProjectsOilAndBannerAndReloadsOnPull() throws Exception {
        // Logging in before the list opens makes the first load carry this user's oil, 50w; logged
        // out the list shows 0w, as loginWhileAwayReloadsOnResume checks.
        loginAs(1);
        final MainActivity list = openList().get();
        // The first load shows only the voting projects, newest first; 103, 104 and 106 appear
        // only under the all tab.
        assertEquals(Arrays.asList(105L, 102L, 101L), ids(rows(list)));
        View row = row(list, 101);
        assertEquals("山区小学图书角", text(row, R.id.name));
        assertEquals("12", text(row, R.id.progress));
        assertEquals("120w", text(row, R.id.voteCount));
        assertEquals(View.VISIBLE, row.findViewById(R.id.vote).getVisibility());
        // Oil arrives apart from the rows, so it is polled rather than asserted at once.
        waitFor(() -> "50w".equals(text(list, R.id.oilCount)));

        // A copy of 102 keeps its status and other fields, so 107 is also a voting project; its
        // later createTime puts it first after the reload.
        Map<String, Object> added = new LinkedHashMap<String, Object>(server.projects.get(102L));
        added.put("id", 107L);
        added.put("createTime", 1800000000000L);
        server.projects.put(107L, added);
        // A 400 px downward drag with the list at its top is taken as a pull to refresh.
        drag(list.findViewById(R.id.listView), 400);
        waitFor(() -> ids(rows(list)).equals(Arrays.asList(107L, 105L, 102L, 101L)));

        final ImageView banner = (ImageView) list.findViewById(R.id.banner);
        // The banner image loads asynchronously, and the click is only tried once a drawable is
        // set.
        waitFor(() -> banner.getDrawable() != null);
        banner.performClick();
        assertEquals(server.banners.get(0).get("linkUrl"), started(list, WebBrowserActivity.class).getStringExtra("web_url"));
    }

    // LIST-1, LIST-6: a project changed on the server shows changed after a pull down, and after its page loaded.
    @Test
    public void changedProjectsShowAfterAPullAndAfterTheirPage() throws Exception {
        ActivityController<MainActivity> controller = openList();
        final MainActivity list = controller.get();
        // The rename happens after the list has loaded, so the row keeps the old name until the
        // pull.
        server.projects.get(101L).put("name", "山区小学图书室");
        drag(list.findViewById(R.id.listView), 400);
        waitFor(() -> "山区小学图书室".equals(text(row(list, 101), R.id.name)));

        server.projects.get(102L).put("name", "社区老人午餐二期");
        // The click passes the row's adapter position and 102 as its id, which the list sends to
        // DetailActivity as itemId.
        rows(list).performItemClick(row(list, 102), ids(rows(list)).indexOf(102L), 102L);
        DetailActivity detail = showDetail(started(list, DetailActivity.class)).get();
        waitFor(() -> "社区老人午餐二期".equals(text(detail, R.id.projectName)));
        // Nothing on the list is touched after the detail page loads; only pause and resume bring
        // the new name into row 102.
        controller.pause().resume();
        waitFor(() -> "社区老人午餐二期".equals(text(row(list, 102), R.id.name)));
    }

    // LIST-4 and the mask rule: the panel opens to 180dp; types 1 and 5 (mask 1|16) narrow the list and name
    // themselves; none chosen reads "全部".
    @Test
    public void typeFilterNarrowsTheListAndNamesTheChoice() throws Exception {
        final MainActivity list = openList().get();
        list.findViewById(R.id.filter).performClick();
        // Idling the main looper for a second lets the panel's opening run before its height is
        // read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(DensityUtils.dpToPx(180), list.findViewById(R.id.filterLayout).getLayoutParams().height);

        // Child 0 is type 1 (mask bit 1) and child 4 is type 5 (mask bit 16); together they give
        // mask 17.
        GridView grid = (GridView) list.findViewById(R.id.filterGrid);
        grid.getChildAt(0).performClick();
        waitFor(() -> ids(rows(list)).equals(Arrays.asList(101L)));
        // Choosing a second type widens the result: 101 alone becomes 105 and 101.
        grid.getChildAt(4).performClick();
        waitFor(() -> ids(rows(list)).equals(Arrays.asList(105L, 101L)));
        // The names of the chosen types are joined with "|", and a chosen type's icon switches to
        // its _s drawable.
        assertEquals("文化艺术|其它", text(list, R.id.filterName));
        assertEquals(R.drawable.ic_qita_s, icon(grid.getChildAt(4), R.id.filterIcon));

        // Tapping a chosen type again removes it: without type 1 only 105 is left, and with
        // nothing chosen all three rows return under "全部".
        grid.getChildAt(0).performClick();
        waitFor(() -> ids(rows(list)).equals(Arrays.asList(105L)));
        grid.getChildAt(4).performClick();
        waitFor(() -> ids(rows(list)).size() == 3);
        assertEquals("全部", text(list, R.id.filterName));
    }

    // LIST-5 and the rules: tabs all (7), in progress (2), finished (4) reload the list, the chosen one 18sp red;
    // only 3901 rows have a vote button; progress = voteCount*100/passLine, capped at 100.
    @Test
    public void statusTabsReloadTheListAndMarkTheChosenTab() throws Exception {
        final MainActivity list = openList().get();
        TextView all = (TextView) list.findViewById(R.id.statusAll);
        all.performClick();
        waitFor(() -> ids(rows(list)).equals(Arrays.asList(105L, 102L, 101L, 103L, 104L, 106L)));
        StringBuilder shown = new StringBuilder();
        // One token per row: the progress text, then "v" when the vote button is visible.
        for (long id : ids(rows(list))) {
            shown.append(text(row(list, id), R.id.progress))
                    .append(row(list, id).findViewById(R.id.vote).getVisibility() == View.VISIBLE ? "v " : " ");
        }
        // Only the three voting rows carry a vote button; the finished rows all show 100 because
        // progress is capped there. For 101 the row shows 12 next to a count of 120w.
        assertEquals("1v 5v 12v 100 100 100 ", shown.toString());
        // getTextSize returns pixels, so 18sp is converted with the same display metrics before
        // comparing.
        float sp18 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, list.getResources().getDisplayMetrics());
        assertEquals(sp18, all.getTextSize(), 0.01);
        assertEquals(list.getResources().getColor(R.color.theme_red), all.getCurrentTextColor());

        list.findViewById(R.id.statusExecute).performClick();
        waitFor(() -> ids(rows(list)).equals(Arrays.asList(103L)));
        list.findViewById(R.id.statusFinish).performClick();
        waitFor(() -> ids(rows(list)).equals(Arrays.asList(104L, 106L)));
        assertEquals(sp18, ((TextView) list.findViewById(R.id.statusFinish)).getTextSize(), 0.01);
        // The tab that is no longer chosen drops below 18sp.
        assertTrue(all.getTextSize() < sp18);
    }

    // LIST-7, LIST-3: a row's vote plays the GIF, lights the icon, counts +1 and oil -1w; the server has it.
    @Test
    public void voteFromARowCountsOnScreenAndOnTheServer() throws Exception {
        loginAs(1);
        final MainActivity list = openList().get();
        waitFor(() -> "50w".equals(text(list, R.id.oilCount)));
        View row = row(list, 102);
        assertEquals(R.drawable.ic_detail_tp, icon(row, R.id.vote));
        // The vote updates the screen before the server answers, so these checks need no wait.
        row.findViewById(R.id.vote).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.voteAnim).getVisibility());
        assertEquals(R.drawable.ic_detail_tp_s, icon(row, R.id.vote));
        // The count goes from 45w to 46w and the oil from 50w to 49w.
        assertEquals("46w", text(row, R.id.voteCount));
        assertEquals("49w", text(list, R.id.oilCount));
        // Votes are keyed "userId:projectId"; the server ends at 46 votes and 490000 oil for user
        // 1.
        waitFor(() -> Integer.valueOf(1).equals(server.votes.get("1:102")));
        assertEquals(46L, server.projects.get(102L).get("voteCount"));
        assertEquals(490000L, server.users.get(1L).get("oil"));
    }

    // LIST-8, LIST-9: search opens the project search; back closes the list.
    @Test
    public void searchOpensProjectSearchAndBackCloses() throws Exception {
        MainActivity list = openList().get();
        list.findViewById(R.id.search).performClick();
        Intent search = started(list, SearchActivity.class);
        // The three extras are joined into one string, so a wrong color, type or key fails a
        // single assertion.
        assertEquals(Color.WHITE + "/1/", search.getIntExtra("color", 0) + "/" + search.getIntExtra("type", 0) + "/"
                + search.getStringExtra("key"));
        list.findViewById(R.id.back).performClick();
        assertTrue(list.isFinishing());
    }

    // LIST-10: logged out there is no oil; after a login the list reloads on resume and shows it.
    @Test
    public void loginWhileAwayReloadsOnResume() throws Exception {
        ActivityController<MainActivity> controller = openList();
        // Logged out the oil reads 0w.
        assertEquals("0w", text(controller.get(), R.id.oilCount));
        // Logging in while the list is stopped leaves it stale; only restart and resume reload it
        // with user 2's 30w.
        controller.pause().stop();
        loginAs(2);
        controller.restart().resume();
        waitFor(() -> "30w".equals(text(controller.get(), R.id.oilCount)));
    }

    // Votes the list refuses (logged out; out of the vote period; a second tap within 1 s) and one the server
    // refuses (223: the period ended after the list loaded), rolled back and shown in a ResponseDialog.
    @Test
    public void refusedVotes() throws Exception {
        // 102 leaves its vote period before the list loads, so the list itself refuses the vote on
        // 102 at the end.
        server.projects.get(102L).put("dayNum", 0);
        ActivityController<MainActivity> controller = openList();
        final MainActivity list = controller.get();
        // A vote while logged out starts LoginActivity instead of voting.
        row(list, 101).findViewById(R.id.vote).performClick();
        assertNotNull(started(list, LoginActivity.class));

        controller.pause().stop();
        loginAs(1);
        controller.restart().resume();
        waitFor(() -> "50w".equals(text(list, R.id.oilCount)));
        // 105 leaves its period after the list loaded, so the list still accepts the tap and the
        // server refuses it.
        server.projects.get(105L).put("dayNum", 0);
        View row = row(list, 105);
        row.findViewById(R.id.vote).performClick();
        // The second tap comes within 1 s and is ignored: the count rises once, 10w to 11w, and
        // the oil falls once, 50w to 49w.
        row.findViewById(R.id.vote).performClick();
        assertEquals("11w", text(row, R.id.voteCount));
        assertEquals("49w", text(list, R.id.oilCount));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ResponseDialog);
        assertEquals("该创想不在活动期！", ShadowToast.getTextOfLatestToast());
        assertEquals("该创想不在活动期！", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.responseText));
        // After the server's refusal the count, icon and oil go back to their values before the
        // tap, and no vote is stored.
        assertEquals("10w", text(row(list, 105), R.id.voteCount));
        assertEquals(R.drawable.ic_detail_tp, icon(row(list, 105), R.id.vote));
        assertEquals("50w", text(list, R.id.oilCount));
        assertFalse(server.votes.containsKey("1:105"));

        // The dialog is closed and the toast cleared, so the next check reads only the list's own
        // refusal.
        ShadowDialog.getLatestDialog().findViewById(R.id.responseOk).performClick();
        ShadowToast.reset();
        row(list, 102).findViewById(R.id.vote).performClick();
        assertEquals("该创想不在活动期！", ShadowToast.getTextOfLatestToast());
        // The list refuses locally, so 102's count stays at 45w.
        assertEquals("45w", text(row(list, 102), R.id.voteCount));
    }
}
