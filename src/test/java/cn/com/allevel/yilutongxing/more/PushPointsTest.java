/*
 * Exercises push registration and the broadcasts of the push service, with PushManager's static
 * fields recording how often startWork ran and with which key. Results are read from two stores:
 * the default preferences (bind_flag, push_api_key) and the account preferences (push channel and
 * user ids). A last test checks that PointsPoller and its watchdog run while a logged-in screen is
 * resumed and stop once the app turns inactive. The @Before reset is needed because those static
 * fields outlive a single test in the same JVM.
 */
package cn.com.allevel.yilutongxing.more;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import cn.com.allevel.yilutongxing.AppTestSupport;
import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.TApp;
import cn.com.allevel.yilutongxing.userInterface.game.GameListActivity;
import cn.com.allevel.yilutongxing.userInterface.login.LoginActivity;
import cn.com.allevel.yilutongxing.util.PointsPoller;

import com.baidu.android.pushservice.PushManager;

import static com.baidu.frontia.api.FrontiaPushMessageReceiver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push registration and messages (PUSH-1..5) and online-time points (BG-1). */
public class PushPointsTest extends AppTestSupport {

    /**
     * The application context from TApp, used for both preference stores and for sending
     * broadcasts.
     */
    private Context app;

    @Before
    public void resetPush() {
        app = TApp.getInstance();
        // The static PushManager fields keep their values between tests, so they are reset here.
        PushManager.bindErrorCode = 0;
        PushManager.startWorkCount = 0;
        PushManager.lastApiKey = null;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private SharedPreferences account() {
        return app.getSharedPreferences("sp_name_for_account", Context.MODE_PRIVATE);
    }

    /** A broadcast from the push service, as it reaches the app's receiver. */
    private void deliver(String action, String method, int errorCode) {
        // setPackage keeps the broadcast to this app's receivers. The fixed "u9" and "c9" ids let
        // a later check tell a channel saved from this broadcast apart from one set by a real
        // bind.
        Intent intent = new Intent(action).setPackage(app.getPackageName())
                .putExtra(EXTRA_METHOD, method).putExtra(EXTRA_ERROR_CODE, errorCode)
                .putExtra(EXTRA_MESSAGE, "hello").putExtra(EXTRA_NOTIFICATION_TITLE, "title")
                .putExtra(EXTRA_USER_ID, "u9").putExtra(EXTRA_CHANNEL_ID, "c9");
        app.sendBroadcast(intent);
        // Robolectric delivers the broadcast on the main looper, so idling runs the receiver
        // before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    // PUSH-1: a phone login starts the registration, and the bind result is remembered
    @Test
    public void loginStartsPushAndABindIsRemembered() throws Exception {
        // A fresh install has no bind result.
        assertNull(prefs().getString("bind_flag", null));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etLoginPhoneNum)).setText("13800000001");
        login.findViewById(R.id.tvLoginGetYZM).performClick();
        // The SMS code only exists once the request has reached the server, hence the wait.
        waitFor(() -> server.lastSmsCode("13800000001") != null);
        ((EditText) login.findViewById(R.id.etLoginYZM)).setText(server.lastSmsCode("13800000001"));
        // Nothing starts push before the login itself; exactly one startWork follows it.
        assertEquals(0, PushManager.startWorkCount);
        login.findViewById(R.id.tvLogin).performClick();

        // Here the bind comes from startWork, not from the deliver helper, which is why the saved
        // ids differ from "u9"/"c9".
        waitFor(() -> "ok".equals(prefs().getString("bind_flag", null)));
        assertEquals(1, PushManager.startWorkCount);
        assertEquals("push_channel_1", account().getString("push_channel_id", null));
        assertEquals("push_user_1", account().getString("push_user_id", null));
    }

    // PUSH-2: a failed bind retries after 3 s with the stored key; once bound, a retry does nothing
    @Test
    public void failedBindRetriesUntilBound() {
        // commit() writes synchronously, so the key is stored before the retry reads it.
        prefs().edit().putString("push_api_key", "key1").commit();
        // A non-zero error code on the bind method counts as a failed bind, and bind_flag stays
        // unset.
        deliver(ACTION_RECEIVE, METHOD_BIND, 30607);
        assertEquals("", prefs().getString("bind_flag", ""));
        // At 2900 ms no retry has run; another 100 ms reaches 3000 ms and exactly one startWork
        // follows.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertEquals(0, PushManager.startWorkCount);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(1, PushManager.startWorkCount);
        assertEquals("key1", PushManager.lastApiKey);
        // Idling runs the bind result that startWork produced, which sets bind_flag to "ok".
        ShadowLooper.idleMainLooper();
        assertEquals("ok", prefs().getString("bind_flag", ""));

        // The same failure arrives after binding; three seconds later the count is still 1.
        deliver(ACTION_RECEIVE, METHOD_BIND, 30607);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, PushManager.startWorkCount);
    }

    // PUSH-3, PUSH-4 (nothing happens), PUSH-5 (an unbind is remembered, a failed one is not)
    @Test
    public void messagesAndClicksDoNothingAndUnbindIsRemembered() {
        // Error code 0 on the bind method is the success case.
        deliver(ACTION_RECEIVE, METHOD_BIND, 0);
        assertEquals("ok", prefs().getString("bind_flag", ""));
        // Messages and notification clicks carry no method extra.
        deliver(ACTION_MESSAGE, null, 0);
        deliver(ACTION_NOTIFICATION_CLICK, null, 0);
        assertNull(shadowOf(TApp.getInstance()).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
        assertEquals("ok", prefs().getString("bind_flag", ""));
        // The channel id now comes from the bind broadcast above, "c9".
        assertEquals("c9", account().getString("push_channel_id", null));

        // A failed unbind (code 1) keeps "ok"; only a successful one (code 0) stores "not".
        deliver(ACTION_RECEIVE, METHOD_UNBIND, 1);
        assertEquals("ok", prefs().getString("bind_flag", ""));
        deliver(ACTION_RECEIVE, METHOD_UNBIND, 0);
        assertEquals("not", prefs().getString("bind_flag", ""));
    }

    // BG-1: a screen resumed while logged in earns points; polling stops once the app is inactive
    @Test
    public void pointsArePolledWhileActiveAndStopInBackground() throws Exception {
        loginAs(1);
        // Read before the screen starts, so any increase is earned while it is resumed.
        final long before = ((Number) server.users.get(1L).get("integralScore")).longValue();
        // setup() runs create, start and resume, which is when the poller and its watchdog start.
        ActivityController<GameListActivity> screen = Robolectric.buildActivity(GameListActivity.class).setup();
        assertTrue(PointsPoller.getInstance().isPolling());
        assertTrue(PointsPoller.getInstance().isWatchdogRunning());
        waitFor(() -> ((Number) server.users.get(1L).get("integralScore")).longValue() > before);

        screen.pause();
        // The app is checked as inactive only after a second of looper time has passed since the
        // pause.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(TApp.getInstance().isAppActive());
        waitFor(() -> !PointsPoller.getInstance().isPolling() && !PointsPoller.getInstance().isWatchdogRunning());
    }
}
