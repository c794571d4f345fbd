/*
 * Exercises LoginActivity and the rules around a session. These cover SMS login, and sign-on
 * through WeChat, QQ and Weibo, where ShareSDK.setAccount picks the account the next platform tap
 * returns. They also cover the game host sending a logged-out player to login, and logout after a
 * 210 answer or an account switch. The server fake's users, sessions and smsCodes show what
 * happened on the server side, while LoginManager and the token stored in PreferenceHelper show
 * the app's side. openLogin and serverUserByPhone are package helpers that AccountJobTest also
 * uses.
 */
package cn.com.allevel.yilutongxing.login;

import android.content.Intent;
import android.view.KeyEvent;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import cn.com.allevel.yilutongxing.AppTestSupport;
import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.model.jsonModel.User;
import cn.com.allevel.yilutongxing.userInterface.AppActivity;
import cn.com.allevel.yilutongxing.userInterface.login.DestroyActivity;
import cn.com.allevel.yilutongxing.userInterface.login.LoginActivity;
import cn.com.allevel.yilutongxing.userInterface.login.RegisterActivity;
import cn.com.allevel.yilutongxing.userInterface.setting.AboutActivity;
import cn.com.allevel.yilutongxing.util.JsonUtils;
import cn.com.allevel.yilutongxing.util.LoginChecker;
import cn.com.allevel.yilutongxing.util.LoginManager;
import cn.com.allevel.yilutongxing.util.PreferenceHelper;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in on LoginActivity, the game host asking for it, and the session rules (210, token). */
public class LoginJobTest extends AppTestSupport {

    /**
     * Builds a fresh LoginActivity with no extras and takes it through setup.
     */
    static LoginActivity openLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Searches the server's users in turn and returns the first whose phone equals the argument,
     * or null when none matches; tests use null to show that no account was made.
     */
    static Map<String, Object> serverUserByPhone(String phone) {
        for (Map<String, Object> u : server.users.values()) {
            if (phone.equals(u.get("phone"))) return u;
        }
        return null;
    }

    // LOGIN-2, LOGIN-3, BG-5
    @Test
    public void smsCodeThenLoginOpensTheGameAndKeepsTheSession() throws Exception {
        LoginActivity login = openLogin();
        type(login, R.id.etLoginPhoneNum, "13800000001");
        login.findViewById(R.id.tvLoginGetYZM).performClick();
        // The code button is disabled right after the tap, before any answer arrives.
        assertFalse(login.findViewById(R.id.tvLoginGetYZM).isEnabled());
        // The label turning to 119s shows the countdown has started ticking.
        waitFor(() -> "119s".equals(text(login, R.id.tvLoginGetYZM)));
        assertEquals("获取验证码中...", ShadowToast.getTextOfLatestToast());

        type(login, R.id.etLoginYZM, server.lastSmsCode("13800000001"));
        login.findViewById(R.id.tvLogin).performClick();
        // A successful login finishes the login screen and starts the game.
        waitFor(login::isFinishing);
        started(login, AppActivity.class);
        assertTrue(LoginManager.isLoggedIn());
        assertEquals(1L, LoginManager.getUid());
        String token = PreferenceHelper.getInstance().getString("token");
        assertEquals(Long.valueOf(1), server.sessions.get(token));
        // Successful login also sets isLogin in the LoginOrGoIntoDirect preferences.
        assertTrue(login.getSharedPreferences("LoginOrGoIntoDirect", 0).getBoolean("isLogin", false));

        // the stored token is sent as lyh_token: the account-deletion code goes to this user's phone
        DestroyActivity destroy = Robolectric.buildActivity(DestroyActivity.class).setup().get();
        // The deletion code landing under this user's phone shows that the stored token went out
        // with the request.
        destroy.findViewById(R.id.tvRegisterGetYZM).performClick();
        waitFor(() -> server.smsCodes.containsKey("13800000001|4"));
    }

    // LOGIN-4, LOGIN-12, BG-5: a new WeChat account has no phone, binds one and then enters the game
    @Test
    public void wechatSignOnWithoutPhoneBindsOneThenOpensTheGame() throws Exception {
        // An unknown WeChat UID makes the server create a new account with no phone.
        ShareSDK.setAccount(Wechat.NAME, "wx-new-9", "微信新人", "http://127.0.0.1/a.png", "wxtok");
        LoginActivity login = openLogin();
        login.findViewById(R.id.ivLoginWeichat).performClick();
        // The login screen opens the bind screen for a result, with type extra 2.
        waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent bindIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(RegisterActivity.class.getName(), bindIntent.getComponent().getClassName());
        assertEquals(2, bindIntent.getIntExtra("type", -1));
        User wx = LoginManager.getInstance().getUser();
        assertEquals("微信新人", wx.getNickname());
        // The user is stored locally but is not logged in yet, because counting as logged in needs
        // a phone.
        assertFalse(LoginManager.isLoggedIn());
        assertEquals("wx-new-9", server.users.get(wx.getId()).get("UID"));
        // The new account is recorded with platform 1003; the Weibo one in the next test gets
        // 1001.
        assertEquals(1003L, ((Number) server.users.get(wx.getId()).get("platform")).longValue());

        RegisterActivity bind = Robolectric.buildActivity(RegisterActivity.class, bindIntent).setup().get();
        assertEquals("绑定手机", text(bind, R.id.tvRegisterTitle));
        type(bind, R.id.etRegisterPhoneNum, "13900000009");
        bind.findViewById(R.id.tvRegisterGetYZM).performClick();
        waitFor(() -> server.lastSmsCode("13900000009") != null);
        type(bind, R.id.etRegisterYZM, server.lastSmsCode("13900000009"));
        bind.findViewById(R.id.llRegister).performClick();
        waitFor(bind::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // The bind screen returns code 11 with the bound phone in the phoneNum extra.
        assertEquals(11, shadowOf(bind).getResultCode());
        assertEquals("13900000009", shadowOf(bind).getResultIntent().getStringExtra("phoneNum"));
        assertEquals("13900000009", server.users.get(wx.getId()).get("phone"));
        // Once a phone is bound, the user counts as logged in.
        assertTrue(LoginManager.isLoggedIn());

        // Handing the result back makes the login screen open the game and finish.
        shadowOf(login).receiveResult(bindIntent, 11, shadowOf(bind).getResultIntent());
        started(login, AppActivity.class);
        assertTrue(login.isFinishing());
    }

    // LOGIN-4: a QQ account with a phone goes straight to the game; Weibo signs on as platform 1001
    @Test
    public void qqAndWeiboSignOn() throws Exception {
        // qq-seed-4 is seeded user 4, who has a phone, so the tap leads straight to the game.
        ShareSDK.setAccount(QQ.NAME, "qq-seed-4", "QQ用户", "http://127.0.0.1/q.png", "qqtok");
        ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = first.get();
        login.findViewById(R.id.ivLoginQQ).performClick();
        waitFor(login::isFinishing);
        started(login, AppActivity.class);
        assertEquals(4L, LoginManager.getUid());
        assertTrue(LoginManager.isLoggedIn());

        // The first screen is torn down and the user logged out; otherwise the next login screen
        // would finish as soon as it opened, as it does for a logged-in user.
        first.pause().stop().destroy();
        LoginManager.getInstance().logout();
        LoginActivity again = openLogin();
        // The Weibo account has no phone, so the screen opens RegisterActivity.
        again.findViewById(R.id.ivLoginSinaWeb).performClick();
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        started(again, RegisterActivity.class);
        User wb = LoginManager.getInstance().getUser();
        assertEquals("sinaweibo_user_1", server.users.get(wb.getId()).get("UID"));
        assertEquals(1001L, ((Number) server.users.get(wb.getId()).get("platform")).longValue());
    }

    // A sign-on the server refuses ends the login: the dialog closes and another tap signs on again
    @Test
    public void refusedSignOnLetsTheUserTryAgain() throws Exception {
        // An empty UID makes the server refuse this sign-on.
        ShareSDK.setAccount(Wechat.NAME, "", "微信新人", "http://127.0.0.1/a.png", "wxtok");
        LoginActivity login = openLogin();
        login.findViewById(R.id.ivLoginWeichat).performClick();
        // A progress dialog shows during sign-on and closes once the refusal arrives.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(LoginManager.isLoggedIn());

        // A later tap on the same screen signs on normally.
        ShareSDK.setAccount(QQ.NAME, "qq-seed-4", "QQ用户", "http://127.0.0.1/q.png", "qqtok");
        login.findViewById(R.id.ivLoginQQ).performClick();
        waitFor(login::isFinishing);
        assertEquals(4L, LoginManager.getUid());
    }

    // LOGIN-5, LOGIN-6
    @Test
    public void skipOpensTheGameAndBackClosesTheScreen() {
        LoginActivity login = openLogin();
        // Skip opens the game but leaves the login screen running.
        login.findViewById(R.id.tvSkip).performClick();
        started(login, AppActivity.class);
        assertFalse(login.isFinishing());
        login.findViewById(R.id.ivLoginBack).performClick();
        assertTrue(login.isFinishing());
    }

    // GAME-3, LOGIN-1
    @Test
    public void gameHostAsksALoggedOutPlayerToLogIn() {
        // EVALUATED collects the strings sent to the JavaScript bridge; clearing it means the
        // check below sees only this test's calls.
        Cocos2dxJavascriptJavaBridge.EVALUATED.clear();
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // With nobody logged in, the game host opens login and tells the script side to log out.
        started(game, LoginActivity.class);
        assertTrue(Cocos2dxJavascriptJavaBridge.EVALUATED.contains("cc.logout()"));
    }

    // GAME-13
    @Test
    public void gameSwitchAccountLogsOutAndOpensLogin() {
        loginAs(1);
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // While logged in, the game host starts nothing on creation.
        assertNull(shadowOf(game).getNextStartedActivity());
        // goLogin is static, yet the open game activity still starts login and the session is
        // cleared.
        AppActivity.goLogin(0);
        started(game, LoginActivity.class);
        assertNull(LoginManager.getInstance().getUser());
        assertEquals("", PreferenceHelper.getInstance().getString("token"));
    }

    // BG-3: an answer with code 210 logs out and opens the login screen
    @Test
    public void code210LogsOutAndOpensLogin() throws Exception {
        loginAs(1);
        // exp is read before the screen opens; a change in it shows the poll made on resume has
        // been answered.
        Object score = server.users.get(1L).get("exp");
        DestroyActivity screen = Robolectric.buildActivity(DestroyActivity.class).setup().get();
        // The resume's points poll is answered first, so the screen's own request is the one that meets 210.
        waitFor(() -> !score.equals(server.users.get(1L).get("exp")));
        // Clearing every session makes the next request's token unknown, which draws the 210
        // answer.
        server.sessions.clear();
        screen.findViewById(R.id.tvRegisterGetYZM).performClick();
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // The 210 answer clears the user and token and opens login.
        started(screen, LoginActivity.class);
        assertNull(LoginManager.getInstance().getUser());
        assertFalse(LoginManager.isLoggedIn());
        assertEquals("", PreferenceHelper.getInstance().getString("token"));
    }

    // Rules: logged in = a stored user with id > 0 and a phone; LoginChecker opens login otherwise
    @Test
    public void loggedInNeedsAStoredUserWithIdAndPhone() {
        LoginActivity login = openLogin();
        // On the login screen itself, ensureLoggedIn reports that login is needed but starts
        // nothing.
        assertTrue(LoginChecker.ensureLoggedIn(login));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A null context gives false.
        assertFalse(LoginChecker.ensureLoggedIn(null));

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // User 3 has no phone, so it is not logged in, and ensureLoggedIn opens login from the
        // about screen.
        loginAs(3);
        assertFalse(LoginManager.isLoggedIn());
        assertTrue(LoginChecker.ensureLoggedIn(about));
        started(about, LoginActivity.class);

        // A user with id 0 and a phone is still not logged in, because the id must be above 0.
        LoginManager.getInstance().saveUser(JsonUtils.fromJson("{\"id\":0,\"phone\":\"13800000001\"}", User.class));
        assertFalse(LoginManager.isLoggedIn());

        loginAs(1);
        assertTrue(LoginManager.isLoggedIn());
        // Once logged in, ensureLoggedIn returns false and starts nothing.
        assertFalse(LoginChecker.ensureLoggedIn(about));
        assertNull(shadowOf(about).getNextStartedActivity());
        // A login screen opened while someone is logged in finishes at once.
        assertTrue(openLogin().isFinishing());
    }

    // Mistakes on the login screen: empty or short phone, empty code (also by Enter)
    @Test
    public void loginRejectsABadPhoneOrAnEmptyCode() {
        LoginActivity login = openLogin();
        // An empty phone fails the same 11-digit check as a short one.
        login.findViewById(R.id.tvLoginGetYZM).performClick();
        assertEquals("请输入11位手机号!", ShadowToast.getTextOfLatestToast());
        type(login, R.id.etLoginPhoneNum, "1380000");
        login.findViewById(R.id.tvLoginGetYZM).performClick();
        assertEquals("请输入11位手机号!", ShadowToast.getTextOfLatestToast());
        // The code button stays enabled after an invalid phone.
        assertTrue(login.findViewById(R.id.tvLoginGetYZM).isEnabled());
        ShadowToast.reset();
        login.findViewById(R.id.tvLogin).performClick();
        // The submit toast comes from the input_11_phone_number string resource.
        assertEquals(login.getString(R.string.input_11_phone_number), ShadowToast.getTextOfLatestToast());

        type(login, R.id.etLoginPhoneNum, "13800000001");
        // Enter on the code field submits just as the login button does, and stops at the empty
        // code.
        login.findViewById(R.id.etLoginYZM).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        assertTrue(server.smsCodes.isEmpty());
        assertFalse(login.isFinishing());
        assertNull(LoginManager.getInstance().getUser());
    }
}
