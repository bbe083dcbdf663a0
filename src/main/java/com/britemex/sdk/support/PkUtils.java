/*
 * Static and instance helpers for an Android SDK: resource lookup by name, input checks (IMEI
 * checksum, account and password rules), request signing and RSA encryption, package and process
 * queries, and launching or installing a companion app. The launch flow runs through the three
 * startToAppMain overloads. The one taking a File checks installation state, then installs a
 * downloaded APK, offers a download dialog that calls startAppDownload, or delegates to the
 * five-argument overload. That overload gates on the version code from getOtherAppVersionCode
 * before starting an explicit activity. Download results reach the caller only as Handler messages
 * sent by sendHandlerMsg, and the resource helpers resolve names against getThisAppPackageName,
 * the Context's own package.
 */
package com.britemex.sdk.support;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.britemex.sdk.PkSdkCore;
import com.britemex.sdk.constant.PkConstant;
import com.britemex.sdk.entity.Sdk2AppLink;
import com.britemex.sdk.interfaces.DownloadListener;
import com.britemex.sdk.ui.dialog.PkToastMsgAlertDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class PkUtils {

    /**
     * Only ASCII '0' to '9' count; other Unicode digits return false.
     */
    public static boolean isDigit(char c) {
        if (c >= '0' && c <= '9') {
            return true;
        }
        return false;
    }

    /**
     * Only unaccented ASCII letters count; accented or non-Latin letters return false.
     */
    public static boolean isLetter(char c) {
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return true;
        }
        return false;
    }

    /**
     * Accepts exactly these eight symbols; any other punctuation returns false.
     */
    public static boolean isSpecialLetter(char c) {
        if ((c == '!') || (c == '@') || (c == '#') || (c == '$')
                || (c == '%') || (c == '^') || (c == '&') || (c == '*')) {
            return true;
        }
        return false;
    }

    /**
     * get view through layoutName with xml
     */
    public View getViewWithLayout(Context context, String layoutName) {

        Resources res = context.getResources();

        LayoutInflater inflater = LayoutInflater.from(context);

        // getIdentifier returns 0 when no layout of that name exists, and inflating id 0 then
        // throws Resources.NotFoundException; inflating with a null parent means layout params on
        // the XML root are not applied.
        int resID = res
                .getIdentifier(layoutName, "layout", getThisAppPackageName(context));
        return inflater.inflate(resID, null);
    }

    /**
     * get view through viewName with xml
     */
    public View getViewWithID(Context context, String viewName, View view) {

        Resources res = context.getResources();

        // The view passed in must be the hierarchy that contains the id; an unknown name resolves
        // to 0.
        int resID = res
                .getIdentifier(viewName, "id", getThisAppPackageName(context));
        return view.findViewById(resID);
    }

    /**
     * get resource id through resName and type with xml
     */
    public int getResid(Context context, String resName, String type) {

        Resources res = context.getResources();

        // type is the resource type name such as "drawable" or "layout"; the typed helpers below
        // are this same call with a fixed type, and all return 0 when the name is not found.
        return res
                .getIdentifier(resName, type, getThisAppPackageName(context));
    }

    /**
     * get drawable through drawableName with xml
     */
    public int getResidWithDrawable(Context context, String drawableName) {

        Resources res = context.getResources();

        return res.getIdentifier(drawableName, "drawable",
                getThisAppPackageName(context));
    }

    /**
     * get layout through layoutName with xml
     */
    public int getResidWithLayout(Context context, String layoutName) {

        Resources res = context.getResources();

        return res
                .getIdentifier(layoutName, "layout", getThisAppPackageName(context));
    }

    /**
     * get string value through stringName with xml
     */
    public String getStringWithStringName(Context context, String stringName) {

        Resources res = context.getResources();

        // An unknown name gives 0, and getString(0) throws Resources.NotFoundException rather than
        // returning null.
        int resID = res
                .getIdentifier(stringName, "string", getThisAppPackageName(context));

        return context.getString(resID);
    }

    /**
     * get style id through styleName with xml
     */
    public int getResidWithStyle(Context context, String styleName) {

        Resources res = context.getResources();

        return res
                .getIdentifier(styleName, "style", getThisAppPackageName(context));
    }

    public int getResidWithAnim(Context context, String animName) {

        Resources res = context.getResources();

        return res
                .getIdentifier(animName, "anim", getThisAppPackageName(context));
    }

    public int getResidWithString(Context context, String stringName) {

        Resources res = context.getResources();

        return res
                .getIdentifier(stringName, "string", getThisAppPackageName(context));
    }

    public int getResidWithColor(Context context, String colorName) {

        Resources res = context.getResources();

        return res
                .getIdentifier(colorName, "color", getThisAppPackageName(context));
    }

    /**
     * 获取当前App包名
     */
    public String getThisAppPackageName(Context context) {

        return context.getPackageName();
    }

    public boolean CheckIMEI(String imei) {
        // Accepts only 15- or 17-character input, and only the first 15 characters take part in
        // the check; a null string throws NullPointerException.
        if (imei.length() != 15 && imei.length() != 17)
            return false;
        imei = imei.substring(0, 15); // 取出前十五位
        try {
            // parseLong rejects non-numeric text, so the character arithmetic below sees digits; a
            // 15-digit number fits in a long.
            Long.parseLong(imei); // 判断是否有效数字
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
        char[] ch = imei.toCharArray();
        int sum = 0;
        // Walks indices 14 down to 1, so index 0 is not added; even indices add the digit, odd
        // indices add the doubled digit with its decimal digits summed, e.g. 7 becomes 14 and adds
        // 1+4=5.
        for (int i = 14; i > 0; i--) { // 从右到左，偶数位置的数字代表的集合
            if (i % 2 == 0)
                sum += Integer.valueOf(String.valueOf(ch[i]));
            else { // 从右到左，奇数位置的数字代表的集合
                int j = Integer.valueOf(String.valueOf(ch[i])) * 2;
                sum += (j % 10 + j / 10);
            }
        }
        // The check value is what brings the sum up to the next multiple of 10: a sum of 43 gives
        // 7, a sum of 40 gives 0.
        int check = 0;
        if (sum % 10 == 0)
            check = 0;
        else
            check = 10 - (sum % 10);
        if (check == Integer.valueOf(String.valueOf(ch[0]))) // 判断第一位是不是校验值
            return true;
        else
            return false;
    }

    /**
     * 判断配置文件metaData元素一级子元素是否存在
     */
    public static boolean isExitMetaData(Context context, String metaDataKey) {

        try {

            // GET_META_DATA is needed here; without it metaData stays null and every key would
            // report missing.
            ApplicationInfo appInfo = context
                    .getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);

            if (appInfo != null && appInfo.metaData != null
                    && appInfo.metaData.containsKey(metaDataKey)) {
                return true;
            } else {
                return false;
            }

        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package normally resolves, so this path only logs and falls through to
            // false.
            e.printStackTrace();
        }

        return false;
    }

    public static String sign(Map<String, String> params, String key) {
        // Keys are sorted in natural String order (uppercase before lowercase), joined as k=v&
        // pairs, then app_key=<key> is appended and the whole string MD5-hashed; e.g. {b=2, a=1}
        // with key K hashes "a=1&b=2&app_key=K", and an empty map hashes "app_key=K".
        ArrayList<String> list = new ArrayList<String>(params.keySet());
        Collections.sort(list);
        StringBuffer buffer = new StringBuffer();
        Object value = null;
        for (String k : list) {
            value = params.get(k);
            // Values are not URL-encoded, and a null value is appended as the text null.
            buffer.append(k).append("=").append(value).append("&");
        }
        buffer.append("app_key=").append(key);
        String sign = PkEncryptor.MD5(buffer.toString());
        // Lowercasing makes the result independent of the letter case PkEncryptor.MD5 returns.
        return sign.toLowerCase();
    }

    /***
     * 判断是否安装某个apk包
     */
    public static boolean checkIsInstalledPackage(Context context,
                                                  String packageName) {
        PackageManager pckManager = context.getPackageManager();
        // Matching is case-insensitive on the package name, and the loop returns at the first hit.
        List<PackageInfo> pinfo = pckManager.getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equalsIgnoreCase(packageName))
                return true;
        }
        return false;
    }

    public static void startAndroidBrowser(Context context, String url) {
        // No FLAG_ACTIVITY_NEW_TASK is set, unlike installApp, so the context should be an
        // Activity; a URL no app can handle throws ActivityNotFoundException.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * 获取指定包名应用的版本号，未安装时返回-1
     */
    public static int getOtherAppVersionCode(Context context, String packageName) {

        // -1 means not installed; the loop keeps going after a match, so the last case-insensitive
        // match wins.
        int code = -1;

        PackageManager pckManager = context.getPackageManager();
        List<PackageInfo> pinfo = pckManager.getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            PackageInfo packageInfo = pinfo.get(i);
            if (packageInfo.packageName.equalsIgnoreCase(packageName)) {
                code = packageInfo.versionCode;
            }
        }

        return code;
    }

    public static String resolveUrl(String res) {
        // null or empty input returns null, not an empty string.
        if (TextUtils.isEmpty(res)) {
            return null;
        }
        // Relative resource paths with this prefix get a fixed host prepended; anything else,
        // including full URLs, passes through unchanged.
        if (res.startsWith("britemex/")) {
            return "http://res.cdn-host.example/" + res;
        } else {
            return res;
        }
    }

    public static int getIcon(Context context) {
        // Resource id of the application icon, or 0 when none is declared.
        return context.getApplicationInfo().icon;
    }

    public static String rsaEncrypt(byte[] data, String key) {
        // key must be Base64 of an X.509 SubjectPublicKeyInfo encoding; malformed Base64 throws
        // IllegalArgumentException, which is not caught here.
        byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);

        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);

        // 生成公钥
        KeyFactory keyFactory = null;
        try {
            keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(keySpec);
            // 数据加密
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] enBytes = cipher.doFinal(data);

            // Base64.DEFAULT output contains line breaks and ends with a newline.
            return new String(Base64.encode(enBytes, Base64.DEFAULT));

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        // Every caught crypto failure ends here, so callers must treat "" as failure.
        return "";
    }

    public static boolean accountIsLegal(Context context, String account) { // 判断账号是否合法

        // Rules: non-empty, 6 to 12 characters inclusive, first character an ASCII letter; the
        // failure toast means this should run on the UI thread.
        if (TextUtils.isEmpty(account)
                || (account.length() < 6 || account.length() > 12)
                || !isStartWithLetter(account)) {

            Toast.makeText(context, "账号不符合规则，请重新输入", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public static boolean passwordIsLegal(Context context, String pass) { //判断密码是否合法

        // Only length is checked, 6 to 12 characters inclusive; any characters are allowed.
        if (TextUtils.isEmpty(pass)
                || (pass.length() < 6 || pass.length() > 12)) {
            Toast.makeText(context, "密码不符合规则，请重新输入", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /***
     * 判断是否是首字母是否是英文字母，是则返回true, 否则返回false
     */
    private static boolean isStartWithLetter(String str) {
        // find() with the ^ anchor tests just the first character; the rest of the string is
        // unrestricted.
        Pattern pattern = Pattern.compile("^[a-zA-Z]");
        Matcher matcher = pattern.matcher(str);
        return matcher.find();
    }

    /**
     * 安装APK文件
     */
    public static void installApp(Context context, File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // A file Uri with the APK MIME type hands the file to the system installer;
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /***
     * 判断指定包名的进程是否运行
     *
     * @return true 在运行 false 未运行
     */
    public static boolean isRunningProcess(Context context,
                                           String packageNameStr) {
        boolean isAppRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
            // Processes with either of these names are skipped before their package lists are
            // searched.
            if (processInfo.processName.equals("system")
                    || processInfo.processName.equals("com.Android.phone"))
                continue;
            String[] pkgList = processInfo.pkgList;
            for (int j = 0; j < pkgList.length; j++) {
                if (packageNameStr.equals(pkgList[j])) {
                    isAppRunning = true;
                    // break leaves only the current package list; the outer loop continues, but
                    // once set the result stays true.
                    break;
                }
            }
        }
        am.getRunningTasks(1);
        System.out.println("===" + packageNameStr + " isRunningProcess: " + isAppRunning + "===");
        return isAppRunning;
    }

    /**
     * 跳转到PK玩APP主界面
     */
    public static void startToAppMain(Context context, int position, String type,String account, String activityName) {

        // Returns early with a toast when the installed version is below VALID_VERSION_CODE; an
        // app that is not installed reports -1 here.
        int code = PkUtils.getOtherAppVersionCode(context, "com.yuwan8.britemex");
        if (code < PkConstant.VALID_VERSION_CODE) {
            Toast.makeText(context, "请先更新到最新APP版本", Toast.LENGTH_SHORT).show();
            return;
        }

        // Versions that pass the first gate but are below VALID_NEW_VERSION_CODE get
        // PkSdkData.kiAppProcesses called for that package before the launch.
        if (code < PkConstant.VALID_NEW_VERSION_CODE) {
            PkSdkData.kiAppProcesses(context, "com.yuwan8.britemex");
        }

        Intent intent = new Intent();
        // An explicit component starts only the named activity in that package; the extra keys
        // below must match what the target activity reads.
        ComponentName cn = new ComponentName("com.yuwan8.britemex", activityName);
        intent.setComponent(cn);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra.position", position);
        intent.putExtra("extra.type", type);
        intent.putExtra("extra.account", account);
        intent.putExtra("extra.userid", PkSdkData.getUserId(context));

        context.startActivity(intent);
    }


    /**
     * 跳转到PK玩APP主界面
     */
    public static void startToAppMain(Context context, int position, String type,String account, String activityName, Sdk2AppLink link) {

        // Same version gate and pre-launch call as the five-argument overload.
        int code = PkUtils.getOtherAppVersionCode(context, "com.yuwan8.britemex");
        if (code < PkConstant.VALID_VERSION_CODE) {
            Toast.makeText(context, "请先更新到最新APP版本", Toast.LENGTH_SHORT).show();
            return;
        }

        if (code < PkConstant.VALID_NEW_VERSION_CODE) {
            PkSdkData.kiAppProcesses(context, "com.yuwan8.britemex");
        }

        // LOWER_CASE_WITH_DASHES maps Java field names such as userId to "user-id" in the JSON.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).create();

        Intent intent = new Intent();
        ComponentName cn = new ComponentName("com.yuwan8.britemex", activityName);
        intent.setComponent(cn);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra.position", position);
        intent.putExtra("extra.type", type);
        intent.putExtra("extra.account", account);
        intent.putExtra("extra.userid", PkSdkData.getUserId(context));
        try {
            // The JSON is URL-encoded as UTF-8, so the receiver must decode before parsing; if
            // encoding throws, the extra is simply absent, and a null link serialises as "null".
            intent.putExtra("extra.link", URLEncoder.encode(gson.toJson(link), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        context.startActivity(intent);
    }


    /**
     * 显示等级数
     */
    public void displayUserGrade(int grade, TextView tv, Context context) {

        // Grades of 0 or below are shown as 1.
        if (grade <= 0) {
            grade = 1;
        }

        tv.setText(grade + "");
        tv.setCompoundDrawablePadding(6);

        // The cast requires the TextView's background to be a GradientDrawable such as a shape
        // drawable; any other type throws ClassCastException, and a null background fails at
        // setColor.
        GradientDrawable background = (GradientDrawable) tv.getBackground();

        // Each tier spans 16 grades: grade 40 gives tier 2, icon pk_vip2 and the case 2 colour.
        int tier = grade / 16;

        int iconIndex = tier;
        // The icon is capped at pk_vip6 while the colour switch goes up to tier 9 plus a default,
        // so grade 200 (tier 12) uses pk_vip6 with the default colour.
        if (iconIndex > 6) {
            iconIndex = 6;
        }

        // A missing drawable gives id 0, which sets no left drawable.
        int resId = getResidWithDrawable(context, "pk_vip" + iconIndex);
        switch (tier) {
            case 0:
                tv.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
                background.setColor(0xffed1a1a);
                break;
            case 1:
                tv.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
                background.setColor(0xffedaa1a);
                break;
            case 2:
                tv.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
                background.setColor(0xffeddf1a);
                break;
            case 3:
                tv.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
                background.setColor(0xff6fed1a);
                break;
            case 4:
                tv.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
                background.setColor(0xff1aedb8);
                break;
            case 5:
                tv.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
                background.setColor(0xff1aa0ed);
                break;
            case 6:
                tv.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
                background.setColor(0xff7d1aed);
                break;
            case 7:
                tv.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
                background.setColor(0xffaa1aed);
                break;
            case 8:
                tv.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
                background.setColor(0xffd11aed);
                break;
            case 9:
                tv.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
                background.setColor(0xffed1a80);
                break;
            default:
                tv.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
                background.setColor(0xffed1a80);
                break;
        }

    }


    public static void sendHandlerMsg(int what, final Handler handler) {
        Log.e("sdk-test", "download complete callback sendmsg start");

        // With a null handler the message is dropped without notice.
        if (null == handler) {
            return;
        }
        Log.e("sdk-test", "download complete callback sendmsg end");
        Message msg = new Message();
        // The handler receives the message on its own looper's thread.
        msg.what = what;
        handler.sendMessage(msg);
    }


    public static void startAppDownload(final File file, final Handler handler) {

        // A null target file skips the download and sends no message.
        if (null == file) {
            return;
        }

        // The network download runs on a new thread; results come back only through handler
        // messages, so UI updates belong in the handler.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Downloads from a fixed URL into file; onSuccess sends nothing, so the handler
                // sees only MSG_ERROR or MSG_COMPLETE.
                PkHttpClientUtil.download("https://res.cdn-host.example/client/package/android/client-official-latest.apk", "utf-8", new DownloadListener() {
                    @Override
                    public void onSuccess(long totalLengh) {
                    }

                    @Override
                    public void onFailed(int code) {
                        PkUtils.sendHandlerMsg(PkConstant.MSG_ERROR, handler);
                    }

                    @Override
                    public void onComplete() {
                        Log.e("sdk-test", "download complete callback");
                        PkUtils.sendHandlerMsg(PkConstant.MSG_COMPLETE, handler);
                    }

                }, file);
            }
        }).start();
    }

    public static void startToAppMain(String type, final File file, final Context context, final Handler handler, float density) {

        // The installed state comes from PkSdkCore.
        if (!PkSdkCore.getInstance().IsInstallApp()) {

            // A non-empty file is taken as a downloaded APK and handed to the installer, and the
            // handler is told through MSG_UPDATE_APP_INSTALL_STATE.
            if (null != file && file.length() > 0) {
                installApp(context, file);
                sendHandlerMsg(PkConstant.MSG_UPDATE_APP_INSTALL_STATE, handler);
            } else {

                // Otherwise the user is asked first; confirming dismisses the dialog and downloads
                // into the same file, which a later call with that file then installs.
                final PkToastMsgAlertDialog dialog = new PkToastMsgAlertDialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setmTitle("提示");
                dialog.setMdensity(density);
                dialog.setmContent("此活动需下载PK玩客户端，是否马上下载?");
                dialog.setConfirmLable("下载");
                dialog.setmType("TYPE_ONE_LABLE");
                dialog.setmListener(new PkToastMsgAlertDialog.OnConfirmListener() {

                    @Override
                    public void onConfirm() {
                        dialog.dismiss();
                        PkUtils.startAppDownload(file, handler);
                    }
                });
                dialog.show();
            }
            // Runs right after the install intent or the dialog is started, without waiting for
            // either to finish.
            PkSdkCore.getInstance().checkIsInstallApp();
        } else {
            // When installed, opens the main activity at position 4 with the stored username,
            // through the version-gated overload.
            PkUtils.startToAppMain(context, 4, type, PkSdkData.getUsername(context), "com.yuwan8.britemex.ui.MainActivity");
        }
    }

}
