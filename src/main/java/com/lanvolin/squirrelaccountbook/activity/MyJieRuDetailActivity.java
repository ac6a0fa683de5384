/*
 * Shows every live row of one borrowing, identified by the bindId extra, with its net amount, the
 * counterpart's name and a warning icon when the net is negative. loadDetails queries on an IO
 * thread and refills the adapter's shared list on the main thread. The screen finishes when there
 * is no bindId or no rows are left. Tapping a row opens an edit dialog. Edit opens an update
 * screen chosen by row type. Delete flags either the whole bindId group or a single row, reloads
 * and starts SyncUploadService. Result 14 from child screens triggers a reload and is passed on to
 * this screen's caller.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.AccountDetail;
import com.lanvolin.squirrelaccountbook.model.AccountDetailInfo;
import com.lanvolin.squirrelaccountbook.adapter.MyJieRuDetailAdapter;
import com.lanvolin.squirrelaccountbook.database.DatabaseManager;
import com.lanvolin.squirrelaccountbook.dialog.AccountEditDialog2;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.AccountDetailHelper;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 借入详情页面
 */
public class MyJieRuDetailActivity extends BaseActivity implements View.OnClickListener, MyJieRuDetailAdapter.OnItemClickListener {

    private RecyclerView recyclerView;
    private MyJieRuDetailAdapter adapter;
    private List<AccountDetail> details = new ArrayList<AccountDetail>();
    /**
     * -1 means the intent carried no bindId, and loadDetails then finishes the screen.
     */
    private int bindId = -1;
    private FloatingActionButton addFab;
    private ImageButton backButton;
    private ImageView warningIcon;
    private TextView nameText;
    private TextView moneyText;

    private AccountDetailHelper dialogHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myjierudetial);
        dialogHelper = new AccountDetailHelper();
        initViews();
        // Must follow initViews, which reads bindId and creates the adapter that onNext notifies.
        loadDetails();
    }

    private void initViews() {
        bindId = getIntent().getIntExtra("bindId",-1);
        recyclerView = (RecyclerView) findViewById(R.id.myjierudetail_rv_main);
        moneyText = (TextView) findViewById(R.id.myjierudetail_tv_money);
        nameText = (TextView) findViewById(R.id.myjierudetail_tv_name);
        backButton = (ImageButton) findViewById(R.id.myjierudetail_ib_back);
        warningIcon = (ImageView) findViewById(R.id.myjierudetail_iv_tanhao);
        addFab = (FloatingActionButton) findViewById(R.id.myjierudetail_flb_main);
        RecyclerView.LayoutManager rvLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(rvLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter holds this list object, so every reload clears and refills it instead of
        // replacing the field.
        adapter = new MyJieRuDetailAdapter(MyJieRuDetailActivity.this,details,this);
        recyclerView.setAdapter(adapter);

        backButton.setOnClickListener(this);
        addFab.setOnClickListener(this);
        warningIcon.setOnClickListener(this);
    }

    private void loadDetails() {
        if (bindId != -1) {
            rx.Observable<Integer> observable = rx.Observable.just(bindId);
            // The query runs on the IO scheduler, and onNext runs on the main thread. Errors reach
            // the empty onError and leave the screen as it was.
            observable.map(new rx.functions.Func1<Integer, List<AccountDetail>>() {
                @Override
                public List<AccountDetail> call(Integer s) {
                    // The query fills a new list here; the adapter's list is refilled on the main
                    // thread.
                    return new ArrayList<AccountDetail>(dialogHelper.queryByBindId(s));
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<AccountDetail>>() {
                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onCompleted() {

                }

                @Override
                public void onNext(List<AccountDetail> details) {
                    MyJieRuDetailActivity.this.details.clear();
                    MyJieRuDetailActivity.this.details.addAll(details);
                    adapter.notifyDataSetChanged();
                    // An empty result finishes the screen, for example after the last row of the
                    // group was deleted.
                    if (details.size() != 0) {
                        double total = 0;
                        for (AccountDetail detail : details) {
                            total = total + Double.parseDouble(detail.getMoney());
                        }
                        moneyText.setText(CommonUtils.formatMoney("" + total));
                        // Every row shares the same bindId, so the first row supplies the name.
                        nameText.setText(details.get(0).getBindName());
                        // For example, rows of 100 and -120 give a total of -20, and the icon
                        // appears. Tapping it explains the negative amount.
                        if (total < 0) {
                            warningIcon.setVisibility(View.VISIBLE);
                        } else {
                            warningIcon.setVisibility(View.GONE);
                        }
                    } else {
                        finish();
                    }
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Refills the list synchronously on the calling thread. It does not notify the adapter or
     * update the total, name or icon.
     */
    private void reloadDetails() {
        if (dialogHelper == null) {
            dialogHelper = new AccountDetailHelper();
        }
        details.clear();
        details.addAll(dialogHelper.queryByBindId(bindId));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myjierudetail_ib_back:
                finish();
                break;
            case R.id.myjierudetail_iv_tanhao:
                // Passing "借入" selects the borrowing text, because only "借出" selects the lending
                // text.
                showNegativeHint("借入");
                break;
            case R.id.myjierudetail_flb_main:
                // Opens the repayment screen for this bindId. A result of 14 from it reloads this
                // page.
                startActivityForResult(new Intent(MyJieRuDetailActivity.this,MyHuanKuanActivity.class).putExtra("bindId",bindId),14);
                break;
        }
    }

    private void showNegativeHint(String type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("为什么出现负数");
        if (type.equals("借出")) {
            builder.setMessage("当借出金额出现负数，说明您收款金额已多于借出金额，如多出部分为借款利息，" +
                    "建议您修改收款金额为借出金额，并另计一笔收入为“利息”");
        } else {
            builder.setMessage("当借入金额出现负数，说明您还款金额已多于借入金额，如多出部分为借款利息，" +
                    "建议您修改还款金额为借入金额，并另计一笔支出为“利息”");
        }
        builder.setPositiveButton("关闭",null).create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 14) {
            loadDetails();
            setResult(14);
        }
    }

    /**
     * 点击item弹出对话框，进行编辑/删除
     * @param detail
     */
    @Override
    public void onItemClick(final AccountDetail detail) {
        AccountEditDialog2 editDialog = new AccountEditDialog2(this);
        editDialog.show();
        //设置监听器
        editDialog.setListener(new AccountEditDialog2.AccountActionListener() {
            @Override
            public void onEdit(AccountDetailInfo info) {
                //根据类型的不同，调用不同的intent
                if (detail.getType() == 0) {
                    // A type 0 row is the borrowing itself and opens UpdateJieKuanActivity. Any
                    // other type opens MyUpdateHuanKuanActivity. Both receive the row's _id.
                    startActivityForResult(new Intent(MyJieRuDetailActivity.this, UpdateJieKuanActivity.class).putExtra("id",detail.get_id()),14);
                } else {
                    startActivityForResult(new Intent(MyJieRuDetailActivity.this, MyUpdateHuanKuanActivity.class).putExtra("id",detail.get_id()),14);
                }
            }

            @Override
            public void onDelete(AccountDetailInfo info) {
                //删除，但是可能有关联的还款记录 —— 一起删掉
                AlertDialog.Builder builder = new AlertDialog.Builder(MyJieRuDetailActivity.this);
                builder.setCancelable(true).setTitle("松鼠记账");
                // The confirmation text matches what will be deleted: the whole group for type 0,
                // one row otherwise.
                if (detail.getType() == 0) {
                    builder.setMessage("您将要删除此条借入记录，那么与之相关的还款记录也将被删除，您确定吗？");
                } else {
                    builder.setMessage("此条还款记录将被删除，您确定吗？");
                }
                builder.setNegativeButton("取消",null).setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (detail.getType() == 0) {
                            //删除与此bindId相关的还款记录
                            ContentValues values = new ContentValues();
                            values.put("isDel", 1);
                            values.put("updateState", 2);
                            values.put("isUpdate", 0);
                            values.put("updateTime", System.currentTimeMillis());
                            // The bindId is read from the database by _id. queryBindIdById returns
                            // -1 when no live row of this user matches, and then only rows whose
                            // bindId is -1 are updated.
                            int result = updateRecords("AccountDetail", values,
                                    "bindId=? and isDel=0", new String[]{queryBindIdById(detail.get_id()) + ""});
                            showToast("删除了" + result + "条记录");
                            loadDetails();
                            // setResult runs before the asynchronous reload finishes. So even when
                            // the group is now empty and this screen finishes, the caller still
                            // gets 14 and refreshes.
                            setResult(14);
                        } else {
                            //更新此条还款记录
                            ContentValues values = new ContentValues();
                            values.put("isDel", 1);
                            values.put("updateState", 2);
                            values.put("isUpdate", 0);
                            values.put("updateTime", System.currentTimeMillis());
                            // Only this row is flagged, matched by _id alone, and other rows of
                            // the group are untouched.
                            int result = updateRecords("AccountDetail", values, "_id=?", new String[]{detail.get_id() + ""});
                            showToast("删除了" + result + "条记录");
                            loadDetails();
                            setResult(14);
                        }
                        // Runs after either branch, so each delete is followed by an upload
                        // attempt.
                        startService(new Intent(MyJieRuDetailActivity.this, SyncUploadService.class));
                    }
                }).create().show();
            }
        });
    }

    /**
     * Looks up the row's bindId, limited to live rows of the current user. If several rows
     * matched, the loop would keep the last one. It returns -1 when none match.
     */
    private int queryBindIdById(int id) {
        SQLiteDatabase db = DatabaseManager.getInstance().acquireDatabase();
        String sql = "select bindId from AccountDetail where isDel=0 and userId="+CommonUtils.getCurrentUserId()+
                " and _id="+id;
        Cursor cursor = db.rawQuery(sql,null);
        int bindId = -1;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                bindId = cursor.getInt(0);
            }
            cursor.close();
        }
        return bindId;
    }

    /**
     * Returns the number of rows changed, as SQLiteDatabase.update reports it, which the delete
     * handlers show in their toasts.
     */
    public int updateRecords(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase database = DatabaseManager.getInstance().acquireDatabase();
        return database.update(tableName, values, whereClause, whereArgs);
    }
}
