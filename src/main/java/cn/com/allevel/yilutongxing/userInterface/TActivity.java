/*
 * Base activity that sets up an edge-to-edge status bar with dark icons, hosts swappable fragments
 * and sends back presses to the resumed fragment. On create it registers itself with ActivityStack
 * and picks a status bar color based on which dark-icon method succeeded; on destroy it
 * unregisters. On resume it records itself as TApp's current activity. When the is_background
 * preference is set, it also reloads the startup image and user info, and for a logged-in user it
 * starts points polling and its watchdog. TFragment subclasses report themselves through
 * setCurrentFragment, and back presses go to that fragment's goBack, which in turn calls
 * backToApp.
 */
package cn.com.allevel.yilutongxing.userInterface;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.TApp;
import cn.com.allevel.yilutongxing.http.HttpAsyncTask;
import cn.com.allevel.yilutongxing.http.HttpRequest;
import cn.com.allevel.yilutongxing.http.ResultCallback;
import cn.com.allevel.yilutongxing.model.jsonModel.ResponseMap;
import cn.com.allevel.yilutongxing.model.jsonModel.User;
import cn.com.allevel.yilutongxing.util.ActivityStack;
import cn.com.allevel.yilutongxing.util.JsonUtils;
import cn.com.allevel.yilutongxing.util.LogUtils;
import cn.com.allevel.yilutongxing.util.LoginManager;
import cn.com.allevel.yilutongxing.util.PointsPoller;
import cn.com.allevel.yilutongxing.util.PreferenceHelper;
import cn.com.allevel.yilutongxing.util.helper.ToastUtil;

import com.baidu.mobstat.StatService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class TActivity extends FragmentActivity {
  /**
   * Animation choice for replaceFragment: PUSH slides and ZOOM uses the open/close animations,
   * while FADE and NULL set no custom animations.
   */
  public enum TransitionType {
    PUSH,
    ZOOM,
    FADE,
    NULL
  }

  protected Context context;
  protected String tag = TActivity.class.getName();
  /**
   * Set by TFragment on resume; onBackPressed hands back presses to it only while it is resumed.
   */
  protected TFragment currentFragment = null;
  /**
   * When true, back opens AppActivity instead of leaving this screen, and this activity itself is
   * not finished.
   */
  protected boolean exitToAppOnBack = false;
  /**
   * Read only in onCreate, so a subclass must set it before calling super.onCreate; it takes
   * effect only when no dark-icon method succeeded.
   */
  protected boolean transparentStatusBar = false;

  // Meizu: toggles dark status bar icons through hidden window flags
  private boolean setMeizuDarkStatusBar(Window window, boolean darkIcon) {
    try {
      if (window != null) {
        WindowManager.LayoutParams lp = window.getAttributes();
        // Both fields exist only on Meizu builds; elsewhere getDeclaredField throws and the method
        // returns false.
        Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
        Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
        darkFlag.setAccessible(true);
        meizuFlags.setAccessible(true);
        // The flag constant is static, so it is read with a null instance; the bit is then set or
        // cleared in the window's own flags.
        int bit = darkFlag.getInt(null);
        int value = meizuFlags.getInt(lp);
        if (darkIcon) {
          value |= bit;
        } else {
          value &= ~bit;
        }
        meizuFlags.setInt(lp, value);
        // The edited params take effect only once they are written back to the window.
        window.setAttributes(lp);
        return true;
      }
    } catch (Exception e) {
    }

    return false;
  }

  // MIUI: toggles dark status bar text through the window's extra flags
  private boolean setMiuiDarkStatusBar(Window window, boolean darkIcon) {
    if (window != null) {
      Class<?> clazz = window.getClass();
      try {
        // The class exists only on MIUI; on other systems Class.forName throws and the method
        // returns false.
        Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
        Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
        int darkModeFlag = field.getInt(layoutParams);
        // setExtraFlags(value, mask) changes only the bits in mask, so passing the flag as both
        // arguments sets it and passing 0 as the value clears it.
        Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
        if (darkIcon) {
          extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//status bar text is dark
        } else {
          extraFlagField.invoke(window, 0, darkModeFlag);//status bar text is light
        }
        return true;
      } catch (Exception e) {
      }
    }
    return false;
  }

  /**
   * Returns which dark-icon method took effect: 0 for none, 3 for the standard light status bar
   * flag on Android 6.0 and later, 1 for MIUI and 2 for Meizu. A vendor result replaces 3, so a
   * MIUI phone on Android 6.0 returns 1.
   */
  private int applyStatusBarDarkMode() {
    int ret = 0;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      ret = 3;
      View decor = getWindow().getDecorView();
      // setSystemUiVisibility replaces the whole flag set, so the LAYOUT_STABLE flag that onCreate
      // set is not kept here.
      decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    // MIUI is tried first, and Meizu is tried only when MIUI fails.
    if (setMiuiDarkStatusBar(getWindow(), true)) {
      ret = 1;
    } else if (setMeizuDarkStatusBar(getWindow(), true)) {
      ret = 2;
    }

    return ret;
  }

  public void backToApp() {
    if (exitToAppOnBack) {
      Intent intent = new Intent();
      // Starts AppActivity on top without finishing this activity.
      intent.setClass(context, AppActivity.class);
      context.startActivity(intent);
    } else {
      // This calls super.onBackPressed rather than onBackPressed, because the override would send
      // the press back to the current fragment, whose default goBack calls this method again.
      super.onBackPressed();
    }
  }

  /**
   * Convenience overloads: they add no back stack entry and use FADE, which the switch below
   * leaves without custom animations.
   */
  public void replaceFragment(int layoutId, Fragment fragment, String tag) {
    replaceFragment(layoutId, fragment, tag, false);
  }

  public void replaceFragment(int layoutId, Fragment fragment, String tag, boolean addToStack) {
    replaceFragment(layoutId, fragment, tag, addToStack, TransitionType.FADE);
  }

  public void replaceFragment(int layoutId, Fragment fragment, String tag, boolean addToStack, TransitionType transition) {
    try {
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      // FADE and NULL have no case, so no custom animations are set for them.
      switch (transition) {
        case ZOOM:
          ft.setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit, R.anim.activity_close_enter, R.anim.activity_close_exit);
          break;
        case PUSH:
          ft.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
          break;
      }

      if (addToStack) {
        // The tag names only the back stack entry; the fragment itself is replaced without a tag.
        ft.addToBackStack(tag);
      }
      ft.replace(layoutId, fragment);
      ft.commit();
    } catch (Exception e) {
      LogUtils.logException(this.tag, e.getMessage(), e);
    }
  }

  public void setCurrentFragment(TFragment fragment) {
    currentFragment = fragment;
  }

  public void requestStartImage() {
    // Fetches the startup image and stores its URL under start_image_url; a non-200 response or
    // unparsable data leaves the stored value as it was.
    HttpAsyncTask task = new HttpAsyncTask(HttpRequest.HttpMethod.POST, "/app/start", TActivity.this);
    task.execute();
    task.setListener(new ResultCallback() {
      @Override
      public void onResult(int status, String errorType, String data, Object tag) {
        switch (status) {
          case 200:
            ResponseMap response = JsonUtils.fromJson(data, ResponseMap.class);
            if (response != null) {
              String url = response.getStartupPageUrl();
              PreferenceHelper.getInstance().putString("start_image_url", url);
            }
            break;
        }
      }
    });
  }

  /**
   * Checks the logged-in user's account. A negative status shows a toast, logs the user out,
   * resets is_a_new_counter_base to -1 and finishes this activity. A failed request, an empty body
   * or an unparsable user ends the callback with no change.
   */
  public void refreshUserInfo() {
    HttpAsyncTask task = new HttpAsyncTask(HttpRequest.HttpMethod.POST, "/user/info", this);
    task.addParam("otherUserId", "");
    task.execute();

    task.setListener(new ResultCallback() {
      @Override
      public void onResult(int status, String errorType, String data, Object tag) {
        if (status != 200)
          return;

        if (data == null)
          return;

        LogUtils.logInfo("mine Message-----------" + data);

        User user = JsonUtils.fromJson(data, User.class);
        if (user == null)
          return;

        if (user.getStatus() < 0) {
          ToastUtil.getInstance().showToast(TActivity.this, "账号异常，不允许登陆");
          LoginManager.getInstance().logout();
          PreferenceHelper.getInstance().putLong("is_a_new_counter_base", -1L);
          finish();
        }
      }
    });
  }

  @Override
  public void onBackPressed() {

    // Only a resumed fragment takes the press, so a paused fragment still held in currentFragment
    // is skipped and backToApp runs instead.
    if (currentFragment != null && currentFragment.isResumed()) {
      currentFragment.goBack();
    } else {
      backToApp();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Uses the runtime class, so log entries from subclasses carry their own name.
    tag = this.getClass().getName();
    context = this;

    // Paired with removeActivity in onDestroy.
    ActivityStack.getInstance().addActivity(this);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = getWindow();

      // The translucent flags are cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added below;
      // both are needed for setStatusBarColor to be honoured.
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS  | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
      // Lays the content out under the status bar.
      window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      int ret = applyStatusBarDarkMode();
      // Color 0 is fully transparent. A subclass with transparentStatusBar set gets trans_black on
      // an Android 5.0 phone with neither vendor API, because ret is 0 there. The same subclass on
      // Android 6.0 gets a transparent bar with dark icons, because ret is 3.
      window.setStatusBarColor(transparentStatusBar && ret == 0 ? getResources().getColor(R.color.trans_black) : 0);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    ActivityStack.getInstance().removeActivity(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    StatService.onPause(this);

    try {
      // onPause runs on the main thread, so this Handler posts to the main looper, and
      // checkBackgroundState runs 1000 ms after the pause.
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          TApp.getInstance().checkBackgroundState();
        }
      }, 1000);

    } catch (Exception E) {

    }
  }

  @Override
  protected void onRestart() {
    super.onRestart();
  }

  @Override
  public void onResume() {
    super.onResume();
    StatService.onResume(this);


    // Records this activity as TApp's current activity, which DreamView uses to start
    // DetailActivity.
    TApp.getInstance().setCurrentActivity(this);
    if (TApp.getInstance().isInitialized()) {
      // The flag is cleared after the two requests, so they run once per return rather than on
      // every resume.
      if (PreferenceHelper.getInstance().getBoolean("is_background")) {
        requestStartImage();
        refreshUserInfo();
        PreferenceHelper.getInstance().putBoolean("is_background", false);
      }

      // Starts polling only for a logged-in user and only when it is not already running, passing
      // the application context.
      if (!PointsPoller.getInstance().isPolling()&&LoginManager.isLoggedIn()) {
        PointsPoller.getInstance().startPolling(this.getApplicationContext());
      }
    }


    // Unlike polling, the watchdog check does not wait for TApp to be initialized.
    if (!PointsPoller.getInstance().isWatchdogRunning()&&LoginManager.isLoggedIn()) {
        PointsPoller.getInstance().startWatchdog();
      }
  }

  @Override
  protected void onStop() {
    super.onStop();
  }
}
