/*
 * Tests the message centre opened from MineActivity: red dots driven by the new-count preferences,
 * entries that open the reply, notice and forum-message screens, and what happens logged out.
 * Counts are seeded in PreferenceHelper before the centre opens. The centre's taps start
 * activities that started and open capture, and settle waits for those screens' requests.
 */
package cn.com.allevel.yilutongxing.community;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.userInterface.detail.DetailActivity;
import cn.com.allevel.yilutongxing.userInterface.messege.CommentListActivity;
import cn.com.allevel.yilutongxing.userInterface.messege.MessageActivity;
import cn.com.allevel.yilutongxing.userInterface.messege.ad.ADListActivity;
import cn.com.allevel.yilutongxing.userInterface.user.MineActivity;
import cn.com.allevel.yilutongxing.userInterface.web.WebBrowserActivity;
import cn.com.allevel.yilutongxing.util.PreferenceHelper;
import cn.com.allevel.yilutongxing.view.pulltorefresh.PullToRefreshListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MSG-1..6: the message centre from Mine, replies to my comments, notices, forum messages. */
public class MessageTest extends CommunityTestSupport {

    /** The message centre as Mine opens it. */
    private static Activity openMessages() throws Exception {
        Activity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        // Lets Mine's own requests finish before the message entry is tapped.
        settle();
        mine.findViewById(R.id.message).performClick();
        return open(started(mine, MessageActivity.class));
    }

    private static ListView list(Activity a, int id) {
        // The list sits inside a PullToRefreshListView; rows are read from its inner ListView.
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    @Test // MSG-1, MSG-6
    public void theCentreShowsDotsForNewMessagesAndOpensForumMessages() throws Exception {
        loginAs(2);
        // Non-zero counts under these keys make the red dots visible when the centre opens.
        PreferenceHelper.getInstance().putLong("get_new_comment_num", 2L);
        PreferenceHelper.getInstance().putLong("get_new_bbs_num", 1L);
        Activity centre = openMessages();
        assertEquals(View.VISIBLE, centre.findViewById(R.id.vMessageCommentRedPoint).getVisibility());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.vMessageBBSRedPoint).getVisibility());

        centre.findViewById(R.id.llMessageBBSItem).performClick();
        Intent page = started(centre, WebBrowserActivity.class);
        assertEquals("https://app-server.example/app_server/page/bbs/message", page.getStringExtra("web_url"));
        // Opening forum messages sets their count back to 0.
        assertEquals(0L, PreferenceHelper.getInstance().getLong("get_new_bbs_num"));
    }

    @Test // MSG-2, MSG-3
    public void repliesToMyCommentsLoadOnOpenAndPullAndOpenTheirProject() throws Exception {
        loginAs(2);
        PreferenceHelper.getInstance().putLong("get_new_comment_num", 2L);
        Activity centre = openMessages();
        centre.findViewById(R.id.llMessageCommentItem).performClick();
        // Tapping the entry hides the dot as INVISIBLE, not GONE, and zeroes the count before the
        // list opens.
        assertEquals(View.INVISIBLE, centre.findViewById(R.id.vMessageCommentRedPoint).getVisibility());
        assertEquals(0L, PreferenceHelper.getInstance().getLong("get_new_comment_num"));
        Activity replies = open(started(centre, CommentListActivity.class));
        settle();
        ListView rows = list(replies, R.id.lvCommentFirstRank);
        // One reply loads on open.
        assertEquals(1, rows.getCount());

        // The pull goes to the wrapper view, which handles the gesture; afterwards the list still
        // holds one row, so the reload replaces the rows instead of adding to them.
        pullDown(replies.findViewById(R.id.lvCommentFirstRank));
        settle();
        assertEquals(1, rows.getCount());
        assertTrue(text(row(rows, 0), R.id.tvDetailCommentContent).endsWith("谢谢支持"));

        row(rows, 0).findViewById(R.id.llDetailCommentCell).performClick();
        settle();
        // Tapping a reply opens its project, here item 101.
        assertEquals(101L, started(replies, DetailActivity.class).getLongExtra("itemId", 0));
    }

    @Test // MSG-4, MSG-5, and the rule: a notice without a page ignores taps
    public void noticesListAndOpenTheirPage() throws Exception {
        loginAs(2);
        Activity centre = openMessages();
        centre.findViewById(R.id.llMessageADItem).performClick();
        Activity notices = open(started(centre, ADListActivity.class));
        settle();
        ListView rows = list(notices, R.id.listView);
        // Two notices load; row 0 holds the first one's title and content.
        assertEquals(2, rows.getCount());
        assertEquals("新一期投票开始啦", text(row(rows, 0), R.id.adTitle));
        assertEquals("快来为喜欢的创想投票", text(row(rows, 0), R.id.adContent));

        row(rows, 1).performClick();
        // Row 1 has no page, so tapping it starts nothing.
        assertNull(shadowOf(notices).getNextStartedActivity());
        row(rows, 0).performClick();
        Intent page = started(notices, WebBrowserActivity.class);
        assertEquals("https://app-server.example/app_server/page/ad.htm?adId=1", page.getStringExtra("web_url"));
        // Row 0 opens its notice page with the notice title as the page title.
        assertEquals("新一期投票开始啦", page.getStringExtra("web_title"));
    }

    @Test // MSG-1 mistake: opened logged out, the entries do nothing
    public void loggedOutTheEntriesDoNothing() throws Exception {
        // No loginAs here, so the centre opens logged out.
        Activity centre = openMessages();
        centre.findViewById(R.id.llMessageCommentItem).performClick();
        centre.findViewById(R.id.llMessageADItem).performClick();
        assertNull(shadowOf(centre).getNextStartedActivity());
    }

    @Test // MSG-1, MSG-2: a centre opened logged out shows its dots and entries once the user has logged in
    public void aCentreOpenedLoggedOutWorksAfterALogin() throws Exception {
        // The centre is built before the login; pausing and resuming it must make it read the
        // login and the count again.
        ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class).setup();
        loginAs(2);
        PreferenceHelper.getInstance().putLong("get_new_comment_num", 2L);
        controller.pause().resume();
        Activity centre = controller.get();
        assertEquals(View.VISIBLE, centre.findViewById(R.id.vMessageCommentRedPoint).getVisibility());
        centre.findViewById(R.id.llMessageCommentItem).performClick();
        // The check is that an intent for CommentListActivity was started.
        started(centre, CommentListActivity.class);
    }
}
