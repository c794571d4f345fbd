/*
 * Shows the user's own page by placing one MineFragment into the blank layout's container when the
 * activity is created.
 */
package cn.com.allevel.yilutongxing.userInterface.user;

import android.os.Bundle;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.userInterface.TActivity;
import cn.com.allevel.yilutongxing.util.helper.ToastUtil;

/**
 * Hosts MineFragment, which nothing else hosts.
 */
public class MineActivity extends TActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_blank);
    replaceFragment(R.id.layout, new MineFragment(), "mine", false, TransitionType.NULL);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Cancels any toast still showing so that a message from this screen does not stay up after it
    // closes.
    ToastUtil.getInstance().cancelToast();
  }
}
