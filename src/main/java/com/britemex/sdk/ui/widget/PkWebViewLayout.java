/*
 * Stacks a WebView that fills the layout with a thin horizontal progress bar over its top edge.
 * The chrome client passes page load progress to the bar and hides the bar at 100.
 */
package com.britemex.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * 带加载进度条的WebView
 */
public class PkWebViewLayout extends FrameLayout {

	private WebView mWebView;
	private PkWebviewProgressBar mProgressBar;

	public PkWebViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mWebView = new WebView(context);
		// Web settings come from the shared PkFloatWindow instance, so that instance must be
		// usable whenever this view is inflated.
		PkFloatWindow.getInstance().setDefaultWebSettings(mWebView);
		// 页面在本WebView内打开
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// mProgressBar is assigned later in the constructor. That is in order, because
				// progress events arrive only after a load starts.
				mProgressBar.setProgress(newProgress);
				mProgressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
			}
		});
		addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mProgressBar = new PkWebviewProgressBar(context, null);
		// The height is 3 dp converted to pixels, for example 9 px at density 3.0. The bar is
		// added after the WebView so it draws on top.
		addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (3 * getResources().getDisplayMetrics().density)));
	}

	public WebView getWebView() {
		return mWebView;
	}

	public void loadUrl(String url) {
		mWebView.loadUrl(url);
	}
}
