/*
 * Reuses MyJieChuActivity for the list titled as lent amounts already paid back. It hides the add
 * button and the send bar, sets result code 14, and returns the inverse of the parent's
 * isZeroAmount for every string.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.os.Bundle;
import android.view.View;

import com.lanvolin.squirrelaccountbook.R;

public class MyHistoryJieChuActivity extends MyJieChuActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideAddButton();
		setResult(14);
	}

	@Override
	protected void initTitleBar() {
		setTitleBarText("已还完的借出", 0);
		findViewById(R.id.sendBar).setVisibility(View.GONE);
	}

	@Override
	protected boolean isZeroAmount(String moneyString) {
		return !super.isZeroAmount(moneyString);
	}
}
