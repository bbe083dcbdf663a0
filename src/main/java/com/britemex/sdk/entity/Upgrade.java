package com.britemex.sdk.entity;

/**
 * Growth needed for the next level, inside User (dashed key upgrade).
 */
public class Upgrade {

    /**
     * Guard against zero before dividing current points by this for a progress ratio.
     */
    private int maxPoint;

    public int getMaxPoint() {
        return maxPoint;
    }
}
