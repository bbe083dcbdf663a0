/*
 * Manages an in-game floating icon and the slide-out panel it opens, both added straight to the
 * host activity's WindowManager as application windows. create() restores the saved icon position
 * and adds either a plain icon or a guild-avatar frame, depending on stored guild info. It also
 * starts two timers: one ticks every two seconds to tuck an idle icon half off the screen edge,
 * and one starts server checks for new gifts and messages every five minutes, while a broadcast
 * receiver repaints red-dot badges. A tap opens the panel, whose tabs either refill one
 * RecyclerView through ListAdapter and the nested DataHolder classes or switch to a WebView, with
 * tagList acting as a back stack. create() must run before any other call, and destory() once when
 * the host activity goes away; it saves the icon position and removes the windows, timers and
 * receiver.
 */
package com.britemex.sdk.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.britemex.sdk.PkJsCallAndroid;
import com.britemex.sdk.PkMessageStatusReceiver;
import com.britemex.sdk.PkMyWebViewJS;
import com.britemex.sdk.PkSdkCore;
import com.britemex.sdk.PkSdkProtocol;
import com.britemex.sdk.constant.PkConstant;
import com.britemex.sdk.entity.ActivityPost;
import com.britemex.sdk.entity.Currency;
import com.britemex.sdk.entity.EventReport;
import com.britemex.sdk.entity.EventReportList;
import com.britemex.sdk.entity.Gift;
import com.britemex.sdk.entity.GiftList;
import com.britemex.sdk.entity.GuildActionList;
import com.britemex.sdk.entity.GuildInfo;
import com.britemex.sdk.entity.Post;
import com.britemex.sdk.entity.PublicKey;
import com.britemex.sdk.entity.Sdk2AppLink;
import com.britemex.sdk.entity.User;
import com.britemex.sdk.httptask.PkActivityDetailTask;
import com.britemex.sdk.httptask.PkActivityTask;
import com.britemex.sdk.httptask.PkBindPhoneTask;
import com.britemex.sdk.httptask.PkCheckNewGift;
import com.britemex.sdk.httptask.PkCheckNewMessageTask;
import com.britemex.sdk.httptask.PkCodeRechargeTask;
import com.britemex.sdk.httptask.PkCurrencyTask;
import com.britemex.sdk.httptask.PkEventReportTask;
import com.britemex.sdk.httptask.PkGetCouponsCountTask;
import com.britemex.sdk.httptask.PkGiftDetaiTask;
import com.britemex.sdk.httptask.PkGiftTask;
import com.britemex.sdk.httptask.PkIdentityAuthTask;
import com.britemex.sdk.httptask.PkModifyTask;
import com.britemex.sdk.httptask.PkMyGiftTask;
import com.britemex.sdk.httptask.PkObtainGiftTask;
import com.britemex.sdk.httptask.PkRsaPublicKeyTask;
import com.britemex.sdk.httptask.PkSetUsernameTask;
import com.britemex.sdk.httptask.PkUnbindPhoneTask;
import com.britemex.sdk.httptask.PkUserInfoTask;
import com.britemex.sdk.interfaces.CallBack;
import com.britemex.sdk.interfaces.DownloadListener;
import com.britemex.sdk.interfaces.OnProcessListener;
import com.britemex.sdk.support.PkHttpClientUtil;
import com.britemex.sdk.support.PkSdcardData;
import com.britemex.sdk.support.PkSdkData;
import com.britemex.sdk.support.PkUtils;
import com.britemex.sdk.ui.adapter.DividerDHolder;
import com.britemex.sdk.ui.adapter.PkAccountAppSettingDHolder;
import com.britemex.sdk.ui.adapter.PkAccountDHolder;
import com.britemex.sdk.ui.adapter.PkAccountVHolder;
import com.britemex.sdk.ui.adapter.PkEmptyDHolder;
import com.britemex.sdk.ui.adapter.PkGradeDHolder;
import com.britemex.sdk.ui.adapter.RecyclerViewAdapter;
import com.britemex.sdk.ui.dialog.PkAccountAlertDialog;
import com.britemex.sdk.ui.dialog.PkIdentityAuthDialog;
import com.britemex.sdk.ui.dialog.PkModifyPasswordAlertDialog;
import com.britemex.sdk.ui.dialog.PkSetUsernameALertDialog;
import com.britemex.sdk.ui.dialog.PkToastMsgAlertDialog;
import com.britemex.sdk.ui.dialog.PkToastMsgAlertDialog.OnConfirmListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is built eagerly by the static initializer and returned by getInstance(). Its
 * fields hold state for a single host activity, filled by create() and cleared by destory(), so
 * the two calls must be paired.
 */
public class PkFloatWindow {
	
	/**
	 * 触发检测悬浮窗显示的状态的Handler消息
	 */
	private static final int WHAT_CHECK_FLOAT_ICON = 1;
	
	/**
	 * 循环检测消息
	 */
	private static final int WHAT_CHECK_MSG_LOOP = 2;
	
	/**
	 * 停止检测消息
	 */
	private static final int WHAT_STOP_CHECK_MSG = 3;
	
	/**
	 * 检测新消息时间间隔,5分钟检测一次
	 */
	private static final int CHECK_MSG_INTERVAL_TIME = 5 * 60 * 1000;
	
	/**
	 * 该类的单例对象
	 */
	private static PkFloatWindow mFloatWindow = new PkFloatWindow();

	/**
	 * 悬浮窗图标
	 */
	private ImageView mFloatViewIcon;
	
	/**
	 * 悬浮窗图标布局对象
	 */
	private WindowManager.LayoutParams mLayoutParams;
	
	/**
	 * 弹出窗口管理对象
	 */
	private WindowManager mWindowManager;
	
	/**
	 * 悬浮窗所在的Activity
	 */
	private Activity mActivity;
	
	/**
	 * Optional badge view; updateFloatUI() toggles its visibility only when it is non-null.
	 */
	private ImageView mRedDot;
	
	/**
	 * 悬浮窗左侧显示区域
	 */
	private View mFloatLeftContent;
	
	/**
	 * 悬浮窗右侧显示区域
	 */
	private View mFloatRightContent;
	
	/**
	 * 悬浮窗是否显示在左侧
	 */
	private boolean mIsAlignLeft = true;
	
	/**
	 * 悬浮窗内容区域是否显示
	 */
	private boolean mIsShowContent = false;

	/**
	 * 记录最后一次触摸悬浮窗的时间，用于超时后悬浮窗隐藏在左右两边的处理
	 */
	private long mFinalTouchTime = System.currentTimeMillis();
	
	/**
	 * 定时器
	 */
	private Timer mTimer;

	/**
	 * 标识悬浮窗图标是否正在被移动
	 */
	private boolean mIsMoving;
	
	/**
	 * 以下的四个变量用于记录按下时的触摸点和悬浮窗位置
	 */

	private float mActionDownX;
	private float mActionDownY;
	/**
	 * Layout x/y captured at ACTION_DOWN. Each move sets the position to this base plus the total
	 * finger offset instead of adding per-event deltas, so rounding does not build up over a long
	 * drag.
	 */
	private int mTouchLayoutParamX;
	private int mTouchLayoutParamY;
	
	/**
	 * 记录悬浮窗是否半隐藏于屏幕两侧
	 */
	private volatile boolean mIsSemiHideMode = false;
	
	/**
	 * Resolves layouts, views, drawables and ids by resource name at runtime. Every inflation and
	 * lookup in this class goes through it with mActivity as the context, so it only works while
	 * mActivity is set.
	 */
	private PkUtils rgUtils = null;
	
	/**
	 * 记录上一次点击的时间
	 */
	private long lastClickTime = 0;
	
	/**
	 * 两次点击的时间小于INTERVALS_TIME，认为是重复点击
	 */
	private int INTERVALS_TIME = 500;
	
	/**
	 * 记录手机屏幕大小的类
	 */
	public DisplayMetrics mDm;

	/**
	 * 判断是否直接显示工会头像
	 */
	private boolean isFloatShowGuildAvatar = false;
	
	/**
	 * Guild-avatar mode views: a frame holding the avatar plus one dot on each side. At most one
	 * dot is shown, chosen by mIsAlignLeft so that it sits on the side facing the screen centre.
	 */
	private FrameLayout mGuildFloatContainer;
	private ImageView mIvGuildFloatRightDot;
	private ImageView mIvGuildFloatLeftDot;
	private ImageView mIvGuildFloat;

	/**
	 * Second timer, separate from mTimer, that runs MyTimerTask for the server gift and message
	 * checks; destory() cancels both timers.
	 */
	private Timer mCheckNewMsgTimer;
	
	/**
	 * 消息和礼包状态变化的广播接收器
	 */
	private PkMessageStatusReceiver mMessageStatusReceiver = new PkMessageStatusReceiver() {

		// 监听到有新消息
		@Override
		protected void onHasNewMsg() {
			// A positive result repaints the badges on the icon and on the panel's tab icons.
			updateFloatUI();
		}

		// 无新消息
		@Override
		protected void onNoNewMsg() {

			// A negative result only repaints while the first-checked flag is set. MyTimerTask
			// sets that flag just before starting its checks, so a "no new message" reply to that
			// poll clears stale dots, while other replies leave the icon untouched.
			if (!PkSdkData.isMsgFirstCheckedStatus(mActivity)) {
				return;
			}
			updateFloatUI();
		}
	};
	
    /**
     * 处理来自子线程的消息
     */
    private Handler mHandler = new Handler() {
        // Built with the no-argument Handler constructor, so it binds to the looper of the thread
        // that first loads this class and creates the static instance. Timer threads post here to
        // reach that thread before touching any view.
        @Override
        public void handleMessage(Message msg) {
        	
            // Idle check driven by the two-second mTimer. Nothing happens while the icon is
            // already tucked, being dragged, or showing content. Otherwise the icon tucks once
            // more than 5000 ms have passed since the last recorded touch, so with two-second
            // ticks the tuck lands roughly 5 to 7 seconds after release.
            if (msg.what == WHAT_CHECK_FLOAT_ICON) {
            	if (mIsSemiHideMode || mIsMoving || mIsShowContent) { // 若是悬浮窗半隐藏或者悬浮窗正在拖动，什么都不做
            		
            	} else {
        			long currTime = System.currentTimeMillis();
					if(currTime - mFinalTouchTime > 5000){
						openSemiHideMode();
					}
            	}
            	
            } else if(msg.what == WHAT_CHECK_MSG_LOOP){
            	
            	
            	if(null == mHandler){
            		return;
            	}
            	
            	// Self-repeating loop: each WHAT_CHECK_MSG_LOOP message posts a runnable five
            	// minutes out. That runnable runs checkMsg() and sends the same message again, so
            	// a single send keeps a five-minute cycle going.
            	mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						
						// destory() clears the activity reference, so a runnable firing afterwards
						// stops here without checking or rescheduling.
						if(null == mActivity){
							return;
						}
						
						// Clears the first-checked flag set by MyTimerTask, so a "no new message"
						// reply to this loop's check does not trigger a repaint in onNoNewMsg.
						if(PkSdkData.isMsgFirstCheckedStatus(mActivity)){
							PkSdkData.saveMsgFirstCheckedStatus(mActivity, false);
						}
							
						checkMsg();
						sendHandlerMsg(mHandler, WHAT_CHECK_MSG_LOOP);
					}
				}, CHECK_MSG_INTERVAL_TIME);
            	
            	
            } else if(msg.what == WHAT_STOP_CHECK_MSG){
            	
        		if(null == mHandler){
        			return;
        		}
        		
        		// Drops any WHAT_CHECK_MSG_LOOP messages still waiting in mHandler's queue.
        		if(mHandler.hasMessages(WHAT_CHECK_MSG_LOOP)){
        			mHandler.removeMessages(WHAT_CHECK_MSG_LOOP);
        		}
            }
        }
    };
    
    /**
     * Starts a new-message check for the stored user id and returns at once; no callback is passed
     * here.
     */
    private void checkMsg(){
    	
		if(null == mActivity){
			return;
		}
		
		PkCheckNewMessageTask mTask = new PkCheckNewMessageTask(mActivity);
		mTask.execute(PkSdkData.getUserId(mActivity));
    }
    
    /**
     * Null-tolerant helper that sends a bare message with only its what field set. It is used for
     * the message-loop control codes.
     */
    private void sendHandlerMsg(Handler handler, int what){
    	
    	if(null == handler){
    		return;
    	}
    	
        Message message = new Message();
        message.what = what;
        handler.sendMessage(message);
    }

	/**
	 * 设置不可初始化
	 */
	private PkFloatWindow() {
		// Reached once, by the static field initializer; the resource helper lives as long as the
		// singleton.
		rgUtils = new PkUtils();
	}

	/**
	 * 返回该实例对象
	 * 
	 * @return
	 */
	public static PkFloatWindow getInstance() {
		return mFloatWindow;
	}

	/** 
	 * 设置创建悬浮窗
	 * @param activity
	 */
	public void create(Activity activity) {

		// Order matters here. mActivity must be set before initFloatShow() reads stored guild
		// info, and mWindowManager must be set before getScreenWidth() and getScreenHeight() are
		// used for the default position below.
		this.mActivity = activity;

		initFloatShow();
		
		// Changes the host activity's own window: the soft keyboard is hidden on entry and the
		// window resizes when the keyboard appears.
		Window window = activity.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

		window.setAttributes(params);
		
		// Display metrics supply the density used for panel and dialog sizes. Their widthPixels
		// and heightPixels also decide landscape versus portrait in getFloatWindowLayoutParams().
		mDm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(mDm);

		mWindowManager = activity.getWindowManager();

		// Registered against the host activity and unregistered in destory(); the receiver
		// repaints badges when either action is broadcast.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.britemex.gamecenter.LOGIN_STATUS_CHANGED");
		intentFilter.addAction("com.britemex.gamecenter.GIFT_STATUS_CHANGED");
		mActivity.registerReceiver(mMessageStatusReceiver, intentFilter);
		
		mLayoutParams = new LayoutParams();

		// 设置layout_params的属性
		mLayoutParams.width = LayoutParams.WRAP_CONTENT;
		mLayoutParams.height = LayoutParams.WRAP_CONTENT;
		// TYPE_APPLICATION ties the icon to the host activity's window, so it goes away with the
		// activity. NOT_FOCUSABLE leaves key input with the game and NOT_TOUCH_MODAL lets touches
		// outside the icon pass through. WATCH_OUTSIDE_TOUCH delivers the ACTION_OUTSIDE events
		// that tuck the icon away.
		mLayoutParams.type = LayoutParams.TYPE_APPLICATION;
		mLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCH_MODAL
				| LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

		// 悬浮窗以屏幕左上角为原点定位
		mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		mLayoutParams.format = PixelFormat.TRANSPARENT;
		// Restores the position saved by destory(). A negative stored value is treated as unset
		// and falls back to the left edge at roughly mid-height: on a display 1920 pixels tall, y
		// = 1920 / 2 - 50 = 910.
		int x = PkSdkData.getFloatWindowX(mActivity);
		int y = PkSdkData.getFloatWindowY(mActivity);
		if(x < 0){
			x = 0;
		}
		
		if(y < 0){
			y = (getScreenHeight() / 2) - 50;
		}
		
		// At start-up the side is decided from the left edge only: x = 600 on a 1080-wide screen
		// is past 540, so the icon counts as right-aligned. After a drag, keep2Side() decides the
		// side from the icon's centre instead.
		if (x < getScreenWidth()/2) {
			// 记录悬浮窗是否在屏幕左侧
			mIsAlignLeft = true;
		} else {
			mIsAlignLeft = false;
		}
		
		mLayoutParams.x = x;
		mLayoutParams.y = y;
		
		// Only one of the two icon forms is added per create(), and every later method branches on
		// isFloatShowGuildAvatar to pick the matching view.
		if(isFloatShowGuildAvatar){
			initGuildFloatShow();
		}else{
			initPkFloatView();
		}

		// 设置5秒自动隐藏到左/右角
		mTimer = new Timer();
		// Timer threads cannot touch views, so the task only posts WHAT_CHECK_FLOAT_ICON to
		// mHandler. The first run comes after two seconds and then every two seconds.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(WHAT_CHECK_FLOAT_ICON);
			}
		};
		mTimer.schedule(task, 2 * 1000, 2 * 1000);
		
		// Server checks start one second after create() and repeat every CHECK_MSG_INTERVAL_TIME,
		// which is 5 × 60 × 1000 = 300000 ms.
		mCheckNewMsgTimer = new Timer();
		MyTimerTask mTask = new MyTimerTask();
		mCheckNewMsgTimer.schedule(mTask, 1 * 1000, CHECK_MSG_INTERVAL_TIME);
	}

	/**
	 * Inflates the plain icon and shows the dotted image when the stored new-message flag is set
	 * for the current user. The icon is added with the shared mLayoutParams, and the touch
	 * listener is attached after adding.
	 */
	private void initPkFloatView(){
		// 初始化悬浮窗图标
		mFloatViewIcon = (ImageView) rgUtils.getViewWithLayout(mActivity, "pk_float_view");
		if (PkSdkData.getNewMsgStatus(mActivity, PkSdkData.getUserId(mActivity))) {
			mFloatViewIcon.setImageResource(rgUtils.getResidWithDrawable(mActivity, "pk_float_icon_selector_dot"));
		}
		mWindowManager.addView(mFloatViewIcon, mLayoutParams);
		mFloatViewIcon.setOnTouchListener(mOnTouchListener);
	}
	
	/**
	 * Inflates the guild frame, finds its avatar and two dot views, and loads the avatar through
	 * ImageLoader. getGuildInfo() is dereferenced without a check here because initFloatShow() has
	 * already confirmed it is present and has an avatar.
	 */
	private void initGuildFloatShow(){
		mGuildFloatContainer = (FrameLayout) rgUtils.getViewWithLayout(mActivity, "pk_guild_float_view");
		mIvGuildFloatRightDot = (ImageView) rgUtils.getViewWithID(mActivity, "iv_guild_float_right_dot", mGuildFloatContainer);
		mIvGuildFloatLeftDot = (ImageView) rgUtils.getViewWithID(mActivity, "iv_guild_float_left_dot", mGuildFloatContainer);
		mIvGuildFloat = (ImageView) rgUtils.getViewWithID(mActivity, "iv_guild_float", mGuildFloatContainer);
		ImageLoader.getInstance().displayImage(PkUtils.resolveUrl(PkSdkData.getGuildInfo(mActivity).getAvatar()), mIvGuildFloat);
		mWindowManager.addView(mGuildFloatContainer, mLayoutParams);
		mGuildFloatContainer.setOnTouchListener(mOnTouchListener);
	}
	
	/**
	 * Guild mode needs all three: stored guild info, recharge power equal to Y, and a non-empty
	 * avatar; if any is missing, the plain icon is used. The result stays fixed for this create()
	 * and tells destory() which view to remove.
	 */
	private void initFloatShow(){
		GuildInfo guildInfo = PkSdkData.getGuildInfo(mActivity);
		if(null != guildInfo && GuildInfo.YesNo.Y == guildInfo.getRechargePower() && !TextUtils.isEmpty(guildInfo.getAvatar())){
			isFloatShowGuildAvatar = true;
		}else{
			isFloatShowGuildAvatar = false;
		}
	}
	
	/**
	 * 销毁悬浮窗
	 */
	public void destory() {

		// 保存悬浮窗位置信息sp中
		PkSdkData.saveFloatWindowX(mActivity, mLayoutParams.x);
		// Requires a prior create(), since mActivity and mLayoutParams are dereferenced here. The
		// position is saved before any teardown so the next create() can restore it.
		PkSdkData.saveFloatWindowY(mActivity, mLayoutParams.y);
		
		// Resets the panel's saved page to the account tab.
		PkSdkData.saveOrUpdateFloatPage(mActivity,  TAG_ACCOUNT);
		
		// Clears the open-panel guard so the first tap in the next session can open the panel.
		floatWindowActivityIsShow = false;
		
		// Must run before mActivity is nulled below; it pairs with registerReceiver in create().
		mActivity.unregisterReceiver(mMessageStatusReceiver);
		
		sendHandlerMsg(mHandler, WHAT_STOP_CHECK_MSG);
		
		// Cancelling both timers stops further idle checks and server polling. Handler work that
		// is already queued and runs later finds mActivity null and returns early.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		// 停止消息检测的定时任务
		if (mCheckNewMsgTimer != null) {
			mCheckNewMsgTimer.cancel();
			mCheckNewMsgTimer = null;
		}
		
		
		// 释放悬浮窗
		if(mFloatLeftContent != null && mFloatLeftContent.getParent() != null){
			// Views are removed only while still attached (getParent() non-null), because
			// WindowManager.removeView throws for a view that is not attached.
			mWindowManager.removeView(mFloatLeftContent);
		}
		
		if(mFloatRightContent != null && mFloatRightContent.getParent() != null){
			mWindowManager.removeView(mFloatRightContent);
		}
		
		// Removes whichever icon form create() added, chosen by the same flag.
		if(!isFloatShowGuildAvatar){
			if(mFloatViewIcon != null && mFloatViewIcon.getParent() != null){
				mWindowManager.removeView(mFloatViewIcon);
			}
			mFloatViewIcon = null;
		}else{
			if(null != mGuildFloatContainer && null != mGuildFloatContainer.getParent()){
				mWindowManager.removeView(mGuildFloatContainer);
			}
			mIvGuildFloatLeftDot = null;
			mIvGuildFloatRightDot = null;
			mIvGuildFloat = null;
			mGuildFloatContainer = null;
		}
		
		// The panel root is removed as well; nulling it below makes the next showFloatWindow()
		// inflate a fresh panel.
		if(null != rootView && null != rootView.getParent()){
			mWindowManager.removeView(rootView);
		}
		
		// Clearing these references releases the destroyed activity. After this, any public call
		// other than create() reaches null fields.
		mFloatRightContent = null;
		mFloatLeftContent = null;
		mWindowManager = null;
		mActivity = null;
		rootView = null;
		floatContainer = null;
		bindMobile = null;
	}

	public void updateWindowByMessage(boolean hasMessage) {
	}
	
	/**
	 * Drag and tap handling for the icon. It returns true for every event, including
	 * ACTION_OUTSIDE, so the icon consumes all touches delivered to it.
	 */
	private OnTouchListener mOnTouchListener = new OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// 如果悬浮窗半隐藏在屏幕边缘触摸，取消半隐藏
				cancelSemiHideMode();
				
				// 记录按下时的触摸位置
				mActionDownX = event.getRawX();
				// Raw screen coordinates are used because the window itself moves during the drag;
				// view-local coordinates would shift along with it.
				mActionDownY = event.getRawY();
				
				// 记录Layout当前位置
				mTouchLayoutParamX = mLayoutParams.x;
				// The layout position at press time is the base that all move offsets are added
				// to.
				mTouchLayoutParamY = mLayoutParams.y;
			}

				break;
			// The release time restarts the five-second idle countdown that mHandler checks.
			case MotionEvent.ACTION_UP: {

				// 重置悬浮窗消失计时
				mFinalTouchTime = System.currentTimeMillis();

				// 如果此次操作不是移动操作，那么作为Click来处理
				if (!mIsMoving) {  // 点击事件
					// A release without a drag counts as a tap: the panel opens and the icon is
					// hidden.
					showFloatWindow();
					hideFloat();
				} else {  // 还原事件
					// 校准悬浮窗
					keep2Side();// 悬浮窗已经移动到屏幕最左侧(右侧)
					
					// 重置是否移动状态
					mIsMoving = false;
				}
			}
				break;
			case MotionEvent.ACTION_MOVE: {

				// 悬浮窗内容显示时不处理移动
				if (mIsShowContent) {
					// While content is flagged as shown, moves are consumed without repositioning.
					return true;
				} 

				// 计算图标偏移位置
				int spaceX = (int)(event.getRawX() - mActionDownX);
				// Offsets are measured from the press point. A drag starts only once either axis
				// exceeds 5 pixels, so small jitter during a tap still counts as a tap, and the
				// event that crosses the threshold only sets the flag. Example: press at (100,
				// 400) with the layout at (0, 380); a move to (110, 402) starts the drag, and a
				// move to (170, 430) sets the layout to (70, 410).
				int spaceY = (int)(event.getRawY() - mActionDownY);
				
				if(!mIsMoving){
					if(Math.abs(spaceX) > 5 || Math.abs(spaceY) > 5){
						mIsMoving = true;
					}
				}else{
					// 根据位移设置悬浮图标位置
					mLayoutParams.x = mTouchLayoutParamX + spaceX;
					mLayoutParams.y = mTouchLayoutParamY + spaceY;
					
					// 应用位置到悬浮框
					if(!isFloatShowGuildAvatar){
						// Pushes the mutated shared params to whichever icon view is attached.
						mWindowManager.updateViewLayout(mFloatViewIcon, mLayoutParams);
					}else{
						mWindowManager.updateViewLayout(mGuildFloatContainer, mLayoutParams);
					}
				}

			}
				break;
				
				// 点击了悬浮窗外部区域
			case MotionEvent.ACTION_OUTSIDE:
				
				// 开启半隐藏模式
				openSemiHideMode();
				// Delivered because of FLAG_WATCH_OUTSIDE_TOUCH: a touch anywhere outside the icon
				// tucks it at once, without waiting for the idle timer.
				break;
			}

			return true;
		}
	};
	

	
	/**
	 * Outside-touch handler for the panel window. It hides the keyboard if the redemption-code
	 * field holds it, then after 300 ms hides the panel and shows the icon again. Returning false
	 * leaves every event unconsumed.
	 */
	private OnTouchListener mFloatWindowOnTouchListener = new OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			
				// 点击了窗口外部区域
			case MotionEvent.ACTION_OUTSIDE:
				// mEtConcertNuml is only set once the redemption-code row has been bound, hence
				// the null check before asking the input method manager about it.
				InputMethodManager inputMethodManager = (InputMethodManager)mActivity.getSystemService(mActivity.INPUT_METHOD_SERVICE);  
				if(null != mEtConcertNuml && inputMethodManager.isActive(mEtConcertNuml)){  
					inputMethodManager.hideSoftInputFromWindow(mEtConcertNuml.getWindowToken() , 0);  
				}
				// Posted to the main looper. Besides showing the icon, showFloat() clears the
				// open-panel guard so the next tap reopens the panel.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					
					@Override
					public void run() {
						hideWindowFloat(); 
						
						showFloat("");
					}
				}, 300);
				
				break;
			}

			return false;
		}
	};

	
	
	/**
	 * Panel root, inflated lazily on the first open and kept attached afterwards. Later it is
	 * toggled only by visibility until destory() removes it.
	 */
	private View rootView;
	/**
	 * Lets outside code mark the panel as open or closed; while the flag is true, taps on the icon
	 * do not open the panel.
	 */
	public void setFloatWindowActivityIsShow(boolean isShow){
		floatWindowActivityIsShow = isShow;
	}
	private boolean floatWindowActivityIsShow = false;
	/**
	 * Opens the panel. The guard flag blocks a second open while one is showing; showFloat() and
	 * destory() clear it again.
	 */
	private void showFloatWindow() {

		if(null == mActivity){
			return;
		}
		
		if(floatWindowActivityIsShow){
			return;
		}
		
		floatWindowActivityIsShow = true;
		
		// The first open inflates and wires the panel and adds it as its own window. Later opens
		// only make the existing root visible, so the tab and list contents from the last visit
		// are kept.
		if(null == rootView){
			rootView = LayoutInflater.from(mActivity).inflate(rgUtils.getResidWithLayout(mActivity, "pk_float_window_activity"), null);
			// The key listener on the root shows a toast and returns false, leaving the key event
			// unhandled.
			rootView.setOnKeyListener(new OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					Toast.makeText(mActivity, "setOnKeyListener", Toast.LENGTH_SHORT).show();
					return false;
				}
			});
			
			initFloatWindowView(rootView);
			
			rootView.setOnTouchListener(mFloatWindowOnTouchListener);
			mWindowManager.addView(rootView, getFloatWindowLayoutParams());
		}else{
			rootView.setVisibility(View.VISIBLE);
		}
		
		// Only the account page is reloaded on reopen. isFloatAccountShow is set by
		// remoteAccountData() and cleared when the message, gift or activity tab is chosen.
		if(isFloatAccountShow){
			remoteAccountData();
		}
		hideFloat();
	}

	

	/**
	 * Tab indexes used by upDateLastSelectedViewUI(): lastSelectedPosition is the highlighted tab
	 * and nowSelectedPosition is the one just clicked. Both start at the account tab (0).
	 */
	private int lastSelectedPosition = 0, nowSelectedPosition;
	private View ivMsg;
	private View vMsgLeft;
	private View ivGift;
	private View vGIftLeft;
	private View ivActivity;
	private View vActivityLeft;
	private ImageView ivMsgIcon;
	private ImageView ivGiftIcon;
	
	private static final int POSITION_ACCOUNT = 0;
	private static final int POSITION_MSG = 1;
	private static final int POSITION_GIFT = 2;
	private static final int POSITION_ACTIVITY = 3;
	
	/**
	 * Title-bar views shared by every page. backView appears only on sub-pages, and myGiftView,
	 * the gift-store shortcut, appears only on gift pages.
	 */
	private View backView;
	private TextView titleView;
	private View myGiftView;
	/** 账户 **/
	public final static String TAG_ACCOUNT = "ACCOUNT";
	/** 礼包 **/
	public final static String TAG_GIFT = "GIFT";
	/** 活动 **/
	public final static String TAG_ACTIVITY = "ACTIVITY";
	/** 消息 **/
	public final static String TAG_MESSAGE = "MESSAGE";
	/** 充值记录 **/
	public final static String TAG_CHARGE = "CHARGE";
	/** 存号箱 **/
	public final static String TAG_GIFT_STROE = "GIFT_STROE";

	/** 活动详情 **/
	public final static String TAG_ACTIVITY_DETAIL = "ACTIVITY_DETAIL";
	/** 联系客服 **/
	public final static String TAG_CUSTOME_SERVICE = "CUSTOME_SERVICE";
	/** 我的代金券 **/
	public final static String TAG_MY_VOUCHER = "MY_VOUCHER";
	/** 礼包详情 **/
	public final static String TAG_GIFT_DETAIL = "GIFT_DETAIL";
	
	/**
	 * floatContainer holds the RecyclerView pages and webviewContainer holds the WebView pages; a
	 * page switch shows one and hides the other.
	 */
	private FrameLayout floatContainer;
	
	/**
	 * 适配器
	 */
	private ListAdapter mAdapter;
	
	/**
	 * 页面标签列表
	 */
	private List<String> tagList = new ArrayList<String>();
	
	private FrameLayout webviewContainer;
	
	/**
	 * Loading bar for RecyclerView pages; it is reset to 0 each time it is shown.
	 */
	private PkWebviewProgressBar mLoadingBar;
	
	/**
	 * True while the account page is the current tab; showFloatWindow() checks it to decide
	 * whether to reload account data.
	 */
	private boolean isFloatAccountShow = false;
	
	/**
	 * Looked up again on each loadUrlWithWebView() call. It stays null until the first web page
	 * loads, which is why the back button checks it.
	 */
	private WebView mFloatWebView;
	
	/**
	 * Wires the panel once per inflation. It finds the containers, attaches ListAdapter to the
	 * RecyclerView, sets up each tab and the title bar, and finally opens the account page.
	 */
	private void initFloatWindowView(View rootView){
		
		floatContainer = (FrameLayout)rgUtils.getViewWithID(mActivity, "fragment_container", rootView);
		webviewContainer = (FrameLayout)rgUtils.getViewWithID(mActivity, "webview_container", rootView);
		mLoadingBar = (PkWebviewProgressBar)rgUtils.getViewWithID(mActivity, "progressbar_loading", rootView);
		
		RecyclerView recyclerView = (RecyclerView)rgUtils.getViewWithID(mActivity, "rcyclr", rootView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		
		// 创建适配器
		mAdapter = new ListAdapter();
		recyclerView.setAdapter(mAdapter);
		
		mAdapter.notifyDataSetChanged();
		

        // 账号
        CircleImageView ivAccount = (CircleImageView) rgUtils.getViewWithID(mActivity, "iv_account_icon", rootView);
        String avatarUrl = PkSdkData.getUserAvatar(mActivity);
        // The avatar is requested only when a URL is stored; otherwise the layout's default image
        // stays.
        if(!TextUtils.isEmpty(avatarUrl)){
        	ImageLoader.getInstance().displayImage(PkUtils.resolveUrl(avatarUrl), ivAccount);
        }
        ivAccount.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Every tab click follows the same order: record the clicked tab, set the title
				// and back stack, load content, then move the highlight.
				// upDateLastSelectedViewUI() relies on nowSelectedPosition having been set first.
				nowSelectedPosition = POSITION_ACCOUNT;
				updateTitleLayoutUI(TAG_ACCOUNT);
				updateRecycleViewContent(TAG_ACCOUNT);
				upDateLastSelectedViewUI();
			}
		});
        
        // 消息
        ivMsg = rgUtils.getViewWithID(mActivity, "msg_container", rootView);
        ivMsgIcon = (ImageView) rgUtils.getViewWithID(mActivity, "iv_msg_icon", rootView);
        // Badge state comes from a stored flag kept per user id.
        if(PkSdkData.getNewMsgStatus(mActivity, PkSdkData.getUserId(mActivity))){
        	int iconDot = rgUtils.getResidWithDrawable(mActivity, "pk_float_msg_icon_dot");
    		ivMsgIcon.setImageResource(iconDot);
        }
        vMsgLeft = rgUtils.getViewWithID(mActivity, "v_msg_left", rootView);
        ivMsg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Opening the message tab clears the stored new-message flag before
				// updateFloatUI() runs, so the icon's dot can clear in the same click when no gift
				// flag remains.
				if(PkSdkData.getNewMsgStatus(mActivity, PkSdkData.getUserId(mActivity))){
					PkSdkData.updateNewMsgStatus(mActivity, PkSdkData.getUserId(mActivity), false);
        			int icon = rgUtils.getResidWithDrawable(mActivity, "pk_float_msg_icon");
            		ivMsgIcon.setImageResource(icon);
				}
				
				nowSelectedPosition = POSITION_MSG;
				updateTitleLayoutUI(TAG_MESSAGE);
				updateRecycleViewContent(TAG_MESSAGE);
				upDateLastSelectedViewUI();
				updateFloatUI();
				isFloatAccountShow = false;
			}
		});
        
        // 礼包
        ivGift = rgUtils.getViewWithID(mActivity, "gift_container", rootView);
        vGIftLeft = rgUtils.getViewWithID(mActivity, "v_gift_left", rootView);
        ivGiftIcon = (ImageView) rgUtils.getViewWithID(mActivity, "iv_gift_icon", rootView);
        if(PkSdkData.getGiftUpdatedStatus(mActivity)){
        	int giftIconDot = rgUtils.getResidWithDrawable(mActivity, "pk_float_msg_icon_dot");
    		ivGiftIcon.setImageResource(giftIconDot);
        }
        ivGift.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Same pattern for gifts: clear the stored gift-updated flag, then repaint. Gift
				// content loads through remoteGiftData() directly.
				if(PkSdkData.getGiftUpdatedStatus(mActivity)){
					PkSdkData.saveGiftUpdatedStatus(mActivity, false);
	        		int giftIcon = rgUtils.getResidWithDrawable(mActivity, "pk_float_gift_icon");
	        		ivGiftIcon.setImageResource(giftIcon);
				}
				
				nowSelectedPosition = POSITION_GIFT;
				updateTitleLayoutUI(TAG_GIFT);
				remoteGiftData();
				upDateLastSelectedViewUI();
				updateFloatUI();
				isFloatAccountShow = false;
			}
		});
        
        // 活动
        ivActivity = rgUtils.getViewWithID(mActivity, "activity_container", rootView);
        vActivityLeft = rgUtils.getViewWithID(mActivity, "v_activity_left", rootView);
        ivActivity.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nowSelectedPosition = POSITION_ACTIVITY;
				updateTitleLayoutUI(TAG_ACTIVITY);
				remoteActivityData();
				upDateLastSelectedViewUI();
				isFloatAccountShow = false;
			}
		});
        
        // 标题栏
        TextView tvVersionName = (TextView)rgUtils.getViewWithID(mActivity, "tv_sdk_versionname", rootView);
        tvVersionName.setText("V2.4.0");
        
        backView = rgUtils.getViewWithID(mActivity, "back", rootView);
        backView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Back button on list pages pops tagList. The previous tag is reopened through
				// updateTitleLayoutUI(), which appends sub-page tags again, so the extra removal
				// afterwards drops that duplicate. Example: a stack [X, A, B] with sub-page A
				// becomes [X, A], then [X, A, A], then [X, A]. [ACCOUNT, MY_VOUCHER] becomes
				// [ACCOUNT], and the root call rebuilds it as [ACCOUNT].
				if(tagList.size() > 1){
					String tag = tagList.get(tagList.size() - 2);
					tagList.remove(tagList.size() - 1);
					updateTitleLayoutUI(tag);
					updateRecycleViewContent(tag);
					
					if(tagList.size() > 1){
						tagList.remove(tagList.size() - 1);
					}
					
				}else{

					// With one tag left, the button steps back through the WebView history
					// instead. When no history remains after goBack(), the history is cleared and
					// the button is hidden 100 ms later on the main looper.
					if(null != mFloatWebView){
						
						if(mFloatWebView.canGoBack()){
							mFloatWebView.goBack();
							if (mFloatWebView.canGoBack()) {
								backView.setVisibility(View.VISIBLE);
							} else {
								mFloatWebView.clearHistory(); 
				            	new Handler(Looper.getMainLooper()).postDelayed(
				                        new Runnable() {
				                            @Override
				                            public void run() {
				                            	if(null == backView){
				                            		return;
				                            	}
				                            	backView.setVisibility(View.GONE);
				                            	
				                            }
				                        }, 100 );
							}
						}
					}
				}
			}
		});
        
        titleView = (TextView)rgUtils.getViewWithID(mActivity, "tv_title", rootView);
        
        // Opens the gift store on top of the gift tab; its tag is appended to tagList so back
        // returns to the gifts.
        myGiftView = rgUtils.getViewWithID(mActivity, "iv_go_gift_store", rootView);
        myGiftView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

            	updateTitleLayoutUI(TAG_GIFT_STROE);
            	updateRecycleViewContent(TAG_GIFT_STROE);
			}
		});
        
        // Each newly inflated panel lands on the account page.
        updateTitleLayoutUI(TAG_ACCOUNT);
        updateRecycleViewContent(TAG_ACCOUNT);
	}
	
	/**
	 * Shows the list loading bar from zero; does nothing when the bar was not found.
	 */
	private void showLoadingBar(){
		
		if(null != mLoadingBar){
			mLoadingBar.setVisibility(View.VISIBLE);
			mLoadingBar.setProgress(0);
		}
	}
	
	private void hideLoadingBar(){
		
		if(null != mLoadingBar){
			mLoadingBar.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * 根据不同的标签，更新列表的内容
	 * @param tag
	 */
	private void updateRecycleViewContent(String tag){
		// Maps a page tag to its loader. List pages fetch data and rebuild the adapter, and web
		// pages load a fixed server page in the WebView. ACTIVITY_DETAIL loads nothing here
		// because its data is fetched on item click. GIFT_DETAIL reloads the gift whose id is in
		// mGiftId, and an unknown tag does nothing.
		if(TAG_ACCOUNT.equals(tag)){
			// 账号内容
			remoteAccountData();
			
		}else if(TAG_GIFT.equals(tag)){
			// 礼包内容
			remoteGiftData();
			
		}else if(TAG_ACTIVITY.equals(tag)){
			// 活动内容
			remoteActivityData();
			
		}else if(TAG_MESSAGE.equals(tag)){
			// 消息内容
			 addMsgItem();
			
		}else if(TAG_CHARGE.equals(tag)){
			// 充值记录
			loadUrlWithWebView("https://sdk.example/www/recharge_log.html");
			
		}else if(TAG_GIFT_STROE.equals(tag)){
			// 存号箱内容
			remoteMyGiftData();
		
		}else if(TAG_ACTIVITY_DETAIL.equals(tag)){
			// 活动详情
			
		}else if(TAG_CUSTOME_SERVICE.equals(tag)){
			// 客服
			loadUrlWithWebView("https://sdk.example/www/service.html");
			
		}else if(TAG_MY_VOUCHER.equals(tag)){
			// 我的代金券
			loadUrlWithWebView("https://sdk.example/www/coupons/coupons.html");
			
		}else if(TAG_GIFT_DETAIL.equals(tag)){
			// 礼包详情
			remoteGiftDetailData(mGiftId);
			
		}
	}
	
	/**
	 * Switches the panel to its WebView. The list container is hidden and the WebView stays hidden
	 * behind a loading bar until the page finishes. On every call the cache is cleared, the
	 * settings are reapplied and the JavaScript bridge is rebound before the URL loads.
	 */
	private void loadUrlWithWebView(String url){
		floatContainer.setVisibility(View.GONE);
		webviewContainer.setVisibility(View.VISIBLE);
		mFloatWebView = (WebView)rgUtils.getViewWithID(mActivity, "webview", rootView);
    	final PkWebviewProgressBar loadingBar = (PkWebviewProgressBar)rgUtils.getViewWithID(mActivity, "webview_loading", rootView);
        
    	mFloatWebView.setVisibility(View.GONE);
    	loadingBar.setVisibility(View.VISIBLE);
    	loadingBar.setProgress(0);
        
    	mFloatWebView.clearCache(true);

    	setDefaultWebSettings(mFloatWebView);
    	
		PkMyWebViewJS mJsCallAndroid = new PkMyWebViewJS(mActivity, mFloatWebView, mDm.density);
		// The bridge object is exposed to page script under the name JsGameCenter; each call adds
		// a fresh object under that same name.
		mFloatWebView.addJavascriptInterface(mJsCallAndroid, "JsGameCenter");

		// Hardware back inside the WebView steps back through page history and hides the title
		// back button once no history is left. In every other case it returns false so the key
		// continues on.
		mFloatWebView.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				 if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
					 if(mFloatWebView.canGoBack()){
						 mFloatWebView.goBack();
							if(!mFloatWebView.canGoBack()){
								backView.setVisibility(View.GONE);
							}
						 return true;
					 }
				 }
				return false;
			}
		});
		
        mFloatWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                
            	// Reveals the WebView and hides its loading bar 100 ms after onPageFinished, on
            	// the main looper.
            	new Handler(Looper.getMainLooper()).postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                            	mFloatWebView.setVisibility(View.VISIBLE);
                            	loadingBar.setVisibility(View.GONE);
                            }
                        }, 100 );
            	
            	// History is cleared after every page except the message-detail page, so only a
            	// message-list-to-detail trail can be walked back.
            	if(!TextUtils.isEmpty(url) && (url.contains("https://sdk.example/www/message_detail.html"))){
            		
            	}else{
            		mFloatWebView.clearHistory(); 
            	}
                
    			// The title back button becomes visible when the WebView reports history to go
    			// back to.
    			if(mFloatWebView.canGoBack()){
    				backView.setVisibility(View.VISIBLE);
    			}
            }
            
        });

        mFloatWebView.loadUrl(url);
	}

	/**
	 * Shared WebView setup: a software layer above HONEYCOMB, no overscroll, and a transparent
	 * background. JavaScript is on, including script-opened windows, while saved passwords, form
	 * data, DOM storage and app cache are off. LOAD_NO_CACHE sends every load to the network.
	 */
	@SuppressLint("NewApi")
	public void setDefaultWebSettings(WebView webview) {
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
			webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		webview.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
		webview.setBackgroundColor(Color.TRANSPARENT);
		WebSettings webSettings = webview.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setDomStorageEnabled(false);
		webSettings.setAppCacheEnabled(false);
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	}
	
	
	/**
	 * Adapter indexes of account rows that are replaced in place later. The defaults match
	 * addAccountItem()'s row order without a guild row: bind/unbind phone at 24, set-username at
	 * 26, coupons at 16. Adding the guild row and its divider shifts each by two, to 26, 28 and
	 * 18.
	 */
	private int mBindMobileDHolderPosition = 18 + 6;
	private int mSettingUserNamePosition = 20 + 6;
	private int mMyCouponItemPosition = 10 + 6;
    /**
     * Page index and size sent with list requests. pageIndex is never advanced, so every request
     * asks for the first page of 20.
     */
    private int pageIndex = 0;
    private static final int PAGE_SIZE = 20;
    private View.OnClickListener mListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
		}
	};
	/**
	 * Gift id of the last gift row tapped; reopening GIFT_DETAIL from the back stack reloads this
	 * gift.
	 */
	private String mGiftId;
	/**
	 * Reloads the account page through two chained requests. User info comes first and is saved
	 * when present; then the coupon count, whose callback hides the loading bar and builds the
	 * rows. The coupon request runs even when user info fails, so the page still appears from
	 * stored data.
	 */
	private void remoteAccountData(){
		
		isFloatAccountShow = true;
		
		showLoadingBar();
		// 更新用户信息
		PkUserInfoTask task = new PkUserInfoTask(mActivity, new CallBack<User>() {
			@Override
			public void onTaskFinished(User user) {
				
				if(null != user){
					PkSdkCore.getInstance().saveUserInfo(user);
				}
				remoteCouponsNum();
			}

			@Override
			public void onFailed(int code) {
				
				remoteCouponsNum();
				Log.e(PkFloatWindow.class.getName(), "========get user info error,code:  "+code+"========");
			}
		});
		task.execute();
	}
	
	/**
	 * The coupon response is JSON, and only code 0 passes its content string on as the count. A
	 * non-zero code, malformed JSON or an empty body all pass null, which addAccountItem() shows
	 * as 0.
	 */
	private void remoteCouponsNum(){
		
		// 获取代金券数量
		PkGetCouponsCountTask mTask = new PkGetCouponsCountTask(mActivity, new PkSdkCore.OnTaskFinishCallback() {
			
			@Override
			public void onTaskFinish(String result) {
				
				hideLoadingBar();
				
				if(!TextUtils.isEmpty(result)){
					try {
						JSONObject json = new JSONObject(result);
						if(json.getInt("code") == 0){
							addAccountItem(json.getString("content"));
						}else{
							addAccountItem(null);
						}
					} catch (JSONException e) {
						addAccountItem(null);
					}
				}else{
					addAccountItem(null);
				}
			}
		});
		mTask.execute();
	}
	
	/**
	 * Loads one gift's detail and rebuilds the list as a header followed by description, exchange
	 * period and instructions. On failure the numeric code is shown in a toast and the current
	 * list stays.
	 */
	private void remoteGiftDetailData(String giftId){
		
		showLoadingBar();
		
		PkGiftDetaiTask task = new PkGiftDetaiTask(mActivity, new CallBack<Gift>() {
			@Override
			public void onTaskFinished(Gift gift) {
				hideLoadingBar();   
				addGiftDetailItem(gift);
			}

			@Override
			public void onFailed(int code) {
				
				hideLoadingBar();
				Toast.makeText(mActivity, "error:" + code, Toast.LENGTH_SHORT).show();
			}
		});
		task.execute(giftId);
	}
	
	private void addGiftDetailItem(Gift gift){
		
		mAdapter.clearDataHolders();
		
		// Exchange times arrive in seconds and are multiplied by 1000L, so the millisecond product
		// is computed as a long before formatting as yyyy-MM-dd.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		
		mAdapter.addDataHolder(new PkGiftInfoDHolder(rgUtils.getResidWithLayout(mActivity, "pk_list_item_gift_detail_game_info"), gift));
		mAdapter.addDataHolder(new DividerDHolder(rgUtils.getResidWithLayout(mActivity, "pk_divider_match")));
		
		// 礼包内容
		mAdapter.addDataHolder(new PkGiftDescDHolder(rgUtils.getResidWithLayout(mActivity, "pk_list_item_gift_detail_info"), "礼包内容", gift.getDescription()));
		mAdapter.addDataHolder(new DividerDHolder(rgUtils.getResidWithLayout(mActivity, "pk_divider_match")));

		// 礼包兑换期限
		mAdapter.addDataHolder(new PkGiftDescDHolder(rgUtils.getResidWithLayout(mActivity, "pk_list_item_gift_detail_info"), "礼包兑换期限", 
				dateFormat.format(gift.getExchangeStartTime() * 1000L) + "至" +
				dateFormat.format(gift.getExchangeEndTime() * 1000L)));
		mAdapter.addDataHolder(new DividerDHolder(rgUtils.getResidWithLayout(mActivity, "pk_divider_match")));

		// 使用方法
		mAdapter.addDataHolder(new PkGiftDescDHolder(rgUtils.getResidWithLayout(mActivity, "pk_list_item_gift_detail_info"), "使用方法", gift.getInstruction()));
		mAdapter.addDataHolder(new DividerDHolder(rgUtils.getResidWithLayout(mActivity, "pk_divider_match")));
		
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * updateTime is passed separately because the detail row shows the creation time of the list
	 * item that was tapped.
	 */
	private void remoteActivityDetailData(String postUrl, final long updateTime){
		
		showLoadingBar();
		
		PkActivityDetailTask task = new PkActivityDetailTask(mActivity, new CallBack<Post>() {
			@Override
			public void onTaskFinished(Post post) {
				
				hideLoadingBar();
				addActivityDetailItem(post, updateTime);
			}

			@Override
			public void onFailed(int code) {
				
				hideLoadingBar();
				Toast.makeText(mActivity, "获取活动帖子详情出错", Toast.LENGTH_SHORT).show();
			}
		});
		task.execute(postUrl);
	}
	
	private void addActivityDetailItem(Post post, long updateTime){
		
		mAdapter.clearDataHolders();
		mAdapter.addDataHolder(new PkActivityDetailDHolder(rgUtils.getResidWithLayout(mActivity, "pk_fragment_activity_detail"), post, updateTime));
		mAdapter.notifyDataSetChanged();
	}
	
	private void remoteMyGiftData(){
		
		showLoadingBar();
		
		PkMyGiftTask task = new PkMyGiftTask(mActivity, new CallBack<GiftList>() {
			@Override
			public void onTaskFinished(GiftList giftList) {
				
				hideLoadingBar();
				addMyGiftItem(giftList);
			}

			@Override
			public void onFailed(int code) {
				
				hideLoadingBar();
				Toast.makeText(mActivity, "获取存号箱数据错误", Toast.LENGTH_SHORT).show();
			}
		});
		task.execute(pageIndex + "", PAGE_SIZE+"");
	}
	
	/**
	 * Builds the gift-store list. On page 0 the list is cleared first, and an empty or missing
	 * result shows the empty-state row only on page 0. Each gift adds a row plus a divider.
	 */
	private void addMyGiftItem(GiftList giftList){
		
		if(pageIndex == 0){
			// 清空数据
			mAdapter.clearDataHolders();
		}
		
		if(null == giftList || null == giftList.getGiftList() || giftList.getGiftList().size() == 0){
			// 是否显示空
			
			if(pageIndex == 0){
	     		mAdapter.addDataHolder(new PkEmptyDHolder(rgUtils.getResidWithLayout(mActivity, "pk_list_item_empty_data"), "你还没有领过礼包", mActivity));
			}
			mAdapter.notifyDataSetChanged();
			
			return;
		}
		
		List<Gift> list = giftList.getGiftList();
		for (int i = 0; i < list.size(); i++) {
			Gift tempGift = list.get(i);
			mAdapter.addDataHolder(new PkMyGiftDHolder(rgUtils.getResidWithLayout(mActivity, "pk_list_item_mygift"), tempGift));
			mAdapter.addDataHolder(new DividerDHolder(rgUtils.getResidWithLayout(mActivity, "pk_divider_match")));
		}
		
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Gift tab list. It clears first and shows an empty-state row when nothing comes back.
	 * Otherwise it adds a header with the total count and the first gift's game info, then one row
	 * and divider per gift; for example, 3 gifts give 2 + 3 × 2 = 8 rows.
	 */
	private void addGiftItem(GiftList giftList){
		
		// 清空数据
		mAdapter.clearDataHolders();
		
		int giftTotal = 0;
		if(null == giftList || null == giftList.getGiftList() || giftList.getGiftList().size() == 0){
			// 是否显示空
     		mAdapter.addDataHolder(new PkEmptyDHolder(rgUtils.getResidWithLayout(mActivity, "pk_list_item_empty_data"), "该游戏礼包正在筹备中", mActivity));
     		mAdapter.notifyDataSetChanged();
			return;
		} 
		giftTotal = giftList.getTotalCount();
		Gift gift = giftList.getGiftList().get(0);
     	mAdapter.addDataHolder(new PkGiftGameInfoDHolder(rgUtils.getResidWithLayout(mActivity, "pk_list_item_gift_game_info"), giftTotal, gift));
     	mAdapter.addDataHolder(new DividerDHolder(rgUtils.getResidWithLayout(mActivity, "pk_divider_match")));
		
		List<Gift> list = giftList.getGiftList();
		for (int i = 0; i < list.size(); i++) {
			Gift tempGift = list.get(i);
			mAdapter.addDataHolder(new PkGiftDHolder(rgUtils.getResidWithLayout(mActivity, "pk_list_item_gift_item"), tempGift));
			mAdapter.addDataHolder(new DividerDHolder(rgUtils.getResidWithLayout(mActivity, "pk_divider_match")));
		}
		
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * The gift list and the coin balance are fetched side by side. The balance is only stored;
	 * gift rows read it when a claim is tapped.
	 */
	private void remoteGiftData(){
		
		showLoadingBar();
		
		PkGiftTask task = new PkGiftTask(mActivity, new CallBack<GiftList>() {
			@Override
			public void onTaskFinished(GiftList giftList) {

				hideLoadingBar();
				addGiftItem(giftList);
			}

			@Override
			public void onFailed(int code) {
				
				hideLoadingBar();
				Toast.makeText(mActivity, "获取礼包错误", Toast.LENGTH_LONG).show();
			}
		});
		task.execute(pageIndex + "", PAGE_SIZE+"");
		
		remoteCurrency();
	}
	
	/**
	 * Stores the returned coin balance; on failure the previously stored value is kept.
	 */
	private void remoteCurrency(){
		
       	PkCurrencyTask task = new PkCurrencyTask(mActivity, new CallBack<Currency>() {
			@Override
			public void onTaskFinished(Currency response) {
				
				PkSdkData.saveCurrency(mActivity, response.getCurrency());
			}

			@Override
			public void onFailed(int code) {
				
			}
		});
		task.execute();
	}
	
	/**
	 * Activity tab: clears the list, then adds either the empty row (page 0) or one card per post,
	 * with no dividers.
	 */
	private void addActivityItem(GuildActionList guildActionList){
		
		// 清空数据
     	mAdapter.clearDataHolders();
		
		if(null == guildActionList || null == guildActionList.getActivityPostList() || guildActionList.getActivityPostList().size() == 0){
			// 是否显示空
     		if(pageIndex == 0){
     			mAdapter.addDataHolder(new PkEmptyDHolder(rgUtils.getResidWithLayout(mActivity, "pk_list_item_empty_data"), "暂无活动敬请留意", mActivity));
     		}
			mAdapter.notifyDataSetChanged();
			return;
		} 
		
		List<ActivityPost> list = guildActionList.getActivityPostList();
		for (int i = 0; i < list.size(); i++) {
			ActivityPost tempPost = list.get(i);
			mAdapter.addDataHolder(new PkActivityDHolder(rgUtils.getResidWithLayout(mActivity, "pk_activity_card"), tempPost));
		}
		
		mAdapter.notifyDataSetChanged();
	}
	
	private void remoteActivityData(){
		
		showLoadingBar();
		
		PkActivityTask task = new PkActivityTask(mActivity, new CallBack<GuildActionList>() {
			@Override
			public void onTaskFinished(GuildActionList guildActionList) {

				hideLoadingBar();
				addActivityItem(guildActionList);
			}

			@Override
			public void onFailed(int code) {
				
				hideLoadingBar();
				Toast.makeText(mActivity, "获取活动列表错误:"+code, Toast.LENGTH_LONG).show();
			}
		});
		task.execute(pageIndex + "", PAGE_SIZE+"");
	}
	
	/**
	 * Queues a click event and uploads the batch when due. Pending events are kept as JSON in
	 * local storage, and the new event is appended to them. The batch is sent if more than
	 * ACTIVITY_EVENT_INTERVAL_TIME ms have passed since the last successful upload, or if it holds
	 * at least ACTIVITY_EVENT_INTERVAL_NUM events; otherwise it is only saved.
	 */
	private void eventReport(final String postId, final String action){
		
		// Field names are written in lower case with dashes, so createdAt becomes created-at. The
		// same Gson both parses the stored batch and serialises it back, so the two directions
		// agree.
		Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).create();
		EventReportList eventReportList = null;
		List<EventReport> list = null;
		EventReport eventReport = new EventReport();
		eventReport.setAction(action);
		// Event time is stored in seconds.
		eventReport.setCreatedAt(System.currentTimeMillis() / 1000);
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("game_id", PkSdkCore.getInstance().getAppInfo().getAppId());
		map.put("post_id", postId);
		map.put("user_id", PkSdkData.getUserId(mActivity));
		map.put("from", "SDK");
		eventReport.setParams(map);
		
		// An empty stored string means no pending batch, which is also the state left after a
		// successful upload.
		String eventJson = PkSdkData.getActivityEventData(mActivity);
		
		if(TextUtils.isEmpty(eventJson)){
			list = new ArrayList<EventReport>();
			list.add(eventReport);
			
			eventReportList = new EventReportList();
			eventReportList.setEventList(list);
		}else{
			eventReportList = gson.fromJson(eventJson, EventReportList.class);
			list = eventReportList.getEventList();
			list.add(eventReport);
			eventReportList.setEventList(list);
		}
		
		// 距上次上报超过半个小时，或者累计达到30个事件就上报
		if(((System.currentTimeMillis() - PkSdkData.getLatReportTime(mActivity)) > PkConstant.ACTIVITY_EVENT_INTERVAL_TIME) ||
				null != eventReportList.getEventList() && eventReportList.getEventList().size() >= PkConstant.ACTIVITY_EVENT_INTERVAL_NUM){
			
			// The serialised batch is captured before sending. Success clears the store and
			// records the upload time; failure writes this same batch back so it goes out again
			// with a later event.
			final String events = gson.toJson(eventReportList);
			PkEventReportTask task = new PkEventReportTask(mActivity, new OnProcessListener() {
				
				@Override
				public void onSuccess() {
					Log.e("event report", "===事件上报成功,postId："+postId+" ,action:"+action+"===");
					PkSdkData.saveOrUpdateActivityEventData(mActivity, "");
					PkSdkData.saveOrUpdateLastReportTime(mActivity, System.currentTimeMillis());
				}
				
				@Override
				public void onFailed(int code) {
					Log.e("event report", "===事件上报失败,postId："+postId+" ,action:"+action+" ,code:"+code+"===");
					PkSdkData.saveOrUpdateActivityEventData(mActivity, events);
				}
			});
			task.execute(events);
		}else{
			// 保存点击数据
			PkSdkData.saveOrUpdateActivityEventData(mActivity, gson.toJson(eventReportList));
		}
	}
	
	/**
	 * The message tab is a server web page rather than adapter rows.
	 */
	private void addMsgItem(){
		
		loadUrlWithWebView("https://sdk.example/www/message_list.html");
	}
	
	
	/**
	 * Builds every account row in a fixed order. The index fields above depend on that order, so
	 * adding or removing a row before the coupon, bind-phone or set-username rows means updating
	 * them.
	 */
	private void addAccountItem(String _coupons){
		
		String coupons = _coupons;
		// Empty or null coupon text becomes "0". Any other text must be a decimal integer, because
		// it is parsed into mCoupons below and a non-numeric value throws NumberFormatException
		// there.
		if(TextUtils.isEmpty(_coupons)){
			coupons = "0";
		}
		
		String intro = PkSdkData.getUserIntro(mActivity);
		if(TextUtils.isEmpty(intro)){
			intro = "您还没设置签名";
		}
		
		// bindMobile is refreshed only while a phone is bound; otherwise it keeps whatever value
		// it already held.
		if(PkSdkData.getBindPhoneState(mActivity)){
			bindMobile = PkSdkData.getBindMobile(mActivity);
			if(TextUtils.isEmpty(bindMobile)){
				bindMobile = "未获取到手机号";
			}
		}
		
		String nickname = PkSdkData.getUserNickname(mActivity);
		if(TextUtils.isEmpty(nickname)){
			nickname = "未设置";
		}
		
		// The account row prefers the stored account name and falls back to the username.
		String account = PkSdkData.getAccount(mActivity);
		if(TextUtils.isEmpty(account)){
			account = PkSdkData.getUsername(mActivity);
		}
		
		// getUser() is dereferenced below without a null check, so a stored user must exist before
		// this runs.
		User user = PkSdkData.getUser(mActivity);
		final GuildInfo guildInfo = PkSdkData.getGuildInfo(mActivity);
		
		// mCoupons holds the parsed count so that a successful redemption can add one and redraw
		// the coupon row without refetching.
		mCoupons = Integer.parseInt(coupons);
		mAdapter.clearDataHolders();
		mAdapter.addDataHolder(new PkAccountDHolder(rgUtils.getResidWithLayout(mActivity, "pk_list_item_acount"), mActivity, false, "昵称", nickname,
				mListener, null));
		mAdapter.addDataHolder(new DividerDHolder(rgUtils.getResidWithLayout(mActivity, "pk_divider_10")));
		mAdapter.addDataHolder(new PkAccountDHolder(rgUtils.getResidWithLayout(mActivity, "pk_list_item_acount"), mActivity, false, "账号", account,
				mListener, null));
		mAdapter.addDataHolder(new DividerDHolder(rgUtils.getResidWithLayout(mActivity, "pk_divider_10")));
		// The ID row shows the visitant id when one is present, and the user id otherwise.
		mAdapter.addDataHolder(new PkAccountDHolder(rgUtils.getResidWithLayout(mActivity, "pk_list_item_acount"), mActivity, false, "PK玩ID", 
				TextUtils.isEmpty(user.getVisitantId()) ? PkSdkData.getUserId(mActivity) : user.getVisitantId(), 
				mListener, null));
		mAdapter.addDataHolder(new DividerDHolder(rgUtils.getResidWithLayout(mActivity, "pk_divider_10")));
		mAdapter.addDataHolder(new PkAccountDHolder(rgUtils.getResidWithLayout(mActivity, "pk_list_item_acount"), mActivity, false, "心情签名", intro,
				mListener, null));
		mAdapter.addDataHolder(new DividerDHolder(rgUtils.getResidWithLayout(mActivity, "pk_divider_10")));
		// Grade row: a tap opens a two-button dialog whose confirm dismisses it and calls
		// startToAppMain with type MINE.
		mAdapter.addDataHolder(new PkGradeDHolder(rgUtils.getResidWithLayout(mActivity, "pk_list_item_grade"), mActivity, PkSdkData.getUserGrade(mActivity),
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						final PkToastMsgAlertDialog dialog = new PkToastMsgAlertDialog(mActivity);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setmTitle("提示");
						dialog.setMdensity(mDm.density);
						dialog.setmContent("您当前的等级为" + PkSdkData.getUserGrade(mActivity) + ";距离下一级还需消费"
								+ PkSdkData.getUserGrowthPoint(mActivity) + "元,打开PK玩APP可以享受更多特权");
						dialog.setCancelLable("取消");
						dialog.setConfirmLable("打开");
						dialog.setmType("TYPE_ACCOUNT_RESTART");
						dialog.setmListener(new OnConfirmListener() {
							
							@Override
							public void onConfirm() {
								
								if(null != dialog){
									dialog.dismiss();
								}
								
								startToAppMain("MINE");
							}
						});
						dialog.show();
					}
				}));
		mAdapter.addDataHolder(new DividerDHolder(rgUtils.getResidWithLayout(mActivity, "pk_divider_10")));
		mAdapter.addDataHolder(new PkAccountDHolder(rgUtils.getResidWithLayout(mActivity, "pk_list_item_acount"), mActivity, true, "我的金币", PkSdkData.getCurrency(mActivity) + "",
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final PkToastMsgAlertDialog dialog = new PkToastMsgAlertDialog(mActivity);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setmTitle("提示");
						dialog.setMdensity(mDm.density);
						dialog.setmContent("您当前拥有"+PkSdkData.getCurrency(mActivity)+"金币，金币可在PK玩客户端兑换商品，是否前去兑换？");
						dialog.setCancelLable("否");
						dialog.setConfirmLable("是");
						dialog.setmType("TYPE_ACCOUNT_RESTART");
						dialog.setmListener(new OnConfirmListener() {
							
							@Override
							public void onConfirm() {
								
								if(null != dialog){
									dialog.dismiss();
								}
								
								startToAppMain("CURRENCY_STORE");
							}
						});
						dialog.show();
					}
				}, null));
		mAdapter.addDataHolder(new DividerDHolder(rgUtils.getResidWithLayout(mActivity, "pk_divider_10")));
		int identifiesResId;
		// The identity badge image is chosen from the visitant flag, and the text of the tap
		// dialog is chosen the same way.
		if(user.isVisitant()){
			identifiesResId = rgUtils.getResidWithDrawable(mActivity, "pk_id_visitant");
		}else{
			identifiesResId = rgUtils.getResidWithDrawable(mActivity, "pk_id_non_visitant");
		}
		mAdapter.addDataHolder(new PkAccountDHolder(rgUtils.getResidWithLayout(mActivity, "pk_list_item_acount"), mActivity, true, "我的身份", identifiesResId,
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						User userTemp = PkSdkData.getUser(mActivity);
						
						String msg;
						if(userTemp.isVisitant()){
							msg = "您在PK玩平台累计充值5000元，成为PK玩贵宾俱乐部用户，有效期1年，可享有16种特权；如有疑问请联系您的专属客服";
						}else{
							msg = "您还不是PK玩贵宾俱乐部成员，想成为贵宾俱乐部成员需要在PK玩平台累积充值达5000元；有16项专属特权等您哦";
						}
						
						final PkToastMsgAlertDialog dialog = new PkToastMsgAlertDialog(mActivity);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setmTitle("提示");
						dialog.setMdensity(mDm.density);
						dialog.setmContent(msg);
						dialog.setConfirmLable("知道了");
						dialog.setmType("TYPE_ONE_LABLE");
						dialog.setmListener(new OnConfirmListener() {
							
							@Override
							public void onConfirm() {
								
								dialog.dismiss();
							}
						});
						dialog.show();
					}
				}, null));
		mAdapter.addDataHolder(new DividerDHolder(rgUtils.getResidWithLayout(mActivity, "pk_divider_10")));
		
		// The guild row appears only when guild info exists with recharge power Y. It adds two
		// rows (row and divider) before the replaceable rows, so the three index fields are moved
		// up by two below.
		if(null != guildInfo && GuildInfo.YesNo.Y == guildInfo.getRechargePower()){
			mAdapter.addDataHolder(new PkAccountDHolder(rgUtils.getResidWithLayout(mActivity, "pk_list_item_acount"), mActivity, true, "我的公会", guildInfo.getNickname(),
					new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							final PkToastMsgAlertDialog dialog = new PkToastMsgAlertDialog(mActivity);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setHeight(200);
							dialog.setmTitle("提示");
							dialog.setMdensity(mDm.density);
							dialog.setConfirmLable("打开PK玩");
							dialog.setCancelLable("关闭");
							dialog.setmType("TYPE_GUILD");
							dialog.setmListener(new OnConfirmListener() {
								
								@Override
								public void onConfirm() {
									dialog.dismiss();
									
									Sdk2AppLink link = new Sdk2AppLink();
									link.setGuildId(guildInfo.getGuildId());
									// The guild id travels in the link object to the app launcher,
									// together with the stored username.
									PkUtils.startToAppMain(mActivity, 2, "GUILD_DETAIL", PkSdkData.getUsername(mActivity), 
											"com.yuwan8.britemex.ui.MainActivity", link);
								}
							});
							dialog.show();
						}
					}, null));
			mAdapter.addDataHolder(new DividerDHolder(rgUtils.getResidWithLayout(mActivity, "pk_divider_10")));
			mBindMobileDHolderPosition = 18 + 8;
			mSettingUserNamePosition = 20 + 8;
			mMyCouponItemPosition = 10 + 8;
		}
		
		mAdapter.addDataHolder(new PkAccountAppSettingDHolder(rgUtils.getResidWithLayout(mActivity, "pk_list_item_account_setting"), mActivity,mDm.density));
		mAdapter.addDataHolder(new DividerDHolder(rgUtils.getResidWithLayout(mActivity, "pk_divider_10_6")));
		mAdapter.addDataHolder(new PkAccountDHolder(rgUtils.getResidWithLayout(mActivity, "pk_list_item_acount"), mActivity, true, "我的代金券", coupons,
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						updateTitleLayoutUI(TAG_MY_VOUCHER);
						updateRecycleViewContent(TAG_MY_VOUCHER);
					}
				}, ""));
		mAdapter.addDataHolder(new DividerDHolder(rgUtils.getResidWithLayout(mActivity, "pk_divider_10")));
		
		// 兑换码
		mAdapter.addDataHolder(new PkAccountConvertingDHolder(rgUtils.getResidWithLayout(mActivity, "pk_list_item_gift_converting")));
		mAdapter.addDataHolder(new DividerDHolder(rgUtils.getResidWithLayout(mActivity, "pk_divider_10")));
		
		mAdapter.addDataHolder(new PkAccountDHolder(rgUtils.getResidWithLayout(mActivity, "pk_list_item_acount"), mActivity, true, "充值记录", null,
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						updateTitleLayoutUI(TAG_CHARGE);
						updateRecycleViewContent(TAG_CHARGE);
					}
				}, null));
		mAdapter.addDataHolder(new DividerDHolder(rgUtils.getResidWithLayout(mActivity, "pk_divider_10_6")));
		mAdapter.addDataHolder(new PkAccountDHolder(rgUtils.getResidWithLayout(mActivity, "pk_list_item_acount"), mActivity, true, "实名认证", null,
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						final PkIdentityAuthDialog dialog = new PkIdentityAuthDialog(mActivity);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setDensity(mDm.density);
						dialog.setListener(new PkIdentityAuthDialog.DialogListener() {
							
							@Override
							public void onConfirm(final String name, final String id) {
								
								// Identity submission. On success the name and id number are
								// written into the stored user and the dialog closes; on failure
								// the dialog stays open and the code is shown in a toast.
								PkIdentityAuthTask task = new PkIdentityAuthTask(mActivity, new CallBack<Integer>() {
									@Override
									public void onTaskFinished(Integer response) {
										
										User tempUser = PkSdkData.getUser(mActivity);
										tempUser.setRealname(name);
										tempUser.setIDNumber(id);
										PkSdkData.saveUser(mActivity, tempUser);
										
										dialog.dismiss();
									}

									@Override
									public void onFailed(int code) {
										
										Toast.makeText(mActivity, "认证失败，code: " + code, Toast.LENGTH_SHORT).show();
									}
								});
								task.execute(name, id);
							}
						});
						dialog.show();
					}
				}, null));
		mAdapter.addDataHolder(new DividerDHolder(rgUtils.getResidWithLayout(mActivity, "pk_divider_match")));
		
		// Shows the bind row when no phone is bound and the unbind row otherwise. Both sit at
		// mBindMobileDHolderPosition, so binPhone() and unBindPhone() can swap one for the other.
		if(!PkSdkData.getBindPhoneState(mActivity)){
			mAdapter.addDataHolder(getBindMobileDHolder(bindMobile));
		}else{
			mAdapter.addDataHolder(getUnbindDHolder());
		}
		mAdapter.addDataHolder(new DividerDHolder(rgUtils.getResidWithLayout(mActivity, "pk_divider_match")));
		
		// The set-username row appears only when the username is a valid mobile number and no
		// account name is stored. addAccountHolder() removes it and its divider once a name is
		// set.
		if(PkSdkProtocol.isMobilePhoneLegal(PkSdkData.getUsername(mActivity)) && TextUtils.isEmpty(PkSdkData.getAccount(mActivity))){
			mAdapter.addDataHolder(new PkAccountDHolder(rgUtils.getResidWithLayout(mActivity, "pk_list_item_acount"), mActivity, true, "设置用户名", null,
					new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// Debounce shared with activity cards through lastClickTime: a click
							// within 500 ms of the previous click is dropped and also restarts the
							// window. With clicks at 0, 300 and 700 ms, the first opens and the
							// other two are dropped, since 300 - 0 and 700 - 300 are both under
							// 500.
							final long time = System.currentTimeMillis();
							if((time - lastClickTime) < INTERVALS_TIME){
								lastClickTime = time;
								return;
							}else{
								lastClickTime = time;
							}
							
							final PkSetUsernameALertDialog dialog = new PkSetUsernameALertDialog(mActivity);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setMdensity(mDm.density);
							dialog.setmListener(new PkSetUsernameALertDialog.DialogListener() {
								
								@Override
								public void confirm(final String account, final String password) {

									// Username setup first fetches the server's RSA public key;
									// setAccount() then encrypts the password with it.
									PkRsaPublicKeyTask task = new PkRsaPublicKeyTask(mActivity, new CallBack<PublicKey>() {
										@Override
										public void onTaskFinished(PublicKey response) {
											
											setAccount(dialog, account, password, response);
										}

										@Override
										public void onFailed(int code) {

											Toast.makeText(mActivity, "获取签名公钥错误", Toast.LENGTH_SHORT).show();   
										}
									});
									task.execute();
								}
							});
							dialog.show();
						}
					}, null));
			mAdapter.addDataHolder(new DividerDHolder(rgUtils.getResidWithLayout(mActivity, "pk_divider_match")));
		}
		
		mAdapter.addDataHolder(new PkAccountDHolder(rgUtils.getResidWithLayout(mActivity, "pk_list_item_acount"), mActivity, true, "修改密码", null,
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final PkModifyPasswordAlertDialog dialog = new PkModifyPasswordAlertDialog(mActivity);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setMdensity(mDm.density);
						dialog.setmListener(new PkModifyPasswordAlertDialog.DialogListener() {
							
							@Override
							public void confirm(final String curPassword, final String newPassword) {
								
								modifyPassword(dialog, curPassword, newPassword);
							}
						});
						dialog.show();
					}
				}, null));
		mAdapter.addDataHolder(new DividerDHolder(rgUtils.getResidWithLayout(mActivity, "pk_divider_match")));
		
		mAdapter.addDataHolder(new PkAccountDHolder(rgUtils.getResidWithLayout(mActivity, "pk_list_item_acount"), mActivity, true, "联系客服", null,
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
               	updateTitleLayoutUI(TAG_CUSTOME_SERVICE);
            	updateRecycleViewContent(TAG_CUSTOME_SERVICE);
					}
				}, null));
		mAdapter.addDataHolder(new DividerDHolder(rgUtils.getResidWithLayout(mActivity, "pk_divider_match")));
		
		mAdapter.addDataHolder(new PkAccountDHolder(rgUtils.getResidWithLayout(mActivity, "pk_list_item_acount"), mActivity, true, "注销账号", null,
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						final PkToastMsgAlertDialog dialog = new PkToastMsgAlertDialog(mActivity);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setmTitle("提示");
						dialog.setMdensity(mDm.density);
						dialog.setmContent("注销账号需要重启游戏，是否确定？");
						dialog.setCancelLable("取消");
						dialog.setConfirmLable("重启游戏");
						dialog.setmType("TYPE_ACCOUNT_RESTART");
						dialog.setmListener(new OnConfirmListener() {
							
							@Override
							public void onConfirm() {
								
								dialog.dismiss();
								// Logs out after confirmation; the dialog text says the game must
								// restart.
								PkSdkCore.getInstance().doSdkLogout();
							}
						});
						dialog.show();
					}
				}, null));
		mAdapter.addDataHolder(new DividerDHolder(rgUtils.getResidWithLayout(mActivity, "pk_divider_match")));
		
		mAdapter.notifyDataSetChanged();
	}

	private void startToAppMain(String type){
		
		// Creates the download target file first, so mAppDownloadHandler can delete or install
		// that same file as download messages arrive.
		mFile = PkSdcardData.createAppDownloadFile();
		PkUtils.startToAppMain(type, mFile, mActivity, mAppDownloadHandler, mDm.density);
	}
	
	File mFile;
	/**
	 * Handles download messages for startToAppMain() on the main looper. STOP and ERROR delete the
	 * partial file, while COMPLETE starts the install and begins polling. The install-state case
	 * re-polls every 500 ms through mHandler until the app reports installed, then deletes the
	 * package file.
	 */
	private Handler mAppDownloadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 停止下载
                case PkConstant.MSG_STOP:
                	
                	if(null != mFile && mFile.exists()){
                		mFile.delete();
                	}
                    break;
                    
                    // 下载完成
                case PkConstant.MSG_COMPLETE:
                	PkUtils.installApp(mActivity, mFile);
                	PkUtils.sendHandlerMsg(PkConstant.MSG_UPDATE_APP_INSTALL_STATE, mAppDownloadHandler);
                    break;
                    
                    // 下载出错
                case PkConstant.MSG_ERROR:

                	if(null != mFile && mFile.exists()){
                		mFile.delete();
                	}
                	Toast.makeText(mActivity, "下载游戏包出错，请检查网络", Toast.LENGTH_LONG).show();
                    break;
                    
                    // 更新app安装状态
                case PkConstant.MSG_UPDATE_APP_INSTALL_STATE:
                    if (PkSdkCore.getInstance().IsInstallApp()) {
                    	 
                    	if(null != mFile && mFile.exists()){
                    		mFile.delete();
                    	}
                    } else if (null != mActivity) {
                        // Polling continues only while mActivity is set, so destory() ends it.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            	PkUtils.sendHandlerMsg(PkConstant.MSG_UPDATE_APP_INSTALL_STATE, mAppDownloadHandler);
                            }
                        }, 500);
                    }
                    break;
            }
        }
    };
	
    
	/**
	 * mCoupons is the count on the coupon row and bindMobile the masked number on the bind/unbind
	 * row. mEtConcertNuml is the most recently bound redemption-code field, used to hide the
	 * keyboard on an outside touch.
	 */
	private int mCoupons;
	private String bindMobile;
	private EditText mEtConcertNuml;
	/**
	 * Redemption-code row: bind() wires the button to PkCodeRechargeTask with the user id and the
	 * entered code. On success the count rises by one and the coupon row is replaced. Failure
	 * codes 1, 2 and 4 each get their own message, and any other code gets a generic one.
	 */
	public class PkAccountConvertingDHolder extends RecyclerViewAdapter.DataHolder<RecyclerViewAdapter.ViewHolder> {

		protected PkAccountConvertingDHolder(int layout) {
			super(layout);
		}

		@Override
		protected void bind(RecyclerViewAdapter.ViewHolder holder) {
			
            final EditText etConcertNuml = (EditText) rgUtils.getViewWithID(mActivity, "et_converting_num", holder.itemView);
            mEtConcertNuml = etConcertNuml;
            View convertBtn = rgUtils.getViewWithID(mActivity, "tv_converting", holder.itemView);
            convertBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Input is trimmed first, so a code made only of spaces counts as empty.
					String code = etConcertNuml.getText().toString().trim();
					if(TextUtils.isEmpty(code)){
						Toast.makeText(mActivity, "您还未输入兑换码", Toast.LENGTH_LONG).show();
					}else{
						PkCodeRechargeTask task = new PkCodeRechargeTask(mActivity, new OnProcessListener() {
							
							@Override
							public void onSuccess() {
								
								Toast.makeText(mActivity, "兑换成功", Toast.LENGTH_LONG).show();   
								etConcertNuml.setText("");
								mCoupons = mCoupons + 1;
								addCouponsItem(mCoupons);
							}
							
							@Override
							public void onFailed(int code) {
								
								String msg = "";
								if(code == 1){
									msg = "您已经领取过该代金券!";
								}else if(code == 2){
									msg = "该兑换码已被兑换!";
								}else if(code == 4){
									msg = "兑换码不存在,请重新确认!";
								}else{
									msg = "兑换失败";
								}
								
								Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();   
							}
						});
						task.execute(PkSdkData.getUserId(mActivity), code);
					}
				}
			});
		}
		
		/**
		 * Replaces the coupon row in place by removing and inserting at the same index, so the row
		 * count and all other indexes stay the same. With mCoupons at 2, one redemption shows 3.
		 */
		private void addCouponsItem(int coupons){
			mAdapter.removeDataHolder(mMyCouponItemPosition);
			mAdapter.addDataHolder(mMyCouponItemPosition, new PkAccountDHolder(rgUtils.getResidWithLayout(mActivity, "pk_list_item_acount"), mActivity, true, "我的代金券", coupons + "",
					new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							updateTitleLayoutUI(TAG_MY_VOUCHER);
							updateRecycleViewContent(TAG_MY_VOUCHER);
						}
					}, ""));
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 设置一个账号
	 * @param account
	 * @param password
	 * @param publicKey
	 */
	private void setAccount(final PkSetUsernameALertDialog dialog, final String account, final String password, PublicKey publicKey){

		// Sets a username and password for an account that has none, sending the password
		// RSA-encrypted with the fetched key. On success the dialog closes, the name is stored as
		// both username and account, and the rows are adjusted. Failure codes 11016 and 11008 get
		// their own messages.
		PkSetUsernameTask task = new PkSetUsernameTask(mActivity, new CallBack<Integer>() {
			@Override
			public void onTaskFinished(Integer response) {
				

				if(null != dialog){
					dialog.dismiss();
				}
				PkSdkData.saveUsername(mActivity, account);
				PkSdkData.saveOrUpdateAccount(mActivity, account);
				
				addAccountHolder(account);
			}

			@Override
			public void onFailed(int code) {
				
				String msg = "";
				if(11016 == code){
					msg = "该账户已设置用户名和密码";
				}else if(11008 == code){
					msg = "用户名已存在";
				}else{
					msg = "未知错误";
				}
				
				Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
			}
		});
		task.execute(account, PkUtils.rsaEncrypt(password.getBytes(), publicKey.getPublicKey()));
	}
	
	/**
	 * Replaces row 2, the account row, with the new name. It then removes the set-username row,
	 * and because the next row slides into the same index, the second call removes its divider:
	 * without a guild row, index 26 first, then the divider that moved from 27 to 26.
	 */
	private void addAccountHolder(String account){
		
		mAdapter.removeDataHolder(2);
		mAdapter.addDataHolder(2, new PkAccountDHolder(rgUtils.getResidWithLayout(mActivity, "pk_list_item_acount"), mActivity, false, "账号", account,
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {

						
					}
				}, null));
		
		mAdapter.removeDataHolder(mSettingUserNamePosition);
		mAdapter.removeDataHolder(mSettingUserNamePosition);
		
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 修改密码
	 * @param curPassword
	 * @param newPassword
	 */
	private void modifyPassword(final PkModifyPasswordAlertDialog dialog, final String curPassword, final String newPassword){
		
		// 获取公钥
		PkRsaPublicKeyTask task = new PkRsaPublicKeyTask(mActivity, new CallBack<PublicKey>() {
			// Password change in two requests: fetch the RSA key, then send both passwords
			// encrypted with it. Success closes the dialog and shows the restart notice. Failure
			// keeps the dialog open with a message for 11015, 11011 or a generic one.
			@Override
			public void onTaskFinished(PublicKey publicKey) {

				PkModifyTask modifyTask = new PkModifyTask(mActivity, new CallBack<Integer>() {
					@Override
					public void onTaskFinished(Integer response) {

						dialog.dismiss();
						showToastDialog();
					}

					@Override
					public void onFailed(int code) {

						String msg = "";
						if(11015 == code){
							msg = "用户没有用户名或密码";
						}else if(11011 == code){
							msg = "原密码错误";
						}else{
							msg = "未知错误";
						}
						
						Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
					}
				});
				modifyTask.execute(PkUtils.rsaEncrypt(curPassword.getBytes(), publicKey.getPublicKey()), PkUtils.rsaEncrypt(newPassword.getBytes(), publicKey.getPublicKey()));
			}

			@Override
			public void onFailed(int code) {

				Toast.makeText(mActivity, "获取签名公钥错误", Toast.LENGTH_SHORT).show();
			}
		});
		task.execute();
	}
	
	/**
	 * Cannot be cancelled and has only a confirm button, so the only way out is the logout posted
	 * 200 ms after dismissal.
	 */
	private void showToastDialog(){
		
		final PkToastMsgAlertDialog dialog = new PkToastMsgAlertDialog(mActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setIsHideCancel(true);
		dialog.setmTitle("提示");
		dialog.setMdensity(mDm.density);
		dialog.setmContent("新登录密码设置成功!今后请使用新登录密码来登录PK玩账户，请先重启游戏进行登录");
		dialog.setConfirmLable("重启游戏");
		dialog.setmType("TYPE_ONE_LABLE");
		dialog.setmListener(new OnConfirmListener() {
			
			@Override
			public void onConfirm() {
				dialog.dismiss();
				
				new Handler(mActivity.getMainLooper()).postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {

                				PkSdkCore.getInstance().doSdkLogout();
                            }
                        }, 200 );
			}
		});
		dialog.show();
	}
	
	/**
	 * The bind row shows the current bindMobile field as its value, and the dialog's confirm
	 * passes the entered number and SMS code to binPhone().
	 */
	private PkAccountDHolder getBindMobileDHolder(String mobile){

		return new PkAccountDHolder(rgUtils.getResidWithLayout(mActivity, "pk_list_item_acount"), mActivity, true, "绑定手机", bindMobile,
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						final PkAccountAlertDialog dialog = new PkAccountAlertDialog(mActivity);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setmTitle("绑定手机");
						dialog.setMdensity(mDm.density);
						dialog.setmConfirmLable("绑定");
						dialog.setmListener(new PkAccountAlertDialog.DialogListener() { 
							
							@Override
							public void confirm(final String mobile, final String sms) {
								
								binPhone(mobile, sms, dialog);
							}
						});
						dialog.show();
					}
				}, "");
	}
	
	/**
	 * Unbinding sends only the SMS code. Success clears the stored bind state and number, nulls
	 * bindMobile, and puts the bind row back at the same index.
	 */
	private void unBindPhone(String mobile, String sms, final PkAccountAlertDialog dialog){
		
		PkUnbindPhoneTask task = new PkUnbindPhoneTask(mActivity, new CallBack<Integer>() {
			@Override
			public void onTaskFinished(Integer response) {
				
				dialog.dismiss();
				Toast.makeText(mActivity, "手机解绑成功", Toast.LENGTH_SHORT).show();   
				PkSdkData.saveOpUpdateBindPhoneState(mActivity, false); 
				PkSdkData.saveOpUpdateBindMobile(mActivity, "");
				
				bindMobile = null;
				updateAccountDataHolder(mBindMobileDHolderPosition, getBindMobileDHolder(""));
			}

			@Override
			public void onFailed(int code) {
				
				String msg = "";
				if(11014 == code){
					msg = "该用户未绑定手机";
				}else if(11015 == code){
					msg = "用户未设置用户名和密码";
				}else if(11000 == code){
					msg = "验证码错误";
				}else{
					msg = "未知错误";
				}
				
				Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();   
			}
		});
		task.execute(sms);
	}
	
	private void binPhone(final String mobile, final String sms, final PkAccountAlertDialog dialog){
		
		// bindMobile is set to the masked number before the request, so both the success dialog
		// and the 11004 failure text can show it.
		bindMobile = getHintMobile(mobile);
		PkBindPhoneTask task = new PkBindPhoneTask(mActivity, new CallBack<Integer>() {
			@Override
			public void onTaskFinished(Integer response) {
				
				dialog.dismiss();
				// Stores the bound state and masked number, then swaps in the unbind row at the
				// shared index.
				PkSdkData.saveOpUpdateBindPhoneState(mActivity, true); 
				PkSdkData.saveOpUpdateBindMobile(mActivity, bindMobile); 
				updateAccountDataHolder(mBindMobileDHolderPosition, getUnbindDHolder());
				
				String msg = "恭喜！！！已经绑定手机"+bindMobile+"您可以用手机追回密码";
				showBindMobileDialog(msg);
			}

			@Override
			public void onFailed(int code) {
				
				String msg = "";
				if(11013 == code){
					msg = "该账户已绑定手机号";
				}else if(11004 == code){
					msg = "手机号" + bindMobile + "已绑定其他账号，请更换手机号，需要帮助请联系客服";
				}else if(11000 == code){
					msg = "验证码错误";
				}else{
					msg = "未知错误";
				}
				
				showBindMobileDialog(msg);
			}
		});
		task.execute(mobile, sms);
	}
	
	private void showBindMobileDialog(String msg){
		
		final PkToastMsgAlertDialog dialog = new PkToastMsgAlertDialog(mActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setmTitle("提示");
		dialog.setMdensity(mDm.density);
		dialog.setmContent(msg);
		dialog.setConfirmLable("确定");
		dialog.setmType("TYPE_ONE_LABLE");
		dialog.setmListener(new OnConfirmListener() {
			
			@Override
			public void onConfirm() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Swaps a row in place by index; the caller must pass an index that matches the current row
	 * layout.
	 */
	private void updateAccountDataHolder(int position, PkAccountDHolder pkAccountDHolder){
		
		mAdapter.removeDataHolder(position);
		mAdapter.addDataHolder(position, pkAccountDHolder);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Masks everything except the first three and last four characters with four stars, so
	 * 12345678901 becomes 123****8901. Input needs at least four characters; anything shorter
	 * makes substring throw StringIndexOutOfBoundsException.
	 */
	private String getHintMobile(String mobile){
		
    	return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
	}

	private PkAccountDHolder getUnbindDHolder(){
		
		return new PkAccountDHolder(rgUtils.getResidWithLayout(mActivity, "pk_list_item_acount"), mActivity, true, "解绑手机", bindMobile,
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						final PkAccountAlertDialog dialog = new PkAccountAlertDialog(mActivity);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setmTitle("解绑手机");
						dialog.setMdensity(mDm.density);
						dialog.setmConfirmLable("解绑");
						dialog.setmListener(new PkAccountAlertDialog.DialogListener() { 
							
							@Override
							public void confirm(final String mobile, final String sms) {
								
								unBindPhone(mobile, sms, dialog);
							}
						});
						dialog.show();
					}
				}, null);
	}
	
	/**
	 * Sets the title, back button and shortcut visibility for a page, and keeps tagList as a back
	 * stack. The four tab pages clear it and become its only entry, while sub-pages are appended.
	 * Tab, gift-store and gift-detail pages also show the list container; web pages leave the
	 * switch to loadUrlWithWebView().
	 */
	private void updateTitleLayoutUI(String tag){
		
		if(TAG_ACCOUNT.equals(tag)){
        	backView.setVisibility(View.GONE);
        	titleView.setText("账号");
        	myGiftView.setVisibility(View.GONE);
        	tagList.clear();
        	tagList.add(tag);
        	
        	floatContainer.setVisibility(View.VISIBLE);
    		webviewContainer.setVisibility(View.GONE);
			
		}else if(TAG_GIFT.equals(tag)){
        	backView.setVisibility(View.GONE);
        	titleView.setText("礼包");
        	tagList.clear();
        	tagList.add(tag);
        	myGiftView.setVisibility(View.VISIBLE);
        	
        	floatContainer.setVisibility(View.VISIBLE);
    		webviewContainer.setVisibility(View.GONE);
			
		}else if(TAG_ACTIVITY.equals(tag)){
        	backView.setVisibility(View.GONE);
        	titleView.setText("活动");
        	myGiftView.setVisibility(View.GONE);
        	tagList.clear();
        	tagList.add(tag);
        	
        	floatContainer.setVisibility(View.VISIBLE);
    		webviewContainer.setVisibility(View.GONE);
			
		}else if(TAG_MESSAGE.equals(tag)){
        	// The message tab leaves the containers unchanged; loadUrlWithWebView() switches them
        	// when the message page loads.
        	backView.setVisibility(View.GONE);
        	titleView.setText("消息");
        	myGiftView.setVisibility(View.GONE);
        	tagList.clear();
        	tagList.add(tag);
			
		}else if(TAG_CHARGE.equals(tag)){
        	backView.setVisibility(View.VISIBLE);
        	titleView.setText("充值记录");
        	myGiftView.setVisibility(View.GONE);
        	tagList.add(tag);
			
		}else if(TAG_GIFT_STROE.equals(tag)){
        	backView.setVisibility(View.VISIBLE);
        	titleView.setText("存号箱");
        	myGiftView.setVisibility(View.GONE);
        	tagList.add(tag);
        	
        	floatContainer.setVisibility(View.VISIBLE);
    		webviewContainer.setVisibility(View.GONE);
			
		}else if(TAG_ACTIVITY_DETAIL.equals(tag)){
        	// Activity detail keeps whichever container is showing, which is the list container
        	// when coming from the activity tab.
        	backView.setVisibility(View.VISIBLE);
        	titleView.setText("活动详情");
        	myGiftView.setVisibility(View.GONE);
        	tagList.add(tag);
			
		}else if(TAG_CUSTOME_SERVICE.equals(tag)){
        	backView.setVisibility(View.VISIBLE);
        	titleView.setText("联系客服");
        	myGiftView.setVisibility(View.GONE);
        	tagList.add(tag);
			
		}else if(TAG_MY_VOUCHER.equals(tag)){
        	backView.setVisibility(View.VISIBLE);
        	titleView.setText("我的代金券");
        	myGiftView.setVisibility(View.GONE);
        	tagList.add(tag);
			
		}else if(TAG_GIFT_DETAIL.equals(tag)){
        	backView.setVisibility(View.VISIBLE);
        	titleView.setText("礼包");
        	myGiftView.setVisibility(View.VISIBLE);
        	tagList.add(tag);
        	
        	floatContainer.setVisibility(View.VISIBLE);
    		webviewContainer.setVisibility(View.GONE);
			
		}
	}
	

	/**
	 * Moves the tab highlight: the old tab goes back to transparent with its indicator hidden, and
	 * the new one gets a black background and a visible indicator. The account tab (0) has no
	 * highlight branch, so a move to or from it only touches the other tab.
	 */
	private void upDateLastSelectedViewUI() {
		
		if(lastSelectedPosition == nowSelectedPosition){
			return;
		}
		
		if(lastSelectedPosition == POSITION_MSG){
			ivMsg.setBackgroundColor(Color.parseColor("#00000000"));
			vMsgLeft.setVisibility(View.GONE);
		} 
		
		if(lastSelectedPosition == POSITION_GIFT){
			ivGift.setBackgroundColor(Color.parseColor("#00000000"));
			vGIftLeft.setVisibility(View.GONE);
		}
		
		if(lastSelectedPosition == POSITION_ACTIVITY){
			ivActivity.setBackgroundColor(Color.parseColor("#00000000"));
			vActivityLeft.setVisibility(View.GONE);
		}
		
		if(nowSelectedPosition == POSITION_MSG){
			ivMsg.setBackgroundColor(Color.parseColor("#000000"));
			vMsgLeft.setVisibility(View.VISIBLE);
		} 
		
		if(nowSelectedPosition == POSITION_GIFT){
			ivGift.setBackgroundColor(Color.parseColor("#000000"));
			vGIftLeft.setVisibility(View.VISIBLE);
		}
		
		if(nowSelectedPosition == POSITION_ACTIVITY){
			ivActivity.setBackgroundColor(Color.parseColor("#000000"));
			vActivityLeft.setVisibility(View.VISIBLE);
		}
		
		lastSelectedPosition = nowSelectedPosition;
	}
	
	/**
	 * Layout for the panel window. The width is 300 dp rounded to pixels: at density 2, 300 × 2 +
	 * 0.5 = 600.5, which the cast turns into 600. Landscape (width greater than height) uses full
	 * height at the top left. Portrait uses a 360 dp height and offsets the window up and to the
	 * left.
	 */
	private LayoutParams getFloatWindowLayoutParams(){
		
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
        		| WindowManager.LayoutParams.FLAG_FULLSCREEN
        		| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.width = (int) (300 * mDm.density + 0.5f);

        // 窗口弹出动画样式
        layoutParams.windowAnimations = android.R.style.Animation_Dialog;

        if(mDm.widthPixels > mDm.heightPixels){
        	// 屏幕旋转为横屏
        	layoutParams.height = LayoutParams.MATCH_PARENT; 
        	layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        	
        }else{
        	// Portrait example at density 2 on a 1080 × 1920 screen: height 720 px, y = -1920 / 8
        	// = -240, and x = -(720 - 600) / 2 = -60.
        	layoutParams.height = (int) (360 * mDm.density + 0.5f);

        	// 向上偏移屏幕高度的1/8
            layoutParams.y = -mDm.heightPixels / 8;
           
            // 水平偏移(360dp-300dp)的1/2
            layoutParams.x = -(int) ( 360 * mDm.density - 300 * mDm.density) / 2;
        }
      
        return layoutParams; 
	}
	
	private RecyclerView getRecyclerView() {
		View layoutView = rgUtils.getViewWithLayout(mActivity, "pk_float_recyclerview");
		return (RecyclerView)rgUtils.getViewWithID(mActivity, "rcyclr", layoutView);
	}
	
	private PkWebviewProgressBar getPkWebviewProgressBar() {
		View layoutView = rgUtils.getViewWithLayout(mActivity, "pk_float_recyclerview");
		return (PkWebviewProgressBar)rgUtils.getViewWithID(mActivity, "rcyclr", layoutView);
	}
	
	/**
	 * Hides the panel without removing it, so the next showFloatWindow() only has to make it
	 * visible.
	 */
	private void hideWindowFloat(){

		if (null != rootView) {
			rootView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Hides whichever icon form is active; create() must have added it, since the view is
	 * dereferenced without a null check.
	 */
	public void hideFloat() {
		
		if(!isFloatShowGuildAvatar){
			mFloatViewIcon.setVisibility(View.GONE);
		}else{
			mGuildFloatContainer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows the icon again and clears the open-panel guard; returns early once destory() has
	 * nulled the views.
	 */
	public void  showFloat(String tag) {
		
		floatWindowActivityIsShow = false;
		
		if(!isFloatShowGuildAvatar){
			if (null == mFloatViewIcon) {
				return;
			}
			mFloatViewIcon.setVisibility(View.VISIBLE);
		}else{
			if (null == mGuildFloatContainer) {
				return;
			}
			mGuildFloatContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 判断当前FloatWindow是否在左边
	 * 
	 * @return
	 */
	private boolean isOnLeftArea() {
		
		// Uses the icon's centre. On a 1080-wide screen, a 120-wide icon at x = 400 gives 400 + 60
		// = 460, which is under 540, so it counts as left.
		if(!isFloatShowGuildAvatar){
			if (mLayoutParams.x + mFloatViewIcon.getWidth() / 2 < getScreenWidth() / 2) {
				return true;
			}
		}else{
			if (mLayoutParams.x + mGuildFloatContainer.getWidth() / 2 < getScreenWidth() / 2) {
				return true;
			}
		}
		
		return false;
	}


	/**
	 * 让FloatWindow吸附在左右两侧
	 */
	private void keep2Side() {
		// Snaps a dragged icon to the nearer edge: x = 0 on the left, or screen width minus icon
		// width on the right (1080 - 120 = 960). It records the side for later tucking and pushes
		// the new layout, and does nothing unless a drag is in progress.
		if(mIsMoving) {
			if (isOnLeftArea()) {
				mLayoutParams.x = 0;
				mIsAlignLeft = true;
			} else {
				if(!isFloatShowGuildAvatar){
					mLayoutParams.x = getScreenWidth() - mFloatViewIcon.getWidth();
				}else{
					mLayoutParams.x = getScreenWidth() - mGuildFloatContainer.getWidth();
				}
				
				mIsAlignLeft = false;
			}
			mIsMoving = false;
			
			if(!isFloatShowGuildAvatar){
				mWindowManager.updateViewLayout(mFloatViewIcon, mLayoutParams);
			}else{
				mWindowManager.updateViewLayout(mGuildFloatContainer, mLayoutParams);
			}
		}
	}

	/**
	 * 取消隐藏模式
	 */
	private void cancelSemiHideMode() {

		// Undoes a tuck when the icon is pressed. It restarts the idle clock and restores the full
		// icon image at full opacity. For the guild frame it moves the frame back to x 0 and shows
		// the dot on the side facing the screen centre.
		if(mIsSemiHideMode){
			mIsSemiHideMode = false;
			mFinalTouchTime = System.currentTimeMillis();
			if (!isFloatShowGuildAvatar) {
				
				if(PkSdkData.getNewMsgStatus(mActivity, PkSdkData.getUserId(mActivity))){
					mFloatViewIcon.setImageResource(rgUtils.getResidWithDrawable(mActivity, "pk_float_icon_selector_dot"));
				} else {
					mFloatViewIcon.setImageResource(rgUtils.getResidWithDrawable(mActivity, "pk_float_icon_selector"));
				}
				
				mFloatViewIcon.setAlpha(255);
			}else{
				mGuildFloatContainer.setX(0);
				if(PkSdkData.getNewMsgStatus(mActivity, PkSdkData.getUserId(mActivity))){
					if(mIsAlignLeft){
						mIvGuildFloatRightDot.setVisibility(View.VISIBLE);
						mIvGuildFloatLeftDot.setVisibility(View.GONE);
					}else{
						mIvGuildFloatRightDot.setVisibility(View.GONE);
						mIvGuildFloatLeftDot.setVisibility(View.VISIBLE);
					}
				}else{
					mIvGuildFloatRightDot.setVisibility(View.GONE);
					mIvGuildFloatLeftDot.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 打开隐藏模式
	 */
	private void openSemiHideMode() {

		// Tucks the icon at its aligned edge. The plain icon switches to a small edge image, with
		// a dot when either the message or gift flag is set, at opacity 204 of 255. On the right
		// edge the window is moved so that the small image just fits inside the screen. The guild
		// frame is instead shifted half its width off screen with setX.
		mIsSemiHideMode = true;
		
		if(null == mActivity){
			return;
		}
		
		if (!isFloatShowGuildAvatar) {
			// in the left side
			if (mIsAlignLeft) {
				if(PkSdkData.getNewMsgStatus(mActivity, PkSdkData.getUserId(mActivity)) || PkSdkData.getGiftUpdatedStatus(mActivity)){
					mFloatViewIcon.setImageResource(rgUtils.getResidWithDrawable(mActivity, "pk_float_small_left_reddot"));
				}else{
					mFloatViewIcon.setImageResource(rgUtils.getResidWithDrawable(mActivity, "pk_float_small_left"));
				}
			} else {
				if(PkSdkData.getNewMsgStatus(mActivity, PkSdkData.getUserId(mActivity)) || PkSdkData.getGiftUpdatedStatus(mActivity)){
					mFloatViewIcon.setImageResource(rgUtils.getResidWithDrawable(mActivity, "pk_float_small_right_reddot"));
				}else{
					mFloatViewIcon.setImageResource(rgUtils.getResidWithDrawable(mActivity, "pk_float_small_right"));
				}
				// Example: on a 1080-wide screen, a small image 40 px wide gives x = 1080 - 40 =
				// 1040.
				mLayoutParams.x = getScreenWidth() - mFloatViewIcon.getDrawable().getIntrinsicWidth();
				mWindowManager.updateViewLayout(mFloatViewIcon, mLayoutParams);
			}
			mFloatViewIcon.setAlpha(204);
		}else{
			if (mIsAlignLeft) {
				// The guild frame is translated inside its window rather than moving the window:
				// at width 120, setX(-60) hides 60 px past the left edge and setX(60) past the
				// right.
				mGuildFloatContainer.setX(-(mGuildFloatContainer.getWidth() / 2));
			} else {
				mGuildFloatContainer.setX(mGuildFloatContainer.getWidth() / 2);
			}
			
			if(!PkSdkData.getNewMsgStatus(mActivity, PkSdkData.getUserId(mActivity)) && !PkSdkData.getGiftUpdatedStatus(mActivity)){
				mIvGuildFloatRightDot.setVisibility(View.GONE);
				mIvGuildFloatLeftDot.setVisibility(View.GONE);
			}else if(mIsAlignLeft){
				mIvGuildFloatRightDot.setVisibility(View.VISIBLE);
				mIvGuildFloatLeftDot.setVisibility(View.GONE);
			}else{
				mIvGuildFloatRightDot.setVisibility(View.GONE);
				mIvGuildFloatLeftDot.setVisibility(View.VISIBLE);
			}
		}
	}


	/**
	 * 获取屏幕的宽度
	 * @return
	 */
	private int getScreenWidth() {
		// 获取宽度
		return mWindowManager.getDefaultDisplay().getWidth();
	}

	/**
	 * 返回屏幕的高度 
	 * @return
	 */
	private int getScreenHeight() {
		// Both size helpers read the default display through mWindowManager, so they work only
		// between create() and destory().
		return mWindowManager.getDefaultDisplay().getHeight();
	}
	

	/**
	 * 更新悬浮窗的UI
	 */
	public void updateFloatUI(){
		
		// Repaints badges from the stored flags. With no new message and no gift update, the plain
		// icon is shown or the guild dots are hidden. Otherwise the dotted icon or side dot is
		// shown, the tab icons get dots if the panel exists, and a tuck is scheduled two seconds
		// later.
		if(null == mActivity){
			return;
		}
		
		if(!isFloatShowGuildAvatar){
			if (mFloatViewIcon == null)
				return;

			if (!PkSdkData.getGiftUpdatedStatus(mActivity) && !PkSdkData.getNewMsgStatus(mActivity, PkSdkData.getUserId(mActivity))) {
				mFloatViewIcon.setImageResource(rgUtils.getResidWithDrawable(mActivity, "pk_float_icon_selector"));
				if (mRedDot != null) {
					mRedDot.setVisibility(View.GONE);
				}
			} else {
				mFloatViewIcon.setImageResource(rgUtils.getResidWithDrawable(mActivity, "pk_float_icon_selector_dot"));
				if (mRedDot != null) {
					mRedDot.setVisibility(View.VISIBLE);
				}
				
				// Tab icons only gain dots here; the tab click handlers are what clear them.
				if(null != ivMsgIcon && PkSdkData.getNewMsgStatus(mActivity, PkSdkData.getUserId(mActivity))){
		    		int iconDot = rgUtils.getResidWithDrawable(mActivity, "pk_float_msg_icon_dot");
		    		ivMsgIcon.setImageResource(iconDot);
				}
				
				if(null != ivGiftIcon && PkSdkData.getGiftUpdatedStatus(mActivity)){
		    		int giftIconDot = rgUtils.getResidWithDrawable(mActivity, "pk_float_msg_icon_dot");
		    		ivGiftIcon.setImageResource(giftIconDot);
				}
				
				if(null != mHandler){
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							openSemiHideMode();
						}
					}, 2000);
				}
			}
		}else{
			
			if(!PkSdkData.getGiftUpdatedStatus(mActivity) && !PkSdkData.getNewMsgStatus(mActivity, PkSdkData.getUserId(mActivity))){
				mIvGuildFloatRightDot.setVisibility(View.GONE);
				mIvGuildFloatLeftDot.setVisibility(View.GONE);
			}else{
				if(mIsAlignLeft){
					mIvGuildFloatRightDot.setVisibility(View.VISIBLE);
					mIvGuildFloatLeftDot.setVisibility(View.GONE);
				}else{
					mIvGuildFloatRightDot.setVisibility(View.GONE);
					mIvGuildFloatLeftDot.setVisibility(View.VISIBLE);
				}
				
				if(null != ivMsgIcon && PkSdkData.getNewMsgStatus(mActivity, PkSdkData.getUserId(mActivity))){
		    		int iconDot = rgUtils.getResidWithDrawable(mActivity, "pk_float_msg_icon_dot");
		    		ivMsgIcon.setImageResource(iconDot);
				}
				
				if(null != ivGiftIcon && PkSdkData.getGiftUpdatedStatus(mActivity)){
		    		int giftIconDot = rgUtils.getResidWithDrawable(mActivity, "pk_float_msg_icon_dot");
		    		ivGiftIcon.setImageResource(giftIconDot);
				}
				
				if(null != mHandler){
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							openSemiHideMode();
						}
					}, 2000);
				}
			}
			
		}
	}
	
	
	/**
	 * 定时检测新礼包和新消息的任务
	 */
	private class MyTimerTask extends TimerTask {
		/**
		 * Runs on the Timer thread every five minutes and skips when destroyed or logged out.
		 * Otherwise it sets the first-checked flag so the next "no new message" broadcast
		 * repaints, then starts the gift and message checks.
		 */
		@Override
		public void run() {
			
			if(null == mActivity){
				return;
			}
			
			if(!PkSdkData.isLogined(mActivity)){
				return;
			}
			
			// 获取新礼包
			PkSdkData.saveMsgFirstCheckedStatus(mActivity, true);
			PkCheckNewGift newGiftTask = new PkCheckNewGift(mActivity);
			newGiftTask.execute();

			PkCheckNewMessageTask newMessageTask = new PkCheckNewMessageTask(mActivity);
			newMessageTask.execute(PkSdkData.getUserId(mActivity));
		}
	}
	
	/**
	 * RecyclerView的适配器
	 */
	private class ListAdapter extends RecyclerViewAdapter {

		/**
		 * Maps each row layout id, looked up by name, to its ViewHolder type. The plain ViewHolder
		 * is used where the DataHolder finds its own views in bind(). Any unlisted layout throws
		 * IllegalStateException, so a new row layout needs a branch here.
		 */
		@Override
		protected ViewHolder newViewHolder(View itemRootView, int layout) {
			
			if(layout == rgUtils.getResidWithLayout(mActivity, "pk_divider_10")){
				return new RecyclerViewAdapter.ViewHolder(itemRootView);
				
			}else if(layout == rgUtils.getResidWithLayout(mActivity, "pk_list_item_acount")){
				return new PkAccountVHolder(itemRootView);
				
			}else if(layout == rgUtils.getResidWithLayout(mActivity, "pk_divider_match")){
				return new RecyclerViewAdapter.ViewHolder(itemRootView);
				
			}else if(layout == rgUtils.getResidWithLayout(mActivity, "pk_list_item_account_setting")){
				return new RecyclerViewAdapter.ViewHolder(itemRootView);
				
			}else if(layout == rgUtils.getResidWithLayout(mActivity, "pk_list_item_gift_converting")){
				return new RecyclerViewAdapter.ViewHolder(itemRootView);
				
				// divider_10_6
			}else if(layout == rgUtils.getResidWithLayout(mActivity, "pk_divider_10_6")){
				return new RecyclerViewAdapter.ViewHolder(itemRootView);
				
			}else if(layout == rgUtils.getResidWithLayout(mActivity, "pk_activity_card")){
				return new PkActivityVHolder(itemRootView);
				
			}else if(layout == rgUtils.getResidWithLayout(mActivity, "pk_list_item_empty_data")){
				return new RecyclerViewAdapter.ViewHolder(itemRootView);
				
			}else if(layout == rgUtils.getResidWithLayout(mActivity, "pk_list_item_gift_game_info")){
				return new RecyclerViewAdapter.ViewHolder(itemRootView);
				
			}else if(layout == rgUtils.getResidWithLayout(mActivity, "pk_list_item_gift_item")){
				return new PkGiftVHolder(itemRootView);
				
			}else if(layout == rgUtils.getResidWithLayout(mActivity, "pk_list_item_mygift")){
				return new PkMyGiftVHolder(itemRootView);
				
			}else if(layout == rgUtils.getResidWithLayout(mActivity, "pk_list_item_gift_detail_game_info")){
				return new RecyclerViewAdapter.ViewHolder(itemRootView);
				
			}else if(layout == rgUtils.getResidWithLayout(mActivity, "pk_float_webview_fragment")){
				return new RecyclerViewAdapter.ViewHolder(itemRootView);
				
			}else if(layout == rgUtils.getResidWithLayout(mActivity, "pk_fragment_activity_detail")){
				return new RecyclerViewAdapter.ViewHolder(itemRootView);
				
			}else if(layout == rgUtils.getResidWithLayout(mActivity, "pk_list_item_gift_detail_info")){
				return new PkGiftDescVHolder(itemRootView);
				
			}else if(layout == rgUtils.getResidWithLayout(mActivity, "pk_list_item_grade")){
				return new RecyclerViewAdapter.ViewHolder(itemRootView);
				
			}else{
				throw new IllegalStateException();
			}
		}
	}
	
	
	/**
	 * Looks up the activity card's views by id once per holder.
	 */
	public class PkActivityVHolder extends RecyclerViewAdapter.ViewHolder {
		
		TextView tvActivityDesc, tvActivityState, tvUpdateTime;
		ImageView ivActivityImg;
		
		public PkActivityVHolder(View itemView) {
			super(itemView);
			
			if(null == tvActivityDesc){
				tvActivityDesc = (TextView)rgUtils.getViewWithID(mActivity, "tv_activity_desc", itemView);
			}
			
			if(null == ivActivityImg){
				ivActivityImg = (ImageView)rgUtils.getViewWithID(mActivity, "iv_activity_img", itemView);
			}
			
			if(null == tvActivityState){
				tvActivityState = (TextView)rgUtils.getViewWithID(mActivity, "tv_activity_state", itemView);
			}
			
			if(null == tvUpdateTime){
				tvUpdateTime = (TextView)rgUtils.getViewWithID(mActivity, "tv_update_time", itemView);
			}
		}
		
	}
	
	/**
	 * Activity card row: title, fixed in-progress state text, creation time and thumbnail. A tap,
	 * debounced through lastClickTime, pushes the detail page, fetches the post and logs a
	 * detail-view event.
	 */
	public class PkActivityDHolder extends RecyclerViewAdapter.DataHolder<PkActivityVHolder> {

		private ActivityPost mActivityPost;
		
		protected PkActivityDHolder(int layout, ActivityPost activityPost) {
			super(layout);
			this.mActivityPost = activityPost;
		}

		@Override
		protected void bind(final PkActivityVHolder holder) {
			holder.tvActivityDesc.setText(mActivityPost.getTitle());
			holder.tvActivityState.setText("进行中");	
			SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
			// Creation time is in seconds; multiplying by 1000L keeps the millisecond product a
			// long.
			holder.tvUpdateTime.setText(format.format(new Date(mActivityPost.getCreatedAt() * 1000L)));
			ImageLoader.getInstance().displayImage(PkUtils.resolveUrl(mActivityPost.getThumbnailUrl()), holder.ivActivityImg);
			
			holder.itemView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					final long time = System.currentTimeMillis();
					if((time - lastClickTime) < INTERVALS_TIME){
						lastClickTime = time;
						return;
					}else{
						lastClickTime = time;
					}
					
					updateTitleLayoutUI(TAG_ACTIVITY_DETAIL);
					remoteActivityDetailData(mActivityPost.getPostId(), mActivityPost.getCreatedAt());
					eventReport(mActivityPost.getPostId(), "forum.activity.detail");
				}
			});
		}
	}

	public class PkGiftVHolder extends RecyclerViewAdapter.ViewHolder {
		
		TextView tvGiftTitle, tvGiftDesc, tvGiftState;
		ImageView ivGiftIdentifies;
		
		public PkGiftVHolder(View itemView) {
			super(itemView);
			
			if(null == tvGiftTitle){
				tvGiftTitle = (TextView)rgUtils.getViewWithID(mActivity, "tv_gift_title", itemView);
			}
			
			if(null == tvGiftDesc){
				tvGiftDesc = (TextView)rgUtils.getViewWithID(mActivity, "tv_gift_desc", itemView);
			}
			
			if(null == tvGiftState){
				tvGiftState = (TextView)rgUtils.getViewWithID(mActivity, "tv_gift_state", itemView);
			}
			
			if(null == ivGiftIdentifies){
				ivGiftIdentifies = (ImageView)rgUtils.getViewWithID(mActivity, "iv_gift_identifies", itemView);
			}
		}
		
	}
	
	/**
	 * Gift list row. The claim button is reset and rebuilt on every bind, because holders are
	 * reused across gifts.
	 */
	public class PkGiftDHolder extends RecyclerViewAdapter.DataHolder<PkGiftVHolder> {

		private Gift mGift;
		
		protected PkGiftDHolder(int layout, Gift gift) {
			super(layout);
			this.mGift = gift;
		}

		@Override
		protected void bind(final PkGiftVHolder holder) {
			holder.tvGiftTitle.setText(mGift.getName());
			holder.tvGiftDesc.setText(mGift.getDescription());
			
			if(mGift.getType() == Gift.Type.PERSONAL){
				holder.ivGiftIdentifies.setImageResource(rgUtils.getResidWithDrawable(mActivity, "pk_gift_personal"));
			}else if(mGift.getType() == Gift.Type.GUILD){
				holder.ivGiftIdentifies.setImageResource(rgUtils.getResidWithDrawable(mActivity, "pk_gift_guild"));
			}else{
				holder.ivGiftIdentifies.setVisibility(View.GONE);
			}
			
			// Clears any listener left by a previous bind, so an ended or claimed gift bound into
			// a reused holder has no claim action.
			holder.tvGiftState.setOnClickListener(null);
			// A gift has ended when it is overdue or no codes remain (total 100 minus obtained 100
			// leaves 0). It counts as claimed when it carries a code for this user, and as
			// claimable otherwise.
			if(mGift.isOverdue() || (mGift.getTotalCodeCount() - mGift.getObtainedCodeCount()) == 0){
				holder.tvGiftState.setText("结束");
				holder.tvGiftState.setTextColor(Color.parseColor("#dedede"));
				holder.tvGiftState.setBackgroundResource(rgUtils.getResid(mActivity, "pk_gift_state_invalid", "drawable"));
			}else{
				
				if(!TextUtils.isEmpty(mGift.getUserCode())){
					holder.tvGiftState.setText("已领");
					holder.tvGiftState.setTextColor(Color.parseColor("#dedede"));
					holder.tvGiftState.setBackgroundResource(rgUtils.getResid(mActivity, "pk_gift_state_invalid", "drawable"));
				}else{
					holder.tvGiftState.setText("领取");
					holder.tvGiftState.setTextColor(Color.parseColor("#eb4c3c"));
					holder.tvGiftState.setBackgroundResource(rgUtils.getResid(mActivity, "pk_app_setting", "drawable"));
					holder.tvGiftState.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
			            	// Claim rules: guild gifts are claimed in the other app, with a
			            	// download prompt if that app is missing. Priced gifts need enough
			            	// stored coins: a confirm dialog shows the price, or a prompt appears
			            	// when coins are short. Free gifts are claimed at once.
			            	if(mGift.getType() == Gift.Type.GUILD){
			            		
			            		final PkToastMsgAlertDialog dialog = new PkToastMsgAlertDialog(mActivity);
			        			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			        			dialog.setmTitle("提示");
			        			dialog.setMdensity(mDm.density);
			        			dialog.setmContent("公会礼包请打开PK玩APP，进入公会页面—>点击公会商店—>点击领取即可");
			        			dialog.setCancelLable("取消");
			        			dialog.setConfirmLable("打开APP");
			        			dialog.setmType("TYPE_GIFT_CURRENCY_NOT_ENOUGH");
			        			dialog.setmListener(new OnConfirmListener() { 
			        				
			        				@Override
			        				public void onConfirm() {
			        					
			        					dialog.dismiss();
			        					// 判断是否安装app， 
			        					if(!PkSdkCore.getInstance().IsInstallApp()){
			        						startDownloadToast();
			        					}else{
			        						// 公会礼包
			        						Sdk2AppLink link = new Sdk2AppLink();
			        						link.setGameId(PkSdkCore.getInstance().getAppInfo().getAppId());
			        						PkUtils.startToAppMain(mActivity, 0, "GUILD_GIFT", PkSdkData.getUsername(mActivity), 
			        								"com.yuwan8.britemex.ui.MainActivity", link);
			        					}
			        				}
			        			});
			        			dialog.show();
			            	}else{
			                	int currency = PkSdkData.getCurrency(mActivity);
			                	if(mGift.getUnitPrice() > 0){ 
			                		
			                		// Example: 30 coins against a price of 50 shows the not-enough
			                		// dialog. 80 coins shows the confirm dialog, and a successful
			                		// claim stores 80 - 50 = 30.
			                		if(currency < mGift.getUnitPrice()){
			                			// 需要金币，但是金币不足够时，提醒用户去签到领取金币
			                			
			                			 final PkToastMsgAlertDialog dialog = new PkToastMsgAlertDialog(mActivity);
			                			 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			                			 dialog.setmTitle("提示");
			                			 dialog.setMdensity(mDm.density);
			                			 dialog.setmContent("您的金币余额不足，是否打开PK玩客户端“我-签到”中签到领取金币？");
			                			 dialog.setCancelLable("取消");
			                			 dialog.setConfirmLable("PK玩客户端");
			                			 dialog.setmType("TYPE_GIFT_CURRENCY_NOT_ENOUGH");
			                			 dialog.setmListener(new OnConfirmListener() { 
			                				
			                				@Override
			                				public void onConfirm() {
			                					
			                					dialog.dismiss();
			                					// 判断是否安装app， 
			                					if(!PkSdkCore.getInstance().IsInstallApp()){
			                						startDownloadToast();
			                					}else{
			                						goToApp();
			                					}
			                				}
			                			});
			                			dialog.show();
			                			
			                		}else{
			                			 final PkToastMsgAlertDialog dialog = new PkToastMsgAlertDialog(mActivity);
			                			 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			                			 dialog.setmTitle("提示");
			                			 dialog.setMdensity(mDm.density);
			                			 dialog.setmContent(mGift.getUnitPrice() + "");
			                			 dialog.setCancelLable("取消");
			                			 dialog.setConfirmLable("确定");
			                			 dialog.setmType("TYPE_GIFT_NEED_CURRENCY");
			                			 dialog.setmListener(new OnConfirmListener() {
											
											@Override
											public void onConfirm() {
												dialog.dismiss();
			                					// 领取礼包
			                					obtainGift(holder.tvGiftState, mGift.getUnitPrice(), mGift, dialog);
											}
										});
			                			 dialog.show();
			                		}
			                	}else{
		                			// 领取礼包
		                			obtainGift(holder.tvGiftState, 0, mGift, null);
			                	}
			            	}
						}
					});
				}
			}
			
			holder.itemView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Remembers the id so that returning to GIFT_DETAIL reloads the same gift.
					mGiftId = mGift.getGiftId();
		        	updateTitleLayoutUI(TAG_GIFT_DETAIL);
		        	remoteGiftDetailData(mGift.getGiftId());
				}
			});
		}
	}
	
	/**
	 * Claims a gift. On success the price (0 for free gifts) is subtracted from the locally stored
	 * balance, and the button becomes unclickable and restyled as claimed. On failure it only
	 * shows a toast and leaves the button as it was.
	 */
	private void obtainGift(final TextView tvGiftState, final int price, final Gift gift, final PkToastMsgAlertDialog dialog){
		
		PkObtainGiftTask task = new PkObtainGiftTask(mActivity, new OnProcessListener() {
			
			@Override
			public void onSuccess() {
				
				if(null != dialog){
					dialog.dismiss();
				}
				
				int currency = PkSdkData.getCurrency(mActivity);
            	PkSdkData.saveCurrency(mActivity, currency - price);
            	tvGiftState.setClickable(false);   
            	
				Toast.makeText(mActivity, "领取礼包成功", Toast.LENGTH_SHORT).show();
				tvGiftState.setText("已领");
				tvGiftState.setTextColor(Color.parseColor("#dedede"));
				tvGiftState.setBackgroundResource(rgUtils.getResid(mActivity, "pk_gift_state_invalid", "drawable"));
			}
			
			@Override
			public void onFailed(int code) {

				Toast.makeText(mActivity, "领取礼包失败", Toast.LENGTH_SHORT).show();
			}
		}, gift);
		task.execute();
	}
	
	/**
	 * Download prompt: confirm opens the download page in the browser and starts an install check.
	 */
	private void startDownloadToast(){
		
		PkToastMsgAlertDialog dialog = new PkToastMsgAlertDialog(mActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setmTitle("提示");
		dialog.setMdensity(mDm.density);
		dialog.setmContent("需要下载PK玩客户端签到领取金币，是否立即下载？");
		dialog.setCancelLable("取消");
		dialog.setConfirmLable("立即下载");
		dialog.setmType("TYPE_JUMP_TO_DOWNLOAD_URL");
		dialog.setmListener(new OnConfirmListener() { 
			@Override
			public void onConfirm() {
				PkUtils.startAndroidBrowser(mActivity, "http://app.example/h5/app/download/");
				PkSdkCore.getInstance().checkIsInstallApp();
			}
		});
		dialog.show();
	}
	
	private void goToApp() {

		// Launches the other app with type MINE and the stored username.
		PkUtils.startToAppMain(mActivity, 4, "MINE", PkSdkData.getUsername(mActivity), 
				"com.yuwan8.britemex.ui.MainActivity");
	}
	
	/**
	 * Gift-store row views, looked up by id once per holder.
	 */
	public class PkMyGiftVHolder extends RecyclerViewAdapter.ViewHolder {
		
		ImageView ivGameIcon;
		TextView tvTitle, tvDesc, tvCopy, tvCode;
		
		public PkMyGiftVHolder(View itemView) {
			super(itemView);
			
			if(null == ivGameIcon){
				ivGameIcon = (ImageView)rgUtils.getViewWithID(mActivity, "img_game_icon", itemView);
			}
			if(null == tvTitle){
				tvTitle = (TextView)rgUtils.getViewWithID(mActivity, "txt_title", itemView);
			}
			if(null == tvDesc){
				tvDesc = (TextView)rgUtils.getViewWithID(mActivity, "textView8", itemView);
			}
			if(null == tvCopy){
				tvCopy = (TextView)rgUtils.getViewWithID(mActivity, "txt_copy", itemView);
			}
			if(null == tvCode){
				tvCode = (TextView)rgUtils.getViewWithID(mActivity, "txt_code", itemView);
			}
		}
	}
	
	public class PkGiftGameInfoDHolder extends RecyclerViewAdapter.DataHolder<RecyclerViewAdapter.ViewHolder> {

		private int mGiftTotal;
		private Gift mGift;
		
		protected PkGiftGameInfoDHolder(int layout, int giftTotal, Gift gift) {
			super(layout);
			this.mGiftTotal = giftTotal;
			this.mGift = gift;
		}

		@Override
		protected void bind(RecyclerViewAdapter.ViewHolder holder) {
			
			ImageView ivIcon = (ImageView)rgUtils.getViewWithID(mActivity, "iv_game_icon", holder.itemView);
			TextView tvGiftTitle = (TextView)rgUtils.getViewWithID(mActivity, "tv_gift_title", holder.itemView);
			TextView tvGiftDesc = (TextView)rgUtils.getViewWithID(mActivity, "tv_gift_desc", holder.itemView);
			
			ImageLoader.getInstance().displayImage(PkUtils.resolveUrl(mGift.getGameIcon()), ivIcon);
			tvGiftTitle.setText(mGift.getGameName());
			tvGiftDesc.setText("个人礼包共包括" + mGiftTotal + "款,公会礼包请到APP中领取");
		}
	}
	
	/**
	 * Gift-store row: game icon, name, description and the user's code, with a copy button.
	 */
	public class PkMyGiftDHolder extends RecyclerViewAdapter.DataHolder<PkMyGiftVHolder> {

		private Gift mGift;
		
		protected PkMyGiftDHolder(int layout, Gift gift) {
			super(layout);
			this.mGift = gift;
		}

		@Override
		protected void bind(PkMyGiftVHolder holder) {
			ImageLoader.getInstance().displayImage(PkUtils.resolveUrl(mGift.getGameIcon()), holder.ivGameIcon);
			holder.tvTitle.setText(mGift.getName());
			holder.tvDesc.setText(mGift.getDescription());
			
			SpannableString code = new SpannableString("激活码 : " + mGift.getUserCode());
			// The colour span runs from character index 4 to the end of the text, covering the
			// code that follows the label.
			code.setSpan(new ForegroundColorSpan(Color.parseColor("#16c367")), 4, code.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);                        
			holder.tvCode.setText(code);  
			
			holder.tvCopy.setOnClickListener(new OnClickListener() { 
				
				@Override
				public void onClick(View v) {
					
					copyCode();
				}
			});
		}
		
		/**
		 * Copies only the raw code to the clipboard, as plain text with the label "text".
		 */
		@SuppressLint("NewApi")
		private void copyCode(){
			ClipboardManager clipboard = (ClipboardManager)mActivity.getSystemService(mActivity.CLIPBOARD_SERVICE);
			
            ClipData clip = ClipData.newPlainText("text", mGift.getUserCode());
            clipboard.setPrimaryClip(clip);
	        
	        Toast.makeText(mActivity, "复制成功", Toast.LENGTH_SHORT).show();   
		}
	}
	
	
	
	/**
	 * Header row of the gift detail page, using the same ended, claimed and claimable rules and
	 * claim flow as PkGiftDHolder.
	 */
	public class PkGiftInfoDHolder extends RecyclerViewAdapter.DataHolder<RecyclerViewAdapter.ViewHolder> {

		private Gift mGift;
		
		protected PkGiftInfoDHolder(int layout, Gift gift) {
			super(layout);
			this.mGift = gift;
		}

		@Override
		protected void bind(RecyclerViewAdapter.ViewHolder holder) {
			
			ImageView ivIcon = (ImageView)rgUtils.getViewWithID(mActivity, "iv_game_icon", holder.itemView);
			TextView tvGiftTitle = (TextView)rgUtils.getViewWithID(mActivity, "tv_gift_title", holder.itemView);
			final TextView tvGiftState = (TextView)rgUtils.getViewWithID(mActivity, "tv_gift_state", holder.itemView);
			
			ImageLoader.getInstance().displayImage(PkUtils.resolveUrl(mGift.getGameIcon()), ivIcon);
			tvGiftTitle.setText(mGift.getName());
			
			if(mGift.isOverdue() || (mGift.getTotalCodeCount() - mGift.getObtainedCodeCount()) == 0){
				tvGiftState.setText("结束");
				tvGiftState.setTextColor(Color.parseColor("#dedede"));
				tvGiftState.setBackgroundResource(rgUtils.getResid(mActivity, "pk_gift_state_invalid", "drawable"));
			}else{
				if(!TextUtils.isEmpty(mGift.getUserCode())){
					tvGiftState.setText("已领");
					tvGiftState.setTextColor(Color.parseColor("#dedede"));
					tvGiftState.setBackgroundResource(rgUtils.getResid(mActivity, "pk_gift_state_invalid", "drawable"));
				}else{
					tvGiftState.setText("领取");
					tvGiftState.setTextColor(Color.parseColor("#eb4c3c"));
					tvGiftState.setBackgroundResource(rgUtils.getResid(mActivity, "pk_app_setting", "drawable"));
					tvGiftState.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
			            	if(mGift.getType() == Gift.Type.GUILD){
			            		
			            		final PkToastMsgAlertDialog dialog = new PkToastMsgAlertDialog(mActivity);
			        			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			        			dialog.setmTitle("提示");
			        			dialog.setMdensity(mDm.density);
			        			dialog.setmContent("公会礼包请打开PK玩APP，进入公会页面—>点击公会商店—>点击领取即可");
			        			dialog.setCancelLable("取消");
			        			dialog.setConfirmLable("打开APP");
			        			dialog.setmType("TYPE_GIFT_CURRENCY_NOT_ENOUGH");
			        			dialog.setmListener(new OnConfirmListener() { 
			        				
			        				@Override
			        				public void onConfirm() {
			        					
			        					dialog.dismiss();
			        					// 判断是否安装app， 
			        					if(!PkSdkCore.getInstance().IsInstallApp()){
			        						startDownloadToast();
			        					}else{
			        						// 公会礼包
			        						Sdk2AppLink link = new Sdk2AppLink();
			        						link.setGameId(PkSdkCore.getInstance().getAppInfo().getAppId());
			        						PkUtils.startToAppMain(mActivity, 0, "GUILD_GIFT", PkSdkData.getUsername(mActivity), 
			        								"com.yuwan8.britemex.ui.MainActivity", link);
			        					}
			        				}
			        			});
			        			dialog.show();
			            	}else{
			                	int currency = PkSdkData.getCurrency(mActivity);
			                	if(mGift.getUnitPrice() > 0){ 
			                		
			                		 if(currency < mGift.getUnitPrice()){
			                			 // 需要金币，但是金币不足够时，提醒用户去签到领取金币
			                			 final PkToastMsgAlertDialog dialog = new PkToastMsgAlertDialog(mActivity);
			                			 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			                			 dialog.setmTitle("提示");
			                			 dialog.setMdensity(mDm.density);
			                			 dialog.setmContent("您的金币余额不足，是否打开PK玩客户端“我-签到”中签到领取金币？");
			                			 dialog.setCancelLable("取消");
			                			 dialog.setConfirmLable("PK玩客户端");
			                			 dialog.setmType("TYPE_GIFT_CURRENCY_NOT_ENOUGH");
			                			 dialog.setmListener(new OnConfirmListener() { 
			                				
			                				@Override
			                				public void onConfirm() {
			                					
			                					dialog.dismiss();
			                					// 判断是否安装app， 
			                					if(!PkSdkCore.getInstance().IsInstallApp()){
			                						startDownloadToast();
			                					}else{
			                						goToApp();
			                					}
			                				}
			                			});
			                			dialog.show();
			                		}else{
			                			final PkToastMsgAlertDialog dialog = new PkToastMsgAlertDialog(mActivity);
			                			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			                			dialog.setmTitle("提示");
			                			dialog.setMdensity(mDm.density);
			                			dialog.setmContent(mGift.getUnitPrice() + "");
			                			dialog.setCancelLable("取消");
			                			dialog.setConfirmLable("确定");
			                			dialog.setmType("TYPE_GIFT_NEED_CURRENCY");
			                			dialog.setmListener(new OnConfirmListener() {
											
											@Override
											public void onConfirm() {
												dialog.dismiss();
			                					// 领取礼包
			                					obtainGift(tvGiftState, mGift.getUnitPrice(), mGift, dialog);
											}
										});
			                			dialog.show();
			                		}
			                	}else{
		                			// 领取礼包
		                			obtainGift(tvGiftState, 0, mGift, null);
			                	}
			            	}
						}
					});
				}
			}
		}
	}

	public class PkGiftDescVHolder extends RecyclerViewAdapter.ViewHolder {
		
		TextView tvInfoTitle, tvInfoDesc;
		
		public PkGiftDescVHolder(View itemView) {
			super(itemView);
			
			if(null == tvInfoTitle){
				tvInfoTitle = (TextView)rgUtils.getViewWithID(mActivity, "tv_gift_info_title", itemView);
			}
			if(null == tvInfoDesc){
				tvInfoDesc = (TextView)rgUtils.getViewWithID(mActivity, "tv_gift_info_desc", itemView);
			}
		}
	}
	
	/**
	 * Title and description pair; the gift detail page uses it three times.
	 */
	public class PkGiftDescDHolder extends RecyclerViewAdapter.DataHolder<PkGiftDescVHolder> {

		private String mTitle;
		private String mDesc;
		
		protected PkGiftDescDHolder(int layout, String title, String desc) {
			super(layout);
			this.mTitle = title;
			this.mDesc = desc;
		}

		@Override
		protected void bind(PkGiftDescVHolder holder) {
			holder.tvInfoTitle.setText(mTitle);
			holder.tvInfoDesc.setText(mDesc);
		}
	}
	
	/**
	 * Row holding a web layout: it binds the JavaScript bridge under JsGameCenter, makes back step
	 * through page history, then loads mUrl.
	 */
	public class PkWebViewDHolder extends RecyclerViewAdapter.DataHolder<RecyclerViewAdapter.ViewHolder> {

		private String mUrl;

		protected PkWebViewDHolder(int layout, String url) {
			super(layout);
			mUrl = url;
		}

		@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface", "NewApi" })
		@Override
		protected void bind(RecyclerViewAdapter.ViewHolder holder) {

			// 设置自定义的WebViewLayout
	        final PkWebViewLayout mWebView = (PkWebViewLayout) rgUtils.getViewWithID(mActivity, "webview", holder.itemView);

	        // 设置JS接口
	        PkJsCallAndroid mJsCallAndroid = new PkJsCallAndroid(mActivity, mWebView);
	        mWebView.getWebView().addJavascriptInterface(mJsCallAndroid, "JsGameCenter");
	        
	        mWebView.getWebView().setOnKeyListener(new OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					 if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
						 if(mWebView.getWebView().canGoBack()){
							 mWebView.getWebView().goBack();
							 return true;
						 }
					 }
					return false;
				}
			});
			
	        mWebView.loadUrl(mUrl);
		}
	}
	
	
	/**
	 * Activity detail row: shows the post plus a join button. The button either opens the post in
	 * the other app or walks through downloading and installing that app, using its own handler
	 * and progress text.
	 */
	public class PkActivityDetailDHolder extends RecyclerViewAdapter.DataHolder<RecyclerViewAdapter.ViewHolder> {

		private Post mPost;
		private long updateTime;
		
		protected PkActivityDetailDHolder(int layout, Post post, long time) {
			super(layout);
			this.mPost = post;
			this.updateTime = time;
		}
		
		@Override
		protected void bind(RecyclerViewAdapter.ViewHolder holder) {
			
			TextView title = (TextView)rgUtils.getViewWithID(mActivity, "tv_msg_title", holder.itemView);
			WebView webView =  (WebView)rgUtils.getViewWithID(mActivity, "webview", holder.itemView);
			webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
			
			TextView tvUpdateTime = (TextView)rgUtils.getViewWithID(mActivity, "tv_update_time", holder.itemView);
			tvJump = (TextView)rgUtils.getViewWithID(mActivity, "tv_jump", holder.itemView);
			tvJump.setVisibility(View.VISIBLE);
			title.setText(mPost.getTitle());
					
			// 帖子没有链接时直接加载内容
	        if (!TextUtils.isEmpty(mPost.getPostUrl())) {
	        	// A post with a URL loads it relative to the resource host; a post without one
	        	// renders its HTML content directly with no base URL.
	        	webView.loadUrl("https://res.example/" + mPost.getPostUrl());
	        } else {
	        	webView.loadDataWithBaseURL(null, mPost.getContent(), "text/html", "UTF-8", null);
	        }
	        
	        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
	        // updateTime is a long in seconds, so updateTime * 1000 stays in long arithmetic.
	        tvUpdateTime.setText(format.format(new Date(updateTime * 1000)));
	    	
			// Each bind creates the download target, which startToApp() checks for an existing
			// package before offering a download.
			mFile = PkSdcardData.createAppDownloadFile();
			
			tvJump.setText("立即参加");
			tvJump.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					startToApp();
				}
			});
		}
		
		private File mFile;
		private TextView tvJump;
		
		private void startToApp(){
			
			eventReport(mPost.getPostId(), "forum.activity.join");
			// 判断是否安装app， 
			if(!PkSdkCore.getInstance().IsInstallApp()){
				
				// 是否存在下载apk包
				if(null != mFile && mFile.length() > 0){
			    	// A non-empty file counts as a downloaded package.
			    	PkUtils.installApp(mActivity, mFile);
			    	sendHandlerMsg(MSG_UPDATE_APP_INSTALL_STATE);
				}else{

			    	final PkToastMsgAlertDialog dialog = new PkToastMsgAlertDialog(mActivity);
			    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			    	dialog.setmTitle("提示");
			    	dialog.setMdensity(mDm.density);
			    	dialog.setmContent("此活动需下载PK玩客户端，是否马上下载?");
			    	dialog.setConfirmLable("下载");
			    	dialog.setmType("TYPE_ONE_LABLE");
			    	dialog.setmListener(new OnConfirmListener() {
						
						@Override
						public void onConfirm() {
							dialog.dismiss();
			    			startDownload();
			    			// The join button stays disabled during the download and is re-enabled
			    			// on complete, error or install.
			    			tvJump.setClickable(false);
						}
					});
			    	dialog.show();
				}

				PkSdkCore.getInstance().checkIsInstallApp();
				return;
			}
			
			
			int versionCode = PkUtils.getOtherAppVersionCode(mActivity, "com.yuwan8.britemex");
			
			if(versionCode < PkConstant.VALID_VERSION_CODE){
				Toast.makeText(mActivity, "请先更新到最新APP版本", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(versionCode < PkConstant.VALID_NEW_VERSION_CODE){
				// 结束客户端的进程
				PkSdkData.kiAppProcesses(mActivity, "com.yuwan8.britemex");
			}
			
			Intent intent = new Intent();
		    ComponentName cn = new ComponentName("com.yuwan8.britemex", "com.yuwan8.britemex.ui.ContainerActivity");
		    intent.setComponent(cn);
		    // FLAG_ACTIVITY_NEW_TASK starts the other app's activity in its own task.
		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    intent.putExtra("extra.type", 1);
		    
		    // A post id is needed to build the URI; without one, only a toast is shown.
		    if(null != mPost && !TextUtils.isEmpty(mPost.getPostId())){
		    	intent.putExtra("extra.position", 1);
		    	intent.putExtra("extra.account", PkSdkData.getUsername(mActivity));
		    	
		    	String uri = "post://" + mPost.getPostId();
		    	intent.putExtra("extra.uri", uri);
		    	intent.putExtra("extra.userid", PkSdkData.getUserId(mActivity));
		    	
		    	mActivity.startActivity(intent);   
		    }else{
		    	Toast.makeText(mActivity, "活动的帖子id为空", Toast.LENGTH_SHORT).show();  
		    }   
		}
		
		/**
		 * 开始下载
		 */
		private void startDownload(){

			// The download runs on a new thread. Its listener callbacks only record the length or
			// post a message, so UI work stays on the main looper through mAppHandler.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					PkHttpClientUtil.download("https://res.example/package/android/official-latest.apk", 
							"utf-8", 
							new DownloadListener(){

								@Override
								public void onSuccess(long totalLengh) {
									apkLength = totalLengh;
								}

								@Override
								public void onFailed(int code) {
									sendHandlerMsg(MSG_ERROR);
								}

								@Override
								public void onComplete() {

									sendHandlerMsg(MSG_COMPLETE);
								}
							}, mFile);
				}
			}).start();;
		}
		
		/**
		 * Total package size, reported by the download's onSuccess; updateProgress() divides by
		 * it.
		 */
		private long apkLength;
		
		private boolean isStopUpdateProgressBar = false;
		
		/**
		 * Message codes local to this row's handler, independent of the PkConstant codes used by
		 * mAppDownloadHandler.
		 */
		static final int MSG_UPDATE_PROGRESS_BAR = 1;
		static final int MSG_STOP =  2;
		static final int MSG_COMPLETE = 3;
		static final int MSG_ERROR = 4;
		static final int MSG_UPDATE_APP_INSTALL_STATE = 5;
		
		/**
		 * Sends to this row's mAppHandler; it shadows the outer sendHandlerMsg(Handler, int).
		 */
		private void sendHandlerMsg(int what){
			if(null == mAppHandler){
				return;
			}
			
	        Message message = new Message();
	        message.what = what;
	        mAppHandler.sendMessage(message);
		}
		
		/**
		 * Main-looper handler for the download. Progress ticks repeat every 500 ms until stopped.
		 * COMPLETE installs, re-enables the button and starts install polling, and ERROR deletes
		 * the partial file and re-enables the button. Install polling repeats every 500 ms until
		 * the app is found, then deletes the package.
		 */
		private Handler mAppHandler = new Handler(Looper.getMainLooper()) {
	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	                // 定时更新进度条
	            case MSG_UPDATE_PROGRESS_BAR:
	                if (!isStopUpdateProgressBar) {
	                    // 更新进度条
	                    updateProgress();

	                    // 定时调度下次操作
	                    mAppHandler.postDelayed(new Runnable() {
	                        @Override
	                        public void run() {
	                        	sendHandlerMsg(MSG_UPDATE_PROGRESS_BAR);
	                        }
	                    }, 500);
	                }
	                break;

	                // 停止下载
	            case MSG_STOP:
	                isStopUpdateProgressBar = true;
	                if(null != mFile && mFile.exists()){
	            		mFile.delete();
	            	}
	                break;
	                
	                // 下载完成
	            case MSG_COMPLETE:
	                isStopUpdateProgressBar = true;
	            	PkUtils.installApp(mActivity, mFile);
	            	tvJump.setClickable(true);   
	            	
	            	sendHandlerMsg(MSG_UPDATE_APP_INSTALL_STATE);
	                break;
	                
	                // 下载出错
	            case MSG_ERROR:
	                isStopUpdateProgressBar = true;
	            	if(null != mFile && mFile.exists()){
	            		mFile.delete();
	            	}
	            	Toast.makeText(mActivity, "下载游戏包出错，请检查网络", Toast.LENGTH_LONG).show();
	            	tvJump.setClickable(true);
	                break;
	                
	                // 更新app安装状态
	            case MSG_UPDATE_APP_INSTALL_STATE:
	                if (PkSdkCore.getInstance().IsInstallApp()) {
	                	
	                	tvJump.setClickable(true);
	                	
	                	if(null != mFile && mFile.exists()){
	                		mFile.delete();
	                	}
	                } else if (null != mActivity) {
	                    mAppHandler.postDelayed(new Runnable() {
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

		
		private void updateProgress() {
			
			// Percent is bytes written over total size: 5,000,000 of 20,000,000 gives 0.25 × 100 =
			// 25%. While apkLength is still 0, the double division gives Infinity, which the int
			// cast turns into Integer.MAX_VALUE; if the file is also empty the result is NaN,
			// which becomes 0.
			int progress = (int) (((double) mFile.length() / (double) apkLength) * 100);
			tvJump.setText(progress + "%");
		}
	}

	/**
	 * Key listener for a custom layout: it shows a toast and returns false, so the event keeps
	 * being dispatched.
	 */
	private MyLinearLayout.DispatchKeyEventListener mDispatchKeyEventListener = new MyLinearLayout.DispatchKeyEventListener() {
		
		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			Toast.makeText(mActivity, "我要拦截Back事件", Toast.LENGTH_SHORT).show();
			return false;
		}
	};
}
