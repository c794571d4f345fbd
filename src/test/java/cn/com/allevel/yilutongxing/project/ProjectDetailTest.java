/*
 * Drives DetailActivity against fixture projects 101 and 103–106 and comments 1001 and 1002 held
 * in the server maps, using inherited helpers such as openDetail, commentRows, commentAdapter,
 * started, icon and drag. A test that needs a different state changes the server data before
 * opening the page. It then acts through clicks, key events, raw touches and popup windows, and
 * checks both the views and the server's records of comments, praises, collections, votes, reports
 * and shares. Timed behaviour such as paging, carousel cycling and long press is driven by
 * advancing the Robolectric main looper.
 */
package cn.com.allevel.yilutongxing.project;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.model.jsonModel.Project;
import cn.com.allevel.yilutongxing.userInterface.detail.DetailActivity;
import cn.com.allevel.yilutongxing.userInterface.detail.DetailHeaderView;
import cn.com.allevel.yilutongxing.userInterface.detail.PlayVideoActivity;
import cn.com.allevel.yilutongxing.userInterface.detail.ProjectDetailLauncher;
import cn.com.allevel.yilutongxing.userInterface.detail.ProjectReportFragment;
import cn.com.allevel.yilutongxing.userInterface.login.LoginActivity;
import cn.com.allevel.yilutongxing.userInterface.user.UserActivity;
import cn.com.allevel.yilutongxing.userInterface.web.WebBrowserActivity;
import cn.com.allevel.yilutongxing.util.JsonUtils;
import cn.com.allevel.yilutongxing.util.helper.LoadingDialog;
import cn.com.allevel.yilutongxing.view.dialog.ShareDialog;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import server.Json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DETAIL: a project's page opened from its list row. */
public class ProjectDetailTest extends ProjectTestSupport {

    /**
     * Only a key-down for Enter is sent, so the page must react to the down event alone; no key-up
     * follows.
     */
    private static void enter(Activity detail, String text) {
        EditText input = (EditText) detail.findViewById(R.id.etComment);
        input.setText(text);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** The long-press menu of a comment row (a popup window of the screen). */
    private static View longPress(Activity detail, View row) {
        // The long click shows a popup window; the window manager's view list is the only way to
        // reach it.
        row.findViewById(R.id.llDetailCommentCell).performLongClick();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(detail.getWindowManager())).getViews();
        // The newest popup is the last window added, so this relies on nothing else opening a
        // window between the long click and this read.
        return windows.get(windows.size() - 1);
    }

    // DETAIL-1, LIST-6: title, header facts, carousel (cover, cover1), vote state, comments newest first.
    @Test
    public void pageShowsTheProjectAndItsComments() throws Exception {
        // User 2's vote state decides the header icon checked below.
        loginAs(2);
        DetailActivity detail = openDetail(101).get();
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.title, R.id.username, R.id.introduction, R.id.passline, R.id.leftDays,
                R.id.location, R.id.type, R.id.budget, R.id.voteCount}) {
            // The nine texts are joined with '|', so one assert compares them all and a failure
            // shows every field at once.
            shown.append(text(detail, id)).append('|');
        }
        assertEquals("山区小学图书角|小明|为山区小学建一个图书角。|1000w|12|云南省 昆明市|文化艺术|5000|120w|", shown.toString());
        assertEquals(R.drawable.ic_detail_tp_s, icon(detail, R.id.voteImage));
        // The adapter reports four pages while the indicator has two dots, one per image.
        assertEquals(4, ((ViewPager) detail.findViewById(R.id.cyclePager)).getAdapter().getCount());
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.llDetailVPIndicator)).getChildCount());
        List<View> rows = commentRows(detail);
        assertEquals(2, rows.size());
        // The reply is newer, so it comes first, prefixed with its target's nickname.
        assertEquals("对小红说：谢谢支持", text(rows.get(0), R.id.tvDetailCommentContent));
        assertEquals("很有意义的创想！", text(rows.get(1), R.id.tvDetailCommentContent));
        // The mask over the input is gone only when logged in; the logged-out test shows it
        // visible.
        assertEquals(View.GONE, detail.findViewById(R.id.etCommentMask).getVisibility());
    }

    // DETAIL-2, DETAIL-17 and the paging rule: 40 comments a page, pull up appends from offset 40, pull down
    // reloads from 0; after a scroll the back-to-top button shows and brings the list to its top.
    @Test
    public void commentsPageAndReloadAndBackToTop() throws Exception {
        // Each clone copies comment 1001's fields so rows bind a complete record, then changes id,
        // item and text.
        Map<String, Object> seed = server.comments.get(1001L);
        for (long i = 1; i <= 45; i++) {
            Map<String, Object> c = new LinkedHashMap<String, Object>(seed);
            c.put("id", 2000 + i);
            c.put("itemId", 105L);
            c.put("text", "评论" + i);
            // createTime rises with i, so comment 45 is newest and heads the list, and comment 1
            // is oldest.
            c.put("createTime", 1700300000000L + i);
            server.comments.put(2000 + i, c);
        }
        final DetailActivity detail = openDetail(105).get();
        final ListView list = commentList(detail);
        // The first page holds 40 comments, 45 down to 6.
        assertEquals("评论45", commentAdapter(detail).getComment(0).getText());

        drag(detail.findViewById(R.id.lvEAFDetailComment), -900);
        // Two seconds of looper time let the fling and the button's slide-in finish.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(list.getFirstVisiblePosition() > 0);
        // A translationX of 0 means the back-to-top button has slid fully into view.
        assertEquals(0f, detail.findViewById(R.id.back2Top).getTranslationX(), 0.01);
        detail.findViewById(R.id.back2Top).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0, list.getFirstVisiblePosition());
        // A first child top of 0 means the list is fully at its top, not just showing row 0
        // part-way.
        assertEquals(0, list.getChildAt(0).getTop());

        // Jumping to the last row puts the list at its bottom, so the next upward drag is a
        // pull-up that loads from offset 40.
        list.setSelection(list.getCount() - 1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        drag(detail.findViewById(R.id.lvEAFDetailComment), -400);
        waitFor(() -> commentAdapter(detail).getCount() == 45);
        // The five appended rows are comments 5 down to 1, so the last of 45 is comment 1.
        assertEquals("评论1", commentAdapter(detail).getComment(44).getText());

        // With 2045 deleted, 44 remain; a pull-down reloads from 0 and gets a page of 40 headed by
        // comment 44.
        server.comments.remove(2045L);
        list.setSelection(0);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        drag(detail.findViewById(R.id.lvEAFDetailComment), 400);
        waitFor(() -> commentAdapter(detail).getCount() == 40);
        assertEquals("评论44", commentAdapter(detail).getComment(0).getText());
    }

    // DETAIL-3, DETAIL-4: Enter sends a comment (not an empty one) to the top; a tapped row is the reply target
    // (a second tap cancels it), and the reply reads "对<nick>说：" with the nickname in blue.
    @Test
    public void commentAndReply() throws Exception {
        loginAs(1);
        final DetailActivity detail = openDetail(101).get();
        EditText input = (EditText) detail.findViewById(R.id.etComment);
        // An empty Enter adds no comment: the input stays enabled and the count is still 2 when
        // the next wait begins.
        enter(detail, "");
        assertTrue(input.isEnabled());

        enter(detail, "欢迎大家来参与");
        // Two fixture comments plus the new one make 3, and the newest is at the top.
        waitFor(() -> commentAdapter(detail).getCount() == 3);
        assertEquals("欢迎大家来参与", commentAdapter(detail).getComment(0).getText());
        assertEquals("", input.getText().toString());
        // The stored author is the logged-in user 1.
        assertEquals(1L, server.comments.get(commentAdapter(detail).getComment(0).getId()).get("userId"));

        // After the new comment at the top, row 2 is fixture comment 1001.
        View row = commentRows(detail).get(2);
        row.findViewById(R.id.llDetailCommentCell).performClick();
        assertEquals("回复小红:", input.getHint().toString());
        // A second tap clears the reply target, and a third selects it again before sending.
        row.findViewById(R.id.llDetailCommentCell).performClick();
        assertEquals(detail.getString(R.string.comment_hint), input.getHint().toString());
        row.findViewById(R.id.llDetailCommentCell).performClick();
        enter(detail, "一起加油");
        waitFor(() -> commentAdapter(detail).getCount() == 4);
        // The reply is stored with comment 1001 as its target.
        assertEquals(1001L, server.comments.get(commentAdapter(detail).getComment(0).getId()).get("replyCommentId"));
        CharSequence shown = ((TextView) commentRows(detail).get(0).findViewById(R.id.tvDetailCommentContent)).getText();
        assertEquals("对小红说：一起加油", shown.toString());
        // Characters 1 to 3 follow the leading character and hold the nickname; blue[0] assumes at
        // least one colour span overlaps them.
        ForegroundColorSpan[] blue = ((Spanned) shown).getSpans(1, 3, ForegroundColorSpan.class);
        assertEquals(detail.getResources().getColor(R.color.blue), blue[0].getForegroundColor());
        // After sending, the hint goes back to the default, so the reply target does not carry
        // over to the next comment.
        assertEquals(detail.getString(R.string.comment_hint), input.getHint().toString());
    }

    // DETAIL-5, DETAIL-6: like and unlike a comment; its author deletes it after confirming.
    @Test
    public void likeAndDeleteOwnComment() throws Exception {
        loginAs(2);
        final DetailActivity detail = openDetail(101).get();
        // Row 1 is comment 1001, written by the logged-in user 2, so its menu offers delete.
        final View row = commentRows(detail).get(1);
        row.findViewById(R.id.ivDetailCommentPraise).performClick();
        // Praises are keyed "userId:commentId" on the server; the wait also needs the row's count
        // to update.
        waitFor(() -> server.commentPraises.contains("2:1001") && "1".equals(text(row, R.id.tvDetailCommentPraiseCounts)));
        assertEquals(R.drawable.ic_story_like_p, icon(row, R.id.ivDetailCommentPraise));
        row.findViewById(R.id.ivDetailCommentPraise).performClick();
        waitFor(() -> !server.commentPraises.contains("2:1001") && "0".equals(text(row, R.id.tvDetailCommentPraiseCounts)));
        assertEquals(R.drawable.ic_story_like_n, icon(row, R.id.ivDetailCommentPraise));

        View menu = longPress(detail, row);
        assertEquals(View.GONE, menu.findViewById(R.id.llDetailAccusationContent).getVisibility());
        menu.findViewById(R.id.llDeleteMyComment).performClick();
        // The delete only goes to the server after the dialog's confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDeleteMyCommentDialogSure).performClick();
        waitFor(() -> commentAdapter(detail).getCount() == 1);
        assertFalse(server.comments.containsKey(1001L));
        assertEquals(1002L, commentAdapter(detail).getComment(0).getId());
    }

    // DETAIL-7, DETAIL-8: another's comment offers reports, not delete: the comment, then its author.
    @Test
    public void reportCommentAndAuthor() throws Exception {
        loginAs(2);
        DetailActivity detail = openDetail(101).get();
        // Row 0 is comment 1002 by another user, so delete is hidden and the report entries are
        // shown.
        View menu = longPress(detail, commentRows(detail).get(0));
        assertEquals(View.GONE, menu.findViewById(R.id.llDeleteMyComment).getVisibility());
        menu.findViewById(R.id.llDetailAccusationContent).performClick();
        waitFor(() -> server.reports.size() == 1 && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());
        // The comment report carries type 155 and the comment's id; the author report below
        // carries 152 and the author's user id, 1.
        assertEquals("155/1002", server.reports.get(0).get("type") + "/" + server.reports.get(0).get("objectId"));

        longPress(detail, commentRows(detail).get(0)).findViewById(R.id.llDetailAccusationUser).performClick();
        waitFor(() -> server.reports.size() == 2);
        assertEquals("152/1", server.reports.get(1).get("type") + "/" + server.reports.get(1).get("objectId"));
    }

    // DETAIL-6, -7 and the row rules: a finger's long press on a row opens its menu only, not a reply; a
    // comment whose writer has no avatar still shows its date.
    @Test
    public void longPressOpensOnlyTheMenuAndRowsWithoutAvatarShowTheirDate() throws Exception {
        loginAs(2);
        // Comment 1001, shown in row 1, loses its avatar; the date check below reads that row.
        server.comments.get(1001L).remove("avatar");
        // While the finger rests, no picture arrives and the carousel holds still: either lays the list out
        // again, which takes a row's press away, as on a phone.
        ImageLoader.getInstance().pause();
        DetailActivity detail = openDetail(101).get();
        View header = detail.findViewById(R.id.cyclePager);
        // The pager sits inside the header view, so parents are walked until it is reached.
        while (!(header instanceof DetailHeaderView)) {
            header = (View) header.getParent();
        }
        ((DetailHeaderView) header).stopAutoScroll();
        ShadowLooper.idleMainLooper();
        // Windows are counted before the press so exactly one new popup can be detected.
        int windows = ((ShadowWindowManagerImpl) Shadow.extract(detail.getWindowManager())).getViews().size();
        EditText input = (EditText) detail.findViewById(R.id.etComment);
        String hint = input.getHint().toString();
        View cell = commentRows(detail).get(0).findViewById(R.id.llDetailCommentCell);
        long t = SystemClock.uptimeMillis();
        // DOWN, a second of looper time, then UP at t + 1000: longer than the platform's
        // long-press timeout, so it counts as a long press and not a tap.
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(windows + 1, ((ShadowWindowManagerImpl) Shadow.extract(detail.getWindowManager())).getViews().size());
        // An unchanged hint shows the long press set no reply target.
        assertEquals(hint, input.getHint().toString());

        // The row's date is formatted from updateTime in the default zone as month-day and time.
        long time = ((Number) server.comments.get(1001L).get("updateTime")).longValue();
        assertEquals(new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date(time)),
                text(commentRows(detail).get(1), R.id.tvDetailCommentDate));
    }

    // DETAIL-1: the cover carousel goes on cycling after a finger touched it and let go.
    @Test
    public void carouselCyclesOnAfterATouch() throws Exception {
        DetailActivity detail = openDetail(101).get();
        final ViewPager pager = (ViewPager) detail.findViewById(R.id.cyclePager);
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // The item shown right after the touch; the wait then needs automatic cycling to move off
        // it.
        final int touched = pager.getCurrentItem();
        waitFor(() -> pager.getCurrentItem() != touched);
    }

    // REPORT-1: on a finished project's page opened by the launcher (its id only), the closure report shares
    // the project's title and cover.
    @Test
    public void closureReportSharesTheProjectsTitleAndCover() throws Exception {
        Activity list = openList().get();
        // The server's project is turned into a Project by a JSON round trip, as the launcher
        // would get it from a list.
        ProjectDetailLauncher.launch(list, JsonUtils.fromJson(Json.write(server.projects.get(104L)), Project.class));
        DetailActivity detail = showDetail(started(list, DetailActivity.class)).get();
        ProjectReportFragment report = new ProjectReportFragment();
        // commitNow attaches the fragment synchronously, so getView is non-null on the next line.
        detail.getSupportFragmentManager().beginTransaction().add(android.R.id.content, report).commitNow();
        report.getView().findViewById(R.id.fbShareCloseProjectReport).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.shareWechat).performClick();
        // ShareSDK.SHARES records each share sent through the share sheet.
        waitFor(() -> !ShareSDK.SHARES.isEmpty());
        Platform.ShareParams shared = ShareSDK.SHARES.get(0);
        assertEquals("留守儿童夏令营|" + server.projects.get(104L).get("coverUrl"),
                shared.getTitle() + "|" + shared.getImageUrl());
    }

    // DETAIL-9, DETAIL-10: collect and uncollect; share to WeChat through the share sheet.
    @Test
    public void collectAndShare() throws Exception {
        loginAs(1);
        DetailActivity detail = openDetail(101).get();
        View star = detail.findViewById(R.id.collection);
        assertEquals(R.drawable.ic_collect, icon(detail, R.id.collection));
        star.performClick();
        // The icon flips on click, before the server has recorded the collection.
        assertEquals(R.drawable.ic_collect_s, icon(detail, R.id.collection));
        waitFor(() -> server.collections.contains("1:101"));
        star.performClick();
        assertEquals(R.drawable.ic_collect, icon(detail, R.id.collection));
        waitFor(() -> !server.collections.contains("1:101"));

        detail.findViewById(R.id.share).performClick();
        ShareDialog sheet = (ShareDialog) ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.shareWechat).performClick();
        waitFor(() -> !server.shares.isEmpty() && "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        Platform.ShareParams shared = ShareSDK.SHARES.get(0);
        // The shared URL is the item-info page under the server's base URL with i_id=101.
        assertEquals(Wechat.NAME + "|山区小学图书角|" + server.baseUrl() + "/page/itemInfo?i_id=101",
                shared.getPlatformName() + "|" + shared.getTitle() + "|" + shared.getUrl());
        // The server's share record holds the item id and platform 1003.
        assertEquals("101/1003", server.shares.get(0).get("itemId") + "/" + server.shares.get(0).get("platform"));
    }

    // DETAIL-11: the header's vote plays the GIF, lights the icon, counts +1 and moves the bar.
    @Test
    public void voteFromTheHeader() throws Exception {
        loginAs(1);
        // With 59 votes the bar shows 9; after one vote, 60 shows as 10 and as "60w".
        server.projects.get(105L).put("voteCount", 59);
        DetailActivity detail = openDetail(105).get();
        assertEquals(9, ((ProgressBar) detail.findViewById(R.id.progressBar)).getProgress());
        detail.findViewById(R.id.coverButton).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.voteAnim).getVisibility());
        assertEquals(R.drawable.ic_detail_tp_s, icon(detail, R.id.voteImage));
        assertEquals("60w", text(detail, R.id.voteCount));
        assertEquals(10, ((ProgressBar) detail.findViewById(R.id.progressBar)).getProgress());
        waitFor(() -> Integer.valueOf(1).equals(server.votes.get("1:105")));
        assertEquals(60L, server.projects.get(105L).get("voteCount"));
    }

    // DETAIL-12: a project in another status (opened as search and profiles open one) is praised and unpraised.
    @Test
    public void praiseAProjectOutsideVoting() throws Exception {
        loginAs(2);
        // Status 0 keeps the header button visible, and it then praises instead of voting.
        server.projects.get(106L).put("status", 0);
        Activity list = openList().get();
        Project project = JsonUtils.fromJson(Json.write(server.projects.get(106L)), Project.class);
        ProjectDetailLauncher.launch(list, project);
        DetailActivity detail = showDetail(started(list, DetailActivity.class)).get();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.coverButton).getVisibility());
        detail.findViewById(R.id.coverButton).performClick();
        waitFor(() -> server.praises.contains("2:106"));
        detail.findViewById(R.id.coverButton).performClick();
        waitFor(() -> !server.praises.contains("2:106"));
    }

    // DETAIL-13: the carousel's video tile opens the video page, loading dialog up until the page finishes.
    @Test
    public void videoTileOpensTheVideo() throws Exception {
        DetailActivity detail = openDetail(105).get();
        ViewPager pager = (ViewPager) detail.findViewById(R.id.cyclePager);
        // The pager is moved without animation, then every child is clicked, because the tile's
        // child index is not fixed; only the video tile starts PlayVideoActivity.
        pager.setCurrentItem(2, false);
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
        }
        Intent intent = started(detail, PlayVideoActivity.class);
        String url = (String) server.projects.get(105L).get("youkuVideoId");
        assertEquals(url, intent.getStringExtra("youkuUrl"));
        PlayVideoActivity video = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
        WebView web = (WebView) video.findViewById(R.id.wvPlayVideo);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The WebViewClient callbacks are called directly to show and then hide the loading
        // dialog.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog && ShadowDialog.getLatestDialog().isShowing());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // DETAIL-14, -15, -16, -18: forum and information pages, owner's and commenter's profiles, then back.
    @Test
    public void linksOutAndBack() throws Exception {
        loginAs(2);
        DetailActivity detail = openDetail(101).get();
        detail.findViewById(R.id.goBBS).performClick();
        Intent bbs = started(detail, WebBrowserActivity.class);
        // The forum link uses its own host, unlike the information page below.
        assertEquals("https://bbs.example/app_server/page/bbs/item/post/list?i_id=101", bbs.getStringExtra("web_url"));
        assertEquals("山区小学图书角", bbs.getStringExtra("web_title"));
        assertTrue(bbs.getBooleanExtra("web_show_divider", false));

        detail.findViewById(R.id.showDetail).performClick();
        assertEquals("https://app.example/app_server/page/itemInfo?i_id=101",
                started(detail, WebBrowserActivity.class).getStringExtra("web_url"));

        detail.findViewById(R.id.avatar).performClick();
        // The header avatar opens the owner, user 1; row 1's avatar opens the commenter, user 2.
        assertEquals(1L, started(detail, UserActivity.class).getLongExtra("userId", 0));
        commentRows(detail).get(1).findViewById(R.id.ivDetailUserImg).performClick();
        assertEquals(2L, started(detail, UserActivity.class).getLongExtra("userId", 0));

        detail.findViewById(R.id.layout).findViewById(R.id.titleBack).performClick();
        assertTrue(detail.isFinishing());
    }

    // Logged out: the input is masked; the mask, collect, vote, avatar and comment rows open login.
    @Test
    public void loggedOutActionsAskForLogin() throws Exception {
        DetailActivity detail = openDetail(101).get();
        View mask = detail.findViewById(R.id.etCommentMask);
        assertEquals(View.VISIBLE, mask.getVisibility());
        View[] taps = {mask, detail.findViewById(R.id.collection), detail.findViewById(R.id.coverButton),
                detail.findViewById(R.id.avatar), commentRows(detail).get(0).findViewById(R.id.llDetailCommentCell)};
        // Each tap is checked to start login before the next tap is made.
        for (View tap : taps) {
            tap.performClick();
            assertNotNull(started(detail, LoginActivity.class));
        }
        // The count stays at two, so the logged-out collect tap recorded nothing on the server.
        assertEquals(2, server.collections.size());
    }

    // Rules: 3902 and 3903 hide the header button and show their praise icons.
    @Test
    public void executingAndFinishedProjectsShowPraiseIcons() throws Exception {
        loginAs(1);
        // A praise by user 1 on project 103 is seeded so the executing page shows its praised
        // icon.
        server.praises.add("1:103");
        DetailActivity executing = openDetail(103).get();
        assertEquals(View.GONE, executing.findViewById(R.id.coverButton).getVisibility());
        assertEquals(R.drawable.ic_detail_zxz_s, icon(executing, R.id.voteImage));
        DetailActivity finished = openDetail(104).get();
        assertEquals(View.GONE, finished.findViewById(R.id.coverButton).getVisibility());
        assertEquals(R.drawable.ic_detail_ywc, icon(finished, R.id.voteImage));
    }
}
