/*
 * Signs a user in either with a phone number and SMS code or through WeChat, Sina Weibo or QQ,
 * then routes to the main screen. The phone path runs sendSmsCode, which starts a 120-second
 * countdown on the get-code button. It then runs attemptLogin and loginByPhone, which posts to
 * /login/phone and records the user on a 200 reply. The third-party path hands the platform to
 * LoginManager and learns the outcome through update, which is registered only between onResume
 * and onPause. Both paths end in navigateAfterLogin, which opens AppActivity or, for an account
 * with no phone, RegisterActivity in bind mode; that screen's result 11 completes the flow in
 * onActivityResult.
 */
package cn.com.allevel.yilutongxing.userInterface.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.http.HttpAsyncTask;
import cn.com.allevel.yilutongxing.http.HttpRequest;
import cn.com.allevel.yilutongxing.http.ResultCallback;
import cn.com.allevel.yilutongxing.model.jsonModel.User;
import cn.com.allevel.yilutongxing.userInterface.AppActivity;
import cn.com.allevel.yilutongxing.userInterface.TActivity;
import cn.com.allevel.yilutongxing.util.JsonUtils;
import cn.com.allevel.yilutongxing.util.LogUtils;
import cn.com.allevel.yilutongxing.util.LoginManager;
import cn.com.allevel.yilutongxing.util.helper.AppStateManager;
import cn.com.allevel.yilutongxing.util.helper.LoadingDialog;
import cn.com.allevel.yilutongxing.util.helper.ToastUtil;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.Observable;
import java.util.Observer;

/**
 * 登陆类
 */
public class LoginActivity extends TActivity implements View.OnClickListener,Observer {
    private EditText etLoginPhoneNum;//手机号编辑
    private EditText etLoginPassword;//密码编辑
    private EditText etLoginYZM;//用户输入的验证码
    private TextView tvLoginGetYZM;//获取验证码按钮
    private View ivLoginWeichat,ivLoginSinaWeb,ivLoginQQ;//三个第三方登陆按钮
    private TextView tvLogin;//登陆按钮
    private String phoneNumber;//手机号
    private String smsCode;//验证码
    /**
     * Shown while a phone or third-party login is pending and cancelled when its outcome arrives.
     */
    private LoadingDialog loadingDialog;

    /**
     * Runs the countdown steps on the background HandlerThread started in onCreate; its looper is
     * quit in onDestroy.
     */
    private Handler workHandler;

    /**
     * Blocks a second phone or third-party login while one is pending. It is cleared on failed
     * phone responses, on a failed third-party login, in navigateAfterLogin and in onStop.
     */
    private boolean loginInProgress = false;//登录过程正在进行
    private boolean loadingDismissed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_aty);
        loadingDialog = LoadingDialog.create(this, "加载中...");
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loadingDismissed = false;
            }
        });
        initViews();

        // finish only marks the activity to close, so the rest of onCreate still runs for an
        // already signed-in user.
        if (LoginManager.isLoggedIn()) {
            finish();
        }

        // A dedicated thread takes the countdown's one-second sleeps, so waiting never blocks the
        // UI thread.
        final HandlerThread handlerThread = new HandlerThread("count", Thread.NORM_PRIORITY);
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Once unregistered, login state changes that arrive while the screen is paused are not
        // delivered to update.
        LoginManager.getInstance().deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers each time the screen returns to the foreground, pairing with the removal in
        // onPause so the observer is added once per visible period.
        LoginManager.getInstance().addObserver(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        loginInProgress = false;
    }

    @Override public void onDestroy() {
        super.onDestroy();
        ToastUtil.getInstance().cancelToast();
        // With the cancel flag set and the counter at zero, any countdown step still queued stops
        // without posting another.
        countdownCancelled = true;
        countdownSeconds = 0;
        tvLoginGetYZM.setEnabled(true);
        // Quitting the looper ends the countdown thread, and steps still queued on it are dropped.
        workHandler.getLooper().quit();
    }

    /**
     * 初始化控件
     */
    public void initViews() {
        etLoginPhoneNum = (EditText) findViewById(R.id.etLoginPhoneNum);
        etLoginPassword = (EditText) findViewById(R.id.etLoginPassword);
        etLoginYZM = (EditText) findViewById(R.id.etLoginYZM);
        tvLoginGetYZM = (TextView) findViewById(R.id.tvLoginGetYZM);
        tvLoginGetYZM.setOnClickListener(this);
        findViewById(R.id.ivLoginBack).setOnClickListener(this);
        findViewById(R.id.tvLoginGoToRegister).setOnClickListener(this);
        findViewById(R.id.tvLoginForgetPassword).setOnClickListener(this);
        tvLogin = (TextView) findViewById(R.id.tvLogin);
        tvLogin.setOnClickListener(this);
        ivLoginWeichat = findViewById(R.id.ivLoginWeichat);
        ivLoginWeichat.setOnClickListener(this);
        ivLoginQQ = findViewById(R.id.ivLoginQQ);
        ivLoginQQ.setOnClickListener(this);
        ivLoginSinaWeb = findViewById(R.id.ivLoginSinaWeb);
        ivLoginSinaWeb.setOnClickListener(this);
        findViewById(R.id.tvSkip).setOnClickListener(this);
        // Pressing Enter in the code field submits like the login button. Only the key-up event
        // acts, so one press makes one attempt, and returning true consumes it.
        etLoginYZM.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP){
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 点击监听
     */
    @Override
    public void onClick(View v) {
        // Only the navigation cases set intent. It is started once after the switch, and every
        // other case leaves it null.
        Intent intent = null;
        switch (v.getId()){
            case R.id.ivLoginBack://返回按钮
                finish();
                break;
            case R.id.tvLogin://登陆按钮
                attemptLogin();
                break;
            case R.id.tvLoginGetYZM: //获取验证码
                // The number is stored before validation so sendSmsCode can send it.
                phoneNumber = etLoginPhoneNum.getText().toString();
                // Only emptiness and length are checked: any 11 characters such as "12345678901"
                // pass, while 10 or 12 are rejected with a toast.
                if (TextUtils.isEmpty(etLoginPhoneNum.getText()) || etLoginPhoneNum.getText().length() != 11){
                    Toast.makeText(this, "请输入11位手机号!", Toast.LENGTH_SHORT).show();
                    return;
                }
                sendSmsCode();
                break;
            case R.id.ivLoginWeichat://微信登陆
            // Each third-party button is ignored while any login is pending. Otherwise it shows
            // the dialog and hands the platform to LoginManager, whose result comes back through
            // update.
            if (!loginInProgress) {
                loadingDialog.show();
                Platform platfom = ShareSDK.getPlatform(Wechat.NAME);
                LoginManager.getInstance().login(platfom);
                loginInProgress = true;
            }
                break;
            case R.id.ivLoginSinaWeb://新浪登陆
            if (!loginInProgress) {
                loadingDialog.show();
                Platform platfom = ShareSDK.getPlatform(SinaWeibo.NAME);
                LoginManager.getInstance().login(platfom);
                loginInProgress = true;
            }
                break;
            case R.id.ivLoginQQ://QQ登陆
            if (!loginInProgress) {
                loadingDialog.show();
                Platform platfom = ShareSDK.getPlatform(QQ.NAME);
                LoginManager.getInstance().login(platfom);
                loginInProgress = true;
            }
                break;
            case R.id.tvLoginGoToRegister://去注册
                intent = new Intent();
                Bundle registerBundle = new Bundle();
                intent.setClass(this, RegisterActivity.class);
                // Type 0 opens RegisterActivity in sign-up mode, and type 1 below opens it in
                // password-reset mode.
                registerBundle.putInt("type",0);
                intent.putExtras(registerBundle);
                break;
            case R.id.tvLoginForgetPassword://忘记密码
                intent = new Intent();
                Bundle resetBundle = new Bundle();
                intent.setClass(this, RegisterActivity.class);
                resetBundle.putInt("type",1);
                intent.putExtras(resetBundle);
                break;
            case R.id.tvSkip://跳过按钮
                // Skipping opens the main screen without closing this one.
                intent = new Intent(this, AppActivity.class);
                break;
        }
        if(intent != null){
            startActivity(intent);
        }
    }

    /**
     * Validates the phone field and the code, then starts a phone login unless one is already
     * pending. It is called by the login button and by Enter in the code field.
     */
    private void attemptLogin() {
        phoneNumber = etLoginPhoneNum.getText().toString();
        smsCode = etLoginYZM.getText().toString();

        // 手机号须为11位
        if (TextUtils.isEmpty(etLoginPhoneNum.getText()) || etLoginPhoneNum.getText().length() != 11){
            ToastUtil.getInstance().showToast(this, getString(R.string.input_11_phone_number));
            return;
        }

        if (TextUtils.isEmpty(smsCode)) {
            ToastUtil.getInstance().showToast(this, "请输入验证码");
            return;
        }

        // The flag is set right after loginByPhone sends the request, and the response callback
        // clears it again on any failure.
        if (!loginInProgress) {
            loginByPhone();
            loginInProgress = true;
        }
    }

    /**
     * 手机登陆
     */
    public void loginByPhone() {
        // The dialog stays up until the callback, which closes it before it looks at the reply
        // code.
        loadingDialog.show();
        HttpAsyncTask asyncTask = new HttpAsyncTask(HttpRequest.HttpMethod.POST,"/login/phone",this);
        asyncTask.addParam("phone",phoneNumber);
        asyncTask.addParam("SMSCode",smsCode);
        asyncTask.execute();
        asyncTask.setListener(new ResultCallback() {
            @Override
            public void onResult(int requestCode, String message, String data, Object extra) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                switch (requestCode){
                    case 200:
                        LogUtils.logInfo("----手机号登陆--LoginActivity--登陆成功-->>>"+ data);
                        // A 200 reply is still refused when the parsed user has a negative status,
                        // and the flag is cleared so the user can try again.
                        User user = JsonUtils.fromJson(data, User.class);
                        if (user != null && user.getStatus() < 0) {
                            ToastUtil.getInstance().showToast(LoginActivity.this, getString(R.string.account_error_cannot_login));
                            loginInProgress = false;
                            return;
                        }
                        // Stores the user, marks the device as logged in under isLogin in the
                        // LoginOrGoIntoDirect preferences, then tells LoginManager and then
                        // AppStateManager before leaving the screen.
                        LoginManager.getInstance().saveUser(user);

                        SharedPreferences.Editor editor = getSharedPreferences("LoginOrGoIntoDirect", MODE_PRIVATE).edit();
                        editor.putBoolean("isLogin",true);
                        editor.apply();

                        LoginManager.getInstance().onLoginFinished();
                        AppStateManager.getInstance().onUserLoggedIn();

                        navigateAfterLogin();

                        break;
                    // Both 500 and any other code show the server's message and clear the flag for
                    // a retry.
                    case 500:
                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                        loginInProgress = false;
                        break;
                    default:
                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                        loginInProgress = false;
                        break;
                }
            }
        });

    }

    /**
     * 获取验证码
     */
    public void sendSmsCode() {
        // Disabled at once so repeated taps do not send several code requests; a failed reply
        // enables it again.
        tvLoginGetYZM.setEnabled(false);
        HttpAsyncTask asyncTask = new HttpAsyncTask(HttpRequest.HttpMethod.POST,"/SMSCode",this);
        asyncTask.addParam("phone",phoneNumber);
        // The login screen always sends type 3, whereas RegisterActivity sends its mode value 0, 1
        // or 2.
        asyncTask.addParam("type", 3);
        asyncTask.execute();
        asyncTask.setListener(new ResultCallback() {
            @Override
            public void onResult(int requestCode, String message, String data, Object extra) {
                switch (requestCode){
                    case 200:
                        Toast.makeText(LoginActivity.this, "获取验证码中...", Toast.LENGTH_SHORT).show();

                        // A 200 reply starts the countdown: the counter resets to 120, the cancel
                        // flag is cleared and the first step is posted to the worker thread.
                        countdownSeconds = 120;
                        countdownCancelled = false;
                        tvLoginGetYZM.setEnabled(false);
                        workHandler.post(countdownThread);
                        break;
                    default:
                        tvLoginGetYZM.setEnabled(true);
                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });

    }

    /**
     * Seconds left. The worker thread decrements it and the UI-thread handler reads it.
     */
    int countdownSeconds = 120;
    /**
     * Set in onDestroy to stop a running countdown.
     */
    boolean countdownCancelled = false;
    /**
     * Created with the no-argument Handler constructor while the activity is built on the main
     * thread, so it runs there and may change the button.
     */
    Handler countdownHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each step repaints the remaining seconds and schedules the next, and once the
            // counter reaches 0 the label and button are restored. From 120 the labels run 119s,
            // 118s and on down to 1s, and the message carrying 0 resets the button.
            if (countdownSeconds > 0 && !countdownCancelled) {
                tvLoginGetYZM.setText(msg.arg1 + "s");
                workHandler.post(countdownThread);
            } else {
                tvLoginGetYZM.setText("获取验证码");
                tvLoginGetYZM.setEnabled(true);
            }
        }
    };

    // 在计时线程上每秒递减一次倒计时
    Thread countdownThread = new Thread(new Runnable() {
        // Used only as a Runnable posted to workHandler; it is never started as a thread of its
        // own.
        @Override public void run() {
            try {
                // One step decrements the counter, waits one second on the worker thread, then
                // sends the new value to countdownHandler, which posts the next step. Nothing is
                // sent once the counter is 0 or cancelled.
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

    /**
     * LoginManager calls this when it notifies its observers about a third-party login. Only
     * LoginMessage arguments are handled.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof LoginManager.LoginMessage) {
            LoginManager.LoginMessage msg = (LoginManager.LoginMessage) arg;
            // LOGGED goes on; IDLE (a failed or cancelled login) closes the dialog so that the user can try again.
            if (msg.state == LoginManager.LoginState.LOGGED) {//已登录
                navigateAfterLogin();
            } else if (msg.state == LoginManager.LoginState.IDLE) {
                loadingDialog.cancel();
                loginInProgress = false;
            }
        }
    }

    /**
     * Closes the dialog and releases the login guard, then routes by the stored user. With no
     * phone number it opens RegisterActivity with type 2 to bind one, using request code 1;
     * otherwise it opens AppActivity and closes this screen. With no stored user it does nothing
     * more.
     */
    private void navigateAfterLogin() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        loginInProgress = false;
        if (LoginManager.getInstance().getUser() != null) {
            if (TextUtils.isEmpty(LoginManager.getInstance().getUser().getPhone())) {//第三方帐号没有绑定手机号
                Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
                Bundle bindBundle = new Bundle();
                bindBundle.putInt("type",2);
                intent.putExtras(bindBundle);
                startActivityForResult(intent, 1);
            } else {
                Intent intent = new Intent(LoginActivity.this, AppActivity.class);
                startActivity(intent);
                finish();//关闭登录界面
            }

        }
    }

    /**
     * 绑定手机号界面返回后的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 11 is the result RegisterActivity sets after a successful phone binding. Any other
        // outcome, such as leaving that screen with back, keeps this screen open.
        if(requestCode == 1 && resultCode == 11) {
            Intent intent = new Intent(this, AppActivity.class);
            startActivity(intent);
            finish();//关闭登录界面
        }
    }

    // 屏蔽返回键
    @Override
    public void onBackPressed() {
    }
}
