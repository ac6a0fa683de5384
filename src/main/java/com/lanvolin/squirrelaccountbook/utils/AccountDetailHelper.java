/*
 * Serves account-record screens with a delete confirmation dialog and two database helpers, both
 * of which take the SQLiteDatabase from DatabaseManager's shared instance. queryByBindId reads
 * rows of the AccountDetail table for the current user and turns each one into an AccountDetail
 * model, while updateRecords writes changes through SQLiteDatabase.update.
 */
package com.lanvolin.squirrelaccountbook.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;

import com.lanvolin.squirrelaccountbook.database.DatabaseManager;
import com.lanvolin.squirrelaccountbook.model.AccountDetail;

import java.util.ArrayList;
import java.util.List;

public class AccountDetailHelper {
	
	
	/**
	 * The message appears under a fixed title. The caller's listener runs only on the delete
	 * button; the cancel button has no listener and just dismisses, as does tapping outside, since
	 * the dialog is cancelable.
	 */
	public void showDeleteConfirm(Context context, String message, int id, DialogInterface.OnClickListener onClickListener){
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setCancelable(true).setTitle("松鼠记账");
		
		alertDialog.setMessage(message);
		alertDialog.setNegativeButton("取消", null).
		  setPositiveButton("删除", onClickListener).create().show();
	}
	
	/**
	 * Returns the number of rows SQLiteDatabase.update changed, so 0 means no row matched
	 * whereClause.
	 */
	public int updateRecords(String tableName, ContentValues values, String whereClause, String[] whereArgs){
		
		SQLiteDatabase database = DatabaseManager.getInstance().acquireDatabase();
		int updateCount = database.update(tableName, values, whereClause, whereArgs);
		
		return updateCount;
	}
	
	/**
	 * Returns null only when rawQuery gives no cursor. Otherwise it returns a list, which is empty
	 * when no undeleted type 2 or 3 row of the current user has this bindId.
	 */
	public List<AccountDetail> queryByBindId(final int bindId){
		
		List<AccountDetail> accountDetailList = null;
		AccountDetail accountDetail = null;
		String sqlStr = "select * from AccountDetail where userId="+CommonUtils.getCurrentUserId()+" and isDel=0 and type in(2,3)"+" and bindId="+bindId;
		Cursor cursor = DatabaseManager.getInstance().acquireDatabase().rawQuery(sqlStr, null);
		if(cursor != null){
			accountDetailList = new ArrayList<AccountDetail>();
			while(cursor.moveToNext()){
				accountDetail = new AccountDetail();
				accountDetail.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				accountDetail.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				accountDetail.setBindId(cursor.getInt(cursor.getColumnIndex("bindId")));
				accountDetail.setBindName(cursor.getString(cursor.getColumnIndex("bindName")));
				accountDetail.setMoney(cursor.getString(cursor.getColumnIndex("money")));
				accountDetail.setTextinfo(cursor.getString(cursor.getColumnIndex("textInfo")));
				accountDetail.setTime(cursor.getLong(cursor.getColumnIndex("localCreateTime")));
				// Stored type 2 becomes model type 0, and any other returned type, which the query
				// limits to 3, becomes 1.
				int typeBack = cursor.getInt(cursor.getColumnIndex("type"));
				if(typeBack == 2){
					accountDetail.setType(0);
				}else{
					accountDetail.setType(1);
				}
				
				accountDetailList.add(accountDetail);
			}
			cursor.close();
		}
		
		return accountDetailList;
	}
}
