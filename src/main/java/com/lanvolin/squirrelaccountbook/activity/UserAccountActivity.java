/*
 * Shows one user account's ledger for a chosen month: the account name, that month's outflow and
 * inflow totals, the overall balance, and a list of flow entries that is loaded asynchronously.
 * refreshData is the reload path; it runs on create, after a month is picked, after a balance edit
 * or deletion, from onRefresh2, and when a child screen returns result code 14. Each change to the
 * data reports result 14 to this screen's caller so it can reload too. Edits open other screens,
 * balance changes insert an adjustment row, and deletions mark rows with isDel=1 and
 * updateState=2. After a balance change or a deletion, SyncUploadService is started.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.Account2;
import com.lanvolin.squirrelaccountbook.model.AccountDetailInfo;
import com.lanvolin.squirrelaccountbook.adapter.UserAccountListAdapter;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.database.AccountDao2;
import com.lanvolin.squirrelaccountbook.database.DatabaseManager;
import com.lanvolin.squirrelaccountbook.repository.AccountDao;
import com.lanvolin.squirrelaccountbook.dialog.AccountEditDialog2;
import com.lanvolin.squirrelaccountbook.dialog.BalanceEditDialog;
import com.lanvolin.squirrelaccountbook.dialog.TimeSelectDialog;
import com.lanvolin.squirrelaccountbook.interfaces.NomalInterfaceImp;
import com.lanvolin.squirrelaccountbook.interfaces.TypedCallbacks;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.ToastUtils;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves both as the click handler for its own views and as the edit/delete listener for list
 * rows, since it is passed as the adapter's third argument.
 */
public class UserAccountActivity extends BaseActivity implements View.OnClickListener, AccountEditDialog2.AccountActionListener {

    private ImageButton back_ib, set_ib,yueedit_ib;
    private TextView time_tv,yue_tv,liuchu_tv,liuru_tv;
    private TextView title;// 头部标题

    /**
     * Repository used to read the account and its totals; onEdit uses a different AccountDao, from
     * the database package, to look up a record.
     */
    private AccountDao accountService=AccountDao.getInstance();

    private FloatingActionButton zhuanzhang_fb;// 流水列表相关对象
    private RecyclerView mainlist;
    private UserAccountListAdapter adapter;
    private List<AccountDetailInfo> accountDetailInfos=new ArrayList<>();

    private Account2 account=null;
    /**
     * Read from the launching intent at the end of initViews, defaulting to -1 when the extra is
     * missing.
     */
    private int userAccountId ;

    /**
     * month is kept zero-based: the label shows month+1, and the picker's one-based value is
     * stored minus 1.
     */
    private int year= CommonUtils.getCurrentYear();
    private int month=CommonUtils.getCurrentMonth();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_useraccount);
        // initViews must run first, because it reads userAccountId and creates the adapter that
        // refreshData fills.
        initViews();
        refreshData();// 刷新数据
    }

    private void initViews(){
        back_ib=(ImageButton)findViewById(R.id.useraccount_ib_back);
        set_ib = (ImageButton) findViewById(R.id.useraccount_ib_set);
        yueedit_ib=(ImageButton)findViewById(R.id.useraccount_ib_yueedit);

        time_tv=(TextView)findViewById(R.id.useraccount_tv_time);
        yue_tv=(TextView)findViewById(R.id.useraccount_tv_yue);
        liuchu_tv=(TextView)findViewById(R.id.useraccount_tv_liuchu);
        title=(TextView)findViewById(R.id.useraccount_tv_title);
        liuru_tv=(TextView)findViewById(R.id.useraccount_tv_liuru);

        mainlist=(RecyclerView)findViewById(R.id.useraccount_rv_main);
        zhuanzhang_fb=(FloatingActionButton)findViewById(R.id.useraccount_flb_zhuanzhang);

        mainlist.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));
        mainlist.setItemAnimator(new DefaultItemAnimator());
        // The scroll listener is given the transfer button, so list scrolling drives that button.
        mainlist.addOnScrollListener(new NomalInterfaceImp.FloatingActionButtonWithRecycleView(zhuanzhang_fb));
        // The adapter keeps this same list instance, which is why refreshData changes the list in
        // place rather than replacing it.
        adapter =new UserAccountListAdapter(this,accountDetailInfos,this);
        mainlist.setAdapter(adapter);

        back_ib.setOnClickListener(this);
        set_ib.setOnClickListener(this);
        yueedit_ib.setOnClickListener(this);

        time_tv.setOnClickListener(this);
        yue_tv.setOnClickListener(this);
        liuchu_tv.setOnClickListener(this);
        liuru_tv.setOnClickListener(this);

        zhuanzhang_fb.setOnClickListener(this);


        Intent intent=getIntent();
        userAccountId = intent.getIntExtra("userAccountId", -1);
    }

    private void refreshData() {
        // If the lookup returns null, for example when the id came in as -1 and matched nothing,
        // the else branch toasts and closes the screen.
        account = accountService.getUserAccount(userAccountId);
        if(account!=null){
            //刷新界面
            title.setText(account.getName());
            time_tv.setText(year+"年"+(month+1)+"月");
            // The outflow and inflow totals are scoped to the selected year and month, while the
            // balance on the next lines is requested by account id alone.
            liuchu_tv.setText(accountService.getOutcomeTotal(account.get_id(),year,month));
            liuru_tv.setText(accountService.getIncomeTotal(account.get_id(),year,month));
            yue_tv.setText(accountService.getTotalBalance(account.get_id()));

            // The flow list arrives through a callback rather than as a return value, so the
            // totals above can be shown before the list is filled.
            accountService.loadAccountFlowAsync(account.get_id(),year, month,
                    new TypedCallbacks.ValueConsumer<List<AccountDetailInfo>>() {
                        @Override
                        public void accept(List<AccountDetailInfo> obj) {
                            // The list is cleared and refilled, not reassigned, so the adapter's
                            // reference stays valid before notifyDataSetChanged redraws it.
                            accountDetailInfos.clear();
                            accountDetailInfos.addAll(obj);
                            adapter.notifyDataSetChanged();
                        }
                    }
            );
        }else{
            showToast("账户id有误");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 14 means a child screen changed data: reload here and pass 14 on. 15 also passes 14 on,
        // but closes this screen instead of reloading.
        if (resultCode==14){
            refreshData();// 刷新数据
            setResult(14);
        }else if(resultCode==15){
            setResult(14);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.useraccount_ib_back:// 返回
                onBackPressed();
                break;
            case R.id.useraccount_ib_set:// 设置
                trackEvent("CASHSET");
                // Request code 14 pairs with the result handling above, which checks only the
                // result code.
                startActivityForResult(new Intent(this, UserAccountSetActivity.class).putExtra("accountId",account.get_id()), 14);
                break;
            case R.id.useraccount_ib_yueedit:
            case R.id.useraccount_tv_yue:// 修改余额
                trackEvent("cashnum");
                BalanceEditDialog dialog=new BalanceEditDialog(this);
                dialog.show();
                dialog.setListener(new BalanceEditDialog.OnAmountListener() {
                    @Override
                    public void onAmount(double after) {

                        // The old balance is taken from the shown text, so the adjustment is
                        // relative to what the user sees. If the label shows 120.50 and 100 is
                        // entered, adjustBalance records money = 100 - 120.5 = -20.5.
                        double before = Double.parseDouble(CommonUtils.formatMoney(yue_tv.getText()
                                .toString().trim()));
                        adjustBalance(before,after);
                        // After the insert, the screen reloads, the caller is told to refresh, and
                        // the new row is queued for upload.
                        refreshData();// 刷新数据
                        setResult(14);

                        startService(new Intent(UserAccountActivity.this, SyncUploadService.class));
                    }
                });
                break;
            case R.id.useraccount_tv_time:// 选择时间
                showTimeSelectDialog();
                break;
            case R.id.useraccount_tv_liuchu:
                showToast(liuchu_tv.getText().toString());
                break;
            case R.id.useraccount_tv_liuru:
                showToast(liuru_tv.getText().toString());
                break;
            case R.id.useraccount_flb_zhuanzhang:// 转账操作
                trackEvent("cardtran");
                startActivityForResult(
                        new Intent(this, ExChangeActivity.class).putExtra("accountId",account.get_id()), 14);
                break;
            default:
                break;
        }
    }

    /**
     * Records a balance change as an AccountDetail row of type 6 holding the difference rather
     * than the new total. Rows of this type are refused by onEdit and deleted singly by _id in
     * onDelete.
     */
    private void adjustBalance(double before,double after) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("accountId",account.get_id());
        contentValues.put("type", 6);
        contentValues.put("userId", CommonUtils.getCurrentUserId());
        // generateBindId packs month, day, hour, minute and second into one int. For example, 5
        // March at 14:07:09 gives "0305140709", which parses to 305140709. The largest possible
        // value, 1231235959, still fits in an int.
        contentValues.put("bindId", generateBindId());// 月日时分秒
        contentValues.put("bindName", "余额调整");

        double money = after - before;
        contentValues.put("money", money);

        // The row is dated at the start of today, not at the current instant; the exact change
        // time goes into updateTime below.
        contentValues.put("localCreateTime", CommonUtils.getTodayStartMillis());
        String textInfo = "账户余额由["+before+"]元调整为["+after+"]元";
        contentValues.put("textInfo", textInfo);
        contentValues.put("localImagePath", "");
        contentValues.put("remoteImagePath", "");

        // The row starts as not deleted with updateState 0; deletion later sets isDel 1 and
        // updateState 2.
        contentValues.put("isDel", 0);
        contentValues.put("isUpdate", 0);
        contentValues.put("updateTime", System.currentTimeMillis());
        contentValues.put("updateState", 0);

        contentValues.put("uuid", CommonUtils.generateUuid());

        AccountDao2.getInstance().insert2("AccountDetail",contentValues);
    }

    /**
     * The value has no year and only one-second resolution; onDelete uses bindId to find all rows
     * that belong together.
     */
    public int generateBindId() {
        SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss");
        Date date = new Date();
        return Integer.parseInt(sdf.format(date));
    }

    /**
     * 选择年月的对话框
     */
    private void showTimeSelectDialog() {
        TimeSelectDialog dialog = new TimeSelectDialog(this, 2);
        dialog.show();
        dialog.setOnTimeSelectListener(new TimeSelectDialog.TimeSelectListener() {

            @Override
            public void onTimeSelected(int[] data) {
                // data[1] is a one-based month: it is shown as is and stored minus 1 to keep the
                // field zero-based.
                time_tv.setText(data[0] + "年" + data[1] + "月");
                year=data[0];
                month=data[1]-1;

                refreshData();// 刷新数据
            }
        });
    }


    @Override
    public void onEdit(AccountDetailInfo entity) {
        // Entries with userType 0 are opened through the MAIN action intent, carrying the record
        // from the database-package AccountDao and extras asking that screen to finish and return
        // 14. The SDK check is needed because startActivityForResult with a Bundle argument exists
        // only from API 16; on older devices nothing opens.
        if (entity.getUserType()==0){
            Intent intent = new Intent("com.lanvolin.squirrelaccountbook.MAIN")
                    .putExtra("info", com.lanvolin.squirrelaccountbook.database.AccountDao.getInstance().findById(entity.get_id())).putExtra("index", 1).putExtra("finsh", true).putExtra("resulCode", 14);
            if (Build.VERSION.SDK_INT >= 16) {
                // Request code 1 is harmless here, because onActivityResult branches only on the
                // result code.
                startActivityForResult(intent,1,new Bundle());
            }
        }else{
            // Other entries go to an edit screen chosen by type, always with request code 14;
            // types 2 and 4 share one screen, and type 6 only shows a toast.
            if (entity.getType()==0 || entity.getType()==1){
                startActivityForResult(new Intent(this, UpdateExChangeActivity.class).putExtra("id", entity.get_id()), 14);
            }else if (entity.getType()==2 || entity.getType()==4){
                startActivityForResult(
                        new Intent(this, UpdateJieKuanActivity.class).putExtra("id", entity.get_id()), 14);
            }else if(entity.getType()==3){
                startActivityForResult(
                        new Intent(this, MyUpdateHuanKuanActivity.class).putExtra("id", entity.get_id()), 14);
            }else if(entity.getType()== 5){
                startActivityForResult(
                        new Intent(this, MyUpdateShouKuanActivity.class).putExtra("id", entity.get_id()), 14);
            }else if(entity.getType()== 6){
                showToast("余额调整不能编辑哦亲~");
            }
        }
    }

    /**
     * 删除条目，转账与借贷记录连同绑定的记录一并删除
     */
    @Override
    public void onDelete(final AccountDetailInfo entity) {
        // Entries with userType 0 are flagged deleted in the ACCOUNT table by _id, not in
        // AccountDetail.
        if (entity.getUserType()==0){

            new AlertDialog.Builder(this).setCancelable(true)
                    .setTitle("松鼠记账")
                    .setMessage("此条账目将被删除，并且无法恢复").setNegativeButton("取消", null)
                    .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("isDel", 1);
                            contentValues.put("updateState", 2);
                            contentValues.put("isUpdate", 0);
                            contentValues.put("updateTime", System.currentTimeMillis());

                            // update2 reports success as a boolean. Only on success does the code
                            // restart listening, reload, queue an upload and report 14; on failure
                            // only a toast is shown.
                            if (AccountDao2.getInstance().update2("ACCOUNT", contentValues, "_id=?", new String[]{entity.get_id() + ""})){
                                MeApplication.getInstance().startListening();
                                showToast("删除成功！");
                                refreshData();
                                startService(new Intent(UserAccountActivity.this, SyncUploadService.class));
                                setResult(14);
                            }else{
                                ToastUtils.show("删除失败,请稍后再试...");
                            }
                        }
                    }).create().show();
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(true)
                    .setTitle("删除条目");

            // The warning text tells the user which linked records will go with this one; types 3,
            // 5 and 6 warn about their own row only.
            if (entity.getType()==0 || entity.getType()==1){
                builder.setMessage("您将要删除此条转账记录，那么与之相关的另一条转账记录也将被删除，您确定吗？");
            }else if (entity.getType()==2){
                builder.setMessage("您将要删除此条借入记录，那么与之相关的还款记录也将被删除，您确定吗？");
            }else if(entity.getType()==4){
                builder.setMessage("您将要删除此条借出记录，那么与之相关的收款记录也将被删除，您确定吗？");
            }else if(entity.getType()==3){
                builder.setMessage("此条还款记录将被删除，您确定吗？");
            }else if(entity.getType()== 5){
                builder.setMessage("此条收款记录将被删除，您确定吗？");
            }else if(entity.getType()== 6){
                builder.setMessage("此条余额调整记录将被删除，您确定吗？");
            }

            builder.setNegativeButton("取消", null)
                    .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // Types 0, 1, 2 and 4 flag every not-yet-deleted AccountDetail row
                            // that shares this entry's bindId. Deleting one side of a transfer
                            // therefore also removes its partner, which gives a count such as
                            // "删除了2条记录".
                            if (entity.getType()==0 || entity.getType()==1){
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("isDel", 1);
                                contentValues.put("updateState", 2);
                                contentValues.put("isUpdate", 0);
                                contentValues.put("updateTime", System.currentTimeMillis());

                                // If queryBindId finds no matching row, the argument passed is
                                // "-1".
                                int delRows = updateRecords("AccountDetail",contentValues,"bindId=? and isDel=0",new String[]{queryBindId(entity.get_id())+""});

                                showToast("删除了"+delRows+"条记录");
                                refreshData();
                                setResult(14);
                            }else if (entity.getType()==2){
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("isDel", 1);
                                contentValues.put("updateState", 2);
                                contentValues.put("isUpdate", 0);
                                contentValues.put("updateTime", System.currentTimeMillis());

                                int delRows = updateRecords("AccountDetail",contentValues,"bindId=? and isDel=0",new String[]{queryBindId(entity.get_id())+""});

                                showToast("删除了"+delRows+"条记录");
                                refreshData();
                                setResult(14);
                            }else if(entity.getType()==4){
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("isDel", 1);
                                contentValues.put("updateState", 2);
                                contentValues.put("isUpdate", 0);
                                contentValues.put("updateTime", System.currentTimeMillis());

                                int delRows = updateRecords("AccountDetail",contentValues,"bindId=? and isDel=0",new String[]{queryBindId(entity.get_id())+""});

                                showToast("删除了"+delRows+"条记录");
                                refreshData();
                                setResult(14);
                            }else if(entity.getType()==3 || entity.getType() == 5 || entity.getType()==6){

                                ContentValues contentValues = new ContentValues();
                                contentValues.put("isDel", 1);
                                contentValues.put("updateState", 2);
                                contentValues.put("isUpdate", 0);
                                contentValues.put("updateTime", System.currentTimeMillis());

                                int delRows = updateRecords("AccountDetail",contentValues,"_id=?",new String[]{entity.get_id()+""});

                                showToast("删除了"+delRows+"条记录");
                                refreshData();
                                setResult(14);
                            }
                            // The upload service starts after any confirmed delete, including a
                            // type that matched none of the branches above and updated nothing.
                            startService(new Intent(UserAccountActivity.this, SyncUploadService.class));
                        }
                    }).create().show();

        }
    }

    /**
     * Reads bindId only for an undeleted row of the current user. If several rows came back, the
     * loop would keep the last one; with no rows or a null cursor, it returns -1.
     */
    private int queryBindId(int _id) {
        Cursor cursor = DatabaseManager.getInstance().acquireDatabase().rawQuery("select bindId from AccountDetail " +
                "where isDel=0 and userId="+ CommonUtils.getCurrentUserId() +" and _id="+_id,null);
        int bindId = -1;
        if(cursor!=null){
            while(cursor.moveToNext()){
                bindId = cursor.getInt(0);
            }
            cursor.close();
        }
        return bindId;
    }

    /**
     * Returns the number of rows the SQLite update changed, which onDelete shows to the user.
     */
    public int updateRecords(String tableName, ContentValues contentValues, String whereClause, String[] whereArgs) {
        return DatabaseManager.getInstance().acquireDatabase().update(tableName,contentValues,whereClause,whereArgs);
    }

    @Override
    public void onRefresh2() {
        super.onRefresh2();
        refreshData();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
