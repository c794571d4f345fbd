/*
 * Robolectric tests for the profile, friends, user-project, follow and settings screens, built on
 * PeopleTestSupport and its fake server. Most tests log in as a seeded user, open a screen through
 * an intent, wait for it to load, and then compare visibility patterns, texts, icons, taps or
 * server state. Two tests build UserAdapter and UserHeader directly on TApp, without an activity,
 * to check row recycling and how each follow state is drawn. Server data is changed before or
 * during a test to bring about the cases checked.
 */
package cn.com.allevel.yilutongxing.user;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.TApp;
import cn.com.allevel.yilutongxing.model.jsonModel.User;
import cn.com.allevel.yilutongxing.userInterface.friends.FriendsActivity;
import cn.com.allevel.yilutongxing.userInterface.friends.UsersFragment;
import cn.com.allevel.yilutongxing.userInterface.setting.ProfileActivity;
import cn.com.allevel.yilutongxing.userInterface.setting.SettingActivity;
import cn.com.allevel.yilutongxing.userInterface.user.MineProgramActivity;
import cn.com.allevel.yilutongxing.userInterface.user.UserActivity;
import cn.com.allevel.yilutongxing.userInterface.user.UserAdapter;
import cn.com.allevel.yilutongxing.userInterface.user.UserHeader;
import cn.com.allevel.yilutongxing.util.JsonUtils;
import cn.com.allevel.yilutongxing.util.LoginManager;
import cn.com.allevel.yilutongxing.view.pulltorefresh.PullToRefreshListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the people and settings jobs rest on, and the harmless mistakes their screens catch. */
public class PeopleRulesTest extends PeopleTestSupport {

    /**
     * Writes one character per id, "V" for visible and "-" for invisible or gone, so a set of
     * controls compares as one string.
     */
    private static String visibility(View root, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) b.append(root.findViewById(id).getVisibility() == View.VISIBLE ? "V" : "-");
        return b.toString();
    }

    // Own profile: settings, share and energy, no follow; another's: only follow. Another's lists and projects.
    @Test
    public void ownProfileAndAnothersOfferDifferentControls() throws Exception {
        loginAs(1);
        // The patterns read in this order: settings, share, follow, energy.
        int[] controls = {R.id.setting, R.id.share, R.id.tvAddAttention, R.id.scoreLayout};
        assertEquals("VV-V", visibility(profile(openProfile(1, 1, "小明")), controls));
        assertEquals("--V-", visibility(profile(openProfile(2, 1, "小红")), controls));

        // Page 1 opens the fans tab, here of user 2 while user 1 is logged in.
        FriendsActivity friends = open(to(FriendsActivity.class).putExtra("page", 1).putExtra("userId", 2L));
        ListView fans = usersPage(friends, 1).refreshListView.getRefreshableView();
        waitFor(() -> fans.getCount() == 1);
        // The fans of another user's list offer no follow icon.
        assertEquals(0, icon(fans, 0)); // 小红's fan 小明 shows no follow icon: not my list

        // Genders "0", "1" and null give 他, 她 and TA; the plus button stays hidden on another
        // user's projects.
        String[] genders = {"0", "1", null};
        StringBuilder titles = new StringBuilder();
        for (String gender : genders) {
            MineProgramActivity projects = open(to(MineProgramActivity.class).putExtra("otherUserId", 2L).putExtra("gender", gender));
            titles.append(text(projects, R.id.tvMineProgramTitle))
                    .append(visibility(projects.getWindow().getDecorView(), R.id.ivMineProgramPlus)).append("|");
        }
        assertEquals("他的创想-|她的创想-|TA的创想-|", titles.toString());
        MineProgramActivity hers = open(to(MineProgramActivity.class).putExtra("otherUserId", 2L).putExtra("gender", "1"));
        ListView rows = ((PullToRefreshListView) hers.findViewById(R.id.listView)).getRefreshableView();
        waitFor(() -> rows.getCount() > 0);
        assertEquals("流浪动物救助站", row(rows, 0, R.id.name));
    }

    // A friends screen re-created from saved state (a rotation) keeps the fans list on the fans tab.
    @Test
    public void recreatedFriendsScreenKeepsTheFansList() throws Exception {
        loginAs(1);
        // Opens on the fans tab (page 1) of user 1's own friends.
        ActivityController<FriendsActivity> controller = Robolectric.buildActivity(FriendsActivity.class,
                to(FriendsActivity.class).putExtra("page", 1).putExtra("userId", 1L)).setup();
        // Both fans have loaded before the recreate, so the check afterwards is on the recreated
        // screen.
        waitFor(() -> usersPage(controller.get(), 1).refreshListView.getRefreshableView().getCount() == 2);
        controller.recreate();
        // The fragment is looked up by FragmentPagerAdapter's "android:switcher:<pager
        // id>:<position>" tag, position 1 being the fans page.
        UsersFragment fans = (UsersFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vpMineAttentionAndFans + ":1");
        ListView list = fans.refreshListView.getRefreshableView();
        waitFor(() -> list.getCount() > 0);
        assertEquals("微信用户|小红", row(list, 0, R.id.tvMineAttentionUserName) + "|" + row(list, 1, R.id.tvMineAttentionUserName));
    }

    // A row recycled from a user with isLike 2 keeps no follow tap when it shows a mutual friend.
    @Test
    public void recycledUserRowKeepsNoFollowTap() {
        UserAdapter adapter = new UserAdapter(TApp.getInstance(), true);
        ListView list = new ListView(TApp.getInstance());
        // User 3 has isLike 2 and user 2 has isLike 3 (mutual).
        adapter.setUsers(Arrays.asList(JsonUtils.fromJson("[{\"id\":3,\"isLike\":2},{\"id\":2,\"isLike\":3}]", User[].class)), false);
        List<Integer> taps = new ArrayList<Integer>();
        adapter.setItemEventListener((view, position, type, data) -> taps.add(position));
        // The row made for user 3 is reused as convertView for user 2; tapping its follow icon
        // must record no tap.
        View recycled = adapter.getView(0, null, list);
        adapter.getView(1, recycled, list).findViewById(R.id.ivMeWithOtherStatus).performClick();
        assertEquals("[]", taps.toString());
    }

    // isLike 1 (I follow) and 3 (mutual) offer "取消关注", 0 and 2 (they follow me) "+关注"; the same icons
    // on my lists are ic_fensi, ic_plus, ic_huxiangguanzhu. Tapping the active tab changes nothing.
    @Test
    public void followStatesPickButtonAndIconAndTheActiveTabStays() throws Exception {
        loginAs(1);
        UserHeader header = new UserHeader(TApp.getInstance());
        UserAdapter adapter = new UserAdapter(TApp.getInstance(), true);
        ListView list = new ListView(TApp.getInstance());
        list.setAdapter(adapter);
        StringBuilder states = new StringBuilder();
        // The same user is given to the header and the adapter with isLike 0 to 3, and each step
        // writes the follow text and then the row icon's resource id.
        for (int isLike = 0; isLike <= 3; isLike++) {
            User user = JsonUtils.fromJson("{\"id\":2,\"nickname\":\"u\",\"isLike\":" + isLike + "}", User.class);
            header.setUser(user);
            adapter.setUsers(Collections.singletonList(user), false);
            states.append(text(header, R.id.tvAddAttention)).append(icon(list, 0)).append("|");
        }
        // isLike 0 writes 0 as the icon id; 1, 2 and 3 give ic_fensi, ic_plus and
        // ic_huxiangguanzhu.
        assertEquals("+关注0|取消关注" + R.drawable.ic_fensi + "|+关注" + R.drawable.ic_plus + "|取消关注"
                + R.drawable.ic_huxiangguanzhu + "|", states.toString());

        // The counter is a one-element array, so the lambda can increment it.
        int[] events = {0};
        header.setOnViewClickListener((view, position, type, data) -> events[0]++);
        // The project tab is already active, so tapping it sends no event.
        header.findViewById(R.id.titleProject).performClick();
        assertEquals(0, events[0]);
        // The first tap on the forum tab sends one event and makes type 2; the second tap, now on
        // the active tab, sends none.
        header.findViewById(R.id.titleBBS).performClick();
        header.findViewById(R.id.titleBBS).performClick();
        assertEquals(1, events[0]);
        assertEquals(2, header.getType());
    }

    // "发贴" for the owner's own post (no reply text); "回复" for the owner's reply in the same thread.
    @Test
    public void forumRowsAreLabelledPostOrReply() throws Exception {
        loginAs(1);
        // The copy keeps the post this reply belongs to; userId 1 makes it a reply by the
        // profile's owner.
        Map<String, Object> reply = new LinkedHashMap<String, Object>(server.postReplies.get(0)); // on post 1 of 小明
        reply.put("userId", 1L);
        reply.put("replyText", "谢谢大家");
        // GregorianCalendar counts months from 0, so month 10 is shown as 11 in the formatted
        // time.
        reply.put("createTime", new GregorianCalendar(2023, 10, 20, 18, 53).getTimeInMillis());
        server.postReplies.add(reply);
        View root = profile(openProfile(1, 2, "小明"));
        ListView list = ((PullToRefreshListView) root.findViewById(R.id.listView)).getRefreshableView();
        waitFor(() -> list.getCount() == 3);
        // The reply row shows the thread's title, the reply text and its time; the post row has an
        // empty text.
        assertEquals("回复：第一次参加志愿活动|谢谢大家|2023-11-20 18:53", row(list, 1, R.id.title, R.id.text, R.id.time));
        assertEquals("发贴：第一次参加志愿活动|", row(list, 2, R.id.title, R.id.text));
    }

    // Settings and the profile editor close without a user; a banned account is logged out.
    @Test
    public void settingsNeedAGoodAccount() throws Exception {
        // With nobody logged in, both screens finish as soon as they open.
        assertTrue(open(SettingActivity.class).isFinishing());
        assertTrue(open(ProfileActivity.class).isFinishing());
        // User 5 is the banned account; opening the editor finishes it, shows the toast and logs
        // the user out.
        loginAs(5);
        ProfileActivity banned = open(ProfileActivity.class);
        waitFor(banned::isFinishing);
        assertEquals("账号异常，不允许登陆", toast());
        assertFalse(LoginManager.isLoggedIn());
    }

    // An unknown user, fans taps before a user is shown, and a follow-back the server refuses.
    @Test
    public void peopleMistakesAreCaught() throws Exception {
        loginAs(1);
        // User 999 is not on the server, and the name is given as null.
        UserActivity missing = openProfile(999, 1, null);
        waitFor(() -> "用户不存在".equals(toast()));
        // A tap on fans while no user is shown starts nothing.
        missing.findViewById(R.id.llUserFans).performClick();
        assertNull(shadowOf(missing).getNextStartedActivity());

        FriendsActivity friends = open(to(FriendsActivity.class).putExtra("page", 1).putExtra("userId", 1L));
        ListView fans = usersPage(friends, 1).refreshListView.getRefreshableView();
        waitFor(() -> fans.getCount() == 2);
        // User 3 is marked deleted while holding the server's monitor, so the follow-back on that
        // fan is refused.
        synchronized (server) {
            server.users.get(3L).put("deleted", true);
        }
        // The toast is cleared first, so the null check below sees only toasts from the refused
        // follow.
        ShadowToast.reset();
        // A fresh row is built for position 0 and its follow icon tapped, and the test waits for
        // the dialog shown meanwhile to close.
        fans.getAdapter().getView(0, null, fans).findViewById(R.id.ivMeWithOtherStatus).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // After the refusal the row still offers "+关注", no toast appears and no "1:3" follow is
        // stored.
        assertEquals(R.drawable.ic_plus, icon(fans, 0));
        assertNull(toast());
        assertFalse(has(server.follows, "1:3"));
    }
}
