/*
 * Fetches the ad list from "/pushMessage/list" in one request with no paging and shows it through
 * ADListAdapter. A pull-down refetches the whole list, while a pull-up starts no request. Tapping
 * an ad that has a page URL opens WebBrowserActivity on an ad page addressed by the ad's id,
 * titled with the ad's title. The adapter sits in a static field, shared by all instances and
 * replaced by the latest initViews.
 */
package cn.com.allevel.yilutongxing.userInterface.messege.ad;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.http.HttpAsyncTask;
import cn.com.allevel.yilutongxing.http.HttpRequest;
import cn.com.allevel.yilutongxing.http.ResultCallback;
import cn.com.allevel.yilutongxing.model.jsonModel.AD;
import cn.com.allevel.yilutongxing.userInterface.ItemEventListener;
import cn.com.allevel.yilutongxing.userInterface.TActivity;
import cn.com.allevel.yilutongxing.userInterface.web.WebBrowserActivity;
import cn.com.allevel.yilutongxing.util.JsonUtils;
import cn.com.allevel.yilutongxing.util.helper.ToastUtil;
import cn.com.allevel.yilutongxing.view.pulltorefresh.PullToRefreshBase;
import cn.com.allevel.yilutongxing.view.pulltorefresh.PullToRefreshListView;

import java.util.Arrays;

/**
 * Lists pushed ads. They load once in onCreate and again only through loadAds().
 */
public class ADListActivity extends TActivity implements View.OnClickListener, ItemEventListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {
    private ListView listView;
    public static ADListAdapter adapter;
    public PullToRefreshListView refreshListView;

    private void initViews() {
        findViewById(R.id.titleBack).setOnClickListener(this);
        refreshListView = findViewById(R.id.listView);
        listView = refreshListView.getRefreshableView();
        adapter = new ADListAdapter(this);
        listView.setAdapter(adapter);
        adapter.setItemEventListener(this);
        refreshListView.setOnRefreshListener(this);
    }

    @Override
    public void onItemEvent(View sender, int position, int event, Object extra) {
        AD ad = adapter.getAd(position);
        // pageUrl only decides whether a tap opens anything; the page loaded is built from the ad
        // id.
        if (TextUtils.isEmpty(ad.getPageUrl())) return;
        Intent intent = new Intent(this, WebBrowserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("web_url", "https://app-server.example/app_server/page/ad.htm?adId=" + ad.getId());
        bundle.putString("web_title", ad.getTitle());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadAds();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    public void loadAds() {
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(HttpRequest.HttpMethod.POST, "/pushMessage/list", this);
        httpAsyncTask.execute();
        httpAsyncTask.setListener(new ResultCallback() {
            @Override
            public void onResult(int code, String message, String result, Object extra) {
                // Ends the refresh indicator before the code check, so it also stops when the
                // request fails.
                refreshListView.onRefreshComplete();
                if (code != 200) return;
                AD[] ads = JsonUtils.fromJson(result, AD[].class);
                // An empty response returns before setAds, so the ads already on screen stay
                // instead of being cleared.
                if (ads == null || ads.length <= 0) return;
                adapter.setAds(Arrays.asList(ads));
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titleBack:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so it is in place when TActivity's onCreate runs.
        transparentStatusBar = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_list);
        // initViews must run first, because the loadAds callback uses refreshListView and adapter.
        initViews();
        loadAds();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ToastUtil.getInstance().cancelToast();
    }
}
