/*
 * Shows two user lists for one user id in a swipeable pager, one fragment built with type 0 and
 * one with type 1, and keeps the two tab headers styled to match the visible page. The starting
 * intent must carry "page" (the tab to open on) and "userId". initViews reads both, builds the
 * fragments and then wires the pager. Tab taps and swipes both end in a page change, and
 * onPageSelected repaints the tabs. A search button opens the search screen, and closing the
 * screen cancels any pending toast.
 */
package cn.com.allevel.yilutongxing.userInterface.friends;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.userInterface.TActivity;
import cn.com.allevel.yilutongxing.userInterface.search.SearchActivity;
import cn.com.allevel.yilutongxing.util.helper.ToastUtil;
import cn.com.allevel.yilutongxing.view.MyViewPager.IsTouchScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class FriendsActivity extends TActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{
	private TextView attentionTab;
	private TextView fansTab;
	private IsTouchScrollViewPager pager;
	private FriendsPagerAdapter pagerAdapter;
	/**
	 * Starting tab index taken from the intent; only 0 and 1 match the two fragments built below.
	 */
	private int page;
	/**
	 * Each UsersFragment reads this same extra from this activity's intent on its own.
	 */
	private long userId;
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_friends);
		
		initViews();
	}
	
	public void initViews() {
		// The starting intent must carry extras, since bundle is used without a null check.
		Bundle bundle = getIntent().getExtras();
		page = bundle.getInt("page");
		userId=bundle.getLong("userId");
		
		findViewById(R.id.ivMineAttentionBack).setOnClickListener(this);
		attentionTab=((TextView)findViewById(R.id.tvMineAttationAttation));
		fansTab=((TextView)findViewById(R.id.tvMineAttationFans));
		findViewById(R.id.tvMineAttationAttation).setOnClickListener(this);
		findViewById(R.id.tvMineAttationFans).setOnClickListener(this);
		findViewById(R.id.search).setOnClickListener(this);
		
		pager=(IsTouchScrollViewPager)findViewById(R.id.vpMineAttentionAndFans);
		
		// 创建Fragment的List集合
		List<Fragment> fragments = new ArrayList<Fragment>();
		// 创建UsersFragment的实例
		UsersFragment attentionsFragment=new UsersFragment();
		attentionsFragment.setType(0);
		fragments.add(attentionsFragment);
		
		UsersFragment fansFragment=new UsersFragment();
		fansFragment.setType(1);
		fragments.add(fansFragment);
		
		pagerAdapter = new FriendsPagerAdapter(getSupportFragmentManager(), fragments);
		pager.setAdapter(pagerAdapter);
		// The page-change listener is attached only at the end of this method, so this first
		// selection does not reach onPageSelected. For page 1 the tabs are restyled by hand below,
		// and page 0 gets no restyling here.
		pager.setCurrentItem(page);
		if(page==1){
			attentionTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_rect_part_left_white));
			fansTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_rect_part_right_red));
			attentionTab.setTextColor(getResources().getColor(R.color.theme_red));
			fansTab.setTextColor(getResources().getColor(R.color.white));
		}
		pager.setOnPageChangeListener(this);
		pager.setIsScrollble(true);
	}
	

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	
	@Override
	public void onPageSelected(int index) {
		// Index 0 highlights the attention tab with a red background and white text, and index 1
		// does the same for the fans tab. Any other index changes nothing, and the adapter only
		// has these two pages.
		switch (index) {
			case 0:
				attentionTab.setBackgroundResource(R.drawable.circle_rect_part_left_red);
				fansTab.setBackgroundResource(R.drawable.circle_rect_part_right_white);
				attentionTab.setTextColor(this.getResources().getColor(R.color.white));
				fansTab.setTextColor(this.getResources().getColor(R.color.theme_red));
			break;
			case 1:
				attentionTab.setBackgroundResource(R.drawable.circle_rect_part_left_white);
				fansTab.setBackgroundResource(R.drawable.circle_rect_part_right_red);
				attentionTab.setTextColor(this.getResources().getColor(R.color.theme_red));
				fansTab.setTextColor(this.getResources().getColor(R.color.white));
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivMineAttentionBack:
				this.finish();
			break;
			case R.id.tvMineAttationAttation:
				// Only moves the pager; the tab styling is left to onPageSelected.
				pager.setCurrentItem(0);
			break;
			case R.id.tvMineAttationFans:
				pager.setCurrentItem(1);
			break;
			
			case R.id.search:
				// Opens SearchActivity with the extras color white, type 0 and an empty key.
				Intent intent=new Intent(this, SearchActivity.class);
				intent.putExtra("color", Color.WHITE);
				intent.putExtra("type", 0);
				intent.putExtra("key", "");
				startActivity(intent);
			break;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the shared toast so a message raised on this screen does not stay up after the
		// screen closes.
		ToastUtil.getInstance().cancelToast();
	}
}
