/*
 * Tests for user profiles with their two tabs, following, the friends lists, the Mine screen, my
 * projects and sharing the app. Each test logs in a fixture user and drives screens through
 * clicks, list item clicks and pull gestures. Screens are reached the way the app reaches them:
 * the host activity's static goUser, a web page's script bridge, the profile header and the Mine
 * menu. Checks join several views' text with '|' and compare it with the in-memory server fixture.
 * Some tests change the fixture's collections, follows or projects under its lock, then pull a
 * list to reload.
 */
package cn.com.allevel.yilutongxing.user;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.model.jsonModel.User;
import cn.com.allevel.yilutongxing.userInterface.AppActivity;
import cn.com.allevel.yilutongxing.userInterface.detail.DetailActivity;
import cn.com.allevel.yilutongxing.userInterface.friends.FriendsActivity;
import cn.com.allevel.yilutongxing.userInterface.messege.MessageActivity;
import cn.com.allevel.yilutongxing.userInterface.search.SearchActivity;
import cn.com.allevel.yilutongxing.userInterface.setting.AboutActivity;
import cn.com.allevel.yilutongxing.userInterface.setting.FeedBackActivity;
import cn.com.allevel.yilutongxing.userInterface.setting.ProfileActivity;
import cn.com.allevel.yilutongxing.userInterface.setting.SettingActivity;
import cn.com.allevel.yilutongxing.userInterface.user.MineActivity;
import cn.com.allevel.yilutongxing.userInterface.user.MineProgramActivity;
import cn.com.allevel.yilutongxing.userInterface.user.UserActivity;
import cn.com.allevel.yilutongxing.userInterface.web.WebBrowserActivity;
import cn.com.allevel.yilutongxing.util.LoginManager;
import cn.com.allevel.yilutongxing.util.PreferenceHelper;
import cn.com.allevel.yilutongxing.view.pulltorefresh.PullToRefreshListView;
import cn.com.allevel.yilutongxing.view.pulltorefresh.PullToRefreshWebView;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.ShareSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** USER and MINE: profiles with their two tabs, follow, the friends lists; the Mine screen in its host, my
 * projects, and sharing the app (with SET-8). */
public class UserJobTest extends PeopleTestSupport {

    // USER-1, USER-2, USER-4 (project row), USER-10, USER-11, USER-13: my profile from the game's goUser.
    @Test
    public void ownProfileFromTheGameShowsHeaderAndCollectedProjects() throws Exception {
        loginAs(1);
        // A set-up host activity is built first; the profile that goUser starts is then read from
        // it.
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Argument 0 opens the logged-in user's own profile, as the header checks below show.
        AppActivity.goUser(0);
        // Lets the start settle before the host's started activity is read.
        waitFor(() -> true);
        UserActivity user = open(started(game, UserActivity.class));
        View root = profile(user);
        waitFor(() -> "小明".equals(text(root, R.id.userName)));
        // exp and score grow with the online-score poll, so they are compared with the user the answer saved
        User saved = LoginManager.getInstance().getUser();
        // The header order is name, signature, rank, exp, score, following count and fans count.
        assertEquals("小明|一起做点好事|热心志愿者|" + saved.getExp() + "|" + saved.getIntegralScore() + "|1|2", text(user, R.id.tvUserName, R.id.tvUserIntroduce,
                R.id.tvUserRank, R.id.exp, R.id.tvScore, R.id.tvAttentionCount, R.id.tvFansCount));
        PullToRefreshListView refresh = root.findViewById(R.id.listView);
        ListView list = refresh.getRefreshableView();
        // Project rows are read from position 1 here, so a count of 2 means one collected project.
        waitFor(() -> list.getCount() == 2);
        assertEquals("河道清洁行动|620w|100", row(list, 1, R.id.name, R.id.voteCount, R.id.progress));

        // A collection added under the server lock and a pull down show that refresh reloads from
        // the server: 2 rows become 3, and the new project takes position 1.
        synchronized (server) { server.collections.add("1:101"); }
        pull(refresh, true);
        waitFor(() -> list.getCount() == 3);
        assertEquals("山区小学图书角", row(list, 1, R.id.name));
        // Clicking position 1 opens the detail screen with that row's project id.
        list.performItemClick(null, 1, 1);
        assertEquals(101L, started(user, DetailActivity.class).getLongExtra("itemId", 0));

        // Header views each start their own screen: settings, the profile editor from the avatar,
        // and the score page with the user id in its query.
        root.findViewById(R.id.setting).performClick();
        started(user, SettingActivity.class);
        root.findViewById(R.id.ivUserAvatar).performClick();
        started(user, ProfileActivity.class);
        root.findViewById(R.id.scoreLayout).performClick();
        assertEquals("https://server.example/app_server/page/my/score?u_id=1|我的能量", page(started(user, WebBrowserActivity.class)));
        // The title's back view finishes the profile.
        root.findViewById(R.id.titleBack).performClick();
        assertTrue(user.isFinishing());
    }

    // USER-1 (another's), USER-3, USER-4 (forum row), USER-5: 小红's profile from a page's mobile.showUserCenter.
    @Test
    public void anothersProfileFromAPageShowsForumEventsAndFollowToggles() throws Exception {
        loginAs(1);
        // A web page is opened so its script bridge object can be called directly, as page script
        // would call it.
        WebBrowserActivity web = open(to(WebBrowserActivity.class).putExtra("web_url", server.baseUrl() + "/page/bbs/post?id=1"));
        WebView webView = ((PullToRefreshWebView) web.findViewById(R.id.wvDetail)).getRefreshableView();
        // The user id is passed as a string, the way page script passes it.
        mobile(webView).showUserCenter("2");
        waitFor(() -> true);
        UserActivity user = open(started(web, UserActivity.class)); // type 2: the forum tab
        View root = profile(user);
        waitFor(() -> "小红".equals(text(root, R.id.tvUserName)));
        ListView list = ((PullToRefreshListView) root.findViewById(R.id.listView)).getRefreshableView();
        // Three rows, with events from position 1: a post row shows only a title, and a reply row
        // shows a title and the quoted text.
        waitFor(() -> list.getCount() == 3);
        assertEquals("发贴：求组队清理河道", row(list, 1, R.id.title));
        assertEquals("回复：第一次参加志愿活动|写得真好", row(list, 2, R.id.title, R.id.text));
        // Clicking a post opens its page, with the post id in the URL and the post title as the
        // page title.
        list.performItemClick(null, 1, 1);
        assertEquals(server.baseUrl() + "/page/bbs/post?id=2|求组队清理河道", page(started(user, WebBrowserActivity.class)));

        TextView follow = root.findViewById(R.id.tvAddAttention);
        // The logged-in user already follows this user, so the button starts in its unfollow
        // state.
        assertEquals("取消关注", follow.getText().toString());
        // The label flips as soon as it is clicked, but the server's follow set changes later, so
        // has is polled with waitFor.
        follow.performClick();
        assertEquals("+关注", follow.getText().toString());
        waitFor(() -> !has(server.follows, "1:2"));
        follow.performClick();
        assertEquals("取消关注", follow.getText().toString());
        waitFor(() -> has(server.follows, "1:2"));
    }

    // USER-6, USER-7, USER-8, USER-9, USER-13: my fans and following lists from my profile header.
    @Test
    public void friendsListsFollowBackOpenAUserAndSearch() throws Exception {
        loginAs(1);
        // Opening on tab 1 and waiting for the name makes sure the header is loaded before its
        // rows are tapped.
        UserActivity user = openProfile(1, 1, "小明");
        View root = profile(user);
        root.findViewById(R.id.llUserAttentions).performClick();
        // Following opens FriendsActivity on page 0, and fans on page 1.
        assertEquals(0, started(user, FriendsActivity.class).getIntExtra("page", -1));
        root.findViewById(R.id.llUserFans).performClick();
        FriendsActivity friends = open(started(user, FriendsActivity.class)); // page 1: fans
        ListView fans = usersPage(friends, 1).refreshListView.getRefreshableView();
        waitFor(() -> fans.getCount() == 2);
        // The first fan is not followed back, so its icon is the plus drawable; drawable ids are
        // compared as ints inside the joined string.
        assertEquals("微信用户|小红|" + R.drawable.ic_plus, row(fans, 0, R.id.tvMineAttentionUserName) + "|"
                + row(fans, 1, R.id.tvMineAttentionUserName) + "|" + icon(fans, 0));
        // The click goes to a freshly built row, and the result is read from another fresh row, so
        // the check covers only the adapter's data.
        fans.getAdapter().getView(0, null, fans).findViewById(R.id.ivMeWithOtherStatus).performClick();
        waitFor(() -> icon(fans, 0) == R.drawable.ic_huxiangguanzhu);
        // Follow keys read follower:followee, here user 1 following user 3.
        assertTrue(has(server.follows, "1:3"));
        assertEquals("关注成功", toast());
        fans.performItemClick(null, 1, 1);
        assertEquals(2L, started(friends, UserActivity.class).getLongExtra("userId", 0));

        TextView attentionTab = friends.findViewById(R.id.tvMineAttationAttation);
        // Selecting the following tab turns its label white.
        attentionTab.performClick();
        assertEquals(friends.getResources().getColor(R.color.white), attentionTab.getCurrentTextColor());
        PullToRefreshListView followingView = usersPage(friends, 0).refreshListView;
        ListView following = followingView.getRefreshableView();
        // The following page already holds one row from its first load; pulling down reloads it
        // and picks up the user just followed back, giving two.
        assertEquals(1, following.getCount());
        pull(followingView, true);
        waitFor(() -> following.getCount() == 2);
        assertEquals("微信用户", row(following, 0, R.id.tvMineAttentionUserName));

        friends.findViewById(R.id.search).performClick();
        Intent search = started(friends, SearchActivity.class);
        // Search opens with type 0 and no search text.
        assertEquals("0|", search.getIntExtra("type", -1) + "|" + search.getStringExtra("key"));
        friends.findViewById(R.id.ivMineAttentionBack).performClick();
        assertTrue(friends.isFinishing());
    }

    // MINE-1, MINE-2: my header, refreshed from the server on every visit, and the message dot.
    @Test
    public void mineHeaderRefreshesOnEveryVisitAndShowsTheMessageDot() throws Exception {
        loginAs(1);
        // The nickname is changed before Mine opens, which shows the header comes from the server;
        // the cached login user is then updated too.
        server.users.get(1L).put("nickname", "小明同学");
        ActivityController<MineActivity> mine = Robolectric.buildActivity(MineActivity.class).setup();
        View root = mine.get().getWindow().getDecorView();
        waitFor(() -> "小明同学".equals(text(root, R.id.tvUserName)));
        assertEquals("小明同学", LoginManager.getInstance().getUser().getNickname());
        assertEquals("1|2", text(root, R.id.tvAttentionCount) + "|" + text(root, R.id.tvFansCount));
        // The message dot stays hidden while no new post count is stored.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.messageRedDot).getVisibility());

        synchronized (server) { server.users.get(1L).put("signature", "新的一天"); }
        // A stored new-post count of 2 must show the dot after the next resume.
        PreferenceHelper.getInstance().putLong("get_new_bbs_num", 2L);
        // Pausing and then resuming acts as a return to the screen, which fetches the header again
        // and checks the count again.
        mine.pause().resume();
        waitFor(() -> "新的一天".equals(text(root, R.id.tvUserIntroduce)));
        assertEquals(View.VISIBLE, root.findViewById(R.id.messageRedDot).getVisibility());
    }

    // MINE-3, MINE-6, MINE-8: collection, messages, feedback, terms, About and rules from the Mine menu.
    @Test
    public void mineMenuOpensItsScreens() throws Exception {
        loginAs(1);
        MineActivity mine = open(MineActivity.class);
        // ids and opened pair by index; each click must start the matching screen.
        int[] ids = {R.id.collection, R.id.message, R.id.feedback, R.id.aboutUs, R.id.terms, R.id.rule};
        Class<?>[] opened = {UserActivity.class, MessageActivity.class, FeedBackActivity.class, AboutActivity.class,
                WebBrowserActivity.class, WebBrowserActivity.class};
        Intent[] got = new Intent[ids.length];
        for (int i = 0; i < ids.length; i++) {
            mine.findViewById(ids[i]).performClick();
            got[i] = started(mine, opened[i]);
        }
        // Collection opens the user's own profile without a type extra, unlike the profile opens
        // that pick a tab.
        assertEquals("1|false", got[0].getLongExtra("userId", 0) + "|" + got[0].hasExtra("type"));
        // These pages use a different base URL from the pages the settings screen opens.
        assertEquals("https://portal.example/app_server/page/use_terms|使用条款", page(got[4]));
        assertEquals("https://portal.example/app_server/page/item_integ|平台规则", page(got[5]));
    }

    // MINE-4, MINE-5: my projects in pages of 5, loaded further by pulling up, reloaded by pulling down; 发起创想.
    @Test
    public void myProjectsPageAndStartANewOne() throws Exception {
        loginAs(1);
        synchronized (server) {
            // Four extra projects, ids 201 to 204, whose create time falls as the id rises, so 204
            // is the oldest of them and shows as the last row after loading more.
            for (long id = 201; id <= 204; id++) {
                // The copy keeps all of project 106's other fields, so only the id, name and time
                // differ.
                Map<String, Object> p = new LinkedHashMap<String, Object>(server.projects.get(106L));
                p.put("id", id);
                p.put("name", "旧创想" + id);
                p.put("createTime", 1600000000000L - id);
                server.projects.put(id, p);
            }
        }
        MineActivity mine = open(MineActivity.class);
        mine.findViewById(R.id.myProjects).performClick();
        Intent intent = started(mine, MineProgramActivity.class);
        // otherUserId is the logged-in user 1, and gender is passed as the string "0".
        assertEquals("1|0", intent.getLongExtra("otherUserId", 0) + "|" + intent.getStringExtra("gender"));
        MineProgramActivity projects = open(intent);
        assertEquals("我的创想", text(projects, R.id.tvMineProgramTitle));
        PullToRefreshListView refresh = projects.findViewById(R.id.listView);
        ListView list = refresh.getRefreshableView();
        // Pages hold 5 rows: the first load shows 5, pulling up adds the next page (2 rows here)
        // for 7, and pulling down reloads only the first page.
        waitFor(() -> list.getCount() == 5);
        assertEquals("山区小学图书角|120w|12", row(list, 0, R.id.name, R.id.voteCount, R.id.progress));
        pull(refresh, false);
        waitFor(() -> list.getCount() == 7);
        assertEquals("旧创想204", row(list, 6, R.id.name));
        pull(refresh, true);
        waitFor(() -> list.getCount() == 5);

        // The plus button opens the create page in the web browser.
        projects.findViewById(R.id.ivMineProgramPlus).performClick();
        assertEquals("https://portal.example/app_server/page/small/item/create|发起创想",
                page(started(projects, WebBrowserActivity.class)));
        projects.findViewById(R.id.ivMineProgramBack).performClick();
        assertTrue(projects.isFinishing());
    }

    // MINE-7, SET-8, USER-12: share the app from Mine, from the settings and from my profile.
    @Test
    public void shareTheAppFromMineSettingsAndProfile() throws Exception {
        loginAs(1);
        MineActivity mine = open(MineActivity.class);
        mine.findViewById(R.id.shareApp).performClick();
        // Each share entry opens a dialog of platform buttons; shareTo clicks one and checks what
        // was shared.
        shareTo(R.id.shareWechat, "Wechat");

        SettingActivity settings = open(SettingActivity.class);
        settings.findViewById(R.id.tvSettingShareAPP).performClick();
        shareTo(R.id.shareQQ, "QQ");

        profile(openProfile(1, 1, null)).findViewById(R.id.share).performClick();
        shareTo(R.id.shareMoments, "WechatMoments");
    }

    private static void shareTo(int button, String platform) throws Exception {
        // The count is taken before the click so the new share can be read by index, even with
        // shares left over from earlier calls.
        int before = ShareSDK.SHARES.size();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // Waits for both the new share and the success toast, so the asserts read a finished
        // share.
        waitFor(() -> ShareSDK.SHARES.size() == before + 1 && "分享成功".equals(toast()));
        ShareParams sp = ShareSDK.SHARES.get(before);
        // Every entry shares the same app page and title; only the platform name differs.
        assertEquals(server.baseUrl() + "/page/share/app|益路同行|" + platform,
                sp.getUrl() + "|" + sp.getTitle() + "|" + sp.getPlatformName());
        // Resetting the toasts keeps the next call from matching this call's success toast.
        ShadowToast.reset();
    }
}
