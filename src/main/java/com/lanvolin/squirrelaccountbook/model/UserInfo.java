/*
 * Holds the signed-in user's profile and settings (contact details, credentials, image paths,
 * token, backup options and sync flags) and keeps one cached current user in a static field.
 * getCurUserInfo loads that user lazily by reading the stored id under the preference key
 * curUserAccout and asking UserDao for the row. setCurUserInfo replaces the cache and persists
 * both the user and its id. updateCurUserInfo reloads from the database, but only once a user has
 * been cached. All three share the static field and the same preference key, so they should be
 * used together rather than writing the key directly.
 */
package com.lanvolin.squirrelaccountbook.model;

import android.content.Context;

import com.lanvolin.squirrelaccountbook.database.UserDao;
import com.lanvolin.squirrelaccountbook.utils.SharedPrefsUtil;

import java.io.Serializable;

/**
 * 当前用户对象
 */
public class UserInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String mobile;
    private String password;
    private String name;
    private String romoteImagePath;
    private String localImagePath;
    private String userToken;
    private String email;
    private int autoSend;
    private long backupTime;
    /**
     * GRPAssword starts as an empty string rather than null, and autoBackup and wifiBackup start
     * at 0 and 1, so a fresh instance has these defaults before any setter runs.
     */
    private String GRPAssword = "";
    private int autoBackup = 0;
    private int wifiBackup = 1;
    private int isChecked;
    private int isUpdate;
    private int isUpdateImage;
    private int isDownLoad;

    public int getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(int isChecked) {
        this.isChecked = isChecked;
    }

    public int getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(int isUpdate) {
        this.isUpdate = isUpdate;
    }

    public int getIsUpdateImage() {
        return isUpdateImage;
    }

    public void setIsUpdateImage(int isUpdateImage) {
        this.isUpdateImage = isUpdateImage;
    }

    public int getIsDownLoad() {
        return isDownLoad;
    }

    public void setIsDownLoad(int isDownLoad) {
        this.isDownLoad = isDownLoad;
    }

    public int getAutoBackup() {
        return autoBackup;
    }

    public void setAutoBackup(int autoBackup) {
        this.autoBackup = autoBackup;
    }

    public int getWifiBackup() {
        return wifiBackup;
    }

    public void setWifiBackup(int wifiBackup) {
        this.wifiBackup = wifiBackup;
    }

    public long getBackupTime() {
        return backupTime;
    }

    public void setBackupTime(long backupTime) {
        this.backupTime = backupTime;
    }

    public String getGRPAssword() {
        return GRPAssword;
    }

    public void setGRPAssword(String GRPAssword) {
        this.GRPAssword = GRPAssword;
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "id=" + id +
                ", mobile='" + mobile + '\'' +
                ", password='" + password + '\'' +
                ", name='" + name + '\'' +
                ", romoteImagePath='" + romoteImagePath + '\'' +
                ", localImagePath='" + localImagePath + '\'' +
                ", userToken='" + userToken + '\'' +
                ", email='" + email + '\'' +
                ", autoSend=" + autoSend +
                ", backupTime=" + backupTime +
                ", GRPAssword='" + GRPAssword + '\'' +
                ", autoBackup=" + autoBackup +
                ", wifiBackup=" + wifiBackup +
                ", isChecked=" + isChecked +
                ", isUpdate=" + isUpdate +
                ", isUpdateImage=" + isUpdateImage +
                ", isDownLoad=" + isDownLoad +
                '}';
    }

    public String getRomoteImagePath() {
        return romoteImagePath;
    }

    public void setRomoteImagePath(String romoteImagePath) {
        this.romoteImagePath = romoteImagePath;
    }

    public String getLocalImagePath() {
        return localImagePath;
    }

    public void setLocalImagePath(String localImagePath) {
        this.localImagePath = localImagePath;
    }

    public int getAutoSend() {
        return autoSend;
    }

    public void setAutoSend(int autoSend) {
        this.autoSend = autoSend;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    /**
     * Process-wide cache of the current user, shared by the three static methods below; only
     * setCurUserInfo can clear it, by passing null.
     */
    private static UserInfo current;
    //获取当前用户

    public static UserInfo getCurUserInfo(Context context) {
        // While the cache is null, every call performs a lookup. If no id was stored, -1 is passed
        // to findById. Whatever findById returns is cached; if that is null, the next call looks
        // it up again.
        if (current == null) {
            int id = SharedPrefsUtil.getInstance(context).getInt("curUserAccout", -1);
            current = UserDao.getInstance().findById(id);
        }
        return current;
    }

    public static UserInfo updateCurUserInfo(Context context) {
        // Returns null without reading storage when nothing is cached, so calling this before
        // getCurUserInfo or setCurUserInfo never loads a user.
        if (current == null) {
            return null;
        }
        int id = SharedPrefsUtil.getInstance(context).getInt("curUserAccout", -1);
        current = UserDao.getInstance().findById(id);
        return current;

    }

    //设置当前用户
    public static void setCurUserInfo(Context context, UserInfo userInfo) {
        // The cache is replaced before saving, so later getCurUserInfo calls return this same
        // instance instead of reloading it from the database.
        current = userInfo;
        UserDao dao = UserDao.getInstance();
        if (userInfo != null) {
            // Saves the user row and then stores its id, so the next lazy load after a restart
            // finds the same user.
            dao.saveUser(userInfo);
            SharedPrefsUtil.getInstance(context).putInt2("curUserAccout", userInfo.getId());
        } else {
            SharedPrefsUtil.getInstance(context).putString2("curUserAccout", null);
        }
    }


}
