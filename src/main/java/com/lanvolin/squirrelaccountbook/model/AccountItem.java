/*
 * Holds one picker photo's state in four plain fields. Being Serializable, it can be placed in an
 * Intent extra.
 */
package com.lanvolin.squirrelaccountbook.model;

import java.io.Serializable;

/**
 * One photo of the picker: its media id, its path and whether it is chosen.
 */
public class AccountItem implements Serializable {
    private int image_id;
    /**
     * The two paths are kept side by side, and each getter returns its path unchanged.
     */
    private String path_absolute;
    private String path_file;
    /**
     * Defaults to false, so a new item starts unchosen until setChoose(true) is called.
     */
    private boolean choose;

    public int getImage_id() {
        return image_id;
    }

    public void setImage_id(int image_id) {
        this.image_id = image_id;
    }

    public String getPath_absolute() {
        return path_absolute;
    }

    public void setPath_absolute(String path_absolute) {
        this.path_absolute = path_absolute;
    }

    public String getPath_file() {
        return path_file;
    }

    public void setPath_file(String path_file) {
        this.path_file = path_file;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
