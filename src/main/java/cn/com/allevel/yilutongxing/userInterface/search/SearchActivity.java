/*
 * Shows a single SearchFragment in the layout container, configured from the launch extras: a
 * theme color, a search type and a keyword. The fragment reports its cancel button through the
 * listener given here, and any such event closes the screen through backToApp.
 */
package cn.com.allevel.yilutongxing.userInterface.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.userInterface.ItemEventListener;
import cn.com.allevel.yilutongxing.userInterface.TActivity;

public class SearchActivity extends TActivity{
	private String keyword;
	/**
	 * Stays -1 when there is no intent or no "type" extra, and is passed to the fragment unchanged
	 * as its search type.
	 */
	private int type=-1;
	private int color=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		Intent intent = getIntent();
		if(intent!=null){
			// The theme red resource is the fallback when no "color" extra is given. The same
			// value tints the container and themes the fragment.
			color = intent.getIntExtra("color", getResources().getColor(R.color.theme_red));
			this.findViewById(R.id.layout).setBackgroundColor(color);
			keyword = intent.getStringExtra("key");
			type = intent.getIntExtra("type",-1);
		}
		
		SearchFragment searchFragment = new SearchFragment();
		searchFragment.setThemeColor(color);
		searchFragment.setSearchType(type);
		searchFragment.setKeyword(keyword);
		searchFragment.setItemListener(new ItemEventListener() {
			@Override
			public void onItemEvent(View v, int index, int type, Object data) {
				backToApp();
			}
		});
		replaceFragment(R.id.layout, searchFragment, "search",
				false, TransitionType.NULL);
	}

}
