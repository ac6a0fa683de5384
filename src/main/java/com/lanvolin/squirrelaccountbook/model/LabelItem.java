/*
 * Holds one label's text, an int count and an int state as plain mutable fields with no logic; it
 * is not Serializable, so it cannot go through Java serialization as it stands.
 */
package com.lanvolin.squirrelaccountbook.model;

/**
 * One remark label (LABLE.Content) with its use count and selection state.
 */
public class LabelItem {
    private String content;
    private int count;
    private int state;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
