/*
 * Clears the signed-in user's bookkeeping data, then rebuilds the user's default data, reloads the
 * default book and starts an upload sync. Tapping the confirm view runs one SQLite transaction on
 * a new thread. In that transaction, rows in eight tables are stamped with new sync fields, all
 * but LABLE are also flagged isDel=1, and the TASK and MESSAGE rows are deleted outright. After
 * that, the reminder setting is removed, default data is created again and the saved pattern is
 * cleared. The result goes back to the main thread, which reloads the default book, starts
 * SyncUploadService and closes the screen. Tapping the cancel view only logs an event and closes.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.database.DatabaseManager;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.AnalyticsManager;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.lanvolin.squirrelaccountbook.view.PatternPreferences;

//清空当前用户的所有数据,book全置为deleted
public class ClearDateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Handle taken from the DatabaseManager singleton when the activity is constructed. It is
     * separate from the inherited `database` helper, which is only used below to recreate the
     * default data.
     */
    private SQLiteDatabase database2= DatabaseManager.getInstance().acquireDatabase();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_cleardate);
        bindViews();
    }

    /**
     * Both choices route to onClick, which tells them apart by view id.
     */
    private void bindViews() {
        TextView tv_yes= findViewById(R.id.cleardate_tv_yes);
        TextView tv_no=findViewById(R.id.cleardate_tv_no);
        tv_yes.setOnClickListener(this);
        tv_no.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Confirm path: logs the event, shows a progress message and runs the whole clear off
            // the main thread.
            case R.id.cleardate_tv_yes:
                trackEvent(AnalyticsManager.ActionKeys.CLEAR_DATE);
                showLoading("正在清除您的数据...");
                // The body runs on the new thread chosen by subscribeOn below. It emits one
                // success string only after the transaction has ended.
                rx.Observable<String> observable = rx.Observable.create(new rx.Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> emitter) {
                        // Every update and delete below commits together. If anything throws
                        // before setTransactionSuccessful, endTransaction in the finally block
                        // rolls all of it back.
                        database2.beginTransaction();
                        try {
                        ContentValues accountTable=new ContentValues();
                        // isDel=1 hides the row locally. The other three fields are the sync
                        // markers, and the same four values are repeated for most tables below.
                        accountTable.put("isDel",1);
                        accountTable.put("isUpdate",0);
                        accountTable.put("updateTime",System.currentTimeMillis());
                        accountTable.put("updateState",2);
                        // Every statement filters on the current user's id, turned into a string,
                        // so other users' rows are left alone.
                        database2.update("ACCOUNT",accountTable,"userId=?",new String[]{CommonUtils.getCurrentUserId()+""});
                        ContentValues bookTable=new ContentValues();
                        bookTable.put("isDel",1);
                        bookTable.put("isUpdate",0);
                        bookTable.put("updateTime",System.currentTimeMillis());
                        bookTable.put("updateState",2);
                        database2.update("ACCOUNTBOOK",bookTable,"userId=?",new String[]{CommonUtils.getCurrentUserId()+""});
                        ContentValues categoryTable=new ContentValues();
                        categoryTable.put("isDel",1);
                        categoryTable.put("isUpdate",0);
                        categoryTable.put("updateTime",System.currentTimeMillis());
                        categoryTable.put("updateState",2);
                        database2.update("BOOKCATEGORY",categoryTable,"userId=?",new String[]{CommonUtils.getCurrentUserId()+""});
                        ContentValues valuesTable=new ContentValues();
                        // LABLE rows get only the sync markers and no isDel flag, so they stay
                        // visible locally.
                        valuesTable.put("isUpdate",0);
                        valuesTable.put("updateTime",System.currentTimeMillis());
                        valuesTable.put("updateState",2);
                        database2.update("LABLE",valuesTable,"userId=?",new String[]{CommonUtils.getCurrentUserId()+""});
                        ContentValues defaultCategoriesTable=new ContentValues();
                        defaultCategoriesTable.put("isDel",1);
                        defaultCategoriesTable.put("isUpdate",0);
                        defaultCategoriesTable.put("updateTime",System.currentTimeMillis());
                        defaultCategoriesTable.put("updateState",2);
                        database2.update("CATEGORY",defaultCategoriesTable,"userId=?",new String[]{CommonUtils.getCurrentUserId()+""});
                        ContentValues userAccountTable=new ContentValues();
                        userAccountTable.put("isDel",1);
                        userAccountTable.put("isUpdate",0);
                        userAccountTable.put("updateTime",System.currentTimeMillis());
                        userAccountTable.put("updateState",2);
                        database2.update("UserAccount",userAccountTable,"userId=?",new String[]{CommonUtils.getCurrentUserId()+""});

                        ContentValues accountDetailTable=new ContentValues();
                        accountDetailTable.put("isDel",1);
                        accountDetailTable.put("isUpdate",0);
                        accountDetailTable.put("updateTime",System.currentTimeMillis());
                        accountDetailTable.put("updateState",2);
                        database2.update("AccountDetail",accountDetailTable,"userId=?",new String[]{CommonUtils.getCurrentUserId()+""});

                        ContentValues autoAccountTable=new ContentValues();
                        autoAccountTable.put("isDel",1);
                        autoAccountTable.put("isUpdate",0);
                        autoAccountTable.put("updateTime",System.currentTimeMillis());
                        autoAccountTable.put("updateState",2);
                        database2.update("AUTOACCOUNT",autoAccountTable,"userId=?",new String[]{CommonUtils.getCurrentUserId()+""});

                        // TASK and MESSAGE rows are removed rather than flagged, so nothing about
                        // them is left to sync.
                        database2.delete("TASK", "userId=?", new String[]{CommonUtils.getCurrentUserId()+""});
                        database2.delete("MESSAGE", "userId=?", new String[]{CommonUtils.getCurrentUserId()+""});

                        // The reminder time setting is cleared along with the data.
                        settings.remove("accountRemindTime");
                        // This runs after all the flag updates, so the newly created default rows
                        // are not caught by the isDel=1 updates above.
                        database.createDefaultData(CommonUtils.getCurrentUserId());
                        PatternPreferences aPattern = new PatternPreferences(ClearDateActivity.this);
                        aPattern.clearPattern();
                        // This is reached only if every step above succeeded, and only then does
                        // endTransaction commit.
                        database2.setTransactionSuccessful();
                        } finally {
                            database2.endTransaction();
                        }
                        // If an exception was thrown above, these emits are skipped and the
                        // failure reaches the subscriber's onError instead.
                        emitter.onNext("清除成功");
                        emitter.onCompleted();
                    }
                });
                // The work runs on a fresh thread and the callbacks run on the main thread, so
                // they can show toasts and finish the activity.
                observable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(String s) {
                        // Success reloads the default book before starting the upload sync, so the
                        // app points at a live book again.
                        MeApplication.getInstance().loadDefaultBook();
                        startService(new Intent(ClearDateActivity.this, SyncUploadService.class));
                        showToast("清除成功！");
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The failure path does the same reload and sync start as success; only
                        // the toast text is different.
                        MeApplication.getInstance().loadDefaultBook();
                        startService(new Intent(ClearDateActivity.this, SyncUploadService.class));
                        showToast("清除失败请稍后再试...");
                        finish();
                    }
                });
                break;
            case R.id.cleardate_tv_no:
                // Cancel leaves all data untouched.
                trackEvent("cleardateoff");

                finish();
                break;
        }
    }
}
