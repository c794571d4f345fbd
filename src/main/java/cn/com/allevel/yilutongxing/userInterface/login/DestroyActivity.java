/*
 * Deletes the user's account after confirmation with an SMS code. The get-code button POSTs
 * /SMSCode and, on success, starts a 120-second countdown. The destroy button requires a non-empty
 * code, asks for confirmation, then POSTs /destroy with that code; on success it clears local
 * login state and opens AppActivity. The countdown passes back and forth between a background
 * HandlerThread, whose runnable sleeps a second and decrements the shared countdownSeconds, and a
 * main-thread handler that updates the button label and posts the next tick. It stops when the
 * count reaches zero or countdownCancelled is set.
 */
package cn.com.allevel.yilutongxing.userInterface.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.http.HttpAsyncTask;
import cn.com.allevel.yilutongxing.http.HttpRequest;
import cn.com.allevel.yilutongxing.http.ResultCallback;
import cn.com.allevel.yilutongxing.userInterface.AppActivity;
import cn.com.allevel.yilutongxing.userInterface.TActivity;
import cn.com.allevel.yilutongxing.util.LoginManager;
import cn.com.allevel.yilutongxing.util.PreferenceHelper;
import cn.com.allevel.yilutongxing.util.helper.LoadingDialog;
import cn.com.allevel.yilutongxing.util.helper.ToastUtil;

/**
 * 注销账号页面 包含有手机验证码
 */
public class DestroyActivity extends TActivity implements View.OnClickListener {

    private EditText verifyCodeInput;
    private TextView getCodeButton;
    private LoadingDialog loadingDialog;

    /**
     * The code is captured at click time; only the positive button starts the network call, and
     * the negative button just closes the dialog.
     */
    private void confirmDestroy(final String code) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("您确定要注销此账户？")
                .setPositiveButton("注销", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        destroyAccount(code);
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.show();
    }

    /**
     * Local state is reset and the user logged out before AppActivity starts, so the new screen
     * sees the logged-out state.
     */
    private void onAccountDestroyed() {
        PreferenceHelper.getInstance().putBoolean("is_had_updated_location", false);

        LoginManager.getInstance().logout();
        PreferenceHelper.getInstance().putLong("is_a_new_counter_base", -1L);

        startActivity(new Intent(DestroyActivity.this, AppActivity.class));
    }

    public void destroyAccount(String code) {
        // loadingDialog is created in onCreate, so this must run only after onCreate.
        loadingDialog.show();

        HttpAsyncTask asyncTask = new HttpAsyncTask(HttpRequest.HttpMethod.POST, "/destroy", this);
        asyncTask.addParam("SMSCode", code);
        asyncTask.execute();
        asyncTask.setListener(new ResultCallback() {
            @Override
            public void onResult(int code, String message, String content, Object context) {
                // Closed on every result, before the code check, so a failure does not leave the
                // spinner showing.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                // On failure the server's message is shown and the user stays on this screen to
                // try again.
                if (code != 200) {
                    Toast.makeText(DestroyActivity.this, message, Toast.LENGTH_SHORT).show();
                    requesting = false;
                    return;
                } else {
                    onAccountDestroyed();
                }
            }
        });
    }

    /**
     * 初始化控件
     */
    public void initViews() {
        findViewById(R.id.goBack).setOnClickListener(this);

        verifyCodeInput = (EditText) findViewById(R.id.etRegisterYZM);
        getCodeButton = (TextView) findViewById(R.id.tvRegisterGetYZM);
        getCodeButton.setOnClickListener(this);

        findViewById(R.id.destroy).setOnClickListener(this);
    }

    /**
     * 获取验证码
     */
    public void requestVerifyCode() {
        // Disabled before the request so repeated taps cannot send several SMS requests; it is
        // enabled again only on failure or when the countdown ends.
        getCodeButton.setEnabled(false);
        HttpAsyncTask asyncTask = new HttpAsyncTask(HttpRequest.HttpMethod.POST, "/SMSCode", this);
        asyncTask.addParam("type", 4);
        asyncTask.execute();
        asyncTask.setListener(new ResultCallback() {
            @Override
            public void onResult(int code, String message, String content, Object context) {
                // 221 is handled the same as 200, and both start the countdown.
                if (code == 200 || code == 221) {
                    Toast.makeText(DestroyActivity.this, "获取验证码中...", Toast.LENGTH_SHORT).show();
                    // Resetting both fields restarts a countdown that an earlier run had run down;
                    // posting to timerHandler puts the first tick on the background thread.
                    countdownSeconds = 120;
                    countdownCancelled = false;
                    getCodeButton.setEnabled(false);
                    timerHandler.post(countdownThread);
                } else {
                    getCodeButton.setEnabled(true);
                    Toast.makeText(DestroyActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Handler on the background HandlerThread made in onCreate; it runs countdownThread's body,
     * which sleeps, so the UI thread is never blocked.
     */
    private Handler timerHandler;
    /**
     * Shared by both threads: the background runnable decrements it and the main-thread handler
     * reads it.
     */
    int countdownSeconds = 120;//短信发送时间间隔
    boolean countdownCancelled = false;

    /**
     * Created during construction on the main thread, so it uses the main looper and may touch
     * getCodeButton.
     */
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (countdownSeconds > 0 && !countdownCancelled) {
                // Trace: starting at 120, the first tick sleeps, sets 119, and the label becomes
                // "119s"; when the tick that finds 1 sends 0, this test fails and the button is
                // reset and enabled.
                getCodeButton.setText(msg.arg1 + "s");
                timerHandler.post(countdownThread);
            } else {
                getCodeButton.setText("获取验证码");
                getCodeButton.setEnabled(true);
            }
        }
    };

    /**
     * Used only as a Runnable posted to timerHandler and never started as a thread; each run does
     * at most one tick.
     */
    Thread countdownThread = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                if (countdownSeconds > 0 && !countdownCancelled) {
                    System.out.println("time = " + countdownSeconds);
                    countdownSeconds--;
                    // The sleep runs on the HandlerThread and spaces the ticks about one second
                    // apart.
                    Thread.sleep(1000);
                    Message message = new Message();
                    message.arg1 = countdownSeconds;
                    countdownHandler.sendMessage(message);
                }
            } catch (Exception e) {
            }
        }
    });

    private boolean requesting = false;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.destroy:
                // Only emptiness is checked here; whether the code is valid is left to the server.
                String verifyCode = verifyCodeInput.getText().toString();
                if (TextUtils.isEmpty(verifyCode)) {
                    Toast.makeText(DestroyActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                confirmDestroy(verifyCode);
                break;
            case R.id.tvRegisterGetYZM:
                requestVerifyCode();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destroy);
        loadingDialog = LoadingDialog.create(this, "账号注销中...");
        initViews();
        // A separate looper thread lets the countdown sleep off the UI thread; it lives until
        // onDestroy quits it.
        HandlerThread thread = new HandlerThread("count", Thread.NORM_PRIORITY);
        thread.start();
        timerHandler = new Handler(thread.getLooper());
    }

    /**
     * 页面销毁时取消提示并停止倒计时
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ToastUtil.getInstance().cancelToast();

        // Setting the cancel flag and zeroing the count keep any tick already in flight from
        // posting another.
        countdownCancelled = true;
        countdownSeconds = 0;
        getCodeButton.setEnabled(true);
        // Quitting the looper ends the background thread, and any ticks still queued are dropped.
        timerHandler.getLooper().quit();
    }
}
