/*
 * Hosts the Cocos2d-x game view and bridges it to the rest of the app. Android lifecycle callbacks
 * are forwarded to SDKWrapper, and calls into the game are JavaScript strings evaluated on the GL
 * thread (cc.onBackPress, cc.refreshData, cc.logout, cc.showMap). Static methods called from the
 * game's JavaScript reach the live instance through the static app field and hop to the UI thread
 * to open web pages, other activities or the share overlay. A loading overlay swallows touches
 * until the game calls loadFinished, and a share overlay shows the user's weekly ranking fetched
 * from the server.
 */
package cn.com.allevel.yilutongxing.userInterface;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.TApp;
import cn.com.allevel.yilutongxing.http.HttpAsyncTask;
import cn.com.allevel.yilutongxing.http.HttpRequest;
import cn.com.allevel.yilutongxing.http.ResultCallback;
import cn.com.allevel.yilutongxing.model.jsonModel.Account;
import cn.com.allevel.yilutongxing.model.jsonModel.ResponseMap;
import cn.com.allevel.yilutongxing.userInterface.center.MainActivity;
import cn.com.allevel.yilutongxing.userInterface.community.CommunityActivity;
import cn.com.allevel.yilutongxing.userInterface.user.UserActivity;
import cn.com.allevel.yilutongxing.userInterface.web.WebBrowserActivity;
import cn.com.allevel.yilutongxing.util.JsonUtils;
import cn.com.allevel.yilutongxing.util.LogUtils;
import cn.com.allevel.yilutongxing.util.LoginChecker;
import cn.com.allevel.yilutongxing.util.LoginManager;
import cn.com.allevel.yilutongxing.util.PointsPoller;
import cn.com.allevel.yilutongxing.util.PreferenceHelper;
import cn.com.allevel.yilutongxing.util.ShareUtils;
import cn.com.allevel.yilutongxing.util.helper.LoadingDialog;
import cn.com.allevel.yilutongxing.view.dialog.ShareDialog;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import org.cocos2dx.javascript.SDKWrapper;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Game UI implemented by Cocos2d-x
 */
public class AppActivity extends Cocos2dxActivity  implements Observer {

    /**
     * Time of the last press that showed the exit toast in ccOnBack; a second press within 2000 ms
     * of it exits.
     */
    private long lastBackPressTime = 0;

    /**
     * Set by every onCreate and never cleared here. The static bridge methods dereference it, so
     * they assume an instance has already been created.
     */
    private static AppActivity app = null;

    private View shareView = null;
    private View shareBtn;
    private View shareBackground;
    private View sharePicture;
    /**
     * Static so that the static loadFinished can fade it out; it stays null if onCreate returned
     * early.
     */
    private static View loadingView = null;

    private boolean needRefreshToken = false; // see onResume

    /**
     * Drawing-cache bitmap of sharePicture, captured when the share button is pressed and handed
     * to ShareUtils once a share target is chosen.
     */
    private Bitmap shareBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = this;

        // When this activity is not the root of its task, SDKWrapper init and both overlays are
        // skipped.
        if (!isTaskRoot()) {
            return;
        }

        SDKWrapper.getInstance().init(this);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Loading view
        loadingView = layoutInflater.inflate(R.layout.loading_view, null, false);
        GifImageView gifImageView = (GifImageView)loadingView.findViewById(R.id.gifImageView);

        try {
            // A loop count of 0 makes the GIF repeat endlessly. If the raw resource fails to read,
            // the error is only printed and the loading view stays without an image.
            GifDrawable gifDrawable = new GifDrawable(getResources().openRawResource(R.raw.app_loading));
            gifDrawable.setLoopCount(0);
            gifImageView.setImageDrawable(gifDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Share view
        shareView = layoutInflater.inflate(R.layout.game_share_view, null, false);
        shareBackground = shareView.findViewById(R.id.shareBackground);
        sharePicture = shareView.findViewById(R.id.sharePicture);
        // The share overlay is added full-screen and hidden; a tap anywhere on it closes it.
        addContentView(shareView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        shareView.setVisibility(View.INVISIBLE);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeShare();
            }
        });

        // The share button belongs to the overlay's layout, so findViewById can only find it after
        // the overlay has been added to the content.
        shareBtn = findViewById(R.id.share);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The background is shown and the button hidden before sharePicture's drawing
                // cache is read, so the capture reflects that state.
                shareBackground.setVisibility(View.VISIBLE);
                shareBtn.setVisibility(View.INVISIBLE);
                sharePicture.setDrawingCacheEnabled(true);
                shareBitmap = sharePicture.getDrawingCache();

                ShareDialog shareDialog = new ShareDialog(AppActivity.this);
                shareDialog.setOnShareListener(new ShareDialog.OnShareListener() {
                    @Override
                    public void onShare(int shareType) {
                        ShareUtils.shareBitmap(shareBitmap, shareType);
                    }
                });
                // The overlay closes before the dialog appears, while shareBitmap stays held for
                // the later onShare callback.
                closeShare();
                shareDialog.show();
            }
        });

        // Added after the share overlay, so it sits on top. Returning true from onTouch consumes
        // every touch until loadFinished hides it.
        addContentView(loadingView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        loadingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // RGB565 with a 16-bit depth buffer and an 8-bit stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        // SDKWrapper receives the surface and this activity before the view is handed back to
        // Cocos2dxActivity.
        SDKWrapper.getInstance().setGLSurfaceView(glSurfaceView, this);

        return glSurfaceView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from activities started through the SDK are passed on after the framework has
        // handled them.
        SDKWrapper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // SDKWrapper is notified before super here and in onSaveInstanceState,
        // onConfigurationChanged and onStart, but after super in the other lifecycle callbacks.
        SDKWrapper.getInstance().onRestoreInstanceState(savedInstanceState);

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.getInstance().onSaveInstanceState(outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.getInstance().onConfigurationChanged(newConfig);

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Back first dismisses a visible share overlay. Otherwise the game decides through
        // cc.onBackPress, and the activity's own back handling is reached only through ccOnBack.
        if (shareView.getVisibility() == View.VISIBLE) {
            closeShare();
        } else if (app != null) {
            app.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("cc.onBackPress()");
                }
            });
        }
    }

    /****************************************************** Life cycle and notification callbacks****************************************************/
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.getInstance().onNewIntent(intent);

        // jump to the map
        if (null != intent) {
        	// An intent carrying showMap=true, delivered to the already running activity, makes
        	// the game open its map.
        	final boolean showMap = intent.getBooleanExtra("showMap", false);
        	if (showMap) {
        		showGameMap();
        	}
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.getInstance().onResume();

        // The game's cc.refreshData runs 100 ms after resume, posted to the GL thread through
        // ccRefreshData.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ccRefreshData();
            }
        }, 100);

        // When ensureLoggedIn returns true, the flag is set and the game is told to run cc.logout.
        if (LoginChecker.ensureLoggedIn(this)) {
            needRefreshToken = true;
            logout();
        }

        StatService.onResume(this);

        // Registering as the current activity lets goLogin and getShareData reach this activity
        // through TApp.
        TApp.getInstance().setCurrentActivity(AppActivity.this);

        if (TApp.getInstance().isInitialized()) {
            // is_background is read and then reset to false here. When it is set, /app/start is
            // posted to refresh the stored start page image URL.
            if (PreferenceHelper.getInstance().getBoolean("is_background")) {
                updateFromServer();
                PreferenceHelper.getInstance().putBoolean("is_background", false);
            }

            // Polling needs both a started app and a login. The watchdog below does not depend on
            // isInitialized.
            if(!PointsPoller.getInstance().isPolling() && LoginManager.isLoggedIn()){
                PointsPoller.getInstance().startPolling(getApplicationContext());
            }
        }
        if (!PointsPoller.getInstance().isWatchdogRunning() && LoginManager.isLoggedIn()) {
            PointsPoller.getInstance().startWatchdog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.getInstance().onPause();

        StatService.onPause(this);

        try {
            // checkBackgroundState runs 1 s after pause. Any exception from scheduling it is swallowed.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TApp.getInstance().checkBackgroundState();
                }
            }, 1000);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
        SDKWrapper.getInstance().onDestroy();
    }

    @Override
    protected void onStart() {
        SDKWrapper.getInstance().onStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.getInstance().onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.getInstance().onRestart();
    }


    @Override
    public void update(Observable observable, Object data) {
        boolean isLoginSucceeded = data instanceof LoginManager.LoginMessage;
    }

    public void updateFromServer() {
        // Posts /app/start. On HTTP 200 with a body that parses, it stores startupPageUrl under
        // start_image_url; any other code, or a null parse, leaves the stored URL unchanged.
        HttpAsyncTask task = new HttpAsyncTask(HttpRequest.HttpMethod.POST, "/app/start", AppActivity.this);
        task.execute();
        task.setListener(new ResultCallback() {
            @Override
            public void onResult(int errorCode, String err, String body, Object userObject) {
                if (errorCode == 200) {
                    ResponseMap res = JsonUtils.fromJson(body, ResponseMap.class);
                    if (res != null) {
                        String customStartPageUrl = res.getStartupPageUrl();
                        PreferenceHelper.getInstance().putString("start_image_url", customStartPageUrl);
                    }
                }
            }
        });
    }

    /*******************************************************************Called from JavaScript*******************************************************************/
    // For cocos2d-x
    public static String getToken(int num) {
        // Returns the stored token, or an empty string in place of null, so the JavaScript side
        // always gets a string; num is not read.
        String res = PreferenceHelper.getInstance().getString("token");
        if (res == null){
            res = "";
        }
        return res;
    }

    // For cocos2d-x
    public static String getApiVserion(int num) {
        // Always the string form of the double 9.1.
        return String.valueOf(9.1);
    }

    // For cocos2d-x
    public static void ccBack(int num) {
        // Calls from the game arrive on the Cocos2d-x GL thread, so each bridge method reposts its
        // work onto the UI thread through the static app instance.
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                app.ccOnBack();
            }
        });
    }

    // For cocos2d-x
    public static void loadFinished(int num) {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // loadingView is null when onCreate skipped setup, and then nothing happens.
                if (loadingView != null) {
                    // The overlay's alpha fades from 1 to 0 over 500 ms, and only at the end is it
                    // set GONE so it stops consuming touches.
                    ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            Float value = (Float) valueAnimator.getAnimatedValue();
                            loadingView.setAlpha(value);
                        }
                    });
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            loadingView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                    animator.setDuration(500);
                    animator.start();
                }
            }
        });
    }

    // For cocos2d-x
    public static void shareGame(int num) {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // getShareData fetches the weekly ranking and opens the share overlay only if the
                // server returns a user.
                app.getShareData();
            }
        });
    }

    // For cocos2d-x
    public static void goLog(final String msg) {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.logInfo("log from js : " + msg);
            }
        });
    }

    // For cocos2d-x
    public static void loadWeb(final String url) {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(app, WebBrowserActivity.class);
                Bundle bundle = new Bundle();
                // The URL comes straight from JavaScript. Unlike showIntro and goRank, this page
                // is not fullscreen and carries no web_fullscreen_back flag.
                bundle.putString("web_url", url);
                bundle.putBoolean("web_fullscreen", false);
                bundle.putBoolean("open_in_new_activity", true);
                intent.putExtras(bundle);
                app.startActivity(intent);
            }
        });
    }


    // For cocos2d-x
    public static void showIntro(int num) {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens the guide page fullscreen with the back flag set; goRank differs only in
                // the URL.
                Intent intent = new Intent(app, WebBrowserActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("web_url", "https://game.example/pages/gameGuide.html");
                bundle.putBoolean("web_fullscreen", true);
                bundle.putBoolean("web_fullscreen_back", true);
                bundle.putBoolean("open_in_new_activity", true);
                intent.putExtras(bundle);
                app.startActivity(intent);
            }
        });
    }

    // For cocos2d-x
    public static void goBBS(int num) {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(app, CommunityActivity.class);
                app.startActivity(intent);
            }
        });
    }

    // For cocos2d-x
    public static void goRank(int num) {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(app, WebBrowserActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("web_url", "https://game.example/pages/rank.html");
                bundle.putBoolean("web_fullscreen", true);
                bundle.putBoolean("web_fullscreen_back", true);
                bundle.putBoolean("open_in_new_activity", true);
                intent.putExtras(bundle);
                app.startActivity(intent);
            }
        });
    }

    // For cocos2d-x
    public static void goLogin(int num) {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Logout runs first, then ensureLoggedIn is given TApp's current activity rather
                // than this one.
                LoginManager.getInstance().logout();
                LoginChecker.ensureLoggedIn(TApp.getInstance().getCurrentActivity());
            }
        });
    }

    // For cocos2d-x
    public static void goMain(int num) {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(app, MainActivity.class);
                app.startActivity(intent);
            }
        });
    }

    /**
     * Opens UserActivity with LoginManager.getUid as userId, and does nothing when LoginManager
     * has no user.
     */
    public static void goUser(int num) {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (LoginManager.getInstance().getUser() != null) {
                    Intent intent = new Intent(app, UserActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putLong("userId", LoginManager.getUid());
                    intent.putExtras(bundle);
                    app.startActivity(intent);
                }
            }
        });
    }


    /*************************************************************** Call from Java*******************************************************************/
    private void ccOnBack() {
        // Double-press exit. Presses at t=0 and t=1500 ms exit on the second press, while presses
        // at t=0 and t=2500 ms show the toast twice, because each toast restarts the 2000 ms
        // window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), R.string.press_back_again_exit, Toast.LENGTH_SHORT).show();
                }
            });
            lastBackPressTime = System.currentTimeMillis();
        } else {

            // Before exiting, is_had_updated_location is cleared and isExit=false is written to
            // the LoginOrGoIntoDirect file.
            PreferenceHelper.getInstance().putBoolean("is_had_updated_location", false);
            SharedPreferences prefs = getSharedPreferences("LoginOrGoIntoDirect", 0);//设置模式为0,私有的,只可以被该程序使用
            SharedPreferences.Editor editor = prefs.edit();//以键值对的方式存数所需要保存的数据
            editor.putBoolean("isExit", false);//让editor存放一个boolean变量
            editor.apply();
            
            SDKWrapper.getInstance().onBackPressed();
            // Calls the superclass back handling directly, bypassing this class's override, which
            // would route the press back to the game.
            super.onBackPressed();
        }
    }

    private void ccRefreshData() {
        // runOnGLThread queues the call on the Cocos2d-x render thread, where the JavaScript
        // engine runs; nothing happens if no instance exists.
        if (app != null) {
            app.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("cc.refreshData()");
                }
            });
        }
    }

    private void getShareData() {
        // The dialog is attached to TApp's current activity, the request uses the application
        // context, and the dialog is dismissed on every result.
        final LoadingDialog loadingDialog = LoadingDialog.create(TApp.getInstance().getCurrentActivity(), "获取数据！", true);
        loadingDialog.show();

        HttpAsyncTask task = new HttpAsyncTask(HttpRequest.HttpMethod.POST, "/game/ranking/week/me", TApp.getInstance());
        task.execute();
        task.setListener(new ResultCallback() {
            @Override
            public void onResult(int errorCode, String err, String body, Object userObject) {
                loadingDialog.dismiss();
                // A non-200 code, a body that fails to parse or a response without a user closes
                // the dialog and shows nothing.
                if (errorCode != 200) {
                } else {
                    ResponseMap res = JsonUtils.fromJson(body, ResponseMap.class);
                    if (res == null || res.getUser() == null) {
                    } else {
                        showShare(res.getUser());
                    }
                }
            }
        });
    }

    private void showShare(Account account) {
        if (account == null) {
            return;
        }

        // Puts the overlay back in its pre-capture state, with the background hidden and the share
        // button visible, before fading it in over 500 ms.
        shareBackground.setVisibility(View.INVISIBLE);
        shareBtn.setVisibility(View.VISIBLE);

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        anim.setDuration(500);
        shareView.setVisibility(View.VISIBLE);
        shareView.startAnimation(anim);

        // Fills in name, stage, order and avatar from the account; ImageLoader loads the avatar
        // URL asynchronously into the view.
        TextView name = (TextView)findViewById(R.id.name);
        name.setText(account.getNickname());
        TextView level = (TextView)findViewById(R.id.level);
        level.setText(String.valueOf(account.getWaterGameStage()));
        TextView order = (TextView)findViewById(R.id.order);
        order.setText(account.getWaterGameOrder());
        ImageView avatar = (ImageView)findViewById(R.id.avatar);
        ImageLoader.getInstance().displayImage(account.getAvatar(), avatar);
    }

    private void closeShare() {
        // Only hides the overlay; shareBitmap and the drawing cache are left as they are.
        shareView.setVisibility(View.INVISIBLE);
    }

    private void logout() {
        // Like ccRefreshData and showGameMap, this does nothing when no instance exists.
        if (app != null) {
            app.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("cc.logout()");
                }
            });
        }
    }

    private void showGameMap() {
        if (app != null) {
        	app.runOnGLThread(new Runnable() {
        		@Override
        		public void run() {
        			Cocos2dxJavascriptJavaBridge.evalString("cc.showMap()");
        		}
        	});
        }
    }
}
