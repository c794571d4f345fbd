/*
 * Shows a pull-to-refresh list of comment replies fetched from "/itemComment/reply/lists" 40 at a
 * time. The first load and a pull-down ask from offset 0, while a pull-up asks from the adapter's
 * current count, and the loadMore flag travels with the page to the adapter. Tapping a comment
 * whose itemDynamicId is 0 or less fetches the item from "/item/info", stores it in ProjectCache
 * and opens its detail screen. The adapter sits in a static field, so it refers to the one built
 * by the latest instance's initViews.
 */
package cn.com.allevel.yilutongxing.userInterface.messege;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.cache.ProjectCache;
import cn.com.allevel.yilutongxing.http.HttpAsyncTask;
import cn.com.allevel.yilutongxing.http.HttpRequest;
import cn.com.allevel.yilutongxing.http.ResultCallback;
import cn.com.allevel.yilutongxing.model.jsonModel.Comment;
import cn.com.allevel.yilutongxing.model.jsonModel.DetailResponseMap;
import cn.com.allevel.yilutongxing.model.jsonModel.Project;
import cn.com.allevel.yilutongxing.userInterface.ItemEventListener;
import cn.com.allevel.yilutongxing.userInterface.TActivity;
import cn.com.allevel.yilutongxing.userInterface.detail.CommentAdapter;
import cn.com.allevel.yilutongxing.userInterface.detail.ProjectDetailLauncher;
import cn.com.allevel.yilutongxing.util.JsonUtils;
import cn.com.allevel.yilutongxing.util.LogUtils;
import cn.com.allevel.yilutongxing.util.helper.ToastUtil;
import cn.com.allevel.yilutongxing.view.pulltorefresh.PullToRefreshBase;
import cn.com.allevel.yilutongxing.view.pulltorefresh.PullToRefreshListView;

import java.util.Arrays;

public class CommentListActivity extends TActivity implements View.OnClickListener, ItemEventListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {
    private ListView listView;
    /**
     * Static, so it is shared by all instances and replaced each time initViews runs.
     */
    public static CommentAdapter adapter;
    public PullToRefreshListView refreshListView;

    private void initViews() {
        findViewById(R.id.ivCommentBack).setOnClickListener(this);
        refreshListView = findViewById(R.id.lvCommentFirstRank);
        listView = refreshListView.getRefreshableView();
        adapter = new CommentAdapter(this);
        listView.setAdapter(adapter);
        adapter.setItemEventListener(this);
        refreshListView.setOnRefreshListener(this);
    }

    public void openItemDetail(int position) {
        // POSTs the tapped comment's itemId; a non-200 code or a null parse result leaves the
        // screen as it is.
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(HttpRequest.HttpMethod.POST, "/item/info", this);
        httpAsyncTask.addParam("itemId", adapter.getComment(position).getItemId());
        httpAsyncTask.execute();
        httpAsyncTask.setListener(new ResultCallback() {
            @Override
            public void onResult(int code, String message, String result, Object extra) {
                if (code != 200) return;
                try {
                    DetailResponseMap detailResponse = JsonUtils.fromJson(result, DetailResponseMap.class);
                    if (detailResponse == null) {
                        return;
                    }
                    Project project = detailResponse.getItem();
                    // Stores the project in ProjectCache under its id before launching the detail
                    // screen with it.
                    ProjectCache.getInstance().addIfAbsent(project.getId(), project);
                    ProjectDetailLauncher.launch(CommentListActivity.this, project);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onItemEvent(View sender, int position, int event, Object extra) {
        // Only comments without a dynamic open the item detail
        Comment comment = adapter.getComment(position);
        // Comments with a positive itemDynamicId are ignored here; 0 or any negative value opens
        // the item.
        if (comment.getItemDynamicId() <= 0L) {
            openItemDetail(position);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadComments(false);
    }

    public void loadComments(final boolean loadMore) {
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(HttpRequest.HttpMethod.POST, "/itemComment/reply/lists", this);
        // With 40 comments on screen, a pull-up asks start 40; a pull-down or the first load asks
        // start 0.
        httpAsyncTask.addParam("start", loadMore ? adapter.getCount() : 0);
        httpAsyncTask.addParam("count", 20 * 2);
        httpAsyncTask.execute();
        httpAsyncTask.setListener(new ResultCallback() {
            @Override
            public void onResult(int code, String message, String result, Object extra) {
                // Ends the refresh indicator before the code check, so it stops on failed requests
                // as well.
                refreshListView.onRefreshComplete();
                if (code != 200) return;
                LogUtils.logInfo("----消息中评论--" + "CommentListActivity" + "--谁评论了我--获得数据--loadData-->>>" + result);
                Comment[] comments = JsonUtils.fromJson(result, Comment[].class);
                // An empty or unparsable page leaves the list unchanged, so a pull-down that
                // returns nothing keeps the old comments.
                if (comments == null || comments.length <= 0) {
                    return;
                }
                adapter.setComments(Arrays.asList(comments), loadMore);
            }
        });
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadComments(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivCommentBack:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so it is already in place when TActivity's onCreate runs.
        transparentStatusBar = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        // initViews must run before loadComments, because the callback uses refreshListView and
        // adapter.
        initViews();
        loadComments(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the shared toast so it does not linger after this screen closes.
        ToastUtil.getInstance().cancelToast();
    }
}
