package adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a tabbed ViewPager, one fragment per page in list order. The host draws its own tabs,
 * so no page titles are given.
 */
public class CommonPSTAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	public CommonPSTAdapter(FragmentManager fm, Context context, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
