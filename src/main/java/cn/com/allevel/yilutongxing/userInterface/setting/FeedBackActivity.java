/*
 * Collects feedback text and optional contact details and posts them with the logged-in user's id.
 * The submit control first rejects empty feedback with a toast. Otherwise submitFeedback shows the
 * loading dialog and sends a POST request. Its result callback hides the dialog and shows the
 * server message; on code 200 it also clears the input and closes the screen. The shared toast is
 * cancelled when the screen is destroyed.
 */
package cn.com.allevel.yilutongxing.userInterface.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.http.HttpAsyncTask;
import cn.com.allevel.yilutongxing.http.HttpRequest;
import cn.com.allevel.yilutongxing.http.ResultCallback;
import cn.com.allevel.yilutongxing.userInterface.TActivity;
import cn.com.allevel.yilutongxing.util.LoginManager;
import cn.com.allevel.yilutongxing.util.helper.LoadingDialog;
import cn.com.allevel.yilutongxing.util.helper.ToastUtil;

/**
 * 反馈页面
 */
public class FeedBackActivity extends TActivity {
    private EditText feedbackEdit;
    private EditText contactEdit;
    private LoadingDialog loadingDialog;

    /**
     * Callers must check the feedback text first; the contact info may be empty and is sent as
     * given.
     */
    public void submitFeedback(final String feedContent, String contactInfo) {
        loadingDialog.show();
        HttpAsyncTask task = new HttpAsyncTask(HttpRequest.HttpMethod.POST, "/feedback/", this);
        task.addParam("text", feedContent);
        task.addParam("contact", contactInfo);
        task.addParam("userId", LoginManager.getUid());
        task.execute();
        task.setListener(new ResultCallback() {
            @Override
            public void onResult(int responseCode, String message, String data, Object extra) {
                loadingDialog.cancel();
                // Any code other than 200 keeps the screen open with the typed text, so the user
                // can retry.
                if (responseCode != 200) {
                    ToastUtil.getInstance().showToast(FeedBackActivity.this, message);
                } else {
                    ToastUtil.getInstance().showToast(FeedBackActivity.this, message);

                    //清空输入的反馈内容
                    feedbackEdit.setText("");

                    //关闭页面
                    finish();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.transparentStatusBar=true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);

        // Created once here and reused for every submit, so submitFeedback must not run before
        // onCreate.
        loadingDialog = LoadingDialog.create(this, "上传中...");

        feedbackEdit = findViewById(R.id.etFanKui);
        contactEdit = findViewById(R.id.etContact);

        findViewById(R.id.tvFanKuiFinish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty counts only a zero-length text as empty, so feedback made only
                // of spaces is still sent.
                if (TextUtils.isEmpty(feedbackEdit.getText())) {
                    ToastUtil.getInstance().showToast(FeedBackActivity.this, getString(R.string.feedback_is_null));
                } else {
                    submitFeedback(feedbackEdit.getText().toString(), contactEdit.getText().toString());
                }
            }
        });

        findViewById(R.id.ivFeedBackBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ToastUtil.getInstance().cancelToast();
    }
}
