/*
 * Shows a project's closing report in a WebView and lets the user share it. onCreateView reads the
 * project id, title and cover from the host activity's intent and fills a missing title from
 * ProjectCache. Only for a non-zero id does it wire the share button and load the report page. The
 * share button opens a ShareDialog, whose chosen target id goes to shareProject.
 * setUserVisibleHint logs a statistics page visit, but only after onCreate has run.
 */
package cn.com.allevel.yilutongxing.userInterface.detail;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.cache.ProjectCache;
import cn.com.allevel.yilutongxing.model.jsonModel.Project;
import cn.com.allevel.yilutongxing.util.ShareUtils;
import cn.com.allevel.yilutongxing.view.dialog.ShareDialog;

import com.baidu.mobstat.StatService;

/**
 * 结项报告
 */
public class ProjectReportFragment extends Fragment {

	private WebView webView;
	private long itemId;
	private String shareUrl;
	private LinearLayout closureContainer;
	private String itemTitle, coverImage;
	private boolean isCreated = false;

	public void initShareButton(View view) {
		view.findViewById(R.id.fbShareCloseProjectReport).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ShareDialog dialog = new ShareDialog(getActivity());
				dialog.setOnShareListener(new ShareDialog.OnShareListener() {

					@Override
					public void onShare(int resId) {

						shareProject(resId);

					}

				});
				dialog.show();

			}

		});

	}

	public void shareProject(int resId) {

		// Uses the shareUrl, title and cover set in onCreateView; until that has run they are
		// null.
		ShareUtils.shareLink(shareUrl, itemTitle, "点击查看项目详情！", coverImage, resId);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Marks that onCreate has run, so setUserVisibleHint, which a pager can call earlier,
		// skips statistics until then.
		isCreated = true;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_project_report, container, false);

		closureContainer = (LinearLayout)rootView.findViewById(R.id.llWebViewOfClosure);
		// Bundle.getLong returns 0 when the key is absent, which leaves the fragment without a web
		// view or share button below.
		itemId = getActivity().getIntent().getExtras().getLong("itemId");
		itemTitle = getActivity().getIntent().getStringExtra("itemTitle");
		coverImage = getActivity().getIntent().getStringExtra("mainImg");
		// The project launcher passes only the id; the title and cover then come from the cached
		// project.
		Project project = ProjectCache.getInstance().get(itemId);
		// The cover is replaced together with the title, and both stay null when the cache has no
		// entry for the id.
		if (itemTitle == null && project != null) {
			itemTitle = project.getName();
			coverImage = project.getCoverUrl();
		}

		if (itemId != 0) {

			initShareButton(rootView);

			webView = (WebView) rootView.findViewById(R.id.wvClosureProgectReport);
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDefaultTextEncodingName("UTF-8");
			// 设置webview自适应手机屏幕
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);

			// The shared link differs from the displayed page only in its type parameter, 2
			// instead of 1.
			shareUrl = "https://app.example/app_server/item/text.htm?itemId=" + itemId + "&type=2";
			webView.loadUrl("https://app.example/app_server/item/text.htm?" + "itemId=" + itemId + "&type=1");
			// Setting a WebViewClient keeps link navigation inside this WebView; its two overrides
			// add nothing beyond the base behaviour.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);

				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);

				}

			});

		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// the web view only exists when an item id was passed
		if (webView != null) {
			closureContainer.removeView(webView);
			webView.removeAllViews();
			webView.destroy();
		}

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (!isCreated) {
			return;
		}

		if (isVisibleToUser) {
			// Start and end are recorded together, so each time the page becomes visible it counts
			// as one visit.
			StatService.onPageStart(getActivity(), "结项报告");
			StatService.onPageEnd(getActivity(), "结项报告");
		}

	}

}
