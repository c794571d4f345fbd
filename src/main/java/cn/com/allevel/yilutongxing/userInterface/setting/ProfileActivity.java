/*
 * Edits the logged-in user's profile: avatar, nickname, gender, signature and a phone binding
 * entry. onCreate builds the loading dialog and wires the views, and onResume fills them from
 * LoginManager's stored user. onClick routes taps to the gender dialog, the gallery picker, the
 * bind-phone screen or updateProfile. The cropped image returns through onActivityResult with code
 * 188 and is uploaded on a new thread. A successful upload or profile update writes back into
 * LoginManager and redisplays, and the phone field decides whether binding is still offered.
 */
package cn.com.allevel.yilutongxing.userInterface.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.TApp;
import cn.com.allevel.yilutongxing.http.HttpAsyncTask;
import cn.com.allevel.yilutongxing.http.HttpRequest;
import cn.com.allevel.yilutongxing.http.MultipartUploader;
import cn.com.allevel.yilutongxing.http.ResultCallback;
import cn.com.allevel.yilutongxing.model.jsonModel.User;
import cn.com.allevel.yilutongxing.userInterface.TActivity;
import cn.com.allevel.yilutongxing.userInterface.login.RegisterActivity;
import cn.com.allevel.yilutongxing.util.JsonUtils;
import cn.com.allevel.yilutongxing.util.LoginManager;
import cn.com.allevel.yilutongxing.util.TextUtil;
import cn.com.allevel.yilutongxing.util.helper.LoadingDialog;
import cn.com.allevel.yilutongxing.util.helper.ToastUtil;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 编辑个人资料页面
 */
public class ProfileActivity extends TActivity implements View.OnClickListener {
    private TextView genderText;
    private ImageView avatarView;
    private EditText nameEdit, signatureEdit;
    //手机号
    private String phone;
    /**
     * Rebuilt each time the gender row is tapped; the field lets the choice handlers dismiss the
     * current one.
     */
    private AlertDialog genderDialog;
    //更新信息的Dialog
    private LoadingDialog loadingDialog;
    /**
     * Background area whose touches hide the edit cursors without consuming the event.
     */
    private LinearLayout touchLayout;
    private TextView bindPhoneText;

    //刷新用户的信息(回显)
    private void showUserInfo() {
        // Reads everything from LoginManager's user rather than from the screen, so unsaved edits
        // in the fields are replaced on each call; with no user it changes nothing.
        User user = LoginManager.getInstance().getUser();
        if (user == null) return;
        phone = user.getPhone();
        String avatar = user.getAvatar();
        String nickname = user.getNickname();
        String gender = user.getGender();
        String signature = user.getSignature();

        ImageLoader.getInstance().displayImage(avatar, avatarView, TApp.getInstance().getDisplayOptions());
        nameEdit.setText(nickname);
        // Cleared first so that a missing gender, or one other than 0 or 1, shows blank instead of
        // the previous value; for example 1 shows sex_woman and 2 shows nothing.
        genderText.setText("");
        if (!TextUtils.isEmpty(gender)) {
            if (gender.equalsIgnoreCase("0"))
                genderText.setText(R.string.sex_man);
            else if (gender.equalsIgnoreCase("1"))
                genderText.setText(R.string.sex_woman);
        }
        signatureEdit.setText(signature);
        //如果手机号为空,那么就说再绑定手机;否则就显示手机号码
        if (TextUtils.isEmpty(phone)) bindPhoneText.setText("绑定手机号");
        else bindPhoneText.setText("手机号 " + phone);
    }

    //头像选择
    private void selectAvatar() {
        openGallery();
    }
    
    /**
     * 方法:直接去打开相册
     */
    private void openGallery() {

        // Single-image picker with a square crop to 720 by 720; the result comes back to
        // onActivityResult with request code 188, where the crop path is used.
        PictureSelector.create(ProfileActivity.this)
                .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .maxSelectNum(1)    //最大选择的数量
                .enableCrop(true)   //裁剪
                .withAspectRatio(1, 1)  //裁剪的比例
                .cropWH(720, 720)   //裁剪的分辨率
                .rotateEnabled(true) // 裁剪是否可旋转图片
                .scaleEnabled(true)// 裁剪是否可放大缩小图片
                .hideBottomControls(false)
                .selectionMode(1)
                .forResult(188);
    }

    //上传头像
    public void uploadAvatar(String avatarPath) {
        // An empty path, such as a selection with no crop path, uploads nothing and never shows
        // the dialog.
        if (TextUtils.isEmpty(avatarPath)) return;
        loadingDialog.show();
        File avatarFile = new File(avatarPath);
        Map<String, File> files = new HashMap<>();
        files.put("file", avatarFile);
        // The file goes under the part name file with no extra form fields; on code 200 the value
        // passed as url is taken as the new avatar address.
        MultipartUploader uploader = new MultipartUploader(this, new ResultCallback() {
            @Override
            public void onResult(int responseCode, final String message, final String url, Object extra) {
                if (responseCode == 200) {
                    // Updates the cached user and persists it before redisplaying, so later reads
                    // from LoginManager and the saved prefs carry the new avatar.
                    LoginManager.getInstance().getUser().setAvatar(url);
                    LoginManager.getInstance().saveToPrefs();

                    // View work is posted with runOnUiThread because the uploader runs on the
                    // thread started below.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoader.getInstance().displayImage(url, avatarView, TApp.getInstance().getDisplayOptions());
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.getInstance().showToast(ProfileActivity.this, message);
                        }
                    });
                }
                loadingDialog.dismiss();
            }
        }, HttpAsyncTask.apiBase() + "/user/avatar", null, files);
        // Starts the upload on its own thread so onClick returns at once; the result arrives only
        // through the callback above.
        new Thread(uploader).start();
    }

    /**
     * 快速绑定点击事件
     */
    public void initViews() {
        findViewById(R.id.rlMyName).setOnClickListener(this);                      //输入名字
        findViewById(R.id.rlGender).setOnClickListener(this);                      //设置性别(出现Dialog)
        findViewById(R.id.rlPersonalizedSignature).setOnClickListener(this);       //个性签名
        findViewById(R.id.btnModify).setOnClickListener(this);                     //设置完成
        findViewById(R.id.llModifyDataBack).setOnClickListener(this);              //返回
        findViewById(R.id.ivModifyMyImg).setOnClickListener(this);        //设置头像
        bindPhoneText = findViewById(R.id.tvBindPhoneNum);
        bindPhoneText.setOnClickListener(this);

        //名字输入框
        nameEdit = findViewById(R.id.etMyDataName);
        // The cursor stays hidden until the name row is tapped; onClick then shows it and toggles
        // the keyboard.
        nameEdit.setCursorVisible(false);

        //显示性别的TextView
        genderText = findViewById(R.id.tvMyDataGender);
        // 个性签名的
        signatureEdit = findViewById(R.id.etMyDataPersonalitySign);
        nameEdit.setCursorVisible(false);

        avatarView = findViewById(R.id.ivModifyMyImg);

        //点击背景时隐藏光标
        touchLayout = findViewById(R.id.llModifyDataTouchBg);
        // Returning false leaves the touch unconsumed, so normal touch handling continues after
        // the cursors are hidden.
        touchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //隐藏光标
                nameEdit.setCursorVisible(false);
                signatureEdit.setCursorVisible(false);
                return false;
            }
        });

    }

    /**
     * 更新个人信息
     */
    public void updateProfile() {
        // Sends the three text fields as they are shown on screen; the avatar is saved separately
        // by uploadAvatar.
        loadingDialog.show();
        HttpAsyncTask task = new HttpAsyncTask(HttpRequest.HttpMethod.POST,
                "/update/user/info", this);
        task.addParam("nickname", nameEdit.getText().toString());
        //用户性别数字类型
        String sex = genderText.getText().toString();
        // Gender is recovered from the label text: 男 sends 0, 女 sends 1, and a blank or any other
        // label sends an empty string, matching the codes showUserInfo reads.
        if (sex.equals("男")) task.addParam("gender", 0);
        else if (sex.equals("女")) task.addParam("gender", 1);
        else task.addParam("gender", "");
        //个性签名
        task.addParam("signature", signatureEdit.getText().toString());
        //执行异步任务
        task.execute();
        task.setListener(new ResultCallback() {
            @Override
            public void onResult(int responseCode, final String message, String data,
                                 Object extra) {
                // Guarded so that a dialog that is already closed is not cancelled again.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                if (responseCode != 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.getInstance().showToast(ProfileActivity.this, message);
                        }
                    });
                    return;
                }

                // On success the response data is parsed as the updated user; if it does not
                // parse, nothing is saved and the fields keep what the user typed.
                User user = JsonUtils.fromJson(data, User.class);
                if (user == null) return;
                // Saving and then calling showUserInfo makes the screen show the server's values,
                // not the typed ones.
                LoginManager.getInstance().saveUser(user);

                ToastUtil.getInstance().showToast(ProfileActivity.this, message);
                showUserInfo();
            }
        });
    }

    /**
     * 性别选择Dialog
     */
    public void showGenderDialog() {
        // Shown before the custom layout is set on its window; the two choice views are looked up
        // in that layout, so this order must hold.
        genderDialog = new AlertDialog.Builder(this).create();
        genderDialog.show();
        genderDialog.getWindow().setContentView(R.layout.my_dialog_edit_gender_style);
        //选择男
        genderDialog.getWindow().findViewById(R.id.tvDialogBoy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the label changes here; the choice reaches the server when updateProfile
                // reads the label.
                genderText.setText(R.string.sex_man);
                genderDialog.dismiss();
            }
        });
        //选择女
        genderDialog.getWindow().findViewById(R.id.tvDialogGirl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderText.setText(R.string.sex_woman);
                genderDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        //绑定手机号的回调
        if ((requestCode == 10) && (resultCode == 11)) {
            phone = data.getStringExtra("phoneNum");
            LoginManager.getInstance().getUser().setPhone(phone);
            showUserInfo();
        }
        // Request code 10 also opens the gallery when, on Android M or later, the app may write
        // system settings; every other request code goes to the switch.
        if (requestCode == 10) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(this)) {
                openGallery();
            }
        } else {
            switch (requestCode) {
                case 2:
                    // Request code 2 copies the name extra into the gender label.
                    Bundle bundle = data.getExtras();
                    String name = bundle.getString("name");
                    genderText.setText(name);
                    break;
                // Matches forResult(188) in openGallery.
                case 188:
                    //裁剪完成后的回调
                    List<LocalMedia> localMedias = PictureSelector.obtainMultipleResult(data);
                    // Only the first selection is used, and its crop path rather than the original
                    // file is uploaded.
                    if (localMedias != null && localMedias.size() > 0) {
                        LocalMedia media=localMedias.get(0);
                        uploadAvatar(media.getCutPath());
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //点击监听
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llModifyDataBack:     //返回
                finish();
                break;
            case R.id.ivModifyMyImg:        //头像
                selectAvatar();
                break;
            case R.id.btnModify:            //完成保存
                // TextUtil.isBlank is checked before saving; a nickname it rejects shows a toast
                // and no request is sent.
                if (TextUtil.isBlank(nameEdit.getText().toString())) {
                    ToastUtil.getInstance().showToast(this, getString(R.string.nickname_null));
                    return;
                }
                //隐藏光标
                nameEdit.setCursorVisible(false);
                signatureEdit.setCursorVisible(false);
                updateProfile();
                break;
            case R.id.rlGender:             //选择性别
                showGenderDialog();
                break;
            case R.id.rlMyName:
                nameEdit.setCursorVisible(true);//再次点击重新获得光标
                nameEdit.requestFocus();//获取焦点
                // Toggles the keyboard, so a tap while it is already showing can hide it again.
                InputMethodManager imm= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.rlPersonalizedSignature:
                signatureEdit.setCursorVisible(true);//再次点击重新获得光标
                signatureEdit.requestFocus();//获取焦点
                InputMethodManager signatureImm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                signatureImm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.tvBindPhoneNum:
                // The phone cached by showUserInfo or onActivityResult decides this; once it is
                // set, binding is refused with a toast.
                if (!TextUtils.isEmpty(phone)) {
                    ToastUtil.getInstance().showToast(this, "您已绑定!");
                    return;
                }
                Intent intent = new Intent(this, RegisterActivity.class);
                Bundle bundle = new Bundle();
                //type等于2的情况为绑定手机
                bundle.putInt("type", 2);
                intent.putExtras(bundle);
                // Request code 10 brings the bound number back through onActivityResult.
                startActivityForResult(intent, 10);
                break;
        }
    }

    //创建的时候
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.transparentStatusBar=true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        //头像上传的进度条
        loadingDialog = LoadingDialog.create(this, "上传中...", false);

        // Views must be found here before showUserInfo runs in onResume and writes into them.
        initViews();
        refreshUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ToastUtil.getInstance().cancelToast();
    }

    //当我们的界面重新恢复的时候
    @Override
    public void onResume() {
        super.onResume();
        // Leaves the screen once logged out. showUserInfo also returns early when there is no
        // user.
        if (LoginManager.getInstance().getUser() == null)
            finish();
        showUserInfo();
    }
}
