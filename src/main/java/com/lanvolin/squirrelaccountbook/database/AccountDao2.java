/*
 * Provides one shared data-access object over the database that DatabaseManager hands out. It
 * offers thin wrappers for insert, update, query, raw SQL and delete, and adds account-book
 * routines built from the same calls. Each method fetches the database through acquireDatabase
 * when it is called, and the class holds no state beyond the singleton. reassignUserId moves rows
 * stored under userId "8888" to a server id and then rebuilds their uuid keys from names through
 * CommonUtils. createDefaultData seeds a default book, its book categories and five accounts,
 * inserting or updating by uuid so it can run again; saveCategoryOrder writes per-book category
 * order as JSON into shared preferences.
 */
package com.lanvolin.squirrelaccountbook.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.utils.SharedPrefsUtil;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据库操作类
 */
public class AccountDao2 {

	/**
	 * Shared helper; every method asks it for the database at call time rather than keeping a
	 * SQLiteDatabase in a field.
	 */
	private DatabaseManager dbHelper = DatabaseManager.getInstance();
	
	/**
	 * volatile so that the double-checked locking in getInstance hands other threads a fully
	 * constructed instance.
	 */
	private static volatile AccountDao2 instance = null;

	private AccountDao2() {
	}

	/**
	 * The outer check skips the lock once the instance exists; the inner check inside the lock
	 * stops two threads that both saw null from creating two instances.
	 */
	public static AccountDao2 getInstance() {
		if (instance == null) {
			synchronized (AccountDao2.class) {
				if (instance == null) {
					instance = new AccountDao2();
				}
			}
		}
		return instance;
	}

	/**
	 * 插入数据
	 *
	 * @param tableName
	 * @param values
	 * @return
	 */
	public long insert2(String tableName, ContentValues values) {
		SQLiteDatabase db = dbHelper.acquireDatabase();
		long resultId = -1;
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, so callers
		// such as createDefaultData get -1 rather than an exception.
		resultId = db.insert(tableName, null, values);
		return resultId;
	}

	// 更新数据库中的数据 , tableName为插入数据所在的表名称
	public boolean update2(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = dbHelper.acquireDatabase();
		// update returns the number of changed rows, so a where clause that matches nothing gives
		// false rather than an error.
		int i = db.update(tableName, values, whereClause, whereArgs);
		if (i > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 查询数据库
	 *
	 * @param tableName
	 * @param selection
	 * @param selectionArgs
	 * @param orderBy
	 * @return
	 */
	public Cursor query(String tableName, String selection,
			String[] selectionArgs, String orderBy) {
		
		SQLiteDatabase db = dbHelper.acquireDatabase();
		// A null column list selects every column; the cursor is returned open and the caller must
		// close it.
		Cursor rs = db.query(tableName, null, selection, selectionArgs, null, null, orderBy);
		return rs;
	}
	
	/**
	 * 查询数据库
	 *
	 * @param tableName
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	public Cursor query(String tableName, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.acquireDatabase();
		// Same as the four-argument overload but always sorted by _id ascending.
		Cursor rs = db.query(tableName, null, selection, selectionArgs, null,
				null, "_id asc");
		return rs;
	}

	public Cursor rawQuery2(String sql, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.acquireDatabase();
		// The cursor is returned open; closing it is the caller's job.
		return db.rawQuery(sql, selectionArgs);
	}
	public void deleteRecords(String table, String whereClause, String[] whereArgs)
	{
		SQLiteDatabase db = dbHelper.acquireDatabase();
		// The count of deleted rows is discarded here, unlike in deleteByUuid.
		db.delete(table,whereClause, whereArgs);
	}
	public void execSQL2(String sql)
	{
		SQLiteDatabase db = dbHelper.acquireDatabase();
		 // Runs one statement that returns no rows; SQL errors surface as SQLException from the
		 // platform.
		 db.execSQL(sql);
	}
	/**
	 * 将符合条件的记录标记为已删除
	 *
	 * @param table
	 * @param whereClause
	 * @param whereArgs
	 */
	public void markDeleted(String table, String whereClause,String [] whereArgs)
	{
		SQLiteDatabase db = dbHelper.acquireDatabase();
		ContentValues values=new ContentValues();
		// Soft delete: matching rows stay in the table with isDel=1, updateState=2, isUpdate=0 and
		// a fresh updateTime, so readers must filter on isDel, as saveCategoryOrder does with
		// bc.isDel=0.
		values.put("isUpdate", 0);
		values.put("updateState", 2);
		values.put("isDel", 1);
		values.put("updateTime",System.currentTimeMillis());
		db.update(table, values, whereClause, whereArgs);
	}
	public boolean deleteByUuid(String tableName,String uuid)
	{
		int flag;
		SQLiteDatabase db=dbHelper.acquireDatabase();
		// Returns true when at least one row had the given uuid and false when none matched.
		flag=db.delete(tableName, "uuid = ?", new String[]{uuid});
		if (flag>0) {
			return true;
		}else {
			return false;
		}
	}
	public int countByUserId(String tableName,String userId)
	{
		SQLiteDatabase db=dbHelper.acquireDatabase();
		// The descending order does not change getCount; only the number of rows with that userId
		// is returned.
		Cursor cursor=db.query(tableName, null, "userId=?", new String[]{userId}, null, null, "_id desc");
		int count=cursor.getCount();
		cursor.close();
		return count;
	}
	public void reassignUserId(int serverUserId)
	{
		SQLiteDatabase db=dbHelper.acquireDatabase();
		ContentValues contentValues=new ContentValues();
		contentValues.put("userId", serverUserId);
		// MESSAGE and TASK are updated before the sync fields are added to contentValues, so those
		// two tables receive only the new userId.
		db.update("MESSAGE", contentValues, "userId=?", new String[]{"8888"});
		db.update("TASK", contentValues, "userId=?", new String[]{"8888"});
		// From here on contentValues also carries updateState=1, a new updateTime and isUpdate=0,
		// which the remaining tables receive together with the userId.
		contentValues.put("updateState", 1);
		contentValues.put("updateTime",System.currentTimeMillis());
		
		//重新分配各表的userId
		contentValues.put("isUpdate",0);
		db.update("ACCOUNT", contentValues, "userId=?", new String[]{"8888"});
		db.update("ACCOUNTBOOK", contentValues, "userId=?", new String[]{"8888"});
		db.update("BOOKCATEGORY", contentValues, "userId=?", new String[]{"8888"});
		db.update("CATEGORY", contentValues, "userId=?", new String[]{"8888"});
		db.update("LABLE", contentValues, "userId=?", new String[]{"8888"});
		db.update("UserAccount", contentValues, "userId=?", new String[]{"8888"});
		db.update("AUTOACCOUNT", contentValues, "userId=?", new String[]{"8888"});
		db.update("AccountDetail", contentValues, "userId=?", new String[]{"8888"});
		db.update("BookBudget", contentValues, "userId=?", new String[]{"8888"});
		//========================更新uuid
		//更新账本
		ContentValues bookValue=new ContentValues();
		// The uuid passes select by the new id, so they must run after the userId updates; they
		// then cover both moved rows and rows that already belonged to serverUserId.
		Cursor cursor=db.query("ACCOUNTBOOK", new String[]{"name","_id"}, "userId=?", new String[]{serverUserId+""}, null, null, null);
		while (cursor.moveToNext()) {
			// The uuid is rebuilt from the book name and the server id, for example
			// buildBookKey("日常", 42) for id 42; bookValue is reused because it only ever holds
			// uuid.
			bookValue.put("uuid", CommonUtils.buildBookKey(cursor.getString(0), serverUserId));
			db.update("ACCOUNTBOOK", bookValue,"_id=?", new String[]{cursor.getInt(1)+""});
		}
		cursor.close();
		
		//更新类别
		ContentValues categoryValue=new ContentValues();
		cursor=db.query("CATEGORY", new String[]{"name","_id"}, "userId=?", new String[]{serverUserId+""}, null, null, null);
		while (cursor.moveToNext()) {
			categoryValue.put("uuid", CommonUtils.buildCategoryKey(cursor.getString(0), serverUserId));
			db.update("CATEGORY", categoryValue,"_id=?", new String[]{cursor.getInt(1)+""});
		}
		cursor.close();
		//更新账户
		ContentValues userAccountValue=new ContentValues();
		cursor=db.query("UserAccount", new String[]{"name","_id"}, "userId=?", new String[]{serverUserId+""}, null, null, null);
		while (cursor.moveToNext()) {
			userAccountValue.put("uuid", CommonUtils.buildAccountKey(cursor.getString(0), serverUserId));
			db.update("UserAccount", userAccountValue,"_id=?", new String[]{cursor.getInt(1)+""});
		}
		cursor.close();
		//更新账本类别
		ContentValues bookCategoryValue=new ContentValues();
		// Book-category keys need the book name and the category name, so this joins BOOKCATEGORY
		// to CATEGORY on categoryId and to ACCOUNTBOOK on bookId; columns are 0 = bc._id, 1 =
		// c.name, 2 = b.name.
		cursor=db.rawQuery("select bc._id,c.name,b.name from BOOKCATEGORY as bc,CATEGORY as c,ACCOUNTBOOK as b where bc.userId=? and bc.categoryId=c._id and bc.bookId=b._id order by bc._id asc", new String[]{serverUserId+""});
		while (cursor.moveToNext()) {
			// The key text is the book name followed by the category name, the same form
			// createDefaultData builds with "日常" plus the category name.
			bookCategoryValue.put("uuid", CommonUtils.buildBcKey(cursor.getString(2)+cursor.getString(1), serverUserId));
			db.update("BOOKCATEGORY", bookCategoryValue,"_id=?", new String[]{cursor.getInt(0)+""});
		}
		cursor.close();
		
		
	}
	public boolean existsByUuid(String tableName,String uuid)
	{
		SQLiteDatabase db=dbHelper.acquireDatabase();
		// True when any row has the uuid; duplicate rows still count as existing.
		Cursor cursor=db.query(tableName, new String[]{"uuid"}, "uuid=?", new String[]{uuid}, null, null, null);
		boolean isExist=false;
		if (cursor.moveToFirst()) {
			isExist=true;
		}
		cursor.close();
		return isExist;
	}
	public int findIdByUuid(String tableName,String uuid)
	{
		SQLiteDatabase db=dbHelper.acquireDatabase();
		Cursor cursor=db.query(tableName, new String[]{"_id"}, "uuid=?", new String[]{uuid}, null, null, null);
		// -1 means no row has the uuid; with duplicates, the first row of an unordered query wins.
		int _id=-1;
		if (cursor.moveToFirst()) {
			_id=cursor.getInt(0);
		}
		cursor.close();
		return _id;
	}
	public void createDefaultData(int userId)
	{
		//创建默认账本“日常”
				SQLiteDatabase db=dbHelper.acquireDatabase();
				ContentValues bookValues=new ContentValues();
				bookValues.put("name", "日常");
				bookValues.put("userId", userId);
				bookValues.put("createTime",System.currentTimeMillis());
				bookValues.put("type",0);
				bookValues.put("updateState",0);
				bookValues.put("isUpdate",0);
				bookValues.put("bugset",3000);
				bookValues.put("bugsettype",0);
				bookValues.put("bugsetStartTime",System.currentTimeMillis());
				bookValues.put("bugsetEndTime",0);
				// The uuid depends only on the name and userId, so a second run for the same user
				// finds the same book.
				String uuid=CommonUtils.buildBookKey("日常",userId);
				bookValues.put("uuid",uuid);
				bookValues.put("updateTime",System.currentTimeMillis());
				bookValues.put("isDel",0);
				bookValues.put("bookIndex",-1);
				bookValues.put("bookBudgetType", 0);
				bookValues.put("bookCurrentBudgetType", 0);
				
				long bookId;
				// Insert-or-update by uuid: the first run inserts and takes the new row id, while
				// later runs overwrite the existing book and reuse its _id as bookId.
				int _id=findIdByUuid("ACCOUNTBOOK",bookValues.getAsString("uuid"));
				if (_id==-1) {
					bookId=insert2("ACCOUNTBOOK", bookValues);
				}else {
					bookId=_id;
					AccountDao2.getInstance().update2("ACCOUNTBOOK", bookValues, "uuid=?", new String[]{bookValues.getAsString("uuid")});
				}
				//创建日常账本类别
					Cursor categoryCursor=db.rawQuery("select bc.categoryId,c.name from BOOKCATEGORY as bc,CATEGORY as c where bc.bookId=? and bc.isDel=? and bc.userId=? and bc.categoryId=c._id order by bc._id asc", new String[]{1+"",0+"","-1"});
					// The template rows are book categories with bookId 1, isDel 0 and userId -1,
					// joined to CATEGORY for the name; each one is copied onto bookId for the
					// given user.
					while (categoryCursor.moveToNext()) {
						ContentValues bcValues=new ContentValues();
						bcValues.put("bookId", bookId);
						bcValues.put("categoryId",categoryCursor.getInt(0));
						bcValues.put("userId",userId);
						// The key is "日常" plus the category name, matching the form reassignUserId
						// rebuilds for book categories.
						bcValues.put("uuid", CommonUtils.buildBcKey("日常"+categoryCursor.getString(1), userId));
						bcValues.put("isUpdate", 0);
						bcValues.put("isDel",0);
						bcValues.put("updateTime",System.currentTimeMillis());
						bcValues.put("updateState",0);
						// Upsert by uuid so that repeated calls do not duplicate book categories.
						if (existsByUuid("BOOKCATEGORY",bcValues.getAsString("uuid"))) {
							update2("BOOKCATEGORY", bcValues, "uuid=?", new String[]{bcValues.getAsString("uuid")});
						}else {
							insert2("BOOKCATEGORY", bcValues);
						}
					}
					categoryCursor.close();
				
		//创建默认账户
				String[] accountArr={"现金","储蓄卡","信用卡","支付宝","微信"};
				// The four parallel arrays are read with the same index, so they must keep
				// accountArr's length and order; the last two entries share the zh_wangluo images
				// and type 3.
				String[] imageArr={"zh_xianjin_h","zh_chuxuka_h","zh_xinyongka_h","zh_wangluo_h","zh_wangluo_h"};
				String[] image_sArr={"zh_xianjin","zh_chuxuka","zh_xinyongka","zh_wangluo","zh_wangluo"};
				int[] typeArr={0,1,2,3,3};//0表示现金，1表示存储卡，2信用卡,3其他
			for (int i = 0; i < accountArr.length; i++) {
				ContentValues accountValues=new ContentValues();
				accountValues.put("name", accountArr[i]);
				accountValues.put("userId", userId);
				accountValues.put("image", imageArr[i]);
				accountValues.put("image_s", image_sArr[i]);
				accountValues.put("type", typeArr[i]);
				accountValues.put("isReckon", 0);
				accountValues.put("isDel",0);
				accountValues.put("isUpdate",0);
				accountValues.put("updateTime",System.currentTimeMillis());
				accountValues.put("updateState", 0);
				// Built with the same builder that reassignUserId uses for UserAccount, so both
				// stay consistent.
				accountValues.put("uuid", CommonUtils.buildAccountKey(accountArr[i], userId));
				accountValues.put("accountIndex", -1);
				accountValues.put("localCreateTime",System.currentTimeMillis());//本地创建时间
				// Upsert by uuid, as for the book and the book categories above.
				if (existsByUuid("UserAccount",accountValues.getAsString("uuid"))) {
					update2("UserAccount", accountValues, "uuid=?", new String[]{accountValues.getAsString("uuid")});
				}else {
					insert2("UserAccount", accountValues);
				}
			}
	}

	/**
	 * 保存分类排序
	 * @param bookId
	 * @param bookUuid
	 */
	public JSONArray saveCategoryOrder(int bookId, String bookUuid) {
		// Stays empty and is returned as is when there is no current user.
		JSONArray categoryOrder = new JSONArray();
		// [{"bookUuid":"uuid","orders":[{"uuid":"uuid12","sequence":1},{"uuid":"uuid13",
		// "sequence":2}]}]
		SharedPrefsUtil sharePrefrence = SharedPrefsUtil
				.getInstance(MeApplication.getInstance());
		UserInfo me = UserInfo.getCurUserInfo(MeApplication.getInstance());
		if (me != null) {
			// Reads uuid (column 0) and categoryIndex (column 1) for this book's non-deleted
			// categories that belong to the current user.
			Cursor yearCursor = rawQuery2(
					"select bc.uuid,bc.categoryIndex"
							+ " from "
							+ "CATEGORY"
							+ " as c"
							+ ","
							+ "BOOKCATEGORY"
							+ " as bc where bc.bookId=? and bc.userId=? and c._id=bc.categoryId and bc.isDel=0",
					new String[] { bookId + "", me.getId() + "" });
			if (yearCursor != null) {
				JSONArray orderArr = new JSONArray();
				// Each row becomes {"uuid": ..., "sequence": categoryIndex}; a JSONException drops
				// only that row.
				while (yearCursor.moveToNext()) {
					try {
						JSONObject detailObject = new JSONObject();
						detailObject.put("uuid",
								yearCursor.getString(0));
						detailObject.put("sequence",
								yearCursor.getInt(1));
						orderArr.put(detailObject);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				JSONObject localCategoryOrder = new JSONObject();
				try {
					localCategoryOrder.put("bookUuid", bookUuid);
					localCategoryOrder.put("orders", orderArr);
					String str = sharePrefrence
							.getString("categoryorder_"+ me.getId());
					if (str!=null&&!str.equals("")) {
						categoryOrder=new JSONArray(str);
						JSONArray newCategoryOrder = new JSONArray();
						// Keeps every stored entry whose bookUuid differs and drops the old entry
						// for this book, then appends the new one, so each book appears once and
						// the saved book moves last; for example, stored [A,B] and saving A gives
						// [B,A'].
						for (int i = 0; i < categoryOrder.length(); i++) {
							if (categoryOrder.getJSONObject(i).getString("bookUuid").equals(localCategoryOrder.getString("bookUuid"))) {
								
							}else {
									newCategoryOrder.put(categoryOrder.getJSONObject(i));
							}
						}
						newCategoryOrder.put(localCategoryOrder);
						categoryOrder=new JSONArray(newCategoryOrder.toString());
					}else {
						// An absent or empty stored value starts a list that holds only this book.
						categoryOrder = new JSONArray();
						categoryOrder.put(localCategoryOrder);
					}
					sharePrefrence.putString2(
							"categoryorder_" + me.getId(),
							categoryOrder.toString());
					yearCursor.close();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			CommonUtils.ignoreText(categoryOrder.toString());

		}
		// The returned array is the whole merged list for the user, not only this book's entry.
		return categoryOrder;
	}

}
