/*
 * Checks the games list and the garden page. The list test reads the rows built from the server's
 * games and opens the first game in a full-screen WebBrowserActivity whose URL carries the user
 * id. The garden test loads the page in a WebBrowserFragment, then calls its mobile JavaScript
 * interface the way the page would to bring up the share card. It shares that card to WeChat and
 * checks that back or a tap closes the card before the screen. findWebView locates the WebView in
 * a view tree so the tests can read the URL it last loaded.
 */
package cn.com.allevel.yilutongxing.more;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.com.allevel.yilutongxing.AppTestSupport;
import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.userInterface.game.GameListActivity;
import cn.com.allevel.yilutongxing.userInterface.garden.GardenActivity;
import cn.com.allevel.yilutongxing.userInterface.web.WebBrowserActivity;
import cn.com.allevel.yilutongxing.userInterface.web.WebBrowserFragment;
import cn.com.allevel.yilutongxing.util.ViewUtil;
import cn.com.allevel.yilutongxing.util.helper.LoadingDialog;
import cn.com.allevel.yilutongxing.view.dialog.ShareDialog;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The games list (GAMES-1..3) and the garden page with its share card (GARDEN-1, GARDEN-2). */
public class GamesGardenTest extends AppTestSupport {

    /**
     * Depth-first search that checks the view itself first, then each child in index order,
     * returning the first WebView found, or null when the tree has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    // GAMES-1, GAMES-2, GAMES-3
    @Test
    public void listsGamesOpensOneFullScreenAndCloses() throws Exception {
        loginAs(1);
        final GameListActivity games = Robolectric.buildActivity(GameListActivity.class).setup().get();
        final ListView list = (ListView) games.findViewById(R.id.listView);
        // Rows appear once the list data arrives; the server holds two games.
        waitFor(() -> list.getChildCount() == 2);

        View row = list.getChildAt(0);
        assertEquals("浇水小游戏", ((TextView) row.findViewById(R.id.gameName)).getText().toString());
        assertEquals("给小树浇水", ((TextView) row.findViewById(R.id.gameText)).getText().toString());
        int width = ViewUtil.getScreenWidth(games);
        // The image is as wide as the screen and half as tall, for example 480 by 240 on a
        // 480-pixel-wide screen.
        assertEquals(width, row.findViewById(R.id.gameImage).getLayoutParams().width);
        assertEquals(width / 2, row.findViewById(R.id.gameImage).getLayoutParams().height);
        assertEquals("环保问答", ((TextView) list.getChildAt(1).findViewById(R.id.gameName)).getText().toString());

        row.findViewById(R.id.gameEnter).performClick();
        Intent play = shadowOf(games).getNextStartedActivity();
        // The game URL is the first game's url with ?userId=1 appended for logged-in user 1.
        String url = server.games.get(0).get("url") + "?userId=1";
        assertEquals(WebBrowserActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(url, play.getStringExtra("web_url"));
        assertTrue(play.getBooleanExtra("web_fullscreen", false));
        WebBrowserActivity page = Robolectric.buildActivity(WebBrowserActivity.class, play).setup().get();
        assertEquals(url, shadowOf(findWebView(page.getWindow().getDecorView())).getLastLoadedUrl());
        // In full-screen mode the title bar is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.titleLayout).getVisibility());

        games.findViewById(R.id.titleBack).performClick();
        assertTrue(games.isFinishing());
    }

    // GARDEN-1, GARDEN-2; back and a tap close only the card
    @Test
    public void gardenPageSharesItsStatisticsCard() throws Exception {
        loginAs(2);
        GardenActivity garden = Robolectric.buildActivity(GardenActivity.class).setup().get();
        WebBrowserFragment fragment =
                (WebBrowserFragment) garden.getSupportFragmentManager().findFragmentById(R.id.layout);
        WebView web = findWebView(fragment.getView());
        assertEquals("https://app.example/app_server/page/game/garden?v=2", shadowOf(web).getLastLoadedUrl());
        ViewGroup root = (ViewGroup) garden.findViewById(R.id.layout).getParent();
        View titleBack = root.getChildAt(1); // the screen's own back button, beside the page's
        assertEquals(R.id.titleBack, titleBack.getId());
        assertEquals(View.VISIBLE, titleBack.getVisibility());
        // Finishing the page load hides the screen's own back button.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, titleBack.getVisibility());

        // the page calls mobile.htmlShareGarden()
        ((WebBrowserFragment) shadowOf(web).getJavascriptInterface("mobile")).htmlShareGarden();
        final View card = garden.findViewById(R.id.shareLayout);
        // A LoadingDialog shows while the card data loads, and it has closed by the time the card
        // is visible.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        final Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> card.getVisibility() == View.VISIBLE);
        assertFalse(loading.isShowing());
        // These texts come from user 2's statistics on the server.
        assertEquals("共献出了3朵花", text(garden, R.id.voteCount));
        assertEquals("帮助了1个创想", text(garden, R.id.dreamCount));
        assertEquals("小红", text(garden, R.id.username));
        // The card's date is today's date in yyyy-MM-dd form.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(garden, R.id.date));

        garden.findViewById(R.id.share).performClick();
        ShareDialog sheet = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.shareWechat).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(garden.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        // SHARES records what was shared; the card goes out as image data.
        Platform.ShareParams shared = ShareSDK.SHARES.get(0);
        assertEquals(Wechat.NAME, shared.getPlatformName());
        assertNotNull(shared.getImageData());

        // While the card is showing, back only hides the card and the screen stays open.
        garden.onBackPressed();
        assertEquals(View.INVISIBLE, card.getVisibility());
        assertFalse(garden.isFinishing());
        ((WebBrowserFragment) shadowOf(web).getJavascriptInterface("mobile")).htmlShareGarden();
        waitFor(() -> card.getVisibility() == View.VISIBLE);
        // A tap on the card hides it as well.
        card.performClick();
        assertEquals(View.INVISIBLE, card.getVisibility());
        // With no card showing, back finishes the screen.
        garden.onBackPressed();
        assertTrue(garden.isFinishing());
    }
}
