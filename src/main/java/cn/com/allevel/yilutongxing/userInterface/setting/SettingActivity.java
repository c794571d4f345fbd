/*
 * Settings menu for a logged-in user. Every row sends its click to one onClick, which either
 * builds an Intent for the terms, privacy, rule, security, about or feedback screen and starts it
 * at the end, or handles the tap itself and returns. onCreate closes the screen at once when
 * LoginManager has no user. Logging out asks for confirmation, clears the login state and two
 * preference values, then starts AppActivity. Binding a phone opens RegisterActivity, and the
 * bound number comes back through onActivityResult.
 */
package cn.com.allevel.yilutongxing.userInterface.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.model.jsonModel.User;
import cn.com.allevel.yilutongxing.userInterface.AppActivity;
import cn.com.allevel.yilutongxing.userInterface.TActivity;
import cn.com.allevel.yilutongxing.userInterface.login.RegisterActivity;
import cn.com.allevel.yilutongxing.userInterface.login.SecurityActivity;
import cn.com.allevel.yilutongxing.userInterface.web.WebBrowserActivity;
import cn.com.allevel.yilutongxing.util.LoginManager;
import cn.com.allevel.yilutongxing.util.PreferenceHelper;
import cn.com.allevel.yilutongxing.util.ShareUtils;
import cn.com.allevel.yilutongxing.util.helper.ToastUtil;
import cn.com.allevel.yilutongxing.view.dialog.ShareDialog;

/**
 * 设置界面
 */

public class SettingActivity extends TActivity implements View.OnClickListener {
    private TextView bindPhoneText;
    /**
     * Phone from the stored user at creation or from the bind result; a non-empty value means
     * binding is refused.
     */
    private String phone;

    private void showLogoutDialog() {
        // Only the positive button logs out; the negative button has no listener and just closes
        // the dialog.
        new AlertDialog.Builder(this)
                .setTitle("您是否要退出登录？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                })
                .setNegativeButton("取消", null)
                .create().show();
    }

    //退出登录
    private void logout() {
        // The two preference writes bracket LoginManager.logout: the flag is reset to false and
        // the long to -1 before AppActivity starts.
        PreferenceHelper.getInstance().putBoolean("is_had_updated_location", false);
        LoginManager.getInstance().logout();
        PreferenceHelper.getInstance().putLong("is_a_new_counter_base", -1L);
        // Starts AppActivity with a plain intent and no flags.
        Intent intent = new Intent(this, AppActivity.class);
        startActivity(intent);
    }

    //分享应用
    public void shareApp(int type) {
        // The type comes from the ShareDialog listener in onClick and is passed on unchanged.
        ShareUtils.shareAppLink(type);
    }   
    
    //当Activity回来的时候
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //当返回为绑定手机的时候
        if ((requestCode == 10) && (resultCode == 11)) {
            phone = data.getStringExtra("phoneNum");
            bindPhoneText.setText("绑定手机号 " + phone);
        }
    }

    @Override
    public void onClick(View v) {
        // Cases that set intent break to the single startActivity below; cases that finish, open a
        // dialog or start for a result return first, and so does default, so startActivity never
        // gets null.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tvUseTerms:
                intent = new Intent(this, WebBrowserActivity.class);
                Bundle termsBundle = new Bundle();
                termsBundle.putString("web_url", "https://server.example/app_server/page/use_terms");
                termsBundle.putString("web_title", "服务协议");
                intent.putExtras(termsBundle);
                break;
            case R.id.tvPrivacy:
                intent = new Intent(this, WebBrowserActivity.class);
                Bundle privacyBundle = new Bundle();
                privacyBundle.putString("web_url", "https://server.example/file/privacy.html");
                privacyBundle.putString("web_title", "隐私政策");
                intent.putExtras(privacyBundle);
                break;
            case R.id.llSettingBack:
                finish();
                return;
            case R.id.btnQuitLogin:
                //退出登录
                showLogoutDialog();
                return;
            case R.id.tvBindPhoneNum:
                // Once a phone is known, from the user or from a bind result, tapping again only
                // shows a toast.
                if (!TextUtils.isEmpty(phone)) {
                    ToastUtil.getInstance().showToast(this, "您已绑定!");
                    return;
                }
                Intent bindIntent = new Intent(this, RegisterActivity.class);
                Bundle bindBundle = new Bundle();
                //type等于2的情况为绑定手机
                bindBundle.putInt("type", 2);
                bindIntent.putExtras(bindBundle);
                startActivityForResult(bindIntent, 10);
                return;
            case R.id.tvSecurity:   //账户安全
                intent = new Intent(this, SecurityActivity.class);
                break;
            case R.id.tvAbout:
                intent = new Intent(this, AboutActivity.class);
                break;
            case R.id.tvFeedBack:
                intent = new Intent(this, FeedBackActivity.class);
                break;
            // The braces scope the dialog variable; the return after them keeps this case from
            // reaching startActivity.
            case R.id.tvSettingShareAPP: {
                ShareDialog dialog = new ShareDialog(this);
                dialog.setOnShareListener(new ShareDialog.OnShareListener() {
                    @Override
                    public void onShare(int type) {
                        shareApp(type);
                    }
                });
                dialog.showDialog();
            }
            return;
            case R.id.tvRule:
                intent = new Intent(this, WebBrowserActivity.class);
                Bundle ruleBundle = new Bundle();
                ruleBundle.putString("web_url", "https://server.example/app_server/page/item_integ");
                ruleBundle.putString("web_title", getString(R.string.platform_rule));
                intent.putExtras(ruleBundle);
                break;
            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.transparentStatusBar=true;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);
        // Wired before the user check below, unlike every other row.
        findViewById(R.id.tvSettingShareAPP).setOnClickListener(this);

        User user = LoginManager.getInstance().getUser();
        // With no logged-in user the screen finishes and the rest of setup is skipped, so only the
        // share row has a listener.
        if (user == null) {
            finish();
            return;
        }
        phone = user.getPhone();

        findViewById(R.id.btnQuitLogin).setOnClickListener(this);           //退出登录
        findViewById(R.id.tvAbout).setOnClickListener(this);                //关于我们
        findViewById(R.id.tvFeedBack).setOnClickListener(this);             //用户反馈
        findViewById(R.id.tvUseTerms).setOnClickListener(this);             //使用协议
        findViewById(R.id.tvPrivacy).setOnClickListener(this);              //隐私政策

        findViewById(R.id.llSettingBack).setOnClickListener(this);          //返回
        findViewById(R.id.tvRule).setOnClickListener(this);                 //平台规则
        findViewById(R.id.tvSecurity).setOnClickListener(this);             //账户安全
        // The label keeps its layout text at start; only a bind result rewrites it.
        bindPhoneText = (TextView) findViewById(R.id.tvBindPhoneNum);
        bindPhoneText.setOnClickListener(this);                             //绑定手机
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the shared toast so that none from this screen outlives it.
        ToastUtil.getInstance().cancelToast();
    }
}
