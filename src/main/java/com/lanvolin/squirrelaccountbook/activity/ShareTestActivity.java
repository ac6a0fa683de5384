/*
 * Opens a layout titled as settings and, when created, calls BudgetManager's getAllJson on a new
 * background thread.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.os.Bundle;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.database.BudgetManager;

public class ShareTestActivity extends BaseActivity{

	/**
	 * Fetched as a singleton in the constructor, so it is ready before onCreate starts the thread.
	 */
	private BudgetManager shareManager;
	public ShareTestActivity(){
		shareManager = BudgetManager.getInstance();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharttest);
		setTitleBarText("设置",0);
		init();
		//测试
		new Thread(){
		@Override
		public void run() {
				super.run();
				shareManager.getAllJson();
		}
		}.start();
	}

	private void init(){
		
	}
}
