/*
 * Moves rows of the AccountDetail table between the local SQLite database and JSON for syncing,
 * always limited to the user from CommonUtils.getCurrentUserId(). The three get methods pick rows
 * with isUpdate 0 and an updateState of 0, 1 or 2 and turn them into JSON arrays. mergeDetails and
 * removeDetails apply incoming JSON; rows written by mergeDetails get isUpdate 1, so those queries
 * skip them. Account links travel as account uuids and are translated through UserAccountDao both
 * ways, so a detail whose account uuid is not yet in UserAccount is stored with accountId -1.
 */
package com.lanvolin.squirrelaccountbook.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountDetailDao {
    /**
     * Marked volatile so the double-checked locking in getInstance hands other threads a fully
     * built object.
     */
    private static volatile AccountDetailDao instance;
    private String tableName = "AccountDetail";
    /**
     * Both helpers are taken from their own singletons once, when this singleton is built.
     * tableOperator is used for the existsByUuid, insert2, update2 and deleteRecords calls, and
     * dbHelper supplies the database for the direct queries.
     */
    private AccountDao2 tableOperator = AccountDao2.getInstance();
    private DatabaseManager dbHelper = DatabaseManager.getInstance();

    private AccountDetailDao() {

    }

    /**
     * Lazy singleton. The first unsynchronized check keeps later calls lock-free. The second check
     * inside the lock stops two threads that both saw null from creating two instances.
     */
    public static AccountDetailDao getInstance() {
        if (instance == null) {
            synchronized (AccountDetailDao.class) {
                if (instance == null) {
                    instance = new AccountDetailDao();
                }
            }
        }
        return instance;
    }

    /**
     * Collects the current user's rows with isUpdate 0 and updateState 0, and maps each one to the
     * JSON keys mergeDetails reads back: textInfo goes out as comment, localCreateTime as
     * insertTime, and accountId as the account's uuid. photo is always sent as an empty string.
     * Example: user id 7 gives the arguments {"0", "7", "0"}.
     */
    public JSONArray getUnsyncedInserts() {
        SQLiteDatabase database = dbHelper.acquireDatabase();
        JSONArray arr = new JSONArray();
        String finalSql = "";
        finalSql += "isUpdate=? and userId=? and updateState=?";
        // Concatenating with "" turns the int id into the string form that selection arguments
        // need.
        String userId = CommonUtils.getCurrentUserId() + "";
        String[] param = new String[]{"0", userId, "0"};
        Cursor queryResult = database.query(tableName, null, finalSql, param, null, null, null, null);
        while (queryResult.moveToNext()) {
            JSONObject object = new JSONObject();
            try {
                object.put("type", queryResult.getInt(queryResult.getColumnIndex("type")));
                object.put("money", queryResult.getString(queryResult.getColumnIndex("money")));
                object.put("photo", "");
                object.put("comment", queryResult.getString(queryResult.getColumnIndex("textInfo")));
                object.put("bindName", queryResult.getString(queryResult.getColumnIndex("bindName")));
                object.put("bindId", queryResult.getInt(queryResult.getColumnIndex("bindId")));
                // Swaps the local integer account id for that account's uuid. If no UserAccount
                // row has that id, getUuidById returns "".
                object.put("accountUuid", UserAccountDao.getInstance().getUuidById(queryResult.getInt(queryResult.getColumnIndex("accountId"))));
                object.put("uuid", queryResult.getString(queryResult.getColumnIndex("uuid")));
                object.put("updateTime", queryResult.getLong(queryResult.getColumnIndex("updateTime")));
                object.put("insertTime", queryResult.getLong(queryResult.getColumnIndex("localCreateTime")));
            } catch (JSONException exx) {
                exx.printStackTrace();
            }
            arr.put(object);
        }
        queryResult.close();
        return arr;
    }

    /**
     * Same mapping as getUnsyncedInserts, but it selects updateState 1. A row has a single
     * updateState, so it can appear in only one of the two arrays.
     */
    public JSONArray getUnsyncedUpdates() {
        SQLiteDatabase database = dbHelper.acquireDatabase();
        JSONArray arr = new JSONArray();
        String finalSql = "";
        finalSql += "isUpdate=? and userId=? and updateState=?";
        String userId = CommonUtils.getCurrentUserId() + "";
        String[] param = new String[]{"0", userId, "1"};
        Cursor queryResult = database.query(tableName, null, finalSql, param, null, null, null, null);
        while (queryResult.moveToNext()) {
            JSONObject object = new JSONObject();
            try {
                object.put("type", queryResult.getInt(queryResult.getColumnIndex("type")));
                object.put("money", queryResult.getString(queryResult.getColumnIndex("money")));
                object.put("photo", "");
                object.put("comment", queryResult.getString(queryResult.getColumnIndex("textInfo")));
                object.put("bindName", queryResult.getString(queryResult.getColumnIndex("bindName")));
                object.put("bindId", queryResult.getInt(queryResult.getColumnIndex("bindId")));
                object.put("accountUuid", UserAccountDao.getInstance().getUuidById(queryResult.getInt(queryResult.getColumnIndex("accountId"))));
                object.put("uuid", queryResult.getString(queryResult.getColumnIndex("uuid")));
                object.put("updateTime", queryResult.getLong(queryResult.getColumnIndex("updateTime")));
                object.put("insertTime", queryResult.getLong(queryResult.getColumnIndex("localCreateTime")));
            } catch (JSONException exx) {
                exx.printStackTrace();
            }
            arr.put(object);
        }
        queryResult.close();
        return arr;
    }

    /**
     * Returns only updateTime and uuid for pending rows with updateState 2. The projection order
     * fixes the indexes read below: 0 is updateTime and 1 is uuid.
     */
    public JSONArray getDeletedRecords() {
        SQLiteDatabase database = dbHelper.acquireDatabase();
        JSONArray arr = new JSONArray();
        String finalSql = "";
        finalSql += "isUpdate =? and userId =? and updateState =?";
        String userId = CommonUtils.getCurrentUserId() + "";
        String[] param = new String[]{
                "0",
                userId,
                "2"
        };
        Cursor queryResult = database.query(tableName, new String[]{"updateTime", "uuid"}, finalSql, param, null
                , null, null, null);
        while (queryResult.moveToNext()) {
            JSONObject object = new JSONObject();
            try {
                object.put("updateTime", queryResult.getLong(0));
                object.put("uuid", queryResult.getString(1));
            } catch (JSONException exx) {
                exx.printStackTrace();
            }
            arr.put(object);
        }
        queryResult.close();
        return arr;
    }

    /**
     * For each incoming object, it updates the local row with the same uuid or inserts a new one.
     * The opt getters fill absent keys with "", 0 or 0L, so a missing updateTime is stored as 0.
     * getJSONObject throws when an element is not an object; that ends the whole loop, and the
     * elements before it stay written.
     */
    public void mergeDetails(JSONArray arr) {
        try {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jsonObject = arr.getJSONObject(i);
                if (tableOperator.existsByUuid("AccountDetail", jsonObject.optString("uuid"))) {
                    //update record
                    ContentValues values = new ContentValues();
                    // Maps the incoming account uuid back to a local id. An unknown uuid gives -1.
                    values.put("accountId", UserAccountDao.getInstance().getIdByUuid(jsonObject.optString("accountUuid")));
                    values.put("type", jsonObject.optInt("type"));
                    values.put("userId", CommonUtils.getCurrentUserId());
                    values.put("bindId", jsonObject.optInt("bindId"));
                    values.put("bindName", jsonObject.optString("bindName"));
                    values.put("money", jsonObject.optString("money"));
                    values.put("localCreateTime", jsonObject.optLong("insertTime"));
                    values.put("textInfo", jsonObject.optString("comment"));
                    values.put("localImagePath", "");
                    values.put("remoteImagePath", jsonObject.optString("photo"));
                    values.put("isDel", 0);
                    // isUpdate 1 keeps the merged row out of the isUpdate 0 queries above, so it
                    // is not reported back as a local change.
                    values.put("isUpdate", 1);
                    values.put("updateTime", jsonObject.optLong("updateTime"));
                    values.put("updateState", 1);
                    values.put("uuid", jsonObject.optString("uuid"));
                    // The selection lets the update through only when the stored updateTime is
                    // null or not later than the incoming one. Example: stored 1500 with incoming
                    // 1200 leaves the row unchanged, while incoming 1800 overwrites it.
                    tableOperator.update2(tableName, values, "uuid=? and (updateTime<=? or updateTime is null)",
                            new String[]{jsonObject.optString("uuid"), jsonObject.optLong("updateTime") + ""});
                } else {
                    //insert record
                    ContentValues values = new ContentValues();
                    values.put("accountId", UserAccountDao.getInstance().getIdByUuid(jsonObject.optString("accountUuid")));
                    values.put("type", jsonObject.optInt("type"));
                    values.put("userId", CommonUtils.getCurrentUserId());
                    values.put("bindId", jsonObject.optInt("bindId"));
                    values.put("bindName", jsonObject.optString("bindName"));
                    values.put("money", jsonObject.optString("money"));
                    values.put("localCreateTime", jsonObject.optLong("insertTime"));
                    values.put("textInfo", jsonObject.optString("comment"));
                    values.put("localImagePath", "");
                    values.put("remoteImagePath", jsonObject.optString("photo"));
                    values.put("isDel", 0);
                    values.put("isUpdate", 1);
                    values.put("updateTime", jsonObject.optLong("updateTime"));
                    // A newly inserted row gets updateState 0, where the update branch writes 1.
                    values.put("updateState", 0);
                    values.put("uuid", jsonObject.optString("uuid"));
                    tableOperator.insert2(tableName, values);
                }
            }
        } catch (JSONException exx) {
            exx.printStackTrace();
        }
    }

    /**
     * Deletes every local row whose uuid matches an element. Elements without a uuid key are
     * skipped. A non-object element throws and stops the loop after the earlier deletions.
     */
    public void removeDetails(JSONArray arr) {
        try {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jsonObject = arr.getJSONObject(i);
                if (jsonObject != null && jsonObject.has("uuid")) {
                    tableOperator.deleteRecords(tableName, "uuid=?", new String[]{jsonObject.optString("uuid")});
                }
            }
        } catch (JSONException exx) {
            exx.printStackTrace();
        }
    }

    /**
     * Counts all pending rows of the current user, whatever their updateState, by taking the
     * number of rows in the cursor. It returns 0 when nothing matches or the cursor is null.
     */
    public int countUnsynced() {
        SQLiteDatabase database = dbHelper.acquireDatabase();
        String finalSql = "";
        finalSql += "isUpdate =? and userId =?";
        String userId = CommonUtils.getCurrentUserId() + "";
        String[] param = new String[]{
                "0",
                userId + ""
        };

        Cursor queryResult = database.query(tableName, new String[]{"isUpdate"}, finalSql, param, null
                , null, null, null);
        int unSyncedCount = 0;
        if (queryResult != null) {
            if (queryResult.getCount() == 0) {
                //all synced
                queryResult.close();
            } else {
                unSyncedCount = queryResult.getCount();
                queryResult.close();
            }
        }
        return unSyncedCount;
    }

    /**
     * Lists uuid and updateTime for all of the current user's rows, whatever their sync flags. If
     * a put fails, the cursor is closed and the array built so far is returned.
     */
    public JSONArray getUuidUpdateTimes() {
        SQLiteDatabase database = dbHelper.acquireDatabase();
        JSONArray arr = new JSONArray();
        String finalSql = "";
        finalSql += "userId =?";
        String userId = CommonUtils.getCurrentUserId() + "";
        String[] param = new String[]{userId};

        Cursor queryResult = database.query(tableName, new String[]{"uuid", "updateTime"}, finalSql, param, null
                , null, null, null);
        try {
            while (queryResult.moveToNext()) {
                JSONObject object = new JSONObject();
                object.put("uuid", queryResult.getString(0));
                object.put("updateTime", queryResult.getLong(1));
                arr.put(object);
            }
            queryResult.close();
        } catch (JSONException exx) {
            queryResult.close();
            exx.printStackTrace();
        }
        return arr;
    }
}
