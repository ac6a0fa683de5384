/*
 * Serializable bean for one budget row: the user and book it belongs to, its type and amount, the
 * time span it covers, and fields for deletion, sync and a uuid. All members are plain accessors
 * plus toString. Nothing here checks that the start time precedes the end time or that the amount
 * is non-negative, so those rules rest with whatever code fills the bean.
 */
package com.lanvolin.squirrelaccountbook.model;

import java.io.Serializable;

/**
 * 预算
 */
public class BudgetInfo implements Serializable {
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

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getBudgetType() {
        return budgetType;
    }

    public void setBudgetType(int budgetType) {
        this.budgetType = budgetType;
    }

    /**
     * The amount is a double, so sums of budgets carry binary floating-point rounding.
     */
    public double getBudget() {
        return budget;
    }

    public void setBudget(double budget) {
        this.budget = budget;
    }

    /**
     * Start and end are longs with no ordering enforced here; a span whose start is after its end
     * is stored as is.
     */
    public long getBudgetStartTime() {
        return budgetStartTime;
    }

    public void setBudgetStartTime(long budgetStartTime) {
        this.budgetStartTime = budgetStartTime;
    }

    public long getBudgetEndTime() {
        return budgetEndTime;
    }

    public void setBudgetEndTime(long budgetEndTime) {
        this.budgetEndTime = budgetEndTime;
    }

    /**
     * isDel and isUpdate are ints used as flags; no value range is enforced on them.
     */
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

    public long getLocalCreateTime() {
        return localCreateTime;
    }

    public void setLocalCreateTime(long localCreateTime) {
        this.localCreateTime = localCreateTime;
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

    //编号
    private int _id;
    //用户编号
    private int userId;
    //账本编号
    private int bookId;
    //预算类型
    private int budgetType;
    //预算钱
    private double budget;
    //预算开始的时间
    private long budgetStartTime;
    //预算结束的时间
    private long budgetEndTime;
    //是否被删除
    private int isDel;
    //是否更新
    private int isUpdate;
    //本地的创建时间
    private long localCreateTime;
    //状态更新时间
    private long updateTime;
    //状态
    private int updateState;
    /**
     * Identifier string with no generation or format check in this class.
     */
    private String uuid;

    @Override
    public String toString() {
        return "BudgetInfo{" +
                "_id=" + _id +
                ", userId=" + userId +
                ", bookId=" + bookId +
                ", budgetType=" + budgetType +
                ", budget=" + budget +
                ", budgetStartTime=" + budgetStartTime +
                ", budgetEndTime=" + budgetEndTime +
                ", isDel=" + isDel +
                ", isUpdate=" + isUpdate +
                ", localCreateTime=" + localCreateTime +
                ", updateTime=" + updateTime +
                ", updateState=" + updateState +
                ", uuid='" + uuid + '\'' +
                '}';
    }
}
