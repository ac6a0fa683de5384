/*
 * Holds one login profile's id, nickname, photo URL and type as strings with plain getters and
 * setters and no checks; type is a String rather than an int code, so comparisons on it need
 * equals. It is Serializable with no declared serialVersionUID.
 */
package com.lanvolin.squirrelaccountbook.model;

import java.io.Serializable;

/**
 * The profile of a third-party login (QQ or WX): open id, nickname and photo.
 */
public class UserInfo2 implements Serializable {
    private String opinId;
    private String nickName;
    private String photoUrl;
    private String type;

    public String getOpinId() {
        return opinId;
    }

    public void setOpinId(String opinId) {
        this.opinId = opinId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
