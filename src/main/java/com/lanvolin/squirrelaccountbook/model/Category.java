/*
 * Carries one category's values in private fields with matching getters and setters and no logic,
 * so the codes listed for usertype and type are not enforced and any int is stored. It is
 * Serializable without a declared serialVersionUID, so changing its fields changes the derived
 * version and breaks reading instances serialized before.
 */
package com.lanvolin.squirrelaccountbook.model;

import java.io.Serializable;

/**
 * One CATEGORY row. usertype: 0 system, 1 user, 2 the "add" placeholder; type: 0 expense, 1 income.
 */
public class Category implements Serializable {
    private int id;
    private String name;
    /**
     * Both image values are plain strings; nothing here resolves or checks them, so a wrong one
     * only shows up where it is looked up.
     */
    private String imageRes;
    private String imageSelRes;
    private String uuid;
    private int isDel;
    private int userId;
    private int usertype;
    private int type;
    private int isUpdate;
    private int updateState;
    /**
     * Both times are longs that read 0 until set, and this class fixes no unit or clock for them.
     */
    private long updateTime;
    private long createTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageRes() {
        return imageRes;
    }

    public void setImageRes(String imageRes) {
        this.imageRes = imageRes;
    }

    public String getImageSelRes() {
        return imageSelRes;
    }

    public void setImageSelRes(String imageSelRes) {
        this.imageSelRes = imageSelRes;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUsertype() {
        return usertype;
    }

    public void setUsertype(int usertype) {
        this.usertype = usertype;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(int isUpdate) {
        this.isUpdate = isUpdate;
    }

    public int getUpdateState() {
        return updateState;
    }

    public void setUpdateState(int updateState) {
        this.updateState = updateState;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
