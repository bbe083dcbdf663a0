/*
 * Links a TabHost with a pager. Each addTab call registers a tab whose own content is an empty
 * view and records the Fragment class and arguments at the same index, which keeps tab and page
 * positions aligned. Pages are built lazily by class name through Fragment.instantiate.
 */
package com.britemex.sdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮窗Activity的页面适配器，每个tab对应一个Fragment
 */
public class PkCustomerPagerAdapter extends FragmentPagerAdapter {

	private Context mContext;
	/**
	 * mClasses and mArgs are parallel lists: index i in both describes page i.
	 */
	private List<Class<?>> mClasses = new ArrayList<Class<?>>();
	private List<Bundle> mArgs = new ArrayList<Bundle>();

	public PkCustomerPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		mContext = context;
	}

	public void addTab(TabHost tabHost, TabHost.TabSpec spec, Class<?> clss, Bundle args) {
		// 内容由ViewPager显示，tab只需一个空视图
		spec.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return new View(mContext);
			}
		});
		tabHost.addTab(spec);
		mClasses.add(clss);
		mArgs.add(args);
		// Tells the pager the count has changed, so the new page becomes reachable.
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when no fragment exists yet for the position; args
		// may be null.
		return Fragment.instantiate(mContext, mClasses.get(position).getName(), mArgs.get(position));
	}

	@Override
	public int getCount() {
		return mClasses.size();
	}
}
