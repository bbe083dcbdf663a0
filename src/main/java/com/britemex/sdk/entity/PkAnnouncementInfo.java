/*
 * Holds one announcement (title, time, digest, link and integer type) and builds a list of them
 * from a server JSON response. parse reads the content array and creates one object per element in
 * array order. It returns null instead of a list when the content field is missing or empty or
 * when the JSON is malformed. It also returns null when an element lacks a required key or has a
 * value of the wrong type.
 */
package com.britemex.sdk.entity;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PkAnnouncementInfo {
    private String mTitle;
    private String mDigest;
    private String mTime;
    private String mUrl;
    private int mType;

    /**
     * The parameters come in the order title, time, digest, url, type, which differs from the
     * field order where digest precedes time; callers must follow the parameter order.
     */
    public PkAnnouncementInfo(String title, String time, String digest, String url, int type) {
        mTitle = title;
        mDigest = digest;
        mTime = time;
        mUrl = url;
        mType = type;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getDigest() {
        return mDigest;
    }

    public void setDigest(String mDigest) {
        this.mDigest = mDigest;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String mTime) {
        this.mTime = mTime;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    /** 解析服务器返回的公告数据*/
    public static ArrayList<PkAnnouncementInfo> parse(String content) {
        ArrayList<PkAnnouncementInfo> list = new ArrayList<>();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(content);
            // optString does not throw when content is absent, and TextUtils.isEmpty treats both
            // null and empty as empty, so a missing field returns null here.
            String con = jsonObject.optString("content");
            if (TextUtils.isEmpty(con)) {
                return null;
            }
            // If content is present but not a JSON array, getJSONArray throws JSONException, and
            // the catch below turns that into a null result.
            JSONArray array = jsonObject.getJSONArray("content");
            if (array == null) {
                return null;
            }
            int size = array.length();
            // Every element needs all five keys: getString and getInt throw on a missing key, so
            // one bad element discards the whole list. For example, three elements where the
            // second lacks summary yield null, not one item.
            for (int i=0; i<size; i++) {
                JSONObject object = array.getJSONObject(i);
                String title = object.getString("title");
                String date = object.getString("datetime");
                String digest = object.getString("summary");
                String url = object.getString("announcement_url");
                int type = object.getInt("type");
                PkAnnouncementInfo info = new PkAnnouncementInfo(title, date, digest,
                        url, type);
                list.add(info);
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            return null;
        }
        return list;
    }
}
