/*
 * Reads and writes the CATEGORY and BOOKCATEGORY tables of the local SQLite database. CATEGORY
 * rows hold a category's name, image names, type and sync fields, and BOOKCATEGORY rows link a
 * category to an account book through their local _id values. Query methods turn cursor rows into
 * Category, CodeText or AccountBookInfo objects. A second group supports synchronisation: the
 * pending and deleted exports select rows whose isUpdate flag is 0 and describe them by uuid,
 * while the merge and delete methods apply incoming JSON arrays and write isUpdate 1, so applied
 * rows are not exported again. Merges overwrite a local row only when its updateTime is not newer
 * than the incoming one, and each method fetches its database handle from DatabaseManager on every
 * call.
 */
package com.lanvolin.squirrelaccountbook.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanvolin.squirrelaccountbook.model.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.model.Category;
import com.lanvolin.squirrelaccountbook.model.CodeText;
import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.utils.SharedPrefsUtil;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single shared instance holds references to the other DAO singletons; callers obtain it through
 * getInstance, because the constructor is private.
 */
public class CategoryDao {
    /**
     * The application object, used as the Context for SharedPrefsUtil and UserInfo lookups during
     * the first-login step of mergeBookCategories.
     */
    private Context mContext;
    /**
     * volatile makes a thread that reads a non-null value outside the lock see a fully constructed
     * object, which the double-checked locking in getInstance relies on.
     */
    private static volatile CategoryDao mInstance;

    private AccountDao2 mAccountDao2;
    private BookDao mBookDao;
    private DatabaseManager mDatabaseManager;

    /**
     * Fetches the collaborating singletons once, so every later method call reuses the same
     * BookDao, AccountDao2 and DatabaseManager.
     */
    private CategoryDao(){
        mContext = MeApplication.getInstance();
        mBookDao = BookDao.getInstance();
        mAccountDao2 = AccountDao2.getInstance();
        mDatabaseManager = DatabaseManager.getInstance();
    }

    /**
     * Double-checked locking: the unsynchronised first test skips the lock once the instance
     * exists, and the second test inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static CategoryDao getInstance(){
        if (mInstance == null){
            synchronized (CategoryDao.class){
                if (mInstance == null){
                    mInstance = new CategoryDao();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns the image names of the CATEGORY rows that are not deleted and whose userId is -1, in
     * _id order. The type filter comes from the application-wide selectedIndex.
     */
    public List<String> getCategoryImageNames() {
        List<String> imageNameList = new ArrayList<String>();
        SQLiteDatabase db = mDatabaseManager.acquireDatabase();
        Cursor cursor = null;
        // A selectedIndex of 0 selects type 0, and any other value, not only 1, selects type 1.
        if (MeApplication.selectedIndex == 0) {
            cursor = db.rawQuery("select imagename from CATEGORY where isDel=? and userId=? and type=? order by _id asc", new String[]{"0", "-1", "0"});
        } else {
            cursor = db.rawQuery("select imagename from CATEGORY where isDel=? and userId=? and type=? order by _id asc", new String[]{"0", "-1", "1"});
        }
        // The result is empty when no row matches. Nothing here removes duplicate image names.
        while (cursor.moveToNext()) {
            imageNameList.add(cursor.getString(0));
        }
        cursor.close();
        return imageNameList;
    }

    /**
     * Lists the categories linked to one book as code/text pairs, where the code is the category
     * _id and the text is its name. The order follows BOOKCATEGORY insertion (_id), not
     * categoryIndex.
     */
    public List<CodeText> getBookCategories(int bookId) {

        SQLiteDatabase db = mDatabaseManager.acquireDatabase();
        List<CodeText> result = new ArrayList<CodeText>();
        // The inner join drops links whose categoryId has no CATEGORY row. Only links that are not
        // deleted and whose userId is -1 are read.
        Cursor cursor = db.rawQuery("select bc.categoryId,c.name from BOOKCATEGORY as bc,CATEGORY as c where bc.bookId=? and bc.isDel=? and bc.userId=? and bc.categoryId=c._id order by bc._id asc", new String[]{bookId + "", "0", "-1"});
        while (cursor.moveToNext()) {
            CodeText codeText = new CodeText();
            codeText.setCode(cursor.getInt(0));
            codeText.setText(cursor.getString(1));
            result.add(codeText);
        }
        cursor.close();

        return result;
    }


    /**
     * Returns the full Category objects linked to a book through BOOKCATEGORY rows with userId -1.
     * Because readCategories keeps only type 0, categories of other types are left out even when
     * they are linked.
     */
    public List<Category> getCategoriesByBook(int bookid) {
        SQLiteDatabase db = mDatabaseManager.acquireDatabase();
        // The cursor passes to readCategories, which both reads it and closes it, so it must not
        // be used here afterwards.
        Cursor cursor = db.rawQuery("select categoryId from BOOKCATEGORY where bookId=? and isDel=? and userId=? order by _id asc", new String[]{bookid + "", "0", -1 + ""});
        List<Category> categories = readCategories(db, cursor);
        return categories;
    }
    /**
     * Returns the categories of one type linked to a book for the current user, sorted by the
     * per-book categoryIndex. Unlike getCategoriesByBook, it filters by
     * CommonUtils.getCurrentUserId() rather than -1.
     */
    public List<Category> getCategoriesByBookAndType(int bookId, int type) {
        SQLiteDatabase db = mDatabaseManager.acquireDatabase();
        Cursor cursorType;
        // type is an int, so concatenating it into the SQL yields a numeric literal. c.* supplies
        // the CATEGORY columns read below, and bc.categoryId and bc.categoryIndex are selected but
        // not read.
        cursorType = db.rawQuery("select c.*,bc.categoryId,bc.categoryIndex from BOOKCATEGORY as bc,CATEGORY as c where bc.bookId=? and bc.isDel=? and bc.userId=? and c.type="+type+" and c._id=bc.categoryId order by bc.categoryIndex asc",new String[]{bookId+"","0",CommonUtils.getCurrentUserId()+""});
        List<Category> categories = new ArrayList<>();
        while (cursorType.moveToNext()) {
            Category category = new Category();
            // Columns are looked up by name, so this code depends on CATEGORY keeping these column
            // names but not on their order.
            category.setId(cursorType.getInt(cursorType.getColumnIndex("_id")));
            category.setName(cursorType.getString(cursorType.getColumnIndex("name")));
            category.setImageRes(cursorType.getString(cursorType.getColumnIndex("imagename")));
            category.setImageSelRes(cursorType.getString(cursorType.getColumnIndex("imageclickname")));
            category.setUuid(cursorType.getString(cursorType.getColumnIndex("uuid")));
            category.setIsDel(cursorType.getInt(cursorType.getColumnIndex("isDel")));
            category.setUserId(cursorType.getInt(cursorType.getColumnIndex("userId")));
            category.setUsertype(cursorType.getInt(cursorType.getColumnIndex("usertype")));
            category.setType(cursorType.getInt(cursorType.getColumnIndex("type")));
            category.setIsUpdate(cursorType.getInt(cursorType.getColumnIndex("isUpdate")));
            category.setUpdateState(cursorType.getInt(cursorType.getColumnIndex("updateState")));
            category.setUpdateTime(cursorType.getLong(cursorType.getColumnIndex("updateTime")));
            category.setCreateTime(cursorType.getLong(cursorType.getColumnIndex("createTime")));
            categories.add(category);
        }
        cursorType.close();
        return categories;
    }


    /**
     * Loads one category by local _id, or returns null when no row matches.
     */
    public Category getCategoryById(int categoryId) {
        Category category = null;
        SQLiteDatabase db = mDatabaseManager.acquireDatabase();
        Cursor cursor = db.rawQuery("select * from CATEGORY where _id=?", new String[]{String.valueOf(categoryId)});
        if (cursor != null) {
            // Each matching row replaces the previous object, so if several rows shared an _id the
            // last one would be returned.
            while (cursor.moveToNext()) {
                category = new Category();
                category.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                category.setName(cursor.getString(cursor.getColumnIndex("name")));
                category.setImageRes(cursor.getString(cursor.getColumnIndex("imagename")));
                category.setImageSelRes(cursor.getString(cursor.getColumnIndex("imageclickname")));
                category.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                category.setIsDel(cursor.getInt(cursor.getColumnIndex("isDel")));
                category.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
                category.setUsertype(cursor.getInt(cursor.getColumnIndex("usertype")));
                category.setType(cursor.getInt(cursor.getColumnIndex("type")));
                category.setIsUpdate(cursor.getInt(cursor.getColumnIndex("isUpdate")));
                category.setUpdateState(cursor.getInt(cursor.getColumnIndex("updateState")));
                category.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
                category.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
            }
            cursor.close();
        }
        return category;
    }

    /**
     * Returns the category's uuid, or an empty string when no row has that _id.
     */
    public String getCategoryUuid(int categoryId) {
        SQLiteDatabase db = mDatabaseManager.acquireDatabase();
        String uuid = "";
        Cursor cursor = db.rawQuery("select uuid from CATEGORY where _id=?", new String[]{String.valueOf(categoryId)});
        if (cursor != null) {
            // If the column is NULL, getString returns null, which replaces the empty default.
            while (cursor.moveToNext()) {
                uuid = cursor.getString(0);
            }
            cursor.close();
        }
        return uuid;
    }

    /**
     * Maps a uuid, as used in synced JSON, to the local _id, and returns -1 when no row matches.
     * The merge and delete methods rely on this to turn remote references into local keys.
     */
    public int getCategoryIdByUuid(String uuid) {
        SQLiteDatabase db = mDatabaseManager.acquireDatabase();

        int categoryId = -1;
        Cursor cursor = db.rawQuery("select _id from CATEGORY where uuid=?", new String[]{uuid});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                categoryId = cursor.getInt(0);
            }
            cursor.close();
        }
        return categoryId;
    }


    /**
     * Returns the category name for an _id, or an empty string when it is unknown.
     */
    public String getCategoryName(int categoryId) {

        String name = "";
        SQLiteDatabase db = mDatabaseManager.acquireDatabase();
        Cursor cursor = db.rawQuery("select name from CATEGORY where _id=?", new String[]{String.valueOf(categoryId)});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        return name;
    }


    /**
     * Runs in two passes. It first drains the cursor of category ids, then issues one query per id
     * and keeps only CATEGORY rows of type 0. Example: if the cursor yields ids 3 and 7, and 3 has
     * type 0 while 7 has type 1, the result holds only category 3, in cursor order. It closes the
     * cursor it was given.
     */
    private List<Category> readCategories(SQLiteDatabase db, Cursor cursor) {
        List<Integer> categoryList = new ArrayList<Integer>();
        List<Category> categories = new ArrayList<Category>();
        while (cursor.moveToNext()) {
            // Only column 0 is read, so the caller's query must select the category id first.
            categoryList.add(cursor.getInt(0));
        }
        if (categoryList.size() != 0) {
            for (int i = 0; i < categoryList.size(); i++) {
                // A separate query per id is issued; an id with no CATEGORY row or with a type
                // other than 0 adds nothing.
                Cursor cursorType = db.rawQuery("select * from CATEGORY where _id=? and type=0", new String[]{categoryList.get(i) + ""});
                if (cursorType != null) {
                    while (cursorType.moveToNext()) {
                        Category category = new Category();
                        category.setId(cursorType.getInt(cursorType.getColumnIndex("_id")));
                        category.setName(cursorType.getString(cursorType.getColumnIndex("name")));
                        category.setImageRes(cursorType.getString(cursorType.getColumnIndex("imagename")));
                        category.setImageSelRes(cursorType.getString(cursorType.getColumnIndex("imageclickname")));
                        category.setUuid(cursorType.getString(cursorType.getColumnIndex("uuid")));
                        category.setIsDel(cursorType.getInt(cursorType.getColumnIndex("isDel")));
                        category.setUserId(cursorType.getInt(cursorType.getColumnIndex("userId")));
                        category.setUsertype(cursorType.getInt(cursorType.getColumnIndex("usertype")));
                        category.setType(cursorType.getInt(cursorType.getColumnIndex("type")));
                        // A debug log of each loaded name and type under the tag "database".
                        Log.d("database", "getList: " + category.getName() + "," + category.getType());
                        category.setIsUpdate(cursorType.getInt(cursorType.getColumnIndex("isUpdate")));
                        category.setUpdateState(cursorType.getInt(cursorType.getColumnIndex("updateState")));
                        category.setUpdateTime(cursorType.getLong(cursorType.getColumnIndex("updateTime")));
                        category.setCreateTime(cursorType.getLong(cursorType.getColumnIndex("createTime")));
                        categories.add(category);
                    }
                    cursorType.close();
                }
            }
        }
        // The caller's cursor is closed here even when it produced no ids.
        cursor.close();
        return categories;
    }

    /**
     * Builds the upload list of the current user's categories that are not yet synced (isUpdate 0)
     * and are marked inserted or updated (updateState 0 or 1). Rows marked deleted go through
     * getDeletedCategoriesJson instead.
     */
    public JSONArray getPendingCategoriesJson() {
        SQLiteDatabase db = mDatabaseManager.acquireDatabase();
        JSONArray jsonArray = new JSONArray();
        String where = "isUpdate =? and userId =? and updateState in(?,?)";
        String userId = CommonUtils.getCurrentUserId() + "";
        String[] whereArgs = new String[]{"0", userId, "0", "1"}; //0-insert,1-update,2-delete

        // Columns are read by position below, so this projection order must match the getters:
        // name, usertype, createTime, uuid, imagename, imageclickname, type, updateTime.
        Cursor query = db.query("CATEGORY", new String[]{"name", "usertype", "createTime", "uuid", "imagename", "imageclickname", "type", "updateTime"}, where, whereArgs, null, null, null, null);
        while (query.moveToNext()) {
            JSONObject jsonObject = new JSONObject();
            try {
                // JSON keys differ from column names: usertype is sent as "type", type as
                // "accountType", createTime as "insertTime", and imagename and imageclickname as
                // "image" and "imageClick". mergeCategories reads the same keys back, apart from
                // the owner, which it takes from "cusId".
                jsonObject.put("name", query.getString(0));
                jsonObject.put("type", query.getInt(1));
                jsonObject.put("insertTime", query.getLong(2));
                jsonObject.put("uuid", query.getString(3));
                jsonObject.put("image", query.getString(4));
                jsonObject.put("imageClick", query.getString(5));
                jsonObject.put("accountType", query.getInt(6));
                jsonObject.put("updateTime", query.getLong(7));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        query.close();
        return jsonArray;
    }

    /**
     * Lists the current user's unsynced category deletions (updateState 2) as uuid and updateTime
     * pairs, which is enough for the receiver to delete by uuid.
     */
    public JSONArray getDeletedCategoriesJson() {
        SQLiteDatabase db = mDatabaseManager.acquireDatabase();
        JSONArray jsonArray = new JSONArray();
        String where = "isUpdate =? and userId =? and updateState =?";
        String userId = CommonUtils.getCurrentUserId() + "";
        String[] whereArgs = new String[]{"0", userId, "2"}; //0-insert,1-update,2-delete

        Cursor query = db.query("CATEGORY", new String[]{"updateTime", "uuid"}, where, whereArgs, null, null, null, null);
        while (query.moveToNext()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("updateTime", query.getLong(0));
                jsonObject.put("uuid", query.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        query.close();
        return jsonArray;
    }


    /**
     * Builds the upload list of unsynced inserted or updated book-category links. Local bookId and
     * categoryId are translated into the uuids of the linked book and category through joins,
     * because local _id values are not shared across devices.
     */
    public JSONArray getPendingBookCategoriesJson() {
        SQLiteDatabase db = mDatabaseManager.acquireDatabase();
        JSONArray jsonArray = new JSONArray();

        // These are inner joins, so a link whose book or category row is missing from ACCOUNTBOOK
        // or CATEGORY is not exported.
        Cursor query = db.rawQuery("select b.uuid,c.uuid,bc.uuid,bc.updateTime from CATEGORY as c,BOOKCATEGORY as bc,ACCOUNTBOOK as b " +
                "where bc.isUpdate =? and bc.userId =? and bc.updateState in (?,?) and bc.bookId=b._id and bc.categoryId=c._id", new String[]{"0", CommonUtils.getCurrentUserId() + "", "0", "1"});

        if (query != null) {
            while (query.moveToNext()) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("bookUuid", query.getString(0));
                    jsonObject.put("categoryUuid", query.getString(1));
                    // Both insertTime and updateTime are filled from column 3, bc.updateTime,
                    // because the query selects no creation time for the link.
                    jsonObject.put("insertTime", query.getLong(3));
                    jsonObject.put("updateTime", query.getLong(3));
                    jsonObject.put("uuid", query.getString(2));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(jsonObject);
            }
            query.close();
        }

        return jsonArray;
    }


    /**
     * Lists the current user's unsynced book-category deletions (updateState 2) as uuid and
     * updateTime pairs.
     */
    public JSONArray getDeletedBookCategoriesJson() {
        SQLiteDatabase db = mDatabaseManager.acquireDatabase();
        JSONArray jsonArray = new JSONArray();
        String where = "isUpdate =? and userId =? and updateState=?";
        String userId = CommonUtils.getCurrentUserId() + "";
        String[] whereArgs = new String[]{"0", userId, "2"}; //0-insert,1-update,2-delete

        Cursor query = db.query("BOOKCATEGORY", new String[]{"uuid", "updateTime"}, where, whereArgs, null, null, null, null);
        while (query.moveToNext()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("uuid", query.getString(0));
                jsonObject.put("updateTime", query.getLong(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        query.close();
        return jsonArray;
    }


    /**
     * Applies an incoming array of categories by uuid. A known uuid is updated and an unknown one
     * is inserted, and both write isUpdate 1, so the pending export will not send the rows back.
     */
    public void mergeCategories(JSONArray categories) {
        try {
            for (int i = 0; i < categories.length(); i++) {
                JSONObject jsonObject = categories.getJSONObject(i);
                // optString returns an empty string when "uuid" is absent, so such an entry is
                // checked and stored under an empty uuid.
                if (mAccountDao2.existsByUuid("CATEGORY", jsonObject.optString("uuid")))     //update
                {
                    ContentValues values = new ContentValues();
                    values.put("name", jsonObject.optString("name"));
                    values.put("imagename", jsonObject.optString("image"));
                    values.put("imageclickname", jsonObject.optString("imageClick"));
                    values.put("isDel", 0);
                    // The owner comes from "cusId", and "type" and "accountType" map back to
                    // usertype and type, the reverse of getPendingCategoriesJson.
                    values.put("userId", jsonObject.optInt("cusId"));
                    values.put("usertype", jsonObject.optInt("type"));
                    values.put("type", jsonObject.optInt("accountType"));
                    values.put("isUpdate", 1);
                    values.put("updateTime", jsonObject.optLong("updateTime"));
                    values.put("updateState", 1);
                    values.put("createTime", jsonObject.optLong("insertTime"));
                    // The update applies only when the local updateTime is not newer. Example:
                    // with a local value of 1000, an incoming 1500 or 1000 overwrites the row,
                    // while an incoming 900 leaves it unchanged. A NULL local updateTime always
                    // accepts the update. isDel is reset to 0 either way.
                    mAccountDao2.update2("CATEGORY", values, "uuid=? and (updateTime<=? or updateTime is null)", new String[]{jsonObject.optString("uuid"), jsonObject.optLong("updateTime") + ""});

                } else       //insert
                {
                    // The insert path also sets uuid, because the row is new, and marks it with
                    // updateState 0 rather than 1.
                    ContentValues values = new ContentValues();
                    values.put("name", jsonObject.optString("name"));
                    values.put("imagename", jsonObject.optString("image"));
                    values.put("imageclickname", jsonObject.optString("imageClick"));
                    values.put("isDel", 0);
                    values.put("uuid", jsonObject.optString("uuid"));
                    values.put("userId", jsonObject.optInt("cusId"));
                    values.put("usertype", jsonObject.optInt("type"));
                    values.put("type", jsonObject.optInt("accountType"));
                    values.put("isUpdate", 1);
                    values.put("updateTime", jsonObject.optLong("updateTime"));
                    values.put("updateState", 0);
                    values.put("createTime", jsonObject.optLong("insertTime"));
                    mAccountDao2.insert2("CATEGORY", values);
                }
            }
        } catch (JSONException e) {
            // getJSONObject throws when an element is not an object. This ends the loop, but
            // entries already written stay in the database.
            e.printStackTrace();
        }
    }

    /**
     * Applies incoming book-category links the same way as mergeCategories, translating bookUuid
     * and categoryUuid into local ids first. It then runs a first-login step that gives the user's
     * books default type-1 categories when they have none.
     */
    public void mergeBookCategories(JSONArray bookCategories) {
        SQLiteDatabase db = mDatabaseManager.acquireDatabase();
        try {
            for (int i = 0; i < bookCategories.length(); i++) {
                JSONObject jsonObject = bookCategories.getJSONObject(i);
                if (mAccountDao2.existsByUuid("BOOKCATEGORY", jsonObject.optString("uuid")))     //update
                {
                    ContentValues values = new ContentValues();
                    // Both lookups run before the write. When no category has the uuid,
                    // getCategoryIdByUuid returns -1, and that value is stored as categoryId.
                    values.put("bookId", mBookDao.getBookIdByUuid(jsonObject.optString("bookUuid")));
                    values.put("categoryId", getCategoryIdByUuid(jsonObject.optString("categoryUuid")));
                    values.put("isDel", 0);
                    // Unlike mergeCategories, the owner is the current user rather than a value
                    // from the JSON.
                    values.put("userId", CommonUtils.getCurrentUserId());
                    values.put("isUpdate", 1);
                    values.put("updateTime", jsonObject.optLong("updateTime"));
                    values.put("updateState", 1);
                    // Same last-writer rule as for categories: the row changes only when its
                    // updateTime is not newer than the incoming value, or is NULL.
                    mAccountDao2.update2("BOOKCATEGORY", values, "uuid=? and (updateTime<=? or updateTime is null)", new String[]{jsonObject.optString("uuid"), jsonObject.optLong("updateTime") + ""});

                } else       //insert
                {
                    // The insert path adds the uuid and uses updateState 0. The JSON's insertTime
                    // is not stored for links.
                    ContentValues values = new ContentValues();
                    values.put("bookId", mBookDao.getBookIdByUuid(jsonObject.optString("bookUuid")));
                    values.put("categoryId", getCategoryIdByUuid(jsonObject.optString("categoryUuid")));
                    values.put("isDel", 0);
                    values.put("userId", CommonUtils.getCurrentUserId());
                    values.put("uuid", jsonObject.optString("uuid"));
                    values.put("isUpdate", 1);
                    values.put("updateTime", jsonObject.optLong("updateTime"));
                    values.put("updateState", 0);
                    mAccountDao2.insert2("BOOKCATEGORY", values);
                }
            }

            // on the current user's first login, books without any type-1 category get the default type-1 categories
            int firstImport = SharedPrefsUtil.getInstance(mContext).getInt("FirstLogin2.1.1", -1);
            // The stored marker holds a user id, defaulting to -1; the step runs only when it
            // equals the current user's id. It runs only if the merge loop above finished without
            // a JSONException.
            if (firstImport == UserInfo.getCurUserInfo(mContext).getId()) {

                // The books come from getAccountBooks, so only the current user's books that are
                // not deleted are checked.
                List<AccountBookInfo> mAccountBooks = getAccountBooks();

                for (int i = 0; i < mAccountBooks.size(); i++) {
                    // Count(*) always returns exactly one row. The count does not filter on isDel,
                    // so deleted links to type-1 categories also count and prevent the defaults
                    // from being added.
                    Cursor cursor = db.rawQuery("select Count(*) from BOOKCATEGORY as bc,CATEGORY as c where bc.bookId=" + mAccountBooks.get(i).get_id() + " and c.type=1 and bc.categoryId=c._id", null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            if (cursor.getInt(0) == 0) {
                                // The defaults are the CATEGORY rows with userId -1, usertype 0
                                // and type 1. Each one becomes a new link for the book.
                                Cursor query = db.query("CATEGORY", new String[]{"_id", "name"}, "userId=? and usertype=? and type=?", new String[]{"-1", "0", "1"}, null, null, null);
                                if (query != null) {
                                    while (query.moveToNext()) {
                                        int categoryId = query.getInt(0);
                                        String name = query.getString(1);
                                        // New links get isUpdate 0 and updateState 0, so
                                        // getPendingBookCategoriesJson picks them up for upload.
                                        // The uuid comes from CommonUtils.buildBcKey applied to
                                        // the book name joined to the category name and the book's
                                        // userId.
                                        db.execSQL("insert into BOOKCATEGORY(bookId,categoryId,isDel,userId,uuid,isUpdate,updateTime,updateState) values (?,?,0,?,?,0,0,0)",
                                                new Object[]{mAccountBooks.get(i).get_id(), categoryId, mAccountBooks.get(i).getUserId(), CommonUtils.buildBcKey(mAccountBooks.get(i).getName() + name, mAccountBooks.get(i).getUserId())});
                                    }
                                    query.close();
                                }
                            }
                        }
                        cursor.close();
                    }
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the current user's account books that are not deleted, in the order the database
     * returns them, since no ORDER BY is given.
     */
    public List<AccountBookInfo> getAccountBooks() {
        SQLiteDatabase db = mDatabaseManager.acquireDatabase();
        List<AccountBookInfo> data = new ArrayList<AccountBookInfo>();
        String selection = "isDel=? and userId=?";
        String[] selectionArgs = new String[]{"0", CommonUtils.getCurrentUserId() + ""};
        // A null projection selects every column, which is why each column index is looked up by
        // name.
        Cursor cursor = db.query("ACCOUNTBOOK", null, selection, selectionArgs, null, null, null);
        while (cursor.moveToNext()) {
            AccountBookInfo maccountBook = new AccountBookInfo();
            maccountBook.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
            maccountBook.setName(cursor.getString(cursor.getColumnIndex("name")));
            maccountBook.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
            maccountBook.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
            maccountBook.setIsDel(cursor.getInt(cursor.getColumnIndex("isDel")));
            maccountBook.setIsUpdate(cursor.getInt(cursor.getColumnIndex("isUpdate")));
            maccountBook.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
            maccountBook.setUpdateState(cursor.getInt(cursor.getColumnIndex("updateState")));
            maccountBook.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
            maccountBook.setType(cursor.getInt(cursor.getColumnIndex("type")));

            // The bookIndex column is optional; getColumnIndex returns -1 when the table lacks it,
            // and the index is then left unset.
            if (cursor.getColumnIndex("bookIndex") != -1) {
                maccountBook.setIndex(cursor.getInt(cursor.getColumnIndex("bookIndex")));
            }

            data.add(maccountBook);
        }
        cursor.close();
        return data;
    }

    /**
     * Applies remote category deletions: each uuid's CATEGORY row is passed to deleteRecords, and
     * the links that reference it are passed to markDeleted.
     */
    public void deleteCategories(JSONArray categories) {
        try {
            for (int i = 0; i < categories.length(); i++) {
                JSONObject jsonObject = categories.getJSONObject(i);
                if (jsonObject != null && jsonObject.has("uuid")) {
                    // The local id is looked up before the delete, because once the row is gone
                    // the uuid no longer resolves and the lookup would return -1.
                    int categoryId = getCategoryIdByUuid(jsonObject.optString("uuid"));
                    mAccountDao2.deleteRecords("CATEGORY", "uuid=?", new String[]{jsonObject.optString("uuid")});
                    // If the uuid was unknown, categoryId is -1 and the markDeleted call targets
                    // links with categoryId -1.
                    mAccountDao2.markDeleted("BOOKCATEGORY", "categoryId=?", new String[]{categoryId + ""});
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Applies remote link deletions by uuid. Elements without a "uuid" key are skipped, and a
     * non-object element ends the loop through the caught JSONException.
     */
    public void deleteBookCategories(JSONArray bookCategories) {
        try {
            for (int i = 0; i < bookCategories.length(); i++) {
                JSONObject jsonObject = bookCategories.getJSONObject(i);
                if (jsonObject != null && jsonObject.has("uuid")) {
                    mAccountDao2.deleteRecords("BOOKCATEGORY", "uuid=?", new String[]{jsonObject.optString("uuid")});
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the CATEGORY rows of the current user that are still unsynced (isUpdate 0),
     * regardless of updateState.
     */
    public int countPendingCategories() {
        SQLiteDatabase db = mDatabaseManager.acquireDatabase();
        // When no current user info is available, the query runs with this fixed id instead of the
        // user's id.
        String userId = "8888";
        if (UserInfo.getCurUserInfo(MeApplication.getInstance()) != null) {
            userId = UserInfo.getCurUserInfo(MeApplication.getInstance()).getId() + "";
        }
        String where = "isUpdate =? and userId =?";
        String[] whereArgs = new String[]{"0", "" + userId};
        Cursor query = db.query("CATEGORY", new String[]{"isUpdate"}, where, whereArgs, null, null, null, null);
        // Returns 0 both when the query produced no cursor and when it matched nothing, closing
        // the cursor if one exists.
        if (query == null || query.getCount() == 0) {
            if (query != null) {
                query.close();
            }
            return 0;
        }
        query.close();
        return query.getCount();
    }

    /**
     * Counts the BOOKCATEGORY rows of the current user that are still unsynced (isUpdate 0), with
     * the same fallback id and empty-result handling as countPendingCategories.
     */
    public int countPendingBookCategories() {
        SQLiteDatabase db = mDatabaseManager.acquireDatabase();
        String userId = "8888";
        if (UserInfo.getCurUserInfo(MeApplication.getInstance()) != null) {
            userId = UserInfo.getCurUserInfo(MeApplication.getInstance()).getId() + "";
        }
        String where = "isUpdate =? and userId =?";
        String[] whereArgs = new String[]{"0", "" + userId};
        Cursor query = db.query("BOOKCATEGORY", new String[]{"isUpdate"}, where, whereArgs, null, null, null, null);
        if (query == null || query.getCount() == 0) {
            if (query != null) {
                query.close();
            }
            return 0;
        }
        query.close();
        return query.getCount();
    }


    /**
     * Lists the uuid and updateTime of every category owned by the current user, except those
     * whose name starts with "##", regardless of isDel or isUpdate.
     */
    public JSONArray getSyncableCategoriesJson() {
        SQLiteDatabase db = mDatabaseManager.acquireDatabase();

        JSONArray jsonArray = new JSONArray();
        // In LIKE, '_' matches any single character and '%' any run, so '##_%' matches names of at
        // least three characters that begin with "##". A name that is exactly "##" is still
        // included.
        String where = "userId =? and name not like '##_%'";
        String userId = CommonUtils.getCurrentUserId() + "";
        String[] whereArgs = new String[]{userId};
        Cursor query = db.query("CATEGORY",
                new String[]{"uuid", "updateTime"}, where, whereArgs, null, null, null, null);
        try {
            while (query.moveToNext()) {
                JSONObject jobj = new JSONObject();
                jobj.put("uuid", query.getString(0));
                jobj.put("updateTime", query.getLong(1));
                jsonArray.put(jobj);
            }
            query.close();
        } catch (JSONException e) {
            // The cursor is also closed when building the JSON fails. The array then holds the
            // objects added before the failure.
            e.printStackTrace();
            query.close();
        }
        return jsonArray;
    }

    /**
     * Lists the uuid and updateTime of every BOOKCATEGORY row owned by the current user, including
     * deleted and already synced ones, with no uuid translation.
     */
    public JSONArray getAllBookCategoriesJson() {
        SQLiteDatabase db = mDatabaseManager.acquireDatabase();

        JSONArray jsonArray = new JSONArray();
        String where = "userId =?";
        String userId = CommonUtils.getCurrentUserId() + "";
        String[] whereArgs = new String[]{userId};
        Cursor query = db.query("BOOKCATEGORY",
                new String[]{"uuid", "updateTime"}, where, whereArgs, null, null, null, null);
        try {
            while (query.moveToNext()) {
                JSONObject jobj = new JSONObject();
                jobj.put("uuid", query.getString(0));
                jobj.put("updateTime", query.getLong(1));
                jsonArray.put(jobj);
            }
            query.close();
        } catch (JSONException e) {
            // As in getSyncableCategoriesJson, a JSON failure closes the cursor and returns the
            // rows collected before the failure.
            e.printStackTrace();
            query.close();
        }

        return jsonArray;
    }

}
