/*
 * Hosts a PkWebViewLayout with an optional title bar and loads the URL passed in its intent.
 * onCreate inflates the layout by name through PkUtils and calls initView. initView first
 * registers a PkJsCallAndroid object as the page's JsGameCenter JavaScript interface and only then
 * loads the URL. The back key walks the web history before closing, and subclasses can change the
 * title bar's back button by overriding onGobackClick.
 */
package com.britemex.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.britemex.sdk.PkJsCallAndroid;
import com.britemex.sdk.support.PkUtils;
import com.britemex.sdk.ui.widget.PkWebViewLayout;

public class PkWebViewActivity extends FragmentActivity {
	
	public static final String KEY_TITLE = "TITLE";
	public static final String KEY_URL = "URL";
	
	/** 是否显示title,默认显示 */
	public static final String KEY_IS_TITLE_SHOW = "IS_TITLE_SHOW";

	private PkWebViewLayout mWebView;
	private PkJsCallAndroid mJsCallAndroid;

	private ImageView mGoBackBtn;
	private View mTitleLayout;

	private TextView mTitleView;

	private PkUtils rgUtils = null;
	private View myView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rgUtils = new PkUtils();
		myView = rgUtils
				.getViewWithLayout(this,
						"pk_webview_activity_normal");
		// ADJUST_RESIZE shrinks the window when the soft keyboard opens, so page inputs are not
		// hidden behind it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(myView);
		initView();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		// clearView is deprecated, hence the suppression; after this, getWebView returns null.
		if (mWebView != null) {
			mWebView.getWebView().clearView();
			mWebView = null;
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true: it goes back one page while the web view has history
		// and closes the activity only when there is none.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(mWebView.getWebView().canGoBack()) {
				mWebView.getWebView().goBack();
			}else{
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {

		mWebView = (PkWebViewLayout) rgUtils.getViewWithID(this,
				"webview", myView);

		// The interface is added before loadUrl because a WebView exposes added interfaces only to
		// pages loaded after the call.
		setJsCallAndroid(new PkJsCallAndroid(this, mWebView));
		
		String url = getIntent().getStringExtra("URL");
		String payType = getIntent().getStringExtra("iapppay");
		// A URL is loaded only when the "iapppay" extra is empty and the "URL" extra is not;
		// otherwise nothing is loaded here.
		if (TextUtils.isEmpty(payType) && !TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}

		mTitleView = (TextView) rgUtils.getViewWithID(this,
				"tv_title", myView);
		mGoBackBtn = (ImageView) rgUtils.getViewWithID(this,
				"iv_goback", myView);
		mTitleLayout = rgUtils.getViewWithID(this,
				"layout_title", myView);
		// The title bar shows by default; passing false hides the whole layout_title view and
		// leaves the back button without a listener.
		boolean isShowTitle = getIntent().getBooleanExtra(KEY_IS_TITLE_SHOW, true);
		if (isShowTitle) {
			String title = getIntent().getStringExtra(KEY_TITLE);
			if (!TextUtils.isEmpty(title)) {
				mTitleView.setText(title);
			}
			mGoBackBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onGobackClick();
				}
			});
		} else {
			mTitleLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Keeps the object and registers it on the inner WebView under the name JsGameCenter; mWebView
	 * must already be set.
	 */
	public void setJsCallAndroid(PkJsCallAndroid jsCallAndroid) {
		this.mJsCallAndroid = jsCallAndroid;
		mWebView.getWebView().addJavascriptInterface(jsCallAndroid,
				"JsGameCenter");
	}

	public PkWebViewLayout getWebView() {
		return mWebView;
	}

	public ImageView getGoBackBtn() {
		return mGoBackBtn;
	}

	public View getTitleLayout() {
		return mTitleLayout;
	}

	public TextView getTitleView() {
		return mTitleView;
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as an application context, start
	 * this activity.
	 */
	public static void startSelf(Context context, String title, String url) {
		Intent intent  = new Intent(context, PkWebViewActivity.class);
		intent.putExtra(KEY_TITLE, title);
		intent.putExtra(KEY_URL, url);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * 显示标题栏的时候，如果需要监听返回按钮，重写此方法(重写去掉返回按钮的默认点击事件,不需要在super此方法)
	 */
	protected void onGobackClick() {
		finish();
	}

}
