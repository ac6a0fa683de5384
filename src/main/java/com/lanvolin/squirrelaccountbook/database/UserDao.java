/*
 * Keeps local user records in the PERSON table, one row per user _id. saveUser replaces a user by
 * removing any row with the same id through findById and deleteById, then inserting the full set
 * of fields. updateUser applies values built by the caller, and findById and findByMobile share
 * cursorToUser to turn a query into a UserInfo. Like the other data-access classes, it is a lazily
 * created singleton that fetches the database from DatabaseManager on each call.
 */
package com.lanvolin.squirrelaccountbook.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

public class UserDao {
	private DatabaseManager dbHelper = DatabaseManager.getInstance();

	/**
	 * volatile so that the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile UserDao instance = null;

	private UserDao() {
	}

	public static UserDao getInstance() {
		if (instance == null) {
			synchronized (UserDao.class) {
				if (instance == null) {
					instance = new UserDao();
				}
			}
		}
		return instance;
	}

	/**
	 * 保存用户到数据库
	 *
	 * @param userBean
	 * @return
	 */
	public boolean saveUser(UserInfo userBean) {
		SQLiteDatabase db = dbHelper.acquireDatabase();
		int userid = userBean.getId();

		// Replace by delete then insert: the new row is written with the same _id below, so the
		// old row is removed first and every column comes fresh from userBean.
		UserInfo localUser = findById(userid);
		// 假如存在该用户，则删除，然后再添加最新的用户信息
		if (localUser != null) {
			deleteById(userid);
		}
		boolean flag = false;
		ContentValues values = new ContentValues();
		values.put("_id", userBean.getId());
		// Name, email, both image paths and GRPAssword fall back to an empty string when empty;
		// mobile, token and pwd are stored exactly as the getters return them.
		values.put("name",
				CommonUtils.isEmpty(userBean.getName()) ? "" : userBean.getName());
		values.put("mobile", userBean.getMobile());
		values.put("email",
				CommonUtils.isEmpty(userBean.getEmail()) ? "" : userBean.getEmail());
		values.put("token", userBean.getUserToken());
		values.put("pwd", userBean.getPassword());
		values.put("headLocalImagePath", CommonUtils.isEmpty(userBean.getLocalImagePath())?"":userBean.getLocalImagePath());
		values.put("headRomoteImagePath", CommonUtils.isEmpty(userBean.getRomoteImagePath())?"":userBean.getRomoteImagePath());
		values.put("backup_time", userBean.getBackupTime());
		values.put("GRPAssword", CommonUtils.isEmpty(userBean.getGRPAssword())?"":userBean.getGRPAssword());
		values.put("is_auto_send", userBean.getAutoSend());
		values.put("is_auto_backup", userBean.getAutoBackup());
		values.put("is_wifi_backup", userBean.getWifiBackup());

		long result = db.insert("PERSON", null, values);
		// insert returns -1 on failure, and only a positive row id counts as saved.
		if (result > 0) {
			flag = true;
		}
		return flag;

	}

	/**
	 * 向数据库更新用户数据
	 *
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public boolean updateUser(ContentValues values, String whereClause,
			String[] whereArgs) {
		boolean flag = false;
		SQLiteDatabase db = dbHelper.acquireDatabase();
		// True when at least one PERSON row matched the caller's clause and was changed.
		int updateResult = db.update("PERSON", values, whereClause, whereArgs);
		if (updateResult > 0) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 根据用户id, 查询出该用户
	 *
	 * @return
	 */
	public UserInfo findById(int id) {
		UserInfo user = null;
		SQLiteDatabase db = dbHelper.acquireDatabase();
		// The id is turned into a string for the bind argument.
		Cursor cursor = db.query("PERSON", null, "_id=?", new String[] { id+"" },
				null, null, null);
		user = cursorToUser(cursor);
		return user;
	}

	/**
	 * 根据用户手机号, 查询出该用户
	 *
	 * @param mobile
	 * @return
	 */
	public UserInfo findByMobile(String mobile) {
		UserInfo user = null;
		SQLiteDatabase db = dbHelper.acquireDatabase();
		// If several rows share the mobile, cursorToUser keeps the last one read.
		Cursor cursor = db.query("PERSON", null, "mobile=?",
				new String[] { mobile }, null, null, null);
		user = cursorToUser(cursor);
		return user;
	}

	/**
	 * 根据用户id删除该数据
	 *
	 * @param userId
	 * @return
	 */
	public boolean deleteById(int userId) {
		SQLiteDatabase db = dbHelper.acquireDatabase();
		// True only when a row with that _id was actually removed.
		int deleteResult = db.delete("PERSON", "_id=?", new String[] { userId+"" });
		if (deleteResult > 0) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Walks every row, keeping the last one, and closes the cursor it is given, so callers must
	 * not use it afterwards; returns null when the query found nothing. The columns read back are
	 * the same ones saveUser writes.
	 */
	private UserInfo cursorToUser(Cursor cursor) {
		UserInfo user = null;
		while (cursor.moveToNext()) {
			user = new UserInfo();
			user.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			user.setName(cursor.getString(cursor.getColumnIndex("name")));
			user.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
			user.setLocalImagePath(cursor.getString(cursor.getColumnIndex("headLocalImagePath")));
			user.setRomoteImagePath(cursor.getString(cursor.getColumnIndex("headRomoteImagePath")));
			user.setUserToken(cursor.getString(cursor.getColumnIndex("token")));
			user.setPassword(cursor.getString(cursor.getColumnIndex("pwd")));
			user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
			user.setGRPAssword(cursor.getString(cursor.getColumnIndex("GRPAssword")));
			user.setAutoSend(cursor.getInt(cursor.getColumnIndex("is_auto_send")));
			user.setAutoBackup(cursor.getInt(cursor.getColumnIndex("is_auto_backup")));
			user.setWifiBackup(cursor.getInt(cursor.getColumnIndex("is_wifi_backup")));
			user.setBackupTime(cursor.getLong(cursor.getColumnIndex("backup_time")));
		}
		cursor.close();
		return user;
	}
	public int countUsers()
	{
		SQLiteDatabase db=dbHelper.acquireDatabase();
		// Counts all PERSON rows by loading their ids and reading the cursor's row count.
		Cursor cursor=db.rawQuery("select _id from PERSON;",null);
		int count=cursor.getCount();
		cursor.close();
		return count;
	}
}
