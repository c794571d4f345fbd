/*
 * Drives the splash screen, the terms screen and the intro pager with Robolectric against the test
 * `server` inherited from AppTestSupport, and checks what each screen starts, stores in
 * PreferenceHelper and shows. Each test builds its activities fresh, with launch() or
 * buildActivity(...).setup(), then inspects the intents that were started, the preference values
 * and the view state. Results that arrive after setup returns, such as the stored start image or
 * the update dialog, are polled with waitFor. Delayed work on the main thread is run by idling the
 * main looper.
 */
package cn.com.allevel.yilutongxing.web;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.com.allevel.yilutongxing.AppTestSupport;
import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.userInterface.AppActivity;
import cn.com.allevel.yilutongxing.userInterface.init.InitActivity;
import cn.com.allevel.yilutongxing.userInterface.web.UserTermActivity;
import cn.com.allevel.yilutongxing.userInterface.web.WebBrowserActivity;
import cn.com.allevel.yilutongxing.util.PreferenceHelper;
import cn.com.allevel.yilutongxing.view.scrollwebview.ScrollWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** START-1, START-4..7 and BG-4: the splash's start image, the terms pages, the intro pager, the update offer. */
public class StartScreensJobTest extends AppTestSupport {

    /**
     * Runs the splash through setup (create, start, resume), so its views are laid out and can be
     * queried as soon as this returns.
     */
    private static InitActivity launch() {
        return Robolectric.buildActivity(InitActivity.class).setup().get();
    }

    /**
     * Asks the Robolectric shadow which resource id the drawable was built from, which lets a test
     * tell the bundled ad_default cover apart from any other drawable.
     */
    private static int resId(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    // START-1, START-5
    @Test
    public void splashFetchesTheStartImageAndTheNextLaunchShowsIt() throws Exception {
        InitActivity first = launch();
        final ImageView cover = first.findViewById(R.id.ivMainStartActivityCover);
        // On a first launch nothing is stored yet, so the cover must be the bundled default.
        assertEquals(R.drawable.ad_default, resId(cover.getDrawable()));
        // Polls until the splash has stored the server's startup page URL under start_image_url;
        // the second launch below is expected to show that stored image.
        waitFor(() -> server.startupPageUrl.equals(PreferenceHelper.getInstance().getString("start_image_url")));

        final ImageView next = launch().findViewById(R.id.ivMainStartActivityCover);
        // The second cover is set only after setup returns, so the test waits for a non-null
        // drawable before checking that it no longer comes from ad_default.
        waitFor(() -> next.getDrawable() != null);
        assertNotEquals(R.drawable.ad_default, resId(next.getDrawable()));
    }

    // START-4
    @Test
    public void termsPanelOpensTheAgreementAndThePolicyPages() {
        InitActivity splash = launch();
        // Runs three seconds of simulated time on the main looper, so delayed work on the splash
        // has run before the terms button is clicked.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        splash.findViewById(R.id.termsBtn).performClick();
        // The click must start the browser with the agreement URL in the web_url extra, and that
        // same intent is then used to build the browser.
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals("https://app.example/app_server/page/use_terms", intent.getStringExtra("web_url"));
        ActivityController<WebBrowserActivity> page = Robolectric.buildActivity(WebBrowserActivity.class, intent).setup();
        assertEquals("服务协议", ((TextView) page.get().findViewById(R.id.tvWebTitle)).getText().toString());
        // Back on the agreement page finishes only the browser; the splash underneath must stay
        // open.
        page.get().onBackPressed();
        assertTrue(page.get().isFinishing());
        assertFalse(splash.isFinishing());
    }

    // START-6 (the intro panel is laid out hidden: closeTerms is never true, so it is driven directly)
    @Test
    public void introPagerLabelsTheSkipButtonAndSkipOpensTheTermsScreen() {
        InitActivity splash = launch();
        ViewPager pager = splash.findViewById(R.id.vpStartIntroduce);
        TextView skip = splash.findViewById(R.id.tvStartViewPagerSkip);
        // The pager has four pages, and the skip view's label follows the current page: index 3,
        // the last page, carries one label, and moving back to index 1 must restore the other.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        assertEquals("下一页", skip.getText().toString());
        pager.setCurrentItem(1);
        assertEquals("跳过", skip.getText().toString());

        // Skipping must start UserTermActivity, finish the splash and store
        // is_had_shown_start_view_pager as true.
        skip.performClick();
        assertEquals(UserTermActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(PreferenceHelper.getInstance().getBoolean("is_had_shown_start_view_pager"));
    }

    // START-7, and agree without ticking does nothing
    @Test
    public void termsScreenUnlocksAtTheBottomAndAgreeOpensTheGame() {
        UserTermActivity terms = Robolectric.buildActivity(UserTermActivity.class).setup().get();
        ScrollWebView page = terms.findViewById(R.id.wvStartUsingItemDetail);
        CheckBox box = terms.findViewById(R.id.cbAgreeAllItems);
        // The terms screen loads the privacy page into a ScrollWebView and keeps the agree
        // checkbox unclickable until the page has been scrolled.
        assertEquals("https://app.example/file/privacy.html", shadowOf(page).getLastLoadedUrl());
        assertFalse(box.isClickable());

        // Agreeing before the box can be ticked must start nothing and leave the screen open.
        terms.findViewById(R.id.btnStartUsingItemAgree).performClick();
        assertNull(shadowOf(terms).getNextStartedActivity());
        assertFalse(terms.isFinishing());

        // A scroll to y = 2000 counts as reaching the bottom here and unlocks the checkbox;
        // ticking it must then make the agree button clickable.
        page.scrollTo(0, 2000);
        assertTrue(box.isClickable());
        box.performClick();
        assertTrue(terms.findViewById(R.id.btnStartUsingItemAgree).isClickable());
        // Agreeing now starts AppActivity, stores has_show_using_item_activity as true and
        // finishes the terms screen.
        terms.findViewById(R.id.btnStartUsingItemAgree).performClick();
        assertEquals(AppActivity.class.getName(), shadowOf(terms).getNextStartedActivity().getComponent().getClassName());
        assertTrue(PreferenceHelper.getInstance().getBoolean("has_show_using_item_activity"));
        assertTrue(terms.isFinishing());
    }

    // BG-4
    @Test
    public void serverCode201OffersTheUpdateDownload() throws Exception {
        // A latest version of 99.0.0 is newer than the app's, which per the test name makes the
        // server reply with code 201; the download URL points at the test server.
        server.latestAppVersion = "99.0.0";
        server.appDownLoadUrl = server.baseUrl() + "/files/app.apk";
        InitActivity splash = launch();
        // The offer dialog appears only after the version reply arrives, so the test polls for it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否下载并安装新版本？", shadowOf(offer).getMessage().toString());
        // The positive button must open the download URL as an ACTION_VIEW intent; the looper is
        // idled first so that any start the click posts has run.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent download = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(server.appDownLoadUrl, download.getDataString());
        // This run is expected to leave start_image_url unset.
        assertNull(PreferenceHelper.getInstance().getString("start_image_url"));
    }
}
