/*
 * Serves a fixed, caller-built list of fragments to a ViewPager by position, with the page count
 * taken from the list size. The list is held rather than copied, so the caller's later changes to
 * it show up here.
 */
package cn.com.allevel.yilutongxing.userInterface.friends;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class FriendsPagerAdapter extends FragmentPagerAdapter {
	List<Fragment> mFragments;

	public FriendsPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

}
