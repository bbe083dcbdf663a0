/*
 * Holds a user's profile and account state: identity, display data, address, levels and counters,
 * mobile binding, visitor status and real-name fields. Most members are plain accessors. The logic
 * is in a partial copy constructor, a nickname getter that returns an empty string for null,
 * gender helpers that fall back to a default, and a birthday formatter. toString prints every
 * field directly, including imPassword and IDNumber.
 */
package com.britemex.sdk.entity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class User {
    /** 性别*/
    public enum Gender {
        /** 男*/
        M,
        /** 女*/
        F,
        /** 未知*/
        NA
    }

    private String userId;
    private String nickname;
    private Gender gender;
    private String avatar; //用户头像
    /**
     * Passed straight to new Date in toBirthdayString, so it is read as milliseconds since the
     * epoch; the default 0 formats as the epoch instant.
     */
    private long birthday; //用户生日
    private String intro; //用户简介
    private String addressProvince; //用户地址：省
    private String addressCity; //用户地址：市
    /**
     * Separate from grade below: the copy constructor carries level but not grade.
     */
    private int level; //用户等级
    private int voucher; //用户代金券
    private int currency; //货币数量
    private String localAvatar;
    private String imPassword;
    private int signInCount; //用户未签到次数
    private long createdAt; //用户首次登陆的时间
    private boolean mobileBound; //手机号码绑定状态
    private String mobileHint;
    private String username;
    private int grade;//用户等级
    private int point;//用户积分
    /**
     * Stored by reference, and toString prints it through its own toString.
     */
    private Upgrade upgrade;
    /** 用户是否是游客帐号须要升级为注册帐号的游客*/
    private boolean isVisitant;
    /** 最初游客帐号进入游戏的时间戳*/
    private long visitantAt;

    private String visitantId;
    private String realname;

    private String IDNumber;

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getIDNumber() {
        return IDNumber;
    }

    public void setIDNumber(String IDNumber) {
        this.IDNumber = IDNumber;
    }

    public boolean isVisitant() {
        return isVisitant;
    }

    public void setIsVisitant(boolean isVisitant) {
        this.isVisitant = isVisitant;
    }

    public long getVisitantAt() {
        return visitantAt;
    }

    public void setVisitantAt(long visitantAt) {
        this.visitantAt = visitantAt;
    }

    public String getVisitantId() {
        return visitantId;
    }

    public void setVisitantId(String visitantId) {
        this.visitantId = visitantId;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public Upgrade getUpgrade() {
        return upgrade;
    }

    public void setUpgrade(Upgrade upgrade) {
        this.upgrade = upgrade;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMobileHint() {
        return mobileHint;
    }

    public void setMobileHint(String mobileHint) {
        this.mobileHint = mobileHint;
    }

    public boolean isMobileBound() {
        return mobileBound;
    }

    public void setMobileBound(boolean mobileBound) {
        this.mobileBound = mobileBound;
    }

    /**
     * Sets only userId; every other field keeps its default of null, 0 or false.
     */
    public User(String userId) {
        this.userId = userId;
    }

    public User() {}

    /**
     * Copies only identity, display, address, level and imPassword. Voucher, currency,
     * localAvatar, sign-in, mobile, grade, point, upgrade, visitor and real-name fields stay at
     * their defaults. Values are read through getters, so a null nickname on the source becomes an
     * empty string in the copy. A null argument throws NullPointerException on the first getter
     * call.
     */
    public User(User user) {
        userId = user.getUserId();
        nickname = user.getNickname();
        gender = user.getGender();

        avatar = user.getAvatar();
        birthday = user.getBirthday();
        intro = user.getIntro();
        addressProvince = user.getAddressProvince();
        addressCity = user.getAddressCity();

        level = user.getLevel();
        imPassword = user.getImPassword();
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public int getSignInCount() {
        return signInCount;
    }

    public void setSignInCount(int signInCount) {
        this.signInCount = signInCount;
    }


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Maps null to an empty string, so the result can be used without a null check; toString reads
     * the field directly and still prints null.
     */
    public String getNickname() {
        return nickname == null ? "":nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Gender getGender() {
        return gender;
    }

    /**
     * Returns defValue only when gender is null; a gender that has been set is returned as is,
     * even when it is NA.
     */
    public Gender optGender(Gender defValue) {
        if (gender == null) {
            return defValue;
        }
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    /**
     * optGender(Gender.NA) maps an unset gender to NA, so a user whose gender is null gets the na
     * string. The default branch is reached only if Gender gains a constant not listed here.
     */
    public String toGenderString(String male, String female, String na) {
        switch (optGender(Gender.NA)) {
            case M:
                return male;
            case F:
                return female;
            case NA:
                return na;
            default:
                return "";
        }
    }

    public String getImPassword() {
        return imPassword;
    }

    public void setImPassword(String imPassword) {
        this.imPassword = imPassword;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    /**
     * Formats with the caller's formatter, pattern and time zone, so the same birthday value can
     * fall on different calendar days in different zones.
     */
    public String toBirthdayString(SimpleDateFormat formatter) {
        Date date = new Date(birthday);
        return formatter.format(date);
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getAddressProvince() {
        return addressProvince;
    }

    public void setAddressProvince(String addressProvince) {
        this.addressProvince = addressProvince;
    }

    public String getAddressCity() {
        return addressCity;
    }

    public void setAddressCity(String addressCity) {
        this.addressCity = addressCity;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getVoucher() {
        return voucher;
    }

    public void setVoucher(int voucher) {
        this.voucher = voucher;
    }

    public int getCurrency() {
        return currency;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
    }

    public String getLocalAvatar() {
        return localAvatar;
    }

    public void setLocalAvatar(String localAvatar) {
        this.localAvatar = localAvatar;
    }

    @Override
    public String toString() {
        return "User{" +
                "userId='" + userId + '\'' +
                ", nickname='" + nickname + '\'' +
                ", gender=" + gender +
                ", avatar='" + avatar + '\'' +
                ", birthday=" + birthday +
                ", intro='" + intro + '\'' +
                ", addressProvince='" + addressProvince + '\'' +
                ", addressCity='" + addressCity + '\'' +
                ", level=" + level +
                ", voucher=" + voucher +
                ", currency=" + currency +
                ", localAvatar='" + localAvatar + '\'' +
                ", imPassword='" + imPassword + '\'' +
                ", signInCount=" + signInCount +
                ", createdAt=" + createdAt +
                ", mobileBound=" + mobileBound +
                ", mobileHint='" + mobileHint + '\'' +
                ", username='" + username + '\'' +
                ", grade=" + grade +
                ", point=" + point +
                ", upgrade=" + upgrade +
                ", isVisitant=" + isVisitant +
                ", visitantAt=" + visitantAt +
                ", visitantId='" + visitantId + '\'' +
                ", realname='" + realname + '\'' +
                ", IDNumber='" + IDNumber + '\'' +
                '}';
    }
}
