/*
 * Drives the search screen: an input box, cancel and search buttons, and a ListView backed by
 * SearchAdapter. initViews reads keyword, searchType and themeColor once to run the first search,
 * fill the box, color the adapter and pick a hint, so values set after it runs reach none of
 * these. Each search posts the key to /app/search. A 200 response that parses is handed to the
 * adapter, which then rebuilds its rows. Row clicks open a project, a user page or a post's web
 * page, and a title's more link opens a new SearchActivity limited to that group with the same
 * keyword and color.
 */
package cn.com.allevel.yilutongxing.userInterface.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.http.HttpAsyncTask;
import cn.com.allevel.yilutongxing.http.HttpRequest;
import cn.com.allevel.yilutongxing.http.ResultCallback;
import cn.com.allevel.yilutongxing.model.jsonModel.Post;
import cn.com.allevel.yilutongxing.model.jsonModel.Project;
import cn.com.allevel.yilutongxing.model.jsonModel.SearchResponseMap;
import cn.com.allevel.yilutongxing.model.jsonModel.User;
import cn.com.allevel.yilutongxing.userInterface.ItemEventListener;
import cn.com.allevel.yilutongxing.userInterface.TFragment;
import cn.com.allevel.yilutongxing.userInterface.detail.ProjectDetailLauncher;
import cn.com.allevel.yilutongxing.userInterface.user.UserActivity;
import cn.com.allevel.yilutongxing.userInterface.web.WebBrowserActivity;
import cn.com.allevel.yilutongxing.util.JsonUtils;

public class SearchFragment extends TFragment {
	private EditText searchEditText;
	private String keyword;
	private ListView listView;
	private SearchAdapter adapter;
	private ItemEventListener itemListener;
	private int searchType=-1;
	private int themeColor=-1;
	private void search(String key) {
		
		// The key is stored before the empty check, so the more link forwards the last searched
		// text even if it was empty.
		keyword=key;
		
		// Null or empty input clears the rows without sending a request.
		if(TextUtils.isEmpty(key)){
			adapter.clear();
			return;
		}
		
		HttpAsyncTask httpTask = new HttpAsyncTask(HttpRequest.HttpMethod.POST, "/app/search", getContext());
		httpTask.addParam("str", key);
		// Only the first page of up to 100 results is asked for. The type is searchType, which is
		// -1 unless set.
		httpTask.addParam("start", 0);
		httpTask.addParam("type", searchType);
		httpTask.addParam("count", 100);
		httpTask.execute();

		httpTask.setListener(new ResultCallback() {
			@Override
			public void onResult(int code, String message, String result, Object extras) {
				// A non-200 code or an unparsable body leaves the current results on screen.
				if (code != 200) {
					return;
				}
				
				SearchResponseMap infoMap = JsonUtils.fromJson(result, SearchResponseMap.class);
				if (infoMap == null) {
					return;
				}

				// rebuildItems must follow, because setSearchResults only fills the source lists
				// and does not notify the list.
				adapter.setSearchResults(infoMap);
				adapter.rebuildItems();
			}
		});
	}
	
	private void searchFromInput(){
		search(searchEditText.getText().toString());
	}

	@Override
	protected void initViews() {
		adapter = new SearchAdapter(getContext());
		adapter.setThemeColor(themeColor);
		
		listView = (ListView) findView(R.id.listView);
		listView.setAdapter(adapter);
		
		// search reads only its argument, so it can run here before searchEditText is looked up
		// further down.
		search(keyword);
		
		findView(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden before the cancel event is reported with the data
				// "cancel".
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
				if(itemListener!=null){
					itemListener.onItemEvent(v, 0, 0, "cancel");
				}
			}
		});
		
		findView(R.id.search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchFromInput();
			}
		});
		
		adapter.setItemEventListener(new ItemEventListener() {
			@Override
			public void onItemEvent(View v, int index, int type, Object data) {
				// data is cast according to the type the adapter reported. A failed cast or launch
				// is only printed, and the click does nothing.
				try{
					if(type==1){// project
						Project project = (Project) data;
						ProjectDetailLauncher.launch(getActivity(), project);
					}else if(type==0){// user
						User user = (User) data;
						
						Intent intent = new Intent(getActivity(), UserActivity.class);
						Bundle bundle = new Bundle();
						bundle.putLong("userId", user.getId());
						intent.putExtras(bundle);
						startActivity(intent);
					}else if(type==2){ // post
						Intent intent=new Intent(getActivity(), WebBrowserActivity.class);
						Bundle bundle =  new Bundle();
						Post post = (Post) data;
						bundle.putString("web_url",  post.getPageUrl());
						bundle.putString("web_title", post.getName());
						bundle.putBoolean("open_in_new_activity",true);
						bundle.putInt("web_bg_color", getResources().getColor(R.color.bbs_theme));
						bundle.putBoolean("web_show_divider", false);
						intent.putExtras(bundle);
						startActivity(intent);
					}else if(type==-1){
						// The adapter passes titleType boxed as an Integer, which is unboxed here
						// and becomes the new screen's search type.
						int titleType = (int)data;
						Intent intent = new Intent(getActivity(), SearchActivity.class);
						intent.putExtra("color", themeColor);
						intent.putExtra("type", titleType);
						// This is the last searched text, which may differ from what is currently
						// typed in the box.
						intent.putExtra("key", keyword);
						startActivity(intent);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		
		searchEditText = (EditText) findView(R.id.editText);
		searchEditText.setText(keyword);
		searchEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The search fires only on key release, and returning true consumes that release.
				// The key press itself returns false.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					searchFromInput();
					return  true;
				}
				return false;
			}
		});
		String hint;
		switch(searchType){
		case 0://用户
			hint="\u8f93\u5165\u5173\u952e\u5b57\u67e5\u627e\u4eba";
			break;
		case 1://创想
			hint="\u8f93\u5165\u5173\u952e\u5b57\u67e5\u627e\u521b\u60f3";
			break;
		case 2://贴子
			hint="\u8f93\u5165\u5173\u952e\u5b57\u67e5\u627e\u5e16\u5b50";
			break;
		default:
			hint="\u8f93\u5165\u5173\u952e\u5b57\u67e5\u627e\u521b\u60f3\u3001\u4eba\u3001\u5e16\u5b50";
			break;
		}
		searchEditText.setHint(hint);
	}
	
	
	public void setItemListener(ItemEventListener itemListener) {
		this.itemListener = itemListener;
	}
	
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setSearchType(int searchType) {
		this.searchType = searchType;
	}

	public void setThemeColor(int themeColor) {
		this.themeColor = themeColor;
	}

	/**
	 * Posts to a Handler on the calling thread's looper and, after 100 ms, focuses the box and
	 * shows the keyboard. It needs initViews to have assigned searchEditText first.
	 */
	public void focusSearchInput(){
		//延迟后再弹出软键盘
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				searchEditText.setFocusable(true);
				searchEditText.setFocusableInTouchMode(true);
				searchEditText.requestFocus();

				InputMethodManager inputManager = (InputMethodManager) searchEditText.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(searchEditText, 0);
				
			}
		}, 100);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		return inflateLayout(inflater, container, savedInstanceState, R.layout.fragment_search);
	}
}
