/*
 * Keeps a TabHost in step with a ViewPager. setup installs a listener that selects the tab with
 * the same index as each newly selected page; the scroll callbacks do nothing.
 */
package com.britemex.sdk.ui;

import android.support.v4.view.ViewPager;
import android.widget.TabHost;

/**
 * 页面切换时选中对应的tab
 */
public class PkTabPageChangeListener implements ViewPager.OnPageChangeListener {

	private TabHost mTabHost;

	private PkTabPageChangeListener(TabHost tabHost) {
		mTabHost = tabHost;
	}

	public static void setup(ViewPager pager, TabHost tabHost) {
		// setOnPageChangeListener replaces any listener already set on the pager.
		pager.setOnPageChangeListener(new PkTabPageChangeListener(tabHost));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		mTabHost.setCurrentTab(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
