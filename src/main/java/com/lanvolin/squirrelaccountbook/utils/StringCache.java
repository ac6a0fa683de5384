/*
 * Process-wide static map from integer keys to strings, shared by all callers. get returns the
 * stored value, even a null one, when the key exists, and the given default otherwise.
 */
package com.lanvolin.squirrelaccountbook.utils;

import android.annotation.SuppressLint;

import java.util.HashMap;

public class StringCache {

    /**
     * Silences the lint hint to use SparseArray for int keys.
     */
    @SuppressLint("UseSparseArrays")
    private static HashMap<Integer, String> cache = new HashMap<>();

    public static String get(int key, String defval){
        if(cache != null && cache.containsKey(key)){
           return cache.get(key);
        }
        return defval;
    }

    public static void put(Integer key, String value){
        cache.put(key, value);
    }

    public static void clear(){
        cache.clear();
    }

}
