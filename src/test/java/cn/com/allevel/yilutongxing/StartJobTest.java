/*
 * Checks the start flow at the launcher screen. The terms panel shows only after the splash delay
 * and only before consent. OK saves consent in preferences and moves to the game host, Cancel
 * closes without saving, and a launch with consent already stored skips the panel. Each test
 * builds InitActivity afresh on the app that AppTestSupport resets.
 */
package cn.com.allevel.yilutongxing;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.com.allevel.yilutongxing.userInterface.AppActivity;
import cn.com.allevel.yilutongxing.userInterface.init.InitActivity;
import cn.com.allevel.yilutongxing.util.PreferenceHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** START: the splash, the first-run terms panel with OK and Cancel, and the game host behind it. */
public class StartJobTest extends AppTestSupport {

    private InitActivity launch() {
        return Robolectric.buildActivity(InitActivity.class).setup().get();
    }

    @Test
    public void firstRunShowsTermsAndOkOpensTheGameHostUnderItsLoadingOverlay() {
        InitActivity splash = launch();
        View terms = splash.findViewById(R.id.terms);
        // Hidden until three seconds of main-looper time have passed; no screen is started while
        // the panel waits.
        assertEquals(View.GONE, terms.getVisibility());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, terms.getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());

        splash.findViewById(R.id.tvOK).performClick();
        // This stored flag is what a later launch reads to skip the panel.
        assertTrue(PreferenceHelper.getInstance().getBoolean("has_show_using_item_activity"));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class, next).setup();
        // The host starts behind its loading overlay, and building it marks the app as launched.
        assertEquals(View.VISIBLE, game.get().findViewById(R.id.gifImageView).getVisibility());
        assertTrue(TApp.getInstance().hasLaunched());
    }

    @Test
    public void cancelClosesAndTheTermsShowAgainNextLaunch() {
        InitActivity splash = launch();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        splash.findViewById(R.id.tvCancel).performClick();
        assertTrue(splash.isFinishing());
        // Cancel leaves the flag unset, so the second launch below still shows the panel.
        assertFalse(PreferenceHelper.getInstance().getBoolean("has_show_using_item_activity"));
        assertNull(shadowOf(splash).getNextStartedActivity());

        InitActivity again = launch();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, again.findViewById(R.id.terms).getVisibility());
    }

    @Test
    public void launchAfterConsentGoesStraightOnAndBackIsIgnored() {
        PreferenceHelper.getInstance().putBoolean("has_show_using_item_activity", true);
        InitActivity splash = launch();
        splash.onBackPressed();
        // Back is swallowed on the splash, so it stays open until its delay starts the host.
        assertFalse(splash.isFinishing());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // With consent stored, the delay leads straight to the host and the panel stays gone.
        assertEquals(View.GONE, splash.findViewById(R.id.terms).getVisibility());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
    }
}
