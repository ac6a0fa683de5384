/*
 * Groups an album's name, paths and id with a list of AccountItem entries. getList returns and
 * setList stores the same list reference, so changes made through either are seen by every holder
 * of it. It is not Serializable, and the list is null until set.
 */
package com.lanvolin.squirrelaccountbook.model;

import java.util.List;

/**
 * One album of the photo picker with its photos.
 */
public class PhotoFolder {
    private int image_id;
    private String path_absolute;
    private String path_file;
    private String name_album;
    private List<AccountItem> list;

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

    public String getName_album() {
        return name_album;
    }

    public void setName_album(String name_album) {
        this.name_album = name_album;
    }

    public List<AccountItem> getList() {
        return list;
    }

    public void setList(List<AccountItem> list) {
        this.list = list;
    }
}
