/*
 * Persists SDK session, user-profile and message-tracking values in one private SharedPreferences
 * file, and reads device, network, telephony and package facts from Android system services.
 * Nearly every stored value goes through getSharePref, so all these keys share one namespace; the
 * bind-phone, bind-mobile and account keys are prefixed with the stored user id, so saveUserId
 * must run before them for the values to belong to that user. The password and token are encrypted
 * with SEED through PkEncryptor on save and decrypted on read. Object values such as User,
 * GuildInfo and the message-id list are stored as Gson JSON with dashed lower-case field names.
 * The device helpers return fixed placeholder strings rather than null when a source is
 * unavailable, and getGameChanel reads a channel name from an entry inside the installed APK.
 */
package com.britemex.sdk.support;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.britemex.sdk.entity.GuildInfo;
import com.britemex.sdk.entity.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Feature: sdk数据获取类
 */
public class PkSdkData {

    /**
     * Passed as the key argument to PkEncryptor for both the password and the token, so values
     * saved under one value of this constant can only be read back with that same value.
     */
    public static final String SEED = "196958107135499637L";

    public static void saveUsername(Context context, String username) {
        SharedPreferences.Editor editor = getSharePref(context).edit();
        editor.putString("usermobile", username);
        editor.apply();
    }

    public static String getUsername(Context context) {
        return getSharePref(context).getString("usermobile", "");
    }

    /**
     * Stored as a raw long with no unit conversion; getTokenExpiredTime returns 0 until this is
     * first called.
     */
    public static void saveTokenExpiredTime(Context context, long time) {
        SharedPreferences.Editor editor = getSharePref(context).edit();
        editor.putLong("token-expired-in", time);
        editor.apply();
    }

    public static long getTokenExpiredTime(Context context) {
        return getSharePref(context).getLong("token-expired-in", 0l);
    }

    private static TelephonyManager getTm(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static void saveUserId(Context context, String userId) {
        SharedPreferences.Editor editor = getSharePref(context).edit();
        editor.putString("userid", userId);
        editor.apply();
    }

    public static String getUserId(Context context) {
        return getSharePref(context).getString("userid", "");
    }

    public static void saveAutoLoginState(Context context, boolean state) {
        SharedPreferences.Editor editor = getSharePref(context).edit();
        editor.putBoolean("auto-login", state);
        editor.apply();
    }

    public static boolean getAutoLoginState(Context context) {
        return getSharePref(context).getBoolean("auto-login", false);
    }

    public static void saveOrUpdateFloatPage(Context context, String page) {
        SharedPreferences.Editor editor = getSharePref(context).edit();
        editor.putString("float-page", page);
        editor.apply();
    }

    public static String getFloatPage(Context context) {
        return getSharePref(context).getString("float-page", "");
    }

    /**
     * The key is the current user id plus a suffix, so for user id "42" the key is
     * "42-bind-phone-state"; with no saved id the key falls back to the bare "-bind-phone-state".
     */
    public static void saveOpUpdateBindPhoneState(Context context, boolean state) {
        SharedPreferences.Editor editor = getSharePref(context).edit();
        editor.putBoolean(getUserId(context) + "-bind-phone-state", state);
        editor.apply();
    }

    public static boolean getBindPhoneState(Context context) {
        return getSharePref(context).getBoolean(getUserId(context) + "-bind-phone-state", false);
    }

    public static void saveOpUpdateBindMobile(Context context, String mobile) {
        SharedPreferences.Editor editor = getSharePref(context).edit();
        editor.putString(getUserId(context) + "-bind-mobile", mobile);
        editor.apply();
    }

    public static String getBindMobile(Context context) {
        return getSharePref(context).getString(getUserId(context) + "-bind-mobile", "");
    }

    /**
     * Like the bind-phone and bind-mobile values, this is scoped per user through the stored user
     * id, so a different saveUserId call makes getAccount read a different key.
     */
    public static void saveOrUpdateAccount(Context context, String account) {
        SharedPreferences.Editor editor = getSharePref(context).edit();
        editor.putString(getUserId(context) + "-account", account);
        editor.apply();
    }

    public static String getAccount(Context context) {
        return getSharePref(context).getString(getUserId(context) + "-account", "");
    }

    /**
     * A null context is ignored here and makes isMsgFirstCheckedStatus return false; none of the
     * other accessors in this class guard against null.
     */
    public static void saveMsgFirstCheckedStatus(Context context, boolean checkMsgStatus) {
        if (null == context) {
            return;
        }

        SharedPreferences.Editor editor = getSharePref(context).edit();
        editor.putBoolean("check-msg-status", checkMsgStatus);
        editor.apply();
    }

    public static boolean isMsgFirstCheckedStatus(Context context) {
        if (null == context) {
            return false;
        }

        return getSharePref(context).getBoolean("check-msg-status", false);
    }


    public static void saveLatestGiftId(Context context, int latestGiftId) {
        SharedPreferences.Editor editor = getSharePref(context).edit();
        editor.putInt("latest-gift-id", latestGiftId);
        editor.apply();
    }

    /**
     * -1 is the "never saved" default, so callers can tell no gift id apart from a real id of 0.
     */
    public static int getLatestGiftId(Context context) {
        return getSharePref(context).getInt("latest-gift-id", -1);
    }

    public static void saveGiftUpdatedStatus(Context context, boolean giftUpdatedStatus) {
        SharedPreferences.Editor editor = getSharePref(context).edit();
        editor.putBoolean("gift-updated-status", giftUpdatedStatus);
        editor.apply();
    }

    public static boolean getGiftUpdatedStatus(Context context) {
        return getSharePref(context).getBoolean("gift-updated-status", false);
    }

    private static WifiInfo getWifiInfo(Context context) {
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Null only when the system has no Wi-Fi service; getMac, getIPAddress and getSSID each
        // map that case to their own placeholder.
        return wifiMgr == null ? null : wifiMgr.getConnectionInfo();
    }

    /**
     * Returns the MAC with colons removed, so "02:00:00:00:00:00" becomes "020000000000"; twelve
     * zeros when there is no Wi-Fi service, and an empty string when the service exists but
     * reports no address.
     */
    public static String getMac(Context context) {
        String mac = "";
        WifiInfo info = getWifiInfo(context);

        if (info != null) {
            if (!TextUtils.isEmpty(info.getMacAddress())) {
                mac = info.getMacAddress().replace(":", "");
            }
        } else {
            mac = "000000000000";
        }
        return mac;
    }

    /**
     * The cast to GsmCellLocation throws for any other cell-location type, and a missing
     * permission throws too; both are caught, so any failure or absent location yields an empty
     * string.
     */
    @SuppressLint("HardwareIds")
    public static String getLac(Context context) {
        try {
            GsmCellLocation location = (GsmCellLocation) getTm(context).getCellLocation();
            if (location == null) {
                return "";
            }
            return String.valueOf(location.getLac());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Same lookup as getLac but returns the cell id; the empty string covers a null location and
     * every exception.
     */
    @SuppressLint("HardwareIds")
    public static String getCellId(Context context) {
        try {
            GsmCellLocation location = (GsmCellLocation) getTm(context).getCellLocation();
            if (location == null) {
                return "";
            }
            return String.valueOf(location.getCid());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Precondition: the context must be an Activity, since it is cast to reach the window manager;
     * any other Context type throws ClassCastException.
     */
    private static DisplayMetrics getDm(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * Returns the Wi-Fi IP as the decimal text of the raw int from WifiInfo, not dotted form, and
     * "0" when there is no Wi-Fi service.
     */
    public static String getIPAddress(Context context) {
        return getWifiInfo(context) == null ? "0" : String.valueOf(getWifiInfo(context).getIpAddress());
    }

    public static String getSSID(Context context) {
        return getWifiInfo(context) == null ? "0" : getWifiInfo(context).getSSID();
    }

    public static String getScreenWidth(Context context) {
        return String.valueOf(getDm(context).widthPixels);
    }

    public static String getScreenHeight(Context context) {
        return String.valueOf(getDm(context).heightPixels);
    }

    /**
     * An empty or null subscriber id is replaced by a fixed placeholder string, so callers never
     * receive null.
     */
    @SuppressLint("HardwareIds")
    public static String getImsi(Context context) {
        return TextUtils.isEmpty(getTm(context).getSubscriberId()) ? "未知" : getTm(context).getSubscriberId();
    }

    /**
     * An empty or null line number becomes eleven zeros.
     */
    @SuppressLint("HardwareIds")
    public static String getPhoneNo(Context context) {
        return TextUtils.isEmpty(getTm(context).getLine1Number()) ? "00000000000" : getTm(context).getLine1Number();
    }

    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }


    /**
     * Empty or null passwords are stored as given and never encrypted; if encryption throws,
     * nothing is put, and the apply leaves any previous value in place.
     */
    public static void savePassword(Context context, String password) {
        SharedPreferences.Editor editor = getSharePref(context).edit();
        try {
            if (TextUtils.isEmpty(password)) {
                editor.putString("password", password);
            } else {
                editor.putString("password", PkEncryptor.encryptWithAES(SEED, password));
            }
        } catch (PkEncryptor.EncryptException e) {
            e.printStackTrace();
        }

        editor.apply();
    }


    /**
     * Same scheme as savePassword: empty tokens are stored as given, others encrypted with SEED,
     * and an encryption failure keeps the old stored value.
     */
    public static void saveMyToken(Context context, String token) {
        SharedPreferences.Editor editor = getSharePref(context).edit();
        try {
            if (TextUtils.isEmpty(token)) {
                editor.putString("token", token);
            } else {
                editor.putString("token", PkEncryptor.encryptWithAES(SEED, token));
            }
        } catch (PkEncryptor.EncryptException e) {
            e.printStackTrace();
        }
        editor.apply();
    }

    /**
     * Only non-empty stored values are decrypted; if decryption throws, the stored text is
     * returned as it was read.
     */
    public static String getPassword(Context context) {
        String password = getSharePref(context).getString("password", "");

        if (!TextUtils.isEmpty(password)) {
            try {
                password = PkEncryptor.decryptWithAES(SEED, password);
            } catch (PkEncryptor.EncryptException e) {
                e.printStackTrace();
            }
        }
        return password;
    }


    /**
     * Mirrors getPassword: empty returns "", and a failed decryption returns the stored text
     * unchanged.
     */
    public static String getMyToken(Context context) {
        String token = getSharePref(context).getString("token", "");


        if (!TextUtils.isEmpty(token)) {
            try {
                token = PkEncryptor.decryptWithAES(SEED, token);
            } catch (PkEncryptor.EncryptException e) {
                e.printStackTrace();
            }
        }
        return token;
    }


    public static void saveIsLogined(Context context, boolean isLogined) {
        SharedPreferences.Editor editor = getSharePref(context).edit();
        editor.putBoolean("isLogined", isLogined);
        editor.apply();
    }

    public static boolean isLogined(Context context) {
        return getSharePref(context).getBoolean("isLogined", false);
    }

    public static void saveFloatWindowX(Context context, int x) {
        SharedPreferences.Editor editor = getSharePref(context).edit();
        editor.putInt("floatWindowX", x);
        editor.apply();
    }

    /**
     * -1 means no position has been saved yet; the same default applies to getFloatWindowY.
     */
    public static int getFloatWindowX(Context context) {
        return getSharePref(context).getInt("floatWindowX", -1);
    }

    public static void saveFloatWindowY(Context context, int y) {
        SharedPreferences.Editor editor = getSharePref(context).edit();
        editor.putInt("floatWindowY", y);
        editor.apply();
    }

    public static boolean isLogout(Context context) {
        return getSharePref(context).getBoolean("isLogout", false);
    }

    public static void saveIsLogout(Context context, boolean isLogout) {
        SharedPreferences.Editor editor = getSharePref(context).edit();
        editor.putBoolean("isLogout", isLogout);
        editor.apply();
    }

    public static int getFloatWindowY(Context context) {
        return getSharePref(context).getInt("floatWindowY", -1);
    }

    /**
     * Stored under the user name followed by "BriteMex"; an empty name always gives 0 and is never
     * written.
     */
    public static int getNewMsgId(Context context, String userName) {
        if (TextUtils.isEmpty(userName)) {
            return 0;
        }

        return getSharePref(context).getInt(userName + "BriteMex", 0);
    }

    /**
     * Writes the key that getNewMsgId reads and, unlike most setters here, uses commit, which
     * writes synchronously; an empty user name writes nothing.
     */
    public static void updateNewMsgId(Context context, String userName, int id) {
        if (TextUtils.isEmpty(userName)) {
            return;
        }
        getSharePref(context).edit().putInt(userName + "BriteMex", id).commit();
    }


    /**
     * The naming policy only affects object fields, so a list of strings is stored as a plain JSON
     * array.
     */
    public static void saveMsgIds(List<String> list, Context context) {
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).create();

        SharedPreferences.Editor editor = getSharePref(context).edit();
        editor.putString("msg-ids", gson.toJson(list));
        editor.apply();
    }

    public static List<String> getMsgIds(Context context) {
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).create();

        // With nothing saved the empty default reaches Gson, which returns null rather than an
        // empty list; otherwise the result is a raw ArrayList.
        return gson.fromJson(getSharePref(context).getString("msg-ids", ""), ArrayList.class);
    }

    public static void saveOrUpdateGuildInfo(Context context, GuildInfo guildInfo) {
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).create();
        SharedPreferences.Editor editor = getSharePref(context).edit();
        editor.putString("game-guild-info", gson.toJson(guildInfo));
        editor.apply();
    }

    /**
     * Returns null when no guild info has been saved, because Gson yields null for the empty
     * default.
     */
    public static GuildInfo getGuildInfo(Context context) {
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).create();
        return gson.fromJson(getSharePref(context).getString("game-guild-info", ""), GuildInfo.class);
    }

    public static void saveUserAvatar(Context context, String avatar) {
        SharedPreferences.Editor editor = getSharePref(context).edit();
        editor.putString("user-avatar", avatar);
        editor.apply();
    }

    public static String getUserAvatar(Context context) {
        return getSharePref(context).getString("user-avatar", "");
    }

    public static void saveUserNickname(Context context, String nickname) {
        SharedPreferences.Editor editor = getSharePref(context).edit();
        editor.putString("user-nickname", nickname);
        editor.apply();
    }

    public static String getUserNickname(Context context) {
        return getSharePref(context).getString("user-nickname", "");
    }

    public static void saveUserGrade(Context context, int grade) {
        SharedPreferences.Editor editor = getSharePref(context).edit();
        editor.putInt("user-grade", grade);
        editor.apply();
    }

    public static int getUserGrade(Context context) {
        return getSharePref(context).getInt("user-grade", 0);
    }


    public static void saveUser(Context context, User user) {
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).create();
        SharedPreferences.Editor editor = getSharePref(context).edit();
        editor.putString("user-info", gson.toJson(user));
        editor.apply();
    }

    /**
     * Unlike getGuildInfo, an empty stored value gives a new default User instead of null.
     */
    public static User getUser(Context context) {
        String userString = getSharePref(context).getString("user-info", "");

        if (TextUtils.isEmpty(userString)) {
            return new User();
        }

        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).create();
        return gson.fromJson(userString, User.class);
    }

    public static void saveCurrency(Context context, int currency) {
        SharedPreferences.Editor editor = getSharePref(context).edit();
        editor.putInt("user-currency", currency);
        editor.apply();
    }

    public static int getUserGrowthPoint(Context context) {
        return getSharePref(context).getInt("user-growth-point", 0);
    }

    public static void saveUserGrowthPoint(Context context, int growthPoint) {
        SharedPreferences.Editor editor = getSharePref(context).edit();
        editor.putInt("user-growth-point", growthPoint);
        editor.apply();
    }

    public static int getCurrency(Context context) {
        return getSharePref(context).getInt("user-currency", 0);
    }

    public static void saveUserIntro(Context context, String intro) {
        SharedPreferences.Editor editor = getSharePref(context).edit();
        editor.putString("user-intro", intro);
        editor.apply();
    }

    public static String getUserIntro(Context context) {
        return getSharePref(context).getString("user-intro", "");
    }


    public static void saveOrUpdateLoginPage(Context context, int page) {
        SharedPreferences.Editor editor = getSharePref(context).edit();
        editor.putInt("login-page", page);
        editor.apply();
    }

    /**
     * Defaults to page 1, not 0, when nothing has been saved.
     */
    public static int getLoginPage(Context context) {
        return getSharePref(context).getInt("login-page", 1);
    }

    public static void saveOrUpdateActivityEventData(Context context, String jsonData) {
        SharedPreferences.Editor editor = getSharePref(context).edit();
        editor.putString("activity-event-data", jsonData);
        editor.apply();
    }

    public static String getActivityEventData(Context context) {
        return getSharePref(context).getString("activity-event-data", "");
    }

    public static void saveOrUpdateLastReportTime(Context context, long time) {
        SharedPreferences.Editor editor = getSharePref(context).edit();
        editor.putLong("event-last-report-time", time);
        editor.apply();
    }

    public static long getLatReportTime(Context context) {
        return getSharePref(context).getLong("event-last-report-time", 0);
    }

    /**
     * Returns the telephony device id directly, with none of the fallbacks that getDeviceId
     * applies, so it can be null.
     */
    public static String getIMIE(Context context){
        TelephonyManager tm;
        tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        @SuppressLint("HardwareIds") String imei = tm.getDeviceId();
        return imei;
    }

    /**
     * Tries four sources in order, taking the first non-empty one: telephony device id,
     * Build.SERIAL, the ANDROID_ID secure setting, then a random UUID.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = "";
        deviceId = telephonyManager.getDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        deviceId = Build.SERIAL;
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        deviceId = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        // This last fallback is never stored, so each call that reaches it returns a different
        // value.
        deviceId = getInstallationId();
        return deviceId;
    }

    public static String getInstallationId() {
        return UUID.randomUUID().toString();
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getDeviceVision() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Every stored value in this class lives in this one private preferences file, opened on each
     * call.
     */
    private static SharedPreferences getSharePref(Context context) {
        return context.getSharedPreferences("rg_sdk", Context.MODE_PRIVATE);
    }

    /**
     * The raw user name is the key with no prefix or suffix, so it shares one namespace with every
     * other key in this file.
     */
    public static void updateNewMsgStatus(Context context, String username, boolean newMsgStatus) {
        SharedPreferences.Editor editor = getSharePref(context).edit();
        editor.putBoolean(username, newMsgStatus);
        editor.apply();
    }

    public static boolean getNewMsgStatus(Context context, String username) {
        return getSharePref(context).getBoolean(username, false);
    }

    /**
     * Builds a two-field JSON string where "imei" holds the result of getDeviceId and "did" holds
     * the device model from Build.MODEL.
     */
    public static String getIMIEAndDID(Context context) {
        JSONObject js = new JSONObject();
        try {
            js.put("imei", getDeviceId(context));
            js.put("did", getDeviceName());
            return js.toString();
        } catch (JSONException e) {
            // Rethrown unchecked with no message, so callers get no checked exception to handle.
            throw new IllegalStateException();
        }
    }

    /**
     * Reads the app's manifest meta-data: a true PREVIEW_GAME_CLIENT flag gives "EARLY", while a
     * false or missing flag, missing meta-data or a package lookup failure gives "NORMAL".
     */
    public static String getStage(Context context) {

        String stage = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            Bundle metaData = appInfo.metaData;
            if (null == metaData) {
                return "NORMAL";
            }

            // Bundle.getBoolean returns false for an absent key, which is why a missing flag falls
            // through to "NORMAL".
            boolean isCLient = metaData.getBoolean("PREVIEW_GAME_CLIENT"); //获取主<Manifest>文件中的某个key标签的值，并取出传过来的值
            if (isCLient) {
                stage = "EARLY";
            } else {
                stage = "NORMAL";
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            stage = "NORMAL";
        }

        return stage;

    }

    /**
     * Scans the installed APK as a zip file for the first entry whose name contains
     * "britemex_channel" and returns that entry's first line; the remaining lines are only printed.
     */
    public static String getGameChanel(Context context) {
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        String ret = "";
        ZipFile zipfile = null;
        try {
            // sourceDir is the installed APK's path, and the APK is opened as an ordinary zip
            // archive.
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                System.out.println("new channel entryName: " + entryName);
                // Matches any entry whose path contains the marker, not only an exact name, and
                // each entry name is printed while scanning.
                if (entryName.contains("britemex_channel")) {
                    BufferedReader br = new BufferedReader(
                            new InputStreamReader(zipfile.getInputStream(entry)));
                    // Only the first line becomes the channel; readLine returns null for an empty
                    // entry, which the empty check below also catches.
                    ret = br.readLine();
                    String line;
                    while ((line = br.readLine()) != null) {
                        System.out.println("new channel content:" + line);
                    }
                    br.close();
                    // Stops after the first matching entry, so later matches are never read.
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the archive on every path, including after an IOException during the scan.
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Falls back to "BRITEMEX_CHANNEL" when there is no entry, the entry is empty, or reading
        // fails.
        if (TextUtils.isEmpty(ret)) {
            ret = "BRITEMEX_CHANNEL";
        }
        return ret;
    }


    /**
     * Asks ActivityManager to kill the named package's background processes; this needs the
     * KILL_BACKGROUND_PROCESSES permission and does not touch foreground processes.
     */
    public static void kiAppProcesses(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.killBackgroundProcesses(packageName);
    }

    /**
     * Scans the running app processes for one whose name exactly equals the package name and
     * returns its pid, printing each name and pid along the way.
     */
    public static int getProcessId(Context context, String packageName) {
        ActivityManager activityManager;
        List<ActivityManager.RunningAppProcessInfo> procList = null;

        int result = -1;

        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        procList = activityManager.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo procInfo : procList) {
            System.out.println("process proc_name:" + procInfo.processName);
            System.out.println("process proc_id:" + procInfo.pid);

            // The match is exact, so a secondary process named with a colon suffix after the
            // package name is not found.
            if (procInfo.processName.equals(packageName)) {
                result = procInfo.pid;
                break;
            }
        }
        // Stays -1 when no running process matches the package name.
        return result;
    }
}
