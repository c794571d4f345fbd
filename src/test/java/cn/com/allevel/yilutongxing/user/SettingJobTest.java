/*
 * Tests for the profile editor, the settings screen with its web pages, About and feedback, phone
 * binding and logging out. Each test logs in a fixture user and drives real views with clicks.
 * Results are checked in three places: text on screen, the latest toast, and the records of the
 * in-memory server fixture (users, files, feedbacks, sms codes). Screens that a click starts are
 * caught with started or getNextStartedActivityForResult. Results from child screens are handed
 * back with receiveResult. waitFor is used before any assert that depends on a server answer.
 */
package cn.com.allevel.yilutongxing.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.userInterface.AppActivity;
import cn.com.allevel.yilutongxing.userInterface.login.LoginActivity;
import cn.com.allevel.yilutongxing.userInterface.login.RegisterActivity;
import cn.com.allevel.yilutongxing.userInterface.setting.AboutActivity;
import cn.com.allevel.yilutongxing.userInterface.setting.FeedBackActivity;
import cn.com.allevel.yilutongxing.userInterface.setting.ProfileActivity;
import cn.com.allevel.yilutongxing.userInterface.setting.SettingActivity;
import cn.com.allevel.yilutongxing.userInterface.user.MineActivity;
import cn.com.allevel.yilutongxing.userInterface.web.WebBrowserActivity;
import cn.com.allevel.yilutongxing.util.LoginManager;
import cn.com.allevel.yilutongxing.util.PreferenceHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SET: the profile editor, the settings screen and what it opens, and logging out (with MINE-10). */
public class SettingJobTest extends PeopleTestSupport {

    /**
     * The order matters: text joins these views in this order, matching expected strings laid out
     * as name|gender|signature|phone.
     */
    static final int[] FIELDS = {R.id.etMyDataName, R.id.tvMyDataGender, R.id.etMyDataPersonalitySign, R.id.tvBindPhoneNum};

    // SET-1, SET-10 (llModifyDataBack): edit nickname, gender and signature and save them. Mistakes: saving
    // it unchanged, a blank nickname, binding a phone when one is bound.
    @Test
    public void profileEditorSavesNicknameGenderAndSignature() throws Exception {
        loginAs(1);
        ProfileActivity profile = open(ProfileActivity.class);
        // Gender shows as a word on screen while the server stores a code: the first save leaves
        // 0, and the later pick of the other option stores 1.
        assertEquals("小明|男|一起做点好事|手机号 13800000001", text(profile, FIELDS));
        // Saving with nothing changed still succeeds and writes the same values back to the
        // server.
        profile.findViewById(R.id.btnModify).performClick();
        waitFor(() -> "修改成功".equals(toast()));
        assertEquals("小明|0|一起做点好事", serverUser(1, "nickname") + "|" + serverUser(1, "gender") + "|" + serverUser(1, "signature"));
        // With a phone already bound, the tap only shows a toast and starts no activity.
        profile.findViewById(R.id.tvBindPhoneNum).performClick();
        assertEquals("您已绑定!", toast());
        assertNull(shadowOf(profile).getNextStartedActivity());
        EditText name = profile.findViewById(R.id.etMyDataName);
        // A nickname of only spaces counts as blank, so this save is refused.
        name.setText("  ");
        profile.findViewById(R.id.btnModify).performClick();
        assertEquals("昵称不能为空", toast());

        // Each row is tapped before its field is edited; the gender row opens a dialog whose
        // option view is clicked directly.
        profile.findViewById(R.id.rlMyName).performClick();
        name.setText("明明");
        profile.findViewById(R.id.rlGender).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tvDialogGirl).performClick();
        profile.findViewById(R.id.rlPersonalizedSignature).performClick();
        ((EditText) profile.findViewById(R.id.etMyDataPersonalitySign)).setText("今天也要加油");
        profile.findViewById(R.id.btnModify).performClick();
        // Waiting on the logged-in user's nickname makes sure the save's answer was applied
        // locally before the screen and the server are checked.
        waitFor(() -> "明明".equals(LoginManager.getInstance().getUser().getNickname()));
        assertEquals("修改成功", toast());
        assertEquals("明明|女|今天也要加油|手机号 13800000001", text(profile, FIELDS));
        assertEquals("明明|1|今天也要加油", serverUser(1, "nickname") + "|" + serverUser(1, "gender") + "|" + serverUser(1, "signature"));
        // The back view finishes the editor.
        profile.findViewById(R.id.llModifyDataBack).performClick();
        assertTrue(profile.isFinishing());
    }

    // SET-2: pick a picture in the gallery and upload it as the avatar.
    @Test
    public void avatarPickedFromTheGalleryIsUploaded() throws Exception {
        loginAs(1);
        ProfileActivity profile = open(ProfileActivity.class);
        profile.findViewById(R.id.ivModifyMyImg).performClick();
        // The avatar tap must start a picker for a result; the same intent is passed to
        // receiveResult so Robolectric matches the result to that request.
        Intent picker = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // Fixed image bytes are written to the cache dir so the picker result can point at a real
        // file URI.
        byte[] png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==", 0);
        File picked = new File(profile.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picked);
        out.write(png);
        out.close();
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The avatar path contains the user-specific file prefix only once the upload's answer has
        // been stored for the logged-in user.
        waitFor(() -> LoginManager.getInstance().getUser().getAvatar().contains("/files/avatar1_"));
        String avatar = LoginManager.getInstance().getUser().getAvatar();
        assertEquals(avatar, serverUser(1, "avatar"));
        // The uploaded file is looked up by the last path segment of the avatar URL and compared
        // byte for byte with the bytes that were picked.
        assertTrue(Arrays.equals(png, server.files.get(avatar.substring(avatar.lastIndexOf('/') + 1))));
    }

    // SET-3: bind a phone from the profile editor of an account without one.
    @Test
    public void phoneBoundThroughTheRegisterScreen() throws Exception {
        // User 3 has no phone, so the field offers binding instead of showing a number.
        loginAs(3);
        ProfileActivity profile = open(ProfileActivity.class);
        assertEquals("绑定手机号", text(profile, R.id.tvBindPhoneNum));
        profile.findViewById(R.id.tvBindPhoneNum).performClick();
        Intent bind = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The register screen is opened with type 2, the value this flow passes for binding.
        assertEquals(2, bind.getIntExtra("type", -1));
        RegisterActivity register = open(bind);
        ((EditText) register.findViewById(R.id.etRegisterPhoneNum)).setText("13800000003");
        register.findViewById(R.id.tvRegisterGetYZM).performClick();
        // The server fixture records the code sent to each phone; it is read back here and typed
        // into the form.
        waitFor(() -> server.lastSmsCode("13800000003") != null);
        ((EditText) register.findViewById(R.id.etRegisterYZM)).setText(server.lastSmsCode("13800000003"));
        register.findViewById(R.id.llRegister).performClick();
        waitFor(register::isFinishing);
        // The register screen's result code and intent are handed to the profile by hand, because
        // Robolectric does not pass results between activities.
        shadowOf(profile).receiveResult(bind, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals("手机号 13800000003", text(profile, R.id.tvBindPhoneNum));
        assertEquals("13800000003", serverUser(3, "phone"));
    }

    // Bind a phone from the settings of an account without one; once bound, another tap is refused.
    @Test
    public void phoneBoundFromTheSettings() throws Exception {
        loginAs(3);
        SettingActivity settings = open(SettingActivity.class);
        settings.findViewById(R.id.tvBindPhoneNum).performClick();
        Intent bind = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(2, bind.getIntExtra("type", -1));
        // Here the result is delivered directly with code 11 and a phoneNum extra, without running
        // the register screen; the settings view then shows the number after its bind label.
        shadowOf(settings).receiveResult(bind, 11, new Intent().putExtra("phoneNum", "13800000003"));
        assertEquals("绑定手机号 13800000003", text(settings, R.id.tvBindPhoneNum));
        settings.findViewById(R.id.tvBindPhoneNum).performClick();
        assertEquals("您已绑定!", toast());
    }

    // SET-4, SET-6, SET-7 (and empty feedback), SET-10: pages, About and feedback from the settings, back buttons.
    @Test
    public void settingsOpensPagesAboutAndSendsFeedback() throws Exception {
        loginAs(1);
        SettingActivity settings = open(SettingActivity.class);
        // Each path and title pairs with the view at the same index in ids; the base URL is added
        // in the assert.
        String[] pages = {"/app_server/page/use_terms|服务协议", "/file/privacy.html|隐私政策", "/app_server/page/item_integ|平台规则"};
        int[] ids = {R.id.tvUseTerms, R.id.tvPrivacy, R.id.tvRule};
        for (int i = 0; i < ids.length; i++) {
            settings.findViewById(ids[i]).performClick();
            // Each click must start the web browser with URL and title extras matching its entry.
            assertEquals("https://server.example" + pages[i], page(started(settings, WebBrowserActivity.class)));
        }

        settings.findViewById(R.id.tvAbout).performClick();
        AboutActivity about = open(started(settings, AboutActivity.class));
        assertEquals("版本：1.0.0", text(about, R.id.tvAPPVersion));
        about.findViewById(R.id.ivAboutBack).performClick();
        assertTrue(about.isFinishing());

        settings.findViewById(R.id.tvFeedBack).performClick();
        FeedBackActivity feedback = open(started(settings, FeedBackActivity.class));
        // Empty feedback is refused with a toast, and nothing reaches the server's feedback list.
        feedback.findViewById(R.id.tvFanKuiFinish).performClick();
        assertEquals("反馈内容不能为空", toast());
        assertTrue(server.feedbacks.isEmpty());
        ((EditText) feedback.findViewById(R.id.etFanKui)).setText("希望多一些环保项目");
        ((EditText) feedback.findViewById(R.id.etContact)).setText("13800000001");
        feedback.findViewById(R.id.tvFanKuiFinish).performClick();
        // Sending finishes the screen only after the server answers; the first stored feedback
        // then carries the user id, text and contact.
        waitFor(feedback::isFinishing);
        assertEquals("感谢您的反馈", toast());
        Map<String, Object> sent = server.feedbacks.get(0);
        assertEquals("1|希望多一些环保项目|13800000001", sent.get("userId") + "|" + sent.get("text") + "|" + sent.get("contact"));

        // A new feedback screen is opened to test its back button, because the first one has
        // already finished.
        FeedBackActivity again = open(FeedBackActivity.class);
        again.findViewById(R.id.ivFeedBackBack).performClick();
        assertTrue(again.isFinishing());
        settings.findViewById(R.id.llSettingBack).performClick();
        assertTrue(settings.isFinishing());
    }

    // SET-5 and MINE-10: log out from the settings screen and from Mine; "取消" keeps the session.
    @Test
    public void logOutFromSettingsAndFromMine() throws Exception {
        loginAs(1);
        SettingActivity settings = open(SettingActivity.class);
        settings.findViewById(R.id.btnQuitLogin).performClick();
        // The logout button first asks for confirmation in an alert dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您是否要退出登录？", shadowOf(dialog).getTitle().toString());
        // The negative button only closes the dialog; the session stays.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        assertTrue(LoginManager.isLoggedIn());
        settings.findViewById(R.id.btnQuitLogin).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !LoginManager.isLoggedIn());
        // Logging out also clears the stored token preference.
        assertEquals("", PreferenceHelper.getInstance().getString("token"));
        // After logout, settings starts the host activity, and the host in turn starts the login
        // screen.
        AppActivity game = open(started(settings, AppActivity.class));
        started(game, LoginActivity.class);

        // A second user checks the same confirm-and-leave path from the Mine screen's logout
        // button, which also returns to the host activity.
        loginAs(2);
        MineActivity mine = open(MineActivity.class);
        mine.findViewById(R.id.logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !LoginManager.isLoggedIn());
        started(mine, AppActivity.class);
    }
}
