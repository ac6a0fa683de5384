/*
 * Keeps one process-wide manager that hands out the writable database from a DatabaseHelper.
 * initialize must run before getInstance, which otherwise throws, and later initialize calls are
 * ignored.
 */
package com.lanvolin.squirrelaccountbook.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {

    private AtomicInteger openCount = new AtomicInteger();

    private static DatabaseManager instance;
    private static DatabaseHelper opener;
    private SQLiteDatabase database;

    public static synchronized void initialize(DatabaseHelper opener_) {

        if (instance == null) {

            instance = new DatabaseManager();
            opener = opener_;

        }
    }

    public static synchronized DatabaseManager getInstance() {

        if (instance == null) {

            throw new IllegalStateException(DatabaseManager.class.getSimpleName() + " is not " +
                    "initialized, call initializeInstance(..) method first.");
        }

        return instance;
    }

    /**
     * Each call increments openCount. Only the call that takes it from 0 to 1 opens the database;
     * later calls return the cached handle.
     */
    public synchronized SQLiteDatabase acquireDatabase() {
        // only the first caller opens the database
        if (openCount.incrementAndGet() == 1) {
            database = opener.getWritableDatabase();
        }
        return database;
    }



}
