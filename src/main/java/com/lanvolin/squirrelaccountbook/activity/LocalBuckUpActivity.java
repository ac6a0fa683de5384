/*
 * A screen with three tappable labels, each handled in onClick. Two of them call the
 * BackupHelper's backup or reset and then close the screen. The third stamps the current time into
 * the updateTime column of rows in three tables, through the shared AccountDao2 instance, and
 * leaves the screen open.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.database.AccountDao2;
import com.lanvolin.squirrelaccountbook.utils.BackupHelper;

public class LocalBuckUpActivity extends BaseActivity implements View.OnClickListener {
	private TextView buckup, reset, zhangb;
	private BackupHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_localbackup);
		initViews();
	}

	private void initViews() {
		buckup = (TextView) findViewById(R.id.localbuckup_tv_buckup);
		reset = (TextView) findViewById(R.id.localbuckup_tv_reset);
		zhangb = (TextView) findViewById(R.id.localbuckup_tv_zhagnb);
		buckup.setOnClickListener(this);
		reset.setOnClickListener(this);
		zhangb.setOnClickListener(this);
		helper = new BackupHelper(this);
	}

	@Override
	public void onClick(View view) {
		// The backup and reset branches finish the activity right after the helper call, but the
		// markDataUpdated branch does not.
		switch (view.getId()) {
		case R.id.localbuckup_tv_buckup:
			helper.backup();
			finish();
			break;
		case R.id.localbuckup_tv_zhagnb:
			markDataUpdated();
			break;

		case R.id.localbuckup_tv_reset:
			helper.reset();
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Each statement reads System.currentTimeMillis() on its own, so the three stamps can differ
	 * by a few milliseconds. In account and bookcategory only rows with isUpdate=0 are touched,
	 * while in accountBook rows are picked by _id 11 and 15.
	 */
	private void markDataUpdated() {
		AccountDao2 resolver = AccountDao2.getInstance();
		String sql = "update account set updateTime=" + System.currentTimeMillis() + " where isUpdate=0";
		String sql1 = "update bookcategory set updateTime=" + System.currentTimeMillis() + " where  isUpdate=0";
		String sql2 = "update accountBook set updateTime=" + System.currentTimeMillis() + " where _id in (11,15)";

		resolver.execSQL2(sql);
		resolver.execSQL2(sql1);
		resolver.execSQL2(sql2);

	}
}
