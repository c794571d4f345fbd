/*
 * Activity that shows MainFragment in a blank layout and inherits TActivity's status bar,
 * back-press and resume behaviour.
 */
package cn.com.allevel.yilutongxing.userInterface.center;

import android.os.Bundle;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.userInterface.TActivity;
import cn.com.allevel.yilutongxing.util.helper.ToastUtil;

public class MainActivity extends TActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_blank);
    // The NULL transition and no back stack entry mean the fragment appears without animation and
    // back does not pop it.
    replaceFragment(R.id.layout, new MainFragment(), "user", false, TransitionType.NULL);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Cancels any toast still showing, so it does not outlive this screen.
    ToastUtil.getInstance().cancelToast();
  }
}
