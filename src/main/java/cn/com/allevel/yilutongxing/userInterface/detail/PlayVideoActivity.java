/*
 * Plays a web video by loading the URL passed in the launching intent's extras into a WebView with
 * JavaScript, plugins and wide-viewport scaling enabled. A loading dialog is shown when a page
 * starts and cancelled when it finishes. onDestroy detaches and destroys the WebView, and onResume
 * reports the page to PageStatManager.
 */
package cn.com.allevel.yilutongxing.userInterface.detail;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.userInterface.TActivity;
import cn.com.allevel.yilutongxing.util.PageStatManager;
import cn.com.allevel.yilutongxing.util.helper.LoadingDialog;
import cn.com.allevel.yilutongxing.util.helper.ToastUtil;

public class PlayVideoActivity extends TActivity {

    private WebView webView;
    private LoadingDialog loadingDialog;
    private RelativeLayout webViewContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_play_video);

        //绑定控件
        webViewContainer = (RelativeLayout) findViewById(R.id.rlPlayVideoWebView);
        // 创建progressdialog
        loadingDialog = LoadingDialog.create(this, "加载中...");
        //初始化控件
        String youkuUrl = this.getIntent().getExtras().getString("youkuUrl");
        webView = (WebView) findViewById(R.id.wvPlayVideo);
        // 设置接口及属性
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setVisibility(View.VISIBLE);

        // 设置使用硬件加速
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // 设置web交互环境
        webView.setWebChromeClient(new WebChromeClient());
        // 设置页面加载过程监听
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageStarted can fire more than once, for example on redirects, so the dialog
                // is cancelled only while it is still showing.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The dialog is shown again on every page start, including navigations inside the
                // loaded page.
                loadingDialog.show();
            }
        });
        // 加载网页视频url
        webView.loadUrl(youkuUrl);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ToastUtil.getInstance().cancelToast();
        loadingDialog.dismiss();
        // The WebView is removed from its container before destroy, so a destroyed view never
        // stays in the layout tree.
        webViewContainer.removeView(webView);
        webView.removeAllViews();
        // After destroy the WebView must not be used again, so this stays the last step.
        webView.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        PageStatManager.getInstance().onPageResume(this, 146);

    }

}
