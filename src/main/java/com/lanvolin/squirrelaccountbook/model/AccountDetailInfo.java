/*
 * Holds one account record as a plain serializable bean. It keeps database and remote ids, the
 * category, an amount stored as a string, the creation time, text and image paths, and header
 * fields for grouped display: head time, out and in totals, and a header row index. Each field is
 * read and written only through its getter and setter. toString dumps all of them, and compareTo
 * orders records by localCreateTime with the newest first.
 */
package com.lanvolin.squirrelaccountbook.model;

import java.io.Serializable;

/**
 * Serializable lets a whole record be written to and read from a byte stream. Comparable lets a
 * list of records be sorted by creation time without a separate comparator.
 */
public class AccountDetailInfo implements Serializable, Comparable<AccountDetailInfo> {

    private int _id;//数据库id

    private int accountId;//云端接口id

    private int type;//消费类型

    private int userId;

    /**
     * The amount is kept as text, so any arithmetic needs a parse first. The setter does no
     * checking, so null or non-numeric text is stored as given.
     */
    private String money;//金额

    /**
     * This is the sort key for compareTo, and a larger value sorts earlier.
     */
    private long localCreateTime;//记录的时间

    private String textInfo;//文字简介

    private String localImagePath;//本地图片路径

    private String remoteImagePath;//远程图片路径

    private String categoryname;//消费项名称

    private String categoryImage;//消费项图片

    private int state;

    private int userType;//用户类型

    private long headTime;//小记账当头时间

    /**
     * headmonryOut and headmonryIn are doubles, unlike money. This class sets them separately and
     * never derives them from money.
     */
    private double headmonryOut;

    private double headmonryIn;

    private int headIndex;//表头行数

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public long getLocalCreateTime() {
        return localCreateTime;
    }

    public void setLocalCreateTime(long localCreateTime) {
        this.localCreateTime = localCreateTime;
    }

    public String getTextInfo() {
        return textInfo;
    }

    public void setTextInfo(String textInfo) {
        this.textInfo = textInfo;
    }

    public String getLocalImagePath() {
        return localImagePath;
    }

    public void setLocalImagePath(String localImagePath) {
        this.localImagePath = localImagePath;
    }

    public String getRemoteImagePath() {
        return remoteImagePath;
    }

    public void setRemoteImagePath(String remoteImagePath) {
        this.remoteImagePath = remoteImagePath;
    }

    public String getCategoryname() {
        return categoryname;
    }

    public void setCategoryname(String categoryname) {
        this.categoryname = categoryname;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public long getHeadTime() {
        return headTime;
    }

    public void setHeadTime(long headTime) {
        this.headTime = headTime;
    }

    public double getHeadmonryOut() {
        return headmonryOut;
    }

    public void setHeadmonryOut(double headmonryOut) {
        this.headmonryOut = headmonryOut;
    }

    public double getHeadmonryIn() {
        return headmonryIn;
    }

    public void setHeadmonryIn(double headmonryIn) {
        this.headmonryIn = headmonryIn;
    }

    public int getHeadIndex() {
        return headIndex;
    }

    public void setHeadIndex(int headIndex) {
        this.headIndex = headIndex;
    }

    @Override
    public String toString() {
        // The label reads UserAccountDetailListInfo rather than the class name, so searches in
        // logged output must use that text.
        return "UserAccountDetailListInfo{" +
                "_id=" + _id +
                ", accountId=" + accountId +
                ", type=" + type +
                ", userId=" + userId +
                ", money='" + money + '\'' +
                ", localCreateTime=" + localCreateTime +
                ", textInfo='" + textInfo + '\'' +
                ", localImagePath='" + localImagePath + '\'' +
                ", remoteImagePath='" + remoteImagePath + '\'' +
                ", categoryname='" + categoryname + '\'' +
                ", categoryImage='" + categoryImage + '\'' +
                ", state=" + state +
                ", userType=" + userType +
                ", headTime=" + headTime +
                ", headmonryOut=" + headmonryOut +
                ", headmonryIn=" + headmonryIn +
                ", headIndex=" + headIndex +
                '}';
    }

    @Override
    public int compareTo(AccountDetailInfo accountDetailInfo) {
        // Compares the other record's time against this one. For example, other 200 and this 100
        // give 200 − 100 > 0, so the result is 1 and this record sorts after the newer one; equal
        // times give 0. A list sorted with this comparison runs from the latest localCreateTime to
        // the earliest.
        return accountDetailInfo.getLocalCreateTime() - localCreateTime > 0 ? 1 : accountDetailInfo.getLocalCreateTime() - localCreateTime < 0 ? -1 : 0;
    }
}
