/*
 * Edits an existing receipt row chosen by the "id" extra and saves it back as type 5 with an
 * unsigned amount. It reuses the layout of MyShouKuanActivity. initData loads the row into detail,
 * fills the views, and asynchronously collects rows with the same bindId into relatedDetails. The
 * pickers change detail directly. onRightClick validates the input, checks the time against
 * related type-4 rows, updates the row by _id, starts SyncUploadService and returns result 14.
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

public class MyUpdateShouKuanActivity extends BaseActivity implements View.OnClickListener, TitleBarView.OnRightClickListener {

	/**
	 * Serves both as the loaded row and as the edit buffer; the pickers change its accountId and
	 * localCreateTime in place.
	 */
	private AccountDetail detail;
	private AccountDao repository = AccountDao.getInstance();
	/**
	 * Empty until the async query delivers, so a save before then skips the type-4 time check.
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
		// The layout is shared with MyShouKuanActivity, so the view ids below carry the myshoukuan
		// prefix.
		setContentView(R.layout.activity_myshoukuan);
		
		initViews();
		initData();
	}

	private void initViews(){
		setTitleBar("编辑收款", 2, "完成");
		timeView = (TextView) this.findViewById(R.id.myshoukuan_tv_time);
		accountView = (TextView) this.findViewById(R.id.myshoukuan_tv_account);
		moneyInput = (EditText) this.findViewById(R.id.myshoukuan_ev_money);
		timeView.setOnClickListener(this);
		accountView.setOnClickListener(this);
		// onClick has no case for the amount field, so clicks on it do nothing.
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
			// Receipts are stored without a sign. abs leaves them as they are, so "50" is
			// displayed as "50.0", and large amounts without an exponent.
			moneyInput.setText(BigDecimal.valueOf(Math.abs(Double.parseDouble(detail.getMoney()))).toPlainString());
			repository.queryDetailsByBindAsync(detail.getBindId(), new TypedCallbacks.ValueConsumer<List<AccountDetail>>() {
				@Override
				public void accept(List<AccountDetail> ts) {
					// Clearing first makes each delivery replace the list rather than append to
					// it.
					relatedDetails.clear();
					relatedDetails.addAll(ts);
				}
			});
		}else {
			showToast("数据错误");
			finish();
		}
	}

	/**
	 * 点击完成，保存收款记录
	 */
	@Override
	public void onRightClick() {
		String string = moneyInput.getText().toString();
		if(!CommonUtils.isNumber(string)) {
			showToast("您的金额输入错误~");
		}else if(CommonUtils.isEmpty(moneyInput.getText().toString())){
			showToast("请先输入金额吧亲~");
		}else {
			// The value is parsed from the formatMoney result, and only this parsed value is
			// checked for zero or a negative sign.
			double money = Double.parseDouble(CommonUtils.formatMoney(moneyInput.getText().toString()));
			if(detail.getAccountId() == -1) {
				showToast("请先选择一个账户哦亲~");
			}else if(money == 0) {
				showToast("收款金额不能为0哦亲~");
			}else if(money < 0) {
				showToast("收款金额不能为负数哦亲~");
			}else {
				// Any related type-4 row dated after the edited time blocks the save and returns
				// before anything is written.
				for (AccountDetail relatedDetail : relatedDetails) {
					if(relatedDetail.getType() == 4){
						if (detail.getLocalCreateTime() < relatedDetail.getLocalCreateTime()){
							showToast("收款时间不能早于借款时间哦亲~");
							return;
						}
					}
				}
				saveReceipt();
				showToast("修改成功！");
				//开启服务进行同步
				startService(new Intent(MyUpdateShouKuanActivity.this, SyncUploadService.class));
				//使收款成功
				setResult(14);
				finish();
			}
		}
	}

	/**
	 * 保存更新收款记录
	 */
	private void saveReceipt() {
		ContentValues values = new ContentValues();
		values.put("accountId", detail.getAccountId());
		values.put("type", 5);
		values.put("userId", detail.getUserId());
		// Stores the raw typed text with no sign; for example, "50" is saved as "50".
		values.put("money", moneyInput.getText().toString());
		values.put("localCreateTime", detail.getLocalCreateTime());
		values.put("textInfo", "收到[" + detail.getBindName() + "]的还款" + moneyInput.getText().toString() + "元");
		values.put("isUpdate", 0);
		values.put("updateTime", System.currentTimeMillis());
		// updateState 1 marks this as an edit of an existing row, which is matched by its _id
		// below.
		values.put("updateState", 1);
		AccountDao2.getInstance().update2("AccountDetail", values, "_id=?", new String[]{detail.get_id() + ""});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myshoukuan_tv_time:
			showTimePicker();
			break;
		case R.id.myshoukuan_tv_account:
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
				// After picking, the label reads like "3-15", whereas initData formats it with
				// chineseMonthDayFormat.
				timeView.setText(timeArray[1] + "-" + timeArray[2]);
				// The new time is only held in detail until saveReceipt runs.
				detail.setLocalCreateTime(
                        TimeSelectDialog.toMillis(timeArray));
			}
		});
	}
	/**
	 * 弹出账户选择框
	 */
	private void showAccountPicker() {
		AccountSelectDialog selectAccountDialog = new AccountSelectDialog(
				MyUpdateShouKuanActivity.this, detail.getAccountId());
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
