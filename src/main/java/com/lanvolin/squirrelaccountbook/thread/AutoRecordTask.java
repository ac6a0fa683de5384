/*
 * Records scheduled bookkeeping entries that have come due. On a background thread it reads every
 * TASK row whose keepAccountTime is before now and whose isKeep is 0, builds an Account3 for each,
 * and inserts it through AccountDao. For each successful insert it marks the TASK row as kept and
 * increments the matching AUTOACCOUNT row's counter through AccountDao2. The Boolean result
 * reaches onPostExecute on the UI thread, which shows a toast only when every due entry was saved.
 */
package com.lanvolin.squirrelaccountbook.thread;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.database.AccountDao;
import com.lanvolin.squirrelaccountbook.database.AccountDao2;
import com.lanvolin.squirrelaccountbook.model.Account3;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class AutoRecordTask extends AsyncTask<Void, Void, Boolean> {
    private Context context;
    /**
     * Counts successful inserts for this run; an AsyncTask instance executes only once, so the
     * count starts at zero each time.
     */
    private int savedCount = 0;

    public AutoRecordTask(Context context){
        this.context = context;
    }

    /**
     * 记录定时记账列表
     */
    protected Boolean recordAccounts(Void... voids) {
        boolean result = false;
        AccountDao accountDao = AccountDao.getInstance();
        AccountDao2 accountDao2 = AccountDao2.getInstance();
        // The time bound is passed as a string argument; rows already recorded (isKeep=1) are
        // excluded so later runs do not pick them up again.
        Cursor cursor = accountDao2.query("TASK", "keepAccountTime<? and isKeep=?", new String[]{"" + System.currentTimeMillis(), "0"});
        List<Account3> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            Account3 account = new Account3();
            account.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
            account.setMoney(cursor.getString(cursor.getColumnIndex("money")));
            account.setTextInfo(cursor.getString(cursor.getColumnIndex("textInfo")));
            account.setLocalImagePath(cursor.getString(cursor.getColumnIndex("localImagePath")));
            account.setRemoteImagePath("");
            account.setAccountId(cursor.getInt(cursor.getColumnIndex("accountId")));
            account.setAccountBookId(cursor.getInt(cursor.getColumnIndex("accountBookId")));
            // The entry is dated at its scheduled time, not at the moment this task runs.
            account.setLocalCreateTime(cursor.getLong(cursor.getColumnIndex("keepAccountTime")));
            account.setCategoryId(cursor.getInt(cursor.getColumnIndex("categoryId")));
            account.setType(cursor.getInt(cursor.getColumnIndex("type")));
            account.setIsAutoRecode(1);
            account.setAutoRecodeType(cursor.getInt(cursor.getColumnIndex("autoRecodeType")));
            // bindId links the entry to its AUTOACCOUNT schedule and is reused below in the
            // counter update.
            account.setAutoRecodeId(cursor.getInt(cursor.getColumnIndex("bindId")));
            account.setIsDel(0);
            account.setIsUpdate(0);
            account.setUpdateTime(System.currentTimeMillis());
            account.setUpdateState(0);
            account.setUuid(CommonUtils.generateUuid());
            account.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
            account.setLabel(cursor.getString(cursor.getColumnIndex("label")));
            list.add(account);
        }
        // All rows are read into memory before any write, so the cursor is closed before the
        // inserts change the tables.
        cursor.close();

        for (int i = 0; i < list.size(); i++) {
            if (accountDao.insert(list.get(i))) {
                ContentValues values = new ContentValues();
                // The row is flagged only after a successful insert, so a failed entry keeps
                // isKeep=0 and is picked up again on the next run.
                values.put("isKeep", 1);
                accountDao2.update2("TASK", values, "_id=?", new String[]{"" + list.get(i).get_id()});
                accountDao2.execSQL2("update AUTOACCOUNT set alreadyAccountCount=alreadyAccountCount+1,isUpdate=0,updateState=1,updateTime=" + System.currentTimeMillis() + " where bindId=" + list.get(i).getAutoRecodeId());
                savedCount++;
            }
        }
        // True only if something was due and all of it was saved: 3 due and 3 saved gives true; 3
        // due and 2 saved, or nothing due, gives false and no toast.
        if (savedCount != 0 && savedCount == list.size()) {
            result = true;
        }
        return result;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return recordAccounts(voids);
    }

    protected void showResult(Boolean aBoolean) {
        if(aBoolean){
            Toast.makeText(context, "自动记账成功", Toast.LENGTH_SHORT).show();
        }
        super.onPostExecute(aBoolean);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        showResult(aBoolean);
    }
}
