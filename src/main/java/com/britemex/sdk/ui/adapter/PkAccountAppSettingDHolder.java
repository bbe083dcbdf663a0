/*
 * Binds one list row whose single text view moves between three states: download the companion
 * app, install the downloaded package, or open the installed app's settings screen. A click starts
 * a download on a background thread, and every UI change goes through mHandler on the main looper.
 * The handler polls the file size every 500 ms to show a percentage and launches the installer
 * when the download completes. It then polls every 500 ms until the app is reported installed. The
 * download thread and the handler share mFile, apkLength and isStopUpdateProgressBar.
 */
package com.britemex.sdk.ui.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.britemex.sdk.PkSdkCore;
import com.britemex.sdk.interfaces.DownloadListener;
import com.britemex.sdk.support.PkHttpClientUtil;
import com.britemex.sdk.support.PkSdcardData;
import com.britemex.sdk.support.PkSdkData;
import com.britemex.sdk.support.PkUtils;

import java.io.File;

public class PkAccountAppSettingDHolder extends
		RecyclerViewAdapter.DataHolder<RecyclerViewAdapter.ViewHolder> {

	private PkUtils rgUtils;
	private TextView mView;
	/**
	 * Download target, fetched again on every bind; a file of any non-zero length counts as a
	 * package ready to install.
	 */
	private File mFile;
	/**
	 * Total size reported by the download's onSuccess, used as the divisor for the percentage.
	 */
	private long apkLength;
	/**
	 * Set true by the error and complete cases to end the progress polling loop; reset to false
	 * before a new download starts.
	 */
	private boolean isStopUpdateProgressBar = false;
	private Activity mContext;

	static final int MSG_UPDATE_PROGRESS_BAR = 1;
	static final int MSG_STOP = 2;
	static final int MSG_COMPLETE = 3;
	static final int MSG_ERROR = 4;
	static final int MSG_UPDATE_APP_INSTALL_STATE = 5;

	public PkAccountAppSettingDHolder(int layout, Activity context, float density) {
		super(layout);
		mContext = context;
		rgUtils = new PkUtils();
	}

	@Override
	protected void bind(RecyclerViewAdapter.ViewHolder holder) {
		mView = (TextView) rgUtils.getViewWithID(mContext,
				"tv_app_setting", holder.itemView);
		
		mFile = PkSdcardData.createAppDownloadFile();

		if (!PkSdkCore.getInstance().IsInstallApp()) {
			if (null != mFile && mFile.length() > 0) {
				mView.setText("安装");
			} else {
				mView.setText("下载PK玩完善个人信息");
			}
		} else {
			mView.setText("打开PK玩个性化设置");
		}

		mView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startToApp();
			}
		});
	}

	private void startToApp() {
		if (!PkSdkCore.getInstance().IsInstallApp()) {
			if (null != mFile && mFile.length() > 0) {
				PkUtils.installApp(mContext, mFile);
				// Starts polling so the label switches to the open state once the install
				// finishes.
				sendHandlerMsg(MSG_UPDATE_APP_INSTALL_STATE);
			} else {
				isStopUpdateProgressBar = false;
				startDownload();
				// Disabling clicks blocks a second download while one runs; the error and complete
				// cases enable it again.
				mView.setClickable(false);
			}
			PkSdkCore.getInstance().checkIsInstallApp();
		} else {
			PkUtils.startToAppMain(mContext,
					4,
					"MINE",
					PkSdkData.getUsername(mContext),
					"com.yuwan8.britemex.ui.MainActivity");
		}
	}

	private void startDownload() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				PkHttpClientUtil.download("https://res.example/client/package/android/client-official-latest.apk", "utf-8",
						new DownloadListener() {

							@Override
							public void onSuccess(long totalLengh) {
								apkLength = totalLengh;
								sendHandlerMsg(MSG_UPDATE_PROGRESS_BAR);
							}

							@Override
							public void onFailed(int code) {
								sendHandlerMsg(MSG_ERROR);
							}

							@Override
							public void onComplete() {
								// A last progress update is queued ahead of MSG_COMPLETE, and the
								// main looper handles them in order, so the final percentage shows
								// just before the install text replaces it.
								sendHandlerMsg(MSG_UPDATE_PROGRESS_BAR);
								sendHandlerMsg(MSG_COMPLETE);
							}
						}, mFile);
			}
		}).start();
	}

	private void sendHandlerMsg(int what) {
		Message message = new Message();
		message.what = what;
		mHandler.sendMessage(message);
	}

	private void updateProgress() {
		// Percentage of the expected size written so far: 2,500,000 of 10,000,000 bytes gives
		// 0.25*100, shown as "25%"; the cast truncates, so 99.9 shows as 99.
		int progress = (int) (((double) mFile.length() / (double) apkLength) * 100);
		mView.setText(progress + "%");
	}

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_PROGRESS_BAR:
				if (!isStopUpdateProgressBar) {
					updateProgress();
					// Each update schedules the next one 500 ms later; a message already posted
					// when the stop flag is set still arrives but is ignored.
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							sendHandlerMsg(MSG_UPDATE_PROGRESS_BAR);
						}
					}, 500);
				}
				break;
			case MSG_ERROR:
				isStopUpdateProgressBar = true;
				if (null != mFile && mFile.exists()) {
					mFile.delete();
				}
				Toast.makeText(mContext, "下载游戏包出错，请检查网络", Toast.LENGTH_LONG)
						.show();
				mView.setText("下载PK玩完善个人信息");
				mView.setClickable(true);
				break;
			case MSG_STOP:
				isStopUpdateProgressBar = true;
				if (null != mFile && mFile.exists()) {
					mFile.delete();
				}
				break;
			case MSG_COMPLETE:
				isStopUpdateProgressBar = true;
				mView.setText("安装");
				PkUtils.installApp(mContext, mFile);
				mView.setClickable(true);
				sendHandlerMsg(MSG_UPDATE_APP_INSTALL_STATE);
				break;
			case MSG_UPDATE_APP_INSTALL_STATE:
				if (PkSdkCore.getInstance().IsInstallApp()) {
					mView.setClickable(true);
					mView.setText("打开PK玩个性化设置");
					if (null != mFile && mFile.exists()) {
						mFile.delete();
					}
				} else if (!mContext.isFinishing()) {
					// Install polling ends once the activity is finishing.
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							sendHandlerMsg(MSG_UPDATE_APP_INSTALL_STATE);
						}
					}, 500);
				}
				break;
			}
		}
	};
}
