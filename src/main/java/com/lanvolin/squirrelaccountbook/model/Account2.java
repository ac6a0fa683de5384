/*
 * Holds the columns of one wallet account as plain fields with getters and setters and no logic of
 * its own. Because it implements Serializable, an instance can be put into an Intent or a Bundle
 * as a Serializable extra.
 */
package com.lanvolin.squirrelaccountbook.model;

import java.io.Serializable;

/**
 * One UserAccount row: a wallet account (cash, card, ...) that records and flows are booked to.
 */
public class Account2 implements Serializable {
    /**
     * Local row id.
     */
    private int _id;
    private String name;
    private int userId;
    private String image;
    private String image_s;
    /**
     * An account type value; this class defines no constants for it and checks no range.
     */
    private int type;
    private int isReckon;
    /**
     * isDel, isUpdate, updateTime, updateState and uuid carry deletion and sync state. The loan
     * screen soft-deletes AccountDetail rows by setting columns of the same names: isDel to 1,
     * isUpdate to 0 and updateTime to now.
     */
    private int isDel;
    private int isUpdate;
    private long updateTime;
    private int updateState;
    private String uuid;
    private int accountIndex;
    /**
     * Creation time, read and written as a long.
     */
    private long localCreateTime;
    private String company;
    private String cardNumber;
    private String currency;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage_s() {
        return image_s;
    }

    public void setImage_s(String image_s) {
        this.image_s = image_s;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsReckon() {
        return isReckon;
    }

    public void setIsReckon(int isReckon) {
        this.isReckon = isReckon;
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

    public void setAccountIndex(int accountIndex) {
        this.accountIndex = accountIndex;
    }

    public long getLocalCreateTime() {
        return localCreateTime;
    }

    public void setLocalCreateTime(long localCreateTime) {
        this.localCreateTime = localCreateTime;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
