/*
 * Account security screen. onCreate reads the logged-in user's phone and shows it, or 未绑定, then
 * wires three rows. When no phone is bound, tapping the phone row starts RegisterActivity with
 * type 2 and request code 10. A result of 11 carries the new number in phoneNum, which
 * onActivityResult stores and displays, so the phone field then blocks a second binding.
 */
package cn.com.allevel.yilutongxing.userInterface.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.model.jsonModel.User;
import cn.com.allevel.yilutongxing.userInterface.TActivity;
import cn.com.allevel.yilutongxing.util.LoginManager;
import cn.com.allevel.yilutongxing.util.helper.ToastUtil;

/**
 * 账号与安全: shows the bound phone, binds a phone through RegisterActivity (type 2) and opens
 * account deletion (DestroyActivity).
 */
public class SecurityActivity extends TActivity implements View.OnClickListener {
    private TextView phoneText;
    /**
     * Bound phone number. Null or empty means none is bound, which onClick checks before it allows
     * a new binding.
     */
    private String phone;

    //绑定手机返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the binding request (10) that finishes with result 11 carries a number; any other
        // result leaves the shown phone unchanged.
        if ((requestCode == 10) && (resultCode == 11)) {
            phone = data.getStringExtra("phoneNum");
            phoneText.setText(phone);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivSecurityBack:
                finish();
                break;
            case R.id.llSecurityPhone:
                // With a number already bound, the click ends with a toast and does not open
                // registration again.
                if (!TextUtils.isEmpty(phone)) {
                    ToastUtil.getInstance().showToast(this, "您已绑定!");
                    return;
                }
                Intent intent = new Intent(this, RegisterActivity.class);
                Bundle bundle = new Bundle();
                //type等于2的情况为绑定手机
                bundle.putInt("type", 2);
                intent.putExtras(bundle);
                // Request code 10 is the value onActivityResult matches to pick up the bound
                // number.
                startActivityForResult(intent, 10);
                break;
            case R.id.llSecurityDestroy:
                startActivity(new Intent(this, DestroyActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.transparentStatusBar = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);

        User user = LoginManager.getInstance().getUser();
        // Without a logged-in user there is no account to secure.
        if (user == null) {
            finish();
            return;
        }
        phone = user.getPhone();

        phoneText = (TextView) findViewById(R.id.tvSecurityPhone);
        phoneText.setText(TextUtils.isEmpty(phone) ? "未绑定" : phone);

        findViewById(R.id.ivSecurityBack).setOnClickListener(this);       //返回
        findViewById(R.id.llSecurityPhone).setOnClickListener(this);      //绑定手机号
        findViewById(R.id.llSecurityDestroy).setOnClickListener(this);    //注销账号
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ToastUtil.getInstance().cancelToast();
    }
}
