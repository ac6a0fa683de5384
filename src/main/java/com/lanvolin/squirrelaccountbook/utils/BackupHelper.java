package com.lanvolin.squirrelaccountbook.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.lanvolin.squirrelaccountbook.database.DatabaseManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Local backup of info_db to <external storage>/Songshu/Backup/info_db, and restore from it.
 */
public class BackupHelper {
    private Context context;
    private File backupFile;

    public BackupHelper(Context context) {
        this.context = context;
        backupFile = new File(Environment.getExternalStorageDirectory(), "/Songshu/Backup/info_db");
    }

    /**
     * Copies the database file over the backup file. The checkpoint first moves rows still in
     * the write-ahead log into the file; without WAL it does nothing.
     */
    public void backup() {
        SQLiteDatabase db = DatabaseManager.getInstance().acquireDatabase();
        Cursor cursor = db.rawQuery("PRAGMA wal_checkpoint(FULL)", null);
        cursor.moveToFirst();
        cursor.close();

        backupFile.getParentFile().mkdirs();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(context.getDatabasePath("info_db"));
            out = new FileOutputStream(backupFile);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the rows of every table that the backup shares with the database by the backup's
     * rows, in one transaction. The copy goes through SQL on the connection DatabaseManager keeps
     * open, so every DAO sees the restored rows at once. Does nothing without a backup.
     */
    public void reset() {
        if (!backupFile.exists()) {
            return;
        }
        SQLiteDatabase db = DatabaseManager.getInstance().acquireDatabase();
        try {
            // ATTACH is refused inside a transaction, so it comes first.
            db.execSQL("ATTACH DATABASE ? AS backup", new Object[]{backupFile.getAbsolutePath()});
            try {
                db.beginTransaction();
                try {
                    List<String> tables = new ArrayList<String>();
                    Cursor cursor = db.rawQuery("SELECT name FROM backup.sqlite_master WHERE type='table'"
                            + " AND name NOT LIKE 'sqlite_%' AND name<>'android_metadata'"
                            + " AND name IN (SELECT name FROM main.sqlite_master WHERE type='table')", null);
                    while (cursor.moveToNext()) {
                        tables.add(cursor.getString(0));
                    }
                    cursor.close();
                    for (String table : tables) {
                        db.execSQL("DELETE FROM main.\"" + table + "\"");
                        db.execSQL("INSERT INTO main.\"" + table + "\" SELECT * FROM backup.\"" + table + "\"");
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } finally {
                db.execSQL("DETACH DATABASE backup");
            }
        } catch (Exception e) {
            // A failed copy rolls back and leaves the rows as they were.
            e.printStackTrace();
        }
    }
}
