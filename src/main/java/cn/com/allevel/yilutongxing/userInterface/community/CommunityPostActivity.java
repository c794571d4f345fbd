/*
 * Composes and publishes a community post, a project update or a comment on an existing post,
 * chosen by the "type" intent extra (1, 2 or 3). Picked or photographed images are compressed into
 * temp files held in imageCaches. The PostImageAdapter grid shows them, followed by a trailing add
 * tile. Publishing first uploads the images one at a time, storing each returned URL on its
 * ImageCache, then submits the text and the URL list in one request. For types other than 3, the
 * title, text, images, project and dynamic type are saved as a JSON draft in preferences on each
 * pause and restored on the next open by the same user; a successful post clears the draft.
 */
package cn.com.allevel.yilutongxing.userInterface.community;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.http.HttpAsyncTask;
import cn.com.allevel.yilutongxing.http.HttpRequest;
import cn.com.allevel.yilutongxing.http.MultipartUploader;
import cn.com.allevel.yilutongxing.http.ResultCallback;
import cn.com.allevel.yilutongxing.model.Base;
import cn.com.allevel.yilutongxing.model.jsonModel.ItemsResponseMap;
import cn.com.allevel.yilutongxing.model.jsonModel.Project;
import cn.com.allevel.yilutongxing.model.jsonModel.ResponseMap;
import cn.com.allevel.yilutongxing.userInterface.ItemEventListener;
import cn.com.allevel.yilutongxing.userInterface.TActivity;
import cn.com.allevel.yilutongxing.util.CacheFileUtils;
import cn.com.allevel.yilutongxing.util.JsonUtils;
import cn.com.allevel.yilutongxing.util.LoginManager;
import cn.com.allevel.yilutongxing.util.PreferenceHelper;
import cn.com.allevel.yilutongxing.util.ViewUtil;
import cn.com.allevel.yilutongxing.util.helper.LoadingDialog;
import cn.com.allevel.yilutongxing.util.helper.ToastUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunityPostActivity extends TActivity implements View.OnClickListener, View.OnTouchListener {
    private EditText contentEdit;
    private EditText titleEdit;
    /**
     * Set only after a successful submit; onPause then clears the draft instead of saving it.
     */
    private boolean published;
    private AlertDialog styleDialog;
    /**
     * Images in display and upload order; this same list object is given to the grid adapter and,
     * on pause, to the saved draft, so changes here show in both.
     */
    private List<ImageCache> imageCaches = new ArrayList<>();
    private LoadingDialog loadingDialog;
    /**
     * Guards the publish button against double submits; true from passed validation until a submit
     * or an image upload fails, and left true after success while the screen finishes.
     */
    private boolean isPublishing = false;
    private GridView gridView;
    private PostImageAdapter imageAdapter;
    /**
     * Set before the camera is launched and read back in onActivityResult for request code 5.
     */
    private Uri imageUri; // 拍照时返回的uri
    private String sessionId;
    private String parentPostId;
    private int postType = 1;  // 1 普通帖子; 2 项目动态; 3 评论帖子
    private int dynamicType = 2;  // 2=> 动态； 1=> 通知
    private Project project;
    private View extraOptionsView;
    private TextView projectNameView;
    private Button dynamicButton;
    private Button noticeButton;
    /**
     * Filled from the server by loadMyProjects; the picker's selected index maps straight into
     * this list.
     */
    private ArrayList<ProjectOption> projectOptions = new ArrayList<>();
    private com.bigkoo.pickerview.OptionsPickerView<ProjectOption> pickerView;
    private String initialTitle;

    /**
     * Reads the intent extras before initViews, since initViews branches on postType, uses
     * initialTitle and derives the draft key from postType.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The upload dialog cannot be cancelled, so the user waits until submitPost or an upload
        // failure dismisses it.
        loadingDialog = LoadingDialog.create(this, "上传中...", false);
        loadingDialog.setCancelable(false);
        setContentView(R.layout.activity_community_post);
        sessionId = getIntent().getStringExtra("sid");
        parentPostId = getIntent().getStringExtra("pid");
        initialTitle = getIntent().getStringExtra("title");
        postType = getIntent().getIntExtra("type", 1);
        initViews();
    }

    public void initViews() {
        findViewById(R.id.llCancel).setOnClickListener(this);
        findViewById(R.id.tvPublish).setOnClickListener(this);
        contentEdit = (EditText) findViewById(R.id.etPublishText);
        titleEdit = (EditText) findViewById(R.id.etPublishTitle);
        findViewById(R.id.rlPublishMain).setOnTouchListener(this);

        gridView = (GridView) findViewById(R.id.gridView);
        // The adapter gets the same list object as imageCaches, so adding or removing entries only
        // needs refreshImageGrid to redraw.
        imageAdapter = new PostImageAdapter(this, gridView);
        imageAdapter.setImages(imageCaches);
        gridView.setAdapter(imageAdapter);
        refreshImageGrid();

        imageAdapter.setItemEventListener(new ItemEventListener() {
            @Override
            public void onItemEvent(View view, int position, int event, Object data) {
                // Event 0 comes from the add tile, event 1 from a tile's remove icon; position
                // indexes imageCaches.
                if (event == 0) {
                    // 选择图片
                    showImageSourceDialog();
                } else {
                    // 删除图片
                    ImageCache cache = imageCaches.get(position);
                    // The compressed temp file is deleted along with the entry.
                    File file = new File(cache.path);
                    if (file.exists()) {
                        file.delete();
                    }
                    imageCaches.remove(position);
                    refreshImageGrid();
                }
            }

        });

        // Comments reuse the parent post's title read-only and never load a draft.
        if (postType == 3) {
            // 评论帖子
            titleEdit.setEnabled(false);
            titleEdit.setText(initialTitle);
            titleEdit.setTextColor(getResources().getColor(R.color.dark_gray_for_word));
            titleEdit.setFocusable(false);

            TextView titleView = (TextView) findViewById(R.id.title);
            TextView publishBt = (TextView) findViewById(R.id.tvPublish);
            titleView.setText("评论帖子");
            publishBt.setText("评论");
        } else{
            contentEdit.setHint("我的地盘我做主，穿越半个中国我们来互动。我们要与众不同，我们要自己的style！互动开始了，你在哪儿呢？");
            String cacheJson = PreferenceHelper.getInstance().getString(getCacheKey());
            if (!TextUtils.isEmpty(cacheJson)) {
                PostCache cache = JsonUtils.fromJson(cacheJson, PostCache.class);
                if (cache != null) {
                    // A draft saved under a different user id is ignored.
                    if (cache.userId == LoginManager.getUid()) {
                        titleEdit.setText(cache.title);
                        contentEdit.setText(cache.content);
                        if (cache.images != null && cache.images.size() > 0) {
                            // Only images whose temp files still exist are restored, so a draft
                            // whose files were removed comes back with fewer or no images.
                            for (int i = 0; i < cache.images.size(); i++) {
                                ImageCache image = cache.images.get(i);
                                File file = new File(image.path);
                                if (file.exists()) {
                                    imageCaches.add(image);
                                }
                            }
                            refreshImageGrid();
                        }
                        // The restored project and type are shown by updateExtraOptions below; a
                        // restored project also keeps loadMyProjects from picking the first one.
                        project = cache.project;
                        dynamicType = cache.dynamicType;
                    }
                }
            }
        }

        extraOptionsView = findViewById(R.id.extraOptions);
        projectNameView = (TextView) findViewById(R.id.projectName);
        dynamicButton = (Button) findViewById(R.id.dynamicBtn);
        noticeButton = (Button) findViewById(R.id.noticeBtn);
        projectNameView.setOnClickListener(this);
        dynamicButton.setOnClickListener(this);
        noticeButton.setOnClickListener(this);

        updateExtraOptions();
    }

    /**
     * Types 1 and 2 use separate keys, so a normal post draft and a project update draft never
     * overwrite each other.
     */
    private String getCacheKey(){
        switch (postType){
            case 1:
                return "bbs_post_cache";
            case 2:
                return "bbs_post_cache_dynamic";
        }
        return "";
    }

    private void updateExtraOptions(){
        // Only project updates show the project selector and the dynamic and notice buttons, and
        // only they fetch the project list.
        if (postType == 2) {
            extraOptionsView.setVisibility(View.VISIBLE);
            initProjectPicker();
            updateTypeButtons();
            updateProjectName();
            loadMyProjects();
        } else {
            extraOptionsView.setVisibility(View.GONE);
        }
    }

    /**
     * Highlights the selected type in theme red and greys the other. Any value but 1 is forced to
     * 2, so a draft holding 0 shows as a dynamic.
     */
    private void updateTypeButtons(){
        Button button;
        if (dynamicType == 1) {
            noticeButton.setBackgroundColor(getResources().getColor(R.color.theme_red));
            noticeButton.setTextColor(Color.WHITE);
            dynamicButton.setBackgroundColor(getResources().getColor(R.color.light_gray));
            button = dynamicButton;
        } else {
            dynamicType = 2;
            dynamicButton.setBackgroundColor(getResources().getColor(R.color.theme_red));
            dynamicButton.setTextColor(Color.WHITE);
            noticeButton.setBackgroundColor(getResources().getColor(R.color.light_gray));
            button = noticeButton;
        }
        // The unselected button's text is set to light grey after the selected one was set to
        // white.
        button.setTextColor(getResources().getColor(R.color.text_light_gray));
    }

    private void updateProjectName(){
        projectNameView.setText(project != null ? project.getName() : "请选择要发贴的项目");
    }

    /**
     * Fetches the user's projects. A successful non-empty load selects the first project unless
     * one was restored from the draft.
     */
    private void loadMyProjects() {
        HttpAsyncTask getItemsHandle = new HttpAsyncTask(HttpRequest.HttpMethod.POST, "/item/me/start", this);
        getItemsHandle.execute();
        getItemsHandle.setListener(new ResultCallback() {
            @Override
            public void onResult(int code, String message, String response, Object extra) {
                // A non-200 code or an unparsable body leaves the existing options and selection
                // unchanged.
                if (code == 200) {
                    ItemsResponseMap responseMap = JsonUtils.fromJson(response, ItemsResponseMap.class);
                    if (responseMap != null && responseMap.getItems() != null) {
                        // The list is replaced, not appended, so repeated loads triggered from
                        // showProjectPicker leave no duplicates.
                        projectOptions.clear();
                        for (Project item : responseMap.getItems()) {
                            ProjectOption option = new ProjectOption(item);
                            projectOptions.add(option);
                        }
                        if (project == null && projectOptions.size() > 0) {
                            project = projectOptions.get(0).getProject();
                            updateProjectName();
                        }
                    }
                }
            }
        });
    }

    /**
     * Called from updateExtraOptions; the listener maps the first wheel index back to a project in
     * projectOptions.
     */
    private void initProjectPicker(){
        pickerView = new com.bigkoo.pickerview.OptionsPickerView<>(this);
        pickerView.setOnoptionsSelectListener(new com.bigkoo.pickerview.OptionsPickerView.OnOptionsSelectListener(){
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                project = projectOptions.get(options1).getProject();
                updateProjectName();
            }
        });
    }

    private void showProjectPicker(){
        // With no projects loaded yet, a tap only starts another fetch and shows nothing; the user
        // must tap again once it returns.
        if (projectOptions.size() == 0) {
            loadMyProjects();
            return;
        }

        pickerView.setPicker(projectOptions);
        pickerView.setCyclic(false);
        if (projectOptions.size() == 0) return;
        // Preselects the current project by id, falling back to the first row. For example, with
        // ids 7, 9 and 12 and project 9 selected, index becomes 1.
        int index = 0;
        if (project != null) {
            for (int i = 0; i < projectOptions.size(); i++) {
                ProjectOption option = projectOptions.get(i);
                if (project.getId() == option.getProjectId()) {
                    index = i;
                    break;
                }
            }
        }
        pickerView.setSelectOptions(index);
        pickerView.show();
    }

    private void refreshImageGrid() {
        // Four tiles per row, with one row added to the count of full image rows to fit the add
        // tile: 3 images give 1 row of 4 tiles, 4 images give 2 rows.
        int rows = imageCaches.size() / 4 + 1; // 总共的图片以及加号
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        // Grid height is rows times a quarter of the screen width, matching the square tile size
        // the adapter uses.
        ViewUtil.setLayoutSize(gridView, screenWidth, rows * screenWidth / 4);
        imageAdapter.notifyDataSetChanged();
    }

    public void showImageSourceDialog() {
        // A new dialog is created on each add-tile tap; its layout is set on the window after
        // show, replacing the default alert content.
        styleDialog = new AlertDialog.Builder(this).create();
        styleDialog.show();
        styleDialog.getWindow().setContentView(R.layout.my_dialog_switch_image_style);
        styleDialog.getWindow().findViewById(R.id.tvDialogPicture).setOnClickListener(new View.OnClickListener() {// 系统图库
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // Request code 4 is handled as a gallery pick in onActivityResult.
                startActivityForResult(intent, 4);
                styleDialog.dismiss();
            }
        });
        styleDialog.getWindow().findViewById(R.id.tvDialogTakePhoto).setOnClickListener(new View.OnClickListener() {// 需要uri
            @Override
            public void onClick(View view) {
                imageUri = createImageUri();// 必须获取一个URI 否则无法返回照片
                // A null uri means permission was requested instead. The dialog still closes, and
                // the user must tap the camera option again.
                if (imageUri != null) {
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    // Request code 5; the camera writes the photo into the MediaStore row behind
                    // imageUri.
                    startActivityForResult(intent, 5);
                }
                styleDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 returns early; request code 10 from the settings screen matches no case
        // and is also ignored.
        if (requestCode == 0) {
            return;
        }
        switch (requestCode) {
            case 4:// 系统图库
                if (resultCode == RESULT_CANCELED) {
                    return;
                }
                // Gallery results carry the picked image's uri in the intent data.
                addImage(data.getData());
                break;
            case 5:// 相机
                if (resultCode == RESULT_CANCELED) {
                    // A cancelled capture removes the MediaStore row that createImageUri inserted
                    // before launch.
                    deleteImageUri();
                    System.out.println("删除了imageUri");
                    return;
                }
                // The uri saved before launch is used here, since EXTRA_OUTPUT told the camera
                // where to write the photo.
                addImage(imageUri);
                break;
        }
    }

    /**
     * Decodes the picked image with EXIF rotation applied, bounded by 720x720, and writes it as a
     * JPEG at quality 75 to a temp file named by the current time. A null bitmap or a failed write
     * ends in the catch, and then the image is not added and a toast says so.
     */
    private void addImage(Uri uri){
        // A missing uri adds nothing and shows no message.
        if (uri == null) {
            return;
        }
        ImageCache cache = new ImageCache();
        DisplayImageOptions options = new DisplayImageOptions.Builder() //
                .cacheInMemory(false) //
                .cacheOnDisk(false) //
                .bitmapConfig(Bitmap.Config.RGB_565) //
                .considerExifParams(true) //
                .imageScaleType(ImageScaleType.EXACTLY).build(); //
        // Decodes synchronously on the calling thread, bypassing the image loader's memory and
        // disk caches.
        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(uri.toString(), new ImageSize(720, 720), options);
        String path = CacheFileUtils.getTempFilePath(System.currentTimeMillis() + ".jpg");
        File compressedImageFile = new File(path);
        // 压缩
        try (FileOutputStream out = new FileOutputStream(compressedImageFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
            // The bitmap is recycled right after compressing, since only the file is kept.
            bitmap.recycle();
            // The ImageCache is added only after the JPEG was written, so a failure leaves the
            // list unchanged.
            cache.path = path;
            imageCaches.add(cache);
            refreshImageGrid();
        } catch (Exception e) {
            Toast.makeText(this, "图片添加失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only when storage write is granted and the app may write system settings.
     * Otherwise it prompts (for storage after a toast when the user denied it before) and returns
     * false, so the camera tap has to be repeated.
     */
    @TargetApi(23)
    public boolean checkStoragePermission() {
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "拍照片需要SD卡写入权限", Toast.LENGTH_SHORT).show();
            }
            requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0);
            return false;
        } else if (!Settings.System.canWrite(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 10);
            return false;
        }
        return true;
    }

    private Uri createImageUri() {
        // Below API 23 no runtime check is made.
        if (Build.VERSION.SDK_INT >= 23 ? checkStoragePermission() : true) {
            String imageName = "boreWbImg" + System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, imageName);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, imageName + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // Inserts an image row and returns its content uri, or null if the resolver insert
            // fails.
            return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return null;
    }

    public void deleteImageUri() {
        // Removes the row behind the uri from the last camera launch.
        this.getContentResolver().delete(imageUri, null, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llCancel:
                finish();
                break;
            case R.id.tvPublish:
                if (isPublishing == true) {
                    return;
                }

                ToastUtil toast = ToastUtil.getInstance();
                // Validation order is: title first, then text or at least one image, then a
                // project for project updates; only the first failure is shown.
                if (TextUtils.isEmpty(titleEdit.getText())) {
                    toast.showToast(this, "请添加帖子标题!");
                } else if (imageCaches.size() == 0 && TextUtils.isEmpty(contentEdit.getText())) {
                    toast.showToast(this, "请添加帖子内容!");
                } else if (postType == 2 && project == null) {
                    toast.showToast(this, "请选择项目!");
                } else {
                    loadingDialog.show();
                    // Set before any request, so repeated taps are ignored until a failure resets
                    // it.
                    isPublishing = true;
                    // Without images the post is submitted directly, and no imageUrls parameter is
                    // sent.
                    if (imageCaches.size() == 0) {
                        submitPost(false);
                    } else {
                        uploadAllImages();
                    }

                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentEdit.getApplicationWindowToken(),
                                                                                                                  InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            case R.id.projectName:
                showProjectPicker();
                break;
            case R.id.dynamicBtn:
                // These buttons only change the field; it is sent with the post only for project
                // updates.
                dynamicType = 2;
                updateTypeButtons();
                break;
            case R.id.noticeBtn:
                dynamicType = 1;
                updateTypeButtons();
                break;
        }
    }

    /**
     * Starts the sequential upload chain at the first image; submitPost(true) runs after the last
     * one.
     */
    public void uploadAllImages() {
        uploadImage(0);
    }

    private void uploadImage(int current) {
        // End of the chain, reached only when every earlier image has a url.
        if (current >= imageCaches.size()) {
            submitPost(true);
            return;
        }

        final int index = current;
        final ImageCache imageCache = imageCaches.get(index);
        // Images uploaded in an earlier failed attempt keep their url and are skipped, so a retry
        // resumes where it stopped. For example, with three images and the second failing, the
        // next publish skips image 0 and uploads from image 1.
        if (!TextUtils.isEmpty(imageCache.url)) {
            uploadImage(index + 1);
            return;
        }

        // The upload runs off the UI thread; each result goes back through runOnUiThread, so the
        // next step and all view changes happen on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, File> imgFiles = new HashMap<String, File>();
                File file = new File(imageCache.path);
                imgFiles.put("file", file);
                MultipartUploader uploader = new MultipartUploader(CommunityPostActivity.this, new ResultCallback() {
                    @Override
                    public void onResult(int code, String message, String url, Object extra) {
                        if (code ==200) {
                            int next = index + 1;
                            // The url is stored on the shared ImageCache, where submitPost and any
                            // later retry read it.
                            imageCache.url = url;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    uploadImage(next);
                                }
                            });
                        } else {
                            // A failed upload stops the chain, hides the dialog and re-enables
                            // publishing; no post is sent.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(CommunityPostActivity.this,"图片上传失败",Toast.LENGTH_SHORT).show();
                                    loadingDialog.dismiss();
                                    isPublishing = false;
                                }
                            });
                        }
                    }
                }, HttpAsyncTask.apiBase() + "/yltxbbs/upload/image", null, imgFiles);
                new Thread(uploader).start();
            }
        }).start();
    }

    public void submitPost(final boolean hasImages) {
        HttpAsyncTask submitPostHandle;
        // Posts and project updates go to the post endpoint with the session id; comments go to
        // the comment endpoint with the parent post id.
        if (postType != 3) {
            submitPostHandle = new HttpAsyncTask(HttpRequest.HttpMethod.POST, "/yltxbbs/send/post", this);
            submitPostHandle.addParam("sid", sessionId);
            // Project updates also send the dynamic or notice type and the project id.
            if (postType == 2 && project != null) {
                submitPostHandle.addParam("type", dynamicType);
                submitPostHandle.addParam("itemId", project.getId());
            }
        } else {
            submitPostHandle = new HttpAsyncTask(HttpRequest.HttpMethod.POST, "/yltxbbs/send/postComment/v1", this);
            submitPostHandle.addParam("pid", parentPostId);
        }

        submitPostHandle.addParam("token", PreferenceHelper.getInstance().getString("token"));
        submitPostHandle.addParam("text", contentEdit.getText().toString());
        // The title is sent as the name parameter.
        submitPostHandle.addParam("name", titleEdit.getText().toString());
        if (hasImages) {
            // Urls are sent as a JSON array in grid order.
            List<String> imageUrls = new ArrayList<>();
            for (int i = 0; i < imageCaches.size(); i++) {
                ImageCache cache = imageCaches.get(i);
                imageUrls.add(cache.url);
            }
            submitPostHandle.addParam("imageUrls", JsonUtils.toJson(imageUrls));
        }
        submitPostHandle.execute();
        submitPostHandle.setListener(new ResultCallback() {
            @Override
            public void onResult(int code, String message, String response, Object extra) {
                // The dialog is hidden on every outcome.
                loadingDialog.dismiss();
                if (code == 200) {
                    ToastUtil.getInstance().showToast(CommunityPostActivity.this, message);
                    // Stays true after success, so no second submit can start while the activity
                    // finishes.
                    isPublishing = true;
                    // Makes onPause clear the saved draft rather than save it.
                    published = true;
                    // 删除缓存图片
                    for (int i = 0; i < imageCaches.size(); i++) {
                        ImageCache cache = imageCaches.get(i);
                        File file = new File(cache.path);
                        if (file.exists()) {
                            file.delete();
                        }
                    }

                    // 显示获得积分提示
                    try {
                        ResponseMap responseMap = JsonUtils.fromJson(response, ResponseMap.class);
                        if (responseMap != null && responseMap.getScore() > 0) {
                            ToastUtil.getInstance().showToast(CommunityPostActivity.this, "恭喜您获得" + responseMap.getScore() + "积分");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Reports result code 101 to the activity that started this one.
                    setResult(101);
                    finish();
                } else {
                    // Only code 500 shows the server message; other failures are silent apart from
                    // re-enabling publishing.
                    if (code == 500) {
                        ToastUtil.getInstance().showToast(CommunityPostActivity.this, message);
                    }
                    isPublishing = false;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending toast so none shows after the screen is gone.
        ToastUtil.getInstance().cancelToast();
    }

    @Override
    public void onPause() {
        // Runs on each pause, including when the gallery or camera opens, so the draft stays
        // current; comments never save one.
        if (postType != 3) {
            String key = getCacheKey();
            if (!published) {
                PostCache cache = new PostCache();
                cache.title = titleEdit.getText().toString();
                cache.content = contentEdit.getText().toString();
                // The draft holds the live list, so urls from finished uploads are saved too.
                cache.images = imageCaches;
                cache.userId = LoginManager.getUid();
                cache.project = project;
                cache.dynamicType = dynamicType;
                PreferenceHelper.getInstance().putString(key, JsonUtils.toJson(cache));
            } else {
                PreferenceHelper.getInstance().clearValue(key);
            }
        }
        super.onPause();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentEdit.getApplicationWindowToken(),
                                                                                                      InputMethodManager.HIDE_NOT_ALWAYS);
        // Returning false lets the touch continue to the view after the keyboard is hidden.
        return false;
    }


    /**
     * Wraps a project for the picker wheel, which shows getPickerViewText.
     */
    private class ProjectOption implements com.bigkoo.pickerview.model.IPickerViewData {
        private Project project;

        public ProjectOption(Project project) {
            this.project = project;
        }

        public Project getProject() {
            return project;
        }

        public long getProjectId() {
            // A missing project yields id 0.
            return project != null ? project.getId(): 0;
        }

        @Override
        public String getPickerViewText() {
            return project != null ? project.getName(): null;
        }
    }

    /**
     * Draft written as JSON to preferences by onPause and read back in initViews.
     */
    public static class PostCache extends Base {
        public String title;
        public String content;
        public int dynamicType;
        public Project project;
        public long userId;
        public List<ImageCache> images;
    }

    /**
     * path is the local compressed JPEG; url stays empty until its upload succeeds.
     */
    public static class ImageCache extends Base {
        public String path;
        public String url;
    }
}
