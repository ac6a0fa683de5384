/*
 * Keeps the AUTOACCOUNT table of recurring entries in step with a remote copy, and derives
 * scheduled TASK rows from it. On the upload side, getters pick the current user's rows whose
 * isUpdate is 0 and turn them into JSON. Rows are split by updateState: 0 goes to
 * getPendingAccounts, 1 to getUnsyncedUpdates and 2 to getDeletedRecords. Local category, book and
 * account ids are swapped for uuids through the other DAOs. On the download side, importAccounts
 * maps uuids back to ids, inserts or overwrites by uuid, then wipes the user's TASK rows and
 * regenerates them from generateRecurrenceTimes for every entry with isDel 0. All access goes
 * through the single instance from getInstance and the shared DatabaseManager handle.
 */
package com.lanvolin.squirrelaccountbook.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvolin.squirrelaccountbook.model.AutoAccountInfo;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance; apart from the two helpers captured in the constructor it keeps no state
 * between calls.
 */
public class AutoAccountStore {
    /**
     * Table most queries and writes here target; getAccountById, getAccountByUuid,
     * getActiveAccounts and the existence check in importAccounts spell AUTOACCOUNT literally
     * instead, so a rename must touch those too.
     */
    private String tableName = "AUTOACCOUNT";

    private AccountDao2 accountDao;
    private DatabaseManager databaseManager;

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * object.
     */
    private static volatile AutoAccountStore instance;
    /**
     * Private so the only way in is getInstance; the DAO and database manager are fetched once
     * here and reused by every method.
     */
    private AutoAccountStore() {
        accountDao = AccountDao2.getInstance();
        databaseManager = DatabaseManager.getInstance();
    }
    public static AutoAccountStore getInstance() {
        // The outer check skips the lock once the instance exists; the inner one, under the class
        // lock, stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (AutoAccountStore.class) {
                if (instance == null) {
                    instance = new AutoAccountStore();
                }
            }
        }
        return instance;
    }
    /**
     * Returns uuid and updateTime for the current user's rows with isUpdate 0 and updateState 2,
     * or an empty array when none match. A JSONException on a row is printed and that row's partly
     * filled object is still appended.
     */
    public JSONArray getDeletedRecords() {
        SQLiteDatabase database = databaseManager.acquireDatabase();
        JSONArray jsonArray = new JSONArray();
        // Appending an empty string gives the text form that selectionArgs requires.
        String userId = CommonUtils.getCurrentUserId()+"";
        Cursor cursor = database.query(tableName,new String[]{"updateTime","uuid"},"isUpdate =? and userId =? and updateState =?",
                new String[]{ "0",userId,"2"},null,null,null,null);
        while (cursor.moveToNext()){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("updateTime",cursor.getLong(0));
                jsonObject.put("uuid",cursor.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        cursor.close();
        return jsonArray;
    }

    /**
     * Builds the full upload form of each current-user row with isUpdate 0 and updateState 0.
     * Columns are renamed for the remote side: timeType becomes createType, alreadyAccountCount
     * becomes createCount, totalAccountCount becomes createAllCount and localCreateTime becomes
     * insertTime. categoryId, accountId and bookId are replaced by uuids via CategoryDao,
     * UserAccountDao and BookDao, one lookup each per row.
     */
    public JSONArray getPendingAccounts() {
        SQLiteDatabase database = databaseManager.acquireDatabase();
        JSONArray accountArray = new JSONArray();
        // A null projection selects every column, so each value is read by name through
        // getColumnIndex rather than by position.
        Cursor cursor = database.query(tableName, null,"isUpdate =? and userId =? and updateState =?",
                new String[]{ "0",CommonUtils.getCurrentUserId()+"","0"},null,null,null,null);
        while (cursor.moveToNext()){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("createType",cursor.getInt(cursor.getColumnIndex("timeType")));
                jsonObject.put("money",cursor.getString(cursor.getColumnIndex("money")));
                jsonObject.put("createCount",cursor.getInt(cursor.getColumnIndex("alreadyAccountCount")));
                jsonObject.put("createAllCount",cursor.getInt(cursor.getColumnIndex("totalAccountCount")));
                jsonObject.put("categoryUuid",CategoryDao.getInstance().getCategoryUuid(cursor.getInt(cursor.getColumnIndex("categoryId"))));
                jsonObject.put("uuid",cursor.getString(cursor.getColumnIndex("uuid")));
                jsonObject.put("updateTime",cursor.getLong(cursor.getColumnIndex("updateTime")));
                jsonObject.put("insertTime",cursor.getLong(cursor.getColumnIndex("localCreateTime")));
                jsonObject.put("accountUuid",UserAccountDao.getInstance().getUuidById(cursor.getInt(cursor.getColumnIndex("accountId"))));
                jsonObject.put("bookUuid",BookDao.getInstance().getBookUuid(cursor.getInt(cursor.getColumnIndex("bookId"))));
                jsonObject.put("type",cursor.getInt(cursor.getColumnIndex("type")));
                jsonObject.put("startTime",cursor.getLong(cursor.getColumnIndex("startTime")));
                jsonObject.put("endTime",cursor.getLong(cursor.getColumnIndex("endTime")));
                jsonObject.put("bindId",cursor.getInt(cursor.getColumnIndex("bindId")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            accountArray.put(jsonObject);
        }
        cursor.close();
        return accountArray;
    }
    /**
     * Same JSON layout as getPendingAccounts but for rows with updateState 1; a change to the
     * field mapping has to be made in both methods.
     */
    public JSONArray getUnsyncedUpdates() {
        SQLiteDatabase database = databaseManager.acquireDatabase();
        JSONArray updateArray = new JSONArray();
        String userId = CommonUtils.getCurrentUserId()+"";
        Cursor cursor = database.query(tableName, null, "isUpdate =? and userId =? and updateState =?",
                new String[]{"0", userId, "1"}, null, null, null, null);
        while (cursor.moveToNext()) {
            JSONObject updateObject = new JSONObject();
            try {
                updateObject.put("createType", cursor.getInt(cursor.getColumnIndex("timeType")));
                updateObject.put("money", cursor.getString(cursor.getColumnIndex("money")));
                updateObject.put("createCount", cursor.getInt(cursor.getColumnIndex("alreadyAccountCount")));
                updateObject.put("createAllCount", cursor.getInt(cursor.getColumnIndex("totalAccountCount")));
                updateObject.put("categoryUuid", CategoryDao.getInstance().getCategoryUuid(cursor.getInt(cursor.getColumnIndex("categoryId"))));
                updateObject.put("uuid", cursor.getString(cursor.getColumnIndex("uuid")));
                updateObject.put("updateTime", cursor.getLong(cursor.getColumnIndex("updateTime")));
                updateObject.put("insertTime", cursor.getLong(cursor.getColumnIndex("localCreateTime")));
                updateObject.put("accountUuid", UserAccountDao.getInstance().getUuidById(cursor.getInt(cursor.getColumnIndex("accountId"))));
                updateObject.put("bookUuid", BookDao.getInstance().getBookUuid(cursor.getInt(cursor.getColumnIndex("bookId"))));
                updateObject.put("type", cursor.getInt(cursor.getColumnIndex("type")));
                updateObject.put("startTime", cursor.getLong(cursor.getColumnIndex("startTime")));
                updateObject.put("endTime", cursor.getLong(cursor.getColumnIndex("endTime")));
                updateObject.put("bindId", cursor.getInt(cursor.getColumnIndex("bindId")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            updateArray.put(updateObject);
        }
        cursor.close();
        return updateArray;

    }
    /**
     * Applies a downloaded list of entries, then rebuilds every TASK row of the current user. Both
     * branches store isUpdate 1 and isDel 0, so imported rows are not picked up by the upload
     * getters, which select isUpdate 0. A JSONException from getJSONObject ends the loop and also
     * skips the TASK rebuild, leaving rows written so far in place.
     */
    public void importAccounts(JSONArray accounts) {
        try {
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject accountJson = accounts.getJSONObject(i);
                // A uuid already present locally is overwritten; an unknown one is inserted.
                // Remote uuids are mapped back to local ids through the same three DAOs used on
                // upload.
                if (accountDao.existsByUuid("AUTOACCOUNT", accountJson.optString("uuid"))) {
                    ContentValues values = new ContentValues();
                    values.put("userId", CommonUtils.getCurrentUserId());
                    values.put("bindId", accountJson.optInt("bindId"));
                    values.put("money", accountJson.optString("money"));
                    values.put("timeType", accountJson.optInt("createType"));
                    values.put("type", accountJson.optInt("type"));
                    values.put("categoryId", CategoryDao.getInstance().getCategoryIdByUuid(accountJson.optString("categoryUuid")));
                    values.put("bookId", BookDao.getInstance().getBookIdByUuid(accountJson.optString("bookUuid")));
                    values.put("accountId", UserAccountDao.getInstance().getIdByUuid(accountJson.optString("accountUuid")));
                    values.put("localCreateTime", accountJson.optLong("insertTime"));
                    values.put("startTime", accountJson.optLong("startTime"));
                    values.put("endTime", accountJson.optString("endTime"));
                    values.put("totalAccountCount", accountJson.optInt("createAllCount"));
                    values.put("alreadyAccountCount", accountJson.optInt("createCount"));
                    values.put("isDel", 0);
                    values.put("isUpdate", 1);
                    values.put("updateTime", accountJson.optLong("updateTime"));
                    values.put("updateState", 1);
                    values.put("uuid", accountJson.optString("uuid"));
                    // Only newer or equal data wins: the row changes when its stored updateTime is
                    // not later than the incoming one, or is null. Example: stored 2000 with
                    // incoming 1500 matches nothing and the local row stays; incoming 2500
                    // overwrites it.
                    accountDao.update2(tableName, values, "uuid=? and (updateTime<=? or updateTime is null)",
                            new String[]{accountJson.optString("uuid"), accountJson.optLong("updateTime") + ""});
                } else {
                    ContentValues values = new ContentValues();
                    values.put("userId", CommonUtils.getCurrentUserId());
                    values.put("bindId", accountJson.optInt("bindId"));
                    values.put("money", accountJson.optString("money"));
                    values.put("timeType", accountJson.optInt("createType"));
                    values.put("type", accountJson.optInt("type"));
                    values.put("categoryId", CategoryDao.getInstance().getCategoryIdByUuid(accountJson.optString("categoryUuid")));
                    values.put("bookId", BookDao.getInstance().getBookIdByUuid(accountJson.optString("bookUuid")));
                    values.put("accountId", UserAccountDao.getInstance().getIdByUuid(accountJson.optString("accountUuid")));
                    values.put("localCreateTime", accountJson.optLong("insertTime"));
                    values.put("startTime", accountJson.optLong("startTime"));
                    values.put("endTime", accountJson.optString("endTime"));
                    values.put("totalAccountCount", accountJson.optInt("createAllCount"));
                    values.put("alreadyAccountCount", accountJson.optInt("createCount"));
                    values.put("isDel", 0);
                    values.put("isUpdate", 1);
                    values.put("updateTime", accountJson.optLong("updateTime"));
                    values.put("updateState", 0);
                    values.put("uuid", accountJson.optString("uuid"));
                    accountDao.insert2(tableName, values);
                }
            }

            // Rebuild the scheduled tasks of the current user from the active auto accounts
            accountDao.deleteRecords("TASK","userId=?",new String[]{""+CommonUtils.getCurrentUserId()});
            // Because all of the user's TASK rows were just deleted, each import recreates them
            // from scratch from the entries with isDel 0. Entries that were removed leave no stale
            // tasks, and isKeep is recomputed below rather than carried over.
            List<AutoAccountInfo> allAccounts = getActiveAccounts();
            for (int i = 0; i < allAccounts.size(); i++) {
                AutoAccountInfo info = allAccounts.get(i);
                int bindId = info.getBindId();
                // Occurrences come from the entry's timeType, startTime and endTime; a timeType
                // outside 1 to 4 yields an empty list and so no tasks for that entry.
                List<Long> timestamps = generateRecurrenceTimes(info.getTimeType(), info.getStartTime(), info.getEndTime());
                for (int j = 0; j < timestamps.size(); j++) {
                    ContentValues values = new ContentValues();
                    // The first alreadyAccountCount occurrences, in date order, are flagged as
                    // already kept. Example: 5 occurrences with alreadyAccountCount 2 give isKeep
                    // 1, 1, 0, 0, 0.
                    if (j < info.getAlreadyAccountCount()) {
                        values.put("isKeep", 1);
                    } else {
                        values.put("isKeep", 0);
                    }
                    values.put("accountId", info.getAccountId());
                    values.put("bindId", bindId);
                    values.put("keepAccountTime", timestamps.get(j));
                    values.put("money", info.getMoney());
                    // Fixed note text, shared by every generated task, as is the label below.
                    values.put("textInfo", "自动记账");
                    values.put("localImagePath", "");
                    // Set to the moment of the rebuild, not the entry's own creation time, so this
                    // value changes on every import.
                    values.put("localCreateTime", System.currentTimeMillis());
                    values.put("accountBookId", info.getBookId());
                    values.put("categoryId", info.getCategoryId());
                    values.put("type", info.getType());
                    values.put("userId", info.getUserId());
                    values.put("autoRecodeType", info.getTimeType());
                    values.put("label", "其它");
                    accountDao.insert2("TASK", values);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Deletes the local entries named in a remote removal list, along with every TASK row that
     * shares their bindId. Items without a uuid, or with no local match, are skipped. A
     * JSONException stops processing of the remaining items.
     */
    public void removeSyncedAccounts(JSONArray removedAccounts) {
        try {
            for (int i = 0; i < removedAccounts.length(); i++) {
                JSONObject accountJson = removedAccounts.getJSONObject(i);
                if (accountJson == null || !accountJson.has("uuid")) {
                    continue;
                }
                // The local row is loaded first to get its bindId, which links it to its TASK
                // rows. Neither the lookup nor the TASK delete is limited to the current user.
                AutoAccountInfo account = getAccountByUuid(accountJson.optString("uuid"));
                if (account == null) {
                    continue;
                }
                accountDao.deleteRecords(tableName, "uuid=?", new String[]{account.getUuid()});
                accountDao.deleteRecords("TASK", "bindId=?", new String[]{account.getBindId() + ""});
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Counts every current-user row with isUpdate 0 whatever its updateState, so it spans the rows
     * of all three upload getters; returns 0 when nothing matches.
     */
    public int getPendingUpdateCount() {
        SQLiteDatabase database = databaseManager.acquireDatabase();
        Cursor cursor = database.query(tableName, new String[]{"isUpdate"},"isUpdate =? and userId =?",new String[]{
                "0",CommonUtils.getCurrentUserId()+""},null,null,null,null);
        if(null != cursor && 0 != cursor.getCount()){
            int count = cursor.getCount();
            cursor.close();
            return count;
        }
        if (cursor != null) {
            cursor.close();
        }
        return 0;
    }
    /**
     * Lists uuid and updateTime for all of the current user's rows, with no isUpdate, isDel or
     * updateState filter. On a JSONException the cursor is closed and the rows gathered so far are
     * returned.
     */
    public JSONArray getAccountUpdateTimes() {
        SQLiteDatabase database = databaseManager.acquireDatabase();
        JSONArray accountArray = new JSONArray();
        String userId = CommonUtils.getCurrentUserId()+"";
        Cursor cursor = database.query(tableName, new String[]{"uuid","updateTime"},"userId =?",new String[]{userId},
                null,null,null,null);
        try{
            while (cursor.moveToNext()){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("uuid",cursor.getString(0));
                jsonObject.put("updateTime",cursor.getLong(1));
                accountArray.put(jsonObject);
            }
            cursor.close();
        }catch (JSONException e){
            cursor.close();
            e.printStackTrace();
        }
        return accountArray;
    }


    /**
     * Loads one entry by _id with no user filter and returns null when none matches. The loop
     * overwrites accountInfo on each row, so if several rows matched, the last one read would be
     * returned.
     */
    public AutoAccountInfo getAccountById(final int id) {
        SQLiteDatabase database = databaseManager.acquireDatabase();
        AutoAccountInfo accountInfo = null;
        Cursor cursor = database.rawQuery("select * from AUTOACCOUNT where _id=?", new String[]{id + ""});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                accountInfo = new AutoAccountInfo();
                accountInfo.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                accountInfo.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
                accountInfo.setBindId(cursor.getInt(cursor.getColumnIndex("bindId")));
                accountInfo.setMoney(cursor.getString(cursor.getColumnIndex("money")));
                accountInfo.setTimeType(cursor.getInt(cursor.getColumnIndex("timeType")));
                accountInfo.setType(cursor.getInt(cursor.getColumnIndex("type")));
                accountInfo.setCategoryId(cursor.getInt(cursor.getColumnIndex("categoryId")));
                accountInfo.setBookId(cursor.getInt(cursor.getColumnIndex("bookId")));
                accountInfo.setAccountId(cursor.getInt(cursor.getColumnIndex("accountId")));
                accountInfo.setLocalCreateTime(cursor.getLong(cursor.getColumnIndex("localCreateTime")));
                accountInfo.setStartTime(cursor.getLong(cursor.getColumnIndex("startTime")));
                accountInfo.setEndTime(cursor.getLong(cursor.getColumnIndex("endTime")));
                accountInfo.setTotalAccountCount(cursor.getInt(cursor.getColumnIndex("totalAccountCount")));
                accountInfo.setAlreadyAccountCount(cursor.getInt(cursor.getColumnIndex("alreadyAccountCount")));
                accountInfo.setIsDel(cursor.getInt(cursor.getColumnIndex("isDel")));
                accountInfo.setIsUpdate(cursor.getInt(cursor.getColumnIndex("isUpdate")));
                accountInfo.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
                accountInfo.setUpdateState(cursor.getInt(cursor.getColumnIndex("updateState")));
                accountInfo.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
            }
            cursor.close();
        }

        return accountInfo;
    }

    /**
     * Same column mapping as getAccountById, keyed by uuid. With duplicate uuids the last row read
     * wins; returns null if none is found.
     */
    public AutoAccountInfo getAccountByUuid(final String uuid) {
        SQLiteDatabase database = databaseManager.acquireDatabase();
        AutoAccountInfo accountInfo = null;
        Cursor cursor = database.rawQuery("select * from AUTOACCOUNT where uuid=?", new String[]{uuid + ""});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                accountInfo = new AutoAccountInfo();
                accountInfo.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                accountInfo.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
                accountInfo.setBindId(cursor.getInt(cursor.getColumnIndex("bindId")));
                accountInfo.setMoney(cursor.getString(cursor.getColumnIndex("money")));
                accountInfo.setTimeType(cursor.getInt(cursor.getColumnIndex("timeType")));
                accountInfo.setType(cursor.getInt(cursor.getColumnIndex("type")));
                accountInfo.setCategoryId(cursor.getInt(cursor.getColumnIndex("categoryId")));
                accountInfo.setBookId(cursor.getInt(cursor.getColumnIndex("bookId")));
                accountInfo.setAccountId(cursor.getInt(cursor.getColumnIndex("accountId")));
                accountInfo.setLocalCreateTime(cursor.getLong(cursor.getColumnIndex("localCreateTime")));
                accountInfo.setStartTime(cursor.getLong(cursor.getColumnIndex("startTime")));
                accountInfo.setEndTime(cursor.getLong(cursor.getColumnIndex("endTime")));
                accountInfo.setTotalAccountCount(cursor.getInt(cursor.getColumnIndex("totalAccountCount")));
                accountInfo.setAlreadyAccountCount(cursor.getInt(cursor.getColumnIndex("alreadyAccountCount")));
                accountInfo.setIsDel(cursor.getInt(cursor.getColumnIndex("isDel")));
                accountInfo.setIsUpdate(cursor.getInt(cursor.getColumnIndex("isUpdate")));
                accountInfo.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
                accountInfo.setUpdateState(cursor.getInt(cursor.getColumnIndex("updateState")));
                accountInfo.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
            }
            cursor.close();
        }

        return accountInfo;
    }

    /**
     * Every current-user entry with isDel 0, in the order the query returns them; importAccounts
     * turns exactly this set into TASK rows.
     */
    public List<AutoAccountInfo> getActiveAccounts() {
        SQLiteDatabase database = databaseManager.acquireDatabase();
        List<AutoAccountInfo> accountInfos = new ArrayList<AutoAccountInfo>();
        Cursor cursor = database.rawQuery("select * from AUTOACCOUNT where userId=? and isDel=0",
                new String[]{CommonUtils.getCurrentUserId() + ""});
        while (cursor.moveToNext()) {
            AutoAccountInfo accountInfo = new AutoAccountInfo();
            accountInfo.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
            accountInfo.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
            accountInfo.setBindId(cursor.getInt(cursor.getColumnIndex("bindId")));
            accountInfo.setMoney(cursor.getString(cursor.getColumnIndex("money")));
            accountInfo.setTimeType(cursor.getInt(cursor.getColumnIndex("timeType")));
            accountInfo.setType(cursor.getInt(cursor.getColumnIndex("type")));
            accountInfo.setCategoryId(cursor.getInt(cursor.getColumnIndex("categoryId")));
            accountInfo.setBookId(cursor.getInt(cursor.getColumnIndex("bookId")));
            accountInfo.setAccountId(cursor.getInt(cursor.getColumnIndex("accountId")));
            accountInfo.setLocalCreateTime(cursor.getLong(cursor.getColumnIndex("localCreateTime")));
            accountInfo.setStartTime(cursor.getLong(cursor.getColumnIndex("startTime")));
            accountInfo.setEndTime(cursor.getLong(cursor.getColumnIndex("endTime")));
            accountInfo.setTotalAccountCount(cursor.getInt(cursor.getColumnIndex("totalAccountCount")));
            accountInfo.setAlreadyAccountCount(cursor.getInt(cursor.getColumnIndex("alreadyAccountCount")));
            accountInfo.setIsDel(cursor.getInt(cursor.getColumnIndex("isDel")));
            accountInfo.setIsUpdate(cursor.getInt(cursor.getColumnIndex("isUpdate")));
            accountInfo.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
            accountInfo.setUpdateState(cursor.getInt(cursor.getColumnIndex("updateState")));
            accountInfo.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
            accountInfos.add(accountInfo);
        }
        cursor.close();
        return accountInfos;
    }
    // recurrenceType: 1 daily, 2 weekly, 3 monthly, 4 quarterly; days past a month's end fall on its last day
    public List<Long> generateRecurrenceTimes(int recurrenceType, long startTime, long endTime) {
        // Returns epoch millis in ascending order. An unknown recurrenceType, or an end earlier
        // than the first candidate, gives an empty list.
        List<Long> recurrenceTimes = new ArrayList<>();
        if (recurrenceType == 1) {
            // Daily: both ends are moved to the formatted day plus 08:08:08, so the start day is
            // always included and the end day is included whatever its clock time. Example: start
            // on the 3rd at 22:00 and end on the 5th at 01:00 gives the 3rd, 4th and 5th at
            // 08:08:08.
            long localStartTime = CommonUtils.parseDateTime(CommonUtils.chineseDateFormat.format(new Date(startTime)) + "08:08:08");
            long localEndTime = CommonUtils.parseDateTime(CommonUtils.chineseDateFormat.format(new Date(endTime)) + "08:08:08");
            while (localStartTime <= localEndTime) {
                recurrenceTimes.add(localStartTime);
                // The step is a fixed 86,400,000 ms rather than a calendar day, so in a zone that
                // shifts its clock the wall time drifts off 08:08:08.
                localStartTime += 24*60*60*1000;
            }
        } else if (recurrenceType == 2) {
            long localStartTime = CommonUtils.parseDateTime(CommonUtils.chineseDateFormat.format(new Date(startTime)) + "08:08:08");
            long localEndTime = CommonUtils.parseDateTime(CommonUtils.chineseDateFormat.format(new Date(endTime)) + "08:08:08");
            while (localStartTime <= localEndTime) {
                recurrenceTimes.add(localStartTime);
                // Weekly step of 604,800,000 ms; the int product stays below Integer.MAX_VALUE, so
                // it cannot overflow before it is added to the long.
                localStartTime += 24*60*60*1000*7;
            }
        } else if (recurrenceType == 3) {
            // Monthly: the day of month of startTime is repeated in every month of each year from
            // startYear to endYear, keeping only candidates within the raw startTime and endTime.
            // The bounds are not normalized, so a start later than 08:08:08 on its day skips that
            // day. Example: a start on the 5th at 10:00 makes the 5th of the next month the first
            // occurrence.
            int startYear = Integer.parseInt(CommonUtils.yearFormat.format(new Date(startTime)));
            int day = Integer.parseInt(CommonUtils.dayFormat.format(new Date(startTime)));
            int endYear = Integer.parseInt(CommonUtils.yearFormat.format(new Date(endTime)));
            // Days 1 to 28 exist in every month, so no clamping is needed.
            if (day <= 28) {
                for (int year = startYear; year <= endYear; year++) {
                    for (int month = 1; month <= 12; month++) {
                        long recurrenceTime = CommonUtils.parseDateTime(year + "年" + month + "月" + day + "日" + "08:08:08");
                        if (recurrenceTime >= startTime && recurrenceTime <= endTime) {
                            recurrenceTimes.add(recurrenceTime);
                        }
                    }
                }
            } else if (day == 29 || day == 30) {
                for (int year = startYear; year <= endYear; year++) {
                    for (int month = 1; month <= 12; month++) {
                        String dateString = year + "年" + month + "月" + day + "日" + "08:08:08";
                        if (month == 2) {
                            // Gregorian leap rule: 2024 and 2000 give February 29th, while 1900
                            // and 2023 give the 28th.
                            if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
                                dateString = year + "年" + month + "月" + 29 + "日" + "08:08:08";
                            } else {
                                dateString = year + "年" + month + "月" + 28 + "日" + "08:08:08";
                            }
                        }
                        long recurrenceTime = CommonUtils.parseDateTime(dateString);
                        if (recurrenceTime >= startTime && recurrenceTime <= endTime) {
                            recurrenceTimes.add(recurrenceTime);
                        }
                    }
                }
            } else if (day == 31) {
                for (int year = startYear; year <= endYear; year++) {
                    for (int month = 1; month <= 12; month++) {
                        String dateString = year + "年" + month + "月" + day + "日" + "08:08:08";
                        if (month == 2) {
                            if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
                                dateString = year + "年" + month + "月" + 29 + "日" + "08:08:08";
                            } else {
                                dateString = year + "年" + month + "月" + 28 + "日" + "08:08:08";
                            }
                        } else if (month == 4 || month == 6 || month == 9 || month == 11) {
                            dateString = year + "年" + month + "月" + 30 + "日" + "08:08:08";
                        }
                        long recurrenceTime = CommonUtils.parseDateTime(dateString);
                        if (recurrenceTime >= startTime && recurrenceTime <= endTime) {
                            recurrenceTimes.add(recurrenceTime);
                        }
                    }
                }
            }
        } else if (recurrenceType == 4) {
            // Quarterly: the bounds are moved to 00:00:00 of their days while occurrences sit at
            // 08:08:08. The start day therefore qualifies, but an occurrence on the end day falls
            // after localEndTime and is dropped.
            long localStartTime = CommonUtils.parseDateTime(CommonUtils.chineseDateFormat.format(new Date(startTime)) + "00:00:00");
            long localEndTime = CommonUtils.parseDateTime(CommonUtils.chineseDateFormat.format(new Date(endTime)) + "00:00:00");
            int startYear = Integer.parseInt(CommonUtils.yearFormat.format(new Date(localStartTime)));
            int endYear = Integer.parseInt(CommonUtils.yearFormat.format(new Date(localEndTime)));
            int day = Integer.parseInt(CommonUtils.dayFormat.format(new Date(localStartTime)));
            if (day <= 28) {
                for (int year = startYear; year <= endYear; year++) {
                    // Quarters are anchored to January, April, July and October whatever the start
                    // month. Example: a start on 15 March gives the 15th of April, July and
                    // October, then of January the next year.
                    for (int month = 1; month <= 12; month += 3) {
                        long recurrenceTime = CommonUtils.parseDateTime(year + "年" + month + "月" + day + "日" + "08:08:08");
                        if (recurrenceTime >= localStartTime && recurrenceTime <= localEndTime) {
                            recurrenceTimes.add(recurrenceTime);
                        }
                    }
                }
            } else if (day == 29 || day == 30) {
                for (int year = startYear; year <= endYear; year++) {
                    for (int month = 1; month <= 12; month += 3) {
                        String dateString = year + "年" + month + "月" + day + "日" + "08:08:08";
                        if (month == 2) {
                            if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
                                dateString = year + "年" + month + "月" + 29 + "日" + "08:08:08";
                            } else {
                                dateString = year + "年" + month + "月" + 28 + "日" + "08:08:08";
                            }
                        }
                        long recurrenceTime = CommonUtils.parseDateTime(dateString);
                        if (recurrenceTime >= localStartTime && recurrenceTime <= localEndTime) {
                            recurrenceTimes.add(recurrenceTime);
                        }
                    }
                }
            } else if (day == 31) {
                for (int year = startYear; year <= endYear; year++) {
                    for (int month = 1; month <= 12; month += 3) {
                        String dateString = year + "年" + month + "月" + day + "日" + "08:08:08";
                        if (month == 2) {
                            if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
                                dateString = year + "年" + month + "月" + 29 + "日" + "08:08:08";
                            } else {
                                dateString = year + "年" + month + "月" + 28 + "日" + "08:08:08";
                            }
                        } else if (month == 4 || month == 6 || month == 9 || month == 11) {
                            dateString = year + "年" + month + "月" + 30 + "日" + "08:08:08";
                        }
                        long recurrenceTime = CommonUtils.parseDateTime(dateString);
                        if (recurrenceTime >= localStartTime && recurrenceTime <= localEndTime) {
                            recurrenceTimes.add(recurrenceTime);
                        }
                    }
                }
            }
        }
        // Years are walked in order with months ascending in each, so the list is sorted; the
        // isKeep count in importAccounts relies on that order.
        return recurrenceTimes;
    }
}
