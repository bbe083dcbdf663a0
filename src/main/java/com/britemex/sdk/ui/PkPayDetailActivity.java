/*
 * Runs one payment channel and returns its outcome to the caller through setResult codes 8, 6 and
 * 7. Without the "iapppay" extra it shows the channel page and lets script end the flow through
 * MyJsCallAndroid. With that extra, a background thread fetches transid and appid from the URL
 * extra and starts the IAppPay payment on the main thread. Other payment screens send back a
 * "pay_result" string through onActivityResult. Back and the go-back button ask before giving up,
 * unless the page has already switched to its result view.
 */
package com.britemex.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;
import com.britemex.sdk.PkJsCallAndroid;
import com.britemex.sdk.PkSdkException;
import com.britemex.sdk.PkSdkProtocol;
import com.britemex.sdk.entity.PkBuyInfo;
import com.britemex.sdk.support.PkHttpClientUtil;
import com.britemex.sdk.ui.dialog.PkToastMsgDialog;
import com.britemex.sdk.ui.widget.PkWebViewLayout;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PkPayDetailActivity extends PkWebViewActivity {

	private PkBuyInfo mOrderInfo;
	private Context mContext;
	/**
	 * Abandon prompt, kept in a field so onPause and the confirm listener can dismiss it.
	 */
	private PkToastMsgDialog dialog;
	/**
	 * Set once the page reports its result; after that, goback shows no prompt.
	 */
	private boolean mIsShowResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("sdk.trace", "PkPayDetailActivity onCreate!");
		super.onCreate(savedInstanceState);
		mContext = this;
		mOrderInfo = (PkBuyInfo) getIntent().getSerializableExtra(
				PkPayActivity.KEY_ORDER);
		String payType = getIntent().getStringExtra("iapppay");
		// A missing or empty extra selects the web page flow; any non-empty value selects the
		// direct payment.
		if (TextUtils.isEmpty(payType)) {
			setJsCallAndroid(new MyJsCallAndroid(this, getWebView()));
		} else {
			// 先请求支付参数，再直接调起支付
			final String url = getIntent().getStringExtra(
					"URL");
			// The HTTP request runs off the main thread; startIappPay posts back to it before
			// starting payment.
			new Thread(new Runnable() {

				@Override
				public void run() {
					getPayParams(url);
				}
			}).start();
		}

	}

	private void getPayParams(String url) {
		try {
			// GET with no extra parameters; the response must parse as a JSON object.
			String json = PkHttpClientUtil.get(url, new HashMap<String, String>(),
					"utf-8");
			Log.d("sdk.trace", "===json===" + json);

			JSONObject obj = new JSONObject(json);
			// optString yields an empty string for a missing key, so a reply without transid still
			// reaches startIappPay with an empty value.
			String transid = obj.optString("transid");
			String appid = obj.optString("appid");
			startIappPay(transid, appid);
		} catch (PkSdkException e) {
			e.printStackTrace();
			Log.d("sdk.trace", "PkPayDetailActivity Http For Pay Params Exception");
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("sdk.trace", "PkPayDetailActivity JSON analysis Exception");
		}
	}

	private void startIappPay(String transid, String appid) {
		StringBuilder sb = new StringBuilder();
		// Builds "transid=<transid>&appid=<appid>" from the values as received, with no URL
		// encoding.
		sb.append("transid");
		sb.append("=");
		sb.append(transid);
		sb.append("&");
		sb.append("appid");
		sb.append("=");
		sb.append(appid);
		final String params = sb.toString();
		// This method runs on the fetch thread, so the payment call is posted to the main looper.
		new Handler(getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				IAppPay.startPay(PkPayDetailActivity.this, params,
						new IPayResultCallback() {
							@Override
							public void onPayResult(int resultCode,
									String signValue, String resultInfo) {
								Log.d("sdk.trace", "resultCode:" + resultCode
										+ " resultInfo：" + resultInfo);
								switch (resultCode) {
								// Only code 0 becomes 8; every other code becomes 6, and both
								// paths finish the screen.
								case 0:
									setResult(8);
									finish();
									break;
								default:
									setResult(6);
									finish();
								}
							}
						}, 403);
			}
		});
	}

	private class MyJsCallAndroid extends PkJsCallAndroid {
		public MyJsCallAndroid(Activity activity, PkWebViewLayout webview) {
			super(activity, webview);
		}

		@Override
		@JavascriptInterface
		public String getOrderInfo() {

			return PkSdkProtocol.wrapBuyInfo(PkPayDetailActivity.this,
					mOrderInfo);
		}

		@JavascriptInterface
		public void repay() {
			// Codes set here reach PkPayActivity.onActivityResult and from there onPayResult.
			setResult(7);
			finish();
		}

		@JavascriptInterface
		public void paySuccess() {
			setResult(8);
			finish();
		}

		@JavascriptInterface
		public void payFailed() {
			setResult(6);
			finish();
		}

		@JavascriptInterface
		public void notifyPayResult() {
			new Handler(getMainLooper()).post(new Runnable() {// 设置控件需要主线程

						@Override
						public void run() {
							mIsShowResult = true;
							if (getTitleLayout() != null) {// 显示支付结果，只能返回游戏
								getTitleLayout().setVisibility(View.VISIBLE);
								getGoBackBtn().setVisibility(View.GONE);
								getTitleView().setText("支付结果");
							}
						}

					});

		}
	}

	@Override
	protected void onGobackClick() {
		goback();
	}

	/**
	 * 银联支付返回结果
	 * 
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null Intent is ignored and the screen stays open.
		if (data != null) {
			/*
			 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功,支付失败,支付取消
			 */
			String pay_result = data.getExtras().getString("pay_result");
			Log.d("sdk.trace", "银联支付--pay_result=" + pay_result);
			// Case-insensitive mapping: success to 8, fail to 6, cancel to 7; any other string
			// sets nothing and keeps the screen open.
			if ("success".equalsIgnoreCase(pay_result)) {
				setResult(8);
				finish();
			} else if ("fail".equalsIgnoreCase(pay_result)) {
				setResult(6);
				finish();
			} else if ("cancel".equalsIgnoreCase(pay_result)) {
				setResult(7);
				finish();
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goback();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void goback() {
		// Once the result view is shown, back and the go-back button are consumed with no action.
		if (!mIsShowResult) {
			new Handler(getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					dialog = new PkToastMsgDialog();
					Bundle bundle = new Bundle();
					bundle.putString("title", "提示");
					bundle.putString("cotent", "您确定放弃本次支付吗？");
					bundle.putString("cancel-lable", "取消");
					bundle.putString("confirm-lable", "确定");
					// The prompt has a cancel label, so the user can keep paying; only confirm
					// gives up.
					bundle.putString("type", "TYPE_ACCOUNT_RESTART");
					dialog.setArguments(bundle);
					dialog.setListener(new PkToastMsgDialog.OnConfirmListener() {
						@Override
						public void onConfirm() {
							// setResult comes before finish so PkPayActivity receives 7, which its
							// onPayResult ignores.
							setResult(7);

							if (null != dialog) {
								dialog.dismiss();
							}
							finish();
						}
					});
					dialog.show(getSupportFragmentManager(), null);
				}
			});

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes a pending prompt when the screen leaves the foreground; the user must press back
		// again to bring it up.
		if (null != dialog) {
			dialog.dismiss();
		}
	}

}
