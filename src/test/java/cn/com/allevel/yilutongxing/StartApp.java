/*
 * Walks the app's start path in one Robolectric run. It builds the splash, lets its delay pass,
 * accepts the terms, and builds the game host from the intent the splash started. It then fires
 * the two script callbacks and builds the next screen from the intent they lead to. After each
 * stage, show lays the window out at 480 by 800, prints the visible texts and writes a PNG, so the
 * output records what each screen held.
 */
package cn.com.allevel.yilutongxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import cn.com.allevel.yilutongxing.userInterface.AppActivity;
import cn.com.allevel.yilutongxing.userInterface.init.InitActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): launches the app from its launcher against the stub server, prints what
 * each screen shows and saves a screenshot of each under target/start/. Not a test: run with -Dtest=StartApp.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestSupport {

    @Test
    public void start() throws Exception {
        System.out.println("stub server: " + server.baseUrl());
        InitActivity splash = Robolectric.buildActivity(InitActivity.class).setup().get();
        show("1-splash", splash);
        // Three seconds of main-looper time let the splash's delay run, so the terms panel is
        // showing.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        show("2-terms", splash);
        splash.findViewById(R.id.tvOK).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        AppActivity game = Robolectric.buildActivity(AppActivity.class, next).setup().get();
        show("3-game-host", game);
        // The game's scripts (not in this project) call these when the game has loaded and its home is tapped.
        AppActivity.loadFinished(0);
        AppActivity.goMain(0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent main = shadowOf(game).getNextStartedActivity();
        // The next screen is built from the class name carried in its intent.
        Activity projects = Robolectric.buildActivity(Class.forName(main.getComponent().getClassName())
                .asSubclass(Activity.class), main).setup().get();
        ListView list = projects.findViewById(android.R.id.list);
        // The list may fill after a background request, so the screen is captured only once its
        // adapter has a row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        show("4-projects", projects);
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // An exact 480 by 800 measure and layout give every screenshot the same frame as the
        // bitmap it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "):" + texts);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, StringBuilder texts) {
        // An invisible or gone view hides its whole subtree, so none of its texts are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Texts are appended depth-first in child order, each as [text]; empty ones are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
