/*
 * Runs the launch screen. It shows a cover image, either from a URL remembered in preferences or a
 * bundled default, with a fade animation, and calls goToNextScreen three seconds later.
 * goToNextScreen does nothing once the app has launched. Until the user has accepted the terms,
 * which is stored as a preference flag, it shows the terms and privacy panel; after that it opens
 * AppActivity and finishes. An introduction ViewPager of four bundled images is also built; its
 * skip label changes on the last page and its skip button leads to UserTermActivity. onResume also
 * calls requestStartImage.
 */
package cn.com.allevel.yilutongxing.userInterface.init;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.TApp;
import cn.com.allevel.yilutongxing.userInterface.AppActivity;
import cn.com.allevel.yilutongxing.userInterface.TActivity;
import cn.com.allevel.yilutongxing.userInterface.detail.ViewPagerAdapter;
import cn.com.allevel.yilutongxing.userInterface.web.UserTermActivity;
import cn.com.allevel.yilutongxing.userInterface.web.WebBrowserActivity;
import cn.com.allevel.yilutongxing.util.PreferenceHelper;
import cn.com.allevel.yilutongxing.util.ScreenUtils;
import cn.com.allevel.yilutongxing.util.ViewUtil;
import cn.com.allevel.yilutongxing.util.helper.ToastUtil;
import cn.com.allevel.yilutongxing.view.image.CoverImageLoader;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * <strong>启动Activity </strong>
 */
public class InitActivity extends TActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * GifImageView, so the cover can also show an animated GIF.
     */
    private GifImageView ivMainStartActivityCover;
    /**
     * Cover URL read from preferences under start_image_url; if it is empty or null, the bundled
     * default is shown instead.
     */
    private String start_image_url = null;
    private Animation alphas = null;
    private TextView tvStartViewPagerSkip;

    /**
     * One introduction page per entry; the array's length also sets which page index counts as the
     * last in onPageSelected.
     */
    private int[] introduceImages = new int[]{R.drawable.introduce1, R.drawable.introduce2, R.drawable.introduce3, R.drawable.introduce4};

    /**
     * Decides both whether the introduction container is shown and whether the auto-advance timer
     * starts; at its initial false the container is hidden and the timer runs.
     */
    private boolean closeTerms = false;
    private boolean havePassTerms = false;

    /**
     * Back is consumed with no action, so it cannot close the launch screen; the screen is left
     * only through the timer, the panel buttons or skip.
     */
    @Override
    public void onBackPressed() {
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void applyStatusBarDarkMode() {

    }
    /**
     * 页面初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_init);

        RelativeLayout rlStartCoverIncludeViewP = (RelativeLayout) findViewById(R.id.rlStartCoverIncludeViewP);

        tvStartViewPagerSkip = (TextView) findViewById(R.id.tvStartViewPagerSkip);
        tvStartViewPagerSkip.setOnClickListener(this);

        ViewPager vpStartIntroduce = (ViewPager) findViewById(R.id.vpStartIntroduce);
        List<View> mLists = new ArrayList<>();

        // Each page is a full-size white ImageView scaled with CENTER_INSIDE, so the whole picture
        // stays visible without cropping.
        for (int i = 0; i < introduceImages.length; i++) {
            ImageView img = new ImageView(this);
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            img.setLayoutParams(rl);
            img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            img.setImageResource(introduceImages[i]);
            img.setBackgroundColor(getResources().getColor(R.color.white));
            mLists.add(img);
        }
        vpStartIntroduce.setAdapter(new ViewPagerAdapter(mLists));
        vpStartIntroduce.setOnPageChangeListener(this);
        ScreenUtils.saveScreenSize(this);

        if (closeTerms) {
            rlStartCoverIncludeViewP.setVisibility(View.VISIBLE);
        } else {
            rlStartCoverIncludeViewP.setVisibility(View.INVISIBLE);
        }

        alphas = AnimationUtils.loadAnimation(this, R.anim.alphas);

        ViewUtil.getScreenWidth(this);

        ivMainStartActivityCover = (GifImageView) findViewById(R.id.ivMainStartActivityCover);
        start_image_url = PreferenceHelper.getInstance().getString("start_image_url");

        // A failure inside CoverImageLoader is swallowed, and the view keeps its layout image
        // instead of switching to the default.
        if (!TextUtils.isEmpty(start_image_url)) {
            try {
                CoverImageLoader.loadImage(start_image_url, ivMainStartActivityCover);
            } catch (Exception e) {
            }
        } else {
            ivMainStartActivityCover.setImageResource(R.drawable.ad_default);
        }

        // The animation runs on the cover whether the remote image or the default was used.
        ivMainStartActivityCover.startAnimation(alphas);

        if (!closeTerms) {
            // The Handler is bound to the main looper, so goToNextScreen runs on the UI thread
            // 3000 ms after onCreate.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    goToNextScreen();
                }
            }, 3000);

        }
    }

    /**
     * Shows the terms panel and wires its buttons: cancel finishes this screen, OK records
     * acceptance and moves on, and the two links open the service terms and the privacy policy in
     * WebBrowserActivity.
     */
    private void showTermsPanel() {
        findViewById(R.id.terms).setVisibility(View.VISIBLE);

        findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.tvOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag must be written before goToNextScreen runs, because that method reads
                // it and would otherwise show this panel again.
                PreferenceHelper.getInstance().putBoolean("has_show_using_item_activity", true);
                goToNextScreen();
            }
        });

        findViewById(R.id.termsBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Carries the same four extras as the privacy link, with only the URL and the
                // title different.
                Intent intent = new Intent(InitActivity.this, WebBrowserActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("web_url", "https://app.example/app_server/page/use_terms");
                bundle.putBoolean("web_fullscreen", false);
                bundle.putBoolean("open_in_new_activity", true);
                bundle.putString("web_title", "服务协议");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        findViewById(R.id.privacyBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InitActivity.this, WebBrowserActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("web_url", "https://app.example/file/privacy.html");
                bundle.putBoolean("web_fullscreen", false);
                bundle.putBoolean("open_in_new_activity", true);
                bundle.putString("web_title", "隐私政策");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void goToNextScreen() {
        // Once TApp reports the app as launched, this returns at once, so a later call cannot
        // start AppActivity again.
        if(TApp.getInstance().hasLaunched()) return;

        // Until the OK button has stored the acceptance flag, the flow stops at the terms panel.
        if (!PreferenceHelper.getInstance().getBoolean("has_show_using_item_activity")) {
            showTermsPanel();
            return;
        }
        // finish removes the launch screen, so pressing back in AppActivity does not return to it.
        startActivity(new Intent(InitActivity.this, AppActivity.class));
        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int page) {
        // With four images the last index is 3: page 3 shows "下一页", and pages 0 to 2 show "跳过".
        if (page == introduceImages.length - 1) {
            tvStartViewPagerSkip.setText("下一页");
        } else {
            tvStartViewPagerSkip.setText("跳过");
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean b) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onClick(View v) {
        // Skip opens UserTermActivity rather than AppActivity and records that the introduction
        // was seen; the preference write after finish still runs, because finish only schedules
        // destruction.
        if (v.getId() == R.id.tvStartViewPagerSkip) {
            startActivity(new Intent(this, UserTermActivity.class));
            this.finish();
            PreferenceHelper.getInstance().putBoolean("is_had_shown_start_view_pager", true);
            return;
        }
    }

    /**
     * 页面销毁时取消提示
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any toast still queued through ToastUtil, so it does not outlive the screen.
        ToastUtil.getInstance().cancelToast();
    }

    @Override
    public void onResume() {
        super.onResume();
        // applyStatusBarDarkMode is annotated for API 23, so it is called only at that level or
        // above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            applyStatusBarDarkMode();
        }
        requestStartImage();
    }
}
