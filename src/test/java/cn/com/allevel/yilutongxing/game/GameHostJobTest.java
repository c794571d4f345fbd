/*
 * Tests AppActivity, the host of a Cocos2d-x game, through the static methods the game's
 * JavaScript calls and the script the host sends back, which is recorded in EVALUATED. openGame
 * clears that record and the start intents left by the first resume, so each test sees only what
 * it sets off. Timed steps advance the main looper with ShadowLooper, and next reads the class of
 * the next started activity, or null.
 */
package cn.com.allevel.yilutongxing.game;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import cn.com.allevel.yilutongxing.AppTestSupport;
import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.TApp;
import cn.com.allevel.yilutongxing.userInterface.AppActivity;
import cn.com.allevel.yilutongxing.userInterface.center.MainActivity;
import cn.com.allevel.yilutongxing.userInterface.community.CommunityActivity;
import cn.com.allevel.yilutongxing.userInterface.user.UserActivity;
import cn.com.allevel.yilutongxing.userInterface.web.WebBrowserActivity;
import cn.com.allevel.yilutongxing.util.PreferenceHelper;
import cn.com.allevel.yilutongxing.view.dialog.ShareDialog;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.EVALUATED;

/** GAME: the game host and the static entry points the game's JavaScript calls. */
public class GameHostJobTest extends AppTestSupport {

    /**
     * Kept so tests can drive the host's lifecycle: pause, stop, restart and newIntent.
     */
    private ActivityController<AppActivity> game;

    /** Opens the game host as the splash does and forgets what its first resume started. */
    private AppActivity openGame() {
        // EVALUATED is static and shared across tests, so it is emptied before the host is built.
        EVALUATED.clear();
        game = Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(game.get()).clearNextStartedActivities();
        return game.get();
    }

    private static String next(AppActivity a) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    // GAME-1, GAME-2
    @Test
    public void loadingOverlayStaysUntilTheGameSaysLoadedAndResumeRefreshesTheGame() {
        AppActivity a = openGame();
        View loading = (View) a.findViewById(R.id.gifImageView).getParent();
        // Within 100 ms of opening, the host asks the game to refresh its data.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(EVALUATED.contains("cc.refreshData()"));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // After 3 more seconds the overlay is still up, so only the game's signal removes it.
        assertEquals(View.VISIBLE, loading.getVisibility());

        AppActivity.loadFinished(0);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // After loadFinished the overlay is gone within 600 ms.
        assertEquals(View.GONE, loading.getVisibility());
    }

    // GAME-4 and the 2 s double-back window (the app reads the wall clock, so the test waits it out)
    @Test
    public void backGoesToTheGameAndASecondPressWithinTwoSecondsExits() throws Exception {
        AppActivity a = openGame();
        a.onBackPressed();
        // Back is forwarded to the game, which answers through ccBack.
        assertTrue(EVALUATED.contains("cc.onBackPress()"));
        // The first ccBack only shows the press-again toast.
        AppActivity.ccBack(0);
        assertEquals(a.getString(R.string.press_back_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        ShadowToast.reset();
        // Sleeping 2.1 s passes the 2 s window, so the next ccBack counts as a first press again.
        Thread.sleep(2100);
        AppActivity.ccBack(0);
        assertEquals(a.getString(R.string.press_back_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        // A second ccBack within the window finishes the host.
        AppActivity.ccBack(0);
        assertTrue(a.isFinishing());
    }

    // GAME-5 (logged out the server refuses and no card shows)
    @Test
    public void rankingCardShowsThePlayerAndSharesAsAPicture() throws Exception {
        final AppActivity a = openGame();
        View card = (View) a.findViewById(R.id.sharePicture).getParent();
        AppActivity.shareGame(0);
        final Dialog refused = ShadowDialog.getLatestDialog();
        waitFor(() -> !refused.isShowing());
        // Logged out, the request is refused, its dialog closes and the card stays INVISIBLE.
        assertEquals(View.INVISIBLE, card.getVisibility());

        loginAs(1);
        AppActivity.shareGame(0);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        final TextView name = a.findViewById(R.id.name);
        waitFor(() -> "小明".equals(name.getText().toString()));
        assertFalse(loading.isShowing());
        assertEquals("5", ((TextView) a.findViewById(R.id.level)).getText().toString());
        // Level 5 and rank 12 are the test server's data for user 1.
        assertEquals("12", ((TextView) a.findViewById(R.id.order)).getText().toString());
        assertEquals(View.VISIBLE, card.getVisibility());

        a.findViewById(R.id.share).performClick();
        // Tapping share hides the card before the share sheet opens.
        assertEquals(View.INVISIBLE, card.getVisibility());
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ShareDialog);
        sheet.findViewById(R.id.shareQQ).performClick();
        waitFor(() -> a.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()));
        // ShareSDK.SHARES records each share; the first must be a QQ share of an image.
        Platform.ShareParams shared = ShareSDK.SHARES.get(0);
        assertEquals("QQ", shared.getPlatformName());
        assertEquals(Platform.SHARE_IMAGE, shared.getShareType());
    }

    // GAME-6, GAME-7, GAME-14
    @Test
    public void gameReadsTokenAndApiVersionAndLogs() {
        openGame();
        assertEquals("", AppActivity.getToken(0));
        // A session for user 2 stored under "token" is what getToken must return.
        String token = server.newSession(2);
        PreferenceHelper.getInstance().putString("token", token);
        assertEquals(token, AppActivity.getToken(0));
        assertEquals("9.1", AppActivity.getApiVserion(0));
        // goLog only has to run without throwing.
        AppActivity.goLog("hello");
    }

    // GAME-8, GAME-9
    @Test
    public void gameOpensWebPagesWithATitleBarOrFullScreenWithBack() {
        AppActivity a = openGame();
        String url = server.baseUrl() + "/page/itemInfo?i_id=101";
        AppActivity.loadWeb(url);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(url, intent.getStringExtra("web_url"));
        // loadWeb asks for a new activity, and that page keeps its title bar.
        assertTrue(intent.getBooleanExtra("open_in_new_activity", false));
        WebBrowserActivity page = Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.titleLayout).getVisibility());

        AppActivity.showIntro(0);
        intent = shadowOf(a).getNextStartedActivity();
        assertEquals("https://game.example/pages/gameGuide.html", intent.getStringExtra("web_url"));
        WebBrowserActivity guide = Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();
        // showIntro opens the guide full screen, with the title bar GONE.
        assertEquals(View.GONE, guide.findViewById(R.id.titleLayout).getVisibility());
        // The screen's own back button, beside the fragment's hidden title bar.
        View back = ((ViewGroup) guide.findViewById(R.id.layout).getParent()).getChildAt(1);
        assertEquals(R.id.titleBack, back.getId());
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        // The screen's own back button finishes the guide.
        assertTrue(guide.isFinishing());
    }

    // GAME-10, GAME-11, GAME-12
    @Test
    public void gameOpensForumProjectListAndOwnProfile() {
        AppActivity a = openGame();
        AppActivity.goBBS(0);
        assertEquals(CommunityActivity.class.getName(), next(a));
        AppActivity.goMain(0);
        assertEquals(MainActivity.class.getName(), next(a));
        AppActivity.goUser(0);
        // Logged out, goUser starts nothing.
        assertNull(next(a));

        loginAs(2);
        AppActivity.goUser(0);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), intent.getComponent().getClassName());
        // Logged in, goUser opens the user's own profile, userId 2.
        assertEquals(2L, intent.getExtras().getLong("userId"));
    }

    // GAME-15
    @Test
    public void newIntentWithShowMapShowsTheMap() {
        openGame();
        // A new intent carrying showMap makes the host evaluate cc.showMap().
        game.newIntent(new Intent(game.get(), AppActivity.class).putExtra("showMap", true));
        assertTrue(EVALUATED.contains("cc.showMap()"));
    }

    // GAME-16 (with TApp.checkBackgroundState)
    @Test
    public void returnFromBackgroundRefreshesTheStartImage() throws Exception {
        openGame();
        game.pause().stop();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(PreferenceHelper.getInstance().getBoolean("is_background"));
        // One second after pause and stop, the app is marked as in the background and inactive.
        assertFalse(TApp.getInstance().isAppActive());

        final String image = server.baseUrl() + "/files/start2.png";
        // The server's start image is changed, so on return the app fetches and stores the new URL
        // and clears the background flag.
        server.startupPageUrl = image;
        game.restart().start().resume();
        waitFor(() -> image.equals(PreferenceHelper.getInstance().getString("start_image_url")));
        assertFalse(PreferenceHelper.getInstance().getBoolean("is_background"));
    }
}
