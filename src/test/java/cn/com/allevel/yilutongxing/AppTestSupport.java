package cn.com.allevel.yilutongxing;

import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import cn.sharesdk.framework.ShareSDK;
import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: one stub server for the whole run, the app pointed at it, and the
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
        if (server == null) {
            server = new StubServer();
            server.start(0);
        }
        System.setProperty("yltx.api.base", server.baseUrl());
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName("cn.com.allevel.yilutongxing." + name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        ImageLoader.getInstance().destroy();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(TApp.getInstance()));
        ShareSDK.reset();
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
