/*
 * Drives the forum's compose screen under Robolectric. Each test opens the forum, has its page's
 * bridge start CommunityPostActivity for a post, an update or a comment, and then builds that
 * screen itself from the captured start intent. The tests fill the fields, add images through the
 * gallery or camera flows, and publish or cancel. They then check the test server's posts, replies
 * and files and the forum's reload. The fields forum and request are set by compose and read by
 * reopen and publishAndExpectReload, so compose must run first in each test.
 */
package cn.com.allevel.yilutongxing.community;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.TApp;
import cn.com.allevel.yilutongxing.userInterface.community.CommunityPostActivity;
import cn.com.allevel.yilutongxing.userInterface.community.CommunityPostActivity.ImageCache;
import cn.com.allevel.yilutongxing.userInterface.web.WebBrowserFragment;
import server.Json;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** POST-1..7: the forum home, writing posts, updates and comments with images, drafts. */
public class ForumPostTest extends CommunityTestSupport {

    /**
     * The forum activity that started the compose screen; publishAndExpectReload passes the
     * compose screen's result back to it.
     */
    private FragmentActivity forum;
    /**
     * The start-for-result request captured by compose; reopen rebuilds the compose screen from
     * its intent, so a reopened screen gets the same kind and arguments.
     */
    private ShadowActivity.IntentForResult request;

    /** Opens the forum and lets its page call mobile.&lt;call&gt;; returns the compose screen it started. */
    private ActivityController<CommunityPostActivity> compose(String call, String... args) throws Exception {
        forum = openForum();
        WebBrowserFragment mobile = mobile(webView(forum));
        // call picks the bridge method: "communityPost" and "communityDynamic" pass args[0], and
        // any other value is treated as a comment and needs two args, e.g. ("communityComment",
        // "1", title) passes "1" and the title.
        if (call.equals("communityPost")) mobile.communityPost(args[0]);
        else if (call.equals("communityDynamic")) mobile.communityDynamic(args[0]);
        else mobile.communityComment(args[0], args[1]);
        // Robolectric records the start request instead of running it, so the compose screen is
        // built by hand from the recorded intent.
        request = shadowOf(forum).getNextStartedActivityForResult();
        return reopen();
    }

    private ActivityController<CommunityPostActivity> reopen() {
        // Each call builds a fresh activity from the same intent through setup, which is how the
        // draft test sees what a new screen restores.
        return Robolectric.buildActivity(CommunityPostActivity.class, request.intent).setup();
    }

    private static void write(Activity a, String title, String text) {
        ((EditText) a.findViewById(R.id.etPublishTitle)).setText(title);
        ((EditText) a.findViewById(R.id.etPublishText)).setText(text);
    }

    private static GridView grid(Activity a) {
        return (GridView) a.findViewById(R.id.gridView);
    }

    /** Taps the add tile, then the gallery or camera entry of the dialog it shows. */
    private static Intent addTile(Activity a, int source) {
        GridView grid = grid(a);
        // The add tile is the grid's last cell: with n images the count is n+1 and the tile sits
        // at position n, e.g. position 1 after one image; row() builds it through the adapter, so
        // the click listener is the app's own.
        row(grid, grid.getAdapter().getCount() - 1).findViewById(R.id.ivAdd).performClick();
        // source is the dialog entry to tap: R.id.tvDialogPicture for the gallery or
        // R.id.tvDialogTakePhoto for the camera.
        ShadowDialog.getLatestDialog().getWindow().findViewById(source).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        // Gives null when the tap started nothing, as when the camera tap ends in a permission
        // request.
        return asked == null ? null : asked.intent;
    }

    /** Picks a photo in the gallery the screen asked for. */
    private static void pickFromGallery(Activity a, File photo) throws Exception {
        Intent asked = addTile(a, R.id.tvDialogPicture);
        assertEquals(Intent.ACTION_PICK, asked.getAction());
        // Answers the screen's pick request with RESULT_OK and data set to the file's URI.
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    private Map<String, Object> newestPost() {
        Map<String, Object> last = null;
        // Keeps the value met last, so it is the newest post only if the map yields posts in the
        // order they were added; it returns null when there are no posts.
        for (Map<String, Object> p : server.posts.values()) last = p;
        return last;
    }

    private void publishAndExpectReload(Activity post) throws Exception {
        post.findViewById(R.id.tvPublish).performClick();
        // A second tap during a publish must not start a second one; the post count check in
        // imagesUploadInOrderBeforeTheSubmit relies on this too.
        post.findViewById(R.id.tvPublish).performClick(); // a second tap while publishing is ignored
        // The upload progress dialog must already be up right after the tap, before any request
        // finishes.
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // "上传中..."
        waitFor(post::isFinishing);
        // The test expects result code 101 from a successful publish and passes that same code on
        // to the forum.
        assertEquals(101, shadowOf(post).getResultCode());
        // Robolectric does not deliver results between activities, so the forum gets the code
        // through the original request's intent.
        shadowOf(forum).receiveResult(request.intent, shadowOf(post).getResultCode(), null);
        // Exactly one reload of the forum's WebView shows the result was handled once.
        assertEquals(1, shadowOf(webView(forum)).getReloadInvocations());
    }

    @Test // POST-7
    public void theGameOpensTheForumHomeInABrowserWithoutTitleBar() throws Exception {
        forum = openForum();
        // Opened from the game, the forum must load its index page and hide the browser's title
        // bar.
        assertEquals("https://community.example/app_server/page/bbs/index?v=3", shadowOf(webView(forum)).getLastLoadedUrl());
        assertEquals(android.view.View.GONE, browser(forum).getView().findViewById(R.id.titleLayout).getVisibility());
    }

    @Test // POST-1 (with a gallery image)
    public void aPostWithAnImageIsUploadedPublishedAndTheForumReloads() throws Exception {
        loginAs(1);
        Activity post = compose("communityPost", "9").get();
        write(post, "周末捡垃圾", "一起来");
        pickFromGallery(post, photo("a.png", 40, 30));
        publishAndExpectReload(post);

        Map<String, Object> p = newestPost();
        assertEquals("周末捡垃圾", p.get("name"));
        assertEquals("一起来", p.get("text"));
        assertEquals("9", p.get("sid"));
        assertEquals(1L, p.get("userId"));
        // imageUrls is stored as a JSON string; the regex drops everything up to the last slash,
        // e.g. "a/b/x.png" gives "x.png", which must be a key of server.files.
        List<?> urls = (List<?>) Json.parse((String) p.get("imageUrls"));
        assertEquals(1, urls.size());
        assertTrue(server.files.containsKey(((String) urls.get(0)).replaceAll(".*/", "")));
        // The publish also shows the points toast.
        assertEquals("恭喜您获得5积分", ShadowToast.getTextOfLatestToast());
    }

    @Test // POST-2
    public void aNoticeForAPickedProjectIsPublished() throws Exception {
        loginAs(1);
        Activity post = compose("communityDynamic", "9").get();
        // The project name loads asynchronously, so the test waits for the first project before
        // opening the picker.
        waitFor(() -> "山区小学图书角".equals(text(post, R.id.projectName)));
        post.findViewById(R.id.projectName).performClick();
        // Item 1 is the second project in the picker; the itemId 103 checked below comes from this
        // pick.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("河道清洁行动", text(post, R.id.projectName));
        post.findViewById(R.id.noticeBtn).performClick();
        int red = post.getResources().getColor(R.color.theme_red);
        // The notice button is read as a ColorDrawable, so its background must be a plain color,
        // set to theme red by the tap.
        assertEquals(red, ((ColorDrawable) post.findViewById(R.id.noticeBtn).getBackground()).getColor());
        write(post, "本周活动通知", "周六集合");
        publishAndExpectReload(post);

        Map<String, Object> p = newestPost();
        // A notice update is stored with type 1 and the picked project's id.
        assertEquals(1L, p.get("type"));
        assertEquals(103L, p.get("itemId"));
    }

    @Test // POST-3
    public void aCommentOnAPostKeepsItsTitleAndIsSent() throws Exception {
        loginAs(2);
        // For a comment the args are the post id and its title; the screen shows the title in a
        // disabled field.
        Activity post = compose("communityComment", "1", "第一次参加志愿活动").get();
        assertEquals("评论帖子", text(post, R.id.title));
        assertEquals("评论", text(post, R.id.tvPublish));
        assertFalse(post.findViewById(R.id.etPublishTitle).isEnabled());
        assertEquals("第一次参加志愿活动", text(post, R.id.etPublishTitle));
        ((EditText) post.findViewById(R.id.etPublishText)).setText("我也去过");
        publishAndExpectReload(post);

        // The newest reply is the last entry of server.postReplies.
        Map<String, Object> reply = server.postReplies.get(server.postReplies.size() - 1);
        assertEquals("我也去过", reply.get("replyText"));
        assertEquals(2L, reply.get("userId"));
        // The test expects post 1's reply count to read 2 after this comment.
        assertEquals(2L, ((Number) server.posts.get(1L).get("replyCount")).longValue());
    }

    @Test // POST-4
    public void imagesComeFromTheGalleryOrTheCameraAndCanBeRemoved() throws Exception {
        loginAs(1);
        Activity post = compose("communityPost", "9").get();
        pickFromGallery(post, photo("a.png", 40, 30));
        // One image plus the add tile gives 2 cells.
        assertEquals(2, grid(post).getAdapter().getCount());

        Application app = TApp.getInstance();
        // With these rights granted up front, the camera entry starts the capture intent instead
        // of asking for them.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_SETTINGS);
        Intent camera = addTile(post, R.id.tvDialogTakePhoto);
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // The screen passes an output URI in EXTRA_OUTPUT; registering a stream for it lets the
        // screen read the shot, and the result carries no data.
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(app.getContentResolver()).registerInputStream(shot, new FileInputStream(photo("b.png", 60, 20)));
        shadowOf(post).receiveResult(camera, Activity.RESULT_OK, null);
        // Two images plus the tile give 3 cells.
        assertEquals(3, grid(post).getAdapter().getCount());

        // Keeping the second image's path shows that removing cell 0 shifts the rest down rather
        // than dropping another image.
        String second = ((ImageCache) grid(post).getAdapter().getItem(1)).path;
        row(grid(post), 0).findViewById(R.id.ivRemove).performClick();
        assertEquals(2, grid(post).getAdapter().getCount());
        assertEquals(second, ((ImageCache) grid(post).getAdapter().getItem(0)).path);
    }

    @Test // POST-4: the add tile, bound to the cell of a removed image, shows no picture behind it
    public void theAddTileShowsNoPictureOfARemovedImage() throws Exception {
        loginAs(1);
        Activity post = compose("communityPost", "9").get();
        pickFromGallery(post, photo("a.png", 40, 30));
        View cell = row(grid(post), 0);
        ImageView picture = (ImageView) cell.findViewById(R.id.ivPublishPicture);
        // Image loading is asynchronous, so the cell must really show a picture before the
        // removal.
        waitFor(() -> picture.getDrawable() != null);
        cell.findViewById(R.id.ivRemove).performClick();
        // Passing the old cell as convertView mimics the grid recycling it; after the removal
        // position 0 is the add tile.
        grid(post).getAdapter().getView(0, cell, grid(post)); // the grid binds the add tile into the cell
        assertEquals(View.VISIBLE, cell.findViewById(R.id.ivAdd).getVisibility());
        // The recycled ImageView must be cleared, or the add tile would show the removed picture.
        assertNull(picture.getDrawable());
    }

    @Test // POST-4: the camera asks for the storage right again after a first denial
    public void theCameraAsksForStorageAgainAfterADenial() throws Exception {
        loginAs(1);
        Activity post = compose("communityPost", "9").get();
        String storage = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Having the system report that a rationale should be shown leads the screen to toast its
        // reason and request the storage right.
        shadowOf(post.getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
        addTile(post, R.id.tvDialogTakePhoto);
        assertEquals("拍照片需要SD卡写入权限", ShadowToast.getTextOfLatestToast());
        // Only the storage right is requested.
        assertArrayEquals(new String[]{storage}, shadowOf(post).getLastRequestedPermission().requestedPermissions);

        shadowOf(TApp.getInstance()).grantPermissions(storage);
        // Once granted, the same tap goes straight to the camera intent.
        assertEquals("android.media.action.IMAGE_CAPTURE", addTile(post, R.id.tvDialogTakePhoto).getAction());
    }

    @Test // POST-5, POST-6, and the rule: a draft comes back for the same user only
    public void cancelKeepsTheDraftForItsWriterOnly() throws Exception {
        loginAs(1);
        // The controller is kept so the screen can be paused, stopped and destroyed like a real
        // close.
        ActivityController<CommunityPostActivity> first = compose("communityDynamic", "9");
        Activity post = first.get();
        waitFor(() -> "山区小学图书角".equals(text(post, R.id.projectName)));
        post.findViewById(R.id.projectName).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        write(post, "半截草稿", "还没写完");
        pickFromGallery(post, photo("a.png", 40, 30));
        post.findViewById(R.id.llCancel).performClick();
        assertTrue(post.isFinishing());
        first.pause().stop().destroy();

        // Reopening with the same intent and user must bring back the title, the text, one image
        // (2 cells with the tile) and the picked project; settle lets the restoring loads finish.
        Activity again = reopen().get();
        settle();
        assertEquals("半截草稿", text(again, R.id.etPublishTitle));
        assertEquals("还没写完", text(again, R.id.etPublishText));
        assertEquals(2, grid(again).getAdapter().getCount());
        assertEquals("河道清洁行动", text(again, R.id.projectName));

        loginAs(2);
        Activity other = reopen().get();
        // Under another user the same intent opens an empty screen with only the add tile.
        assertEquals("", text(other, R.id.etPublishTitle));
        assertEquals(1, grid(other).getAdapter().getCount());
    }

    @Test // rules: images upload one by one in grid order, and the submit follows the last one
    public void imagesUploadInOrderBeforeTheSubmit() throws Exception {
        loginAs(1);
        Activity post = compose("communityPost", "9").get();
        write(post, "两张图", "");
        pickFromGallery(post, photo("a.png", 40, 30));
        pickFromGallery(post, photo("b.png", 90, 20));
        byte[][] picked = new byte[2][];
        for (int i = 0; i < 2; i++) {
            // Reads each picked image's bytes in grid order, to compare them with what the server
            // stored.
            picked[i] = Files.readAllBytes(new File(((ImageCache) grid(post).getAdapter().getItem(i)).path).toPath());
        }
        int before = server.posts.size();
        publishAndExpectReload(post);
        assertEquals(before + 1, server.posts.size());
        // Two "bbs_" files, one per image, so neither image was uploaded twice.
        assertEquals(2, server.files.keySet().stream().filter(n -> n.startsWith("bbs_")).count());

        Map<String, Object> p = newestPost();
        List<?> urls = (List<?>) Json.parse((String) p.get("imageUrls"));
        assertEquals(2, urls.size());
        long previous = 0;
        for (int i = 0; i < 2; i++) {
            String name = ((String) urls.get(i)).replaceAll(".*/", "");
            // Strips the non-digits from the file name to get its number; each must exceed the one
            // before, e.g. 7 then 8, so the uploads followed grid order.
            long id = Long.parseLong(name.replaceAll("\\D", ""));
            assertTrue(id > previous);
            previous = id;
            assertTrue(java.util.Arrays.equals(picked[i], server.files.get(name)));
        }
        // A post id larger than the last file number is how the test checks that the submit came
        // after the last upload.
        assertTrue((Long) p.get("id") > previous);
    }

    @Test // rules: after its image is uploaded the post is sent from the screen's main thread
    public void thePostIsSentFromTheMainThreadAfterItsImage() throws Exception {
        loginAs(1);
        Activity post = compose("communityPost", "9").get();
        write(post, "一张图", "");
        pickFromGallery(post, photo("a.png", 40, 30));
        List<Thread> senders = new CopyOnWriteArrayList<>();
        // Replaces the counting executor for this test: it records the thread that starts each
        // AsyncTask and runs the task on a new thread, so settle no longer tracks these tasks.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            senders.add(Thread.currentThread());
            new Thread(task).start();
        });
        publishAndExpectReload(post);
        assertFalse(senders.isEmpty());
        // Every AsyncTask, including the submit after the image upload, must have been started on
        // the main looper's thread.
        for (Thread sender : senders) assertEquals(Looper.getMainLooper().getThread(), sender);
    }

    @Test // mistakes: no title, no text or image, an update with no project
    public void missingFieldsAreNamedAndNothingIsSent() throws Exception {
        loginAs(4);
        Activity post = compose("communityDynamic", "9").get();
        // Lets the screen's opening requests finish, so the post count read next is stable.
        settle();
        int before = server.posts.size();
        post.findViewById(R.id.tvPublish).performClick();
        // Fields are checked in order: title, then text or image, then project for an update; each
        // tap names only the first missing one.
        assertEquals("请添加帖子标题!", ShadowToast.getTextOfLatestToast());
        write(post, "标题", "");
        post.findViewById(R.id.tvPublish).performClick();
        assertEquals("请添加帖子内容!", ShadowToast.getTextOfLatestToast());
        write(post, "标题", "内容");
        post.findViewById(R.id.tvPublish).performClick();
        assertEquals("请选择项目!", ShadowToast.getTextOfLatestToast());
        settle();
        // Nothing reached the server and the screen stays open.
        assertEquals(before, server.posts.size());
        assertFalse(post.isFinishing());
    }
}
