/*
 * Lazily created singleton over the app's default SharedPreferences. Its typed getters fall back
 * to a default, and its setters write each change immediately. The instance keeps the preferences
 * from the first context passed to getInstance; contexts passed later are ignored.
 */
package com.lanvolin.squirrelaccountbook.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPrefsUtil {
    public static SharedPrefsUtil instance;
    private SharedPreferences preferences;

    private SharedPrefsUtil() {}

    /**
     * synchronized so two threads cannot both see null and build separate instances.
     */
    public synchronized static SharedPrefsUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPrefsUtil();
            instance.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return instance;
    }

    /**
     * commit() writes synchronously and blocks until the change is stored; every put and remove
     * here does the same.
     */
    public void putString2(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    /**
     * A missing key gives an empty string, just as getBoolean(key) gives false.
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }
    public String getString(String key, String def) {
        return preferences.getString(key,def);
    }
    public void putBoolean2(String key, Boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public long getLong(String key, long defvalue) {
        return preferences.getLong(key, defvalue);
    }

    public boolean getBoolean(String key, boolean defvalue) {
        return preferences.getBoolean(key, defvalue);
    }

    public void remove(String key){
        preferences.edit().remove(key).commit();
    }

    public void putInt2(String key ,int value){
        preferences.edit().putInt(key, value).commit();
    }
    public int getInt(String key,int defval){
        return preferences.getInt(key, defval);

    }

    /**
     * Does the same as remove.
     */
    public void removeEntry(String key) {
        preferences.edit().remove(key).commit();
    }
    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

}
