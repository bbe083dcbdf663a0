/*
 * Shows a message in a small dialog-styled window: it sizes the window from the screen
 * orientation, fills the title, author and time views from intent extras, and renders the HTML
 * body in a WebView. Each instance registers itself in the PkSdkCore activity map under its
 * "activity-tag" extra. Opening a second message with the same tag finishes the first. onDestroy
 * removes the entry only while it still points at this instance.
 */
package com.britemex.sdk.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.britemex.sdk.PkSdkCore;
import com.britemex.sdk.support.PkUtils;

import java.util.Map;

public class PkMsgDialogActivity extends FragmentActivity {
	private PkUtils rgUtils;
	/**
	 * Key of this instance in the PkSdkCore activity map, kept so onDestroy can check and remove
	 * its own entry.
	 */
	private String mTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rgUtils = new PkUtils();
		/*
		 * 设置窗口大小，依据当前设备屏幕方向
		 */

		Window window = getWindow();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int oritation = getResources().getConfiguration().orientation;
		WindowManager.LayoutParams params = window.getAttributes();
		params.x = 0;
		params.y = 0;
		if (oritation == Configuration.ORIENTATION_PORTRAIT) {
			// Portrait width is 83% of the screen width, rounded to the nearest pixel: a 1080 px
			// screen gives 896.4 + 0.5 = 896.9, which the cast truncates to 896.
			params.width = (int) ((dm.widthPixels * 0.83) + 0.5);

			// Height is 256 dp in both orientations; at density 3.0 that is 768.5, cast to 768.
			params.height = (int) ((256 * dm.density) + 0.5F);
		} else {
			// Landscape uses a fixed 409 dp width instead of a screen fraction, for example 818 px
			// at density 2.0.
			params.width = (int) ((409 * dm.density) + 0.5F);
			params.height = (int) ((256 * dm.density) + 0.5F);
		}
		// The edited attributes must be written back before the new size and position take effect.
		window.setAttributes(params);

		window.setBackgroundDrawableResource(rgUtils
				.getResidWithDrawable(this, "pk_msg_background"));
		View myView = rgUtils.getViewWithLayout(this, "pk_msg_dialog");

		setContentView(myView);
		initView(myView);
	}

	private void initView(View rootView) {
		String title = getIntent().getStringExtra("title");
		String creator = getIntent().getStringExtra("creator");
		String createTime = getIntent().getStringExtra("create-time");
		// Extra keys must match the sender exactly, including "conten" as spelled here.
		String content = getIntent().getStringExtra("conten");
		mTag = getIntent().getStringExtra("activity-tag");
		// Runs before the views are filled, so an older dialog with the same tag is already
		// finishing when this one appears.
		updateActivity(mTag);
		View ivDismiss = rgUtils.getViewWithID(this, "iv_dismiss", rootView);
		TextView tvTitle = (TextView) rgUtils.getViewWithID(this,
				"tv_msg_title", rootView);
		TextView tvCreator = (TextView) rgUtils.getViewWithID(this,
				"tv_msg_creator", rootView);
		TextView tvCreateTime = (TextView) rgUtils.getViewWithID(this,
				"tv_msg_create_time", rootView);
		WebView webView = (WebView) rgUtils.getViewWithID(this,
				"web_msg_content", rootView);
		initWebview(webView);

		tvTitle.setText(title);
		tvCreator.setText(creator);
		// Drops the last three characters of the time, so "12:30:45" shows as "12:30"; the extra
		// must be non-null and at least three characters long, or substring throws.
		tvCreateTime.setText(createTime.substring(0,
				createTime.length() - 3));
		// The content extra is HTML text rather than a URL, and it is decoded as UTF-8.
		webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);

		ivDismiss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * webview访问相关设置
	 */
	private void initWebview(WebView webView) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			// 使用软件渲染
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		webView.setBackgroundColor(Color.TRANSPARENT); // 设置为透明
		webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);

		WebSettings webSettings = webView.getSettings();
		// 不保存密码
		webSettings.setSavePassword(false);
		// 不保存表单数据
		webSettings.setSaveFormData(false);
		// 此处向系统注册，否则无法进行交互
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		// 关掉h5缓存
		webSettings.setDomStorageEnabled(false);
		// 关掉 Application Cache
		webSettings.setAppCacheEnabled(false);
		// 关掉应用缓存
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links clicked in the message load in this same WebView; returning true tells the
				// WebView the app handled the navigation itself.
				view.loadUrl(url);
				return true;
			}

		});

	}

	/**
	 * 更新activity
	 */
	private void updateActivity(String tag)
	{
		Map<String, Activity> map = PkSdkCore.getInstance().getActivityMap();
		Activity activity = map.get(tag);
		// Finishes and unregisters the earlier dialog with this tag, so at most one per tag stays
		// registered.
		if (null != activity) {
			PkSdkCore.getInstance().removeActivityToMap(tag);
			activity.finish();
		}
		PkSdkCore.getInstance().addActivityToMap(this, tag);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Identity check, so a newer dialog that replaced this one under the same tag keeps its
		// entry.
		if (PkSdkCore.getInstance().getActivityMap().get(mTag) == this) {
			PkSdkCore.getInstance().removeActivityToMap(mTag);
		}

	}
}
