/*
 * Home screen fragment that shows a pull-to-refresh project list under a header holding an
 * auto-cycling banner pager, a collapsible filter grid, a search overlay and a one-time tip
 * sequence. refreshData sends two POST requests. The project response fills ProjectCache and the
 * ordered projectIds list, which ProjectListAdapter turns back into rows. The banner response
 * builds bannerViews with a copy of the last banner in front and a copy of the first at the end. A
 * Timer ticks bannerHandler every five seconds, PageChangeListener jumps from the copies to the
 * matching real pages, and onPause and onResume stop and restart that timer.
 */
package cn.com.allevel.yilutongxing.userInterface.center;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.cache.ProjectCache;
import cn.com.allevel.yilutongxing.http.HttpAsyncTask;
import cn.com.allevel.yilutongxing.http.HttpRequest;
import cn.com.allevel.yilutongxing.http.ResultCallback;
import cn.com.allevel.yilutongxing.model.jsonModel.Banner;
import cn.com.allevel.yilutongxing.model.jsonModel.ItemsResponseMap;
import cn.com.allevel.yilutongxing.model.jsonModel.Project;
import cn.com.allevel.yilutongxing.model.jsonModel.ResponseMap;
import cn.com.allevel.yilutongxing.userInterface.ItemEventListener;
import cn.com.allevel.yilutongxing.userInterface.TFragment;
import cn.com.allevel.yilutongxing.userInterface.search.SearchFragment;
import cn.com.allevel.yilutongxing.userInterface.web.WebBrowserActivity;
import cn.com.allevel.yilutongxing.util.DensityUtils;
import cn.com.allevel.yilutongxing.util.JsonUtils;
import cn.com.allevel.yilutongxing.util.LogUtils;
import cn.com.allevel.yilutongxing.util.LoginManager;
import cn.com.allevel.yilutongxing.util.PreferenceHelper;
import cn.com.allevel.yilutongxing.util.ViewUtil;
import cn.com.allevel.yilutongxing.view.image.CoverImageLoader;
import cn.com.allevel.yilutongxing.view.pulltorefresh.PullToRefreshBase;
import cn.com.allevel.yilutongxing.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifImageView;

/**
 * 首页
 */
public class OldMainFragment extends TFragment implements PullToRefreshBase.OnRefreshListener2 {
    /**
     * use query result cache id list;
     */
    private List<Long> projectIds = new ArrayList<>();

    private PullToRefreshListView pullListView;
    private ProjectListAdapter itemAdapter;

    private View filterLayout; //filter panel
    private TextView filterName;
    private GridView filterGrid;
    private FilterAdapter filterAdapter;
    /**
     * Tracks whether the filter panel is at its tall 210dp height or its short 50dp height; the
     * filter button click flips it.
     */
    private boolean filterExpanded;

    private View searchLayout;  //search input view
    private SearchFragment searchFragment; //search result

    /**
     * Login state at the last refresh; a change reloads the data on resume
     */
    private boolean cachedUserState;


    // header
    private ViewPager bannerPager;
    private BannerPagerAdapter bannerAdapter;
    /**
     * The same list object is handed to setupBanner, so PageChangeListener reads the adapter's
     * page count from its size. It holds the real banners plus two copies, or nothing.
     */
    private List<View> bannerViews = new ArrayList<>(); //header views
    private Timer bannerTimer;  //timer to auto switch
    private TimerTask bannerTask;
    /**
     * Cleared while a finger is down or moving on the pager, and set again on any other touch
     * action or any list scroll state change, so timer ticks during a drag are ignored.
     */
    private boolean autoScrollEnabled = true; //enable auto scroll

    /**
     * Auto switch task handler
     */
    private Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message code 1 is acted on. startBannerTimer's task sends it from the Timer
            // thread, so the pager is changed on the thread this Handler was created on.
            if (msg.what == 1) {
                if (autoScrollEnabled) {
                    // Moves one page forward. Landing on the trailing copy of the first banner
                    // makes PageChangeListener jump back to page 1.
                    bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1);
                }
            }
        }
    };


    /**
     * Rebuilds the pager adapter over the given list each time, so calling this again replaces the
     * adapter instead of reusing the old one. The timer is restarted here, while resumed, no matter
     * how many pages there are.
     */
    private void setupBanner(List<View> views) {
        bannerAdapter = new BannerPagerAdapter(views);
        bannerPager.setAdapter(bannerAdapter);
        bannerPager.setOnPageChangeListener(new PageChangeListener());
        bannerPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // UP, CANCEL and every other action fall to the default branch and turn auto
                // scroll back on.
                switch (ev.getAction()) {
                    // when user touch viewpager，disable auto scroll
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE: {
                        autoScrollEnabled = false;
                        break;
                    }
                    default: {
                        autoScrollEnabled = true;
                        break;
                    }
                }
                // still need to handler other event
                return false;
            }
        });
        // start at first view position, we fake array is len+2;
        // we fake them in next/previous item mode;
        bannerPager.setCurrentItem(1);
        // Page 1 is the first real banner, because page 0 is the copy of the last one. While paused
        // the timer waits for onResume to start it.
        if (isResumed()) {
            startBannerTimer();
        }
    }

    /**
     * update header
     *
     * @param banners
     */
    private void showBanners(List<Banner> banners) {
        // An empty list returns here with bannerViews emptied and setupBanner not called;
        // loadBanners already returns before this on an empty list.
        bannerViews.clear();
        if (banners.size() == 0) {
            return;
        }

        // the  last banner item in the head；when slide to first, will go back to last one；
        Banner lastBanner = banners.get(banners.size() - 1);
        // Index 0 holds a copy of the last banner. Example: banners A, B, C become C', A, B, C,
        // A', five views in all. Neither copy gets a click listener, because the pager jumps off
        // them when they are selected.
        GifImageView gifImageView = new GifImageView(getActivity());
        gifImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        CoverImageLoader.loadImage(lastBanner.getImageUrl(), gifImageView);
        bannerViews.add(gifImageView);

        //banner real item
        for (int i = 0; i < banners.size(); ++i) {
            final Banner item = banners.get(i);
            String url = item.getImageUrl();
            gifImageView = new GifImageView(getActivity());
            gifImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            CoverImageLoader.loadImage(url, gifImageView);
            // Each real page opens its own banner's link in WebBrowserActivity, titled with the
            // banner text. The listener captures the final item, so every page keeps its own
            // banner.
            gifImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("web_url", item.getLinkUrl());
                    bundle.putString("web_title", item.getText());
                    bundle.putBoolean("open_in_new_activity", true);
                    bundle.putInt("web_bg_color", getResources().getColor(R.color.bbs_theme));
                    bundle.putBoolean("web_show_divider", true);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            bannerViews.add(gifImageView);
            LogUtils.logInfo(url);
        }
        // put first image to last one, so swiping past the last real image shows the first again
        Banner firstBanner = banners.get(0);
        gifImageView = new GifImageView(getActivity());
        gifImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        CoverImageLoader.loadImage(firstBanner.getImageUrl(), gifImageView);
        bannerViews.add(gifImageView);


        //show real images
        setupBanner(bannerViews);
    }


    private final class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // With n real banners there are n+2 views. Example n=3: pages 0..4; selecting 0 (copy
            // of C) jumps to 3 (real C), and selecting 4 (copy of A) jumps to 1 (real A).
            if (bannerViews.size() > 1) {
                if (position < 1) { //position is before the first real page, jump to the last real page
                    int index = bannerViews.size() - 2;
                    // With one real banner the views are copy, A, copy; index is 1, so both copies
                    // lead to page 1, and the move is animated instead of instant.
                    if (bannerViews.size() == 3) { // only one real image；
                        bannerPager.setCurrentItem(index, true); //swipe image
                    } else {
                        bannerPager.setCurrentItem(index, false); //Avoid to show fake head or tail images
                    }
                } else if (position > (bannerViews.size() - 2)) {
                    if (bannerViews.size() == 3) {
                        bannerPager.setCurrentItem(1, true);
                    } else {
                        bannerPager.setCurrentItem(1, false);
                    }
                }
            }
        }

    }


    /**
     * Opens a fixed creation page in WebBrowserActivity. Unlike the banner pages, it does not set
     * open_in_new_activity.
     */
    private void launchDreamPage() {
        Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("web_url", "https://server.example/app_server/page/small/item/create");
        bundle.putString("web_title", "发起创想");
        bundle.putInt("web_bg_color", getResources().getColor(R.color.bbs_theme));
        bundle.putBoolean("web_show_divider", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void loadProjects() {
        // Always asks for the first 200 projects from offset 0. There is no paging, since
        // onPullUpToRefresh does nothing.
        HttpAsyncTask httpTask = new HttpAsyncTask(HttpRequest.HttpMethod.POST, "/item/list/v3", context);
        httpTask.addParam("start", 0);
        httpTask.addParam("count", 200);
        // Each mask is sent only when it is greater than zero, so a zero mask applies no filter on
        // that field.
        int type = filterAdapter.getSelectedMask();
        if (type > 0) {
            httpTask.addParam("types", type);
        }

        int state = filterAdapter.getExtraSelectedMask();
        if (state > 0) {
            httpTask.addParam("statuses", state);
        }

        // fire-up net task
        httpTask.execute();
        httpTask.setListener(new ResultCallback() {
            @Override
            public void onResult(int statusCode, String message, String responseBody, Object extras) {
                // Ends the pull indicator before any check, so a failed, empty or unparseable
                // response still stops the refresh animation.
                pullListView.onRefreshComplete();
                if (statusCode != 200) {
                    return;
                }

                if (responseBody == null) {
                    return;
                }

                try {
                    ItemsResponseMap responseMap = JsonUtils.fromJson(responseBody, ItemsResponseMap.class);
                    if (responseMap == null) {
                        return;
                    }
                    // Saved under the voting_last_image preference key on every response that
                    // parses.
                    PreferenceHelper.getInstance().putString("voting_last_image", responseMap.getAddUrl());
                    // Cache the project id list
                    projectIds.clear();
                    List<Project> projects = responseMap.getItems();
                    for (int i = 0; i < projects.size(); ++i) {
                        // Full projects go into ProjectCache keyed by id, while only the ids stay
                        // here in server order. The adapter looks each id up again, so a project
                        // missing from the cache is left out of the rows.
                        ProjectCache.getInstance().put(projects.get(i).getId(), projects.get(i));
                        projectIds.add(projects.get(i).getId());
                    }

                    itemAdapter.refreshProjects(projectIds);
                } catch (Exception e) {
                    // Any exception while parsing or caching is printed and swallowed, and the
                    // adapter is not refreshed.
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadBanners() {
        // The banner request carries no parameters. A missing or empty banner list leaves the
        // current pager as it is.
        HttpAsyncTask httpTask = new HttpAsyncTask(HttpRequest.HttpMethod.POST, "/app/banner/up", context);
        httpTask.execute();
        httpTask.setListener(new ResultCallback() {
            @Override
            public void onResult(int statusCode, String message, String responseBody, Object extras) {
                if (statusCode != 200) {
                    return;
                }

                if (responseBody == null) {
                    return;
                }

                try {
                    ResponseMap responseMap = JsonUtils.fromJson(responseBody, ResponseMap.class);
                    if (responseMap == null) {
                        return;
                    }
                    List<Banner> banners = responseMap.getAppBanners();
                    if (banners == null || banners.size() == 0) {
                        return;
                    }
                    showBanners(banners);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    protected void initViews() {
        //初始化布局控件
        pullListView = (PullToRefreshListView) findView(R.id.listView);
        // The fragment itself receives pull events, and only pull-down does anything.
        pullListView.setOnRefreshListener(this);

        // header view
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_main_header, null);
        // The banner pager and the filter panel live in this list header, so they scroll away with
        // the projects.
        pullListView.getRefreshableView().addHeaderView(headerView);

        // add a footer spacer
        View footerView = new View(getContext());
        // A blank footer at least 100dp tall adds space after the last row.
        footerView.setMinimumHeight(DensityUtils.dpToPx(100));
        pullListView.getRefreshableView().addFooterView(footerView);


        // item list
        itemAdapter = new ProjectListAdapter(getContext());
        pullListView.getRefreshableView().setAdapter(itemAdapter);

        //init filter
        filterName = (TextView) headerView.findViewById(R.id.filterName);
        filterGrid = (GridView) headerView.findViewById(R.id.filterGrid);
        filterAdapter = new FilterAdapter(getContext());
        // The event object is the chosen filter's label, and an empty label shows the fixed all
        // label instead. Every selection reloads projects with the adapter's current masks.
        filterAdapter.setItemEventListener(new ItemEventListener() {
            @Override
            public void onItemEvent(View v, int index, int event, Object o) {
                String filterName = (String) o;
                if (filterName.length() > 0) {
                    OldMainFragment.this.filterName.setText(filterName);
                } else {
                    OldMainFragment.this.filterName.setText("全部");
                }
                loadProjects();
            }
        });
        // The starting label is set directly here and does not come from filterAdapter.
        filterName.setText("求花中");
        filterGrid.setAdapter(filterAdapter);

        //init banner view
        bannerPager = (ViewPager) headerView.findViewById(R.id.cyclePager);
        int screenWidth = ViewUtil.getScreenWidth(getActivity());
        // Pager height is half the screen width; for example, 1080px wide gives 540px tall.
        ViewUtil.setLayoutSizeFloat(bannerPager, screenWidth, 1.0f * screenWidth / 2);


        filterLayout = headerView.findViewById(R.id.filterLayout);
        // The panel starts at the collapsed 50dp height, matching filterExpanded starting false.
        ViewUtil.setLayoutSize(filterLayout, screenWidth, DensityUtils.dpToPx(50));
        headerView.findViewById(R.id.filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterExpanded) {
                    ViewUtil.animateHeightTo(filterLayout, DensityUtils.dpToPx(50));
                } else {
                    ViewUtil.animateHeightTo(filterLayout, DensityUtils.dpToPx(210));
                }
                filterExpanded = !filterExpanded;
            }
        });

        //when list scroll state changes, re enable auto scroll
        pullListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state change, including the list coming to rest, turns banner auto
                // scroll back on.
                autoScrollEnabled = true;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });


        findView(R.id.launchDream).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchDreamPage();
            }
        });

        searchLayout = findView(R.id.searchLayout);

        // The search fragment is placed into searchLayout. Picking a result hides that overlay,
        // and the search button shows it and focuses the input.
        searchFragment = new SearchFragment();
        searchFragment.setItemListener(new ItemEventListener() {
            @Override
            public void onItemEvent(View v, int index, int event, Object o) {
                searchLayout.setVisibility(View.INVISIBLE);
            }
        });
        findView(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchLayout.setVisibility(View.VISIBLE);
                searchFragment.focusSearchInput();
            }
        });
        replaceFragment(R.id.searchLayout, searchFragment, "search", false);


        // Starts both requests before the tips are set up; their results arrive asynchronously.
        refreshData();
        final View tipLayout = findView(R.id.tipLayout);
        final View tip1 = findView(R.id.tip1);
        final View tip2 = findView(R.id.tip2);
        final View tip3 = findView(R.id.tip3);
        // The flag is written as soon as the tips are shown, so they appear on one launch only,
        // even if the user never taps through them.
        if (PreferenceHelper.getInstance().getBoolean("has_tip_main_shown1")) {
            tipLayout.setVisibility(View.GONE);
        } else {
            PreferenceHelper.getInstance().putBoolean("has_tip_main_shown1", true);
            tipLayout.setVisibility(View.VISIBLE);
            // Each tap steps from tip1 to tip2 to tip3, and a tap while tip3 shows hides the whole
            // layout.
            tipLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tip1.getVisibility() == View.VISIBLE) {
                        tip1.setVisibility(View.INVISIBLE);
                        tip2.setVisibility(View.VISIBLE);
                    } else if (tip2.getVisibility() == View.VISIBLE) {
                        tip2.setVisibility(View.INVISIBLE);
                        tip3.setVisibility(View.VISIBLE);
                    } else {
                        tipLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        refreshData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    public void startBannerTimer() {
        // Cancels any running timer first, so repeated calls from setupBanner and onResume never
        // leave two timers ticking.
        stopBannerTimer();
        bannerTimer = new Timer();
        bannerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, so it only posts message 1 for bannerHandler to
                // act on.
                bannerHandler.obtainMessage(1).sendToTarget();
            }
        };
        // First tick after 5 seconds, then one every 5 seconds.
        bannerTimer.schedule(bannerTask, 5000, 5000);
    }

    public void stopBannerTimer() {
        if (bannerTimer != null) {
            bannerTimer.cancel();
            // A cancelled Timer cannot take new tasks, so it is dropped here and startBannerTimer
            // builds a fresh one.
            bannerTimer = null;
            bannerTask = null;
        }
    }


    public void refreshData() {
        // The login state is recorded before the requests, so onResume can tell whether it has
        // changed since.
        cachedUserState = LoginManager.isLoggedIn();
        loadProjects();
        loadBanners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateLayout(inflater, container, savedInstanceState, R.layout.fragment_main_old);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopBannerTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A login change reloads everything from the server. Otherwise rows are rebuilt from
        // ProjectCache, so changes to cached projects since the last bind show up.
        if (cachedUserState != LoginManager.isLoggedIn()) {
            refreshData();
        } else {
            itemAdapter.refreshProjects(projectIds);
        }
        // bannerAdapter stays null until banners first load, and showBanners only ever gives it
        // three or more pages.
        if (bannerAdapter != null && bannerAdapter.getCount() > 1) {
            startBannerTimer();
        }
    }
}
