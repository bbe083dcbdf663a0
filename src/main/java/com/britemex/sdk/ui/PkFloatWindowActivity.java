/*
 * Shows the SDK's floating-window screen: a TabHost with account, prefecture, service and message
 * tabs kept in step with a ViewPager of fragments, plus a title bar and two back buttons. onCreate
 * inflates the layout by name through PkUtils and registers a receiver that toggles the red dot on
 * the message tab. It then calls initHost, which needs myView set first because every view lookup
 * searches it. The KEY_TAG intent extra picks the starting tab. A second back press within two
 * seconds closes the activity.
 */
package com.britemex.sdk.ui;

import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.britemex.sdk.PkMessageStatusReceiver;
import com.britemex.sdk.support.PkSdkData;
import com.britemex.sdk.support.PkUtils;
import com.britemex.sdk.ui.fragment.PkAccountFragment;
import com.britemex.sdk.ui.fragment.PkMessageFragment;
import com.britemex.sdk.ui.fragment.PkPrefectureFragment;
import com.britemex.sdk.ui.fragment.PkServiceFragment;

public class PkFloatWindowActivity extends FragmentActivity {
	/**
	 * Intent extra whose value should be one of the TAG_ constants and chooses the tab shown
	 * first.
	 */
	public static final String KEY_TAG = "key_tag";
	public static final String TAG_ACCOUNT = "account";
	public static final String TAG_SERVICE = "service";
	public static final String TAG_PREFECTURE = "prefecture";
	public static final String TAG_MESSAGE = "message";

	/**
	 * Window, in milliseconds, within which a second back press closes the screen.
	 */
	private static final long EXIT_SPACE = 2000;
	/**
	 * Time of the last back press that showed the toast; at 0 the first press always shows the
	 * toast.
	 */
	private long mTouchTime = 0;

	private TabHost mTabHost;
	private ViewPager mViewPager;
	private TextView mTitleView;

	private PkUtils rgUtils = null; // 资源ID类
	private View myView = null;

	private ImageView mRedDot;
	/**
	 * mRedDot is assigned in initTabItem when the message tab is built; this receiver only flips
	 * its visibility.
	 */
	private PkMessageStatusReceiver mStatusReceiver = new PkMessageStatusReceiver() {
		@Override
		protected void onNoNewMsg() {
			mRedDot.setVisibility(View.GONE);
		}

		@Override
		protected void onHasNewMsg() {
			mRedDot.setVisibility(View.VISIBLE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rgUtils = new PkUtils();
		myView = rgUtils.getViewWithLayout(this, "pk_float_window_activity");
		setContentView(myView);

		// Paired with unregisterReceiver in onDestroy; without that pairing the registered
		// receiver would outlive the activity.
		registerReceiver(mStatusReceiver, new IntentFilter(PkMessageStatusReceiver.ACTION_NEWS_STATUS_CHANGED));

		initHost();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mStatusReceiver);
	}

	private void initHost() {

		mTitleView = (TextView) rgUtils.getViewWithID(this, "tv_title", myView);
		// Sets the account title before any tab exists; onTabChanged updates it afterwards.
		setCustomerTitle(TAG_ACCOUNT);

		ImageView iv_goback = (ImageView) rgUtils.getViewWithID(this, "iv_goback", myView);
		// 返回键监听
		iv_goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageView back = (ImageView) rgUtils.getViewWithID(this, "back", myView);
		// 返回键监听
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() must run before tabs are added, since the TabHost is not hosted by a
		// TabActivity.
		mTabHost.setup();
		mTabHost.getTabWidget().setStripEnabled(false);
		mTabHost.getTabWidget().setDividerDrawable(android.R.color.transparent);
		mViewPager = (ViewPager) rgUtils.getViewWithID(this, "viewPager", myView);
		PkCustomerPagerAdapter adapter = new PkCustomerPagerAdapter(getSupportFragmentManager(), this);

		// Drawables are looked up by name at runtime. The order of the initTabItem calls fixes the
		// tab indices: account 0, prefecture 1, service 2, message 3.
		int resID = rgUtils.getResidWithDrawable(this, "pk_account_selector");
		initTabItem(adapter, TAG_ACCOUNT, resID, PkAccountFragment.class);

		resID = rgUtils.getResidWithDrawable(this, "pk_prefecture_selector");
		initTabItem(adapter, TAG_PREFECTURE, resID, PkPrefectureFragment.class);

		resID = rgUtils.getResidWithDrawable(this, "pk_service_selector");
		initTabItem(adapter, TAG_SERVICE, resID, PkServiceFragment.class);

		resID = rgUtils.getResidWithDrawable(this, "pk_message_selector");
		initTabItem(adapter, TAG_MESSAGE, resID, PkMessageFragment.class);

		mViewPager.setAdapter(adapter);
		PkTabPageChangeListener.setup(mViewPager, mTabHost);

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				setCustomerTitle(tabId);

                // The tab index is used directly as the pager position, so tab order and page
                // order must match.
                int position = mTabHost.getCurrentTab();
                mTabHost.getCurrentTabView().setPressed(true);
				mViewPager.setCurrentItem(position);
			}
		});

		String tag = getIntent().getStringExtra(KEY_TAG);
		// A missing or unknown tag matches no tab, leaving the first tab, account, selected.
		mTabHost.setCurrentTabByTag(tag);
		// A limit of 3 keeps the other three pages alive beside the visible one, so none of the
		// four fragments is torn down when switching.
		mViewPager.setOffscreenPageLimit(3);
		mTabHost.getCurrentTabView().setPressed(true);
	}

	private void setCustomerTitle(String tag) {

		// An unknown tag leaves the title text unchanged.
		if (TAG_ACCOUNT.equals(tag)) {
			mTitleView.setText("个人中心");
		} else if (TAG_PREFECTURE.equals(tag)) {
			mTitleView.setText("星游SDK专区");
		} else if (TAG_SERVICE.equals(tag)) {
			mTitleView.setText("客服");
		} else if (TAG_MESSAGE.equals(tag)) {
			mTitleView.setText("消息");
		}
	}

	/**
	 * 获取应用程序的名称
	 */
	private String areaName() {
		// Returns the app's label, or "" when the package's own info cannot be found.
		PackageManager pm = getApplicationContext().getPackageManager();
		ApplicationInfo applicationInfo;
		try {
			applicationInfo = pm.getApplicationInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
		String applicationName = (String) pm.getApplicationLabel(applicationInfo);
		return applicationName;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currentTime = System.currentTimeMillis();
			// Example: a press at t shows the toast and records t. A press at t+1500 finishes,
			// since 1500 < 2000. A press at t+2500 shows the toast again and resets the timer.
			if ((currentTime - mTouchTime) >= EXIT_SPACE) {
				Toast.makeText(this, "再按一次进入游戏", Toast.LENGTH_SHORT).show();
				mTouchTime = currentTime;
			} else {
				finish();
			}
			// Consuming the event keeps the system's default back handling from closing the screen
			// on the first press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initTabItem(PkCustomerPagerAdapter adapter, String tag, int tabDrawable, Class<?> clazz) {

		int resId = rgUtils.getResidWithLayout(this, "pk_bottom_tab_indicator");
		// Each tab gets its own freshly inflated indicator view, so the icon and red dot belong to
		// that tab alone.
		View indicator = LayoutInflater.from(this).inflate(resId, null);
		ImageView iv_tabItem = (ImageView) rgUtils.getViewWithID(this, "iv_tab_item", indicator);
		iv_tabItem.setImageResource(tabDrawable);
		if (tag.equals(TAG_MESSAGE)) {
			mRedDot = (ImageView) rgUtils.getViewWithID(this, "red_dot", indicator);
			// The red dot starts from the stored new-message flag for the current user; the
			// receiver updates it afterwards.
			if (PkSdkData.getNewMsgStatus(this, PkSdkData.getUserId(this))) {
				mRedDot.setVisibility(View.VISIBLE);
			}
		}

		adapter.addTab(mTabHost, mTabHost.newTabSpec(tag).setIndicator(indicator), clazz, null);
	}
}
