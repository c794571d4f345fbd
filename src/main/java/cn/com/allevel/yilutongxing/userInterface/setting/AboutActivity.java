/*
 * Shows the about screen: a back control that closes it and a label with the installed app
 * version, read from the package manager.
 */
package cn.com.allevel.yilutongxing.userInterface.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.userInterface.TActivity;

/**
 * 关于界面
 */
public class AboutActivity extends TActivity {
    private TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already in place when the base class's
        // onCreate runs.
        super.transparentStatusBar=true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        findViewById(R.id.ivAboutBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        versionText = findViewById(R.id.tvAPPVersion);
        try {
            // Looks up this app's own package with no extra flags; if the lookup fails the label
            // keeps its layout text.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),0);
            versionText.setText("版本："+packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
