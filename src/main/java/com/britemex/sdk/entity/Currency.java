package com.britemex.sdk.entity;

/**
 * The user's coin balance (dashed JSON).
 */
public class Currency {

    /**
     * A whole number of coins; fractional amounts cannot be held.
     */
    private int currency;

    public int getCurrency() {
        return currency;
    }
}
