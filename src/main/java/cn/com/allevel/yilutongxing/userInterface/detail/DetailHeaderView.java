/*
 * Shows a project's detail header: a looping image carousel of its covers and an optional video
 * page, author info, text fields, a vote-count progress bar and a vote or praise button.
 * setProject fills the text views, then loadCovers builds the page list and hands it to setPages,
 * then refreshVoteState draws the vote state. The page list carries a copy of the last real page
 * at the front and a copy of the cover at the end, and PageChangeListener jumps off either copy
 * onto the matching real page so that paging appears to wrap around. A Timer posts a message to
 * the handler every few seconds to advance the pager, and the touch listener and the attach and
 * detach callbacks switch that scrolling on and off.
 */
package cn.com.allevel.yilutongxing.userInterface.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.TApp;
import cn.com.allevel.yilutongxing.http.HttpAsyncTask;
import cn.com.allevel.yilutongxing.http.HttpRequest;
import cn.com.allevel.yilutongxing.http.ResultCallback;
import cn.com.allevel.yilutongxing.model.jsonModel.Project;
import cn.com.allevel.yilutongxing.userInterface.user.UserActivity;
import cn.com.allevel.yilutongxing.userInterface.web.WebBrowserActivity;
import cn.com.allevel.yilutongxing.util.DensityUtils;
import cn.com.allevel.yilutongxing.util.LogUtils;
import cn.com.allevel.yilutongxing.util.LoginChecker;
import cn.com.allevel.yilutongxing.util.PageStatManager;
import cn.com.allevel.yilutongxing.util.TextUtil;
import cn.com.allevel.yilutongxing.util.ViewUtil;
import cn.com.allevel.yilutongxing.util.VoteNotifier;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class DetailHeaderView extends RelativeLayout {

    private OnDetailListener listener;

    private Project project;

    private ViewPager cyclePager;
    /**
     * One indicator per real page, that is, per page-list entry other than the two wrap-around
     * copies.
     */
    private ImageView[] indicatorViews;
    private ViewPagerAdapter pagerAdapter;
    private ViewGroup indicatorContainer;
    private ProgressBar progressBar;

    private GifImageView voteAnim;
    private GifDrawable voteAnimDrawable;
    private Timer scrollTimer;
    private TimerTask scrollTask;

    private ImageView voteImage;

    private DisplayMetrics displayMetrics;

    /**
     * Written by the pager's touch listener and read by the handler, so a finger held on the pager
     * stops timer ticks from moving it.
     */
    private boolean autoScrollEnabled = true;

    private View coverButton;

    /**
     * Shared by loadCovers, which rebuilds it, and PageChangeListener, which uses its size to find
     * the two copy positions at index 0 and size minus 1.
     */
    private List<View> pageViews = new ArrayList<View>();

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is the only one sent, by the TimerTask in startAutoScroll; it moves
            // forward one page, and landing on the trailing copy is handled by PageChangeListener.
            if (msg.what == 1) {
                if (autoScrollEnabled) {
                    cyclePager.setCurrentItem(cyclePager
                            .getCurrentItem() + 1);
                }
            }
        }

    };

    public DetailHeaderView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_detail_header, this);

        coverButton = this.findViewById(R.id.coverButton);
        // Screen metrics come from whichever activity TApp reports as current, not from this
        // view's own context.
        Display display = TApp.getInstance()
                .getCurrentActivity()
                .getWindowManager()
                .getDefaultDisplay();
        displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        this.coverButton.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onVoteClick();
                    }
                }
        );

        voteImage = (ImageView) this.findViewById(R.id.voteImage);
        cyclePager = (ViewPager) findViewById(R.id.cyclePager);
        // The carousel area is sized square, screen width by screen width.
        ViewUtil.setLayoutSize(findViewById(R.id.cycleLayout), displayMetrics.widthPixels, displayMetrics.widthPixels);

        indicatorContainer = (ViewGroup) findViewById(R.id.llDetailVPIndicator);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        this.findViewById(R.id.showDetail).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openItemInfo();
                    }
                }
        );

        voteAnim = (GifImageView) this.findViewById(R.id.voteAnim);
        // Kept hidden until a vote plays the animation, and hidden again when its single loop
        // completes.
        voteAnim.setVisibility(View.INVISIBLE);
        try {
            voteAnimDrawable = new GifDrawable(getResources().openRawResource(R.raw.vote_anim));
            // With one loop, the drawable stops on its last frame, which is why playVoteAnim seeks
            // back to 0 before each start.
            voteAnimDrawable.setLoopCount(1);
            voteAnimDrawable.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted(int loopNumber) {
                    voteAnim.setVisibility(View.INVISIBLE);
                }
            });
            voteAnim.setImageDrawable(voteAnimDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 设置滚动图片
    private void setPages(List<View> pagerViews) {

        pagerAdapter = new ViewPagerAdapter(pagerViews);
        cyclePager.setAdapter(pagerAdapter);
        cyclePager.setOnPageChangeListener(new PageChangeListener());

        // DOWN turns auto-scroll off, and any other action, UP included, turns it back on. The
        // timer keeps running either way.
        cyclePager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        autoScrollEnabled = false;

                        break;
                    case MotionEvent.ACTION_UP:
                        autoScrollEnabled = true;
                        break;
                    default:

                        autoScrollEnabled = true;
                        break;
                }
                // Returning false leaves the event to the ViewPager, so swiping still works.
                return false;
            }
        });

        indicatorContainer.removeAllViews();
        // pagerViews must hold at least two entries, the two wrap-around copies, or this array
        // size is negative.
        indicatorViews = new ImageView[pagerViews.size() - 2];
        for (int i = 0; i < indicatorViews.length; i++) {

            ImageView indicatorView = new ImageView(getContext());
            indicatorView.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.dpToPx(20), DensityUtils.dpToPx(20)));

            indicatorViews[i] = indicatorView;

            if (i == 0) {
                indicatorViews[i].setBackgroundResource(
                        R.drawable.detail_circle_filled
                );
            } else {
                indicatorViews[i].setBackgroundResource(
                        R.drawable.detail_circular_ring
                );
            }

            // These params replace the 20dp size set above, so each dot is added as a 10dp square,
            // with 15 raw pixels of margin on each side.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(DensityUtils.dpToPx(10), DensityUtils.dpToPx(10)));
            params.leftMargin = 15;
            params.rightMargin = 15;
            indicatorContainer.addView(indicatorView, params);
        }
        // Index 1 is the real cover page, because index 0 is the copy of the last page.
        cyclePager.setCurrentItem(1);

        // startAutoScroll cancels any existing timer first, so reloading pages never leaves two
        // timers running.
        startAutoScroll();
    }

    private void openItemInfo() {
        // Does nothing until setProject has supplied a project.
        if (project == null) return;
        // Records event 145 before opening the project's info page, addressed by its id, in
        // WebBrowserActivity.
        PageStatManager.getInstance().recordEvent(getContext(), 145);

        Intent intent = new Intent();
        intent.setClass(getContext(), WebBrowserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("web_url",
                "https://app.example/app_server/page/itemInfo?i_id=" + project.getId()
        );
        intent.putExtras(bundle);
        TApp.getInstance().getCurrentActivity().startActivity(intent);
    }

    private void loadCovers() {
        pageViews.clear();

        // This is the real first page (the cover) and stays at index 1 after the
        // insert below.
        ImageView coverImage = new ImageView(getContext());
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage(project.getCoverUrl(), coverImage);
        pageViews.add(coverImage);

        // Held back here and appended last, as the trailing copy that PageChangeListener turns
        // into a jump back to index 1.
        ImageView coverCopyImage = new ImageView(getContext());
        coverCopyImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage(project.getCoverUrl(), coverCopyImage);

        List<String> coverUrls = new ArrayList<String>();
        if (!TextUtils.isEmpty(project.getCover1())) {
            coverUrls.add(project.getCover1());
        }
        if (!TextUtils.isEmpty(project.getCover2())) {
            coverUrls.add(project.getCover2());
        }
        if (!TextUtils.isEmpty(project.getCover3())) {
            coverUrls.add(project.getCover3());
        }

        if (coverUrls.size() > 0) {
            for (int i = 0; i < coverUrls.size(); i++) {
                String imageUrl = coverUrls.get(i);
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.getInstance().displayImage(imageUrl, imageView);
                pageViews.add(imageView);
                LogUtils.logInfo(imageUrl);
            }
        }
        // 显示项目视频
        if (!TextUtils.isEmpty(project.getYoukuVideoId()) && project.getYoukuVideoId().contains("youku")) {
            ImageView videoImage = new ImageView(getContext());
            videoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            videoImage.setImageResource(R.drawable.video_play_play);
            pageViews.add(videoImage);

            videoImage.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("youkuUrl", project.getYoukuVideoId());
                            Intent intent = new Intent(getContext(), PlayVideoActivity.class);
                            intent.putExtras(bundle);
                            TApp.getInstance().getCurrentActivity().startActivity(intent);
                        }
                    }

            );

        }

        // 在首位插入最后一页的副本，用于循环滚动
        if (!TextUtils.isEmpty(project.getYoukuVideoId()) && project.getYoukuVideoId().contains("youku")) {
            ImageView videoImage = new ImageView(getContext());
            videoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            videoImage.setImageResource(R.drawable.video_play_play);
            pageViews.add(0, videoImage);
        } else if (coverUrls.size() > 0) //首个图片
        {
            String imageUrl = coverUrls.get(coverUrls.size() - 1);
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(imageUrl, imageView);
            pageViews.add(0, imageView);
        } else {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(project.getCoverUrl(), imageView);
            pageViews.add(0, imageView);
        }

        // Final layout, for a cover plus two extra covers and no video: [copy of cover2, cover,
        // cover1, cover2, copy of cover], five pages and three indicators. With no extra covers
        // and no video it is three copies of the cover and a single indicator.
        pageViews.add(coverCopyImage);
        setPages(pageViews);
    }

    private void onVoteClick() {
        // Status 3901 sends a vote through VoteNotifier; any other status toggles a praise.
        if (project.getStatus() == 3901)
            vote();
        else
            praise();
    }

    private void praise() {

        HttpAsyncTask task = new HttpAsyncTask(
                HttpRequest.HttpMethod.POST,
                "/item/praise",
                getContext()
        );

        // The praise flag flips between 0 and 1 and the UI is redrawn before the request runs, and
        // the new value is sent as "type". The empty callback ignores the reply, so the local flag
        // stays flipped whatever the server answers.
        project.setIsPraise(project.getIsPraise() == 1 ? 0 : 1);
        task.addParam("type", project.getIsPraise());
        refreshVoteState();

        task.addParam("itemId", project.getId());
        task.execute();
        task.setListener(
                new ResultCallback() {
                    @Override
                    public void onResult(int code, String message, String result, Object extras) {

                    }
                }
        );
    }

    private void vote() {
        // VoteNotifier.vote returns whether the vote went ahead; only then do the animation and an
        // immediate redraw happen. The callback redraws again with the result and hides the
        // animation when the code is not 200.
        boolean votable = VoteNotifier.getInstance().vote(
                TApp.getInstance().getCurrentActivity(),
                project,
                new ResultCallback() {
                    @Override
                    public void onResult(int code, String message, String result, Object extras) {
                        refreshVoteState();
                        if (code != 200)
                            voteAnim.setVisibility(View.INVISIBLE);
                    }
                }
        );
        if (votable) {
            playVoteAnim();
            refreshVoteState();
        }

    }

    private void refreshVoteState() {
        if (project == null) return;
        switch (project.getStatus()) {
            // Only this status leaves the cover button visible; the icon switches to its selected
            // form once the user has at least one vote on the project.
            case 3901: // 投票中
                voteImage.setImageResource(
                        project.getMyVoteCount() > 0 ? R.drawable.ic_detail_tp_s : R.drawable.ic_detail_tp
                );
                break;
            case 3902: // 执行中
                // Hiding the cover button removes the only click path into onVoteClick, and the
                // animation view is given a static status image instead.
                coverButton.setVisibility(View.GONE);
                ((ImageView) this.findViewById(R.id.voteAnim)).setImageResource(R.drawable.ic_detail_zxz);
                voteImage.setImageResource(
                        project.getIsPraise() > 0 ? R.drawable.ic_detail_zxz_s : R.drawable.ic_detail_zxz
                );
                break;
            case 3903: // 已完成
                coverButton.setVisibility(View.GONE);
                ((ImageView) this.findViewById(R.id.voteAnim)).setImageResource(R.drawable.ic_detail_ywc);
                voteImage.setImageResource(
                        project.getIsPraise() > 0 ? R.drawable.ic_detail_ywc_s : R.drawable.ic_detail_ywc
                );
                break;
            // For any other status the icons are left as they are, and only the count and progress
            // bar below are updated.
            default:
        }

        TextView voteCount = (TextView) this.findViewById(R.id.voteCount);
        voteCount.setText(
                TextUtil.formatCount(project.getVoteCount())
        );
        int progress = 100;
        if (project.getPassLine() > 0) {
            // The multiply is done in long so that large vote counts cannot overflow int, and the
            // result is capped at 100. For example, 150 votes against a pass line of 400 gives
            // 15000 / 400 = 37. A pass line of 0 or less leaves the bar full.
            progress = (int) (project.getVoteCount() * 100L / project.getPassLine());
            if (progress > 100) progress = 100;
        }
        ProgressBar progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        progressBar.setProgress(progress);
    }

    private void playVoteAnim() {
        // Restarts from the first frame every time, since the single-loop drawable otherwise stays
        // on its final frame.
        voteAnimDrawable.seekTo(0);
        voteAnimDrawable.start();
        voteAnim.setVisibility(View.VISIBLE);
    }

    /**
     * selectedIndex is a real-page index, one less than the pager position, and an index outside
     * the array leaves every dot as a ring.
     */
    private void setImageBackground(int selectedIndex) {
        for (int i = 0; i < indicatorViews.length; i++) {
            if (i == selectedIndex) {
                indicatorViews[i].setBackgroundResource(R.drawable.detail_circle_filled);
            } else {
                indicatorViews[i].setBackgroundResource(R.drawable.detail_circular_ring);
            }
        }
    }

    /**
     * The first tick comes 2 seconds after the call and later ticks every 4 seconds; each one only
     * posts message 1, and the handler checks autoScrollEnabled.
     */
    public void startAutoScroll() {
        stopAutoScroll();
        scrollTimer = new Timer();
        scrollTask = new TimerTask() {
            @Override
            public void run() {
                handler.obtainMessage(1).sendToTarget();
            }
        };
        scrollTimer.schedule(scrollTask, 2000, 4000);
    }

    /**
     * Safe to call repeatedly; a cancelled Timer cannot be reused, so startAutoScroll always
     * builds a new one.
     */
    public void stopAutoScroll() {
        if (scrollTimer != null) {
            scrollTimer.cancel();
            scrollTimer = null;
            scrollTask = null;
        }
    }

    public Project getProject() {
        return project;
    }

    @Override
    protected void onAttachedToWindow() {
        // Restarts only once setPages has created an adapter that reports more than one page, so a
        // view attached before setProject runs no timer.
        if (pagerAdapter != null && pagerAdapter.getCount() > 1) {
            startAutoScroll();
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops ticks once the view leaves the window, so nothing keeps paging a detached header.
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    public void setListener(OnDetailListener listener) {
        this.listener = listener;
    }

    public void setProject(Project project) {
        this.project = project;
        // Author name, avatar and the avatar's click-through are set only when the project has a
        // user.
        if (project.getUser() != null) {
            ((TextView) this.findViewById(R.id.username)).setText(project.getUser().getNickname());
            ImageLoader.getInstance().displayImage(
                    project.getUser().getAvatar(),
                    (ImageView) this.findViewById(R.id.avatar),
                    TApp.getInstance().getAvatarDisplayOptions()
            );
            this.findViewById(R.id.avatar).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When LoginChecker.ensureLoggedIn returns true, the click ends here and
                    // UserActivity is not opened.
                    if (LoginChecker.ensureLoggedIn(getContext())) return;
                    Intent intent = new Intent(getContext(), UserActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putLong("userId", DetailHeaderView.this.project.getUser().getId());
                    intent.putExtras(bundle);
                    getContext().startActivity(intent);
                }
            });
        }

        ((TextView) this.findViewById(R.id.introduction)).setText(project.getIntroduction());
        ((TextView) this.findViewById(R.id.passline)).setText(TextUtil.formatCount(project.getPassLine()));
        ((TextView) this.findViewById(R.id.leftDays)).setText(String.valueOf(project.getDayNum()));
        ((TextView) this.findViewById(R.id.name)).setText(String.valueOf(project.getName()));
        ((TextView) this.findViewById(R.id.location)).setText(project.getAddress());

        String type = "其它";
        try {
            // Category ids are 1-based: id 1 reads itemType[0]. An id of 0 or beyond the array
            // throws, and the catch keeps the default label.
            type = Project.itemType[(int)project.getItemCategoryId() - 1];
        } catch (Exception e) {

        }

        ((TextView) this.findViewById(R.id.type)).setText(type);

        ((TextView) this.findViewById(R.id.budget)).setText(String.valueOf((int)project.getBudgetAmount()));

        // Pages must be built before refreshVoteState runs, and both read the project stored
        // above.
        loadCovers();
        refreshVoteState();
    }

    public interface OnDetailListener {
    }

    private final class PageChangeListener implements ViewPager.OnPageChangeListener {
        public void onPageScrollStateChanged(int state) {

        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        public void onPageSelected(int position) {
            if (pageViews.size() > 1) {
                // Position 0 is the leading copy: the pager jumps to the last real page at size
                // minus 2, and then the code falls through to select dot size minus 3. With five
                // pages, position 0 jumps to 3 and lights dot 2. The jump is animated only when
                // there are three pages, that is, one real page.
                if (position < 1) {
                    position = pageViews.size() - 2;
                    if (pageViews.size() == 3) {
                        cyclePager.setCurrentItem(position, true);
                    } else {
                        cyclePager.setCurrentItem(position, false);
                    }

                } else if (position > pageViews.size() - 2) {
                    if (pageViews.size() == 3) {
                        cyclePager.setCurrentItem(1, true);
                    } else {
                        cyclePager.setCurrentItem(1, false);
                    }

                    setImageBackground(0);
                    return;
                }

                setImageBackground(position - 1);
            }
        }
    }


}
