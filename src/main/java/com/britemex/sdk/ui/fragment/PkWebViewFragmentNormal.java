/*
 * A general web page fragment driven by its arguments: KEY_WEBVIEW_URL gives the page to load,
 * KEY_TITLE an optional header title, and the back image finishes the host activity. Without
 * arguments the layout and bridge are still built, but no page is loaded, the title keeps its
 * layout text and the back image has no listener. The root view is cached, so the arguments are
 * read only on the first creation.
 */
package com.britemex.sdk.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.britemex.sdk.PkJsCallAndroid;
import com.britemex.sdk.support.PkUtils;
import com.britemex.sdk.ui.widget.PkWebViewLayout;

public class PkWebViewFragmentNormal extends PkBaseFragment {

	private PkWebViewLayout mWebView;
	private PkJsCallAndroid mJsCallAndroid;
	private String mUrl;
	private PkUtils rgUtils = null;

	public static final String KEY_WEBVIEW_URL = "KEY_WEBVIEW_URL";
	public static final String KEY_TITLE = "KEY_TITLE";
	public static final String KEY_PAGE_TAG = "KEY_PAGE_TAG";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = getRootViewByCache();
		if (view == null) {

			// Unlike the sibling fragments, the helper is created here instead of in onAttach,
			// only when the root has to be built.
			rgUtils = new PkUtils();

			view = inflater.inflate(rgUtils.getResidWithLayout(getActivity(), "pk_webview_fragment"), null);

			mWebView = (PkWebViewLayout) rgUtils.getViewWithID(getActivity(), "webview", view);
			mJsCallAndroid = new PkJsCallAndroid(getActivity(), mWebView);
			mWebView.getWebView().addJavascriptInterface(mJsCallAndroid, "JsGameCenter");

			// 加载参数中传入的URL
			Bundle bundle = getArguments();
			if (bundle != null) {
				// The URL is read as given, with no check for an empty or missing value.
				mUrl = getArguments().getString(KEY_WEBVIEW_URL);
				mWebView.loadUrl(mUrl);

				String title = getArguments().getString(KEY_TITLE);
				// An empty or missing title leaves the layout's own text in tv_title.
				if (!TextUtils.isEmpty(title)) {
					TextView tv_title = (TextView) rgUtils.getViewWithID(getActivity(), "tv_title", view);
					tv_title.setText(title);
				}

				ImageView iv_goback = (ImageView)rgUtils.getViewWithID(getActivity(), "iv_goback", view);
				iv_goback.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Going back closes the whole host activity, not just this fragment.
						getActivity().finish();
					}
				});
			}

			cacheRootView(view);
		}

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		// Clears the page only if a web view was built, then drops the view and bridge references
		// before the base detach.
		if (mWebView != null) {
			mWebView.getWebView().clearView();
			mWebView = null;
		}

		mJsCallAndroid = null;
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
