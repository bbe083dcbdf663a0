/*
 * Hosts the payment web page and turns calls from its script into Android actions. Through
 * MyJsCallAndroid the page reads the order, closes the screen or picks a payment channel.
 * gotoPayPage starts PkPayDetailActivity for a result. That result and the page's direct success
 * and failure calls all meet in onPayResult, which shows a one-button notice and reports the code
 * to PkSdkCore when the user confirms. Back navigation finishes at once and reports 7, and every
 * destroy also posts a cancel report for the current account on a background thread.
 */
package com.britemex.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.britemex.sdk.PkJsCallAndroid;
import com.britemex.sdk.PkSdkCore;
import com.britemex.sdk.PkSdkException;
import com.britemex.sdk.PkSdkProtocol;
import com.britemex.sdk.entity.PkBuyInfo;
import com.britemex.sdk.support.PkHttpClientUtil;
import com.britemex.sdk.support.PkSdkData;
import com.britemex.sdk.ui.dialog.PkToastMsgDialog;
import com.britemex.sdk.ui.widget.PkWebViewLayout;

import java.util.HashMap;

public class PkPayActivity extends PkWebViewActivity {
	/**
	 * Marks results coming back from PkPayDetailActivity in onActivityResult.
	 */
	public static final int PAY_RESULT_REQUEST_CODE = 1092;// 支付结果请求码
	/**
	 * Intent extra key for the serialized PkBuyInfo, shared with PkPayDetailActivity.
	 */
	public static final String KEY_ORDER = "KEY_BUY_INFO";

	private class MyJsCallAndroid extends PkJsCallAndroid {
		public MyJsCallAndroid(Activity activity, PkWebViewLayout webview) {
			super(activity, webview);
		}

		@JavascriptInterface
		public void repay() {
			// Code 7 makes onPayResult return at once, so the page stays open with no dialog.
			onPayResult(7);
		}

		@JavascriptInterface
		public void paySuccess() {
			onPayResult(8);
		}

		@JavascriptInterface
		public void payFailed() {
			onPayResult(6);
		}

		@JavascriptInterface
		public void notifyPayResult() {
			new Handler(getMainLooper()).post(new Runnable() {// 设置控件需要主线程

						@Override
						public void run() {
							// Shows the title bar with the go-back button hidden and the header
							// set to the result text.
							if (getTitleLayout() != null) {// 显示支付结果，只能返回游戏
								getTitleLayout().setVisibility(View.VISIBLE);
								getGoBackBtn().setVisibility(View.GONE);
								getTitleView().setText("支付结果");
							}
						}

					});

		}

		@Override
		@JavascriptInterface
		public String getOrderInfo() {
			// Serializes the order read in onCreate for the page; mOrderInfo is null if the
			// starting intent had no KEY_ORDER extra.
			return PkSdkProtocol.wrapBuyInfo(PkPayActivity.this, mOrderInfo);
		}

		@Override
		@JavascriptInterface
		public void finishSelf() {
			PkPayActivity.this.finish();
		}


		@Override
		@JavascriptInterface
		public void gotoPayPage(final String type, final String url) {
			// A null or empty type is logged and no activity starts.
			if (TextUtils.isEmpty(type)) {
				Log.e("sdk.log", "gotoPayPage type=" + type);
				return;
			}
			new Handler(getMainLooper()).post(new Runnable() {// H5回调的结果是放在子线程，所以要放在主线程执行
						@Override
						public void run() {
							String title = null;
							String urlTmp = url;
							boolean isShowTitle = true;

							Intent intent = new Intent();

							// These channels pass the URL unchanged, hide the title bar and attach
							// no order.
							if ("alipay".equals(type) || "tenpay".equals(type)
									|| "upmp".equals(type)) {

								intent.setClass(PkPayActivity.this,
										PkPayDetailActivity.class);// 进webview
								isShowTitle = false;

							} else if ("szx".equals(type)) {
								intent.setClass(PkPayActivity.this,
										PkPayDetailActivity.class);// 进webview
								// Card channels receive a relative path, which is prefixed with
								// the SDK base address; the order goes along so the detail page
								// can answer getOrderInfo.
								urlTmp = "https://sdk.paysdk.example/www/"
										+ url;
								intent.putExtra(KEY_ORDER, mOrderInfo);

								title = "移动充值卡";
							} else if ("unicom".equals(type)) {
								intent.setClass(PkPayActivity.this,
										PkPayDetailActivity.class);// 进webview
								urlTmp = "https://sdk.paysdk.example/www/"
										+ url;
								intent.putExtra(KEY_ORDER, mOrderInfo);

								title = "联通充值卡";
							} else if ("telecom".equals(type)) {
								intent.setClass(PkPayActivity.this,
										PkPayDetailActivity.class);// 进webview
								urlTmp = "https://sdk.paysdk.example/www/"
										+ url;
								intent.putExtra(KEY_ORDER, mOrderInfo);
								title = "电信充值卡";
							} else if ("junnet".equals(type)) {
								intent.setClass(PkPayActivity.this,
										PkPayDetailActivity.class);// 进webview
								intent.putExtra(KEY_ORDER, mOrderInfo);
								urlTmp = "https://sdk.paysdk.example/www/"
										+ url;

								title = "骏网充值卡";
							} else if ("shengda".equals(type)) {
								intent.setClass(PkPayActivity.this,
										PkPayDetailActivity.class);// 进webview
								intent.putExtra(KEY_ORDER, mOrderInfo);
								urlTmp = "https://sdk.paysdk.example/www/"
										+ url;
								title = "盛大充值卡";
							} else if ("zhengtu".equals(type)) {
								intent.setClass(PkPayActivity.this,
										PkPayDetailActivity.class);// 进webview
								intent.putExtra(KEY_ORDER, mOrderInfo);
								urlTmp = "https://sdk.paysdk.example/www/"
										+ url;
								title = "移动充值卡";
							}

							else if ("iapppay".equals(type)) {
								intent.setClass(PkPayActivity.this,
										PkPayDetailActivity.class);// 没进webview
								// The "iapppay" extra tells PkPayDetailActivity to fetch payment
								// parameters from URL and start the native payment instead of
								// loading a page.
								intent.putExtra("iapppay", type);
								isShowTitle = false;

							}
							intent.putExtra("IS_TITLE_SHOW",
									isShowTitle);
							intent.putExtra("URL", urlTmp);
							if (isShowTitle) {
								// TITLE is sent only when the bar is shown; the card branches set
								// it, and every other branch either hides the bar or leaves title
								// null.
								intent.putExtra("TITLE", title);
							}

							// The code the detail screen passes to setResult returns through
							// onActivityResult under this request code.
							startActivityForResult(intent,
									PAY_RESULT_REQUEST_CODE);

						}
					});
		}
	}

	/**
	 * Order to pay for, read from KEY_ORDER in onCreate and forwarded to the card channels.
	 */
	private PkBuyInfo mOrderInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("sdk.log", "RgPayActivity onCreate!");
		// getOrderInfo reads mOrderInfo only when the page calls it, so it sees the value set on
		// the next line.
		setJsCallAndroid(new MyJsCallAndroid(this, getWebView()));

		mOrderInfo = (PkBuyInfo) getIntent().getSerializableExtra(KEY_ORDER);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs on every destroy, whatever the payment outcome.
		reportCancel();
	}

	@Override
	protected void onGobackClick() {
		finish();
		// Finishes first, then reports 7, the same order the back key uses below.
		PkSdkCore.getInstance().reportPayResult(7);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			PkSdkCore.getInstance().reportPayResult(
					7);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回到该页面的 接收返回的支付参数
	 * 
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("sdk.trace", "onActivityResult--requestCode=" + requestCode + "|resultCode=" + resultCode);
		if (requestCode == PAY_RESULT_REQUEST_CODE) {
			// Codes from the detail screen feed the same handler as the page's own result calls; a
			// child that finishes without setResult delivers 0 here.
			onPayResult(resultCode);
		}

	}

	/**
	 * 处理支付结果
	 * 
	 * @param resultCode
	 */
	public void onPayResult(final int resultCode) {
		// Code 7 shows nothing and reports nothing here.
		if(resultCode==7){
			return ;
		}
		String msg = null;
		// 8 selects the success text and 6 the failure text; any other code, such as 0, leaves msg
		// null.
		if (resultCode == 8)
			msg = "支付成功，请返回游戏确认支付结果";
		else if (resultCode == 6)
			msg = "支付未成功，请返回游戏重新下单";
		final PkToastMsgDialog dialog = new PkToastMsgDialog();
		Bundle bundle = new Bundle();
		bundle.putString("title", "提示");
		// Argument keys are used exactly as spelled here, "cotent" and "confirm-lable" included.
		bundle.putString("cotent", msg);
		bundle.putString("confirm-lable", "确定");
		bundle.putString("type", "TYPE_ONE_LABLE");

		dialog.setArguments(bundle);
		dialog.setListener(new PkToastMsgDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {
				// The code reaches PkSdkCore only from this confirm handler, after the dialog is
				// dismissed and the activity is finishing.
				dialog.dismiss();
				finish();
				PkSdkCore.getInstance().reportPayResult(
						resultCode);
			}
		});

		dialog.show(getSupportFragmentManager(), null);

	}

	private void reportCancel() {
		// The request runs on a new thread; a PkSdkException is only printed and the request is
		// not retried.
		new Thread(new Runnable() {

			@Override
			public void run() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("account", PkSdkData.getUsername(PkPayActivity.this));
				try {
					PkHttpClientUtil.post("https://sdk.paysdk.example/index.php/pay/report_cancel",
							map);
				} catch (PkSdkException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

}
