/*
 * One display row of the wallet list, with no behaviour beyond its getters and setters. Unlike the
 * other models it is not Serializable, so it cannot go into an Intent as a Serializable extra.
 */
package com.lanvolin.squirrelaccountbook.model;

/**
 * One row of the wallet list: an account (type 0) or a debt row (type 1); image is a drawable id.
 */
public class AccountSummary {
    private int _id;
    private String name;
    private int type;
    /**
     * Although it holds a drawable id, it is stored as a String and must be parsed before being
     * used as a resource id.
     */
    private String image;
    /**
     * The amount is a String, like the other models' amounts, so callers parse it before doing
     * arithmetic.
     */
    private String money;
    private String hint;
    private int userId;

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
