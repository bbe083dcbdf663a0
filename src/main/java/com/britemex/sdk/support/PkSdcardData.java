/*
 * Creates and edits the SDK's files in a fixed folder on external storage. Every create method
 * goes through createFile, which makes the folder and an empty file when they are missing and
 * returns the File even if creation failed. deleteLoginHistory rewrites the phone login history,
 * which is stored as one AES-encrypted JSON array, and drops the entries for a single mobile
 * number.
 */
package com.britemex.sdk.support;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.britemex.sdk.constant.PkConstant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * SD卡上的SDK文件，都在外部存储的 britemex_sdk 目录下
 */
public class PkSdcardData {

    private static final String DIR_NAME = "britemex_sdk";

    /**
     * True only when external storage is mounted read-write; check it before relying on these
     * files.
     */
    public static boolean existedSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** 下载的客户端APK，已存在时不清空 */
    public static File createAppDownloadFile() {
        return createFile("client-official-latest.apk");
    }

    /** 手机号登录历史 */
    public static File createSdcardFile(Context context) {
        return createFile("login_history.txt");
    }

    /**
     * name is resolved inside the SDK folder. It may include subfolders, because mkdirs creates
     * the whole parent path.
     */
    public static File createShareTokenFileByName(String name) {
        return createFile(name);
    }

    /** 账号登录历史 */
    public static File createAccountLoginHistory() {
        return createFile("account_login_history.txt");
    }

    /** 从登录历史中删除该手机号 */
    public static void deleteLoginHistory(String mobile, Context context) {
        // The file is created if it is absent, so a first call reads nothing and returns early.
        File file = createSdcardFile(context);
        StringBuffer encrypted = new StringBuffer();
        try {
            BufferedReader buf = new BufferedReader(new FileReader(file));
            String line;
            // Lines are joined without separators, so the Base64 text is rebuilt even if it was
            // split across lines.
            while ((line = buf.readLine()) != null) {
                encrypted.append(line);
            }
            buf.close();
            if (TextUtils.isEmpty(encrypted.toString())) {
                return;
            }
            // Decrypts with the same seed that is used to write the file back below. A wrong seed
            // or a corrupt file ends in the catch and leaves the file unchanged.
            JSONArray array = new JSONArray(PkEncryptor.decryptWithAES("SDCARD_AES_KEY", encrypted.toString()));
            JSONArray newArray = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // Keeps every entry whose mobile differs. An entry without a mobile reads as ""
                // and is kept unless mobile is "" too; a null mobile keeps all entries.
                if (!item.optString("mobile").equals(mobile)) {
                    newArray.put(item);
                }
            }
            // FileWriter truncates the file, so the new array replaces the old content entirely.
            PrintWriter write = new PrintWriter(new BufferedWriter(new FileWriter(file)));
            write.write(PkEncryptor.encryptWithAES("SDCARD_AES_KEY", newArray.toString()));
            write.close();
        } catch (IOException | JSONException | PkEncryptor.EncryptException e) {
            // Failures are only printed, so the caller is not told whether the entry was removed.
            e.printStackTrace();
        }
    }

    /** 删除最近登录用户（共享账号）文件 */
    public static void deleteLatelyUserLoginFile() {
        // Deletes the share-token file by its constant name; a missing file is ignored.
        new File(getDir(), PkConstant.TXT_NAME_TOKEN_SHARE).delete();
    }

    private static File getDir() {
        return new File(Environment.getExternalStorageDirectory(), DIR_NAME);
    }

    private static File createFile(String name) {
        File file = new File(getDir(), name);
        try {
            // The results of mkdirs and createNewFile are not checked, so the returned File may
            // not exist, for example when storage is not mounted.
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
