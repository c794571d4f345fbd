/*
 * Drives the account screens under Robolectric: RegisterActivity in its register, reset and bind
 * modes, then SecurityActivity and DestroyActivity. Each test opens a screen, fills fields with
 * type and clicks views. It then uses waitFor, because answers come back asynchronously, before
 * checking toasts, started activities and LoginManager state. The effect on the other side is read
 * from the `server` maps (users, sessions, smsCodes, imageCodes) that AppTestSupport provides.
 * openRegisterFromLogin builds the register screen from the intent LoginActivity really started,
 * and requestSms copies the code the server recorded into the code field. Screens that need a
 * signed-in user call loginAs first.
 */
package cn.com.allevel.yilutongxing.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.com.allevel.yilutongxing.AppTestSupport;
import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.userInterface.AppActivity;
import cn.com.allevel.yilutongxing.userInterface.login.DestroyActivity;
import cn.com.allevel.yilutongxing.userInterface.login.LoginActivity;
import cn.com.allevel.yilutongxing.userInterface.login.RegisterActivity;
import cn.com.allevel.yilutongxing.userInterface.login.SecurityActivity;
import cn.com.allevel.yilutongxing.userInterface.setting.SettingActivity;
import cn.com.allevel.yilutongxing.userInterface.user.MineActivity;
import cn.com.allevel.yilutongxing.util.LoginManager;
import cn.com.allevel.yilutongxing.util.PreferenceHelper;

import static cn.com.allevel.yilutongxing.login.LoginJobTest.serverUserByPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** RegisterActivity (register, reset, bind), SecurityActivity and DestroyActivity. */
public class AccountJobTest extends AppTestSupport {

    /**
     * Goes through a real login screen so that LoginActivity, not the test, picks the register
     * screen's mode from the tapped button; button is a view id on LoginActivity, for example
     * tvLoginGoToRegister or tvLoginForgetPassword.
     */
    private static RegisterActivity openRegisterFromLogin(int button) {
        LoginActivity login = LoginJobTest.openLogin();
        login.findViewById(button).performClick();
        // The intent returned by started carries whatever extras LoginActivity put on it, and the
        // register screen is built from exactly that intent.
        Intent intent = started(login, RegisterActivity.class);
        return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    /**
     * Fills the phone, asks for a code, waits for the "getting code" toast and checks that the
     * code button is disabled meanwhile. It then types the code the server stored for this phone;
     * callers still fill the password, and the image code when registering, before submitting.
     */
    private static void requestSms(RegisterActivity screen, String phone) throws Exception {
        type(screen, R.id.etRegisterPhoneNum, phone);
        screen.findViewById(R.id.tvRegisterGetYZM).performClick();
        waitFor(() -> "获取验证码中...".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.findViewById(R.id.tvRegisterGetYZM).isEnabled());
        // lastSmsCode reads the code from the server fake, so no SMS delivery is involved.
        type(screen, R.id.etRegisterYZM, server.lastSmsCode(phone));
    }

    /** Waits until the screen shows the image code it asked for (the last one, after a refresh). */
    private static void waitForImageCode(RegisterActivity screen) throws Exception {
        // A null drawable means no image has arrived yet; tests clear the drawable before a
        // refresh so this wait covers the new image rather than the old one.
        waitFor(() -> ((ImageView) screen.findViewById(R.id.imageCodeView)).getDrawable() != null);
    }

    /**
     * The alerts these tests check carry their text as the title, so the title is what gets
     * compared.
     */
    private static String alertTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    // LOGIN-7, LOGIN-9, LOGIN-10, LOGIN-11
    @Test
    public void registerWithCaptchaAndSmsLogsInAndOpensTheGame() throws Exception {
        RegisterActivity reg = openRegisterFromLogin(R.id.tvLoginGoToRegister);
        assertEquals("注册", text(reg, R.id.tvRegisterTitle));
        assertEquals(View.VISIBLE, reg.findViewById(R.id.imageCodeLayout).getVisibility());
        // Opening the register screen asks for exactly one captcha.
        waitFor(() -> server.imageCodes.size() == 1);
        waitForImageCode(reg);
        // The first captcha key is kept so that the refresh below can be seen replacing it.
        String first = server.imageCodes.keySet().iterator().next();
        ((ImageView) reg.findViewById(R.id.imageCodeView)).setImageDrawable(null);
        // The drawable has just been cleared, so waitForImageCode below waits for the refreshed
        // image; tapping the image asks for a new code, after which the old key is gone and one
        // entry remains.
        reg.findViewById(R.id.imageCodeView).performClick();
        waitFor(() -> !server.imageCodes.containsKey(first) && server.imageCodes.size() == 1);
        waitForImageCode(reg);

        requestSms(reg, "13900000001");
        // In register mode the SMS code is stored under the phone with suffix 0; the reset test
        // checks suffix 1.
        assertTrue(server.smsCodes.containsKey("13900000001|0"));
        // The image code typed must be the latest one, the captcha that came after the refresh.
        type(reg, R.id.etImageCode, server.lastImageCode());
        type(reg, R.id.etRegisterPassword, "pass1234");
        reg.findViewById(R.id.llRegister).performClick();
        // Registration completes asynchronously, so the test waits until some activity is started
        // and then checks that it is the game host.
        waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
        started(reg, AppActivity.class);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> created = serverUserByPhone("13900000001");
        assertEquals("pass1234", created.get("password"));
        // The new server id becomes the local uid, and the stored token maps to that id in the
        // server's sessions, so registering also signs the user in.
        assertEquals(((Number) created.get("id")).longValue(), LoginManager.getUid());
        assertTrue(LoginManager.isLoggedIn());
        assertEquals(created.get("id"), server.sessions.get(PreferenceHelper.getInstance().getString("token")));
    }

    // LOGIN-8, LOGIN-10, LOGIN-13
    @Test
    public void forgotPasswordResetsWithSmsAndCloses() throws Exception {
        RegisterActivity reset = openRegisterFromLogin(R.id.tvLoginForgetPassword);
        assertEquals("重置密码", text(reset, R.id.tvRegisterTitle));
        // Reset mode hides the captcha block, so no image code is typed before submitting.
        assertEquals(View.GONE, reset.findViewById(R.id.imageCodeLayout).getVisibility());
        requestSms(reset, "13800000001");
        type(reset, R.id.etRegisterPassword, "newpass99");
        reset.findViewById(R.id.llRegister).performClick();
        // On success the reset screen finishes itself instead of opening the game.
        waitFor(reset::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass99", server.users.get(1L).get("password"));
        // The code used for this phone under suffix 1 has been removed once the reset succeeds.
        assertFalse(server.smsCodes.containsKey("13800000001|1"));
        // Resetting a password signs nobody in.
        assertNull(LoginManager.getInstance().getUser());
    }

    // LOGIN-11: a tap on register before the image code has come leaves the screen free to register
    @Test
    public void registerTappedBeforeTheImageCodeCameCanBeRepeated() throws Exception {
        List<Runnable> held = new ArrayList<Runnable>();
        // Collecting AsyncTask runnables instead of running them holds back the captcha request,
        // so the register tap happens while no image has arrived.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        RegisterActivity reg = openRegisterFromLogin(R.id.tvLoginGoToRegister);
        type(reg, R.id.etRegisterPhoneNum, "13900000001");
        type(reg, R.id.etRegisterYZM, "123456");
        type(reg, R.id.etImageCode, "0000");
        reg.findViewById(R.id.llRegister).performClick();
        // The early tap leaves no progress dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The normal executor is restored first, then the held tasks run on the real pool, so the
        // captcha arrives late.
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        waitForImageCode(reg);
        // The dummy SMS and image codes typed earlier are replaced with real ones before the
        // second tap.
        requestSms(reg, "13900000001");
        type(reg, R.id.etImageCode, server.lastImageCode());
        reg.findViewById(R.id.llRegister).performClick();
        // The second tap registers normally, which shows that the first tap left nothing behind to
        // block it.
        waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
        started(reg, AppActivity.class);
    }

    // LOGIN-14
    @Test
    public void backLeavesRegistration() {
        RegisterActivity reg = openRegisterFromLogin(R.id.tvLoginGoToRegister);
        reg.findViewById(R.id.ivResisterBack).performClick();
        assertTrue(reg.isFinishing());
    }

    // SET-9, MINE-9: both open account security, which shows the phone and leads to deletion
    @Test
    public void settingsAndMineOpenSecurity() {
        // User 1 is seeded with phone 13800000001, the number the security screen is expected to
        // show.
        loginAs(1);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.tvSecurity).performClick();
        // The intent from settings is kept to build the security screen; the one from the mine
        // screen is only checked.
        Intent intent = started(settings, SecurityActivity.class);
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        mine.findViewById(R.id.security).performClick();
        started(mine, SecurityActivity.class);

        SecurityActivity security = Robolectric.buildActivity(SecurityActivity.class, intent).setup().get();
        assertEquals("13800000001", text(security, R.id.tvSecurityPhone));
        // With a phone already bound, the phone row only shows a toast and starts nothing.
        security.findViewById(R.id.llSecurityPhone).performClick();
        assertEquals("您已绑定!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(security).getNextStartedActivity());
        security.findViewById(R.id.llSecurityDestroy).performClick();
        started(security, DestroyActivity.class);
        // Back finishes the security screen.
        security.findViewById(R.id.ivSecurityBack).performClick();
        assertTrue(security.isFinishing());
    }

    // Security binds a phone (LOGIN-12 from SecurityActivity); rules: 222 and 221 answers to an SMS request
    @Test
    public void securityBindsAPhoneAfter222And221Answers() throws Exception {
        // User 3 has no phone, so the screen shows it as unbound, and the merge check below shows
        // it holds the WeChat UID wx-seed-3.
        loginAs(3);
        SecurityActivity security = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        assertEquals("未绑定", text(security, R.id.tvSecurityPhone));
        security.findViewById(R.id.llSecurityPhone).performClick();
        // The bind screen is started for a result; its intent is used both to build that screen
        // and to hand the result back.
        Intent bindIntent = shadowOf(security).getNextStartedActivityForResult().intent;
        RegisterActivity bind = Robolectric.buildActivity(RegisterActivity.class, bindIntent).setup().get();

        // The first number is refused: an alert appears, the code button is enabled again and no
        // SMS code is stored.
        type(bind, R.id.etRegisterPhoneNum, "13800000004");
        bind.findViewById(R.id.tvRegisterGetYZM).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("该手机号已绑定过第三方帐号，请更换手机号码", alertTitle());
        assertTrue(bind.findViewById(R.id.tvRegisterGetYZM).isEnabled());
        assertTrue(server.smsCodes.isEmpty());

        // The first alert is cleared so that alertTitle reads the next one.
        ShadowAlertDialog.reset();
        // 13800000002 belongs to an existing account; the code is still sent, together with a
        // merge warning.
        requestSms(bind, "13800000002");
        assertEquals("该手机号已经注册过，绑定后两帐号将合并", alertTitle());
        bind.findViewById(R.id.llRegister).performClick();
        waitFor(bind::isFinishing);
        // Result code 11 is what the bind screen returns; receiveResult hands that result to the
        // security screen explicitly, which then shows the new phone.
        assertEquals(11, shadowOf(bind).getResultCode());
        shadowOf(security).receiveResult(bindIntent, 11, shadowOf(bind).getResultIntent());
        assertEquals("13800000002", text(security, R.id.tvSecurityPhone));
        // merged: the phone's account (2) now holds the WeChat binding and is the one logged in
        assertEquals("wx-seed-3", server.users.get(2L).get("UID"));
        assertEquals(2L, LoginManager.getUid());
        // After the merge, the stored token maps to account 2 on the server.
        assertEquals(Long.valueOf(2), server.sessions.get(PreferenceHelper.getInstance().getString("token")));
    }

    // LOGIN-15, LOGIN-16, LOGIN-17
    @Test
    public void deleteAccountWithSmsCodeLogsOutAndOpensTheGame() throws Exception {
        // User 2's phone is 13800000002, so the deletion code is read for that number; this screen
        // has no phone field.
        loginAs(2);
        DestroyActivity destroy = Robolectric.buildActivity(DestroyActivity.class).setup().get();
        destroy.findViewById(R.id.tvRegisterGetYZM).performClick();
        waitFor(() -> "获取验证码中...".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(destroy.findViewById(R.id.tvRegisterGetYZM).isEnabled());
        type(destroy, R.id.etRegisterYZM, server.lastSmsCode("13800000002"));
        // With a code filled in, tapping delete opens a confirmation alert.
        destroy.findViewById(R.id.destroy).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要注销此账户？", alertTitle());
        // Only the positive button goes on to deletion, which ends by opening the game.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(destroy).peekNextStartedActivity() != null);
        started(destroy, AppActivity.class);
        assertNull(LoginManager.getInstance().getUser());
        // Logging out clears the stored token to an empty string.
        assertEquals("", PreferenceHelper.getInstance().getString("token"));
        assertEquals(Boolean.TRUE, server.users.get(2L).get("deleted"));
        // No server session still points at user 2.
        assertFalse(server.sessions.containsValue(2L));

        // A second screen checks its go-back button on its own.
        DestroyActivity again = Robolectric.buildActivity(DestroyActivity.class).setup().get();
        again.findViewById(R.id.goBack).performClick();
        assertTrue(again.isFinishing());
    }

    // Mistakes on registration and deletion: short phone, empty SMS or image code; a failed
    // registration fetches a new captcha (LOGIN-9)
    @Test
    public void registerAndDeleteRejectMissingInput() throws Exception {
        RegisterActivity reg = openRegisterFromLogin(R.id.tvLoginGoToRegister);
        waitForImageCode(reg);
        // A three-digit phone fails the 11-digit check, both on the code button and on submit.
        type(reg, R.id.etRegisterPhoneNum, "139");
        reg.findViewById(R.id.tvRegisterGetYZM).performClick();
        assertEquals("请输入11位手机号!", ShadowToast.getTextOfLatestToast());
        // Toasts are reset so the assertion below reads the submit's toast, not the earlier one
        // with the same text.
        ShadowToast.reset();
        reg.findViewById(R.id.llRegister).performClick();
        assertEquals("请输入11位手机号!", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.etRegisterPhoneNum, "13900000001");
        // Checks run in the order phone, SMS code, image code, and each submit stops at the first
        // one that fails.
        reg.findViewById(R.id.llRegister).performClick();
        assertEquals("请输入验证码!", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.etRegisterYZM, "123456");
        reg.findViewById(R.id.llRegister).performClick();
        assertEquals("请输入图形验证码!", ShadowToast.getTextOfLatestToast());
        // None of these mistakes reached the SMS step.
        assertTrue(server.smsCodes.isEmpty());

        String first = server.imageCodes.keySet().iterator().next();
        type(reg, R.id.etImageCode, "wrong");
        // A wrong image code is refused; the screen then fetches a new captcha, so the old key is
        // replaced by a single new one.
        reg.findViewById(R.id.llRegister).performClick();
        waitFor(() -> "图形验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> server.imageCodes.size() == 1 && !server.imageCodes.containsKey(first));
        // No account was created for this phone.
        assertNull(serverUserByPhone("13900000001"));

        loginAs(1);
        DestroyActivity destroy = Robolectric.buildActivity(DestroyActivity.class).setup().get();
        // Delete with an empty code shows a toast and opens no confirmation alert.
        destroy.findViewById(R.id.destroy).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
