/*
 * Keeps the current user's UserAccount rows in step with the server and translates accounts
 * between their local integer _id and their uuid. Rows with isUpdate 0 and updateState 0, 1 or 2
 * are exported as JSON. mergeAccounts and removeAccounts apply incoming JSON, and merged rows get
 * isUpdate 1 so they are not exported again. insertDefaultAccounts seeds five accounts for a user
 * who has none, with uuids built by CommonUtils.buildAccountKey; getCashAccountId rebuilds one of
 * those keys to find that row again. AccountDetailDao calls getUuidById and getIdByUuid to carry
 * account links through sync.
 */
package com.lanvolin.squirrelaccountbook.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvolin.squirrelaccountbook.model.Account2;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 操作用户账户信息
 */
public class UserAccountDao {
    /**
     * Marked volatile so the double-checked locking in getInstance hands other threads a fully
     * built object.
     */
    private static volatile UserAccountDao instance;
    private String tableName = "UserAccount";
    /**
     * Set once in the constructor from their own singletons and used for the rest of this object's
     * life.
     */
    private AccountDao2 tableOperator;
    private DatabaseManager dbHelper;

    private UserAccountDao() {
        tableOperator = AccountDao2.getInstance();
        dbHelper = DatabaseManager.getInstance();
    }

    /**
     * Lazy singleton. The unsynchronized first check keeps later calls lock-free. The second check
     * inside the lock stops two threads that both saw null from each creating an instance.
     */
    public static UserAccountDao getInstance() {
        if (instance == null) {
            synchronized (UserAccountDao.class) {
                if (instance == null) {
                    instance = new UserAccountDao();
                }
            }
        }
        return instance;
    }

    /**
     * Exports only the uuid and updateTime of the current user's pending rows with updateState 2.
     * Indexes 0 and 1 follow the projection order.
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
     * Exports pending rows with updateState 0 and renames columns to the JSON keys mergeAccounts
     * reads: isReckon becomes isCount, type becomes typeIndex, image_s becomes imageSelected,
     * localCreateTime becomes insertTime and accountIndex becomes orders. Example: user id 7
     * queries with {"0", "7", "0"}.
     */
    public JSONArray getUnsyncedInserts() {
        SQLiteDatabase database = dbHelper.acquireDatabase();
        JSONArray arr = new JSONArray();
        String finalSql = "";
        finalSql += "isUpdate =? and userId =? and updateState =?";
        String userId = CommonUtils.getCurrentUserId() + "";
        String[] param = new String[]{
                "0",
                userId,
                "0"
        };
        Cursor queryResult = database.query(tableName, null, finalSql, param, null
                , null, null, null);
        while (queryResult.moveToNext()) {
            JSONObject object = new JSONObject();
            try {
                object.put("isCount", queryResult.getInt(queryResult.getColumnIndex("isReckon")));
                object.put("typeIndex", queryResult.getInt(queryResult.getColumnIndex("type")));
                object.put("name", queryResult.getString(queryResult.getColumnIndex("name")));
                object.put("imageSelected", queryResult.getString(queryResult.getColumnIndex("image_s")));
                object.put("image", queryResult.getString(queryResult.getColumnIndex("image")));
                object.put("uuid", queryResult.getString(queryResult.getColumnIndex("uuid")));
                object.put("updateTime", queryResult.getLong(queryResult.getColumnIndex("updateTime")));
                object.put("insertTime", queryResult.getLong(queryResult.getColumnIndex("localCreateTime")));
                object.put("orders", queryResult.getInt(queryResult.getColumnIndex("accountIndex")));
            } catch (JSONException exx) {
                // A failed put prints the trace, and the incomplete object is still added to the
                // array.
                exx.printStackTrace();
            }
            arr.put(object);
        }
        queryResult.close();
        return arr;
    }

    /**
     * Same export as getUnsyncedInserts, for updateState 1. A row has a single updateState, so it
     * can appear in only one of these arrays.
     */
    public JSONArray getUnsyncedUpdates() {
        SQLiteDatabase database = dbHelper.acquireDatabase();
        JSONArray arr = new JSONArray();
        String finalSql = "";
        finalSql += "isUpdate =? and userId =? and updateState =?";
        String userId = CommonUtils.getCurrentUserId() + "";
        String[] param = new String[]{
                "0",
                userId,
                "1"
        };
        Cursor queryResult = database.query(tableName, null, finalSql, param, null
                , null, null, null);
        while (queryResult.moveToNext()) {
            JSONObject object = new JSONObject();
            try {
                object.put("isCount", queryResult.getInt(queryResult.getColumnIndex("isReckon")));
                object.put("typeIndex", queryResult.getInt(queryResult.getColumnIndex("type")));
                object.put("name", queryResult.getString(queryResult.getColumnIndex("name")));
                object.put("imageSelected", queryResult.getString(queryResult.getColumnIndex("image_s")));
                object.put("image", queryResult.getString(queryResult.getColumnIndex("image")));
                object.put("uuid", queryResult.getString(queryResult.getColumnIndex("uuid")));
                object.put("updateTime", queryResult.getLong(queryResult.getColumnIndex("updateTime")));
                object.put("insertTime", queryResult.getLong(queryResult.getColumnIndex("localCreateTime")));
                object.put("orders", queryResult.getInt(queryResult.getColumnIndex("accountIndex")));
            } catch (JSONException exx) {
                exx.printStackTrace();
            }
            arr.put(object);
        }
        queryResult.close();
        return arr;
    }

    /**
     * Seeds the default accounts only when the count query reports zero rows for the current user.
     * A count query without grouping yields one row, so the loop body runs once.
     */
    public void insertDefaultAccounts() {
        SQLiteDatabase database = dbHelper.acquireDatabase();
        String sql = "select Count(*) from UserAccount where userId=" + CommonUtils.getCurrentUserId();
        Cursor rawQuery = database.rawQuery(sql, null);
        if (rawQuery != null) {
            while (rawQuery.moveToNext()) {
                // seed the default accounts when the user has none yet
                if (rawQuery.getInt(0) == 0) {
                    int currentId = CommonUtils.getCurrentUserId();
                    String sql1 = "";
                    // Every seed row starts with isUpdate 0 and updateState 0, so
                    // getUnsyncedInserts will export it. Its updateTime is 0, its accountIndex is
                    // -1, and its uuid comes from buildAccountKey with the name literal and the
                    // user id. The five rows take type 0, 1, 2, 3 and 3 in order.
                    sql1 += "insert into " + tableName + " (name,userId,image,image_s,type,isReckon,isDel,isUpdate," +
                            "updateTime,updateState,uuid,accountIndex,localCreateTime) " +
                            "values " +
                            "('现金'," + currentId + "," +
                            "'zh_xianjin_h','zh_xianjin',0,0,0,0,0,0,'" + CommonUtils.buildAccountKey("现金", currentId) + "',-1," + System.currentTimeMillis() + ")";

                    // System.currentTimeMillis() is called separately for each statement, so the
                    // seeded localCreateTime values can differ by a few milliseconds.
                    String sql2 = "";
                    sql2 += "insert into " + tableName + " (name,userId,image,image_s,type,isReckon,isDel,isUpdate," +
                            "updateTime,updateState,uuid,accountIndex,localCreateTime) " +
                            "values " +
                            "('储蓄卡'," + currentId + "," +
                            "'zh_chuxuka_h'," +
                            "'zh_chuxuka',1,0,0,0,0,0,'" + CommonUtils.buildAccountKey("储蓄卡", currentId) + "',-1," + System.currentTimeMillis() + ")";

                    String sql3 = "";
                    sql3 += "insert into " + tableName + " (name,userId,image,image_s,type,isReckon,isDel,isUpdate," +
                            "updateTime,updateState,uuid,accountIndex,localCreateTime) " +
                            "values " +
                            "('信用卡'," + currentId + "," +
                            "'zh_xinyongka_h'," +
                            "'zh_xinyongka',2,0,0,0,0,0,'" + CommonUtils.buildAccountKey("信用卡", currentId) + "',-1," + System.currentTimeMillis() + ")";

                    String sql4 = "";
                    sql4 += "insert into " + tableName + " (name,userId,image,image_s,type,isReckon,isDel,isUpdate," +
                            "updateTime,updateState,uuid,accountIndex,localCreateTime) " +
                            "values " +
                            "('支付宝'," + currentId + "," +
                            "'zh_wangluo_h','zh_wangluo',3,0,0,0,0,0,'" + CommonUtils.buildAccountKey("支付宝", currentId) + "',-1," + System.currentTimeMillis() + ")";


                    // The fourth and fifth rows share type 3 and the image pair zh_wangluo_h and
                    // zh_wangluo; only their name and uuid differ.
                    String sql5 = "";
                    sql5 += "insert into " + tableName + " (name,userId,image,image_s,type,isReckon,isDel,isUpdate," +
                            "updateTime,updateState,uuid,accountIndex,localCreateTime) " +
                            "values " +
                            "('微信'," + currentId + "," +
                            "'zh_wangluo_h','zh_wangluo',3,0,0,0,0,0,'" + CommonUtils.buildAccountKey("微信", currentId) + "',-1," + System.currentTimeMillis() + ")";

                    database.execSQL(sql1);
                    database.execSQL(sql2);
                    database.execSQL(sql3);
                    database.execSQL(sql4);
                    database.execSQL(sql5);
                }
            }
            rawQuery.close();
        }
    }

    /**
     * Applies account JSON from the server: it updates the row with a matching uuid or inserts a
     * new one, and the opt getters turn absent keys into "" or 0. getJSONObject throws on a
     * non-object element, which stops the loop after the earlier elements are written.
     */
    public void mergeAccounts(JSONArray arr) {
        try {
            for (int i = 0; i < arr.length(); i++) {

                JSONObject jsonObject = arr.getJSONObject(i);

                if (tableOperator.existsByUuid("UserAccount", jsonObject.optString("uuid"))) {
                    //update account
                    ContentValues value = new ContentValues();
                    value.put("name", jsonObject.optString("name"));
                    // The owner is always set to the current local user, never to a value from the
                    // JSON.
                    value.put("userId", CommonUtils.getCurrentUserId());
                    value.put("image", jsonObject.optString("image"));
                    value.put("image_s", jsonObject.optString("imageSelected"));
                    value.put("type", jsonObject.optInt("typeIndex"));
                    value.put("isReckon", jsonObject.optInt("isCount"));
                    value.put("isDel", 0);
                    // isUpdate 1 keeps merged rows out of the pending exports and out of
                    // countUnsynced.
                    value.put("isUpdate", 1);
                    value.put("updateTime", jsonObject.optLong("updateTime"));
                    value.put("localCreateTime", jsonObject.optLong("insertTime"));
                    value.put("updateState", 1);
                    value.put("uuid", jsonObject.optString("uuid"));
                    value.put("accountIndex", jsonObject.optInt("orders"));
                    // The update applies only when the stored updateTime is null or not later than
                    // the incoming one. Example: a seeded row has updateTime 0, so any incoming
                    // time of 0 or more overwrites it; a row stored at 2000 is left alone by an
                    // incoming 1000.
                    tableOperator.update2(tableName, value, "uuid=? and (updateTime<=? or updateTime is null)",
                            new String[]{jsonObject.optString("uuid"), jsonObject.optLong("updateTime") + ""});
                } else {
                    //insert account
                    ContentValues value = new ContentValues();
                    value.put("name", jsonObject.optString("name"));
                    value.put("userId", CommonUtils.getCurrentUserId());
                    value.put("image", jsonObject.optString("image"));
                    value.put("image_s", jsonObject.optString("imageSelected"));
                    value.put("type", jsonObject.optInt("typeIndex"));
                    value.put("isReckon", jsonObject.optInt("isCount"));
                    value.put("isDel", 0);
                    value.put("isUpdate", 1);
                    value.put("updateTime", jsonObject.optLong("updateTime"));
                    value.put("localCreateTime", jsonObject.optLong("insertTime"));
                    // A newly inserted account gets updateState 0, where the update branch writes
                    // 1.
                    value.put("updateState", 0);
                    value.put("uuid", jsonObject.optString("uuid"));
                    value.put("accountIndex", jsonObject.optInt("orders"));
                    tableOperator.insert2(tableName, value);
                }
            }
        } catch (JSONException exx) {
            exx.printStackTrace();
        }
    }

    /**
     * Deletes each local row whose uuid matches an element, and skips elements that have no uuid
     * key. A non-object element throws and ends the loop after the earlier deletions.
     */
    public void removeAccounts(JSONArray arr) {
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
     * Returns how many of the current user's rows have isUpdate 0, whatever their updateState, by
     * counting the cursor's rows. It returns 0 when nothing matches or the cursor is null.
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
     * Returns uuid and updateTime for all of the user's rows, synced or not. If a put fails, the
     * cursor is closed and the partial array is returned.
     */
    public JSONArray getUuidUpdateTimes() {
        SQLiteDatabase database = dbHelper.acquireDatabase();
        JSONArray arr = new JSONArray();
        String finalSql = "";
        finalSql += "userId =?";
        String userId = CommonUtils.getCurrentUserId() + "";
        String[] param = new String[]{
                userId
        };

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

    /**
     * Returns the _id for a uuid, or -1 when no row matches; if several rows share the uuid, the
     * last one read wins. mergeDetails stores that -1 as accountId for unknown accounts.
     */
    public int getIdByUuid(String uuid) {
        SQLiteDatabase database = dbHelper.acquireDatabase();
        Cursor cursor = database.rawQuery("select _id from UserAccount where uuid=?", new String[]{uuid});
        int id = -1;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                id = cursor.getInt(0);
            }
            cursor.close();
        }
        return id;
    }

    /**
     * Builds an Account2 from the row with the given _id. It returns null when no row matches, and
     * if several rows match, the last one read replaces the earlier ones.
     */
    public Account2 getAccountById(int id) {
        SQLiteDatabase database = dbHelper.acquireDatabase();
        Cursor cursor = database.rawQuery("select * from UserAccount where _id=?", new String[]{id + ""});
        Account2 account = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                account = new Account2();
                account.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                account.setName(cursor.getString(cursor.getColumnIndex("name")));
                account.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
                account.setImage(cursor.getString(cursor.getColumnIndex("image")));
                account.setImage_s(cursor.getString(cursor.getColumnIndex("image_s")));
                account.setType(cursor.getInt(cursor.getColumnIndex("type")));
                account.setIsReckon(cursor.getInt(cursor.getColumnIndex("isReckon")));
                account.setIsDel(cursor.getInt(cursor.getColumnIndex("isDel")));
                account.setIsUpdate(cursor.getInt(cursor.getColumnIndex("isUpdate")));
                account.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
                account.setUpdateState(cursor.getInt(cursor.getColumnIndex("updateState")));
                account.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                account.setAccountIndex(cursor.getInt(cursor.getColumnIndex("accountIndex")));
                account.setLocalCreateTime(cursor.getLong(cursor.getColumnIndex("localCreateTime")));
                account.setCompany(cursor.getString(cursor.getColumnIndex("company")));
                account.setCardNumber(cursor.getString(cursor.getColumnIndex("cardNumber")));
                account.setCurrency(cursor.getString(cursor.getColumnIndex("currency")));
            }
            cursor.close();
        }
        return account;
    }

    /**
     * Returns the uuid for an _id, or "" when no row matches. The int is concatenated into the
     * SQL, so for example id 12 gives "select uuid from UserAccount where _id=12".
     */
    public String getUuidById(int id) {
        SQLiteDatabase database = dbHelper.acquireDatabase();
        String sql = "select uuid from UserAccount where _id=" + id;
        Cursor cursor = database.rawQuery(sql, null);
        String uuid = "";
        if (cursor != null) {
            while (cursor.moveToNext()) {
                uuid = cursor.getString(0);
            }
            cursor.close();
        }
        return uuid;
    }

    /**
     * Finds the first seeded account by rebuilding its uuid from the same name literal and current
     * user id that insertDefaultAccounts used. It returns -1 when that row is absent, for example
     * after removeAccounts deleted it.
     */
    public int getCashAccountId() {
        SQLiteDatabase database = dbHelper.acquireDatabase();
        Cursor cursor = database.rawQuery("select _id from UserAccount where uuid=?", new String[]{
                CommonUtils.buildAccountKey("现金",CommonUtils.getCurrentUserId())});
        int id = -1;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                id = cursor.getInt(0);
            }
            cursor.close();
        }
        return id;
    }
}
