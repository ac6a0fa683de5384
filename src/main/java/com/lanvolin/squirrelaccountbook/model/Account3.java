/*
 * Carries one record's columns between the database and the screens as plain fields with getters
 * and setters and no logic. Being Serializable, it can be passed as an Intent extra.
 */
package com.lanvolin.squirrelaccountbook.model;

import java.io.Serializable;

/**
 * One ACCOUNT row: a record of an expense or an income (type 0 or 1).
 */
public class Account3 implements Serializable {
    private int _id;
    /**
     * The amount is kept as text, so callers must parse it before doing arithmetic; a malformed
     * string fails in the parser, not here.
     */
    private String money;
    private String textInfo;
    private String localImagePath;
    private String remoteImagePath;
    /**
     * Ties the record to an account book; ChartSubTotalFragment reloads its sums when the current
     * book changes.
     */
    private int accountBookId;
    private long localCreateTime;
    private int categoryId;
    /**
     * Per the class comment, tells an expense from an income; this class checks no values.
     */
    private int type;
    private int accountId;
    /**
     * isAutoRecode, autoRecodeType and autoRecodeId are stored and returned unchanged; nothing in
     * this class reads them.
     */
    private int isAutoRecode;
    private int autoRecodeType;
    private int autoRecodeId;
    /**
     * Deletion and sync columns of the same names as on AccountDetail, where a delete sets isDel
     * to 1 rather than removing the row.
     */
    private int isDel;
    private int isUpdate;
    private long updateTime;
    private int updateState;
    private String uuid;
    /**
     * The owning user; the loan queries shown filter their own table by a column of the same name.
     */
    private int userId;
    private String label;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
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

    public int getAccountBookId() {
        return accountBookId;
    }

    public void setAccountBookId(int accountBookId) {
        this.accountBookId = accountBookId;
    }

    public long getLocalCreateTime() {
        return localCreateTime;
    }

    public void setLocalCreateTime(long localCreateTime) {
        this.localCreateTime = localCreateTime;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public int getIsAutoRecode() {
        return isAutoRecode;
    }

    public void setIsAutoRecode(int isAutoRecode) {
        this.isAutoRecode = isAutoRecode;
    }

    public int getAutoRecodeType() {
        return autoRecodeType;
    }

    public void setAutoRecodeType(int autoRecodeType) {
        this.autoRecodeType = autoRecodeType;
    }

    public int getAutoRecodeId() {
        return autoRecodeId;
    }

    public void setAutoRecodeId(int autoRecodeId) {
        this.autoRecodeId = autoRecodeId;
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

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
