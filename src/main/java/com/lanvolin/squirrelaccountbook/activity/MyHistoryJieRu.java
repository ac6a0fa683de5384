/*
 * Reuses MyJieRuActivity for the list titled as borrowings already paid back. It hides the add
 * button and the send bar, sets result code 14, and inverts the parent's isZeroMoney answer for
 * every input.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.os.Bundle;
import android.view.View;

import com.lanvolin.squirrelaccountbook.R;

public class MyHistoryJieRu extends MyJieRuActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideAddButton();
		setResult(14);
	}

	@Override
	protected void initTitleBar() {
		setTitleBarText("已还完的借款", 0);
		findViewById(R.id.sendBar).setVisibility(View.GONE);
	}
	
	@Override
	protected boolean isZeroMoney(String money) {
		return !super.isZeroMoney(money);
	}
}
