/*
 * Hosts a full-screen web page for the garden game and lays a native share card over it. When the
 * embedded WebBrowserFragment reports a share request, loadShareData POSTs to the server, parses
 * the reply into a Garden and passes it to showGardenData, which fills in and fades in the
 * shareLayout panel. The share button snapshots sharePicture into shareBitmap and hands it to
 * ShareUtils with the channel picked in ShareDialog. The panel is closed by tapping it or by
 * backToApp, which closes it before any normal back navigation.
 */
package cn.com.allevel.yilutongxing.userInterface.garden;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.TApp;
import cn.com.allevel.yilutongxing.http.HttpAsyncTask;
import cn.com.allevel.yilutongxing.http.HttpRequest;
import cn.com.allevel.yilutongxing.http.ResultCallback;
import cn.com.allevel.yilutongxing.model.jsonModel.Garden;
import cn.com.allevel.yilutongxing.userInterface.TActivity;
import cn.com.allevel.yilutongxing.userInterface.web.WebBrowserFragment;
import cn.com.allevel.yilutongxing.util.JsonUtils;
import cn.com.allevel.yilutongxing.util.LoginManager;
import cn.com.allevel.yilutongxing.util.ShareUtils;
import cn.com.allevel.yilutongxing.util.helper.LoadingDialog;
import cn.com.allevel.yilutongxing.view.dialog.ShareDialog;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GardenActivity extends TActivity {

    /**
     * Sub-view of the share panel that is rendered to a bitmap when the user shares.
     */
    private View sharePicture;
    /**
     * Overlay panel; backToApp reads its visibility to decide whether back closes the panel or
     * leaves the screen.
     */
    private View shareLayout;
    /**
     * Latest snapshot of sharePicture, read later by the share dialog callback once a channel is
     * chosen.
     */
    private Bitmap shareBitmap;

    private void showGardenData(final Garden garden) {
        // A null Garden leaves the panel hidden and unchanged.
        if (garden == null) return;

        // The fade-in is forced to 500 ms, whatever duration the animation resource sets.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        animation.setDuration(500);

        shareLayout.setVisibility(View.VISIBLE);
        shareLayout.startAnimation(animation);

        ((TextView) findViewById(R.id.date)).setText(garden.getTime());
        ((TextView) findViewById(R.id.voteCount)).setText("共献出了" + garden.getVoteCount() + "朵花");
        ((TextView) findViewById(R.id.dreamCount)).setText("帮助了" + garden.getItemCount() + "个创想");
        ((TextView) findViewById(R.id.username)).setText(LoginManager.getInstance().getUser().getNickname());

        // The background is loaded asynchronously by ImageLoader only when the server sent a URL;
        // otherwise the layout's own background stays.
        if (!TextUtils.isEmpty(garden.getShareBackground())) {
            ImageView backgroundImage = (ImageView) findViewById(R.id.shareBackground);
            ImageLoader.getInstance().displayImage(garden.getShareBackground(), backgroundImage);
        }
    }

    private void loadShareData() {
        // The dialog is attached to the foreground activity that TApp tracks, not necessarily to
        // this one.
        final LoadingDialog loading = LoadingDialog.create(TApp.getInstance().getCurrentActivity(), "获取数据！", true);
        loading.show();

        HttpAsyncTask task = new HttpAsyncTask(HttpRequest.HttpMethod.POST, "/garden/share/data", TApp.getInstance());
        task.execute();
        task.setListener(new ResultCallback() {
            @Override
            public void onResult(int code, String message, String content, Object userData) {
                // Dismissed on every result, before the code check, so a failed request does not
                // leave the spinner showing.
                loading.dismiss();

                // Any code other than 200, or a body that does not parse, quietly leaves the panel
                // hidden.
                if (code == 200) {
                    Garden gardenData = JsonUtils.fromJson(content, Garden.class);
                    if (gardenData != null) {
                        showGardenData(gardenData);
                    }
                }
            }
        });
    }

    private void hideSharePanel() {
        shareLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void backToApp() {
        // Back first closes an open share panel; the inherited back handling runs only when the
        // panel is already hidden.
        if (shareLayout.getVisibility() == View.VISIBLE) {
            hideSharePanel();
        } else {
            super.backToApp();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garden);

        final WebBrowserFragment webBrowserFragment = new WebBrowserFragment();
        webBrowserFragment.url = "https://app.example/app_server/page/game/garden?v=2";
        // The fragment is set up through its public fields before it is attached.
        webBrowserFragment.openInNewActivity = true;
        webBrowserFragment.hideTitle = true;
        webBrowserFragment.showDivider = true;
        webBrowserFragment.unusedFlag = true;
        replaceFragment(R.id.layout, webBrowserFragment, "webview", false, TransitionType.NULL);

        final View titleBack = findViewById(R.id.titleBack);

        // The listener extends a no-op base, so only the two page events below need handling.
        webBrowserFragment.setListener(new WebBrowserFragment.NoOpPageListener() {
            @Override
            public void onGardenShare() {
                loadShareData();
            }

            @Override
            public void onPageLoaded() {
                // Once the web page has loaded, the native back arrow is hidden; until then it
                // gives a way out through backToApp.
                titleBack.setVisibility(View.INVISIBLE);
            }
        });

        shareLayout = findViewById(R.id.shareLayout);
        sharePicture = findViewById(R.id.sharePicture);

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSharePanel();
            }
        });

        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the drawing cache enabled, getDrawingCache returns a bitmap of the view as
                // it is rendered, so the shared image matches what the panel shows.
                sharePicture.setDrawingCacheEnabled(true);
                shareBitmap = sharePicture.getDrawingCache();

                ShareDialog shareDialog = new ShareDialog(GardenActivity.this);
                shareDialog.setOnShareListener(new ShareDialog.OnShareListener() {
                    @Override
                    public void onShare(int type) {
                        // type is the channel chosen in the dialog and is passed on unchanged.
                        ShareUtils.shareBitmap(shareBitmap, type);
                    }
                });
                shareDialog.show();
            }
        });

        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToApp();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // StatService page tracking: each onResume call is paired with an onPause call for the
        // same activity.
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
