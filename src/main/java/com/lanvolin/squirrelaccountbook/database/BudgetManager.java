/*
 * Stores and looks up per-book budget rows in the BookBudget table for the current user and
 * current book, and exports or imports them as JSON for cloud backup. Each row covers one period.
 * Its start and end millis come from the range helpers, whose end is the first millisecond of the
 * next period. fillBudgets finds the latest stored period of a type and recursively inserts copies
 * of its amount for each later period up to the current one. The sync methods pick rows by the
 * isUpdate and updateState flags. Rows merged from JSON get isUpdate 1, so the pending exports,
 * which require 0, leave them out.
 */
package com.lanvolin.squirrelaccountbook.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.model.BudgetInfo;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// budget types: 0 monthly, 1 quarterly, 2 yearly, 3 without a period range
public class BudgetManager {

    /**
     * Lazily created singleton. It is volatile so that a thread which skips the lock in
     * getInstance sees a fully built instance.
     */
    private static volatile BudgetManager instance;
    private String tableName = "BookBudget";
    /**
     * Resolved when the singleton is constructed, so DatabaseManager.initialize must have run
     * before the first BudgetManager.getInstance call; otherwise DatabaseManager.getInstance
     * throws IllegalStateException.
     */
    private DatabaseManager databaseManager = DatabaseManager.getInstance();

    private BudgetManager() {

    }

    public static BudgetManager getInstance() {
        if (instance == null) {
            synchronized (BudgetManager.class) {
                if (instance == null) {
                    instance = new BudgetManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the non-deleted budget of the given type whose stored bounds exactly equal the
     * period containing calendar, for the current user and current book, or null if none matches.
     */
    public BudgetInfo findBudget(int budgetType, Calendar calendar) {
        SQLiteDatabase db = databaseManager.acquireDatabase();
        String selectSQL = "select * from " + tableName + " where isDel=0 and budgetType=? and userId=? and bookId=? and budgetStartTime=? and budgetEndTime=?";
        BudgetInfo budgetInfo = null;
        // Types outside 0-3 skip the query entirely, so the method returns null for them.
        if (budgetType == 1 ||
                budgetType == 0 ||
                budgetType == 2 ||
                budgetType == 3) {
            // The bounds must match stored values to the millisecond. For example, a monthly
            // lookup with calendar in May queries May 1 00:00 and June 1 00:00 local time. Type 3
            // queries -1 and -1, the bounds that initBudgetsFromBooks writes for that type.
            Cursor cursor = db.rawQuery(selectSQL, new String[]{budgetType + "",
                    CommonUtils.getCurrentUserId() + "",
                    MeApplication.currentBook.get_id() + "",
                    getPeriodRangeAt(budgetType, calendar)[0] + "",
                    getPeriodRangeAt(budgetType, calendar)[1] + ""});
            // If several rows match, the last row read is returned.
            while (cursor.moveToNext()) {
                budgetInfo = readBudget(cursor);
            }
            cursor.close();
        }
        return budgetInfo;

    }

    /**
     * Extends a budget type forward in time by copying the amount of its latest stored period into
     * every missing period up to the current month or year.
     */
    public void fillBudgets(int budgetType) {
        SQLiteDatabase db = databaseManager.acquireDatabase();
        // Type 3 has no periods, so it is never filled.
        if (budgetType == 1 ||
                budgetType == 2 ||
                budgetType == 0) {
            // An aggregate without GROUP BY always yields exactly one row. SQLite takes the bare
            // budget column from the row holding the max. When no row matches, max is NULL, so
            // getLong returns 0 and getString returns null.
            Cursor cursor = db.rawQuery("select max(budgetEndTime),budget from "
                            + tableName + " where isDel=0 and budgetType=? and userId=? and bookId=?",
                    new String[]{budgetType + "",
                            CommonUtils.getCurrentUserId() + "",
                            MeApplication.currentBook.get_id() + ""});
            long maxDate = 0;
            String maxBudget = null;
            while (cursor.moveToNext()) {
                maxDate = cursor.getLong(0);
                maxBudget = cursor.getString(1);
            }
            cursor.close();
            // Filling only happens when a row exists (non-null budget) and the latest period ended
            // before now.
            if (maxDate < System.currentTimeMillis() && maxBudget != null) {
                Calendar calendar = Calendar.getInstance();
                // For rows written with the range helpers, the end time is the first instant of
                // the next period, so filling begins with the period right after the latest stored
                // one.
                calendar.setTimeInMillis(maxDate);
                switch (budgetType) {
                    case 0:
                        insertMonthlyBudgets(calendar, budgetType, maxBudget);
                        break;
                    case 1:
                        insertQuarterlyBudgets(calendar, budgetType, maxBudget);
                        break;
                    case 2:
                        insertYearlyBudgets(calendar, budgetType, maxBudget);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Recursively inserts one monthly row per month, from the month of calendar through the
     * current month. It mutates the caller's calendar as it goes.
     */
    private void insertMonthlyBudgets(Calendar calendar, int budgetType, String budget) {
        SQLiteDatabase db = databaseManager.acquireDatabase();
        long reviseStartTime = CommonUtils.getYearMonthStartMillis(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH));
        long baseTime = CommonUtils.getYearMonthStartMillis(CommonUtils.getCurrentYear(),
                CommonUtils.getCurrentMonth());
        // The test compares month starts, so the current month itself is still inserted. For
        // example, with calendar in March and the current month May, it inserts March, April and
        // May, and stops when April's successor reaches June.
        if (reviseStartTime <= baseTime) {
            ContentValues cv = new ContentValues();
            cv.put("userId", CommonUtils.getCurrentUserId());
            cv.put("bookId", MeApplication.currentBook.get_id());
            cv.put("budgetType", budgetType);
            cv.put("budget", budget);
            cv.put("budgetStartTime", CommonUtils.getYearMonthStartMillis(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH)));
            cv.put("budgetEndTime", CommonUtils.getYearMonthEndMillis(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH)));
            cv.put("isDel", 0);
            cv.put("isUpdate", 0);
            cv.put("localCreateTime", System.currentTimeMillis());
            cv.put("updateTime", System.currentTimeMillis());
            cv.put("updateState", 0);
            cv.put("uuid", CommonUtils.generateUuid());
            db.insert(tableName, null, cv);
            // The lenient Calendar rolls month 12 over to January of the next year.
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
            // Each month adds one level of recursion, so a long gap produces a correspondingly
            // deep call stack.
            insertMonthlyBudgets(calendar, budgetType, budget);
        }

    }

    private void insertQuarterlyBudgets(Calendar calendar, int budgetType, String budget) {
        SQLiteDatabase db = databaseManager.acquireDatabase();
        long reviseStartTime = CommonUtils.getYearMonthStartMillis(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH));
        long baseTime = CommonUtils.getYearMonthStartMillis(CommonUtils.getCurrentYear(),
                CommonUtils.getCurrentMonth());
        // The test uses the month start of calendar, not the quarter start. Example: calendar in
        // July (month 6) and current month November: it inserts Q3, then Q4 (October), then stops
        // at January of the next year.
        if (reviseStartTime <= baseTime) {
            ContentValues cv = new ContentValues();
            cv.put("userId", CommonUtils.getCurrentUserId());
            cv.put("bookId", MeApplication.currentBook.get_id());
            cv.put("budgetType", budgetType);
            cv.put("budget", budget);
            // Bounds come from the quarter containing calendar's month, so a mid-quarter calendar
            // still yields quarter-aligned start and end times.
            cv.put("budgetStartTime", getQuarterRange(calendar.get(Calendar.YEAR), getQuarterOf(calendar
                    .get(Calendar.MONTH)))[0]);
            cv.put("budgetEndTime", getQuarterRange(calendar.get(Calendar.YEAR), getQuarterOf
                    (calendar.get(Calendar.MONTH)))[1]);
            cv.put("isDel", 0);
            cv.put("isUpdate", 0);
            cv.put("localCreateTime", System.currentTimeMillis());
            cv.put("updateTime", System.currentTimeMillis());
            cv.put("updateState", 0);
            cv.put("uuid", CommonUtils.generateUuid());
            db.insert(tableName, null, cv);
            // Advancing three months always lands in the next quarter. Month 12 or more rolls into
            // the next year.
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 3);
            insertQuarterlyBudgets(calendar, budgetType, budget);
        }
    }

    private void insertYearlyBudgets(Calendar calendar, int budgetType, String budget) {
        SQLiteDatabase db = databaseManager.acquireDatabase();

        // Only the year numbers are compared, so the current year is inserted as well.
        if (calendar.get(Calendar.YEAR) <= CommonUtils.getCurrentYear()) {
            ContentValues cv = new ContentValues();
            cv.put("userId", CommonUtils.getCurrentUserId());
            cv.put("bookId", MeApplication.currentBook.get_id());
            cv.put("budgetType", budgetType);
            cv.put("budget", budget);
            cv.put("budgetStartTime", getYearRange(calendar.get(Calendar.YEAR))[0]);
            cv.put("budgetEndTime", getYearRange(calendar.get(Calendar.YEAR))[1]);
            cv.put("isDel", 0);
            cv.put("isUpdate", 0);
            cv.put("localCreateTime", System.currentTimeMillis());
            cv.put("updateTime", System.currentTimeMillis());
            cv.put("updateState", 0);
            cv.put("uuid", CommonUtils.generateUuid());
            db.insert(tableName, null, cv);
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
            insertYearlyBudgets(calendar, budgetType, budget);
        }
    }

    /**
     * Seeds one budget row per non-deleted ACCOUNTBOOK row of the current user, taking the amount
     * and type from its bugset and bugsettype columns and the bounds from the current period.
     */
    public void initBudgetsFromBooks() {
        SQLiteDatabase db = databaseManager.acquireDatabase();
        Cursor bCursor = db.rawQuery("select Count(*) from " + tableName + " where userId=" +
                CommonUtils.getCurrentUserId(), null);
        if (bCursor != null) {
            while (bCursor.moveToNext()) {
                int count = bCursor.getInt(0);
                // The count has no isDel filter, so any existing row for the user, deleted or not,
                // prevents seeding.
                if (count == 0) {
                    int userId = CommonUtils.getCurrentUserId();
                    Cursor cursor = db.rawQuery("select _id,bugset,bugsettype from ACCOUNTBOOK " +
                                    "where userId=? and isDel=0",
                            new String[]{userId + ""});

                    while (cursor.moveToNext()) {
                        int bookId = cursor.getInt(0);
                        String budget = cursor.getString(1);
                        int budgetType = cursor.getInt(2);
                        // Rows whose type is not 0-3 are skipped. Type 3 rows get -1 and -1 as
                        // bounds.
                        if (budgetType == 0 ||
                                budgetType == 1 ||
                                budgetType == 2 ||
                                budgetType == 3)
                            db.execSQL("insert into " + tableName + " (userId,bookId,budgetType," +
                                    "budget,budgetStartTime,budgetEndTime,isDel,isUpdate," +
                                    "localCreateTime,updateTime,updateState,uuid) values " +
                                    "(?,?,?,?,?,?,0,0,?,?,0,?)",
                                    new Object[]{userId, bookId, budgetType, budget,
                                            getCurrentPeriodRange(budgetType)[0],
                                            getCurrentPeriodRange(budgetType)[1],
                                            System.currentTimeMillis(),
                                            System.currentTimeMillis(), CommonUtils.generateUuid()});
                    }
                    cursor.close();
                }

            }
            bCursor.close();
        }
    }

    //获取当前时间段起讫
    public long[] getCurrentPeriodRange(int budgetType) {
        // Returns the start and the exclusive end (first millisecond of the next period) of the
        // period containing now. Type 3 and any unknown type give -1 and -1.
        switch (budgetType) {
            case 0:
                return getMonthRange(CommonUtils.getCurrentYear(), CommonUtils.getCurrentMonth());
            case 1:
                return getQuarterRange(CommonUtils.getCurrentYear(), getQuarterOf(CommonUtils
                        .getCurrentMonth()));
            case 2:
                return getYearRange(CommonUtils.getCurrentYear());
            case 3:
                return new long[]{-1, -1};
            default:
                return new long[]{-1, -1};
        }

    }

    //获取指定月份的预算起讫
    public long[] getPeriodRangeAt(int budgetType, Calendar calendar) {
        // Same as getCurrentPeriodRange, but for the period containing calendar. findBudget relies
        // on it to reproduce stored bounds exactly.
        switch (budgetType) {
            case 0:
                return getMonthRange(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
            case 1:
                return getQuarterRange(calendar.get(Calendar.YEAR), getQuarterOf(calendar
                        .get(Calendar.MONTH)));
            case 2:
                return getYearRange(calendar.get(Calendar.YEAR));
            case 3:
                return new long[]{-1, -1};
            default:
                return new long[]{-1, -1};
        }
    }

    //返回指定月份的起讫日期
    public long[] getMonthRange(int year, int month) {
        // Both bounds are local midnight on the first day of a month. The second bound is the next
        // month, making the range end-exclusive.
        long[] date = new long[2];
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        date[0] = calendar.getTime().getTime();

        calendar.set(Calendar.YEAR, year);
        // Through Calendar leniency, month 11 (December) plus one becomes January of year + 1.
        calendar.set(Calendar.MONTH, month + 1);
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        date[1] = calendar.getTime().getTime();

        return date;
    }

    //根据季度和年份返回季度的起止日期
    public long[] getQuarterRange(int year, int quarter) {
        int month = -1;
        switch (quarter) {
            case 1:
                month = Calendar.JANUARY;
                break;
            case 2:
                month = Calendar.APRIL;
                break;
            case 3:
                month = Calendar.JULY;
                break;
            case 4:
                month = Calendar.OCTOBER;
                break;
        }
        // Any quarter other than 1-4 throws. This includes the -1 that getQuarterOf returns for an
        // invalid month.
        if (month == -1) {
            throw new IllegalStateException("季度输入错误");
        }
        long[] date = new long[2];
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        date[0] = calendar.getTime().getTime();

        calendar.set(Calendar.YEAR, year);
        // Example: quarter 4 gives October, and October + 3 = 12 rolls to January 1 of the next
        // year.
        calendar.set(Calendar.MONTH, month + 3);
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        date[1] = calendar.getTime().getTime();

        return date;
    }

    //根据年份获取年度起讫
    public long[] getYearRange(int year) {
        long[] date = new long[2];
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        date[0] = calendar.getTime().getTime();

        // The end is January 1 of the following year, matching the end-exclusive convention of the
        // other range helpers.
        calendar.set(Calendar.YEAR, year + 1);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        date[1] = calendar.getTime().getTime();

        return date;
    }

    //获取季度
    public int getQuarterOf(int month) {
        // Takes a zero-based Calendar month. For example, 4 (MAY) maps to quarter 2. Any other
        // value returns -1.
        switch (month) {
            case Calendar.JANUARY:
            case Calendar.FEBRUARY:
            case Calendar.MARCH:
                return 1;
            case Calendar.APRIL:
            case Calendar.MAY:
            case Calendar.JUNE:
                return 2;
            case Calendar.JULY:
            case Calendar.AUGUST:
            case Calendar.SEPTEMBER:
                return 3;
            case Calendar.OCTOBER:
            case Calendar.NOVEMBER:
            case Calendar.DECEMBER:
                return 4;
            default:
                return -1;
        }
    }

    /**
     * Maps the current cursor row to a BudgetInfo by column name. The budget column, written as a
     * string elsewhere, is read back as a double.
     */
    private BudgetInfo readBudget(Cursor c) {
        BudgetInfo budget = new BudgetInfo();
        budget.set_id(c.getInt(c.getColumnIndex("_id")));
        budget.setUserId(c.getInt(c.getColumnIndex("userId")));
        budget.setBookId(c.getInt(c.getColumnIndex("bookId")));
        budget.setBudgetType(c.getInt(c.getColumnIndex("budgetType")));
        budget.setBudget(c.getDouble(c.getColumnIndex("budget")));
        budget.setBudgetStartTime(c.getLong(c.getColumnIndex("budgetStartTime")));
        budget.setBudgetEndTime(c.getLong(c.getColumnIndex("budgetEndTime")));
        budget.setIsDel(c.getInt(c.getColumnIndex("isDel")));
        budget.setIsUpdate(c.getInt(c.getColumnIndex("isUpdate")));
        budget.setLocalCreateTime(c.getLong(c.getColumnIndex("localCreateTime")));
        budget.setUpdateTime(c.getLong(c.getColumnIndex("updateTime")));
        budget.setUpdateState(c.getInt(c.getColumnIndex("updateState")));
        budget.setUuid(c.getString(c.getColumnIndex("uuid")));
        return budget;
    }



    // -----------------------------------------------------------------------------------
    // --- 云备份方法
    // -----------------------------------------------------------------------------------

    public int countUnsynced() {
        SQLiteDatabase db = databaseManager.acquireDatabase();
        // Counts every row of the user with isUpdate 0, whatever its updateState or isDel value.
        Cursor cursor = db.query(tableName,
                new String[] { "isUpdate" }, "isUpdate =? and userId =?", new String[] {"0", ""+ CommonUtils.getCurrentUserId()},
                null, null, null, null);
        // An empty result returns 0 and still closes a non-null cursor.
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) cursor.close();
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    //获得上传json
    public JSONArray getPendingJson() {
        // Exports non-deleted rows with isUpdate 0 and updateState 0. The keys are renamed for
        // upload: localCreateTime becomes insertTime, the start and end become startTime and
        // endTime, and bookId becomes the book's uuid.
        SQLiteDatabase db = databaseManager.acquireDatabase();
        JSONObject jsonObject;
        JSONArray jsonArray = new JSONArray();
        Cursor cursor = db.query(tableName, null, "isUpdate =? and userId =? and updateState =?" +
                        " and isDel=0",
                new String[] {"0", ""+ CommonUtils.getCurrentUserId(), "0"}, null, null,
                null, null);

        while (cursor.moveToNext()) {
            jsonObject = new JSONObject();
            // A JSONException stops filling this object, but the partly filled object is still
            // appended below.
            try {
                jsonObject.put("uuid", cursor.getString(cursor.getColumnIndex("uuid")));
                jsonObject.put("updateTime", cursor.getLong(cursor.getColumnIndex("updateTime")));
                jsonObject.put("insertTime", cursor.getLong(cursor.getColumnIndex("localCreateTime")));
                // Each row costs one extra BookDao lookup to turn the local book id into the uuid
                // the server side uses.
                jsonObject.put("bookUuid", BookDao.getInstance().getBookUuid(cursor.getInt(cursor.getColumnIndex("bookId"))));
                jsonObject.put("budget", cursor.getString(cursor.getColumnIndex("budget")));
                jsonObject.put("budgetType", cursor.getInt(cursor.getColumnIndex("budgetType")));
                jsonObject.put("startTime", cursor.getLong(cursor.getColumnIndex("budgetStartTime")));
                jsonObject.put("endTime", cursor.getLong(cursor.getColumnIndex("budgetEndTime")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }

        cursor.close();
        return jsonArray;
    }


    /**
     * Same export as getPendingJson but for rows with updateState 1.
     */
    public JSONArray getPendingUpdateJson() {
        SQLiteDatabase db = databaseManager.acquireDatabase();
        JSONObject jsonObject;
        JSONArray jsonArray = new JSONArray();
        Cursor cursor = db.query(tableName, null, "isUpdate =? and userId =? and updateState =? " +
                        "and isDel=0",
                new String[] {"0", ""+ CommonUtils.getCurrentUserId(), "1"}, null, null,
                null, null);

        while (cursor.moveToNext()) {
            jsonObject = new JSONObject();
            try {
                jsonObject.put("uuid", cursor.getString(cursor.getColumnIndex("uuid")));
                jsonObject.put("updateTime", cursor.getLong(cursor.getColumnIndex("updateTime")));
                jsonObject.put("insertTime", cursor.getLong(cursor.getColumnIndex("localCreateTime")));
                jsonObject.put("bookUuid", BookDao.getInstance().getBookUuid(cursor.getInt(cursor.getColumnIndex("bookId"))));
                jsonObject.put("budget", cursor.getString(cursor.getColumnIndex("budget")));
                jsonObject.put("budgetType", cursor.getInt(cursor.getColumnIndex("budgetType")));
                jsonObject.put("startTime", cursor.getLong(cursor.getColumnIndex("budgetStartTime")));
                jsonObject.put("endTime", cursor.getLong(cursor.getColumnIndex("budgetEndTime")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }

        cursor.close();
        return jsonArray;
    }

    public JSONArray getDeletedJson() {
        SQLiteDatabase db = databaseManager.acquireDatabase();
        JSONObject jsonObject;
        JSONArray jsonArray = new JSONArray();
        // Rows with updateState 2 are selected without an isDel filter. Each one exports only its
        // updateTime and uuid.
        Cursor cursor = db.query(tableName, new String[] {"updateTime", "uuid"},
                "isUpdate =? and userId =? and updateState =?", new String[] {"0", ""+
                        CommonUtils.getCurrentUserId(), "2"}, null, null, null, null);

        while (cursor.moveToNext()) {
            jsonObject = new JSONObject();
            try {
                jsonObject.put("updateTime", cursor.getLong(0));
                jsonObject.put("uuid", cursor.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }

        cursor.close();
        return jsonArray;
    }


    /**
     * Lists uuid and updateTime for every row of the user, with no filter on deletion or sync
     * state.
     */
    public JSONArray getAllJson() {
        SQLiteDatabase db = databaseManager.acquireDatabase();
        JSONObject jsonObject;
        JSONArray jsonArray = new JSONArray();
        Cursor cursor = db.query(tableName, new String[] {"uuid", "updateTime"},
                "userId =?", new String[] {""+ CommonUtils.getCurrentUserId()}, null, null, null, null);

        // A JSONException ends the loop early and returns only the entries built so far. The
        // cursor is closed on both paths.
        try {
            while (cursor.moveToNext()) {
                jsonObject = new JSONObject();
                jsonObject.put("uuid", cursor.getString(0));
                jsonObject.put("updateTime", cursor.getLong(1));
                jsonArray.put(jsonObject);
            }
            cursor.close();
        } catch (JSONException e) {
            cursor.close();
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Applies downloaded budgets. Each entry either updates the local row with the same uuid or is
     * inserted as a new row.
     */
    public void mergeFromJson(JSONArray jsonArray) {
        AccountDao2 accountDao = AccountDao2.getInstance();
        try {
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Whether the uuid already exists in this table decides between the conditional
                // update and a plain insert.
                if (accountDao.existsByUuid(tableName, jsonObject.optString("uuid"))) {
                    ContentValues cv = new ContentValues();
                    cv.put("userId", CommonUtils.getCurrentUserId());
                    cv.put("bookId", BookDao.getInstance().getBookIdByUuid(jsonObject.optString("bookUuid")));
                    cv.put("budgetType", jsonObject.optInt("budgetType"));
                    cv.put("budget", jsonObject.optString("budget"));
                    cv.put("budgetStartTime", jsonObject.optLong("startTime"));
                    cv.put("budgetEndTime", jsonObject.optLong("endTime"));
                    cv.put("isDel", 0);
                    // Merged rows are marked isUpdate 1, so the pending export queries, which
                    // require isUpdate 0, skip them.
                    cv.put("isUpdate", 1);
                    cv.put("localCreateTime", jsonObject.optLong("insertTime"));
                    cv.put("updateTime", jsonObject.optLong("updateTime"));
                    cv.put("updateState", 1);
                    cv.put("uuid", jsonObject.optString("uuid"));
                    // Only overwrites when the local updateTime is not newer than the incoming
                    // one, or is null. For example, local 200 vs incoming 150 leaves the row
                    // untouched.
                    accountDao.update2(tableName, cv, "uuid=? and (updateTime<=? or updateTime is null)",
                            new String[] {jsonObject.optString("uuid"), jsonObject.optLong("updateTime") + ""});
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("userId", CommonUtils.getCurrentUserId());
                    cv.put("bookId", BookDao.getInstance().getBookIdByUuid(jsonObject.optString("bookUuid")));
                    cv.put("budgetType", jsonObject.optInt("budgetType"));
                    cv.put("budget", jsonObject.optString("budget"));
                    cv.put("budgetStartTime", jsonObject.optLong("startTime"));
                    cv.put("budgetEndTime", jsonObject.optLong("endTime"));
                    cv.put("isDel", 0);
                    cv.put("isUpdate", 1);
                    cv.put("localCreateTime", jsonObject.optLong("insertTime"));
                    cv.put("updateTime", jsonObject.optLong("updateTime"));
                    cv.put("updateState", 0);
                    cv.put("uuid", jsonObject.optString("uuid"));
                    accountDao.insert2(tableName, cv);
                }
            }
        } catch (JSONException e) {
            // A JSONException aborts the remaining entries. Rows already written by earlier
            // iterations stay.
            e.printStackTrace();
        }
    }

    //在服务器删除
    public void deleteFromJson(JSONArray jsonArray) {
        // Removes local rows whose uuid appears in the array. Entries without a uuid key are
        // ignored, and a non-object entry throws and ends the loop.
        AccountDao2 accountDao = AccountDao2.getInstance();
        try {
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (null != jsonObject && jsonObject.has("uuid")) {
                    accountDao.deleteRecords(tableName,
                            "uuid=?", new String[] {jsonObject.optString("uuid")});
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
