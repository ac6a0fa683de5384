/*
 * Records a repayment against a borrowing. The "bindId" extra selects the current user's
 * non-deleted type 2 AccountDetail row, and the form collects a date, an account from
 * AccountSelectDialog and an amount. The title bar's right text checks these in order, then
 * inserts a type 3 AccountDetail row holding the negated amount, starts SyncUploadService, sets
 * result 14 and finishes. If no matching row is found, the screen shows a toast and closes at
 * once.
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
import com.lanvolin.squirrelaccountbook.database.AccountDao2;
import com.lanvolin.squirrelaccountbook.database.DatabaseManager;
import com.lanvolin.squirrelaccountbook.model.Account2;
import com.lanvolin.squirrelaccountbook.model.AccountDetail;
import com.lanvolin.squirrelaccountbook.repository.AccountDao;
import com.lanvolin.squirrelaccountbook.dialog.AccountSelectDialog;
import com.lanvolin.squirrelaccountbook.dialog.TimeSelectDialog;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.Date;

public class MyHuanKuanActivity extends BaseActivity implements View.OnClickListener, TitleBarView.OnRightClickListener {
	private TextView dateView, accountView;
	private EditText moneyInput;
	/**
	 * Starts at today's start from CommonUtils, while the label shows today's month and day. The
	 * time picker replaces both together.
	 */
	private long selectedTime = CommonUtils.getTodayStartMillis();
	/**
	 * -1 means no account has been picked yet, and saving is refused until the dialog supplies a
	 * real _id.
	 */
	private int selectedAccountId = -1;

	private AccountDetail bindDetail;
	private AccountDao accountDao = AccountDao.getInstance();
	private String unPayMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myhuankuan);
		initViews();
		loadBindDetail();
	}

	private void initViews() {
		setTitleBar("还款", 2, "完成");
		dateView = (TextView) findViewById(R.id.myhuankuan_tv_time);
		accountView = (TextView) findViewById(R.id.myhuankuan_tv_account);
		moneyInput = (EditText) findViewById(R.id.myhuankuan_et_money);
		dateView.setOnClickListener(this);
		accountView.setOnClickListener(this);
		titleBar.setRightTextClickListener(this);
	}

	private void loadBindDetail() {
		// -1 is used when the extra is absent. queryBindDetail then looks up bindId -1, and a null
		// result closes the screen.
		bindDetail = queryBindDetail(getIntent().getIntExtra("bindId", -1));
		if (bindDetail != null) {
			dateView.setText(CommonUtils.chineseMonthDayFormat.format(new Date()));

			unPayMoney = accountDao.getBorrowInTotal(bindDetail.getBindId());
			moneyInput.postDelayed(new Runnable() {
				@Override
				public void run() {
					CommonUtils.showKeyboard(moneyInput);
				}
			}, 300);
		} else {
			showToast("数据错误");
			finish();
		}
	}

	@Override
	public void onRightClick() {
		String money = moneyInput.getText().toString();
		moneyInput.setText(money);
		// The checks run in this order, and the first one that fails shows its toast. For example,
		// with an account picked and "abc" entered, the amount check fails before the date is
		// looked at.
		if (selectedAccountId == -1) {
			showToast("请先选择一个账户哦亲~");
		} else if (CommonUtils.isEmpty(money) || !isParsableNumber(money)) {
			showToast("必须输入金额哦~");
		} else if (Double.parseDouble(money) == 0) {
			showToast("还款金额不能为0哦亲~");
		} else if (selectedTime < bindDetail.getLocalCreateTime()) {
			showToast("还款时间不能比借款时间早哦亲~");
		} else {
			saveRepayment(money);
			showToast("还款成功！");
			startService(new Intent(this, SyncUploadService.class));
			setResult(14);
			finish();
		}
	}

	/**
	 * Accepts anything Double.parseDouble accepts, including surrounding whitespace and exponent
	 * forms such as "1e3".
	 */
	private static boolean isParsableNumber(String s) {
		try {
			Double.parseDouble(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * The amount is stored as text with a "-" prefix, so an entry of "50" becomes money "-50",
	 * while textInfo holds the bind name and the unsigned amount. The row gets a fresh uuid and
	 * updateTime, with isUpdate and updateState both starting at 0.
	 */
	private void saveRepayment(String moneyString) {
		ContentValues values = new ContentValues();
		values.put("accountId", selectedAccountId);
		values.put("type", 3);
		values.put("userId", CommonUtils.getCurrentUserId());
		values.put("bindId", bindDetail.getBindId());
		values.put("bindName", bindDetail.getBindName());
		values.put("money", "-" + moneyString);
		values.put("localCreateTime", selectedTime);
		values.put("textInfo", "还给[" + bindDetail.getBindName() + "]" + moneyString + "元");
		values.put("localImagePath", "");
		values.put("remoteImagePath", "");
		values.put("isDel", 0);
		values.put("isUpdate", 0);
		values.put("updateTime", System.currentTimeMillis());
		values.put("updateState", 0);
		values.put("uuid", CommonUtils.generateUuid());
		AccountDao2.getInstance().insert2("AccountDetail", values);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.myhuankuan_tv_time:
			CommonUtils.hideKeyboardForActivity(this);
			showTimePicker();
			break;
		case R.id.myhuankuan_tv_account:
			CommonUtils.hideKeyboardForActivity(this);
			showAccountPicker();
			break;
		default:
			break;
		}
	}

	private void showTimePicker() {
		TimeSelectDialog dialog = new TimeSelectDialog(this, 0);
		dialog.show();
		dialog.setOnTimeSelectListener(new TimeSelectDialog.TimeSelectListener() {
			@Override
			public void onTimeSelected(int[] timeResult) {
				// timeResult[1] and timeResult[2] fill the month and day of the label, and the
				// whole array is converted by TimeSelectDialog.toMillis into the time that gets
				// saved.
				dateView.setText(timeResult[1] + "月" + timeResult[2] + "日");
				selectedTime = TimeSelectDialog.toMillis(timeResult);
			}
		});
	}

	private void showAccountPicker() {
		AccountSelectDialog dialog = new AccountSelectDialog(this, selectedAccountId);
		dialog.show();
		dialog.setOnUserAccountSelectListener(new AccountSelectDialog.AccountSelectListener() {
			@Override
			public void onAccountSelected(Account2 account) {
				// A null account shows a toast and keeps the previous selection.
				if (account == null)
					showToast("账户选择错误");
				else {
					selectedAccountId = account.get_id();
					accountView.setText(account.getName());
				}
			}
		});
	}

	/**
	 * User id and bindId are concatenated into the SQL. When several rows match, each pass
	 * overwrites the result, so the last row read is returned. When no row matches, or the cursor
	 * is null, null is returned.
	 */
	public AccountDetail queryBindDetail(int bindId) {
		Cursor q = DatabaseManager.getInstance().acquireDatabase().rawQuery("select * from AccountDetail where isDel=0 and userId=" + CommonUtils.getCurrentUserId() + " and bindId=" + bindId + " and type=2", null);
		if (q != null) {
			AccountDetail accountDetail2 = null;
			while (q.moveToNext()) {
				accountDetail2 = new AccountDetail();
				accountDetail2.set_id(q.getInt(q.getColumnIndex("_id")));
				accountDetail2.setAccountId(q.getInt(q.getColumnIndex("accountId")));
				accountDetail2.setType(q.getInt(q.getColumnIndex("type")));
				accountDetail2.setUserId(q.getInt(q.getColumnIndex("userId")));
				accountDetail2.setBindId(q.getInt(q.getColumnIndex("bindId")));
				accountDetail2.setBindName(q.getString(q.getColumnIndex("bindName")));
				accountDetail2.setMoney(q.getString(q.getColumnIndex("money")));
				accountDetail2.setLocalCreateTime(q.getLong(q.getColumnIndex("localCreateTime")));
				accountDetail2.setTextInfo(q.getString(q.getColumnIndex("textInfo")));
				accountDetail2.setLocalImagePath(q.getString(q.getColumnIndex("localImagePath")));
				accountDetail2.setRemoteImagePath(q.getString(q.getColumnIndex("remoteImagePath")));
				accountDetail2.setIsDel(q.getInt(q.getColumnIndex("isDel")));
				accountDetail2.setIsUpdate(q.getInt(q.getColumnIndex("isUpdate")));
				accountDetail2.setUpdateTime(q.getLong(q.getColumnIndex("updateTime")));
				accountDetail2.setUpdateState(q.getInt(q.getColumnIndex("updateState")));
				accountDetail2.setUuid(q.getString(q.getColumnIndex("uuid")));
			}
			q.close();
			return accountDetail2;
		}
		return null;
	}
}
