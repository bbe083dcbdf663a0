package com.britemex.sdk.entity;

/**
 * Link handed to the platform app as dashed JSON in the Intent extra "extra.link".
 */
public class Sdk2AppLink {

    /**
     * Setters only: this is written out to JSON and never read back here.
     */
    private String guildId;
    private String gameId;

    public void setGuildId(String guildId) {
        this.guildId = guildId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }
}
