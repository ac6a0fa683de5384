/*
 * Shows each open loan the current user has lent out as one row per bindId, with the grand total
 * in the footer text. loadData runs queryJieChuData on an io thread. Back on the main thread it
 * refills jieChuList, which the adapter shares, and recomputes the total. A tap opens the
 * collection screen, a long press soft-deletes the whole bindId group after a confirmation, the
 * add button opens the create screen, and the title bar's right text opens the history screen.
 * Every child screen starts with request code 14, and a returned result code 14 reloads the list
 * and is passed on to this screen's caller.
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
import com.lanvolin.squirrelaccountbook.model.BorrowSummary;
import com.lanvolin.squirrelaccountbook.adapter.MyJieChuAdapter;
import com.lanvolin.squirrelaccountbook.adapter.MyJieChuAdapterNew;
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
 * 我的借出
 * Lent amounts are type 4 rows stored negative, collections type 5 rows stored positive, so an
 * open loan sums below zero. The rows and the total show the sum negated.
 */
public class MyJieChuActivity extends BaseActivity implements View.OnClickListener,MyJieChuAdapter.OnItemClickListener,TitleBarView.OnRightClickListener{

    /**
     * The adapter holds this same list object, and loadData refills it in place on the main thread.
     */
    private List<BorrowSummary> jieChuList = new ArrayList<BorrowSummary>();
    private RecyclerView recyclerView;
    private MyJieChuAdapterNew adapter;
    private TextView totalText;
    /**
     * Null until initViews runs, which is why hideAddButton checks it before hiding.
     */
    private FloatingActionButton addButton;
    /**
     * Created after the first loadData call; showDeleteDialog creates one itself if it is still
     * null.
     */
    private AccountDetailHelper dialogHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the activity_myjieru layout; every view id looked up in initViews comes from it.
        setContentView(R.layout.activity_myjieru);
        initViews();
        // The query runs asynchronously, so the list can still be empty when onCreate returns.
        loadData();

        dialogHelper = new AccountDetailHelper();
    }

    /**
     * Hook for subclasses; GONE also frees the button's space in the layout.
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
        // Passing this as the click listener routes row taps to onItemClick. Passing jieChuList
        // itself lets loadData refresh the rows by refilling that same list.
        adapter = new MyJieChuAdapterNew(this, jieChuList, this);
        adapter.setOnItemLongClickListener(new ValueCallback<BorrowSummary>() {
            @Override
            public void accept(BorrowSummary selectedRecord) {
                // The long press acts on the bindId, so the lend row and all its collections are
                // deleted together.
                showDeleteDialog(selectedRecord.getBindId());
            }
        });
        recyclerView.setAdapter(adapter);
    }

    protected void initTitleBar() {
        setTitleBar("我的借出", 2, "历史");
        if (titleBar != null) {
            // Taps on the right text go to onRightClick, which opens the history screen.
            titleBar.setRightTextClickListener(this);
        }
    }

    /**
     * 加载借出数据
     */
    private void loadData() {
        // Read once on the calling thread and passed down the chain, so the query uses the id that
        // was current when loadData was called.
        final int currentUserId = CommonUtils.getCurrentUserId();
        rx.Observable<List<BorrowSummary>> queryObservable = rx.Observable.just(currentUserId).map(new rx.functions.Func1<Integer, List<BorrowSummary>>() {
            @Override
            public List<BorrowSummary> call(Integer currentUserId) {
                return queryJieChuData(currentUserId);
            }
        });
        // The query runs on an io thread and onNext runs on the main thread, where the adapter's
        // list and the views may be touched. onError is empty, so a failed query leaves the
        // previous rows and total on screen.
        queryObservable.subscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<BorrowSummary>>() {
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onNext(List<BorrowSummary> records) {
                jieChuList.clear();
                jieChuList.addAll(records);
                adapter.notifyDataSetChanged();
                //计算总额
                double total = 0;
                for (BorrowSummary r : records) {
                    // Adds up the raw, still signed group sums. Example: a loan of 500 with 200
                    // collected sums to -300, and an uncollected loan of 100 to -100. The total is
                    // -400 and the footer shows 400.
                    total = total + Double.parseDouble(r.getMoney());
                }
                // Negated like each row in MyJieChuAdapter, so money still to collect shows
                // positive.
                totalText.setText(CommonUtils.formatMoney("" + (0 - total)));
            }
        });
    }

    /**
     * 查询借出数据
     * 按照bindId分组求和
     * 并获取其他字段的数据
     * @param currentUserId
     */
    private List<BorrowSummary> queryJieChuData(int currentUserId) {
        List<BorrowSummary> records = new ArrayList<BorrowSummary>();
        // Sums the non-deleted type 4 and 5 rows of each bindId for the user. The unsummed columns
        // bindName, _id and userId come from one row of each group, the one SQLite picks. The
        // outer order sorts the groups by that row's localCreateTime, newest first.
        String sql = "select sum(money) as sm,bindId,bindName,_id,userId from (select * from AccountDetail order by localCreateTime desc,_id desc) where userId=?"+
                " and isDel=0 and type in(4,5) group by bindId order by localCreateTime desc,_id desc";
        // The database comes from the DatabaseManager singleton and is not closed here; only the
        // cursors are.
        SQLiteDatabase db = DatabaseManager.getInstance().acquireDatabase();
        Cursor cursor = db.rawQuery(sql,new String[]{currentUserId+""});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String sm = cursor.getString(cursor.getColumnIndex("sm"));
                // Loans collected in full are left out here and shown by the history subclass.
                if (isZeroAmount(sm)) {
                    continue;
                }
                BorrowSummary record = new BorrowSummary();
                record.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                record.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
                record.setBindId(cursor.getInt(cursor.getColumnIndex("bindId")));
                record.setBindName(cursor.getString(cursor.getColumnIndex("bindName")));
                // Stored as the raw sum string, which stays negative while money is still owed
                // back; the sign is flipped only for display.
                record.setMoney(sm);
                records.add(record);
            }
            cursor.close();
        }

        //查询时间和备注信息
        for (BorrowSummary r : records) {
            // The note and time come from the type 4 (lend) row of the group.
            String sql2 = "select textInfo,localCreateTime from AccountDetail where userId=? and isDel=0 and type=4 and bindId=? limit 0,1";
            // limit 0,1 makes the loop run at most once. A group with no live type 4 row keeps its
            // note and time unset.
            Cursor c = db.rawQuery(sql2,new String[]{currentUserId+"", r.getBindId()+""});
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
     * Zero to the cent, as in MyJieRuActivity.isZeroMoney, so a floating residue of the sum counts.
     */
    protected boolean isZeroAmount(String money) {
        // Example: a sum of "-1.0E-12" has an absolute value below 0.005 and counts as zero;
        // "-0.01" does not.
        return Math.abs(Double.parseDouble(money)) < 0.005;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myjieru_flb_add:
                // Passes extra type 1 with request code 14. When the create screen returns result
                // 14, onActivityResult reloads the list.
                startActivityForResult(new Intent(MyJieChuActivity.this, CreateJieKuanActivity.class).putExtra("type",1),14);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen signals a change with result code 14, passed on to this screen's caller.
        if (resultCode == 14) {
            loadData();
            setResult(14);
        }
    }

    /**
     * 点击进入收款页面
     * @param record
     */
    @Override
    public void onItemClick(final BorrowSummary record) {
        // Only the bindId is passed; the collection screen works from that group.
        startActivityForResult(new Intent(MyJieChuActivity.this,MyShouKuanActivity.class).putExtra("bindId",record.getBindId()),14);
    }

    /**
     * 显示删除对话框
     */
    public void showDeleteDialog(final int bindId) {
        if (dialogHelper == null) {
            dialogHelper = new AccountDetailHelper();
        }
        String deleteMessage = "您将要删除此条借出记录，那么与之相关的收款记录也将被删除，您确定吗？";
        // deleteByBindId runs only when the confirm button is clicked.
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
        // Soft delete of the lend row and its collections, flagged for upload.
        ContentValues values = new ContentValues();
        values.put("isDel", 1);
        // isUpdate 0 together with the current updateTime marks the rows for upload;
        // SyncUploadService is started at the end.
        values.put("updateState",2);
        values.put("isUpdate",0);
        values.put("updateTime",System.currentTimeMillis());
        // The filter has no userId or type condition, so every live row carrying this bindId is
        // marked. Rows that are already deleted are not counted again.
        int result = dialogHelper.updateRecords("AccountDetail",values,"bindId=? and isDel=0",new String[]{bindId+""});
        // The count is the number of rows updated: the lend row plus its collections.
        showToast("删除了"+result+"条记录");
        // The reload runs after the update, so the removed group drops out of both the list and
        // the total.
        loadData();
        startService(new Intent(MyJieChuActivity.this, SyncUploadService.class));
    }

    /**
     * 点击历史按钮
     */
    @Override
    public void onRightClick() {
        // Opened with request code 14 like the other child screens, so a change made there reloads
        // this list.
        startActivityForResult(new Intent(MyJieChuActivity.this,MyHistoryJieChuActivity.class),14);
    }
}
