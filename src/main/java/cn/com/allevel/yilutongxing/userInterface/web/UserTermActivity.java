/*
 * Shows the terms page in a web view and lets the user into AppActivity only after reading and
 * agreeing to it. The agree check box starts unclickable and becomes usable only when the web view
 * reports a scroll to the bottom. Checking it enables and restyles the agree button. Pressing the
 * button while the box is checked opens AppActivity, stores a preference flag and closes this
 * screen. Back presses are swallowed, so agreeing is the only way forward.
 */
package cn.com.allevel.yilutongxing.userInterface.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.userInterface.AppActivity;
import cn.com.allevel.yilutongxing.util.LogUtils;
import cn.com.allevel.yilutongxing.util.PreferenceHelper;
import cn.com.allevel.yilutongxing.view.scrollwebview.ScrollWebView;

import com.baidu.mobstat.StatService;

public class UserTermActivity extends Activity implements View.OnClickListener{

    private ScrollWebView webView;
    private CheckBox agreeCheckBox;
    private Button agreeButton;
    private RelativeLayout webContainer;

    /**
     * Left empty, so back cannot dismiss the terms screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Runs from onCreate after agreeCheckBox is bound, which the scroll listener below relies on.
     * JavaScript is enabled, and the wide viewport with overview mode lets the page fit the screen
     * width.
     */
    public void initWebView() {
        webView = (ScrollWebView) findViewById(R.id.wvStartUsingItemDetail);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);  //自适应屏幕
        String url = "https://app.example/file/privacy.html";
        webView.loadUrl(url);
        // Reaching the bottom darkens the check box text and makes the box clickable. Nothing
        // locks it again if the user scrolls back up.
        webView.setOnScrollChangeListener(new ScrollWebView.ScrollListener() {
            @Override
            public void onScrollToBottom(int x, int y, int oldX, int oldY) {
                agreeCheckBox.setTextColor(getResources().getColor(R.color.black));
                agreeCheckBox.setClickable(true);
                LogUtils.logInfo("----ScrollAbleWebView--EEEEEENNNNNNDDDDDDD----");
            }
            @Override
            public void onScrollToTop(int x, int y, int oldX, int oldY) {
                LogUtils.logInfo("----ScrollAbleWebView--TTTTTOOOOOOPPPPP----");
            }
            @Override
            public void onScrolling(int x, int y, int oldX, int oldY) {

            }
        });
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The button does nothing unless the box is checked, regardless of its clickable
            // state. On agreement, has_show_using_item_activity is stored as true before this
            // activity finishes.
            case R.id.btnStartUsingItemAgree: {
                if (agreeCheckBox.isChecked()) {
                    Intent usingIntent = new Intent(this, AppActivity.class);
                    startActivity(usingIntent);
                    PreferenceHelper.getInstance().putBoolean("has_show_using_item_activity", true);
                    finish();
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term);
        webContainer = (RelativeLayout) findViewById(R.id.rlParentOfTwoWebView);
        agreeCheckBox = (CheckBox) findViewById(R.id.cbAgreeAllItems);
        // Stays locked until the scroll listener set up in initWebView unlocks it.
        agreeCheckBox.setClickable(false);
        agreeButton = (Button) findViewById(R.id.btnStartUsingItemAgree);
        agreeButton.setOnClickListener(this);
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The button's clickability and background follow the check state, so unchecking
                // disables and greys it again.
                if (isChecked) {
                    agreeButton.setClickable(true);
                    agreeButton.setBackground(getResources().getDrawable(R.drawable.start_using_item_agree_cir_rect_selector));
                } else {
                    agreeButton.setClickable(false);
                    agreeButton.setBackground(getResources().getDrawable(R.drawable.circle_rect_gray_button_normal));
                }
            }
        });
        initWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is removed from its container before being cleared and destroyed, so it is
        // no longer attached to the window when destroy runs.
        webContainer.removeView(webView);
        webView.removeAllViews();
        webView.destroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the onResume call so the statistics service sees each visible period of this
        // screen.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
