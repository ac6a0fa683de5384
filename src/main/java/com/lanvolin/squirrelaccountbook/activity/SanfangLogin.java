/*
 * Inflates the third-party login layout and wires its weixin view, so that a tap shows a short
 * toast through the base activity's showToast.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.os.Bundle;
import android.view.View;

import com.lanvolin.squirrelaccountbook.R;

/**
 * 第三方登陆统一入口
 *
 */
public class SanfangLogin extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sanfanglogin);
		findViewById(R.id.weixin).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showToast("hhh");
				
			}
		});
	}
	
	

}
