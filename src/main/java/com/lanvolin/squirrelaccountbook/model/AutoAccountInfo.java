/*
 * Holds the values of one recurring record as plain private fields with getters and setters and no
 * logic of its own: nothing is computed, validated or defaulted, so an unset int reads 0, an unset
 * long reads 0 and an unset String reads null. It is Serializable, and because no serialVersionUID
 * is declared the runtime derives one from the class shape, so adding, removing or retyping a
 * field changes it and instances serialized earlier no longer read back.
 */
package com.lanvolin.squirrelaccountbook.model;

import java.io.Serializable;

/**
 * One AUTOACCOUNT row: a recurring record. timeType: 1 daily, 2 weekly, 3 monthly, 4 quarterly.
 */
public class AutoAccountInfo implements Serializable {
    private int _id;
    private int userId;
    private int bindId;
    /**
     * The amount is kept as text, and nothing here parses or checks it, so any string, including
     * null or a non-numeric one, is stored and returned exactly as given.
     */
    private String money;
    /**
     * Any int is accepted, so a value outside the listed codes is not rejected here and reaches
     * callers unchanged.
     */
    private int timeType;
    private int type;
    private int categoryId;
    private int bookId;
    private int accountId;
    private long localCreateTime;
    private long startTime;
    private long endTime;
    private int totalAccountCount;
    private int alreadyAccountCount;
    /**
     * Stored as ints rather than booleans, and the setters accept any value, not only 0 and 1.
     */
    private int isDel;
    private int isUpdate;
    private long updateTime;
    private int updateState;
    /**
     * A second identifier beside _id; unlike the int fields it starts as null until set, and
     * nothing here keeps the two consistent.
     */
    private String uuid;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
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

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public int getTimeType() {
        return timeType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public long getLocalCreateTime() {
        return localCreateTime;
    }

    public void setLocalCreateTime(long localCreateTime) {
        this.localCreateTime = localCreateTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setTotalAccountCount(int totalAccountCount) {
        this.totalAccountCount = totalAccountCount;
    }

    public int getAlreadyAccountCount() {
        return alreadyAccountCount;
    }

    public void setAlreadyAccountCount(int alreadyAccountCount) {
        this.alreadyAccountCount = alreadyAccountCount;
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
}
