package com.britemex.sdk.entity;

/**
 * Coins and growth points awarded for a paid order (dashed JSON).
 */
public class PkCurrencyInfo {

    private int currency;
    /**
     * Growth points, separate from the coin count in currency.
     */
    private int point;

    public int getCurrency() {
        return currency;
    }

    public int getPoint() {
        return point;
    }
}
