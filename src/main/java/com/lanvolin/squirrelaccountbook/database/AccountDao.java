/*
 * Reads and writes bookkeeping entries in the ACCOUNT table of the shared SQLite database through
 * one lazily created instance. Local edits go through insert and update. Screens and charts read
 * joined rows, counts and money sums limited to the current user, non-deleted rows and, in most
 * queries, the book held in MeApplication.currentBook. Sync relies on the isUpdate, updateState
 * and isImageUpdate flags: rows with isUpdate 0 are exported as JSON, and mergeRemoteAccounts
 * writes server data back with isUpdate 1, turning book, category and account uuids into local ids
 * through the other DAOs. Every book-scoped query dereferences MeApplication.currentBook, so it
 * must be set before those queries run.
 */
package com.lanvolin.squirrelaccountbook.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvolin.squirrelaccountbook.model.AccountListInfo;
import com.lanvolin.squirrelaccountbook.model.Account3;
import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.model.PointValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountDao {

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile AccountDao accountDao = null;
    /**
     * Acquired once in the constructor and kept for the life of the instance; every query and
     * write in this class goes through it.
     */
    private SQLiteDatabase db;
    /**
     * This field and the two DAO fields below come from their own singletons when this instance is
     * built. mergeRemoteAccounts uses them to check whether a uuid exists, to map uuids to local
     * ids, and to run its conditional update or insert.
     */
    private BookDao accountBookDao = BookDao.getInstance();
    private CategoryDao categoryDao = CategoryDao.getInstance();
    private AccountDao2 commonDao = AccountDao2.getInstance();

    /**
     * Private, so getInstance is the only way to reach the shared instance.
     */
    private AccountDao() {
        db = DatabaseManager.getInstance().acquireDatabase();
    }

    /**
     * The unsynchronized null check skips the lock once the instance exists. The second check
     * inside the lock stops two threads that both saw null from building two instances.
     */
    public static AccountDao getInstance() {
        if (accountDao == null) {
            synchronized (AccountDao.class) {
                if (accountDao == null) {
                    accountDao = new AccountDao();
                }
            }
        }

        return accountDao;
    }

    /**
     * Counts every row in ACCOUNT first, for all users and including deleted rows, then inserts
     * every model field except _id, which SQLite assigns. SQLiteDatabase.insert returns the new
     * row id, or -1 on failure, so the result is true only when that id is larger than the earlier
     * count. With 5 rows and a returned id of 6 the result is true; -1 always gives false.
     */
    public boolean insert(Account3 account) {
        int oldCount = countAll();
        ContentValues values = new ContentValues();
        values.put("money", account.getMoney());
        values.put("textInfo", account.getTextInfo());
        values.put("localImagePath", account.getLocalImagePath());
        values.put("remoteImagePath", account.getRemoteImagePath());
        values.put("accountBookId", account.getAccountBookId());
        values.put("localCreateTime", account.getLocalCreateTime());
        values.put("categoryId", account.getCategoryId());
        values.put("type", account.getType());
        values.put("isAutoRecode", account.getIsAutoRecode());
        values.put("autoRecodeType", account.getAutoRecodeType());
        values.put("accountId", account.getAccountId());
        values.put("autoRecodeId", account.getAutoRecodeId());
        values.put("isDel", account.getIsDel());
        values.put("isUpdate", account.getIsUpdate());
        values.put("updateTime", account.getUpdateTime());
        values.put("updateState", account.getUpdateState());
        values.put("uuid", account.getUuid());
        values.put("userId", account.getUserId());
        values.put("label", account.getLabel());
        return db.insert("ACCOUNT", null, values) > oldCount;
    }

    /**
     * Writes every column except _id and matches on both the model's _id and its userId, so a row
     * owned by another user is never changed. Returns true when at least one row was updated.
     */
    public boolean update(Account3 account) {
        ContentValues values = new ContentValues();
        values.put("money", account.getMoney());
        values.put("textInfo", account.getTextInfo());
        values.put("localImagePath", account.getLocalImagePath());
        values.put("remoteImagePath", account.getRemoteImagePath());
        values.put("accountBookId", account.getAccountBookId());
        values.put("localCreateTime", account.getLocalCreateTime());
        values.put("categoryId", account.getCategoryId());
        values.put("type", account.getType());
        values.put("accountId", account.getAccountId());
        values.put("isAutoRecode", account.getIsAutoRecode());
        values.put("autoRecodeType", account.getAutoRecodeType());
        values.put("autoRecodeId", account.getAutoRecodeId());
        values.put("isDel", account.getIsDel());
        values.put("isUpdate", account.getIsUpdate());
        values.put("updateTime", account.getUpdateTime());
        values.put("updateState", account.getUpdateState());
        values.put("uuid", account.getUuid());
        values.put("userId", account.getUserId());
        values.put("label", account.getLabel());

        return db.update("ACCOUNT", values, "_id=? and userId=?", new String[]{account.get_id() + "", account.getUserId() + ""}) > 0;
    }

    /**
     * Joins the entry with its book and category to add the book name, the category name and the
     * category image column. The lookup is limited to the current user and to rows with isDel 0.
     * Returns null when nothing matches; if several rows matched, the loop would keep the last
     * one.
     */
    public AccountListInfo findById(int accountId) {
        Cursor cursor = db.rawQuery(
                "select a.*,b.name as bn,c.name as cn,c.imageclickname as cI from ACCOUNT as a,ACCOUNTBOOK as b,CATEGORY as c where a.userId=? and a.isDel=0 and a._id=?" +
                        "  and a.accountBookId=b._id and a.categoryId=c._id",
                new String[]{CommonUtils.getCurrentUserId() + "", accountId + ""});
        AccountListInfo info = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                info = new AccountListInfo();
                info.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                info.setMoney(cursor.getString(cursor.getColumnIndex("money")));
                info.setTextInfo(cursor.getString(cursor.getColumnIndex("textInfo")));
                info.setLocalImagePath(cursor.getString(cursor.getColumnIndex("localImagePath")));
                info.setRemoteImagePath(cursor.getString(cursor.getColumnIndex("remoteImagePath")));
                info.setAccountBookId(cursor.getInt(cursor.getColumnIndex("accountBookId")));
                info.setBookname(cursor.getString(cursor.getColumnIndex("bn")));
                info.setLocalCreateTime(cursor.getLong(cursor.getColumnIndex("localCreateTime")));
                info.setCategoryId(cursor.getInt(cursor.getColumnIndex("categoryId")));
                info.setCategoryname(cursor.getString(cursor.getColumnIndex("cn")));
                info.setType(cursor.getInt(cursor.getColumnIndex("type")));
                info.setAccountId(cursor.getInt(cursor.getColumnIndex("accountId")));
                info.setIsAutoRecode(cursor.getInt(cursor.getColumnIndex("isAutoRecode")));
                info.setAutoRecodeType(cursor.getInt(cursor.getColumnIndex("autoRecodeType")));
                info.setAutoRecodeId(cursor.getInt(cursor.getColumnIndex("autoRecodeId")));
                info.setIsDel(cursor.getInt(cursor.getColumnIndex("isDel")));
                info.setIsUpdate(cursor.getInt(cursor.getColumnIndex("isUpdate")));
                info.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
                info.setUpdateState(cursor.getInt(cursor.getColumnIndex("updateState")));
                info.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                info.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
                info.setLabel(cursor.getString(cursor.getColumnIndex("label")));
                info.setCategoryImage(cursor.getString(cursor.getColumnIndex("cI")));
                info.setState(0);
            }
            cursor.close();
        }
        return info;
    }

    /**
     * Counts every row in the table, across all users and including rows with isDel 1; insert
     * compares against this total. The sort order has no effect on the count.
     */
    public int countAll() {
        Cursor cursor = db.query("ACCOUNT", null, null, null, null,
                null, "_id desc");
        int result = cursor.getCount();
        cursor.close();
        return result;
    }

    /**
     * Unlike countAll, counts only the current user's rows with isDel 0, across all books.
     */
    public int countActive() {
        Cursor cursor = db.rawQuery("Select _id from ACCOUNT where isDel=0 and userId=?", new String[]{CommonUtils.getCurrentUserId() + ""});
        int result = cursor.getCount();
        cursor.close();
        return result;
    }

    /**
     * Largest localCreateTime among the current user's non-deleted entries in the current book.
     * The result stays 0 when the cursor is null or has no rows. The book id is joined into the
     * SQL text, while the user id is bound.
     */
    public long getLatestCreateTime() {
        String selection = "select max(localCreateTime) from ACCOUNT where userId=? and isDel=0 and accountBookId=" + MeApplication.currentBook.get_id();
        Cursor cursor = db.rawQuery(selection, new String[]{CommonUtils.getCurrentUserId() + ""});
        long result = 0;
        if (cursor != null && cursor.getCount() != 0) {
            while (cursor.moveToNext()) {
                result = cursor.getLong(0);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Same query shape as getLatestCreateTime but with min, so together the two give the time span
     * covered by the current book.
     */
    public long getEarliestCreateTime() {
        String selection = "select min(localCreateTime) from ACCOUNT where userId=? and isDel=0 and accountBookId=" + MeApplication.currentBook.get_id();
        Cursor cursor = db.rawQuery(selection, new String[]{CommonUtils.getCurrentUserId() + ""});
        long result = 0;
        if (cursor != null && cursor.getCount() != 0) {
            while (cursor.moveToNext()) {
                result = cursor.getLong(0);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Sums type 0 money in the current book for the calendar's year and month. The range runs from
     * the CommonUtils start-of-month millis (inclusive) to its end-of-month millis (exclusive).
     * Returns a boxed Double and reads only the first row.
     */
    public Double sumExpenseForMonth(Calendar calendar) {
        Double result = 0D;
        Cursor cursor = db.rawQuery("select sum(money)  from ACCOUNT where isDel = ? and userId=? and type=? and localCreateTime>=? and localCreateTime<? and accountBookId=?",
                new String[]{"0", CommonUtils.getCurrentUserId() + "", "0", CommonUtils.getYearMonthStartMillis(
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)) + "",
                        CommonUtils.getYearMonthEndMillis(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)) + "", MeApplication.currentBook.get_id() + ""});
        if (cursor.moveToFirst()) {
            result = cursor.getDouble(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Same filter as the Calendar overload, but takes the year and month directly. The month uses
     * the same convention as Calendar.MONTH, because the Calendar overload passes that value to
     * the same helpers.
     */
    public double sumExpenseForMonth(int year, int month) {
        double result = 0;
        Cursor cursor = db.rawQuery("select sum(money) from ACCOUNT where localCreateTime>=? and localCreateTime<? and isDel=?" +
                " and userId=? and accountBookId=? and type=?", new String[]{CommonUtils.getYearMonthStartMillis(year, month) + "",
                CommonUtils.getYearMonthEndMillis(year, month) + "", "0", CommonUtils.getCurrentUserId() + "",
                MeApplication.currentBook.get_id() + "", "0"});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                result = cursor.getDouble(0);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Identical to sumExpenseForMonth(int, int) except that it sums type 1 rows.
     */
    public double sumIncomeForMonth(int year, int month) {
        double result = 0;
        Cursor cursor = db.rawQuery("select sum(money) from ACCOUNT where localCreateTime>=? and localCreateTime<? and isDel=?" +
                " and userId=? and accountBookId=? and type=?", new String[]{CommonUtils.getYearMonthStartMillis(year, month) + "",
                CommonUtils.getYearMonthEndMillis(year, month) + "", "0", CommonUtils.getCurrentUserId() + "",
                MeApplication.currentBook.get_id() + "", "1"});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                result = cursor.getDouble(0);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Maps the calendar's month to the first month of its quarter. The end bound is then the
     * start of the month three later. For November (10), month becomes 9 and month2 becomes 12, which
     * wraps to 0 in year + 1.
     */
    public double sumExpenseForQuarter(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        // first month of the quarter containing the calendar's month
        switch (month) {
            case Calendar.JANUARY:
            case Calendar.FEBRUARY:
            case Calendar.MARCH:
                month = 0;
                break;
            case Calendar.APRIL:
            case Calendar.MAY:
            case Calendar.JUNE:
                month = 3;
                break;
            case Calendar.JULY:
            case Calendar.AUGUST:
            case Calendar.SEPTEMBER:
                month = 6;
                break;
            case Calendar.OCTOBER:
            case Calendar.NOVEMBER:
            case Calendar.DECEMBER:
                month = 9;
                break;
            // Reached only for a month value outside January to December; that value is then used
            // unchanged as the quarter start.
            default:
                break;
        }
        int month2 = month + 3;
        int year2;
        if (month2 > 11) {
            month2 = month2 - 12;
            year2 = year + 1;
        } else {
            year2 = year;
        }
        double result = 0;
        // The upper bound here is the start of a month, not an end-of-month value, and the query
        // treats it as exclusive. Rows in the first month of the next quarter are therefore left
        // out.
        Cursor cursor = db.rawQuery("select sum(money) from ACCOUNT where localCreateTime>=? and localCreateTime<? and isDel=?" +
                " and userId=? and accountBookId=? and type=?", new String[]{CommonUtils.getYearMonthStartMillis(year, month) + "",
                CommonUtils.getYearMonthStartMillis(year2, month2) + "", "0", CommonUtils.getCurrentUserId() + "",
                MeApplication.currentBook.get_id() + "", "0"});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                result = cursor.getDouble(0);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * The range runs from the start of month 0 to the end of month 11 of the calendar's year. Sums
     * type 0 money in the current book.
     */
    public double sumExpenseForYear(Calendar calendar) {
        double result = 0;
        Cursor cursor = db.rawQuery("select sum(money) from ACCOUNT where localCreateTime>=? and localCreateTime<? and isDel=?" +
                " and userId=? and accountBookId=? and type=?", new String[]{CommonUtils.getYearMonthStartMillis(calendar.get(Calendar.YEAR), 0) + "",
                CommonUtils.getYearMonthEndMillis(calendar.get(Calendar.YEAR), 11) + "", "0", CommonUtils.getCurrentUserId() + "",
                MeApplication.currentBook.get_id() + "", "0"});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                result = cursor.getDouble(0);
            }
            cursor.close();
        }
        return result;
    }


    /**
     * The lower bound is the start millis for year 0, month 0. The sum therefore takes every type
     * 0 row up to the end of the given month, giving a running total through that month.
     */
    public Double sumExpenseUntil(int year, int month) {
        Double result = 0D;

        Cursor cursor = db.rawQuery("select sum(money) from ACCOUNT where localCreateTime>=? and localCreateTime<? and isDel=?" +
                " and userId=? and accountBookId=? and type=?", new String[]{CommonUtils.getYearMonthStartMillis(0, 0) + "",
                CommonUtils.getYearMonthEndMillis(year, month) + "", "0", CommonUtils.getCurrentUserId() + "",
                MeApplication.currentBook.get_id() + "", "0"});

        if (cursor.moveToFirst()) {
            result = cursor.getDouble(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Same as sumExpenseUntil, but for type 1 rows.
     */
    public Double sumIncomeUntil(int year, int month) {
        Double result = 0D;

        Cursor cursor = db.rawQuery("select sum(money) from ACCOUNT where localCreateTime>=? and localCreateTime<? and isDel=?" +
                " and userId=? and accountBookId=? and type=?", new String[]{CommonUtils.getYearMonthStartMillis(0, 0) + "",
                CommonUtils.getYearMonthEndMillis(year, month) + "", "0", CommonUtils.getCurrentUserId() + "",
                MeApplication.currentBook.get_id() + "", "1"});

        if (cursor.moveToFirst()) {
            result = cursor.getDouble(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Has no time bounds: sums every non-deleted type 0 row of the current user in the current
     * book.
     */
    public Double sumTotalExpense() {
        Double result = 0D;
        Cursor cursor = db.rawQuery("select sum(money)  from ACCOUNT where isDel = ? and type=? and userId=? and accountBookId=?",
                new String[]{"0", "0", CommonUtils.getCurrentUserId() + "", MeApplication.currentBook.get_id() + ""});
        if (cursor.moveToFirst()) {
            result = cursor.getDouble(0);
        }
        cursor.close();
        return result;
    }


    /**
     * Synchronized on the instance, unlike the other queries in this class. An empty string is
     * replaced with today's date in CommonUtils.chineseDateFormat. A null date is passed on unchanged.
     */
    public synchronized double sumExpenseForDay(String date) {
        if (date != null && date.equals("")) {
            date = CommonUtils.chineseDateFormat.format(new Date());
        }
        // The bounds are parsed from date with each of the two time strings appended. The query
        // treats the first bound as inclusive and the second as exclusive.
        Cursor cursor = db.rawQuery("select sum(money) from ACCOUNT where localCreateTime>=? and localCreateTime<? and isDel=?" +
                " and userId=? and accountBookId=? and type=?", new String[]{CommonUtils.parseDateTime(date + "00:00:00") + "",
                CommonUtils.parseDateTime(date + "23:59:59") + "", "0", CommonUtils.getCurrentUserId() + "",
                MeApplication.currentBook.get_id() + "", "0"});
        double result = 0;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                result = cursor.getDouble(0);
            }
            cursor.close();
        }
        return result;
    }


    /**
     * Collects the current user's rows that have isUpdate 0 and updateState 0 or 1, as JSON for
     * upload. Inner joins with ACCOUNTBOOK and CATEGORY supply the book and category uuids, so a
     * row whose book or category id has no match is not returned. Columns are read by position, so
     * the index used for each key must follow the order of the select list.
     */
    public JSONArray getPendingUploadJson() {
        JSONArray result = new JSONArray();
        String selection = "select a.money,a.localCreateTime,a.isAutoRecode,a.categoryId,a.accountBookId,a.type,a.textInfo,a.localImagePath," +
                "a.uuid,a.autoRecodeType,a.updateTime,b.uuid,c.uuid,a.label,a.accountId from ACCOUNT as a,ACCOUNTBOOK as b,CATEGORY as c where a.isUpdate =? and a.userId =? and a.updateState in(?,?)" +
                " and a.accountBookId=b._id and a.categoryId=c._id";
        String userId = CommonUtils.getCurrentUserId() + "";
        Cursor cursor = db.rawQuery(selection, new String[]{"0", userId, "0", "1"});
        while (cursor.moveToNext()) {
            JSONObject jsonObject = new JSONObject();
            // If a JSONException occurs, the object is left partly filled and is still added to
            // the array below.
            try {
                jsonObject.put("cost", cursor.getString(0));
                jsonObject.put("isAuto", cursor.getInt(2));
                jsonObject.put("insertTime", cursor.getLong(1));
                jsonObject.put("accountBookUuid", cursor.getString(11));
                jsonObject.put("categoryUuid", cursor.getString(12));
                jsonObject.put("type", cursor.getInt(5));
                jsonObject.put("description", cursor.getString(6));
                String localImagePath = cursor.getString(7);
                String photoName = "";
                // photoName is the text after the last slash: "/x/y/pic.jpg" gives "pic.jpg". A
                // path with no slash is kept whole, because lastIndexOf returns -1 and the
                // substring starts at 0. A null or empty path gives an empty name.
                if (localImagePath != null && !"".equals(localImagePath)) {
                    photoName = localImagePath.substring(localImagePath.lastIndexOf("/") + 1, localImagePath.length());
                }
                jsonObject.put("imgPath", localImagePath);
                jsonObject.put("photoName", photoName);
                jsonObject.put("uuid", cursor.getString(8));
                jsonObject.put("autoType", cursor.getInt(9));
                jsonObject.put("updateTime", cursor.getLong(10));
                jsonObject.put("label", cursor.getString(13));
                // Column 14 is the local accountId; the upload sends that account's uuid instead,
                // looked up through UserAccountDao.
                jsonObject.put("accountUuid", UserAccountDao.getInstance().getUuidById(cursor.getInt(14)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            result.put(jsonObject);
        }
        cursor.close();
        return result;
    }

    /**
     * Rows with updateState 2 and isUpdate 0 are reported by uuid and updateTime only, without the
     * joins used for pending uploads.
     */
    public JSONArray getDeletedAccountsJson() {
        JSONArray result = new JSONArray();
        String userId = CommonUtils.getCurrentUserId() + "";
        Cursor cursor = db.query("ACCOUNT", new String[]{"updateTime", "uuid"},
                "isUpdate =? and userId =? and updateState =?", new String[]{"0", userId, "2"}, null, null, null, null);
        while (cursor.moveToNext()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("updateTime", cursor.getLong(0));
                jsonObject.put("uuid", cursor.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            result.put(jsonObject);
        }
        cursor.close();
        return result;
    }

    /**
     * Applies entries downloaded from the server. If the entry's uuid already exists locally, the
     * row is overwritten only when its local updateTime is not later than the incoming one or is
     * null, so a newer local edit survives. Otherwise a new row is inserted with that uuid. Both
     * paths set isUpdate 1 and isDel 0 and clear localImagePath, keeping only the remote photo
     * URL. Because the try wraps the whole loop, a JSONException from getJSONObject stops the
     * processing of the remaining entries.
     */
    public void mergeRemoteAccounts(JSONArray accountsArray) {
        try {
            for (int i = 0; i < accountsArray.length(); i++) {
                JSONObject jsonObject = accountsArray.getJSONObject(i);
                if (commonDao.existsByUuid("ACCOUNT", jsonObject.optString("uuid"))) {
                    ContentValues values = new ContentValues();
                    values.put("money", jsonObject.optDouble("cost"));
                    values.put("textInfo", jsonObject.optString("description"));
                    values.put("localImagePath", "");
                    // Book and category uuids are turned into local ids by their DAOs. Whatever
                    // those DAOs return for an unknown uuid is what gets stored.
                    values.put("accountBookId", accountBookDao.getBookIdByUuid(jsonObject.optString("bookUuid")));
                    values.put("localCreateTime", jsonObject.optLong("insertTime"));
                    values.put("categoryId", categoryDao.getCategoryIdByUuid(jsonObject.optString("categoryUuid")));
                    values.put("type", jsonObject.optInt("type"));
                    values.put("isAutoRecode", jsonObject.optInt("isAuto"));
                    values.put("autoRecodeType", jsonObject.optInt("autoType"));
                    values.put("isDel", 0);
                    values.put("isUpdate", 1);
                    values.put("updateTime", jsonObject.optLong("updateTime"));
                    // Existing rows get updateState 1 here; newly inserted rows get 0 in the
                    // branch below.
                    values.put("updateState", 1);
                    values.put("userId", CommonUtils.getCurrentUserId());
                    values.put("remoteImagePath", jsonObject.optString("photoURL"));
                    values.put("label", jsonObject.optString("label"));
                    // optString with a null fallback returns null when the key is missing. A
                    // missing or empty accountUuid therefore ties the entry to the cash account
                    // id; any other value is resolved to its local id.
                    values.put("accountId", CommonUtils.isEmpty(jsonObject.optString("accountUuid", null)) ? UserAccountDao.getInstance().getCashAccountId() : UserAccountDao.getInstance().getIdByUuid(jsonObject.optString("accountUuid")));
                    // The where clause makes the write conditional. With an incoming updateTime of
                    // 2000, a local row with 1500 or null is replaced, and one with 2500 is kept.
                    commonDao.update2("ACCOUNT", values, "uuid=? and (updateTime<=? or updateTime is null)", new String[]{jsonObject.optString("uuid"), jsonObject.optLong("updateTime") + ""});
                } else {
                    ContentValues values = new ContentValues();
                    values.put("money", jsonObject.optDouble("cost"));
                    values.put("textInfo", jsonObject.optString("description"));
                    values.put("localImagePath", "");
                    values.put("accountBookId", accountBookDao.getBookIdByUuid(jsonObject.optString("bookUuid")));
                    values.put("localCreateTime", jsonObject.optLong("insertTime"));
                    values.put("categoryId", categoryDao.getCategoryIdByUuid(jsonObject.optString("categoryUuid")));
                    values.put("type", jsonObject.optInt("type"));
                    values.put("isAutoRecode", jsonObject.optInt("isAuto"));
                    values.put("autoRecodeType", jsonObject.optInt("autoType"));
                    values.put("isDel", 0);
                    // Only the insert path sets uuid, because the update path already matches rows
                    // by it.
                    values.put("uuid", jsonObject.optString("uuid"));
                    values.put("isUpdate", 1);
                    values.put("updateTime", jsonObject.optLong("updateTime"));
                    values.put("updateState", 0);
                    values.put("userId", CommonUtils.getCurrentUserId());
                    values.put("remoteImagePath", jsonObject.optString("photoURL"));
                    values.put("label", jsonObject.optString("label"));
                    values.put("accountId", CommonUtils.isEmpty(jsonObject.optString("accountUuid", null)) ? UserAccountDao.getInstance().getCashAccountId() : UserAccountDao.getInstance().getIdByUuid(jsonObject.optString("accountUuid")));
                    commonDao.insert2("ACCOUNT", values);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks for the current user's rows still flagged isUpdate 0. The user id comes from UserInfo
     * rather than CommonUtils, and a fixed fallback id string is used when no user info is stored.
     */
    public int countUnsynced() {
        String userId = UserInfo.getCurUserInfo(MeApplication.getInstance()) != null ? ("" + UserInfo.getCurUserInfo(MeApplication.getInstance()).getId()) : "8888";
        Cursor cursor = db.query("ACCOUNT", new String[]{"isUpdate"}, "isUpdate =? and userId =?", new String[]{"0", userId + ""}, null, null, null, null);
        int result = 0;
        if (cursor != null && cursor.getCount() != 0) {
            cursor.close();
            result = cursor.getCount();
        } else if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Same pattern as countUnsynced, applied to the isImageUpdate flag.
     */
    public int countPendingImageUploads() {
        String userId = UserInfo.getCurUserInfo(MeApplication.getInstance()) != null ? ("" + UserInfo.getCurUserInfo(MeApplication.getInstance()).getId()) : "8888";
        Cursor cursor = db.query("ACCOUNT", new String[]{"isImageUpdate"}, "isImageUpdate=? and userId =?", new String[]{"0", userId + ""}, null, null, null, null);
        int result = 0;
        if (cursor != null && cursor.getCount() != 0) {
            cursor.close();
            result = cursor.getCount();
        } else if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Returns uuid-to-File pairs for the current user's rows with isImageUpdate 0 whose image file
     * exists. A row with an empty path or a missing file has its path cleared and is marked
     * isImageUpdate 1 at once, so it is not offered again. Rows with an empty uuid are skipped but
     * stay flagged. If two rows share a uuid, the later one replaces the earlier in the map.
     */
    public Map<String, File> getPendingImageFiles() {
        String userId = CommonUtils.getCurrentUserId() + "";
        Cursor cursor = db.query("ACCOUNT", new String[]{"localImagePath", "uuid"}, "isImageUpdate =? and userId =?", new String[]{"0", userId}, null, null, null, null);
        Map<String, File> files = new HashMap<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String localImagePath = cursor.getString(0);
                String uuid = cursor.getString(1);
                if (CommonUtils.isEmpty(localImagePath)) {
                    ContentValues values = new ContentValues();
                    values.put("localImagePath", "");
                    values.put("isImageUpdate", 1);
                    // The update matches by uuid, so it changes every row with that uuid. It runs
                    // while the cursor over the same table is still open.
                    db.update("ACCOUNT", values, "uuid=?", new String[]{cursor.getString(1)});
                } else {
                    File file = new File(localImagePath);
                    if (!file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put("localImagePath", "");
                        values.put("isImageUpdate", 1);
                        db.update("ACCOUNT", values, "uuid=?", new String[]{cursor.getString(1)});
                    } else {
                        if (!CommonUtils.isEmpty(uuid)) {
                            files.put(uuid, file);
                        }
                    }
                }
            }
            cursor.close();
        }
        return files;
    }

    /**
     * Lists uuid and updateTime for all of the current user's rows, deleted ones included, across
     * every book. In LIKE, '_' matches any single character, so a textInfo of "##" followed by at
     * least one more character is excluded. A null textInfo also fails the NOT LIKE test and is
     * excluded.
     */
    public JSONArray getAccountUuids() {
        CommonUtils.ignoreText("----getAccountUuids---被调用---");
        JSONArray results = new JSONArray();
        String userId = CommonUtils.getCurrentUserId() + "";
        Cursor cursor = db.query("ACCOUNT", new String[]{"uuid", "updateTime"}, "userId =? and textInfo not like '##_%'", new String[]{userId}, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("uuid", cursor.getString(0));
                jsonObject.put("updateTime", cursor.getLong(1));
                results.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return results;
    }

    /**
     * Returns per-day sums of money for the given type in the current book, between startTime and
     * endTime, both inclusive and in milliseconds. Dividing localCreateTime by 1000 gives Unix
     * seconds, which become a local YYYY-MM-DD date; substr from position 9 keeps the two-digit
     * day. Rows are grouped and ordered by the full date, so a range spanning two months yields
     * separate points that can share a day number. Only isDel is bound; the other values are
     * written into the SQL text.
     */
    public List<PointValue> getDailyTotals(long startTime, long endTime, int type) {
        String selection = "SELECT sum(money),substr(date(localCreateTime/1000,'unixepoch','localtime'),9) from ACCOUNT where localCreateTime>=" + startTime +
                " and localCreateTime<=" + endTime +
                " and isDel=? and userId=" + CommonUtils.getCurrentUserId() + " and accountBookId=" + MeApplication.currentBook.get_id() +
                " and type=" + type +
                " group by date(localCreateTime/1000,'unixepoch','localtime') order by date(localCreateTime/1000,'unixepoch','localtime')";
        List<PointValue> list = new ArrayList<>();
        Cursor cursor = db.rawQuery(selection, new String[]{"0"});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The day text is read as a float, so "07" becomes 7.0. The sum is read with
                // getFloat, which keeps any fractional part.
                list.add(new PointValue(cursor.getFloat(1), cursor.getFloat(0)));
            }
            cursor.close();
        }
        return list;
    }
}
