package com.britemex.sdk.entity;

import java.util.List;

/**
 * One page of gifts (dashed JSON).
 */
public class GiftList {

    private List<Gift> giftList;
    /**
     * Count across all pages, not the size of giftList on this page.
     */
    private int totalCount;

    public List<Gift> getGiftList() {
        return giftList;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
