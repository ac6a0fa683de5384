/*
 * Serializable bean for one automatically recorded entry: its id, owning user, a bound id, the
 * amount and time type kept as strings, and the category's image and name. It has only accessors
 * and a toString, with no validation or conversion, so callers must parse money themselves.
 */
package com.lanvolin.squirrelaccountbook.model;

import java.io.Serializable;

/**
 * 自记一笔模型
 */
public class AutoAccountListInfo implements Serializable {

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

    public String getCategotyImage() {
        return categotyImage;
    }

    public void setCategotyImage(String categotyImage) {
        this.categotyImage = categotyImage;
    }

    public String getTimeType() {
        return timeType;
    }

    public void setTimeType(String timeType) {
        this.timeType = timeType;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    private int _id;
    private int userId;
    private int bindId;
    /**
     * Amount kept as text and never parsed here, so any format, or null, passes through unchanged.
     */
    private String money;
    private String categotyImage;
    private String timeType;
    private String categoryName;

    @Override
    public String toString() {
        // categoryName is printed without quotes, unlike the other string fields.
        return "AutoAccountListInfo{" +
                "_id=" + _id +
                ", userId=" + userId +
                ", bindId=" + bindId +
                ", money='" + money + '\'' +
                ", categotyImage='" + categotyImage + '\'' +
                ", timeType='" + timeType + '\'' +
                ", categoryName=" + categoryName +
                '}';
    }
}
