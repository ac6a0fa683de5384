/*
 * Shows the current user's recurring bookkeeping entries in a list, read from the local database
 * by joining AUTOACCOUNT with CATEGORY. The title bar's right button opens AutoAccountSetActivity
 * to create an entry. Tapping a list item comes back through accept and opens an edit/delete
 * dialog. Edit opens the same setup screen with the stored record; delete soft-deletes the row,
 * removes its TASK rows and starts the upload service. Returning with result code 14 reloads
 * accountList, the list shared with the adapter.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.AccountDetailInfo;
import com.lanvolin.squirrelaccountbook.model.AutoAccountInfo;
import com.lanvolin.squirrelaccountbook.model.AutoAccountListInfo;
import com.lanvolin.squirrelaccountbook.adapter.AutoAccountListAdapter;
import com.lanvolin.squirrelaccountbook.database.AutoAccountStore;
import com.lanvolin.squirrelaccountbook.dialog.AccountEditDialog2;
import com.lanvolin.squirrelaccountbook.interfaces.TypedCallbacks;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动记账列表
 */
public class AutoAccountActivity extends BaseActivity implements
        TypedCallbacks.ResultCallback<AutoAccountListInfo>,
        TitleBarView.OnRightClickListener{

    /**
     * The adapter holds this same list instance, so loadAccounts clears and refills it in place
     * rather than replacing it; notifyDataSetChanged then shows the new rows.
     */
    private List<AutoAccountListInfo> accountList = new ArrayList<AutoAccountListInfo>();
    private AutoAccountListAdapter adapter;
	private RecyclerView recyclerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_autoaccount);

		initView();
        loadAccounts();
	}

	private void initView() {
    	setTitleBar("周期记账", 2 , "新建");

        recyclerView = (RecyclerView) findViewById(R.id.autoaccount_rv_main);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The activity is passed as the ResultCallback, so item taps arrive in accept below.
        adapter = new AutoAccountListAdapter(this,accountList,this);
        recyclerView.setAdapter(adapter);
        // titleBar is assigned inside setTitleBar above, so this call must stay after it or it
        // would hit a null field.
        titleBar.setRightTextClickListener(this);
    }

    private void loadAccounts() {
        // Clearing first keeps rows from being listed twice when the list is reloaded after
        // returning from the setup screen.
        accountList.clear();
        String[] params = {CommonUtils.getCurrentUserId() + ""};
        // Only the current user's rows with isDel=0 are selected, and the inner join drops any
        // entry whose categoryId has no CATEGORY row. The column indexes read below follow this
        // select order: 0 name, 1 imageclickname, 2 money, 3 timeType, 4 _id, 5 bindId.
        Cursor cursor = database
                .rawQuery2(
                        "select c.name,c.imageclickname,a.money,a.timeType,a._id,a.bindId from AUTOACCOUNT as a,CATEGORY as c where a.userId=? and a.isDel=0 and a.categoryId=c._id",
                        params);
        // On a null cursor the list stays empty, but the adapter is still notified below, so an
        // empty list is shown.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AutoAccountListInfo aInfo = new AutoAccountListInfo();
                aInfo.set_id(cursor.getInt(4));
                aInfo.setUserId(CommonUtils.getCurrentUserId());
                aInfo.setBindId(cursor.getInt(5));
                aInfo.setCategoryName(cursor.getString(0));
                aInfo.setMoney(cursor.getString(2));
                // The stored int becomes a display label; for example, 3 becomes 每月 through
                // formatTimeType.
                aInfo.setTimeType(formatTimeType(cursor.getInt(3)));
                aInfo.setCategotyImage(cursor.getString(1));
                accountList.add(aInfo);
            }
            cursor.close();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRightClick() {
        // 跳转到创建自动记账界面
        trackEvent("autoaccount");
        // Both create and edit launch the setup screen with request code 14.
        startActivityForResult(
                new Intent(AutoAccountActivity.this, AutoAccountSetActivity.class),
                14);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so a return from either launch reloads the list when
        // the setup screen reports 14; any other result leaves the list unchanged.
        if (resultCode == 14) {
            loadAccounts();
        }
    }

    @Override
    public void accept(final AutoAccountListInfo info) {
        AccountEditDialog2 dialog = new AccountEditDialog2(this);
        dialog.show();
        dialog.setListener(new AccountEditDialog2.AccountActionListener() {
            @Override
            public void onEdit(AccountDetailInfo detail) {
                // The list item carries only display fields, so the full record is fetched by id.
                // A null result means the id no longer resolves, and the user gets an error toast
                // instead of the edit screen.
                AutoAccountInfo autoAccount = AutoAccountStore.getInstance().getAccountById(info.get_id());
                if (autoAccount != null) {
                    startActivityForResult(
                            new Intent(AutoAccountActivity.this, AutoAccountSetActivity.class)
                                    .putExtra("info", autoAccount)
                            , 14
                    );
                } else {
                    showToast("数据错误");
                }
            }

            @Override
            public void onDelete(AccountDetailInfo detail) {
                // 显示删除确认对话框
                new AlertDialog.Builder(AutoAccountActivity.this)
                        .setTitle("删除条目")
                        .setMessage("您将要删除此条自动记账设置，未来的帐目将不会为您继续记录，已经记录的账目将为您保留，要继续吗？")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The row is deleted before the reload so that the
                                        // refreshed list no longer contains it. The upload service
                                        // is started after the local change has been written.
                                        dialog.dismiss();
                                        deleteAutoAccount(info);
                                        loadAccounts();
                                        startService(new Intent(AutoAccountActivity.this, SyncUploadService.class));
                                        showToast("删除成功！");
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });
    }

    /**
     * 删除周期记账
     */
    private void deleteAutoAccount(AutoAccountListInfo info) {
        // This is a soft delete: the row stays in the table with isDel=1, which the loadAccounts
        // filter hides. It also sets isUpdate, updateTime and updateState for the row.
        ContentValues values = new ContentValues();
        values.put("isDel", 1);
        values.put("isUpdate", 0);
        values.put("updateTime", System.currentTimeMillis());
        values.put("updateState", 2);
        database.update2("AUTOACCOUNT", values, "_id=?", new String[]{info.get_id()
                + ""});
        // TASK rows with the entry's bindId are removed outright. This matches the dialog text:
        // future entries stop being recorded, while entries already recorded are kept.
        database.deleteRecords("TASK", "bindId=?",
                new String[]{info.getBindId() + ""});
    }


	/**
	 * 周期显示规则
	 */
	public String formatTimeType(int type) {
		// Maps stored period codes 0–4 to labels; 0 and any unknown code both give 不重复.
		String finalType = "";
		switch (type) {
		case 0:
			finalType = "不重复";
			break;
		case 1:
			finalType = "每天";
			break;
		case 2:
			finalType = "每周";
			break;
		case 3:
			finalType = "每月";
			break;
		case 4:
			finalType = "每季度";
			break;
		default:
			finalType = "不重复";
			break;
		}
		return finalType;
	}
}
