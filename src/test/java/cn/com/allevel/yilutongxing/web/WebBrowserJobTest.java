/*
 * Tests WebBrowserActivity: loading the URL from its intent extras, its themed title bar, which
 * links open a new screen, reloads, history, file picking, the `mobile` object that pages call,
 * and the app's return from the background. The helpers build the browser from a Bundle (extras,
 * then open), reach the WebView inside the pull-to-refresh wrapper, and take the installed
 * WebViewClient and WebChromeClient from the shadow. Tests can therefore call callbacks such as
 * onPageFinished or onReceivedTitle directly instead of loading real pages. After calling a
 * `mobile` method, the tests idle the main looper before they check views or started activities.
 */
package cn.com.allevel.yilutongxing.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.com.allevel.yilutongxing.AppTestSupport;
import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.TApp;
import cn.com.allevel.yilutongxing.userInterface.login.LoginActivity;
import cn.com.allevel.yilutongxing.userInterface.search.SearchActivity;
import cn.com.allevel.yilutongxing.userInterface.user.UserActivity;
import cn.com.allevel.yilutongxing.userInterface.web.WebBrowserActivity;
import cn.com.allevel.yilutongxing.userInterface.web.WebBrowserFragment;
import cn.com.allevel.yilutongxing.util.LoginManager;
import cn.com.allevel.yilutongxing.util.PreferenceHelper;
import cn.com.allevel.yilutongxing.view.dialog.ShareDialog;
import cn.com.allevel.yilutongxing.view.pulltorefresh.PullToRefreshWebView;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WEB-1..16 and BG-2: the in-app browser, its `mobile` object for pages, and the return from the background. */
public class WebBrowserJobTest extends AppTestSupport {

    /**
     * Opaque red as ARGB; a page passes the same colour as the six hex digits e5464b, and the
     * tests expect this full value back from the toolbar.
     */
    private static final int RED = 0xFFE5464B;
    /**
     * Paths on the test server: POST is the page most tests open, and ITEM is used where the
     * title, reload or history is checked.
     */
    private static final String POST = "/page/bbs/post?id=1", ITEM = "/page/itemInfo?i_id=101";

    /**
     * Builds the two extras that every test sets: the page to load, and whether links should open
     * in a new browser screen (see linksOpenAsNewScreensByTheRule).
     */
    private static Bundle extras(String url, boolean openInNew) {
        Bundle b = new Bundle();
        b.putString("web_url", url);
        b.putBoolean("open_in_new_activity", openInNew);
        return b;
    }

    /**
     * Starts the browser with an explicit intent that carries the extras and runs it through
     * setup. The controller is returned so tests can pause, stop and resume it later.
     */
    private static ActivityController<WebBrowserActivity> open(Bundle extras) {
        return Robolectric.buildActivity(WebBrowserActivity.class,
                new Intent(TApp.getInstance(), WebBrowserActivity.class).putExtras(extras)).setup();
    }

    /**
     * Gives an absolute URL on the test server, so the page belongs to the app's own site, unlike
     * other.example in aPageOfAnotherSiteGetsNoTokenNorAppScreens.
     */
    private static String page(String path) {
        return server.baseUrl() + path;
    }

    private static WebView web(Activity a) {
        // The layout holds a PullToRefreshWebView; the WebView that actually loads pages is its
        // refreshable view.
        return ((PullToRefreshWebView) a.findViewById(R.id.wvDetail)).getRefreshableView();
    }

    /** The object pages reach as `mobile`. */
    private static WebBrowserFragment mobile(Activity a) {
        return mobile(web(a));
    }

    private static int barColor(Activity a) {
        // The toolbar background must be a ColorDrawable; any other drawable makes this cast throw
        // and fails the test.
        return ((ColorDrawable) a.findViewById(R.id.rlWebBrowser).getBackground()).getColor();
    }

    private static int titleColor(Activity a) {
        return ((TextView) a.findViewById(R.id.tvWebTitle)).getCurrentTextColor();
    }

    private static WebViewClient client(WebView w) {
        // Returns the client the browser installed on the WebView, so tests can call its callbacks
        // by hand.
        return shadowOf(w).getWebViewClient();
    }

    private static WebChromeClient chrome(WebView w) {
        return shadowOf(w).getWebChromeClient();
    }

    /** A finger drawn over the page from one height to another. */
    private static void drag(View v, float fromY, float toY) {
        // All four events share one down time and are 10 ms apart with x fixed at 100, so the view
        // receives one gesture. The midpoint move gives it an intermediate position before the
        // final y.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    // WEB-1
    @Test
    public void showsThePageWithItsTitleProgressAndThemedToolbar() {
        Bundle b = extras(page(ITEM), false);
        b.putString("web_title", "项目详情");
        // A coloured background is expected to turn the title text white, and web_show_divider
        // false must hide the divider.
        b.putInt("web_bg_color", RED);
        b.putBoolean("web_show_divider", false);
        WebBrowserActivity a = open(b).get();
        WebView web = web(a);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(page(ITEM), shadow.getLastLoadedUrl());
        assertEquals("项目详情", text(a, R.id.tvWebTitle));
        assertEquals(Color.WHITE, titleColor(a));
        assertEquals(RED, barColor(a));
        assertEquals(View.GONE, a.findViewById(R.id.divider).getVisibility());

        ProgressBar progress = a.findViewById(R.id.webProgressBar);
        // Progress is driven by hand: 40 must reach the progress bar, and 100 must hide it as
        // INVISIBLE rather than GONE.
        chrome(web).onProgressChanged(web, 40);
        assertEquals(40, progress.getProgress());
        // On the first page, a title received from the page must not replace the one passed in
        // web_title.
        chrome(web).onReceivedTitle(web, "山区小学图书角");
        chrome(web).onProgressChanged(web, 100);
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertEquals("项目详情", text(a, R.id.tvWebTitle));

        // Once two history entries are pushed, the next received title is expected to replace the
        // toolbar title.
        shadow.pushEntryToHistory(page(ITEM));
        shadow.pushEntryToHistory(page("/page/itemInfo?i_id=102"));
        chrome(web).onReceivedTitle(web, "社区老人午餐");
        assertEquals("社区老人午餐", text(a, R.id.tvWebTitle));
    }

    // WEB-2 and the rule of which links open a new screen
    @Test
    public void linksOpenAsNewScreensByTheRule() {
        String start = page(POST);
        Bundle b = extras(start, true);
        b.putInt("web_bg_color", RED);
        b.putBoolean("web_show_divider", false);
        WebBrowserActivity a = open(b).get();
        WebView web = web(a);
        // With open_in_new_activity true, a link to a different page is taken over (true) and
        // opened in a new browser. The new browser inherits the opener's bar colour, its divider
        // setting and the new-activity flag.
        assertTrue(client(web).shouldOverrideUrlLoading(web, page("/page/ad.htm?adId=1")));
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(page("/page/ad.htm?adId=1"), intent.getStringExtra("web_url"));
        assertTrue(intent.getBooleanExtra("open_in_new_activity", false));
        assertEquals(RED, intent.getIntExtra("web_bg_color", 0));
        assertFalse(intent.getBooleanExtra("web_show_divider", true));

        // Same page (any case) and redirect=true links stay in this screen.
        assertFalse(client(web).shouldOverrideUrlLoading(web, start.toUpperCase()));
        assertFalse(client(web).shouldOverrideUrlLoading(web, page("/page/x?redirect=true")));
        // Neither of the two links kept in this screen may have started an activity.
        assertNull(shadowOf(a).getNextStartedActivity());

        // A screen not asked to open links anew keeps them all.
        WebBrowserActivity same = open(extras(start, false)).get();
        WebView sameWeb = web(same);
        assertFalse(client(sameWeb).shouldOverrideUrlLoading(sameWeb, page("/page/ad.htm?adId=1")));
    }

    // WEB-3
    @Test
    public void pullDownOrTheErrorButtonReloads() {
        WebBrowserActivity a = open(extras(page(ITEM), false)).get();
        WebView web = web(a);
        PullToRefreshWebView pull = a.findViewById(R.id.wvDetail);
        // A downward drag must reload once and leave the refresh indicator cleared, ready for the
        // next pull.
        drag(pull, 100, 500);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertFalse(pull.isRefreshing());
        // An upward drag reloads as well, which brings the count to two.
        drag(pull, 500, 100);
        assertEquals(2, shadowOf(web).getReloadInvocations());

        // The request reports isForMainFrame as true, because the error panel is tested for a
        // failure of the page itself.
        WebResourceRequest mainFrame = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(page(ITEM)); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
        // A main-frame error must bring up the error panel; its retry button makes the third
        // reload, and the next page start hides the panel again.
        client(web).onReceivedError(web, mainFrame, new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "offline"; }
        });
        assertEquals(View.VISIBLE, a.findViewById(R.id.error).getVisibility());
        a.findViewById(R.id.errorBtn).performClick();
        assertEquals(3, shadowOf(web).getReloadInvocations());
        client(web).onPageStarted(web, page(ITEM), null);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.error).getVisibility());
    }

    // WEB-4
    @Test
    public void backWalksThePageHistoryThenCloses() {
        WebBrowserActivity a = open(extras(page(ITEM), false)).get();
        ShadowWebView shadow = shadowOf(web(a));
        // Three entries are pushed after the initial load. titleBack and the system back each step
        // back once, from /c to /b and then to /a, and the screen stays open while history
        // remains.
        shadow.pushEntryToHistory(page("/a"));
        shadow.pushEntryToHistory(page("/b"));
        shadow.pushEntryToHistory(page("/c"));
        a.findViewById(R.id.titleBack).performClick();
        a.onBackPressed();
        assertEquals(2, shadow.getGoBackInvocations());
        assertEquals(page("/a"), web(a).getUrl());
        assertFalse(a.isFinishing());

        // htmlClose must close the screen even though history is left; the finish shows only after
        // the looper runs.
        mobile(a).htmlClose();
        idle();
        assertTrue(a.isFinishing());
    }

    // WEB-5
    @Test
    public void goBackRefreshClosesAndTheOpenerReloads() {
        WebBrowserActivity opener = open(extras(page(POST), true)).get();
        WebView web = web(opener);
        client(web).shouldOverrideUrlLoading(web, page("/page/bbs/post?id=2"));
        // The opener starts the child for a result, which is what lets goBackRefresh report back
        // to it.
        Intent intent = shadowOf(opener).getNextStartedActivityForResult().intent;

        WebBrowserActivity child = Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();
        mobile(child).goBackRefresh();
        idle();
        assertTrue(child.isFinishing());
        // The child finishes with result code 101, and delivering 101 to the opener must make it
        // reload its page exactly once.
        assertEquals(101, shadowOf(child).getResultCode());

        shadowOf(opener).receiveResult(intent, 101, null);
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    // WEB-6
    @Test
    public void fileInputPicksAnImageForThePage() {
        WebBrowserActivity a = open(extras(page(POST), false)).get();
        WebView web = web(a);
        // A one-slot array lets the anonymous callback hand the picked URIs back to the test.
        final Uri[][] picked = new Uri[1][];
        chrome(web).onShowFileChooser(web, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                picked[0] = value;
            }
        }, null);
        // The browser starts a chooser for a result, and the chooser wraps a GET_CONTENT intent
        // limited to images.
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent get = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());

        Uri image = Uri.parse("content://media/external/images/media/7");
        // An OK result whose data is the image URI must reach the page's callback as a one-element
        // array.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, picked[0]);
    }

    // WEB-7, WEB-8, WEB-9
    @Test
    public void pagesGetTheTokenAndLearnOfLogoutAndReturns() {
        // loginAs(1) leaves a token in preferences; finishing a page on the app's site must write
        // it to the page's localStorage under app_token and expose it through getToken.
        loginAs(1);
        String token = PreferenceHelper.getInstance().getString("token");
        ActivityController<WebBrowserActivity> c = open(extras(page(POST), false));
        WebView web = web(c.get());
        WebBrowserFragment mobile = mobile(c.get());
        client(web).onPageFinished(web, page(POST));
        assertEquals("localStorage.setItem('app_token', '" + token + "')", shadowOf(web).getLastEvaluatedJavascript());
        assertEquals(token, mobile.getToken());
        // needRefresh is false while the login state has not changed.
        assertFalse(mobile.needRefresh());

        // After a logout, pausing and resuming the screen must remove the token from localStorage
        // and reload once; 100 ms of looper time lets that work run first.
        LoginManager.getInstance().logout();
        c.pause().resume();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("localStorage.removeItem('app_token')", shadowOf(web).getLastEvaluatedJavascript());
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals("", mobile.getToken());
        // needRefresh answers true once after the logout and false on the next call, so reading
        // the flag clears it.
        assertTrue(mobile.needRefresh());
        assertFalse(mobile.needRefresh());
    }

    // A page of another site, followed in the same screen, gets no token and opens no app screen;
    // an https page runs no script fetched over http.
    @Test
    public void aPageOfAnotherSiteGetsNoTokenNorAppScreens() {
        loginAs(1);
        WebBrowserActivity a = open(extras(page(POST), false)).get();
        WebView web = web(a);
        WebBrowserFragment mobile = mobile(a);
        // A URL on another host, started and finished in this screen, makes the browser remove any
        // token instead of setting one.
        String other = "https://other.example/page";
        client(web).onPageStarted(web, other, null);
        client(web).onPageFinished(web, other);
        assertEquals("localStorage.removeItem('app_token')", shadowOf(web).getLastEvaluatedJavascript());
        assertEquals("", mobile.getToken());
        // While another site is showing, these calls must open neither the user screen nor a
        // community post, whether plainly or for a result.
        mobile.showUserCenter("2");
        mobile.communityPost("9");
        idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());
    }

    // WEB-10 and the htmlTitleInfo colour and right-button rules
    @Test
    public void pageRestylesTheTitleBarAndAddsARightButton() {
        WebBrowserActivity a = open(extras(page(POST), false)).get();
        WebView web = web(a);
        View share = a.findViewById(R.id.rightImage);
        TextView right = a.findViewById(R.id.rightText);
        // The arguments are colour, right-button label, page function and title. The hex e5464b
        // without # gives the opaque RED bar and white title text. This label shows the share icon
        // instead of the text button.
        mobile(a).htmlTitleInfo("e5464b", "分享", "onShare", "我的花园");
        idle();
        assertEquals(RED, barColor(a));
        assertEquals("我的花园", text(a, R.id.tvWebTitle));
        assertEquals(Color.WHITE, titleColor(a));
        assertEquals(View.VISIBLE, share.getVisibility());
        assertEquals(View.INVISIBLE, right.getVisibility());
        // Clicking the right control calls the named page function with no arguments, as the
        // evaluated script onShare() shows.
        share.performClick();
        assertEquals("onShare()", shadowOf(web).getLastEvaluatedJavascript());

        // An empty colour falls back to a white bar with black title text, and this other label
        // shows the text button carrying it.
        mobile(a).htmlTitleInfo("", "保存", "onSave", "编辑");
        idle();
        assertEquals(Color.WHITE, barColor(a));
        assertEquals(Color.BLACK, titleColor(a));
        assertEquals(View.INVISIBLE, share.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals("保存", right.getText().toString());
        right.performClick();
        assertEquals("onSave()", shadowOf(web).getLastEvaluatedJavascript());

        // An empty label and function hide both right controls, until htmlShareEnable shows the
        // text button again.
        mobile(a).htmlTitleInfo("#333333", "", "", "详情");
        idle();
        assertEquals(View.INVISIBLE, share.getVisibility());
        assertEquals(View.INVISIBLE, right.getVisibility());
        mobile(a).htmlShareEnable();
        idle();
        assertEquals(View.VISIBLE, right.getVisibility());
    }

    // WEB-11 (with the argument order mended)
    @Test
    public void pageSharesItsChosenContent() throws Exception {
        final WebBrowserActivity a = open(extras(page(POST), false)).get();
        // The arguments are title, text, image URL and page URL, in that order. The sheet must be
        // a ShareDialog, and picking WeChat passes the params to Platform.share, which records
        // them in ShareSDK.SHARES.
        mobile(a).htmlShare("标题", "内容", page("/files/cover101.png"), page(POST));
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ShareDialog);
        sheet.findViewById(R.id.shareWechat).performClick();
        // The success toast follows the platform's answer, which is posted to the main looper, so
        // the test waits for it before reading SHARES.
        waitFor(() -> a.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()));
        Platform.ShareParams shared = ShareSDK.SHARES.get(0);
        assertEquals("Wechat", shared.getPlatformName());
        assertEquals("标题", shared.getTitle());
        assertEquals("内容", shared.getText());
        assertEquals(page("/files/cover101.png"), shared.getImageUrl());
        assertEquals(page(POST), shared.getUrl());
    }

    // WEB-12, WEB-13, WEB-14, WEB-15, WEB-16
    @Test
    public void pageVibratesAlertsAndOpensNativeScreens() {
        WebBrowserActivity a = open(extras(page(POST), false)).get();
        WebBrowserFragment mobile = mobile(a);
        mobile.vibrate();
        Vibrator vibrator = (Vibrator) TApp.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern means no delay, then 300 ms of vibration.
        assertEquals("[0, 300]", Arrays.toString(shadowOf(vibrator).getPattern()));

        mobile.showLogin();
        idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The non-numeric type shown here opens no search; a numeric type is passed on as the int
        // extra type.
        mobile.showSearch("全部");
        idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        mobile.showSearch("2");
        idle();
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(2, search.getExtras().getInt("type"));
        // The string id becomes a long userId extra of 2, and type 2 is set as well.
        mobile.showUserCenter("2");
        idle();
        Intent user = shadowOf(a).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(2L, user.getExtras().getLong("userId"));
        assertEquals(2, user.getExtras().getInt("type"));

        final boolean[] confirmed = {false};
        WebView web = web(a);
        // A page alert must be shown as a native dialog with the page's message, and its JsResult
        // must be completed after idling, so the page is not left waiting.
        chrome(web).onJsAlert(web, page(POST), "提交成功", new JsResult(
                new JsResult.ResultReceiver() {
                    @Override
                    public void onJsResultComplete(JsResult result) {
                        confirmed[0] = true;
                    }
                }));
        idle();
        assertEquals("提交成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(confirmed[0]);
    }

    // BG-2 (with TApp.checkBackgroundState)
    @Test
    public void returnFromBackgroundRefreshesAndClosesOnABannedAccount() throws Exception {
        // Logs in as user 5, whose return from the background is expected to end in the
        // account-error toast and a logout.
        loginAs(5);
        // A new startup image URL lets the test see the background refresh store it.
        server.startupPageUrl = page("/files/start2.png");
        final ActivityController<WebBrowserActivity> c = open(extras(page(POST), false));
        // Stopping the only activity and running a second of looper time must mark the app as
        // backgrounded in is_background.
        c.pause().stop();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(PreferenceHelper.getInstance().getBoolean("is_background"));

        // Bringing the screen back must close it, log out, store the new start image URL and clear
        // is_background. These outcomes arrive later, hence the polling.
        c.restart().start().resume();
        waitFor(() -> c.get().isFinishing());
        assertEquals("账号异常，不允许登陆", ShadowToast.getTextOfLatestToast());
        assertFalse(LoginManager.isLoggedIn());
        waitFor(() -> server.startupPageUrl.equals(PreferenceHelper.getInstance().getString("start_image_url")));
        assertFalse(PreferenceHelper.getInstance().getBoolean("is_background"));
    }
}
