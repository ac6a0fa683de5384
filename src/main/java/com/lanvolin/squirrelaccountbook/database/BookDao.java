/*
 * Reads and writes account books in the ACCOUNTBOOK table, mostly restricted to
 * CommonUtils.getCurrentUserId(). Query results are mapped to AccountBookInfo through readBook,
 * and writes go through AccountDao2. For server sync, it builds JSON arrays of unsynced rows
 * (isUpdate 0), split by updateState: 0 or 1 for upload and 2 for deletion. It also exports uuid
 * and update-time pairs for comparison and applies server arrays back to local rows. The
 * constructor fetches DatabaseManager.getInstance(), so the database manager must be initialised
 * before the first getInstance call.
 */
package com.lanvolin.squirrelaccountbook.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.model.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookDao {
    private static volatile BookDao instance;
    /**
     * AccountDao2 performs every write here, including creating default data, inserts, updates,
     * marking rows deleted and deleting them.
     */
    private AccountDao2 dbWriter;
    private DatabaseManager dbHelper;
    private String tableName = "ACCOUNTBOOK";

    private BookDao() {
        dbWriter = AccountDao2.getInstance();
        dbHelper = DatabaseManager.getInstance();
    }

    /**
     * Double-checked locking; the volatile field makes the fully constructed instance visible to
     * other threads.
     */
    public static BookDao getInstance() {
        if (instance == null) {
            synchronized (BookDao.class) {
                if (instance == null) {
                    instance = new BookDao();
                }
            }
        }
        return instance;
    }

    /**
     * 返回默认账本实体类
     */
    public AccountBookInfo getDefaultBook() {
        SQLiteDatabase db = dbHelper.acquireDatabase();
        AccountBookInfo book = null;
        // Matches type 0 for the current user without an isDel filter. If several rows match, the
        // loop keeps the last one.
        Cursor cursor = db.query(tableName, null, "type=? and userId=?", new String[]{"0", "" + CommonUtils.getCurrentUserId()}, null, null, null);
        while (cursor.moveToNext()) {
            book = readBook(cursor);
        }
        cursor.close();

        if (book == null) {
            // When no default book exists, default data is created for the user and the method
            // calls itself to read the new row.
            dbWriter.createDefaultData(CommonUtils.getCurrentUserId());
            book = getDefaultBook();
        }
        return book;
    }

    /**
     * 根据_id返回实体类
     */
    public AccountBookInfo getBookById(int account_book_id) {
        SQLiteDatabase db = dbHelper.acquireDatabase();
        AccountBookInfo book = null;
        // Rows marked deleted or owned by another user are not matched, so the result is null for
        // them.
        Cursor cursor = db.query(tableName, null, "_id=? and isDel=? and userId=?", new String[]{"" + account_book_id, "0", "" + CommonUtils.getCurrentUserId()}, null, null, null);
        while (cursor.moveToNext()) {
            book = readBook(cursor);
        }
        cursor.close();
        return book;
    }

    /**
     * 根据_id返回uuid
     */
    public String getBookUuid(int account_book_id) {
        SQLiteDatabase db = dbHelper.acquireDatabase();
        Cursor cursor = db.query(tableName, new String[]{"uuid"}, "_id=? and isDel=? and userId=?", new String[]{"" + account_book_id, "0", "" + CommonUtils.getCurrentUserId()}, null, null, null);
        // Stays "" when no matching row exists.
        String uuid = "";
        while (cursor.moveToNext()) {
            uuid = cursor.getString(0);
        }
        cursor.close();
        return uuid;
    }

    /**
     * 根据uuid返回id
     */
    public int getBookIdByUuid(String uuid) {
        SQLiteDatabase db = dbHelper.acquireDatabase();
        Cursor cursor = db.query(tableName, new String[]{"_id"}, "uuid=? and isDel=? and userId=?", new String[]{uuid, "0", "" + CommonUtils.getCurrentUserId()}, null, null, null);
        // Stays -1 when no matching row exists. If several rows share the uuid, the last one read
        // is returned.
        int _id = -1;
        while (cursor.moveToNext()) {
            _id = cursor.getInt(0);
        }
        cursor.close();
        return _id;
    }

    /**
     * 返回所有账本的集合
     */
    public synchronized List<AccountBookInfo> getAllBooks() {
        SQLiteDatabase db = dbHelper.acquireDatabase();
        List<AccountBookInfo> list = new ArrayList<AccountBookInfo>();
        Cursor cursor = db.query(tableName, null, "isDel=? and userId=?", new String[]{"0", "" + CommonUtils.getCurrentUserId()}, null, null, null);
        while (cursor.moveToNext()) {
            AccountBookInfo book = readBook(cursor);
            list.add(book);
        }
        //设置排序
        Collections.sort(list);
        cursor.close();
        return list;
    }

    /**
     * 获取所有模板账本
     */
    public List<AccountBookInfo> getTemplateBooks(){
        SQLiteDatabase db = dbHelper.acquireDatabase();
        List<AccountBookInfo> list = new ArrayList<AccountBookInfo>();
        // Template books are selected by the fixed userId -1 and type 2, independent of the
        // current user.
        Cursor cursor = db.query(tableName, null, "isDel=? and userId=? and type=?", new String[]{"0", "-1", "2"}, null, null, null);
        while (cursor.moveToNext()) {
            AccountBookInfo book = readBook(cursor);
            list.add(book);
        }
        cursor.close();
        //设置排序
        Collections.sort(list);
        return list;
    }

    /**
     * 读取Book Obj
     */
    private AccountBookInfo readBook(Cursor cursor) {

        AccountBookInfo accountBook = new AccountBookInfo();
        accountBook.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
        accountBook.setName(cursor.getString(cursor.getColumnIndex("name")));
        accountBook.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
        accountBook.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
        accountBook.setIsDel(cursor.getInt(cursor.getColumnIndex("isDel")));

        accountBook.setIsUpdate(cursor.getInt(cursor.getColumnIndex("isUpdate")));
        accountBook.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
        accountBook.setUpdateState(cursor.getInt(cursor.getColumnIndex("updateState")));
        accountBook.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        accountBook.setType(type);
        // getColumnIndex returns -1 for a column absent from the cursor, so bookIndex and
        // modelType are optional. The other columns are read without that check, so callers pass a
        // full projection (null) here.
        if (cursor.getColumnIndex("bookIndex") != -1) {
            accountBook.setIndex((cursor.getInt(cursor.getColumnIndex("bookIndex"))));
        }

        if (cursor.getColumnIndex("modelType") != -1) {
            accountBook.setModelType(cursor.getInt(cursor.getColumnIndex("modelType")));
        }


        accountBook.setBookBudgetType((cursor.getInt(cursor.getColumnIndex("bookBudgetType"))));
        accountBook.setBookCurrentBudgetType((cursor.getInt(cursor.getColumnIndex("bookCurrentBudgetType"))));
        return accountBook;
    }

    /**
     * 检查名字是否可用，不重复
     */
    public boolean isBookNameAvailable(String bookName) {
        boolean flag = true;
        SQLiteDatabase db = dbHelper.acquireDatabase();
        Cursor cursor = db.query(tableName, new String[]{"name"}, "isDel=? and userId=? and name=?", new String[]{"0", "" + CommonUtils.getCurrentUserId(), bookName}, null, null, null);
        // A null cursor is treated as meaning the name is available.
        if (cursor == null) {
            return flag;
        }
        // Any matching non-deleted row of the current user makes the name unavailable, so names
        // are compared exactly as stored.
        if (cursor.getCount() != 0 && cursor.getCount() != -1) {
            flag = false;
        }
        cursor.close();
        return flag;
    }



    /***********************************************************************
     * 添加所有未和服务器同步过的账本
     */
    public JSONArray getPendingUploadJson() {

        SQLiteDatabase db = dbHelper.acquireDatabase();
        JSONArray jsonArray = new JSONArray();
        String userId = "" + CommonUtils.getCurrentUserId();
        // Values are read by position, so the order of this projection must match indices 0 to 10
        // used below.
        Cursor cursor = db.query(tableName, new String[]{"name",
                        "createTime","type","uuid","updateTime","bugset","bugsettype","bugsetStartTime", "modelType", "bookBudgetType", "bookCurrentBudgetType"}
                , "isUpdate =? and userId =? and updateState in (?,?)", new String[]{"0", userId,"0","1"}, null, null, null, null);
        while (cursor.moveToNext()) {
            JSONObject json = new JSONObject();
            try {
                json.put("name", cursor.getString(0));
                json.put("insertTime", cursor.getLong(1));
                // Inverted on export: local type 0 becomes isSystem 1, and any other type becomes
                // 0. saveBooksFromJson reverses this when it reads issystem.
                int isSystem = cursor.getInt(2) == 0 ? 1 : 0;
                json.put("isSystem", isSystem);
                json.put("uuid", cursor.getString(3));
                json.put("updateTime", cursor.getLong(4));
                json.put("budget",cursor.getString(5));
                json.put("budgetType", cursor.getInt(6));
                json.put("budgetTime", cursor.getLong(7));
                json.put("templateBookId", cursor.getInt(8));
                json.put("budgetMethod", cursor.getInt(9));
                json.put("budgetCurrentType", cursor.getInt(10));     // 生效的预算类型

            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(json);
        }
        cursor.close();
        return jsonArray;
    }


    /***********************************************************************
     * 添加所有在本地被删除的账本，同步在服务器数据库也删除相应的数据
     */
    public JSONArray getDeletedBooksJson() {
        SQLiteDatabase db = dbHelper.acquireDatabase();
        JSONArray jsonArray = new JSONArray();
        String userId = "" + CommonUtils.getCurrentUserId();
        // Selects unsynced rows of the current user with updateState 2, and exports only their
        // uuid and update time.
        Cursor cursor1 = db.query(tableName, new String[]{"updateTime", "uuid"}, "isUpdate =? and userId =? and updateState =?", new String[]{"0", userId, "2"}, null, null, null, null);
        while (cursor1.moveToNext()) {
            JSONObject json = new JSONObject();
            try {
                json.put("updateTime", cursor1.getLong(0));
                json.put("uuid", cursor1.getString(1));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(json);
        }
        cursor1.close();
        return jsonArray;
    }

    /***********************************************************
     * 把从服务器获取到的账本数据存到本地
     */
    public void saveBooksFromJson(JSONArray books_server) {
        JSONObject json;
        try {
            for (int i = 0; i < books_server.length(); i++) {
                json = books_server.getJSONObject(i);
                // Rows are matched by uuid only, regardless of user or isDel.
                if (dbWriter.existsByUuid("ACCOUNTBOOK", json.optString("uuid"))) {
                    //如果存在，判断服务端的更新时间是否更晚，若更晚则更新本地数据
                    ContentValues values = new ContentValues();
                    values.put("name", json.optString("name"));
                    values.put("uuid", json.optString("uuid"));
                    // The owner is taken from the server's cusId field, not from the current user.
                    values.put("userId", json.optInt("cusId"));
                    values.put("createTime", json.optLong("insertTime"));
                    // Both branches set isUpdate to 1, so rows written from server data are not
                    // picked up again by getPendingUploadJson or countUnsyncedBooks.
                    values.put("isUpdate", 1);
                    values.put("updateTime", json.optLong("updateTime"));
                    values.put("updateState", 1);

                		values.put("bugset", json.optDouble("budget"));
                		values.put("bugsettype", json.optInt("budgetType"));
                		values.put("bugsetStartTime", json.optLong("budgetTime"));
                    // issystem 1 maps to local type 0, the type getDefaultBook looks for; any
                    // other value maps to 1.
                    int type = json.optInt("issystem") == 1 ? 0 : 1;
                    values.put("type", type);
		values.put("modelType", json.optInt("templateBookId"));
		values.put("bookBudgetType", json.optInt("budgetMethod"));
		values.put("bookCurrentBudgetType", json.optInt("budgetCurrentType")); // 生效的预算类型
                    // The update applies only when the local updateTime is not later than the
                    // server's, or is null. Example: local 200 and server 150 leaves the row
                    // unchanged; local 150 and server 200 overwrites it.
                    dbWriter.update2("ACCOUNTBOOK", values, "uuid=? and (updateTime<=? or updateTime is null)", new String[]{json.optString("uuid"), json.optLong("updateTime") + ""});

                } else {
                    //不存在，则添加
                    ContentValues values = new ContentValues();
                    values.put("name", json.optString("name"));
                    values.put("uuid", json.optString("uuid"));
                    values.put("userId", json.optInt("cusId"));
                    values.put("createTime", json.optLong("insertTime"));
                    values.put("isUpdate", 1);
                    values.put("updateTime", json.optLong("updateTime"));
                    values.put("updateState", 0);
                		values.put("bugset", json.optString("budget"));
                		values.put("bugsettype", json.optInt("budgetType"));
                		values.put("bugsetStartTime", json.optLong("budgetTime"));
		values.put("type", json.optInt("issystem")==1?0:1);
		values.put("modelType", json.optInt("templateBookId"));
		values.put("bookBudgetType", json.optInt("budgetMethod"));
		values.put("bookCurrentBudgetType", json.optInt("budgetCurrentType")); // 生效的预算类型
                    dbWriter.insert2("ACCOUNTBOOK", values);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /******************************************************************************
     * 从服务器获取到已经被删除的账本，本地也对该账本进行删除
     */
    public void deleteBooksFromJson(JSONArray books_server) {
        JSONObject json;

        try {
            for (int i = 0; i < books_server.length(); i++) {
                json = books_server.getJSONObject(i);
                if (json != null && json.has("uuid")) {
                    //在本地标记删除相关的分类
                    dbWriter.markDeleted("BOOKCATEGORY", "bookId=?", new String[]{"" + getBookIdByUuid(json.optString("uuid"))});
                    //在本地删除被服务器删除的账本
                    dbWriter.deleteRecords("ACCOUNTBOOK", "uuid=?", new String[]{json.optString("uuid")});
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取没有同步的账本的数量
     */
    public int countUnsyncedBooks() {

        SQLiteDatabase db = dbHelper.acquireDatabase();
        int result = 0;
        // Uses the literal "8888" when no current user info is available, instead of
        // CommonUtils.getCurrentUserId() like the other queries.
        String userId = UserInfo.getCurUserInfo(MeApplication.getInstance()) != null ? "" + UserInfo.getCurUserInfo(MeApplication.getInstance()).getId() : "8888";
        Cursor cursor = db.query(tableName, new String[]{"isUpdate"}, "isUpdate =? and userId =?", new String[]{"0", userId}, null, null, null, null);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return result;
        }
        // Counts every row with isUpdate 0 for that user, whatever its updateState, so pending
        // deletions are included.
        result = cursor.getCount();
        cursor.close();
        return result;
    }

    /**
     * 获取账本的JSON数组，用于比较同步
     */
    public JSONArray getBooksForSync() {
        SQLiteDatabase db = dbHelper.acquireDatabase();
        JSONArray jsonArray = new JSONArray();
        JSONObject json;
        String userId = "" + CommonUtils.getCurrentUserId();
        //排除名称以##开头的账本
        Cursor cursor = db.query(tableName, new String[]{"uuid", "updateTime"}, "userId =? and name not like '##_%'", new String[]{userId}, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                json = new JSONObject();
                json.put("uuid", cursor.getString(0));
                json.put("updateTime", cursor.getLong(1));
                jsonArray.put(json);
            }
            cursor.close();
        } catch (JSONException e) {
            // The cursor is closed on both paths. After a JSONException, the objects added so far
            // are still returned.
            cursor.close();
            e.printStackTrace();
        }
        return jsonArray;
    }


}
