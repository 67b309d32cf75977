/*
 * Contract for a ViewPager page indicator that also listens to page changes and can be rebound,
 * repositioned and refreshed.
 */
package jp.cyriria.stamp;

import android.support.v4.view.ViewPager;

public interface PageIndicator  extends ViewPager.OnPageChangeListener {
    
	//ViewPagerの設定
	void setViewPager(ViewPager view);
	void setViewPager(ViewPager view, int initialPosition);
	
	//現在のアイテムの設定
	void setCurrentItem(int item);
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
	
	//DataSetChanged
	void notifyDataSetChanged();
}
