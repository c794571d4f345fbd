/*
 * Shows the forum home page by placing one CommunityFragment into the blank layout's container
 * when the activity is created.
 */
package cn.com.allevel.yilutongxing.userInterface.community;

import android.os.Bundle;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.userInterface.TActivity;
import cn.com.allevel.yilutongxing.util.helper.ToastUtil;

/**
 * Hosts CommunityFragment (the forum home page). Opened from the game with no extras.
 */
public class CommunityActivity extends TActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_blank);
    replaceFragment(R.id.layout, new CommunityFragment(), "community", false, TransitionType.NULL);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Cancels any toast still showing so that a message from this screen does not stay up after it
    // closes.
    ToastUtil.getInstance().cancelToast();
  }
}
