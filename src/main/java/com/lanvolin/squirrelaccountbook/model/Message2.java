/*
 * Carries one message's values as private fields behind getters and setters, with no parsing or
 * checking: the link, goTo and imagePath strings are stored and read back exactly as given. It is
 * Serializable with no declared serialVersionUID, so its derived version follows the field list
 * and changes whenever a field is added, removed or retyped.
 */
package com.lanvolin.squirrelaccountbook.model;

import java.io.Serializable;

/**
 * One MESSAGE row: a message from the server.
 */
public class Message2 implements Serializable {
    private int _id;
    private int userId;
    /**
     * Two identifiers besides _id; nothing here keeps messageId, messageUuid and _id consistent
     * with each other.
     */
    private int messageId;
    private String messageUuid;
    private String title;
    private String content;
    private String imagePath;
    /**
     * Both are stored as raw strings; nothing here checks their form, so null or malformed values
     * pass through.
     */
    private String link;
    private String goTo;
    private int type;
    private long localCreateTime;
    /**
     * Int flags that read 0 until set; any value is accepted, not only 0 and 1.
     */
    private int isRead;
    private int isDel;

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

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getMessageUuid() {
        return messageUuid;
    }

    public void setMessageUuid(String messageUuid) {
        this.messageUuid = messageUuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getGoTo() {
        return goTo;
    }

    public void setGoTo(String goTo) {
        this.goTo = goTo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getLocalCreateTime() {
        return localCreateTime;
    }

    public void setLocalCreateTime(long localCreateTime) {
        this.localCreateTime = localCreateTime;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }
}
