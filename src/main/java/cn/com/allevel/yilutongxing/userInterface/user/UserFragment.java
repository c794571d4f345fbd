/*
 * Shows a user's profile page: a pull-to-refresh list topped by a UserHeader, switching between
 * the user's collected projects and their forum replies. initViews shows a loading dialog, builds
 * the views in bindViews and, when a positive user id was set through setUserId, fires loadLists
 * and loadUserInfo. Both requests share the dataLoaded flag, so the dialog closes once the second
 * of their responses arrives. Pull-down reloads the profile and both lists from the start, and
 * pull-up appends the next page of both lists. The header's tab state decides which adapter backs
 * the list and where a row tap leads, while scrolling fades in the title bar and hides the share
 * and setting buttons.
 */
package cn.com.allevel.yilutongxing.userInterface.user;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.TApp;
import cn.com.allevel.yilutongxing.cache.ProjectCache;
import cn.com.allevel.yilutongxing.http.HttpAsyncTask;
import cn.com.allevel.yilutongxing.http.HttpRequest;
import cn.com.allevel.yilutongxing.http.ResultCallback;
import cn.com.allevel.yilutongxing.model.jsonModel.ItemsResponseMap;
import cn.com.allevel.yilutongxing.model.jsonModel.PostReply;
import cn.com.allevel.yilutongxing.model.jsonModel.Project;
import cn.com.allevel.yilutongxing.model.jsonModel.User;
import cn.com.allevel.yilutongxing.userInterface.ItemEventListener;
import cn.com.allevel.yilutongxing.userInterface.TFragment;
import cn.com.allevel.yilutongxing.userInterface.detail.DetailActivity;
import cn.com.allevel.yilutongxing.userInterface.detail.ProjectDetailLauncher;
import cn.com.allevel.yilutongxing.userInterface.setting.SettingActivity;
import cn.com.allevel.yilutongxing.userInterface.web.WebBrowserActivity;
import cn.com.allevel.yilutongxing.util.DensityUtils;
import cn.com.allevel.yilutongxing.util.JsonUtils;
import cn.com.allevel.yilutongxing.util.LoginManager;
import cn.com.allevel.yilutongxing.util.Md5Util;
import cn.com.allevel.yilutongxing.util.PreferenceHelper;
import cn.com.allevel.yilutongxing.util.ShareUtils;
import cn.com.allevel.yilutongxing.util.helper.LoadingDialog;
import cn.com.allevel.yilutongxing.util.helper.ToastUtil;
import cn.com.allevel.yilutongxing.view.dialog.ShareDialog;
import cn.com.allevel.yilutongxing.view.pulltorefresh.PullToRefreshBase;
import cn.com.allevel.yilutongxing.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class UserFragment extends TFragment implements View.OnClickListener,AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {
    private ProjectAdapter projectAdapter;
    private PostReplyAdapter replyAdapter;
    private LoadingDialog loadingDialog;
    private boolean dataLoaded;  //判断数据是否已经加载
    private PullToRefreshListView listView;
    private UserHeader header;
    private TextView userNameView;
    private ImageView shareButton,settingButton;
    /**
     * Id of the profile being shown; -1 until setUserId is called, and initViews loads nothing
     * unless it is above zero. Comparing it with LoginManager.getUid() decides whether owner-only
     * controls appear.
     */
    private long userId = -1;
    /**
     * Initial tab handed to the header in bindViews (1 shows the project adapter, anything else
     * the reply adapter); after that the header's own type is what counts, so setType only matters
     * before the views are built.
     */
    private int type = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateLayout(inflater, container, savedInstanceState, R.layout.fragment_user);
    }

    @Override
    protected void initViews() {
        // The dialog stays up until both the list and user-info responses have come back; see the
        // dataLoaded handling in their callbacks.
        loadingDialog = LoadingDialog.create(getActivity(), "加载中...");
        loadingDialog.show();
        bindViews();
        // bindViews must run first, because the callbacks touch listView, header and the adapters
        // it creates.
        if (userId > 0) {
            loadLists(false);
            loadUserInfo();
        }
    }

    /**
     * Only stores the id; it must be set before initViews, because changing it later reloads
     * nothing by itself.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadUserInfo();
        loadLists(false);
    }

    /**
     * Requests the user's collected projects and their forum replies, 20 per page each. With
     * addNew false both start at 0; with addNew true each starts at its own adapter's current
     * count, so 40 loaded projects give start 40. addNew is passed on to the adapters so they can
     * tell a reload from an appended page.
     */
    public void loadLists(final boolean addNew) {
        HttpAsyncTask task = new HttpAsyncTask(
                HttpRequest.HttpMethod.POST,
                "/my/collection/item/list",
                getActivity());
        if (addNew)
            task.addParam("start", projectAdapter.getCount());
        else
            task.addParam("start", 0);
        PackageInfo packageInfo = null;
        try {
            packageInfo = TApp.getInstance().getPackageManager().getPackageInfo(TApp.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = packageInfo != null ? packageInfo.versionName : "";
        // Request signature: MD5 of the stored onlyOneKey, the user id, the app versionName and a
        // trailing 1, joined by slashes; if the package lookup failed, the version part is empty.
        // The same value is reused for the replies request below.
        String sign = Md5Util.md5(PreferenceHelper.getInstance().getString("onlyOneKey") + "/" + userId + "/" + version + "/1");
        task.addParam("sign", sign);
        task.addParam("otherUserId", userId);
        task.addParam("count", 20);
        task.execute();
        task.setListener(new ResultCallback() {
            @Override
            public void onResult(int status, String message, String data, Object extra) {
                // Stops the pull-to-refresh spinner on every response, failed ones included.
                listView.onRefreshComplete();
                // The list and user-info callbacks share this flag: whichever answers first only
                // sets it, and the second finds it true and dismisses the loading dialog.
                if (dataLoaded) {
                    dataLoaded = true;
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.cancel();
                    }
                } else {
                    dataLoaded = true;
                }
                // On a non-200 status the current list is left as it is.
                if (status != 200)
                    return;
                try {
                    ItemsResponseMap listsResponse = JsonUtils.fromJson(data, ItemsResponseMap.class);
                    if (listsResponse == null)
                        return;
                    List<Project> projects = listsResponse.getItems();
                    // Loaded projects are also added to ProjectCache before being shown.
                    ProjectCache.getInstance().addAll(projects);
                    projectAdapter.setProjects(projects, addNew);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The replies request runs on its own and touches neither the loading dialog nor the
        // refresh spinner.
        HttpAsyncTask eventTask = new HttpAsyncTask(
                HttpRequest.HttpMethod.POST,
                "/user/bbs/events",
                getActivity());
        if (addNew)
            eventTask.addParam("start", replyAdapter.getCount());
        else
            eventTask.addParam("start", 0);
        eventTask.addParam("sign", sign);
        eventTask.addParam("userId",userId);
        eventTask.addParam("count", 20);
        eventTask.execute();
        eventTask.setListener(new ResultCallback() {
            @Override
            public void onResult(int status, String message, String data, Object extra) {
                if (status != 200) {
                    return;
                }
                try {
                    // This endpoint returns a bare JSON array; a null parse result still hands an
                    // empty list to the adapter.
                    PostReply[] replys = JsonUtils.fromJson(data,PostReply[].class);
                    List<PostReply> replyList = new ArrayList<PostReply>();
                    if (replys != null) {
                        for (PostReply postReply:replys) {
                            replyList.add(postReply);
                        }
                    }
                    replyAdapter.setReplies(replyList,addNew);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Loading more appends to both lists, not only the visible one, and leaves the profile as
        // it is.
        loadLists(true);
    }

    /**
     * 主页界面
     */
    public void bindViews() {
        listView = findView(R.id.listView);
        listView.setOnRefreshListener(this);
        findView(R.id.titleBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        userNameView = findView(R.id.userName);
        projectAdapter = new ProjectAdapter(getActivity());
        replyAdapter = new PostReplyAdapter(getActivity());
        header = new UserHeader(getContext());
        settingButton = findView(R.id.setting);
        settingButton.setOnClickListener(this);
        shareButton = findView(R.id.share);
        shareButton.setOnClickListener(this);
        // Share and setting appear only on the logged-in user's own page.
        int visible = userId == LoginManager.getUid() ? View.VISIBLE : View.GONE;
        shareButton.setVisibility(visible);
        settingButton.setVisibility(visible);
        header.setType(type);
        // Fixed 375dp height, so the list reserves that space above the first row.
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(375f)));
        // Called only when the header's tab actually changes; it reads the new type back from the
        // header and swaps the list's adapter, so each tab keeps its own loaded rows.
        header.setOnViewClickListener(new ItemEventListener() {
            @Override
            public void onItemEvent(View view, int position, int event, Object data) {
                if (header.getType() == 1) {
                    listView.setAdapter(projectAdapter);
                } else {
                    listView.setAdapter(replyAdapter);
                }
            }
        });
        // The header takes list position 0, which the item click handler below relies on.
        listView.getRefreshableView().addHeaderView(header);
        if (header.getType() == 1)
            listView.setAdapter(projectAdapter);
        else
            listView.setAdapter(replyAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so data rows are offset by one: tapping position 3
                // opens adapter item 2.
                if (position == 0) return;
                if (header.getType() == 1) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putLong("itemId", projectAdapter.getItemId(position-1));
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
                    Bundle bundle = new Bundle();
                    PostReply reply = replyAdapter.getReply(position-1);
                    bundle.putString("web_url",reply.getPageUrl());
                    bundle.putString("web_title",reply.getPostName());
                    bundle.putBoolean("open_in_new_activity",true);
                    bundle.putInt("web_bg_color",getResources().getColor(R.color.bbs_theme));
                    bundle.putBoolean("web_show_divider",false);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (header == null) return;
                // Fades the title bar in as the header scrolls away: the first 50dp of scrolling
                // changes nothing, and the next 150dp ramp alpha from 0 to 1. Example: with the
                // header scrolled 125dp up, (125 - 50) / 150 = 0.5, giving alpha 0.5.
                float y = -header.getY();
                y -= DensityUtils.dpToPx(50f);
                float ratio = DensityUtils.dpToPx(150f);
                y = y < 0 ? 0 : y;
                y = y < ratio ? y : ratio;
                y /= ratio;
                findView(R.id.titleLayout).setAlpha(y);
                // From half opacity on, share and setting are hidden; on another user's page they
                // stay hidden at every scroll position.
                int visible = y >= 0.5 || userId != LoginManager.getUid() ? View.GONE : View.VISIBLE;
                settingButton.setVisibility(visible);
                shareButton.setVisibility(visible);
            }
        });
    }

    /**
     * Fetches the profile, signed the same way as loadLists, and fills the header and the title's
     * user name.
     */
    public void loadUserInfo() {
        HttpAsyncTask task = new HttpAsyncTask(HttpRequest.HttpMethod.POST, "/user/info", getActivity());
        PackageInfo packageInfo = null;
        try {
            packageInfo = TApp.getInstance().getPackageManager().getPackageInfo(TApp.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = packageInfo != null ? packageInfo.versionName : "";
        task.addParam("sign", Md5Util.md5(PreferenceHelper.getInstance().getString("onlyOneKey") + "/" + userId + "/" + version + "/1"));
        task.addParam("otherUserId", userId);
        task.execute();
        task.setListener(new ResultCallback() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onResult(int status, String message, String data, Object extra) {
                listView.onRefreshComplete();
                if (dataLoaded) {
                    dataLoaded = true;
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.cancel();
                    }
                } else {
                    dataLoaded = true;
                }
                if (status != 200) {
                    // A 500 status is reported as a missing user; other failures pass silently.
                    if (status == 500) {
                        ToastUtil.getInstance().showToast(getActivity(), getString(R.string.user_not_exist));
                    }
                    return;
                }
                User user = JsonUtils.fromJson(data, User.class);
                if (user == null)
                    return;
                // On the logged-in user's own page the fresh profile replaces the one LoginManager
                // holds, which onResume later shows.
                if (userId == LoginManager.getUid()) {
                    LoginManager.getInstance().saveUser(user);
                }
                header.setUser(user);
                userNameView.setText(user.getNickname());
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Only the setting and share buttons are routed here; other ids fall through with no
        // effect.
        switch (v.getId()) {
            case R.id.setting:
                intent = new Intent(getContext(), SettingActivity.class);
                getContext().startActivity(intent);
                break;
            case R.id.share:
                ShareDialog dialog = new ShareDialog(getContext());
                dialog.setOnShareListener(new ShareDialog.OnShareListener() {
                    @Override
                    public void onShare(int target) {
                        ShareUtils.shareAppLink(target);
                    }
                });
                dialog.show();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ProjectDetailLauncher.launch(getActivity(), projectAdapter.getProject(position));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With the flag cleared, the next pair of responses again needs both to arrive before the
        // dialog is dismissed.
        dataLoaded = false;
        // Shows the stored logged-in user straight away on the own page; header must already
        // exist, so bindViews has to have run before this.
        if (userId == LoginManager.getUid()) {
            header.setUser(LoginManager.getInstance().getUser());
        }
    }
}
