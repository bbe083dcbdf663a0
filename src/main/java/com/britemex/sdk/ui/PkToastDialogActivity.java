/*
 * Shows a small dialog-styled activity whose message, button labels and behaviour come from intent
 * extras, with a "type" extra choosing what the confirm button does. onCreate sizes the window
 * from the screen size and orientation, loads the background and layout by resource name through
 * PkUtils, then initView wires the views. The type is kept in mType so the confirm listener can
 * branch on it when clicked. The gift-purchase type only changes how the message is built and
 * coloured. The not-enough-currency type either relaunches this activity as a download prompt or
 * opens the companion app, and the download type opens a browser.
 */
package com.britemex.sdk.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.britemex.sdk.PkSdkCore;
import com.britemex.sdk.constant.PkConstant;
import com.britemex.sdk.support.PkSdkData;
import com.britemex.sdk.support.PkUtils;

public class PkToastDialogActivity extends Activity {

	/**
	 * Values of the "type" extra, compared with equals; any other or missing value gives plain
	 * message text and a confirm button that runs none of its branches.
	 */
	public final static String TYPE_GIFT_NEED_CURRENCY = "TYPE_GIFT_NEED_CURRENCY";
	public final static String TYPE_GIFT_CURRENCY_NOT_ENOUGH = "TYPE_GIFT_CURRENCY_NOT_ENOUGH";
	public final static String TYPE_JUMP_TO_DOWNLOAD_URL = "TYPE_JUMP_TO_DOWNLOAD_URL";

	private PkUtils rgUtils;

	/**
	 * Set in initView and read later by the confirm listener when it is clicked.
	 */
	private String mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int oritation = getResources().getConfiguration().orientation;

		WindowManager.LayoutParams params = window.getAttributes();
		// Zero offsets leave the window at its default gravity position.
		params.x = 0;
		params.y = 0;

		// 按屏幕方向设置对话框大小
		if (oritation == Configuration.ORIENTATION_PORTRAIT) {
			// Adding 0.5 before the int cast rounds to the nearest pixel: a 1080x1920 portrait
			// screen gives 1080*0.83+0.5=896.9, so 896 wide, and 1920*0.34+0.5=653.3, so 653 high.
			params.width = (int) (dm.widthPixels * 0.83 + 0.5);
			params.height = (int) (dm.heightPixels * 0.34 + 0.5);
		} else {
			// A 1920x1080 landscape screen gives 1920*0.55+0.5=1056.5, so 1056 wide, and
			// 1080*0.64+0.5=691.7, so 691 high.
			params.width = (int) (dm.widthPixels * 0.55 + 0.5);
			params.height = (int) (dm.heightPixels * 0.64 + 0.5);
		}

		// Changes to params take effect only once they are set back on the window.
		window.setAttributes(params);

		rgUtils = new PkUtils();
		// Resources are found by their names through PkUtils, so the layout must contain views
		// with the ids that initView looks up.
		window.setBackgroundDrawableResource(rgUtils
				.getResidWithDrawable(this,
						"pk_msg_background"));

		View myView = rgUtils
				.getViewWithLayout(this,
						"pk_toast_msg_dialog");
		setContentView(myView);

		initView(myView);
	}

	private void initView(final View rootView) {
		// Extra keys are read exactly as written, including "cotent" and the "-lable" keys;
		// startDownloadToast writes the same keys.
		String content = getIntent().getStringExtra("cotent");
		String cancelLable = getIntent().getStringExtra("cancel-lable");
		String confirmLable = getIntent().getStringExtra("confirm-lable");
		mType = getIntent().getStringExtra("type");

		View dismissView = rgUtils.getViewWithID(this,
				"iv_dismiss", rootView);
		TextView tvContent = (TextView) rgUtils.getViewWithID(this,
				"tv_msg_content", rootView);
		TextView tvCancelLable = (TextView) rgUtils.getViewWithID(this,
				"tv_cancel", rootView);
		TextView tvConfirmLable = (TextView) rgUtils.getViewWithID(this,
				"tv_confirm", rootView);

		dismissView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// For the gift-purchase type the content extra carries the price, and the message is
		// rebuilt around it with both the price and the user's balance coloured red.
		if (TYPE_GIFT_NEED_CURRENCY.equals(mType)) {
			// Appending "" turns the balance from PkSdkData into a string so it can be searched
			// for and measured.
			String currency = PkSdkData.getCurrency(this) + "";

			String needCurrency = content;
			String contentText = "您确定花费" + needCurrency + "金币购买礼包吗？\r\n您的金币剩余："
					+ currency;
			// lastIndexOf finds the balance at the end of the text and indexOf the first
			// occurrence of the price; a price of "50" starts at index 5, right after the five
			// leading characters, so its span covers 5 to 7.
			int currencyIndex = contentText.lastIndexOf(currency);
			int needCurrencyIndex = contentText.indexOf(needCurrency);

			SpannableStringBuilder builder = new SpannableStringBuilder(
					contentText);
			// SPAN_EXCLUSIVE_INCLUSIVE makes a span grow when text is inserted at its end but not
			// at its start.
			builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0000")), needCurrencyIndex,
					needCurrencyIndex + needCurrency.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0000")), currencyIndex,
					currencyIndex + currency.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			tvContent.setText(builder);
		} else {
			tvContent.setText(content);
		}
		tvCancelLable.setText(cancelLable);
		tvCancelLable.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvConfirmLable.setText(confirmLable);
		// The type checks are separate ifs, and no branch finishes the dialog except
		// startDownloadToast, so it stays open after the browser or the companion app is launched.
		tvConfirmLable.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TYPE_GIFT_NEED_CURRENCY.equals(mType)) {
					obtainGift();
				}
				if (TYPE_GIFT_CURRENCY_NOT_ENOUGH.equals(mType)) {
					// The install state from the SDK core decides between the download prompt and
					// opening the installed app.
					if (!PkSdkCore.getInstance().IsInstallApp()) {
						startDownloadToast();
					} else {
						goToApp();
					}
				}
				if (TYPE_JUMP_TO_DOWNLOAD_URL.equals(mType)) {
					PkUtils.startAndroidBrowser(
							PkToastDialogActivity.this, "http://app.example/h5/app/download/");
					PkSdkCore.getInstance().checkIsInstallApp();
				}
			}
		});
	}

	private void obtainGift() {
	}

	/**
	 * Replaces this dialog with a new instance of the same activity carrying the download type, so
	 * its confirm button opens the download page; finish after startActivity closes the current
	 * one.
	 */
	private void startDownloadToast() {
		Intent intent = new Intent(this, PkToastDialogActivity.class);
		intent.putExtra("cotent", "需要下载PK玩客户端签到领取金币，是否立即下载？");
		intent.putExtra("cancel-lable", "取消");
		intent.putExtra("confirm-lable", "立即下载");
		intent.putExtra("type", TYPE_JUMP_TO_DOWNLOAD_URL);
		startActivity(intent);
		finish();
	}

	/**
	 * Opens the companion app's main screen by explicit component, but only if its installed
	 * version code reaches PkConstant.VALID_VERSION_CODE; a lower code shows a toast and returns
	 * without launching.
	 */
	public void goToApp() {
		int versionCode = PkUtils.getOtherAppVersionCode(this,
				"com.yuwan8.britemex");
		if (versionCode < PkConstant.VALID_VERSION_CODE) {
			Toast.makeText(this, "请先更新到最新APP版本", Toast.LENGTH_SHORT).show();
			return;
		}
		PkSdkData.kiAppProcesses(this, "com.yuwan8.britemex");
		Intent intent = new Intent();
		ComponentName cn = new ComponentName("com.yuwan8.britemex",
				"com.yuwan8.britemex.ui.MainActivity");
		intent.setComponent(cn);
		// FLAG_ACTIVITY_NEW_TASK starts the other app's activity in its own task rather than in
		// this dialog's task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("extra.position", 4);
		startActivity(intent);
	}
}
