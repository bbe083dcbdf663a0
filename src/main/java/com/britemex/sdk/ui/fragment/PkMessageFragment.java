/*
 * Hosts the message web page with a JavaScript bridge. Each time the page becomes visible to the
 * user, it clears the stored new-message flag for the current user and broadcasts that there is no
 * new message. The web view and bridge are created once along with the cached root view, and
 * onDetach releases them.
 */
package com.britemex.sdk.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.britemex.sdk.PkJsCallAndroid;
import com.britemex.sdk.PkMessageStatusReceiver;
import com.britemex.sdk.support.PkSdkData;
import com.britemex.sdk.support.PkUtils;
import com.britemex.sdk.ui.widget.PkWebViewLayout;

public class PkMessageFragment extends PkBaseFragment {

	private PkWebViewLayout mWebView;
	private PkJsCallAndroid mJsCallAndroid;
	private PkUtils rgUtils = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		rgUtils = new PkUtils();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = getRootViewByCache();
		if (view == null) {
			view = inflater.inflate(rgUtils.getResidWithLayout(getActivity(), "pk_message_fragment"), null);

			mWebView = (PkWebViewLayout) rgUtils.getViewWithID(getActivity(), "webview", view);
			mJsCallAndroid = new PkJsCallAndroid(getActivity(), mWebView);
			// The bridge is registered under the name JsGameCenter before loadUrl, so it is
			// already in place when the first page loads.
			mWebView.getWebView().addJavascriptInterface(mJsCallAndroid, "JsGameCenter");

			mWebView.loadUrl("https://sdk.example/www/message.html");

			cacheRootView(view);
		}

		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// The visibility hint can arrive while no activity is attached; the null check skips the
		// flag update and the broadcast in that case.
		if (isVisibleToUser && getActivity() != null) {
			PkSdkData.updateNewMsgStatus(getActivity(), PkSdkData.getUserId(getActivity()), false);

			// 广播消息状态变化
			Intent intent = new Intent(PkMessageStatusReceiver.ACTION_NEWS_STATUS_CHANGED);
			// Receivers registered for this action are told there is no new message, matching the
			// flag just stored as false.
			intent.putExtra(PkMessageStatusReceiver.MESSAGE_STATUS, PkMessageStatusReceiver.NO_NEW_MESSAGE);
			getActivity().sendBroadcast(intent);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		// The null check covers a detach with no web view built. The fields are cleared so the
		// fragment stops referencing the view and the bridge.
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
