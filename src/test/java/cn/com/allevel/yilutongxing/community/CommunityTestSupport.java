package cn.com.allevel.yilutongxing.community;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import cn.com.allevel.yilutongxing.AppTestSupport;
import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.TApp;
import cn.com.allevel.yilutongxing.userInterface.AppActivity;
import cn.com.allevel.yilutongxing.userInterface.web.WebBrowserFragment;


/** Helpers for the forum, search and message tests: open screens as the app starts them, rows, pulls, images. */
abstract class CommunityTestSupport extends AppTestSupport {

    /** The forum home as the game opens it: AppActivity.goBBS, then the started screen. */
    static FragmentActivity openForum() throws Exception {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        AppActivity.goBBS(0);
        waitFor(() -> true);
        FragmentActivity forum = open(started(game, cn.com.allevel.yilutongxing.userInterface.community.CommunityActivity.class));
        waitFor(() -> browser(forum) != null);
        return forum;
    }

    /** Requests (AsyncTasks) started and not yet answered. */
    private static final AtomicInteger running = new AtomicInteger();
    private static final Executor pool = Executors.newCachedThreadPool();

    @Before
    public void countRequests() {
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            pool.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
    }

    /** Lets every running request finish and its answer reach the screen. */
    static void settle() throws Exception {
        waitFor(() -> running.get() == 0);
        waitFor(() -> true);
    }

    static WebBrowserFragment browser(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof WebBrowserFragment && f.getView() != null) return (WebBrowserFragment) f;
        }
        return null;
    }

    static WebView webView(FragmentActivity activity) {
        return ((cn.com.allevel.yilutongxing.view.pulltorefresh.PullToRefreshWebView)
                browser(activity).getView().findViewById(R.id.wvDetail)).getRefreshableView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A row of the list as the adapter makes it (its listeners are the app's own). */
    static View row(android.widget.AbsListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Pulls the list down from its top, as a finger would. */
    static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 150, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 400, 0));
    }

    /** A small real PNG in the app's cache dir, as a picked photo. */
    static File photo(String name, int width, int height) throws Exception {
        File file = new File(TApp.getInstance().getCacheDir(), name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}
