/*
 * Stores and reads HelloBean rows in the HELLO table, matched in practice by the pair of imageUrl
 * and userId. insertIfAbsent adds a row only when no row with that pair exists, and updateMessage
 * rewrites the row for that pair. The two finders turn cursor rows back into HelloBean objects.
 * The class is a lazily created singleton that fetches the database from DatabaseManager on every
 * call.
 */
package com.lanvolin.squirrelaccountbook.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvolin.squirrelaccountbook.model.HelloBean;

public class MessageDao {
	/**
	 * Table name that every query in this class is built from.
	 */
	private String tableName = "HELLO";

	private DatabaseManager dbHelper = DatabaseManager.getInstance();

	/**
	 * volatile so that the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile MessageDao instance = null;

	private MessageDao() {
	}

	public static MessageDao getInstance() {
		if (instance == null) {
			synchronized (MessageDao.class) {
				if (instance == null) {
					instance = new MessageDao();
				}
			}
		}
		return instance;
	}

	/**
	 * 插入数据
	 *
	 * @param messageBean
	 */
	public void insertIfAbsent(HelloBean messageBean) {
		SQLiteDatabase database = dbHelper.acquireDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("imageUrl", messageBean.getImageUrl());
		contentValues.put("userId", messageBean.getUserId());
		contentValues.put("insertTime", messageBean.getInsertTime());
		contentValues.put("textInfo", messageBean.getTextInfo());
		contentValues.put("link", messageBean.getLink());
		contentValues.put("localImageUrl",
				messageBean.getLocalImageUrl());
		// The presence check uses the same imageUrl and userId pair that updateMessage matches on;
		// userId is turned into a string for the bind argument.
		Cursor cursor = database.rawQuery("select " + "imageUrl"
				+ " from " + tableName + " where " + "imageUrl"
				+ "=? and " + "userId" + "=?", new String[] { messageBean
				.getImageUrl(), messageBean.getUserId() + "" });
		if (cursor != null) {
			// A count of -1 is treated like zero rows; when a matching row exists, nothing is
			// written and the existing row is not updated.
			if (cursor.getCount() == 0 || cursor.getCount() == -1) {
				database.insert(tableName, null, contentValues);
			}
			cursor.close();
		}
	}

	/**
	 * Matches on imageUrl together with userId, so only the given user's row with that imageUrl
	 * is overwritten.
	 */
	public void updateMessage(HelloBean messageBean) {
		SQLiteDatabase database = dbHelper.acquireDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("imageUrl", messageBean.getImageUrl());
		contentValues.put("userId", messageBean.getUserId());
		contentValues.put("insertTime", messageBean.getInsertTime());
		contentValues.put("textInfo", messageBean.getTextInfo());
		contentValues.put("link", messageBean.getLink());
		contentValues.put("localImageUrl",
				messageBean.getLocalImageUrl());
		// Every column, including the two match keys, is rewritten; when no row matches, nothing
		// is inserted.
		database.update(tableName, contentValues, "imageUrl"
				+ "=? and " + "userId" + "=?", new String[] {
				messageBean.getImageUrl(), messageBean.getUserId() + "" });
	}

	// 查询出给定用户最新的一条hello信息
	public HelloBean findLatestByUserId(int userId) {
		SQLiteDatabase database = dbHelper.acquireDatabase();
		// Sorted by insertTime ascending, and the loop overwrites messageBean on each row, so the
		// last row read, with the largest insertTime, is returned; null when the user has none.
		Cursor cursor = database.rawQuery("select * from " + tableName
				+ " where " + "userId" + "=? order by "
				+ "insertTime" + " asc", new String[] { userId+"" });
		HelloBean messageBean = null;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				messageBean = new HelloBean();
				// Columns are looked up by name, so the mapping does not depend on column order in
				// select *.
				messageBean.setId(cursor.getInt(cursor
						.getColumnIndex("_id")));
				messageBean.setTextInfo(cursor.getString(cursor
						.getColumnIndex("textInfo")));
				messageBean.setUserId(cursor.getInt(cursor
						.getColumnIndex("userId")));
				messageBean.setInsertTime(cursor.getLong(cursor
						.getColumnIndex("insertTime")));
				messageBean.setImageUrl(cursor.getString(cursor
						.getColumnIndex("imageUrl")));
				messageBean
						.setLocalImageUrl(cursor.getString(cursor
								.getColumnIndex("localImageUrl")));
				messageBean.setLink(cursor.getString(cursor
						.getColumnIndex("link")));
			}
			cursor.close();
		}
		return messageBean;
	}

	public HelloBean findByUserIdAndImageUrl(int userId, String imageUrl) {
		SQLiteDatabase database = dbHelper.acquireDatabase();
		// Sorted by insertTime descending while the loop keeps the last row read, so among
		// matching rows the one with the smallest insertTime is returned; null when none match.
		Cursor cursor = database.rawQuery("select * from " + tableName
			+ " where " + "userId" + "=? and "+"imageUrl"+"=? order by "
			+ "insertTime" + " desc", new String[] { userId+"", imageUrl });
		HelloBean messageBean = null;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				messageBean = new HelloBean();
				messageBean.setId(cursor.getInt(cursor
						.getColumnIndex("_id")));
				messageBean.setTextInfo(cursor.getString(cursor
						.getColumnIndex("textInfo")));
				messageBean.setUserId(cursor.getInt(cursor
						.getColumnIndex("userId")));
				messageBean.setInsertTime(cursor.getLong(cursor
						.getColumnIndex("insertTime")));
				messageBean.setImageUrl(cursor.getString(cursor
						.getColumnIndex("imageUrl")));
				messageBean.setLocalImageUrl(cursor.getString(
						cursor.getColumnIndex("localImageUrl")));
				messageBean.setLink(cursor.getString(cursor
						.getColumnIndex("link")));
			}
			cursor.close();
		}
		return messageBean;
	}

}
