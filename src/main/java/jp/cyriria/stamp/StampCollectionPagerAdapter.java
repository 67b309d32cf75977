/*
 * Feeds stamp pages to a ViewPager, one StampCollectionFragment per page, passing the page index
 * as its argument. The page count comes from the StampPicker config for the current category, and
 * is 0 until setup has supplied a config.
 */
package jp.cyriria.stamp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class StampCollectionPagerAdapter extends FragmentStatePagerAdapter {

	public StampCollectionPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int i) {
		Fragment fragment = new StampCollectionFragment();
		Bundle args = new Bundle();
		args.putInt(StampCollectionFragment.ARG_KEY, i);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		StampPicker picker = StampPicker.getInstance();
		if (picker.getConfig() == null) {
			return 0;
		}
		int categoryIndex = picker.getCurrentCategoryIndex();
		// Page count is the ceiling of stamps per rows times columns, e.g. 10 stamps at 4 by 2
		// give 2 pages.
		return picker.getConfig().getPageCount(categoryIndex);
	}

	@Override
	public CharSequence getPageTitle(int i) {
		return "Page " + (i + 1);
	}
	
	@Override
	public int getItemPosition(Object object) {
	    // Reporting every fragment as gone makes notifyDataSetChanged rebuild all pages, so a
	    // category switch redraws them from the new category.
	    return POSITION_NONE;
	}
	
}
