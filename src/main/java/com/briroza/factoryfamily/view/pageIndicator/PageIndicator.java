/*
 * An indicator bound to a ViewPager, which gets the pager's page-change callbacks and can pass
 * them to another listener.
 */
package com.briroza.factoryfamily.view.pageIndicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
	
	public void setViewPager(ViewPager view);
	
	public void setViewPager(ViewPager view, int initialPosition);
	
	public void setCurrentItem(int item);
	
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
	
	public void notifyDataSetChanged();
}
