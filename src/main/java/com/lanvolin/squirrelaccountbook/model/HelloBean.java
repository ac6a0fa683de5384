/*
 * Holds one greeting-screen entry: text, a remote image URL with a local copy path, a link, the
 * owning user and an insert time. Only the local image path is normalized. Its getter returns an
 * empty string instead of null, so callers can test it with isEmpty without a null check.
 */
package com.lanvolin.squirrelaccountbook.model;

/**
 * Hello界面数据模型
 */
public class HelloBean {
    /**
     * id has a setter but no getter, and toString leaves it out.
     */
    private int id;
    private int userId;
    private String textInfo;
    private String imageUrl;
    private String localImageUrl;
    private String link;
    private long insertTime;

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getTextInfo() {
        return textInfo;
    }

    public void setTextInfo(String textInfo) {
        this.textInfo = textInfo;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLocalImageUrl() {
        return localImageUrl == null ? "" : localImageUrl;
    }

    public void setLocalImageUrl(String localImageUrl) {
        this.localImageUrl = localImageUrl;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public String toString() {
        return "HelloBean{" +
                "userId=" + userId +
                ", textInfo='" + textInfo + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", localImageUrl='" + localImageUrl + '\'' +
                ", link='" + link + '\'' +
                ", insertTime=" + insertTime +
                '}';
    }
}
