/*
 * Lets a fragment reuse its inflated view across onCreateView calls. Subclasses store the view
 * with cacheRootView and get it back with getRootViewByCache, which first detaches it from its old
 * parent so it can be added again.
 */
package com.britemex.sdk.ui.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

public abstract class PkBaseFragment extends Fragment {

	private View mRootView;

	/**
	 * 取缓存的根视图（先从旧的父视图上移除），没有则返回null
	 */
	protected View getRootViewByCache() {
		if (mRootView != null && mRootView.getParent() != null) {
			((ViewGroup) mRootView.getParent()).removeView(mRootView);
		}
		return mRootView;
	}

	protected void cacheRootView(View view) {
		mRootView = view;
	}
}
