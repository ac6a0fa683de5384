/*
 * Shows the current user's borrowings, one row per bindId with its net amount, and a grand total
 * below the list. loadData runs queryJieRuData on an IO thread, then on the main thread refills
 * the list the adapter shares and sums the amounts into totalText. The add button, a row tap and
 * the title bar's right text each open another screen with request code 14. When any of them
 * returns result 14, the list reloads and this screen returns 14 to its own caller. A long press
 * asks for confirmation, marks every live row of that bindId as deleted, reloads and starts
 * SyncUploadService.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.BorrowRecord;
import com.lanvolin.squirrelaccountbook.adapter.MyJieRuAdapter;
import com.lanvolin.squirrelaccountbook.database.DatabaseManager;
import com.lanvolin.squirrelaccountbook.interfaces.NomalInterfaceImp;
import com.lanvolin.squirrelaccountbook.interfaces.ValueCallback;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.AccountDetailHelper;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的借入
 */
public class MyJieRuActivity extends BaseActivity implements View.OnClickListener,MyJieRuAdapter.OnItemClickListener,TitleBarView.OnRightClickListener{

    /**
     * The adapter holds this same list object, and loadData refills it in place on the main thread.
     * Reassigning the field would leave the adapter showing the old list.
     */
    private List<BorrowRecord> jieRuList = new ArrayList<BorrowRecord>();
    private RecyclerView recyclerView;
    private MyJieRuAdapter adapter;
    private TextView totalText;
    private FloatingActionButton addButton;
    private AccountDetailHelper dialogHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myjieru);
        initViews();
        loadData();

        // Created after the first load, because loadData never uses it; showDeleteDialog recreates
        // it if it is still null.
        dialogHelper = new AccountDetailHelper();
    }

    /**
     * Checks for null so that a call made before initViews has found the button does nothing.
     */
    protected void hideAddButton() {
        if (addButton != null) {
            addButton.setVisibility(View.GONE);
        }
    }

    /**
     * 找到id并设置及其监听器
     */
    private void initViews() {
        initTitleBar();
        recyclerView = (RecyclerView) findViewById(R.id.myjieru_rv_main);
        totalText = (TextView) findViewById(R.id.mujieru_tv_zonge);
        addButton = (FloatingActionButton) findViewById(R.id.myjieru_flb_add);
        addButton.setOnClickListener(this);
        RecyclerView.LayoutManager rvLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(rvLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(new NomalInterfaceImp.FloatingActionButtonWithRecycleView(addButton));
        // Handing over jieRuList ties the adapter to this exact list object, which loadData
        // refills in place.
        adapter = new MyJieRuAdapter(this, jieRuList, this);
        adapter.setOnItemLongClickListener(new ValueCallback<BorrowRecord>() {
            @Override
            public void accept(BorrowRecord selectedRecord) {
                // Deletion is keyed by bindId, the grouping key, not by the row's _id, so the
                // whole borrowing and every row linked to it are removed together.
                showDeleteDialog(selectedRecord.getBindId());
            }
        });
        recyclerView.setAdapter(adapter);
    }

    protected void initTitleBar() {
        setTitleBar("我的借入", 2, "历史");
        // The guard skips the listener when BaseActivity has not set up a title bar.
        if (titleBar != null) {
            titleBar.setRightTextClickListener(this);
        }
    }

    /**
     * 加载借入数据
     */
    private void loadData() {
        // The user id is read on the calling thread and passed into just(), so the query on the IO
        // thread uses that value.
        final int currentUserId = CommonUtils.getCurrentUserId();
        // The mapping fills a new list, and the adapter's list takes its records on the main
        // thread.
        rx.Observable<List<BorrowRecord>> queryObservable = rx.Observable.just(currentUserId).map(new rx.functions.Func1<Integer, List<BorrowRecord>>() {
            @Override
            public List<BorrowRecord> call(Integer currentUserId) {
                return queryJieRuData(currentUserId);
            }
        });
        // The database query runs on the IO scheduler, and the list and views are changed only on
        // the main thread. An error reaches the empty onError, so the list and total keep their
        // previous values.
        queryObservable.subscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<BorrowRecord>>() {
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onNext(List<BorrowRecord> records) {
                jieRuList.clear();
                jieRuList.addAll(records);
                adapter.notifyDataSetChanged();
                //计算总额
                double total = 0;
                for (BorrowRecord r : records) {
                    // For example, groups whose amounts are "100" and "-30" give a total of 70.0,
                    // and the string "70.0" goes to formatMoney.
                    total = total + Double.parseDouble(r.getMoney());
                }
                totalText.setText(CommonUtils.formatMoney("" + total));
            }
        });
    }

    /**
     * 查询借入数据
     * 按照bindId分组求和
     * 并获取其他字段的数据
     * @param currentUserId
     */
    private List<BorrowRecord> queryJieRuData(int currentUserId) {
        List<BorrowRecord> records = new ArrayList<BorrowRecord>();
        // The inner query orders rows newest first. The outer query keeps live rows of types 2 and
        // 3 for this user and sums money per bindId as sm. It then sorts the groups by
        // localCreateTime, newest first. The bare columns bindName, _id and userId come from one
        // row of each group, chosen by SQLite.
        String sql = "select sum(money) as sm,bindId,bindName,_id,userId from (select * from AccountDetail order by localCreateTime desc,_id desc) where userId="+currentUserId+
                " and isDel=0 and type in(2,3) group by bindId order by localCreateTime desc,_id desc";
        SQLiteDatabase db = DatabaseManager.getInstance().acquireDatabase();
        Cursor cursor = db.rawQuery(sql,null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String sm = cursor.getString(cursor.getColumnIndex("sm"));
                // Settled groups are skipped. For example, rows of 100 and -100 sum to 0, so that
                // group gets no entry.
                if (isZeroMoney(sm)) {
                    continue;
                }
                BorrowRecord record = new BorrowRecord();
                record.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                record.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
                record.setBindId(cursor.getInt(cursor.getColumnIndex("bindId")));
                record.setBindName(cursor.getString(cursor.getColumnIndex("bindName")));
                // The money field holds the group's sum as text, not the amount of any single row.
                record.setMoney(sm);
                records.add(record);
            }
            cursor.close();
        }

        //查询时间和备注信息
        for (BorrowRecord r : records) {
            // There is one extra query per group. It has no ORDER BY, so which type-2 row supplies
            // the note and time is up to SQLite. A group with no live type-2 row keeps its note
            // and time unset.
            String sql2 = "select textInfo,localCreateTime from AccountDetail where userId="+currentUserId+" and isDel=0 and type=2 and bindId="+r.getBindId()+" limit 0,1";
            Cursor c = db.rawQuery(sql2,null);
            if (c != null) {
                while (c.moveToNext()) {
                    r.setTextinfo(c.getString(c.getColumnIndex("textInfo")));
                    r.setTime(c.getLong(c.getColumnIndex("localCreateTime")));
                }
                c.close();
            }
        }
        return records;
    }

    /**
     * Zero to the cent, so a floating residue of the sum such as "5.55e-17" counts as zero. A null
     * value throws.
     */
    protected boolean isZeroMoney(String money) {
        // For example, "0.004" counts as zero, but "0.01" and "-0.01" do not.
        return Math.abs(Double.parseDouble(money)) < 0.005;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myjieru_flb_add:
                // Opens the create screen with extra type 0. Its result comes back through
                // onActivityResult.
                startActivityForResult(new Intent(MyJieRuActivity.this, CreateJieKuanActivity.class).putExtra("type",0),14);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The check is on resultCode 14 alone, whatever requestCode started the child.
        // setResult(14) passes the change up so that the screen that opened this one can refresh
        // as well.
        if (resultCode == 14) {
            loadData();
            setResult(14);
        }
    }

    /**
     * 点击进入借入明细页面
     * @param record
     */
    @Override
    public void onItemClick(final BorrowRecord record) {
        // The detail screen receives only the bindId and loads that group's rows itself.
        startActivityForResult(new Intent(MyJieRuActivity.this,MyJieRuDetailActivity.class).putExtra("bindId",record.getBindId()),14);
    }

    /**
     * 显示删除对话框
     */
    public void showDeleteDialog(final int bindId) {
        if (dialogHelper == null) {
            dialogHelper = new AccountDetailHelper();
        }
        String deleteMessage = "您将要删除此条借入记录，那么与之相关的还款记录也将被删除，您确定吗？";
        dialogHelper.showDeleteConfirm(this, deleteMessage, bindId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteByBindId(bindId);
            }
        });
    }

    /**
     * 删除账目
     * 只要标记isDel置为1就好
     */
    public void deleteByBindId(int bindId) {
        ContentValues values = new ContentValues();
        values.put("isDel", 1);
        values.put("updateState",2);
        values.put("isUpdate",0);
        values.put("updateTime",System.currentTimeMillis());
        // The isDel=0 filter leaves rows that are already deleted untouched, so the count in the
        // toast covers only rows removed just now. The rows are kept in the table and only
        // flagged, together with the sync fields.
        int result = dialogHelper.updateRecords("AccountDetail",values,"bindId=? and isDel=0",new String[]{bindId+""});
        showToast("删除了"+result+"条记录");
        // The reload shows the list without the group. The upload service is started afterwards so
        // that the flagged rows are sent.
        loadData();
        startService(new Intent(MyJieRuActivity.this, SyncUploadService.class));
    }

    /**
     * 点击历史按钮
     */
    @Override
    public void onRightClick() {
        startActivityForResult(new Intent(MyJieRuActivity.this,MyHistoryJieRu.class),14);
    }
}
