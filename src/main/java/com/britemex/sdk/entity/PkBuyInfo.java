/*
 * Describes one purchase as a Serializable bean. The constructor requires the order id, item name
 * and credit. Game name, mEncString, notice URL, note, merchant id and exchange rate are set
 * afterwards through setters. The SDK version is taken from PkConstant when the object is created.
 * The item-name, note and exchange-rate getters and the exchange-rate setter log the value at info
 * level with an empty tag.
 */
package com.britemex.sdk.entity;

import android.util.Log;

import com.britemex.sdk.constant.PkConstant;

import java.io.Serializable;

public class PkBuyInfo implements Serializable{

    /**
     * A fixed serialVersionUID lets serialized objects be read back as long as the class stays
     * compatible; it must change whenever the field layout changes incompatibly.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Set by the field initializer at construction, and deserialization restores the stored value,
     * so a serialized object keeps the version it was created with.
     */
    private String mVersion = PkConstant.SDK_VERSION;
    private String mItemName;
    private String mOrderID;
    /**
     * Game name, notice URL and note start as empty strings, while mEncString and mMerchID stay
     * null and mExchangeRate stays 0 until set.
     */
    private String mGameName = "";
    private String mEncString;
    private String mNoticeUrl = "";
    /**
     * The initial -1 is always overwritten, because the only constructor assigns the caller's
     * credit.
     */
    private int mCredit = -1;
    private String mNote = "";
    private String mMerchID;
    private int mExchangeRate;

    public PkBuyInfo(String orderID, String itemName, int credit) {
        super();
        this.mOrderID = orderID;
        this.mItemName = itemName;
        this.mCredit = credit;
    }

    public String getSdkVersion() {
        return mVersion;
    }

    public String getItemName() {
        // All of these log lines use the same getmExchangeRate text and an empty tag, so they are
        // told apart only by the field name that follows.
        Log.i("", " getmExchangeRate mItemName = " + mItemName);
        return mItemName;
    }

    public void setItemName(String itemName) {
        this.mItemName = itemName;
    }

    public void setMerchID(String merchID) {
        this.mMerchID = merchID;
    }

    public String getMerchID() {
        return mMerchID;
    }

    public void setOrderID(String orderID) {
        this.mOrderID = orderID;
    }

    public String getOrderID() {
        return mOrderID;
    }

    public void setGameName(String mGameName) {
        this.mGameName = mGameName;
    }

    public String getGameName() {
        return mGameName;
    }

    public void setEncString(String mEncString) {
        this.mEncString = mEncString;
    }

    public String getEncString() {
        return mEncString;
    }

    public void setNoticeUrl(String noticeUrl) {
        mNoticeUrl = noticeUrl;
    }

    public String getNoticeUrl() {
        return mNoticeUrl;
    }

    public void setCredit(int credit) {
        this.mCredit = credit;
    }

    public int getCredit() {
        return mCredit;
    }

    public int getExchangeRate() {
        Log.i("", " getmExchangeRate mExchangeRate = " + mExchangeRate);
        return mExchangeRate;
    }

    public void setExchangeRate(int ExchangeRate) {
        this.mExchangeRate = ExchangeRate;
        Log.i("", " setmExchangeRate this.mExchangeRate = " + mExchangeRate);
    }

    public String getNote() {
        Log.i("", " getmExchangeRate mNote = " + mNote);
        return mNote;
    }

    public void setNote(String Note) {
        this.mNote = Note;
    }

}
