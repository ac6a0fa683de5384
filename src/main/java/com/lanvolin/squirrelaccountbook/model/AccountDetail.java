/*
 * Plain Serializable holder for an AccountDetail row. localCreateTime and textInfo each have two
 * accessor pairs: one under the column name and one under getTime or getTextinfo. Both pairs read
 * and write the same field, so either pair can be used.
 */
package com.lanvolin.squirrelaccountbook.model;

import java.io.Serializable;

/**
 * One AccountDetail row: a transfer, loan, repayment or balance adjustment of a wallet account.
 */
public class AccountDetail implements Serializable {
    private int _id;
    private int accountId;
    private int type;
    private int userId;
    /**
     * Groups a loan's rows: MyJieChuActivity sums them per bindId and soft-deletes a whole group
     * by this id.
     */
    private int bindId;
    private String bindName;
    /**
     * Signed text: lend rows are stored negative and collections positive, so a group that sums
     * below zero is still open.
     */
    private String money;
    private long localCreateTime;
    private String textInfo;
    private String localImagePath;
    private String remoteImagePath;
    /**
     * Soft-delete flag; the loan queries keep only rows where isDel is 0.
     */
    private int isDel;
    private int isUpdate;
    private long updateTime;
    private int updateState;
    private String uuid;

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

    public int getBindId() {
        return bindId;
    }

    public void setBindId(int bindId) {
        this.bindId = bindId;
    }

    public String getBindName() {
        return bindName;
    }

    public void setBindName(String bindName) {
        this.bindName = bindName;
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

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public int getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(int isUpdate) {
        this.isUpdate = isUpdate;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getUpdateState() {
        return updateState;
    }

    public void setUpdateState(int updateState) {
        this.updateState = updateState;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * The textInfo column under the spelling that AccountDetailHelper and the loan screens use.
     */
    public String getTextinfo() {
        return textInfo;
    }

    public void setTextinfo(String textinfo) {
        // Writes the same field as setTextInfo, so whichever setter runs last wins.
        this.textInfo = textinfo;
    }

    /**
     * The localCreateTime column under the name that AccountDetailHelper and the loan screens use.
     */
    public long getTime() {
        return localCreateTime;
    }

    public void setTime(long time) {
        // Writes the same field as setLocalCreateTime, so both change localCreateTime.
        this.localCreateTime = time;
    }
}
