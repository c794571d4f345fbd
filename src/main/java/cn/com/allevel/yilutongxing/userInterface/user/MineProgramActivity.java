/*
 * Shows one user's projects, five per page, in a pull-to-refresh list, for the otherUserId passed
 * in the launching Intent. The first load, pull-down and pull-up all go through loadProjects,
 * which posts /my/item/list. Each page is added to ProjectCache and then handed to the adapter
 * along with the same append flag. The title and the add button depend on whether otherUserId
 * matches the logged-in uid, and otherwise on the gender extra.
 */
package cn.com.allevel.yilutongxing.userInterface.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.cache.ProjectCache;
import cn.com.allevel.yilutongxing.http.HttpAsyncTask;
import cn.com.allevel.yilutongxing.http.HttpRequest;
import cn.com.allevel.yilutongxing.http.ResultCallback;
import cn.com.allevel.yilutongxing.model.jsonModel.ItemsResponseMap;
import cn.com.allevel.yilutongxing.model.jsonModel.Project;
import cn.com.allevel.yilutongxing.userInterface.TActivity;
import cn.com.allevel.yilutongxing.userInterface.web.WebBrowserActivity;
import cn.com.allevel.yilutongxing.util.helper.ToastUtil;
import cn.com.allevel.yilutongxing.util.JsonUtils;
import cn.com.allevel.yilutongxing.util.LoginManager;
import cn.com.allevel.yilutongxing.view.pulltorefresh.PullToRefreshBase;
import cn.com.allevel.yilutongxing.view.pulltorefresh.PullToRefreshListView;

import java.util.List;

/**
 * 我的项目列表界面.
 */
public class MineProgramActivity extends TActivity implements
        PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * 列表界面.
     */
    private ListView listView;
    /**
     * 头标题.
     */
    private TextView titleView;

    /**
     * 添加按钮.
     */
    private ImageView plusButton;

    /**
     * 下拉刷新容器.
     */
    private PullToRefreshListView refreshListView;

    /**
     * 他人的数据.
     */
    private long otherUserId;

    /**
     * 他人的性别.
     */
    private String gender;

    /**
     * 项目列表Adapter.
     */
    private ProjectAdapter adapter;

    /**
     * 加载数据.
     */
    private void loadProjects(final boolean isAppend) {
        // Paging by offset: with 10 items already shown, a pull-up sends start=10 and count=5,
        // while a pull-down or the first load always sends start=0.
        HttpAsyncTask task = new HttpAsyncTask(HttpRequest.HttpMethod.POST,
                "/my/item/list", this);
        task.addParam("count", 5);
        task.addParam("start", isAppend ? adapter.getCount() : 0);
        task.addParam("otherUserId", otherUserId);
        task.execute();
        task.setListener(new ResultCallback() {

            @Override
            public void onResult(int code, String message, String result, Object extra) {
                // 结束刷新状态
                refreshListView.onRefreshComplete();
                // The refresh spinner is stopped before the code is checked, so a failed request
                // or an unparseable body still ends the pull state.
                if (code != 200) {
                    return;
                }

                ItemsResponseMap responseMap = JsonUtils
                        .fromJson(result, ItemsResponseMap.class);

                if (responseMap == null) {
                    return;
                }
                // Every page, first or appended, is added to the shared ProjectCache before the
                // adapter sees it.
                List<Project> items = responseMap.getItems();
                //加载到缓存
                ProjectCache.getInstance().addAll(items);

                // The same isAppend flag that chose the start offset is passed with the page, so
                // the adapter and the request agree on whether this is a reload or a continuation.
                adapter.setProjects(items, isAppend);
            }
        });

    }

    /**
     * 下拉刷新.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadProjects(false);
    }

    /**
     * 上拉加载更多.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadProjects(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        transparentStatusBar = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_program);
        plusButton = (ImageView) findViewById(R.id.ivMineProgramPlus);
        titleView = (TextView) findViewById(R.id.tvMineProgramTitle);

        Bundle bundle = getIntent().getExtras();
        // If the key is missing, the default is the field's current value, which is 0 for an unset
        // long.
        otherUserId = bundle.getLong("otherUserId", otherUserId);
        gender = bundle.getString("gender");

        //处理title
        if (otherUserId == LoginManager.getUid()) {
            // For the user's own list, the title is "my project" and the add button is visible.
            // The gender extra is not used here.
            titleView.setText(R.string.my_project);
            plusButton.setVisibility(View.VISIBLE);
            plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //发布项目
                    Intent intent = new Intent(MineProgramActivity.this,
                            WebBrowserActivity.class);
                    Bundle b = new Bundle();
                    // The add button opens the create page in WebBrowserActivity with the theme
                    // background colour and a divider flag.
                    b.putString("web_url", "https://portal.example/app_server/page/small/item/create");
                    b.putString("web_title", "发起创想");
                    b.putInt("web_bg_color", getResources().getColor(R.color.bbs_theme));
                    b.putBoolean("web_show_divider", true);
                    intent.putExtras(b);
                    startActivity(intent);
                }
            });

        } else {
            plusButton.setVisibility(View.INVISIBLE);
            // Only for another user: "0" gives the "his" title, "1" gives "hers", and any other
            // value or a missing gender gives the neutral title.
            if (gender != null) {
                if (gender.equals("0")) {
                    titleView.setText(R.string.his_project);
                } else if (gender.equals("1")) {
                    titleView.setText(R.string.her_project);
                } else {
                    titleView.setText(R.string.ta_project);
                }
            } else {
                titleView.setText(R.string.ta_project);
            }

        }
        refreshListView = (PullToRefreshListView) findViewById(R.id.listView);
        listView = refreshListView.getRefreshableView();

        titleView = (TextView) findViewById(R.id.tvMineProgramTitle);
        findViewById(R.id.ivMineProgramBack).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        // The adapter must exist before the first loadProjects, because the callback writes
        // results into it.
        adapter = new ProjectAdapter(this);
        listView.setAdapter(adapter);

        loadProjects(false);

        // The listener is attached after the first load starts, so only later pulls trigger extra
        // loads.
        refreshListView.setOnRefreshListener(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any toast still pending from the shared ToastUtil so it does not linger after
        // the screen closes.
        ToastUtil.getInstance().cancelToast();
    }

}
