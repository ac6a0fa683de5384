/*
 * Records a new receipt against the type-4 row whose bindId arrives in the "bindId" extra.
 * onCreate binds the views and then loads that row; if no row is found, it shows a toast and
 * closes. The time and account dialogs write into selectedTime and accountId. When 完成 is tapped,
 * onRightClick checks those fields and the typed amount. It then inserts a type-5 AccountDetail
 * row, starts SyncUploadService, returns result 14 and closes.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.Account2;
import com.lanvolin.squirrelaccountbook.model.AccountDetail;
import com.lanvolin.squirrelaccountbook.database.DatabaseManager;
import com.lanvolin.squirrelaccountbook.database.AccountDao2;
import com.lanvolin.squirrelaccountbook.repository.AccountDao;
import com.lanvolin.squirrelaccountbook.dialog.AccountSelectDialog;
import com.lanvolin.squirrelaccountbook.dialog.TimeSelectDialog;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.Date;

public class MyShouKuanActivity extends BaseActivity implements View.OnClickListener, TitleBarView.OnRightClickListener {

	/**
	 * The type-4 row loaded in initData. Its bindId and bindName are copied into the receipt, and
	 * its localCreateTime is the lower bound for selectedTime.
	 */
	private AccountDetail bindDetail;
	private AccountDao repository = AccountDao.getInstance();
	/**
	 * -1 means no account has been chosen yet; onRightClick will not save until showAccountPicker
	 * replaces it.
	 */
	private int accountId = -1;
	/**
	 * Starts at today's midnight and is replaced by each time picked in the dialog.
	 */
	private long selectedTime = CommonUtils.getTodayStartMillis();//默认今天
	private String bindRef;

	private TextView timeView;
	private TextView accountView;
	private EditText moneyInput;

	/**
	 * 生命周期开始
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myshoukuan);
		// initData writes into timeView and moneyInput, so initViews must have found them first.
		initViews();
		initData();

	}

	private void initViews(){
		setTitleBar("收款", 2, "完成");
		timeView = (TextView) this.findViewById(R.id.myshoukuan_tv_time);
		accountView = (TextView) this.findViewById(R.id.myshoukuan_tv_account);
		moneyInput = (EditText) this.findViewById(R.id.myshoukuan_ev_money);
		timeView.setOnClickListener(this);
		accountView.setOnClickListener(this);
		titleBar.setRightTextClickListener(this);
	}

	private void initData() {
		Intent intent = getIntent();
		// When the extra is missing, -1 is passed into the query as the bindId.
		int bindId = intent.getIntExtra("bindId", -1);
		bindDetail = queryBindDetail(bindId);
		if(bindDetail != null){
			timeView.setText(CommonUtils.chineseMonthDayFormat.format(new Date()));
			bindRef = repository.getBorrowOutTotal(bindDetail.getBindId());
			//延时弹出键盘
			moneyInput.postDelayed(new Runnable() {
				@Override
				public void run() {
					CommonUtils.showKeyboard(moneyInput);
				}
			}, 300);
		}else {
			showToast("数据错误");
			// finish() is called from inside onCreate, so the screen closes without any further
			// interaction.
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myshoukuan_tv_time:
			// Closes the keyboard opened by initData before the dialog appears.
			CommonUtils.hideKeyboardForActivity(MyShouKuanActivity.this);
			showTimePicker();
			break;
		case R.id.myshoukuan_tv_account:
			CommonUtils.hideKeyboardForActivity(MyShouKuanActivity.this);
			showAccountPicker();
			break;
		default:
			break;
		}
	}


	/**
	 * 点击完成，保存收款记录
	 */
	@Override
	public void onRightClick() {
		String mon = moneyInput.getText().toString();
		moneyInput.setText(mon);
		// Only the first failing check shows a toast. Text such as "abc" passes the empty check,
		// but parseMoney turns it into 0, so the user sees the zero-amount message.
		if(accountId == -1) {
			showToast("请先选择一个账户哦亲~");
		}else if(CommonUtils.isEmpty(mon)) {
			showToast("必须输入金额哦~");
		}else if(parseMoney(mon) == 0) {
			showToast("收款金额不能为0哦亲~");
		}else if (selectedTime < bindDetail.getLocalCreateTime()){
			showToast("收款时间不能比借款时间早哦亲~");
		}else {
			// The row is inserted before the upload service starts. On any validation failure
			// nothing is written and no result is set.
			saveReceipt(mon);
			showToast("收款成功！");
			//开启服务进行同步
			startService(new Intent(MyShouKuanActivity.this, SyncUploadService.class));
			//使收款成功
			setResult(14);
			finish();
		}
	}

	/**
	 * 保存该收款记录
	 */
	private void saveReceipt(String absMoney) {
		// Builds a complete new row. The money is stored unsigned, exactly as typed, and sync
		// flags isUpdate and updateState are both 0.
		ContentValues values = new ContentValues();
		values.put("accountId", accountId);
		values.put("type", 5);
		values.put("userId", CommonUtils.getCurrentUserId());
		values.put("bindId", bindDetail.getBindId());
		values.put("bindName", bindDetail.getBindName());
		values.put("money", absMoney);
		values.put("localCreateTime", selectedTime);
		// With bindName "Li" and amount "50", the text becomes 收到[Li]的还款50元.
		values.put("textInfo", "收到[" + bindDetail.getBindName() + "]的还款" +
				absMoney + "元");
		values.put("localImagePath", "");
		values.put("remoteImagePath", "");
		values.put("isDel", 0);
		values.put("isUpdate", 0);
		values.put("updateTime", System.currentTimeMillis());
		values.put("updateState", 0);
		// A fresh uuid is generated for every inserted row.
		values.put("uuid", CommonUtils.generateUuid());
		AccountDao2.getInstance().insert2("AccountDetail", values);
	}






	/**
	 * Returns 0 for text that cannot be parsed, such as "1.2.3", so the caller treats it as a zero
	 * amount.
	 */
	private double parseMoney(String mon) {
		try {
			return Double.parseDouble(mon);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 弹出时间选择器
	 */
	private void showTimePicker() {
		TimeSelectDialog timeSelectDialog = new TimeSelectDialog(this, 0);
		timeSelectDialog.show();
		timeSelectDialog.setOnTimeSelectListener(new TimeSelectDialog.TimeSelectListener() {

			@Override
			public void onTimeSelected(int[] timeArray) {
				// timeArray[1] and timeArray[2] fill the month and day label, while toMillis
				// converts the whole array into the stored time.
				timeView.setText(timeArray[1] + "月" + timeArray[2] + "日");
				selectedTime = TimeSelectDialog.toMillis(timeArray);
			}
		});
	}

	/**
	 * 弹出账户选择框
	 */
	private void showAccountPicker() {
		// Passes the current accountId, which is -1 before any choice.
		AccountSelectDialog selectAccountDialog = new AccountSelectDialog(
                MyShouKuanActivity.this, accountId);
		selectAccountDialog.show();
		selectAccountDialog
		.setOnUserAccountSelectListener(new AccountSelectDialog.AccountSelectListener() {
			@Override
			public void onAccountSelected(Account2 account) {
				// A null account leaves the accountId chosen earlier unchanged.
				if(account == null) {
					showToast("账户选择错误");
				}else {
					accountId = account.get_id();
					accountView.setText(account.getName());
				}
			}
		});
	}

	/**
	 * 查询关联为bindId的借贷记录
     */
	public AccountDetail queryBindDetail(int bindId){
		AccountDetail detail = null;
		// Matches undeleted type-4 rows for the current user with this bindId; the ids are
		// concatenated directly into the SQL.
		String sql = "select * from AccountDetail where isDel=0 and userId=" +
				CommonUtils.getCurrentUserId() + " and bindId=" + bindId + " and type=4";
		Cursor cursor = DatabaseManager.getInstance().acquireDatabase().rawQuery(sql, null);
		if(cursor != null){
			// A new object is built for each row, so if several rows match, the last one is
			// returned. If none match, null is returned.
			while (cursor.moveToNext()){
				detail = new AccountDetail();
				detail.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				detail.setAccountId(cursor.getInt(cursor.getColumnIndex("accountId")));
				detail.setType(cursor.getInt(cursor.getColumnIndex("type")));
				detail.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				detail.setBindId(cursor.getInt(cursor.getColumnIndex("bindId")));
				detail.setBindName(cursor.getString(cursor.getColumnIndex("bindName")));
				detail.setMoney(cursor.getString(cursor.getColumnIndex("money")));
				detail.setLocalCreateTime(cursor.getLong(cursor.getColumnIndex("localCreateTime")));
				detail.setTextInfo(cursor.getString(cursor.getColumnIndex("textInfo")));
				detail.setLocalImagePath(cursor.getString(cursor.getColumnIndex("localImagePath")));
				detail.setRemoteImagePath(cursor.getString(cursor.getColumnIndex("remoteImagePath")));
				detail.setIsDel(cursor.getInt(cursor.getColumnIndex("isDel")));
				detail.setIsUpdate(cursor.getInt(cursor.getColumnIndex("isUpdate")));
				detail.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
				detail.setUpdateState(cursor.getInt(cursor.getColumnIndex("updateState")));
				detail.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
			}
		}
		// The cursor is closed after the loop, whether or not any row matched.
		if(cursor != null) cursor.close();
		return detail;
	}


}
