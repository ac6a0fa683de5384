/*
 * Extends Account3 with display fields for one entry in a record list: category name and image,
 * book name and a state value. It also carries header data (a time, an array of amounts and an
 * index) for when the entry heads a group. toString appends Account3's own string after these
 * fields.
 */
package com.lanvolin.squirrelaccountbook.model;

import java.io.Serializable;

/**
 * 此类继承Account3
 * 用来显示或者保存记一笔的信息
 */
public class AccountListInfo extends Account3 implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * headTime is a long, but toString wraps it in quotes the same way it wraps the string fields.
     */
    private long headTime;
    private String categoryname;
    private String categoryImage;
    private String bookname;
    private int state;
    /**
     * Amounts shown with a header, stored by reference. Because it is a plain array, toString
     * prints its type and identity hash rather than its values.
     */
    private double[] headmonry;
    //自定义头部的index
    private int headIndex;

    public double[] getHeadmonry() {
        return headmonry;
    }

    public void setHeadmonry(double[] headmonry) {
        this.headmonry = headmonry;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getCategoryname() {
        return categoryname;
    }

    public void setCategoryname(String categoryname) {
        this.categoryname = categoryname;
    }

    public String getBookname() {
        return bookname;
    }

    public void setBookname(String bookname) {
        this.bookname = bookname;
    }

    public long getHeadTime() {
        return headTime;
    }

    public void setHeadTime(long headTime) {
        this.headTime = headTime;
    }

    public int getHeadIndex() {
        return headIndex;
    }

    public void setHeadIndex(int headIndex) {
        this.headIndex = headIndex;
    }

    @Override
    public String toString() {
        return "AccountListInfo{" +
                "headTime='" + headTime + '\'' +
                ", categoryname='" + categoryname + '\'' +
                ", categoryImage='" + categoryImage + '\'' +
                ", bookname='" + bookname + '\'' +
                ", state=" + state +
                ", headmonry=" + headmonry +
                ", headIndex=" + headIndex +
                "} " + super.toString();
    }
}
