/*
 * Shows the signed-in user's name and id, offers entries that open web pages for pay records and
 * coupons, fetches a coupon count in the background, and offers an account switch that logs out
 * and closes the host activity. onAttach must run before onCreateView, because it creates the
 * PkUtils helper that resolves layout and view ids by name. The root view is built once and cached
 * through the base class, so the labels, the listeners and the coupon request are set up only on
 * the first creation.
 */
package com.britemex.sdk.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britemex.sdk.PkGetCouponsCountTask;
import com.britemex.sdk.PkSdkCore;
import com.britemex.sdk.support.PkSdkData;
import com.britemex.sdk.support.PkUtils;
import com.britemex.sdk.ui.PkWebViewActivity;
import com.britemex.sdk.ui.widget.PkAlertDialogNormal;

import org.json.JSONException;
import org.json.JSONObject;

public class PkAccountFragment extends PkBaseFragment {

	/**
	 * Host activity kept from onAttach; the confirm action in switchAccount finishes it after
	 * logging out.
	 */
	private Activity activity;

	private PkUtils rgUtils = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.activity = activity;

		// Every id lookup in onCreateView and initView goes through this helper, so those calls
		// rely on attach having happened first.
		rgUtils = new PkUtils();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = getRootViewByCache();
		// The layout is inflated and filled only when the base class holds no cached root. A
		// cached view is returned untouched, so the user labels and the coupon count are not
		// refreshed on later calls.
		if (view == null) {
			view = inflater.inflate(rgUtils.getResidWithLayout(getActivity(), "pk_account_fragment"), null);

			initView(view);

			cacheRootView(view);
		}

		return view;
	}

	private void initView(View view) {
		final TextView tv_username = (TextView) rgUtils.getViewWithID(getActivity(), "tv_username", view);
		tv_username.setText(PkSdkData.getUsername(getActivity()));

		TextView tv_userid = (TextView) rgUtils.getViewWithID(getActivity(), "tv_userid", view);
		tv_userid.setText("用户ID：" + PkSdkData.getUserId(getActivity()));

		TextView tv_switchAccount = (TextView) rgUtils.getViewWithID(getActivity(), "tv_switchAccount", view);
		tv_switchAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchAccount();
			}
		});

		TextView tv_payRecord = (TextView) rgUtils.getViewWithID(getActivity(), "tv_payRecord", view);
		tv_payRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PkWebViewActivity.startSelf(getActivity(), "充值记录", "https://sdk.example/www/user_pay_log.html");
			}
		});

		TextView tv_coupon = (TextView) rgUtils.getViewWithID(getActivity(), "tv_coupon", view);
		tv_coupon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PkWebViewActivity.startSelf(getActivity(), "我的优惠券", "https://sdk.example/www/coupons/coupons.html");
			}
		});

		final TextView tv_coupon_count = (TextView) rgUtils.getViewWithID(getActivity(), "tv_coupon_count", view);
		PkGetCouponsCountTask task = new PkGetCouponsCountTask(getActivity(), new PkSdkCore.OnTaskFinishCallback() {

			@Override
			public void onTaskFinish(String result) {
				// Only a parsed response whose code is 0 shows its content. An empty result, a
				// nonzero code or a JSONException (malformed text or a missing key) all fall back
				// to "0 张". For example, {"code":0,"content":"3"} shows "3 张".
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						if (json.getInt("code") == 0) {
							tv_coupon_count.setText(json.getString("content") + " 张");
						} else {
							tv_coupon_count.setText("0 张");
						}
					} catch (JSONException e) {
						tv_coupon_count.setText("0 张");
					}

				} else {
					tv_coupon_count.setText("0 张");
				}
			}
		});
		// Runs the task with no arguments; its result comes back through the callback above, which
		// updates tv_coupon_count.
		task.execute(new String[0]);
	}

	private void switchAccount() {
		// Only the confirm button gets a listener here; any other button keeps whatever default
		// the dialog class gives it.
		final PkAlertDialogNormal dialog = PkAlertDialogNormal.createInstance(getActivity(), "提示", "切换账号需要重启游戏，是否确定？", "", "重启游戏", null);
		View.OnClickListener onConfirmL = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed first, then the SDK logs out, and only then is the
				// stored host activity finished.
				dialog.dismiss();
				PkSdkCore.getInstance().doSdkLogout();
				activity.finish();
			}
		};
		dialog.setConfirmClickListener(onConfirmL);
		dialog.show();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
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
