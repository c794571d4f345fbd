package cn.com.allevel.yilutongxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import cn.com.allevel.yilutongxing.model.jsonModel.User;
import cn.com.allevel.yilutongxing.userInterface.web.WebBrowserFragment;
import cn.com.allevel.yilutongxing.util.JsonUtils;
import cn.com.allevel.yilutongxing.util.LoginManager;
import cn.com.allevel.yilutongxing.util.PointsPoller;
import cn.com.allevel.yilutongxing.util.PreferenceHelper;
import cn.sharesdk.framework.ShareSDK;
import server.Json;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh stub server for each test, the app pointed at it, and the
 * app's singletons cleared so that each test starts like a fresh process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected static StubServer server;

    private static final String[] SINGLETONS = {
            "util.PreferenceHelper", "util.LoginManager", "util.PointsPoller", "util.VoteNotifier",
            "util.helper.ToastUtil", "util.helper.LoadingDialog", "util.helper.ReportManager",
            "util.helper.AppStateManager", "util.ActivityStack", "cache.ProjectCache", "push.PushService",
    };

    @Before
    public void resetApp() throws Exception {
        server = new StubServer();
        server.start(0);
        System.setProperty("yltx.api.base", server.baseUrl());
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName("cn.com.allevel.yilutongxing." + name);
            for (Field field : type.getDeclaredFields()) {
                // The singleton itself, and what a singleton keeps of the last test's app (a toast, a context).
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && (field.getType() == type || field.getType().getName().startsWith("android."))) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        ImageLoader.getInstance().destroy();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(TApp.getInstance()));
        ShareSDK.reset();
        // A phone has free room for the files the app writes (this host's StatFs reports none).
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
    }

    @After
    public void stopServer() {
        server.stop();
        PointsPoller.getInstance().stopPolling();
        PointsPoller.getInstance().stopWatchdog();
    }

    /** Logs a seed user in as a finished login leaves it: the session token and the saved user. */
    protected static User loginAs(long userId) {
        PreferenceHelper.getInstance().putString("token", server.newSession(userId));
        User user = JsonUtils.fromJson(Json.write(server.users.get(userId)), User.class);
        LoginManager.getInstance().saveUser(user);
        return user;
    }

    /** The next activity the screen started, checked to be of the given class. */
    protected static Intent started(Activity from, Class<?> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Opens a started screen as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The object a page reaches as `mobile`, once the WebView has started showing the page it loaded. */
    protected static WebBrowserFragment mobile(WebView web) {
        shadowOf(web).getWebViewClient().onPageStarted(web, web.getUrl(), null);
        return (WebBrowserFragment) shadowOf(web).getJavascriptInterface("mobile");
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Lets the main looper run until the condition holds (background requests included). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        if (!waitFor(condition, 10000)) {
            throw new AssertionError("condition not met in 10 s");
        }
    }

    /** Lets the main looper run until the condition holds or the time is up; tells which. */
    protected static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
