/*
 * Shows the message centre by placing one MessageFragment into the blank layout's container when
 * the activity is created.
 */
package cn.com.allevel.yilutongxing.userInterface.messege;

import android.os.Bundle;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.userInterface.TActivity;
import cn.com.allevel.yilutongxing.util.helper.ToastUtil;

/**
 * Hosts MessageFragment (the message centre). Opened from MineFragment with no extras.
 */
public class MessageActivity extends TActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_blank);
    replaceFragment(R.id.layout, new MessageFragment(), "message", false, TransitionType.NULL);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Cancels any toast still showing so that a message from this screen does not stay up after it
    // closes.
    ToastUtil.getInstance().cancelToast();
  }
}
