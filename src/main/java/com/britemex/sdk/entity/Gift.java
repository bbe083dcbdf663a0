/*
 * Read-only model of a gift package as received. It has only getters, so its fields can be filled
 * only by reflection-based deserialization. The nested Type enum tells a personal gift from a
 * guild gift.
 */
package com.britemex.sdk.entity;

/**
 * A gift package as the server sends it (dashed JSON). The exchange times are epoch seconds.
 */
public class Gift {

    /** 礼包类型*/
    public enum Type {
        PERSONAL,
        GUILD
    }

    private String giftId;
    private String gameId;
    private String name;
    private String description;
    private String instruction;
    /**
     * The exchange window runs from exchangeStartTime to exchangeEndTime. Any comparison with the
     * current time must use seconds, not milliseconds.
     */
    private long exchangeStartTime;
    private long exchangeEndTime;
    private Type type;
    /**
     * This is the server's own flag. It is not recomputed here from exchangeEndTime.
     */
    private boolean overdue;
    private int totalCodeCount;
    private int obtainedCodeCount;
    private String userCode;
    private int unitPrice;
    private String gameIcon;
    private String gameName;

    public String getGiftId() {
        return giftId;
    }

    public String getGameId() {
        return gameId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getInstruction() {
        return instruction;
    }

    public long getExchangeStartTime() {
        return exchangeStartTime;
    }

    public long getExchangeEndTime() {
        return exchangeEndTime;
    }

    public Type getType() {
        return type;
    }

    public boolean isOverdue() {
        return overdue;
    }

    public int getTotalCodeCount() {
        return totalCodeCount;
    }

    public int getObtainedCodeCount() {
        return obtainedCodeCount;
    }

    public String getUserCode() {
        return userCode;
    }

    public int getUnitPrice() {
        return unitPrice;
    }

    public String getGameIcon() {
        return gameIcon;
    }

    public String getGameName() {
        return gameName;
    }
}
