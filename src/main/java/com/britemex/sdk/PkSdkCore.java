/*
 * Keeps one process-wide SDK state object that a host app sets up through rgInit and then uses for
 * login, payment, logout, role and event reporting, in-app messages, announcements and a floating
 * window. rgInit must run first, because nearly every other method reads the context and app info
 * it stores. Work is split between background tasks, whose callbacks write results through
 * PkSdkData, and a main-looper handler that runs listener callbacks and drives the app-package
 * download and install flow. The download file, the cached order and the handler are shared
 * between the payment reward dialog, that handler and destory.
 */
package com.britemex.sdk;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.britemex.sdk.constant.PkConstant;
import com.britemex.sdk.entity.GuildInfo;
import com.britemex.sdk.entity.MessageInfo;
import com.britemex.sdk.entity.MessageList;
import com.britemex.sdk.entity.PkAnnouncementInfo;
import com.britemex.sdk.entity.PkAppInfo;
import com.britemex.sdk.entity.PkBuyInfo;
import com.britemex.sdk.entity.PkCurrencyInfo;
import com.britemex.sdk.entity.PkRoleInfo;
import com.britemex.sdk.entity.User;
import com.britemex.sdk.httptask.PkCheckAnnouncementTask;
import com.britemex.sdk.httptask.PkCurrencyInfoTask;
import com.britemex.sdk.httptask.PkEventReportTask;
import com.britemex.sdk.httptask.PkGuildInfoTask;
import com.britemex.sdk.httptask.PkLogoutTask;
import com.britemex.sdk.httptask.PkReportRoleInfoTask;
import com.britemex.sdk.httptask.PkToastMsgTask;
import com.britemex.sdk.httptask.PkUserInfoTask;
import com.britemex.sdk.interfaces.CallBack;
import com.britemex.sdk.interfaces.LogoutCallback;
import com.britemex.sdk.interfaces.OnInitCompleteListener;
import com.britemex.sdk.interfaces.OnLoginProcessListener;
import com.britemex.sdk.interfaces.OnLogoutListener;
import com.britemex.sdk.interfaces.OnPayProcessListener;
import com.britemex.sdk.interfaces.OnProcessListener;
import com.britemex.sdk.support.PkEncryptor;
import com.britemex.sdk.support.PkSdcardData;
import com.britemex.sdk.support.PkSdkData;
import com.britemex.sdk.support.PkUtils;
import com.britemex.sdk.ui.PkAccountActivity;
import com.britemex.sdk.ui.PkMsgDialogActivity;
import com.britemex.sdk.ui.PkPayActivity;
import com.britemex.sdk.ui.dialog.PkPayAwardAlertDialog;
import com.britemex.sdk.ui.dialog.PkVipLevelUpAlertDialog;
import com.britemex.sdk.ui.widget.PkAnnoucementWindow;
import com.britemex.sdk.ui.widget.PkFloatWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PkSdkCore {


    /**
     * Set only by rgInit and used by almost every method, so calling anything else before rgInit
     * fails on a null context.
     */
    private Context mContext;
    /**
     * Download target created in the reward dialog's startToApp path; the main handler deletes it
     * on stop, on error, or once the package is found installed.
     */
    private File mFile;
    private PkFloatWindow mFloatWindow;
    private PkAnnoucementWindow mAnnoucementWindow;//公告
    private OnLoginProcessListener mOnLoginProcessListener;
    private OnPayProcessListener mPayProcessListener;
    private PkAppInfo mAppInfo;
    private PkBuyInfo mBuyInfo;                       //缓存app当前充值的订单，支付完成后用
    private boolean isInstalledWeiXin;                //是否安装微信
    public CountDownTimer mTimer;
    /**
     * Snapshot taken in rgInit and refreshed by the checkIsInstallApp timer; IsInstallApp() does
     * not read it and queries the package manager instead.
     */
    private boolean isInstallApp;

    /**
     * Each listener added is called by dataClear after a logout, in the order added; adding the
     * same listener twice makes it run twice, and destory empties the list.
     */
    private ArrayList<OnLogoutListener> mLogoutListeners = new ArrayList<OnLogoutListener>();

    /**
     * Created eagerly when the class loads; with the private constructor this is the only instance
     * getInstance can return.
     */
    private static PkSdkCore mRgSdkCore = new PkSdkCore();

    private Handler mainHandler;

    private OnLogoutListener mOnLogoutListener;

    /**
     * Keyed by caller-chosen tag, so putting a second activity under an existing tag replaces the
     * first.
     */
    private Map<String, Activity> activityMap = new HashMap<String, Activity>();

    private PkUtils rgUtils = new PkUtils();

    private PkSdkCore() {
    }

    public static PkSdkCore getInstance() {
        return mRgSdkCore;
    }


    /**
     * Stores the context and app info, builds the main-thread handler for the download flow,
     * caches package checks and configures the image loader before reporting success.
     */
    public void rgInit(final Context context, PkAppInfo appInfo, final OnInitCompleteListener onInitCompleteListener) {
        try {
            // Loads AsyncTask and runs its static initialisation on the calling thread before any
            // SDK task is created.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        this.mContext = context;
        this.mAppInfo = appInfo;
        // Bound to the main looper, so messages sent from download code run on the UI thread;
        // MSG_COMPLETE starts the install and then the MSG_UPDATE_APP_INSTALL_STATE loop below.
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case PkConstant.MSG_STOP:
                        if (null != mFile && mFile.exists()) {
                            mFile.delete();
                        }
                        break;
                    case PkConstant.MSG_COMPLETE:
                        //下载完成
                        Log.e("sdk-test", "download complete");
                        PkUtils.installApp(mContext, mFile);
                        PkUtils.sendHandlerMsg(PkConstant.MSG_UPDATE_APP_INSTALL_STATE, mainHandler);
                        break;
                    case PkConstant.MSG_ERROR:
                        if (null != mFile && mFile.exists()) {
                            mFile.delete();
                        }
                        Toast.makeText(mContext, "下载游戏包出错，请检查网络", Toast.LENGTH_LONG).show();
                        break;
                    case PkConstant.MSG_UPDATE_APP_INSTALL_STATE:
                        // Once the package is detected the downloaded file is no longer needed and
                        // is deleted; until then the check repeats.
                        if (PkSdkCore.getInstance().IsInstallApp()) {
                            if (null != mFile && mFile.exists()) {
                                mFile.delete();
                            }
                        } else {
                            // Re-sends the same message every 500 ms with no retry count, so
                            // polling stops only when the package shows up or the handler is
                            // dropped.
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    PkUtils.sendHandlerMsg(PkConstant.MSG_UPDATE_APP_INSTALL_STATE, mainHandler);
                                }
                            }, 500);
                        }
                        break;
                }
            }
        };
        // Checked once here; isInstalledWeiXin() returns this cached value and does not notice
        // later installs or removals.
        isInstalledWeiXin = PkUtils.checkIsInstalledPackage(context, "com.tencent.mm");
        isInstallApp = PkUtils.checkIsInstalledPackage(context, "com.yuwan8.britemex");
        initImageLoader();
        // The listener always receives INIT_SUCCESS; nothing in this method reports a failure
        // code.
        onInitCompleteListener.onInitComplete(PkConstant.INIT_SUCCESS);
        System.out.println("new channel: " + PkSdkData.getGameChanel(mContext));
    }


    /**
     * Queries the package manager on every call instead of returning the cached isInstallApp
     * field.
     */
    public boolean IsInstallApp() {
        return PkUtils.checkIsInstalledPackage(mContext, "com.yuwan8.britemex");
    }

    /**
     * Sets up the global ImageLoader singleton used for SDK images; calling init again on an
     * already configured loader has no new effect in that library.
     */
    private void initImageLoader() {
        //缓存文件位置
        File cacheFle = mContext.getExternalCacheDir();
        // Falls back to the internal cache directory when external storage gives no directory or
        // it does not exist.
        if (null == cacheFle || !cacheFle.exists()) {
            cacheFle = mContext.getCacheDir();
        }
        // The age limit is in seconds, so cached files older than one hour are treated as stale.
        LimitedAgeDiskCache limitedAgeDiskCache = new LimitedAgeDiskCache(cacheFle, 3600L);
        int imgOnFailId = rgUtils.getResidWithDrawable(mContext, "pk_float_window_normal"); // 设置图片下载失败后显示的图片
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(imgOnFailId).cacheInMemory(true).cacheOnDisk(true).build();
        // Three loader threads, a 6 × 1024 × 1024 = 6,291,456 byte memory cache, and a disk cap of
        // 128 × 1024 × 1024 = 134,217,728 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .threadPoolSize(3)
                .memoryCache(new LruMemoryCache(6 * 1024 * 1024))
                .diskCache(limitedAgeDiskCache)
                .diskCacheSize(128 * 1024 * 1024)
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * 显示登录界面   调用PK玩的登录
     */
    public void invokeLogin(OnLoginProcessListener onLoginProcessListener) {
        // Replaces any earlier listener; it is invoked later from reportLoginStatus. No
        // FLAG_ACTIVITY_NEW_TASK is set here, unlike pay, so mContext needs to be an Activity
        // context for this start to work.
        mOnLoginProcessListener = onLoginProcessListener;
        Intent intent = new Intent(mContext, PkAccountActivity.class);
        mContext.startActivity(intent);
    }

    public boolean isInstalledWeiXin() {
        return isInstalledWeiXin;
    }


    /**
     * 角色信息上报
     *
     * @param roleInfo 角色信息实体
     */
    public void reportRoleInfo(PkRoleInfo roleInfo) {
        Log.d("BriteMex SDK", "===roleInfo===" + roleInfo);
        // The task is always built, but it only runs when roleInfo is non-null, and only the role
        // name and server name are sent.
        PkReportRoleInfoTask reportRoleInfoTask = new PkReportRoleInfoTask(mContext);
        if (roleInfo != null) {
            reportRoleInfoTask.execute(roleInfo.getRoleName(),
                    roleInfo.getServerName());
        }
    }


    /**
     * 描述：径直到充值中心进行充值
     *
     * @param order       订单信息
     * @param payListener 充值结果监听器，将会从PkSdk内部回调
     */
    public void pay(PkBuyInfo order, OnPayProcessListener payListener) {

        // Without a stored logged-in flag the call only shows a toast; the order and listener are
        // not kept and no result is reported.
        if (!PkSdkData.isLogined(mContext)) {
            Toast.makeText(mContext, "您还未登录", Toast.LENGTH_LONG).show();
            return;
        }
        this.mBuyInfo = order;
        this.mPayProcessListener = payListener;
        // The caller's order object is modified in place, receiving the merchant id and signature
        // before it is put in the intent.
        order.setMerchID(mAppInfo.getAppId());
        // The digest covers app id, notice URL, order id and app key concatenated in exactly this
        // order with no separator; changing any field or the order changes the signature.
        String enStr = PkEncryptor.MD5(mAppInfo.getAppId() + order.getNoticeUrl() + order.getOrderID() + mAppInfo.getAppKey());
        order.setEncString(enStr);
        Intent intent = new Intent(mContext, PkPayActivity.class);
        intent.putExtra("URL", "https://sdk.portal.example/www/choose_pay_type.html");
        intent.putExtra("TITLE", "选择充值方式");
        intent.putExtra("KEY_BUY_INFO", order);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Dropping mainHandler means later reportLoginStatus, reportPayResult or showFloatWindow calls
     * create a plain main-looper handler that runs posted Runnables but no longer handles the
     * download messages set up in rgInit.
     */
    public void destory() {
        mainHandler = null;
        if (mAnnoucementWindow != null) {
            mAnnoucementWindow.destory();
            mAnnoucementWindow = null;
        }
        if (mFloatWindow != null) {
            mFloatWindow.destory();
            mFloatWindow = null;
        }
        mLogoutListeners.clear();
        // cancelAll removes every notification this app has posted, not only those sent by
        // sendNotification.
        cancelAllNotification();
        PkSdkData.saveIsLogined(mContext, false);
    }

    private void cancelAllNotification() {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * 登录完成后在主线程回调登录监听
     */
    public void reportLoginStatus(final int loginStatus, String paramString) {
        // With no login listener stored, the call does nothing.
        if (mOnLoginProcessListener != null) {
            if (null == mainHandler) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            // Posting guarantees the listener runs on the main thread even when login finishes on
            // a worker thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mOnLoginProcessListener.finishLoginProcess(loginStatus);
                }
            });
        }
    }

    /**
     * 支付完成后在主线程回调支付监听
     */
    public void reportPayResult(final int payCode) {
        if (null == mainHandler) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        // Only result code 8 triggers the reward lookup; because it is posted before the listener
        // callback, the lookup task starts before finishPayProcess runs.
        if (payCode == 8) {
            getCurrencyAndVIPInfo(mainHandler);
        }
        if (mPayProcessListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPayProcessListener.finishPayProcess(payCode);
                }
            });
        }
    }

    /**
     * 获取支付转化信息
     */
    private void getCurrencyAndVIPInfo(Handler handler) {
        // The task is created and executed from the main thread; it reads mBuyInfo when it runs,
        // so an order must have been stored by pay beforehand.
        handler.post(new Runnable() {
            @Override
            public void run() {
                PkCurrencyInfoTask task = new PkCurrencyInfoTask(mContext, new CallBack<PkCurrencyInfo>() {
                    @Override
                    public void onTaskFinished(PkCurrencyInfo response) {
                        // The cached order is released on every successful response, including
                        // ones that show no dialog.
                        mBuyInfo = null;
                        // A null response, or one where both currency and point are zero, shows
                        // nothing; for example currency 0 and point 5 still shows the dialog.
                        if (null == response || (0 == response.getCurrency() && 0 == response.getPoint())) {
                            return;
                        }
                        final PkPayAwardAlertDialog dialog = new PkPayAwardAlertDialog(mContext);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setAwardCurrencyNum(String.valueOf(response.getCurrency()));
                        dialog.setVipGrowthValue(String.valueOf(response.getPoint()));
                        dialog.setListener(new PkPayAwardAlertDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                dialog.dismiss();
                                // Every way out of the dialog refreshes the user with isShowDialog
                                // true, so a VIP level-up dialog can follow the reward dialog.
                                remoteUserInfo(true);
                            }

                            @Override
                            public void startToApp() {
                                dialog.dismiss();
                                // The new file is stored in mFile and mainHandler is passed along,
                                // so download progress messages come back to the handler that
                                // deletes or installs this file.
                                mFile = PkSdcardData.createAppDownloadFile();
                                PkUtils.startToAppMain("CURRENCY_STORE", mFile, mContext, mainHandler, mContext.getResources().getDisplayMetrics().density);
                                remoteUserInfo(true);
                            }

                            @Override
                            public void cancel() {
                                dialog.dismiss();
                                remoteUserInfo(true);
                            }
                        });
                        dialog.show();
                    }

                    @Override
                    public void onFailed(int code) {
                        // On failure only a log line is written and mBuyInfo stays set.
                        Log.e("BriteMex SDK", "===获取支付转化信息出错，code:" + code + "===");
                    }
                });
                task.execute(mBuyInfo.getOrderID());
            }
        });
    }

    /**
     * 显示悬浮窗
     */
    public void showFloatWindow(final Activity activity) {
        //防止重复添加
        if (mFloatWindow != null) {
            // Destroys the current window first so a second call does not leave two windows
            // attached.
            mFloatWindow.destory();
            mFloatWindow = null;
        }

        if (null == mainHandler) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        // The window is created one second later on the main thread, while the announcement check
        // starts right away.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mFloatWindow = PkFloatWindow.getInstance();
                mFloatWindow.create(activity);
            }
        }, 1000);
        checkAnnouncement(activity);

    }

    public PkAppInfo getAppInfo() {
        return mAppInfo;
    }

    /**
     * The stored token is sent to the server, and local logout cleanup runs whatever code the
     * server returns.
     */
    public void doSdkLogout() {
        PkLogoutTask logoutTask = new PkLogoutTask(mContext, new LogoutCallback() {
            @Override
            public void onTaskFinshed(int code) {
                Log.e("sdk logout", "========code==" + code + "========");
                dataClear();
            }
        });
        logoutTask.execute(PkSdkData.getMyToken(mContext));
    }

    /**
     * Marks the user as logged out, logged-in false and auto-login off, hides and destroys the
     * floating window, then notifies every registered logout listener.
     */
    private void dataClear() {
        PkSdkData.saveIsLogout(mContext, true);
        PkSdkData.saveIsLogined(mContext, false);
        PkSdkData.saveAutoLoginState(mContext, false);
        if (mFloatWindow != null) {
            mFloatWindow.setFloatWindowActivityIsShow(false);
            mFloatWindow.destory();
            mFloatWindow = null;
        }
        for (OnLogoutListener listener : mLogoutListeners) {
            listener.onLogout();
        }
    }

    public synchronized void addOnLogoutListener(OnLogoutListener onLogoutListener) {
        this.mOnLogoutListener = onLogoutListener;
        this.mLogoutListeners.add(onLogoutListener);
    }

    /**
     * Walks the list from last to first and passes each item to the same lazily obtained window;
     * for three items, create is called with indices 2, 1 and 0.
     */
    private void showAnnouncement(Activity activity, List<PkAnnouncementInfo> info) {
        if (info == null || info.size() == 0) {
            return;
        }
        int index = info.size() - 1;
        for (int i = index; i >= 0; i--) {
            if (mAnnoucementWindow == null) {
                mAnnoucementWindow = PkAnnoucementWindow.getInstance();
            }
            mAnnoucementWindow.create(activity, info.get(i));
        }
    }

    private void checkAnnouncement(final Activity activity) {
        PkCheckAnnouncementTask task = new PkCheckAnnouncementTask(mContext, new OnAnnouncementCallback() {
            @Override
            public void onTaskFinish(String result) {
                // The result is parsed again for each check and once more for display, so each
                // parse must yield a non-empty list for announcements to appear.
                if (PkAnnouncementInfo.parse(result) == null || PkAnnouncementInfo.parse(result).size() == 0) {
                    return;
                }
                showAnnouncement(activity, PkAnnouncementInfo.parse(result));
            }
        });
        task.execute();
    }

    /**
     * 远程获取用户的信息
     */
    public void remoteUserInfo(final boolean isShowDialog) {
        // Fetches the current user and stores it; a null user leaves stored data untouched, and
        // failures are ignored.
        PkUserInfoTask task = new PkUserInfoTask(mContext, new CallBack<User>() {
            @Override
            public void onTaskFinished(User user) {
                if (null == user) {
                    return;
                }
                if (isShowDialog) {
                    int lastGrade = PkSdkData.getUserGrade(mContext);
                    // Compared against the stored grade before saveUserInfo overwrites it; with
                    // stored grade 2 and server grade 3 the dialog shows once, and the next
                    // refresh sees 3 against 3 and stays quiet.
                    if (user.getGrade() > lastGrade) {
                        showVipLevelUpDialog(user);
                    }
                }
                saveUserInfo(user);
            }

            @Override
            public void onFailed(int code) {
            }
        });
        task.execute();
    }


    /**
     * 远程获取公会信息并保存
     */
    public void getGuildInfo() {
        // Whatever the task hands back is passed to PkSdkData unchanged; failures are ignored and
        // the stored guild data stays as it was.
        PkGuildInfoTask task = new PkGuildInfoTask(mContext, new CallBack<GuildInfo>() {
            @Override
            public void onTaskFinished(GuildInfo response) {
                PkSdkData.saveOrUpdateGuildInfo(mContext, response);
            }

            @Override
            public void onFailed(int code) {
            }
        });
        task.execute();
    }

    /**
     * Shows the user's new grade in a title-less dialog whose confirm button only dismisses it.
     */
    private void showVipLevelUpDialog(User user) {
        final PkVipLevelUpAlertDialog dialog = new PkVipLevelUpAlertDialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setLevel(String.valueOf(user.getGrade()));
        dialog.setConfirmListener(new PkVipLevelUpAlertDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * 保存用户的信息
     */
    public void saveUserInfo(User user) {
        // Expects a non-null user, since its fields are read directly; every field is written to
        // PkSdkData on each call.
        PkSdkData.saveUser(mContext, user);
        if (null == user.getUpgrade()) {
            PkSdkData.saveUserGrowthPoint(mContext, 0);
        } else {
            PkSdkData.saveUserGrowthPoint(mContext, ((user.getUpgrade().getMaxPoint() + 1) - (user.getPoint()) / 100));
        }
        PkSdkData.saveCurrency(mContext, user.getCurrency());
        PkSdkData.saveUserAvatar(mContext, user.getAvatar());
        PkSdkData.saveUserIntro(mContext, user.getIntro());
        PkSdkData.saveOpUpdateBindPhoneState(mContext, user.isMobileBound());
        PkSdkData.saveOpUpdateBindMobile(mContext, user.getMobileHint());
        PkSdkData.saveUserNickname(mContext, user.getNickname());
        PkSdkData.saveUserGrade(mContext, user.getGrade());
        if (PkSdkProtocol.isMobilePhoneLegal(PkSdkData.getUsername(mContext))) {//用户名为手机号时更新保存的帐号
            PkSdkData.saveOrUpdateAccount(mContext, user.getUsername());
        }
    }


    /**
     * 事件上报
     */
    public void activityEventReport() {
        // Null or empty stored event data ends the call without any network request.
        final String eventData = PkSdkData.getActivityEventData(mContext);
        if (TextUtils.isEmpty(eventData)) {
            Log.e("event report", "===事件上报 ,无数据需要上报===");
            return;
        } else {
            Log.e("event report", "===事件上报 ,数据：" + eventData + "===");
        }
        PkEventReportTask task = new PkEventReportTask(mContext, new OnProcessListener() {
            @Override
            public void onSuccess() {
                // Stored events are cleared and the report time, in milliseconds, is recorded only
                // after success; on failure the data stays for the next attempt.
                PkSdkData.saveOrUpdateActivityEventData(mContext, "");
                PkSdkData.saveOrUpdateLastReportTime(mContext, System.currentTimeMillis());
            }

            @Override
            public void onFailed(int code) {
                Log.e("event report", "===事件上报失败,code:" + code + "===");
            }
        });
        task.execute(eventData);
    }

    public void remoteMsgData() {
        PkToastMsgTask toastMsgTask = new PkToastMsgTask(mContext, new CallBack<MessageList>() {
            @Override
            public void onTaskFinished(MessageList messageList) {
                // A null wrapper, a null inner list or an empty list ends the callback without
                // touching the stored message ids.
                if (null == messageList || null == messageList.getMessageList() || messageList.getMessageList().size() == 0) {
                    return;
                }
                List<MessageInfo> messageInfos = messageList.getMessageList();
                List<String> idList = PkSdkData.getMsgIds(mContext);
                if (null == idList) {
                    idList = new ArrayList<String>();
                }
                String ids = idList.toString();
                // Messages are handled from last to first, and each id is added as it is
                // processed, so a message already seen on an earlier run raises no new alert.
                for (int i = messageInfos.size() - 1; i >= 0; i--) {
                    final MessageInfo messageInfo = messageInfos.get(i);
                    if (TextUtils.isEmpty(ids) || !idList.contains(messageInfo.getId())) {
                        idList.add(messageInfo.getId());
                        //1:发送系统通知栏消息提醒  ；2：弹出dialog提醒  ；3：发送系统通知栏消息提醒及弹出dialog提醒；4、不提醒
                        if (null != messageInfo && !TextUtils.isEmpty(messageInfo.getRemindModel())) {
                            // An unrecognised or empty remind value still has its id recorded, so
                            // that message is not checked again.
                            if (messageInfo.getRemindModel().equals("1")) {
                                sendNotification(messageInfo);
                            } else if (messageInfo.getRemindModel().equals("2")) {
                                startMsgDialogActivity(messageInfo);
                            } else if (messageInfo.getRemindModel().equals("3")) {
                                sendNotification(messageInfo);
                                startMsgDialogActivity(messageInfo);
                            }
                        }
                    }
                }
                // Ids are saved once after the loop, so they persist only when the whole callback
                // finishes.
                PkSdkData.saveMsgIds(idList, mContext);
            }

            @Override
            public void onFailed(int code) {
                System.out.println("messageList:" + code);
            }
        });
        toastMsgTask.execute();
    }


    /**
     * The message id must parse as a decimal int; a later message with the same id replaces the
     * notification already shown under it.
     */
    private void sendNotification(MessageInfo messageInfo) {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(Integer.parseInt(messageInfo.getId()), getNotification(messageInfo));
    }

    private Notification getNotification(MessageInfo messageInfo) {
        // Reads the platform version from the string SDK field and parses it into an int for the
        // version checks below.
        int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
        RemoteViews contentView = new RemoteViews(mContext.getPackageName(), rgUtils.getResidWithLayout(mContext, "pk_notification"));
        contentView.setImageViewResource(rgUtils.getResid(mContext, "iv_notification_icon", "id"), PkUtils.getIcon(mContext));
        contentView.setTextViewText(rgUtils.getResid(mContext, "tv_notification_title", "id"), messageInfo.getTitle());
        contentView.setTextViewText(rgUtils.getResid(mContext, "tv_notification_content", "id"), messageInfo.getDescription());
        // Carries the same extras, under the same keys, as startMsgDialogActivity, so tapping the
        // notification opens the same dialog content.
        Intent intent = new Intent(mContext, PkMsgDialogActivity.class);
        intent.putExtra("title", messageInfo.getTitle());
        intent.putExtra("creator", messageInfo.getSender());
        intent.putExtra("create-time", messageInfo.getStartAt());
        intent.putExtra("conten", messageInfo.getContent());
        intent.putExtra("activity-tag", messageInfo.getId());
        // The request code comes from the message's messageId; FLAG_CANCEL_CURRENT cancels an
        // earlier matching PendingIntent so the new extras take effect.
        PendingIntent pi = PendingIntent.getActivity(mContext, Integer.parseInt(messageInfo.getMessageId()), intent, PendingIntent.FLAG_CANCEL_CURRENT);
        if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
            Notification.Builder builder = new Notification.Builder(mContext);
            builder.setSmallIcon(PkUtils.getIcon(mContext));
            builder.setContent(contentView);
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setTicker(messageInfo.getTitle());
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(true);
            builder.setContentIntent(pi);
            // Builder.build() exists only from JELLY_BEAN on, so older versions fall back to the
            // getNotification method.
            return sdkVersion < Build.VERSION_CODES.JELLY_BEAN ? builder.getNotification() : builder.build();
        } else {
            // Before HONEYCOMB there is no Notification.Builder, so the notification is filled in
            // through its public fields.
            Notification notification = new Notification(PkUtils.getIcon(mContext), "PK玩SDK发来新的消息", System.currentTimeMillis());
            notification.contentView = contentView;
            notification.defaults = Notification.DEFAULT_ALL;
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.contentIntent = pi;
            return notification;
        }
    }

    public Context getMainActivityContext() {
        return mContext;
    }

    /**
     * Callback type that checkAnnouncement passes to the announcement task to receive the raw
     * response string.
     */
    public interface OnAnnouncementCallback {
        void onTaskFinish(String result);
    }

    public interface OnTaskFinishCallback {
        void onTaskFinish(String result);
    }

    public Map<String, Activity> getActivityMap() {
        return activityMap;
    }

    /**
     * Tags are unique keys; adding a second activity under an existing tag replaces the first.
     */
    public void addActivityToMap(Activity activity, String tag) {
        activityMap.put(tag, activity);
    }

    /**
     * Removing a tag that is not in the map has no effect.
     */
    public void removeActivityToMap(String tag) {
        activityMap.remove(tag);
    }

    private void startMsgDialogActivity(MessageInfo messageInfo) {
        Intent intent = new Intent(mContext, PkMsgDialogActivity.class);
        intent.putExtra("title", messageInfo.getTitle());
        intent.putExtra("creator", messageInfo.getSender());
        intent.putExtra("create-time", messageInfo.getStartAt());
        intent.putExtra("conten", messageInfo.getContent());
        intent.putExtra("activity-tag", messageInfo.getId());
        mContext.startActivity(intent);
    }

    public void checkIsInstallApp() {
        // Runs for 600,000 ms (ten minutes) and ticks every 10,000 ms, giving about 60 package
        // checks. Each check refreshes isInstallApp.
        mTimer = new CountDownTimer(600000, 10000) {
            @Override
            public void onTick(long millisUntilFinished) {
                isInstallApp = PkUtils.checkIsInstalledPackage(mContext, "com.yuwan8.britemex");
                if (isInstallApp) {
                    mTimer.onFinish();
                }
            }

            @Override
            public void onFinish() {

            }
        };
        mTimer.start();
    }
}
