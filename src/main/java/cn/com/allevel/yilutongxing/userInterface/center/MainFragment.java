/*
 * Shows a home screen with a list of projects loaded from the server, a banner and the user's oil
 * count. The list can be narrowed by a type mask from the filter grid and by a status tab.
 * initViews wires every listener and then calls reload. reload records the login state, requests
 * the project list and the banner, and, for a logged-in user, requests user info whose oil value
 * goes into VoteNotifier. The fragment observes VoteNotifier only between onResume and onPause, so
 * oil changes redraw the count only while the screen is active. Loaded projects are put in
 * ProjectCache, and the adapter is refreshed from the list of their ids.
 */
package cn.com.allevel.yilutongxing.userInterface.center;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.TApp;
import cn.com.allevel.yilutongxing.cache.ProjectCache;
import cn.com.allevel.yilutongxing.http.HttpAsyncTask;
import cn.com.allevel.yilutongxing.http.HttpRequest;
import cn.com.allevel.yilutongxing.http.ResultCallback;
import cn.com.allevel.yilutongxing.model.jsonModel.Banner;
import cn.com.allevel.yilutongxing.model.jsonModel.ItemsResponseMap;
import cn.com.allevel.yilutongxing.model.jsonModel.Project;
import cn.com.allevel.yilutongxing.model.jsonModel.ResponseMap;
import cn.com.allevel.yilutongxing.model.jsonModel.User;
import cn.com.allevel.yilutongxing.userInterface.ItemEventListener;
import cn.com.allevel.yilutongxing.userInterface.TFragment;
import cn.com.allevel.yilutongxing.userInterface.detail.DetailActivity;
import cn.com.allevel.yilutongxing.userInterface.search.SearchActivity;
import cn.com.allevel.yilutongxing.userInterface.web.WebBrowserActivity;
import cn.com.allevel.yilutongxing.util.DensityUtils;
import cn.com.allevel.yilutongxing.util.JsonUtils;
import cn.com.allevel.yilutongxing.util.LoginManager;
import cn.com.allevel.yilutongxing.util.PreferenceHelper;
import cn.com.allevel.yilutongxing.util.TextUtil;
import cn.com.allevel.yilutongxing.util.ViewUtil;
import cn.com.allevel.yilutongxing.util.VoteNotifier;
import cn.com.allevel.yilutongxing.util.helper.ToastUtil;
import cn.com.allevel.yilutongxing.view.image.CoverImageLoader;
import cn.com.allevel.yilutongxing.view.pulltorefresh.PullToRefreshBase;
import cn.com.allevel.yilutongxing.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import pl.droidsonroids.gif.GifImageView;

/**
 * Pull-to-refresh calls onRefresh on this fragment, and as an Observer it receives update calls
 * from VoteNotifier while it is registered.
 */
public class MainFragment extends TFragment implements PullToRefreshBase.OnRefreshListener,
        Observer {

    // 界面元素
    private PullToRefreshListView listView;
    private ProjectListAdapter adapter;
    private TextView filterName;
    private TextView oilCount;
    private GridView filterGrid;
    private FilterAdapter filterAdapter;
    private View filterLayout;

    /**
     * Ids of the last loaded list, in server order. The list is cleared and refilled only after a
     * response parses successfully, and onResume hands it back to the adapter without a new
     * request.
     */
    private List<Long> itemIds = new ArrayList<Long>();

    // 是否登录
    private boolean loggedIn;
    // 筛选结构是否展开
    private boolean filterExpanded;

    @Override
    protected void initViews() {

        listView = findView(R.id.listView);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 项目详情
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                Bundle bundle = new Bundle();
                // The id comes from the adapter at the clicked position and is passed to the
                // detail screen under the key "itemId".
                bundle.putLong("itemId", adapter.getItemId(position));
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        });

        adapter = new ProjectListAdapter(getContext());
        listView.getRefreshableView().setAdapter(adapter);

        // 首页banner对应的服务端链接
        bannerView = findView(R.id.banner);
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bannerLink stays null until loadBanner receives at least one banner, so taps
                // before that do nothing.
                if (!TextUtils.isEmpty(bannerLink)) {
                    Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("web_url", bannerLink);
                    bundle.putBoolean("web_fullscreen", false);
                    bundle.putBoolean("open_in_new_activity", true);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
            }
        });

        filterName = findView(R.id.filterName);

        filterGrid = findView(R.id.filterGrid);
        filterAdapter = new FilterAdapter(getContext());
        filterAdapter.setItemEventListener(new ItemEventListener() {
            @Override
            public void onItemEvent(View view, int position, int event, Object selectedNames) {
                // The listener delivers the selected names as a String. An empty string means no
                // type is selected and is shown as "全部". Every change reloads the list, which
                // reads the new mask from filterAdapter.
                String filter = (String) selectedNames;
                if (filter.length() > 0) {
                    filterName.setText(filter);
                } else {
                    filterName.setText("全部");
                }
                loadItems();
            }
        });
        filterName.setText("全部");
        filterGrid.setAdapter(filterAdapter);

        int screenWidth = ViewUtil.getScreenWidth(getActivity());
        filterLayout = findView(R.id.filterLayout);
        // The panel starts in the collapsed state at 90dp, matching the initial false value of
        // filterExpanded.
        ViewUtil.setLayoutSize(filterLayout, screenWidth, DensityUtils.dpToPx(90));
        findView(R.id.filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target height is chosen before the flag flips: from collapsed (false) the
                // panel animates to 180dp and the flag becomes true.
                ViewUtil.animateHeightTo(filterLayout, DensityUtils.dpToPx(filterExpanded ? 90 : 180));
                filterExpanded = !filterExpanded;
            }
        });

        // Keeps the banner at a 284:583 ratio of screen width using integer division; for example,
        // 1080px gives 1080*284/583 = 526px.
        ViewUtil.setLayoutSize(findView(R.id.banner), screenWidth, screenWidth * 284 / 583);

        // 进入搜索
        findView(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SearchActivity.class);
                intent.putExtra("color", Color.WHITE);
                intent.putExtra("type", 1);
                intent.putExtra("key", "");
                startActivity(intent);
            }
        });

        // 项目数据
        reload();

        // 返回
        findView(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        statusAllView = findView(R.id.statusAll);
        statusVoteView = findView(R.id.statusVote);
        statusExecuteView = findView(R.id.statusExecute);
        statusFinishView = findView(R.id.statusFinish);
        oilCount = findView(R.id.oilCount);

        findView(R.id.statusAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values 7, 1, 2 and 4 are sent unchanged as the statuses request parameter,
                // and selectStatus highlights the tab that matches each one.
                selectStatus(7);
            }
        });
        findView(R.id.statusVote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectStatus(1);
            }
        });
        findView(R.id.statusExecute).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectStatus(2);
            }
        });
        findView(R.id.statusFinish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectStatus(4);
            }
        });

    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // A pull refreshes everything reload does: the list, the banner and, when logged in, the
        // user info.
        reload();
    }

    @Override
    public void onLoadMore(PullToRefreshBase refreshView) {

    }

    public void reload() {

        // 标记登录状态
        loggedIn = LoginManager.isLoggedIn();

        // 重新加载
        loadItems();
        loadBanner();

        if (loggedIn) {
            // 查询用户数据
            HttpAsyncTask infoTask = new HttpAsyncTask(HttpRequest.HttpMethod.POST,
                    "/user/simple/info", TApp.getInstance());
            infoTask.addParam("userId", LoginManager.getUid());
            infoTask.execute();
            infoTask.setListener(new ResultCallback() {
                @Override
                public void onResult(int code, String msg, String results, Object tag) {
                    // On a non-200 result the user sees a toast and the stored oil value is left
                    // unchanged.
                    if (code != 200) {
                        ToastUtil.getInstance().showToast(getActivity(), "网络已断开！");
                        return;
                    }

                    // 刷新界面
                    try {
                        User user = JsonUtils.fromJson(results, User.class);
                        // The parsed oil value is stored through updateOil, which is the
                        // same value refreshOilCount reads back and divides by 10000. A parse
                        // failure is ignored, so the stored value stays as it was.
                        VoteNotifier.getInstance().updateOil(user.getOil());
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateLayout(inflater, container, savedInstanceState, R.layout.fragment_main);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with addObserver in onResume, so VoteNotifier changes no views while the fragment
        // is paused.
        VoteNotifier.getInstance().deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        VoteNotifier.getInstance().addObserver(this);

        // A changed login state triggers a full reload. Otherwise the current ids are re-rendered
        // without any network request.
        if (loggedIn != LoginManager.isLoggedIn()) {
            reload();
        } else {
            adapter.refreshProjects(itemIds);
        }

        // Called directly because oil changes made while paused were not observed.
        refreshOilCount();
    }

    @Override
    public void update(Observable observable, Object o) {
        refreshOilCount();
    }

    private GifImageView bannerView;

    private String bannerLink;


    private TextView statusAllView;
    private TextView statusVoteView;
    private TextView statusExecuteView;
    private TextView statusFinishView;

    // 选择项目状态
    private int statusFilter = 1;

    /**
     * Resets all four tabs to 16sp gray, then enlarges the tab matching status to 18sp red. An
     * unmatched value leaves every tab gray, but it is still stored and still triggers a reload.
     */
    private void selectStatus(int status) {
        this.statusFilter = status;

        int grayColor = getResources().getColor(R.color.text_light_gray);
        int redColor = getResources().getColor(R.color.theme_red);

        statusAllView.setTextSize(16);
        statusAllView.setTextColor(grayColor);
        statusVoteView.setTextSize(16);
        statusVoteView.setTextColor(grayColor);
        statusExecuteView.setTextSize(16);
        statusExecuteView.setTextColor(grayColor);
        statusFinishView.setTextSize(16);
        statusFinishView.setTextColor(grayColor);

        switch (status) {
            case 1:
                statusVoteView.setTextSize(18);
                statusVoteView.setTextColor(redColor);
                break;
            case 2:
                statusExecuteView.setTextSize(18);
                statusExecuteView.setTextColor(redColor);
                break;
            case 4:
                statusFinishView.setTextSize(18);
                statusFinishView.setTextColor(redColor);
                break;
            case 7:
                statusAllView.setTextSize(18);
                statusAllView.setTextColor(redColor);
                break;
            default:
                break;
        }

        // 取项目清单
        loadItems();
    }

    // 加载项目清单
    private void loadItems() {
        // 加载首页项目清单接口
        HttpAsyncTask task = new HttpAsyncTask(HttpRequest.HttpMethod.POST,
                "/item/list/v3", context);
        // Each request asks for offset 0 and count 200, and onLoadMore does nothing, so only this
        // one page is ever requested.
        task.addParam("start", 0);
        task.addParam("count", 200);

        // 加载筛选
        int mask = filterAdapter.getSelectedMask();
        // A mask of 0 means no type is selected, so the types parameter is left out entirely.
        if (mask > 0) {
            task.addParam("types", mask);
        }

        // 加载项目状态
        task.addParam("statuses", statusFilter);
        task.execute();
        task.setListener(new ResultCallback() {
            @Override
            public void onResult(int resultCode, String resultMsg, String resultJson, Object tag) {
                // Ends the refresh animation before any check, so it also stops on an error, an
                // empty response or a parse failure.
                listView.onRefreshComplete();

                if (resultCode != 200) {
                    return;
                }

                if (resultJson == null) {
                    return;
                }

                try {
                    ItemsResponseMap result = JsonUtils.fromJson(resultJson, ItemsResponseMap.class);
                    if (result == null) {
                        return;
                    }

                    // Saves the response's addUrl under the "voting_last_image" preference on
                    // every successful parse.
                    PreferenceHelper.getInstance().putString("voting_last_image", result.getAddUrl());

                    // Clearing happens only after a successful parse, so a failed request keeps
                    // the previous list on screen.
                    itemIds.clear();

                    List<Project> items = result.getItems();
                    if (items != null) {
                        for (int i = 0; i < items.size(); i++) {
                            // 缓存区
                            ProjectCache.getInstance().put(items.get(i).getId(), items.get(i));
                            itemIds.add(items.get(i).getId());
                        }
                    }

                    // 重新刷新界面
                    adapter.refreshProjects(itemIds);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 加载页面banner数据
    private void loadBanner() {
        HttpAsyncTask task = new HttpAsyncTask(HttpRequest.HttpMethod.POST,
                "/app/banner/up", context);
        task.execute();
        task.setListener(new ResultCallback() {
            @Override
            public void onResult(int resultCode, String resultMsg, String resultJson, Object tag) {
                if (resultCode != 200) {
                    return;
                }

                if (resultJson == null) {
                    return;
                }

                try {
                    ResponseMap responseMap = JsonUtils.fromJson(resultJson, ResponseMap.class);
                    if (responseMap == null) {
                        return;
                    }

                    // 更新banner
                    List<Banner> banners = responseMap.getAppBanners();
                    // Only the first banner is used, for both the image and the link.
                    if (banners != null && banners.size() > 0) {
                        CoverImageLoader.loadImage(banners.get(0).getImageUrl(), bannerView);
                        bannerLink = banners.get(0).getLinkUrl();
                    } else {
                        // An empty or missing banner list falls back to the bundled image.
                        bannerView.setImageResource(R.drawable.image_banner);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void refreshOilCount() {
        long storedOil = VoteNotifier.getInstance().getOil();
        // Integer division truncates: a stored value of 25000 shows 2, and anything below 10000
        // shows 0.
        long oil = storedOil / 10000;
        oilCount.setText(TextUtil.formatCount(oil));
    }
}
