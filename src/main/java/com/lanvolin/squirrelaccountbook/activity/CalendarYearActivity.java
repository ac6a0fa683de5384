/*
 * Shows a year calendar screen without a window title. It sets a fragment container layout, titles
 * the bar and puts a new YearCalendarFragment into the main container. CalendarActivity opens this
 * screen for a result with request code 14.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Window;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.myview.yearcalder.YearCalendarFragment;

/**
 * 年历
 *
 */
@SuppressLint("NewApi")
public class CalendarYearActivity extends BaseActivity {

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fragments);
		setTitleBarText("日历", 0);
		YearCalendarFragment content = new YearCalendarFragment();
		getFragmentManager().beginTransaction().replace(R.id.main, content).commit();
	}

}
