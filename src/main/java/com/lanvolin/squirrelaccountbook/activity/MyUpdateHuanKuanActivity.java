/*
 * Edits an existing repayment row chosen by the "id" extra and saves it back as type 3 with a
 * negative amount. initData loads the row into detail, fills the time, account and amount views,
 * and asynchronously collects rows with the same bindId into relatedDetails. The pickers change
 * detail directly. onRightClick validates the amount, account and time, rewrites the row by _id,
 * starts SyncUploadService and returns result 14.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.Account2;
import com.lanvolin.squirrelaccountbook.model.AccountDetail;
import com.lanvolin.squirrelaccountbook.database.AccountDao2;
import com.lanvolin.squirrelaccountbook.repository.AccountDao;
import com.lanvolin.squirrelaccountbook.dialog.AccountSelectDialog;
import com.lanvolin.squirrelaccountbook.dialog.TimeSelectDialog;
import com.lanvolin.squirrelaccountbook.interfaces.TypedCallbacks;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyUpdateHuanKuanActivity extends BaseActivity implements View.OnClickListener, TitleBarView.OnRightClickListener {

	/**
	 * Serves both as the loaded row and as the edit buffer. The pickers change its accountId and
	 * localCreateTime, and saveRepayment reads them back.
	 */
	private AccountDetail detail;
	private AccountDao repository = AccountDao.getInstance();
	/**
	 * Stays empty until the async query calls back; before then, the time check in onRightClick
	 * finds nothing to compare against.
	 */
	private List<AccountDetail> relatedDetails = new ArrayList<AccountDetail>();
	private TextView timeView;
	private TextView accountView;
	private EditText moneyInput;

	/**
	 * 生命周期开始
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myhuankuan);
		initViews();
		initData();
	}

	private void initViews(){
		setTitleBar("编辑还款", 2, "完成");
		timeView = (TextView) this.findViewById(R.id.myhuankuan_tv_time);
		accountView = (TextView) this.findViewById(R.id.myhuankuan_tv_account);
		moneyInput = (EditText) this.findViewById(R.id.myhuankuan_et_money);
		timeView.setOnClickListener(this);
		accountView.setOnClickListener(this);
		// onClick has no case for the amount field, so clicks on it fall through to default and do
		// nothing.
		moneyInput.setOnClickListener(this);
		titleBar.setRightTextClickListener(this);
	}

	private void initData() {
		Intent intent = getIntent();
		int id = intent.getIntExtra("id", -1);
		detail = repository.getAccountDetail(id);
		if(detail != null){
			timeView.setText(CommonUtils.chineseMonthDayFormat.format(new Date(detail.getLocalCreateTime())));
			accountView.setText(repository.getUserAccount(detail.getAccountId()).getName());
			//保存当前id的相关账户详情合集
			moneyInput.setText(BigDecimal.valueOf(Math.abs(Double.parseDouble(detail.getMoney()))).toPlainString());
			repository.queryDetailsByBindAsync(detail.getBindId(), new TypedCallbacks.ValueConsumer<List<AccountDetail>>() {
				@Override
				public void accept(List<AccountDetail> details) {
					// Clearing before addAll means each delivery replaces the list rather than
					// appending to it.
					relatedDetails.clear();
					relatedDetails.addAll(details);
				}
			});
		}else {
			showToast("数据错误");
			finish();
		}
	}

	/**
	 * 点击完成，保存还款记录
	 */
	@Override
	public void onRightClick() {
		String string = moneyInput.getText().toString();
		if(!CommonUtils.isNumber(string)) {
			showToast("您的金额输入错误~");
			return;
		}
		// The amount is checked with isNumber first and then normalised by formatMoney before
		// parsing, so it is parsed only after passing that check.
		double money = Double.parseDouble(CommonUtils.formatMoney(moneyInput.getText().toString()));
		if(detail.getAccountId() == -1) {
			showToast("请先选择一个账户哦亲~");
		}else if(money == 0) {
			showToast("还款金额不能为0哦亲~");
		}else if(money < 0) {
			showToast("还款金额不能为负数哦亲~");
		}else {
			// Any related type-2 row dated after the edited time blocks the save. For example, a
			// loan on the 10th and a repayment moved to the 9th shows the toast and returns.
			for (AccountDetail relatedDetail : relatedDetails) {
				if(relatedDetail.getType() == 2){
					if (detail.getLocalCreateTime() < relatedDetail.getLocalCreateTime()){
						showToast("还款时间不能早于借款时间哦亲~");
						return;
					}
				}
			}
			saveRepayment();
			showToast("修改成功！");
			//开启服务进行同步
			startService(new Intent(MyUpdateHuanKuanActivity.this, SyncUploadService.class));
			//使还款成功
			setResult(14);
			finish();
		}
	}


	/**
	 * 保存更新还款记录
	 */
	private void saveRepayment() {
		ContentValues values = new ContentValues();
		values.put("accountId", detail.getAccountId());
		values.put("type", 3);
		values.put("userId", detail.getUserId());
		// The raw text is stored with a leading minus rather than the formatMoney result, so "50"
		// is saved as "-50".
		values.put("money", "-" + moneyInput.getText().toString());
		values.put("localCreateTime", detail.getLocalCreateTime());
		values.put("textInfo", "还给[" + detail.getBindName() + "]" +
				moneyInput.getText().toString() + "元");
		values.put("isUpdate", 0);
		values.put("updateTime", System.currentTimeMillis());
		// updateState 1 marks the row as edited, whereas MyShouKuanActivity inserts new rows with
		// 0.
		values.put("updateState", 1);
		// The row is matched by the _id loaded in initData.
		AccountDao2.getInstance().update2("AccountDetail", values, "_id=?", new String[]{detail.get_id() + ""});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myhuankuan_tv_time:
			showTimePicker();
			break;
		case R.id.myhuankuan_tv_account:
			showAccountPicker();
			break;
		default:
			break;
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
				timeView.setText(timeArray[1] + "月" + timeArray[2] + "日");
				// The new time is stored in detail only; nothing is written until 完成 passes
				// validation.
				detail.setLocalCreateTime(TimeSelectDialog.toMillis(timeArray));
			}
		});

	}
	/**
	 * 弹出账户选择框
	 */
	private void showAccountPicker() {
		AccountSelectDialog selectAccountDialog = new AccountSelectDialog(
				MyUpdateHuanKuanActivity.this, detail.getAccountId());
		selectAccountDialog.show();
		selectAccountDialog
				.setOnUserAccountSelectListener(new AccountSelectDialog.AccountSelectListener() {
					@Override
					public void onAccountSelected(Account2 account) {
						if(account == null) {
							showToast("账户选择错误");
						}else {
							detail.setAccountId(account.get_id());
							accountView.setText(account.getName());
						}
					}
				});
	}

}
