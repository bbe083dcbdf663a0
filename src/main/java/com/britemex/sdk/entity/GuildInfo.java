/*
 * Holds one guild's data as a plain bean: id, nickname, avatar, imId, point, vision, notice, owner
 * and owner nickname, intro, counters, a joined flag, grade, a YesNo recharge power and kefuInfo.
 * Each field has a getter and a setter that store and return the value unchanged. toString prints
 * every field. The object does no validation, so any combination of values, including nulls, can
 * be held.
 */
package com.britemex.sdk.entity;

public class GuildInfo {

    /**
     * Two-valued flag for rechargePower; N is declared first, so N has ordinal 0 and Y has ordinal
     * 1, and name() yields the single letter.
     */
    public enum YesNo {
        N,
        Y
    }

    /**
     * String fields start null and their getters return them exactly as stored, without
     * substituting defaults.
     */
    private String guildId;
    private String nickname;
    private String avatar;
    private String imId;
    /**
     * point, joinRequestCount, contribution and grade are ints that default to 0, so an unfilled
     * object reads as zero rather than unknown.
     */
    private int point;
    private String vision; // 愿景
    private String notice; // 公告
    private String owner; // 会长
    private String ownerNickname;
    private String intro;
    private int joinRequestCount;
    private int contribution;
    /**
     * Defaults to false until set, so an unfilled object cannot be told apart from one whose
     * joined value was explicitly set to false.
     */
    private boolean joined;
    private int grade;
    /**
     * Unlike the boolean joined, this enum field starts as null until set, so any comparison or
     * switch on it must handle null first.
     */
    private YesNo rechargePower;
    private String kefuInfo;

    public String getKefuInfo() {
        return kefuInfo;
    }

    public void setKefuInfo(String kefuInfo) {
        this.kefuInfo = kefuInfo;
    }

    public String getGuildId() {
        return guildId;
    }

    public void setGuildId(String guildId) {
        this.guildId = guildId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getImId() {
        return imId;
    }

    public void setImId(String imId) {
        this.imId = imId;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public String getVision() {
        return vision;
    }

    public void setVision(String vision) {
        this.vision = vision;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getOwnerNickname() {
        return ownerNickname;
    }

    public void setOwnerNickname(String ownerNickname) {
        this.ownerNickname = ownerNickname;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getJoinRequestCount() {
        return joinRequestCount;
    }

    public void setJoinRequestCount(int joinRequestCount) {
        this.joinRequestCount = joinRequestCount;
    }

    public int getContribution() {
        return contribution;
    }

    public void setContribution(int contribution) {
        this.contribution = contribution;
    }

    public boolean isJoined() {
        return joined;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public YesNo getRechargePower() {
        return rechargePower;
    }

    public void setRechargePower(YesNo rechargePower) {
        this.rechargePower = rechargePower;
    }

    /**
     * Quotes the string fields and prints the enum by name, so an unset rechargePower appears as
     * null without quotes.
     */
    @Override
    public String toString() {
        return "GuildInfo{" +
                "guildId='" + guildId + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", imId='" + imId + '\'' +
                ", point=" + point +
                ", vision='" + vision + '\'' +
                ", notice='" + notice + '\'' +
                ", owner='" + owner + '\'' +
                ", ownerNickname='" + ownerNickname + '\'' +
                ", intro='" + intro + '\'' +
                ", joinRequestCount=" + joinRequestCount +
                ", contribution=" + contribution +
                ", joined=" + joined +
                ", grade=" + grade +
                ", rechargePower=" + rechargePower +
                ", kefuInfo='" + kefuInfo + '\'' +
                '}';
    }
}
