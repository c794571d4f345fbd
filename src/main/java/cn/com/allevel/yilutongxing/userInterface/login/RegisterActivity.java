/*
 * Serves three flows chosen by the type extra: sign-up (0), password reset (1) and phone binding
 * (2) for an account that has no phone. Each flow needs an 11-character phone number and an SMS
 * code from sendSmsCode, which runs the same 120-second button countdown as the login screen on a
 * background HandlerThread. Sign-up also needs an image code from fetchImageCode.
 * submitRegistration posts to the endpoint for the type. On success it logs the user in and opens
 * AppActivity for sign-up, returns result 11 with the phone number for binding, or just closes for
 * reset.
 */
package cn.com.allevel.yilutongxing.userInterface.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.http.HttpAsyncTask;
import cn.com.allevel.yilutongxing.http.HttpRequest;
import cn.com.allevel.yilutongxing.http.ResultCallback;
import cn.com.allevel.yilutongxing.model.jsonModel.ImageCode;
import cn.com.allevel.yilutongxing.model.jsonModel.User;
import cn.com.allevel.yilutongxing.userInterface.AppActivity;
import cn.com.allevel.yilutongxing.userInterface.TActivity;
import cn.com.allevel.yilutongxing.util.JsonUtils;
import cn.com.allevel.yilutongxing.util.LogUtils;
import cn.com.allevel.yilutongxing.util.LoginManager;
import cn.com.allevel.yilutongxing.util.helper.AppStateManager;
import cn.com.allevel.yilutongxing.util.helper.LoadingDialog;
import cn.com.allevel.yilutongxing.util.helper.ToastUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 注册类
 */
public class RegisterActivity extends TActivity implements View.OnClickListener{
    private EditText etRegisterPhoneNum;
    private EditText etRegisterYZM;
    private EditText etRegisterPassword;
    private TextView tvRegisterTitle;
    private TextView tvRegisterButton;
    private TextView tvRegisterGetYZM;

    private View llImageCode;
    private ImageView ivImageCode;
    private EditText etImageCode;

    /**
     * Read from the launching intent's extras in onCreate, where LoginActivity passes 0, 1 or 2;
     * it is also sent as the type of the SMS code request.
     */
    private int type;//类型：0-注册 1-忘记密码 2-绑定手机号
    private String phoneNumber;//手机号
    private String smsCode;//验证码
    /**
     * The last image code from /imageCode. Its id goes with sign-up and with the next image
     * request, and it stays null until the first successful fetch.
     */
    private ImageCode imageCode;

    private Handler workHandler;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        loadingDialog = LoadingDialog.create(this, "加载中...");
        initViews();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Any value other than 0 and 1 falls into binding mode below.
        type = bundle.getInt("type");
        if (type == 0) {
            tvRegisterTitle.setText("注册");
            tvRegisterButton.setText(R.string.str_register_with_space_in_middle);
            llImageCode.setVisibility(View.VISIBLE);
            // Only sign-up shows the image code row, and it loads the first image right away.
            fetchImageCode();
        } else if(type == 1){
            tvRegisterTitle.setText("重置密码");
            tvRegisterButton.setText("确       定");
            llImageCode.setVisibility(View.GONE);
        } else {
            tvRegisterTitle.setText("绑定手机");
            tvRegisterButton.setText("确       定");
            llImageCode.setVisibility(View.GONE);
        }

        final HandlerThread handlerThread = new HandlerThread("count", Thread.NORM_PRIORITY);
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());
    }

    @Override public void onDestroy() {
        super.onDestroy();
        ToastUtil.getInstance().cancelToast();
        // Stops a running countdown and quits the worker looper, in the same way as LoginActivity.
        countdownCancelled = true;
        countdownSeconds = 0;
        tvRegisterGetYZM.setEnabled(true);
        workHandler.getLooper().quit();
    }

    /**
     * 初始化控件
     */
    public void initViews() {
        findViewById(R.id.ivResisterBack).setOnClickListener(this);
        etRegisterPhoneNum = (EditText) findViewById(R.id.etRegisterPhoneNum);
        etRegisterYZM = (EditText) findViewById(R.id.etRegisterYZM);
        etRegisterPassword = (EditText) findViewById(R.id.etRegisterPassword);
        tvRegisterGetYZM = (TextView) findViewById(R.id.tvRegisterGetYZM);
        tvRegisterGetYZM.setOnClickListener(this);
        // The submit click is taken on llRegister, while tvRegisterButton only has its text set.
        findViewById(R.id.llRegister).setOnClickListener(this);
        tvRegisterTitle = (TextView) findViewById(R.id.tvRegisterTitle);
        tvRegisterButton = (TextView) findViewById(R.id.tvRegisterButton);

        llImageCode = findViewById(R.id.imageCodeLayout);
        ivImageCode = (ImageView) findViewById(R.id.imageCodeView);
        etImageCode = (EditText) findViewById(R.id.etImageCode);
        // Tapping the image loads a new image code.
        findViewById(R.id.imageCodeView).setOnClickListener(this);
        findViewById(R.id.etImageCode).setOnClickListener(this);
    }

    /**
     * 点击监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivResisterBack://返回按钮
                finish();
                break;
            case R.id.tvRegisterGetYZM://获取短信验证码
                // The number is stored before validation so sendSmsCode can send it.
                phoneNumber = etRegisterPhoneNum.getText().toString();
                if (TextUtils.isEmpty(etRegisterPhoneNum.getText()) || etRegisterPhoneNum.getText().length() != 11){
                    Toast.makeText(this, "请输入11位手机号!", Toast.LENGTH_SHORT).show();
                    return;
                }
                sendSmsCode();
                break;
            case R.id.llRegister://注册/忘记密码/绑定手机号按钮
                // All four fields are read first. The password is sent as typed, and the image
                // code is checked only in sign-up mode.
                phoneNumber = etRegisterPhoneNum.getText().toString();
                smsCode = etRegisterYZM.getText().toString();
                String password = etRegisterPassword.getText().toString();
                String code = etImageCode.getText().toString();

                if (TextUtils.isEmpty(etRegisterPhoneNum.getText()) || etRegisterPhoneNum.getText().length() != 11){
                    Toast.makeText(this, "请输入11位手机号!", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(etRegisterYZM.getText())) {
                    Toast.makeText(this, "请输入验证码!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // In reset or bind mode an empty image code field passes; in sign-up it stops here
                // with a toast.
                if (type == 0 && TextUtils.isEmpty(code)) {
                    Toast.makeText(this, "请输入图形验证码!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Blocks duplicate submissions. A non-200 response, or a registration sent before
                // an image code came, clears the flag.
                if (!submitInProgress) {
                    submitInProgress = true;
                    submitRegistration(phoneNumber,smsCode,password, code);
                }

                break;
            case R.id.imageCodeView:
                fetchImageCode();
                break;
        }
    }

    /**
     * Requests a new image code, sending the previous iuid when there is one. On 200 the image is
     * shown, with an empty URL if parsing gives null; other replies keep the current image and
     * code.
     */
    private void fetchImageCode() {
        HttpAsyncTask asyncTask = new HttpAsyncTask(HttpRequest.HttpMethod.POST, "/imageCode", this);
        if (imageCode != null)  {
            asyncTask.addParam("iuid",imageCode.getImageUid());
        }
        asyncTask.execute();
        asyncTask.setListener(new ResultCallback() {
            @Override
            public void onResult(int requestCode, String message, String data, Object extra) {
                if (requestCode == 200) {
                    imageCode = JsonUtils.fromJson(data, ImageCode.class);
                    String imgUrl = "";
                    if (imageCode != null) {
                        imgUrl = imageCode.getUrl();
                    }
                    ImageLoader.getInstance().displayImage(imgUrl, ivImageCode);
                }
            }
        });
    }

    /**
     * 注册/忘记密码/绑定手机号
     */
    public void submitRegistration(String phoneNumber, String smsCode, String password, String code) {
        // The dialog is shown first, so the early exit for a missing image code must close it
        // again.
        loadingDialog.show();

        HttpAsyncTask asyncTask;

        if (type == 0) {//注册
            // Registration needs the image code id from fetchImageCode and sends nothing without
            // it; the dialog closes so the user can submit again.
            if (imageCode == null) {
                loadingDialog.cancel();
                submitInProgress = false;
                return;
            }
            asyncTask = new HttpAsyncTask(HttpRequest.HttpMethod.POST,"/register/phone",this);

            asyncTask.addParam("icode", code);
            asyncTask.addParam("iuid",imageCode.getImageUid());
        } else if (type == 1){//重置密码
            // Reset and binding send only the shared phone, code and password parameters below.
            asyncTask = new HttpAsyncTask(HttpRequest.HttpMethod.POST,"/update/user/password",this);
        } else if (type == 2) {//绑定手机号
            asyncTask = new HttpAsyncTask(HttpRequest.HttpMethod.POST,"/bind/phone",this);
        } else {
            ToastUtil.getInstance().showToast(this, "出问题啦!");
            return;
        }
        // All three endpoints take the phone, SMS code and typed password. Only registration adds
        // icode and iuid.
        asyncTask.addParam("phone", phoneNumber);
        asyncTask.addParam("SMSCode", smsCode);
        asyncTask.addParam("password", password);
        asyncTask.execute();
        asyncTask.setListener(new ResultCallback() {
            @Override
            public void onResult(int requestCode, String message, String data, Object extra) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                switch (requestCode){
                    case 200:
                        LogUtils.logInfo("----登陆--RegisterAty--Register or ForgetPassword or BindPhoneNumber-->>type="+ type + "-->>>"+ data);
                        Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                        // On success the countdown is stopped and the get-code button restored,
                        // because a step still queued then ends without repainting.
                        countdownCancelled = true;
                        countdownSeconds = 0;
                        tvRegisterGetYZM.setText("获取验证码");
                        tvRegisterGetYZM.setEnabled(true);

                        // Sign-up and binding both parse the returned user and store it, while
                        // reset only closes the screen.
                        if (type != 1) {
                            User user = JsonUtils.fromJson(data, User.class);
                            LoginManager.getInstance().saveUser(user);

                            if (type != 0) {//绑定手机号
                                // Binding hands the typed phone number and result code 11 back to
                                // LoginActivity, which then opens AppActivity; the finish below
                                // delivers the result.
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("phoneNum", etRegisterPhoneNum.getText().toString());
                                setResult(11,resultIntent);
                            } else {//注册
                                // Sign-up logs in the same way as a phone login: preference flag,
                                // then LoginManager, then AppStateManager, then AppActivity. It
                                // returns before finish, so this screen stays in the back stack
                                // and submitInProgress stays set.
                                SharedPreferences.Editor editor = getSharedPreferences("LoginOrGoIntoDirect", MODE_PRIVATE).edit();
                                editor.putBoolean("isLogin",true);
                                editor.apply();

                                LoginManager.getInstance().onLoginFinished();
                                AppStateManager.getInstance().onUserLoggedIn();

                                startActivity(new Intent(RegisterActivity.this, AppActivity.class));
                                return;
                            }
                        }

                        finish();

                        break;
                    // On failure the flag is cleared for a retry, and in sign-up a new image code
                    // is fetched.
                    default:
                        Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                        submitInProgress = false;

                        if (type == 0) {//注册
                            fetchImageCode();
                        }

                        break;
                }
            }
        });
    }

    /**
     * Set in onClick before submitRegistration runs and still true after a successful reply.
     */
    private boolean submitInProgress = false;

    /**
     * 获取验证码
     */
    public void sendSmsCode() {
        tvRegisterGetYZM.setEnabled(false);
        HttpAsyncTask asyncTask = new HttpAsyncTask(HttpRequest.HttpMethod.POST,"/SMSCode",this);
        asyncTask.addParam("phone",phoneNumber);
        // The activity's mode value 0, 1 or 2 is sent as the request type.
        asyncTask.addParam("type", type);
        asyncTask.execute();
        asyncTask.setListener(new ResultCallback() {
            @Override
            public void onResult(int requestCode, String message, String data, Object extra) {
                switch (requestCode){
                    case 200:
                        Toast.makeText(RegisterActivity.this, "获取验证码中...", Toast.LENGTH_SHORT).show();

                        countdownSeconds = 120;
                        countdownCancelled = false;
                        tvRegisterGetYZM.setEnabled(false);
                        workHandler.post(countdownThread);

                        break;
                    // 221 still starts the countdown like 200, but also warns that binding will
                    // merge the two accounts.
                    case 221://该手机号已经注册过
                        Toast.makeText(RegisterActivity.this, "获取验证码中...", Toast.LENGTH_SHORT).show();

                        countdownSeconds = 120;
                        countdownCancelled = false;
                        tvRegisterGetYZM.setEnabled(false);
                        workHandler.post(countdownThread);

                        showAlert("该手机号已经注册过，绑定后两帐号将合并");

                        break;
                    case 222://该手机号已绑定过第三方帐号
                        // 222 starts no countdown: the button is enabled again and the user is
                        // asked to pick another number.
                        tvRegisterGetYZM.setEnabled(true);
                        showAlert("该手机号已绑定过第三方帐号，请更换手机号码");
                        break;
                    default:
                        tvRegisterGetYZM.setEnabled(true);
                        Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * Shows the text as the title of a dialog whose single button only closes it.
     */
    private void showAlert(String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(RegisterActivity.this);
        alert.setTitle(message).setPositiveButton("知道了",null).create().show();
    }

    /**
     * Shared by the worker-thread step and the UI handler. Starting from 120, the labels run from
     * 119s down to 1s before the button resets.
     */
    int countdownSeconds = 120;
    boolean countdownCancelled = false;
    /**
     * Uses the same step logic as LoginActivity: it repaints and reposts while time remains and
     * the countdown is not cancelled, and otherwise restores the button.
     */
    Handler countdownHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (countdownSeconds > 0 && !countdownCancelled) {
                tvRegisterGetYZM.setText(msg.arg1 + "s");
                workHandler.post(countdownThread);
            } else {
                tvRegisterGetYZM.setText("获取验证码");
                tvRegisterGetYZM.setEnabled(true);
            }
        }
    };

    // 在计时线程上每秒递减一次倒计时
    Thread countdownThread = new Thread(new Runnable() {
        // Posted to workHandler as a Runnable. Each run sleeps one second off the UI thread before
        // it sends the decremented value.
        @Override public void run() {
            try {
                if (countdownSeconds > 0 && !countdownCancelled) {
                    System.out.println("time = " + countdownSeconds);
                    countdownSeconds--;
                    Thread.sleep(1000);
                    Message message = new Message();
                    message.arg1 = countdownSeconds;
                    countdownHandler.sendMessage(message);
                }
            } catch (Exception ignored) {
            }
        }
    });

}
