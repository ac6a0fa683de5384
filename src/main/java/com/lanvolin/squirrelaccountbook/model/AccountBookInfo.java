/*
 * Holds one account book's fields (ids, name, owner, timestamps, delete and sync flags, budget
 * types) as a serializable bean. It also has static helpers that store and read the id of the
 * currently selected book in shared preferences through the application-wide context. Instances
 * sort by their index field, so a sorted list of books follows that order. The current-book
 * helpers need no instance and can be called before any book is loaded.
 */
package com.lanvolin.squirrelaccountbook.model;

import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.utils.SharedPrefsUtil;

import java.io.Serializable;

/**
 * 账本数据模型 _id 账本id name 账本名字 userId 所属的用户id createTime 创建时间
 */
public class AccountBookInfo implements Serializable, Comparable<AccountBookInfo> {

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getModelType() {
        return modelType;
    }

    public void setModelType(int modelType) {
        this.modelType = modelType;
    }

    public int getBookBudgetType() {
        return bookBudgetType;
    }

    public void setBookBudgetType(int bookBudgetType) {
        this.bookBudgetType = bookBudgetType;
    }

    public int getBookCurrentBudgetType() {
        return bookCurrentBudgetType;
    }

    public void setBookCurrentBudgetType(int bookCurrentBudgetType) {
        this.bookCurrentBudgetType = bookCurrentBudgetType;
    }

    /**
     * Fixed serial version; a serialized instance only deserializes into a class that declares the
     * same value.
     */
    private static final long serialVersionUID = 1L;

    private int _id;
    private String name;
    private int userId;
    private long createTime;
    private int isDel;
    private int isUpdate;
    private long updateTime;
    private int updateState;
    private String uuid;
    private int type;
    /**
     * Sort key used by compareTo; books with a smaller index come first.
     */
    private int index;
    private int modelType;
    private int bookBudgetType;  //预算类型
    private int bookCurrentBudgetType;  //当前的预算类型

    /**
     * 设置当前账本id,SharePreference存储
     */
    public static void setCurrentBook(int bookId) {
        // Writes under the key curBook using the application singleton as context, so callers need
        // no Context of their own; getCurrentBookId reads the same key.
        SharedPrefsUtil.getInstance(MeApplication.getInstance()).putInt2("curBook", bookId);
    }

    /**
     * 获取当前账本的id,从SharedPreference中获取
     */
    public static int getCurrentBookId() {
        // Returns -1 when nothing has been stored under curBook yet, so callers must treat -1 as
        // meaning no current book.
        return SharedPrefsUtil.getInstance(MeApplication.getInstance()).getInt("curBook", -1);
    }

    @Override
    public String toString() {
        return "AccountBookInfo{" +
                "_id=" + _id +
                ", name='" + name + '\'' +
                ", userId=" + userId +
                ", createTime=" + createTime +
                ", isDel=" + isDel +
                ", isUpdate=" + isUpdate +
                ", updateTime=" + updateTime +
                ", updateState=" + updateState +
                ", uuid='" + uuid + '\'' +
                ", type=" + type +
                ", index=" + index +
                ", modelType=" + modelType +
                ", bookBudgetType=" + bookBudgetType +
                ", bookCurrentBudgetType=" + bookCurrentBudgetType +
                '}';
    }

    @Override
    public int compareTo(AccountBookInfo another) {
        // Orders by index in ascending order by comparing rather than subtracting, so extreme
        // values cannot overflow. For example, this.index 2 against another.index 5 returns -1,
        // which places this first. Equal indexes return 0 even when every other field differs.
        if (another.getIndex() > getIndex()) {
            return -1;
        } else if (another.getIndex() < getIndex()) {
            return 1;
        }
        return 0;
    }
}
