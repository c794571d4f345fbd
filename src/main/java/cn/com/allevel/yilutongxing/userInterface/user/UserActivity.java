/*
 * Hosts a UserFragment inside R.id.layout for the user id passed under "userId", along with a
 * "type" value, and adds no transition. The title's back arrow goes through onBackPressed, so it
 * behaves the same as the system back key.
 */
package cn.com.allevel.yilutongxing.userInterface.user;

import android.os.Bundle;
import android.view.View;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.userInterface.TActivity;
import cn.com.allevel.yilutongxing.util.helper.ToastUtil;

/**
 * 用户界面.
 */
public class UserActivity extends TActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        Bundle b = getIntent().getExtras();
        long userId = b.getLong("userId");
        // When the caller sets no "type", as the collection row in MineFragment does not, the type
        // defaults to 1.
        int type = b.getInt("type", 1);

        UserFragment fragment = new UserFragment();
        fragment.setUserId(userId);
        fragment.setType(type);
        replaceFragment(R.id.layout, fragment, "user", false, TActivity.TransitionType.NULL);

        findViewById(R.id.titleBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending toast from the shared ToastUtil when this screen is destroyed.
        ToastUtil.getInstance().cancelToast();
    }

}
