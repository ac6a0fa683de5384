/*
 * Registers a content provider whose operations return fixed answers and never read or write data:
 * query and insert return null, delete and update report zero rows, and getType returns an empty
 * string.
 */
package com.lanvolin.squirrelaccountbook.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;

public class SquirrelAccountProvider extends ContentProvider {
    /**
     * Address other code can use to refer to this provider's data; none of the methods here look
     * at the uri they are given.
     */
    public static final Uri contentUri = Uri.parse("content://com.lanvolin.squirrelaccountbook.provider/data");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return new String();
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
