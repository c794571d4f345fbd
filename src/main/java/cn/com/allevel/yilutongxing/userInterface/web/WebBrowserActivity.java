/*
 * Hosts WebBrowserFragment, configured from the launching intent's extras: URL, title, background
 * color, and fullscreen and divider flags. The status bar choice must be made before
 * super.onCreate. The fragment is then placed in the layout container without a transition.
 */
package cn.com.allevel.yilutongxing.userInterface.web;

import android.os.Bundle;
import android.view.View;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.userInterface.TActivity;

import com.baidu.mobstat.StatService;

public class WebBrowserActivity extends TActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        // -1 marks that no background color was passed.
        int bgColor = bundle.getInt("web_bg_color", -1);
        boolean fullscreen = bundle.getBoolean("web_fullscreen", false);
        boolean fullscreenBack = bundle.getBoolean("web_fullscreen_back", false);

        // Set before super.onCreate so the inherited setup can read it. It applies only to a page
        // that is not fullscreen and has no background color.
        if (!fullscreen && -1 == bgColor) {
            transparentStatusBar = true;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browser);

        // The back button appears only when both fullscreen extras are set, and it simply finishes
        // the activity.
        if (fullscreen && fullscreenBack) {
            findViewById(R.id.titleBack).setVisibility(View.VISIBLE);
            findViewById(R.id.titleBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        WebBrowserFragment fragment = new WebBrowserFragment();
        fragment.url = bundle.getString("web_url");
        fragment.title = bundle.getString("web_title");
        fragment.openInNewActivity = bundle.getBoolean("open_in_new_activity", false);
        // Reads the same web_fullscreen extra, so fullscreen pages also hide the fragment's title.
        fragment.hideTitle = bundle.getBoolean("web_fullscreen", false);
        fragment.showDivider = bundle.getBoolean("web_show_divider", true);
        fragment.bgColor = bgColor;
        replaceFragment(R.id.layout, fragment, "webview", false, TActivity.TransitionType.NULL);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

}
