/*
 * Shows a web page inside a pull-to-refresh WebView under a themed title bar, and connects the
 * page and the app in both directions. initViews sets up the toolbar and the WebView settings. It
 * adds a WebViewClient that tracks the current page address and writes or clears the stored login
 * token in the page's localStorage, and a WebChromeClient that handles alerts, progress, titles
 * and image pickers. The fragment itself is exposed to page scripts, whose calls arrive off the UI
 * thread, so most bridge methods post their work through handler. The methods that open community,
 * login, search or user screens, or return the token, first check the page's origin. onResume and
 * onActivityResult reload the page when the token changes or a screen returns result code 101.
 */
package cn.com.allevel.yilutongxing.userInterface.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.TApp;
import cn.com.allevel.yilutongxing.userInterface.TFragment;
import cn.com.allevel.yilutongxing.userInterface.community.CommunityPostActivity;
import cn.com.allevel.yilutongxing.userInterface.search.SearchActivity;
import cn.com.allevel.yilutongxing.userInterface.user.UserActivity;
import cn.com.allevel.yilutongxing.util.ColorUtils;
import cn.com.allevel.yilutongxing.util.LogUtils;
import cn.com.allevel.yilutongxing.util.LoginChecker;
import cn.com.allevel.yilutongxing.util.LoginManager;
import cn.com.allevel.yilutongxing.util.PreferenceHelper;
import cn.com.allevel.yilutongxing.util.ShareUtils;
import cn.com.allevel.yilutongxing.view.dialog.ShareDialog;
import cn.com.allevel.yilutongxing.view.pulltorefresh.PullToRefreshBase;
import cn.com.allevel.yilutongxing.view.pulltorefresh.PullToRefreshWebView;

import java.util.Observable;
import java.util.Observer;

public class WebBrowserFragment extends TFragment implements PullToRefreshBase.OnRefreshListener2<WebView>, Observer {
    /**
     * A PageListener whose two callbacks ignore their events, for callers that want to pass a
     * listener object; the fragment itself always null-checks listener before calling it.
     */
    public static class NoOpPageListener implements PageListener {
        @Override
        public void onPageLoaded() {
        }

        @Override
        public void onGardenShare() {
        }
    }

    /**
     * onPageLoaded fires from onPageFinished for each finished main-page load. onGardenShare fires
     * on the UI thread when a page calls htmlShareGarden.
     */
    public interface PageListener {
        void onPageLoaded();
        void onGardenShare();
    }

    /**
     * Pending callback for the single-Uri chooser; set by openImageChooser and answered once, then
     * cleared, in onActivityResult for request code 1.
     */
    public ValueCallback<Uri> fileCallback;
    /**
     * Pending callback for the array chooser; set by openImageChooserArray and answered once, then
     * cleared, in onActivityResult for request code 2.
     */
    public ValueCallback<Uri[]> fileCallbackArray;

    /**
     * Preset title; it is shown instead of the page's own title only while the WebView has no back
     * history, and htmlTitleInfo replaces it.
     */
    public String title;
    /**
     * Start address; isOwnPage also uses it as the reference origin, and shouldOverrideUrlLoading
     * only opens new screens when it contains "http".
     */
    public String url;
    /**
     * Name of a page function that is called with no arguments when either right-hand toolbar
     * button is tapped; htmlTitleInfo sets it.
     */
    public String jsCallbackName;

    /**
     * Read only once, in initViews, so changing it later has no effect on the shown layout.
     */
    public boolean hideTitle;
    public boolean showDivider = true;
    public boolean unusedFlag=false;
    public boolean openInNewActivity;
    /**
     * Exactly Color.WHITE selects gray and black toolbar icons and text; any other value selects
     * white ones.
     */
    public int bgColor = Color.WHITE;

    protected String tag2 = WebBrowserFragment.class.getName();

    private PageListener listener;
    private Handler handler;
    private ProgressBar progressBar;
    private PullToRefreshWebView refreshView;
    private TextView titleText, rightText;
    private ImageView backImage, shareImage;
    private WebView webView;
    private View errorView;
    private View divider;
    private Vibrator vibrator;

    private boolean needRefreshFlag = false;//是否需要刷新js界面标识
    private boolean firstResume = true;//是否是第一次调用onResume
    /**
     * The token last synced to the page; onResume compares a fresh preference read against it to
     * detect login or logout.
     */
    private String token;//用户登陆标识
    /**
     * Written on the UI thread in onPageStarted and read by bridge methods on the WebView's script
     * thread; volatile makes the latest address visible there.
     */
    private volatile String pageUrl;//正在显示的页面地址

    /** Only a page from the origin (scheme, host and port) that this screen opened gets the token and opens app screens. */
    private boolean isOwnPage(String pageUrl) {
        // String.valueOf turns a null address into the text "null", which parses with no scheme,
        // so the method returns false instead of throwing. Authorities are compared as text,
        // ignoring case, so an explicit port on one side and none on the other counts as a
        // different origin.
        Uri page = Uri.parse(String.valueOf(pageUrl)), own = Uri.parse(String.valueOf(url));
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(own.getScheme())
                && page.getAuthority() != null && page.getAuthority().equalsIgnoreCase(own.getAuthority());
    }

    /**
     * Keeps the callback before starting the chooser; the picked image comes back through
     * onActivityResult with request code 1. Only images are offered, whatever the page asked for.
     */
    private void openImageChooser(ValueCallback<Uri> fc) {
        fileCallback = fc;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "File Chooser"), 1);
    }

    /**
     * Same flow as openImageChooser, but through an ACTION_CHOOSER wrapper and request code 2,
     * answered with a Uri array.
     */
    private void openImageChooserArray(ValueCallback<Uri[]> fc) {
        fileCallbackArray = fc;

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");

        startActivityForResult(chooserIntent, 2);
    }

    /**
     * Needs the views found in initViews; htmlTitleInfo calls it again after a page sets a new
     * background color.
     */
    private void updateToolbarTheme() {
        if (bgColor != Color.WHITE) {
            backImage.setImageResource(R.drawable.ic_back);
            rightText.setTextColor(Color.WHITE);
            titleText.setTextColor(Color.WHITE);
            shareImage.setImageResource(R.drawable.ic_share_white);
        } else {
            backImage.setImageResource(R.drawable.ic_back_gray);
            rightText.setTextColor(Color.GRAY);
            titleText.setTextColor(Color.BLACK);
            shareImage.setImageResource(R.drawable.ic_share_gray);
        }
        findView(R.id.rlWebBrowser).setBackgroundColor(bgColor);
    }

    /**
     * Builds everything the other methods use (handler, views, vibrator and the WebView clients),
     * so the bridge and lifecycle methods assume it has already run.
     */
    @Override
    public void initViews() {
        handler = new Handler();
        progressBar = (ProgressBar) findView(R.id.webProgressBar);
        titleText = (TextView) findView(R.id.tvWebTitle);
        titleText.setText(title);
        refreshView = (PullToRefreshWebView) findView(R.id.wvDetail);
        refreshView.setOnRefreshListener(this);
        webView = refreshView.getRefreshableView();
        backImage = (ImageView) findView(R.id.titleBack);
        rightText = (TextView) findView(R.id.rightText);
        shareImage = (ImageView) findView(R.id.rightImage);
        divider = findView(R.id.divider);
        errorView = findView(R.id.error);
        vibrator = (Vibrator) TApp.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        updateToolbarTheme();

        if (!showDivider) {
            divider.setVisibility(View.GONE);
        }
        if (hideTitle) {
            findView(R.id.titleLayout).setVisibility(View.GONE);
        }

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call text is the name followed by "()", so the name must be a function
                // reachable from the page's global scope; an empty name makes the tap do nothing.
                if (!TextUtils.isEmpty(jsCallbackName)) {
                    webView.evaluateJavascript(jsCallbackName + "()", null);
                }
            }
        });

        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(jsCallbackName)) {
                    webView.evaluateJavascript(jsCallbackName + "()", null);
                }
            }
        });

        webView.getSettings().setDomStorageEnabled(true);
        String appCachePath = getActivity().getApplicationContext().getCacheDir().getAbsolutePath();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//此处是保证js有效
        webSettings.setDefaultTextEncodingName("UTF-8");//设置编码
        webSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCachePath(appCachePath);

        // setMixedContentMode exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);//https页面可用http的图片和媒体，不可用http脚本
        }

        findView(R.id.errorBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reload fires onPageStarted, which hides the error view again before the new
                // attempt.
                webView.reload();
            }
        });

        // This read is the baseline for the token comparison in onResume and the value that
        // onPageFinished writes into localStorage.
        this.token=PreferenceHelper.getInstance().getString("token");

        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String pageTitle = view.getTitle();
                // On the first page a preset title takes precedence over the page title
                if (!TextUtils.isEmpty(title) && !view.canGoBack()) {
                    titleText.setText(title);
                } else {
                    titleText.setText(pageTitle);
                }
                LogUtils.logInfo("end");

                //登陆状态存储到本站页面的localStroage
                if(LoginManager.isLoggedIn() && isOwnPage(url)) {
                    webView.evaluateJavascript("localStorage.setItem('app_token', '" + token + "')", null);
                }else {
                    webView.evaluateJavascript("localStorage.removeItem('app_token')", null);
                }

                if (listener != null) {
                    listener.onPageLoaded();
                }
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The bridge methods' origin checks read this value, so it always reflects the
                // most recently started navigation.
                pageUrl = url;
                // Hide the toolbar actions and the error view while the page loads
                rightText.setVisibility(View.INVISIBLE);
                shareImage.setVisibility(View.INVISIBLE);
                errorView.setVisibility(View.INVISIBLE);
                LogUtils.logInfo("start");
            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            errorView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every certificate error cancels the load, so such pages end in a failed load
                // rather than being shown.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the address itself.
                if (url == null) {
                    return false;
                }
                // Worked case: with openInNewActivity true and a start address containing "http",
                // a link to a different address without "redirect=true" opens a new
                // WebBrowserActivity, and this WebView stays on its page. The start address
                // itself, compared ignoring case, or any address marked "redirect=true" loads in
                // place.
                if (!openInNewActivity || !WebBrowserFragment.this.url.contains("http")
                        || url.contains("redirect=true")
                        || url.equalsIgnoreCase(WebBrowserFragment.this.url)) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
                Bundle arguments = new Bundle();
                arguments.putString("web_url", url);
                arguments.putBoolean("open_in_new_activity", true);
                arguments.putBoolean("web_show_divider", showDivider);
                arguments.putInt("web_bg_color", bgColor);
                intent.putExtras(arguments);
                // Request code 5; if that screen returns result code 101, onActivityResult reloads
                // this page.
                startActivityForResult(intent, 5);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
                // result.confirm() below runs before this posted dialog appears, so the script
                // resumes at once and the dialog is informational only.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        new AlertDialog.Builder(getActivity()).setMessage(message).create().show();

                    }
                });
                result.confirm();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides exactly at 100 and shows for any lower value, including a new load
                // that starts again at 0.
                progressBar.setVisibility(newProgress == 100 ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The title parameter shadows the field, hence the qualified name; the rule
                // matches onPageFinished: preset title on the first page, page title after
                // navigating.
                if (!TextUtils.isEmpty(WebBrowserFragment.this.title) && !view.canGoBack()) {
                    titleText.setText(WebBrowserFragment.this.title);
                } else {
                    titleText.setText(title);
                }
            }

            // For 5.0+
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true means this fragment must answer filePathCallback, which
                // onActivityResult does for request code 2; fileChooserParams is ignored.
                openImageChooserArray(filePathCallback);
                return true;
            }

            // These overloads do not override the public WebChromeClient API. All three forward to
            // the single-Uri image chooser and ignore acceptType and capture.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openImageChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openImageChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openImageChooser(uploadMsg);
            }

        });
        // Page scripts reach every @JavascriptInterface method below through the global name
        // "mobile", for example mobile.getToken().
        webView.addJavascriptInterface(this, "mobile");
    }

    /**
     * The arguments are reordered for ShareUtils.shareLink, which takes the link first and the
     * action last.
     */
    public void shareContent(int action, final String title, final String content, final String imageUrl, final String linkUrl) {
        ShareUtils.shareLink(linkUrl, title, content, imageUrl, action);
    }

    public void setListener(PageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
        webView.reload();
        refreshView.onRefreshComplete();

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
        webView.reload();
        refreshView.onRefreshComplete();
    }

    /**
     * Before initViews this only stores the address, which initViews then loads; afterwards it
     * loads immediately. Either way it also changes the origin that isOwnPage compares against.
     */
    public void loadUrl(String url) {
        this.url = url;
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Creates a dialog, so it must run on the UI thread; htmlShare posts it there.
     */
    public void showShareDialog(final String title, final String content, final String imageUrl, final String linkUrl) {
        ShareDialog shareDialog = new ShareDialog(getActivity());
        shareDialog.setOnShareListener(new ShareDialog.OnShareListener() {
            @Override
            public void onShare(int action) {
                shareContent(action, title, content, imageUrl, linkUrl);
            }
        });
        shareDialog.show();
    }

    @Override
    public void goBack() {
        // Steps back through the WebView's history first; only on the first page does the
        // fragment's own back handling run.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.goBack();
        }
    }

    @JavascriptInterface
    public void communityPost(String sid) {
        if (!isOwnPage(pageUrl)) {
            return;
        }
        Intent intent = new Intent(getActivity(), CommunityPostActivity.class);
        intent.putExtra("sid", sid);
        intent.putExtra("type", 1);
        startActivityForResult(intent, 4);
    }

    @JavascriptInterface
    public void communityComment(String pid, String source) {
        if (!isOwnPage(pageUrl)) {
            return;
        }
        Intent intent = new Intent(getActivity(), CommunityPostActivity.class);
        intent.putExtra("pid", pid);
        intent.putExtra("title", source);
        intent.putExtra("type", 3);
        startActivityForResult(intent, 3);
    }

    @JavascriptInterface
    public void communityDynamic(String sid) {
        if (!isOwnPage(pageUrl)) {
            return;
        }
        Intent intent = new Intent(getActivity(), CommunityPostActivity.class);
        intent.putExtra("sid", sid);
        intent.putExtra("type", 2);
        startActivityForResult(intent, 4);
    }

    @JavascriptInterface
    public String getToken() {
        String token = isOwnPage(pageUrl) ? PreferenceHelper.getInstance().getString("token") : null;
        if (token == null) {
            token = "";
        }
        return token;
    }

    @JavascriptInterface
    public void vibrate() {
        // Pattern {0, 300} means no delay, then 300 ms of vibration; a repeat index of -1 plays it
        // once.
        long[] pattern = { 0, 300 };
        vibrator.vibrate(pattern, -1);
    }

    @JavascriptInterface
    public void goBackRefresh() {
        // When an activity hosts this fragment directly, result 101 is set before going back, so
        // an opener that started it for a result reloads. If the page has history, goBack only
        // steps back in it and the screen stays open.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getParentFragment() == null) {
                    getActivity().setResult(101);
                }
                WebBrowserFragment.this.goBack();
            }
        });
    }

    @JavascriptInterface
    public void htmlClose() {
        // Like goBackRefresh without a result code; it also only steps back in history when the
        // WebView can go back.
        handler.post(new Runnable() {
            @Override
            public void run() {
                WebBrowserFragment.this.goBack();
            }
        });
    }

    @JavascriptInterface
    public void htmlShare(final String title, final String content, final String imageUrl, final String linkUrl) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                WebBrowserFragment.this.showShareDialog(title, content, imageUrl, linkUrl);
            }
        });
    }

    @JavascriptInterface
    public void htmlShareEnable() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // onPageStarted hides this again on every navigation, so each page must enable it
                // again.
                rightText.setVisibility(View.VISIBLE);
            }
        });
    }

    @JavascriptInterface
    public void htmlShareGarden() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGardenShare();
                }
            }
        });
    }

    @JavascriptInterface
    public void htmlTitleInfo(final String bgColor, final String rightTitle, final String jsName, final String textTitle) {
        // Worked case: rightTitle "分享" shows the share icon, any other non-empty text becomes the
        // right button label, and an empty rightTitle hides both without changing jsCallbackName.
        // Storing textTitle in title also makes the title callbacks keep showing it while on the
        // first page.
        handler.post(new Runnable() {
            @Override
            public void run() {
                WebBrowserFragment.this.bgColor = ColorUtils.parseColor(bgColor);
                title = textTitle;
                titleText.setText(textTitle);
                updateToolbarTheme();
                if (!TextUtils.isEmpty(rightTitle)) {
                    jsCallbackName = jsName;
                    if (rightTitle.equalsIgnoreCase("分享")) {
                        rightText.setVisibility(View.INVISIBLE);
                        shareImage.setVisibility(View.VISIBLE);
                    } else {
                        shareImage.setVisibility(View.INVISIBLE);
                        rightText.setVisibility(View.VISIBLE);
                        rightText.setText(rightTitle);
                    }
                } else {
                    shareImage.setVisibility(View.INVISIBLE);
                    rightText.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @JavascriptInterface
    public boolean needRefresh() {
        boolean flag = needRefreshFlag;
        needRefreshFlag = false;
        return flag;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1) {
            if (this.fileCallback == null) {
                return;
            }
            // A cancelled pick or a missing intent still answers the callback, with null, so the
            // page's file input is released.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            fileCallback.onReceiveValue(result);
            fileCallback = null;
        } else if (requestCode == 2) {
            if (fileCallbackArray == null) {
                return;
            }
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            if (result != null) {
                fileCallbackArray.onReceiveValue(new Uri[]{result});
            } else {
                // On cancel an empty array is passed, not null.
                fileCallbackArray.onReceiveValue(new Uri[0]);
            }
            fileCallbackArray = null;
        } else if (resultCode == 101) {
            webView.reload();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A newly created view starts over, so its first onResume does not ask the page to
        // refresh.
        firstResume = true;
        return inflateLayout(inflater, container, savedInstanceState, R.layout.fragment_web_browser);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            ((ViewGroup) findView(R.id.rlWebBrowser)).removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The login observer is registered only between onResume and onPause.
        LoginManager.getInstance().deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        LoginManager.getInstance().addObserver(this);

        // every resume after the first one asks the page to refresh
        needRefreshFlag = !firstResume;
        firstResume = false;

        String token=PreferenceHelper.getInstance().getString("token");
        //登陆标识变化后同步到页面并刷新
        if( (token!=null || this.token!=null) && (token==null || this.token==null || !token.equalsIgnoreCase(this.token))) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //登陆状态存储到本站页面的localStroage
                    if(LoginManager.isLoggedIn() && isOwnPage(webView.getUrl())) {
                        // By the time this runs, 100 ms later, this.token has already been
                        // replaced below, so the new token is written. The check uses
                        // webView.getUrl() rather than pageUrl.
                        webView.evaluateJavascript("localStorage.setItem('app_token', '"+WebBrowserFragment.this.token+"')", null);
                    }else {
                        webView.evaluateJavascript("localStorage.removeItem('app_token')", null);
                    }
                    webView.reload();
                }
            }, 100);
        }
        this.token=token;
    }

    //显示登陆界面
    @JavascriptInterface
    public void showLogin() {
        if (!isOwnPage(pageUrl)) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                LoginChecker.ensureLoggedIn(getContext());
            }
        });
    }

    @JavascriptInterface
    public void showSearch(final String type) {
        if (!isOwnPage(pageUrl)) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", Integer.parseInt(type));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }catch (Exception ex){

                }
            }
        });
    }

    /**
     * 打开用户主页
     * @param userId 用户id
     */
    @JavascriptInterface
    public void showUserCenter(final String userId) {
        // userId must parse as a long; otherwise the exception is swallowed and no screen opens.
        // The user screen always gets type 2.
        if (!isOwnPage(pageUrl)) {
            return;
        }
        LogUtils.logError("FSDFSDF",userId);

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(getActivity(), UserActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putLong("userId", Long.parseLong(userId));
                    bundle.putInt("type", 2);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }catch (Exception ex){

                }
            }
        });
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // When nested, the request goes through the parent fragment, so the result is delivered to
        // the parent's onActivityResult and reaches this one only if the parent forwards it.
        if (getParentFragment() != null) {
            getParentFragment().startActivityForResult(intent, requestCode);
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof LoginManager.LoginMessage) {
            LoginManager.LoginMessage loginMessage = (LoginManager.LoginMessage) arg;
            if (loginMessage.state == LoginManager.LoginState.LOGGED) {
                //do nothing
            } else if (loginMessage.state == LoginManager.LoginState.LOGOUT) {
                //do nothing
            }
        }
    }
}
