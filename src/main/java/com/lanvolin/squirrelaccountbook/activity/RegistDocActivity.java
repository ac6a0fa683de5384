/*
 * Shows the user-agreement screen under the title 用户协议, with one bottom button labelled 我已仔细阅读.
 * The registration screen opens this screen from its agreement link and ticks its agree box at the
 * same time.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;

/**
 * 注册用户协议界面
 *
 */
public class RegistDocActivity extends BaseActivity implements OnClickListener {
	private TextView okButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_registdoc);
		initViews();
		initTitle();
	}
	
	private void initViews() {
		okButton = (TextView)findViewById(R.id.bottom_ok);
		okButton.setText("我已仔细阅读");
		okButton.setOnClickListener(this);
	}
	
	private void initTitle() {
		setTitleBarText("用户协议", 0);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bottom_ok:
			// Tapping the button only closes the screen; no result is returned to the caller.
			finish();
			break;

		default:
			break;
		}
	}
	
	
}
