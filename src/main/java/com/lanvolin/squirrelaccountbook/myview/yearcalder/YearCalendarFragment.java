/*
 * Shows one year as twelve month headings, each followed by rows of seven day cells, all built in
 * code inside one vertical layout. The year field is the state everything shares: refreshMonths
 * draws it, the year popup changes it and redraws, and each day's listener reads it when tapped.
 * The years list is handed to YearAdapter once and only refilled in place by loadYears, which then
 * notifies the adapter. A tapped day sets the host activity's result and finishes it.
 */
package com.lanvolin.squirrelaccountbook.myview.yearcalder;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.adapter.YearAdapter;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 年历: the twelve months of one year as day grids. Tapping the year opens a list of years;
 * tapping a day returns it to CalendarActivity.
 */
public class YearCalendarFragment extends Fragment {

	private TextView year_tv;// 年份
	private LinearLayout months_lin;// 十二个月
	/**
	 * Never replaced, only cleared and refilled, because the adapter was given this instance once
	 * in onCreateView.
	 */
	private List<Integer> years = new ArrayList<Integer>();// 年份列表的表项
	private YearAdapter yearAdapter;
	/**
	 * A new popup is made on each tap of the year; a year click dismisses the latest one.
	 */
	private PopupWindow yearPW;
	/**
	 * Read by each day's listener when it is tapped, not when it was made; refreshMonths rebuilds
	 * every cell whenever this changes, so the two stay in step.
	 */
	private int year;// 显示的年份

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_year_calendar, container, false);
		year_tv = (TextView) view.findViewById(R.id.yearcal_tv_year);
		months_lin = (LinearLayout) view.findViewById(R.id.yearcal_lin_months);

		yearAdapter = new YearAdapter(getActivity(), years);
		yearAdapter.setOnYearClickListener(new YearAdapter.OnYearClickListener() {
			@Override
			public void onYearClick(String yearText) {
				// yearText must be plain digits such as "2024"; other text makes parseInt throw.
				year = Integer.parseInt(yearText);
				refreshMonths();
				yearPW.dismiss();
			}
		});
		year_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showYearPicker();
			}
		});

		year = CommonUtils.getCurrentYear();
		refreshMonths();
		return view;
	}

	private void showYearPicker() {
		View pop_year = LayoutInflater.from(getActivity()).inflate(R.layout.item_pop_years, null);
		GridView yearsGV = (GridView) pop_year.findViewById(R.id.yrars_gv_year);// 年份列表
		ImageView yearsLeft_iv = (ImageView) pop_year.findViewById(R.id.yrars_iv_left);
		ImageView yearsRight_iv = (ImageView) pop_year.findViewById(R.id.yrars_iv_right);

		// A page of ten years holding the shown one; the arrows turn ten years back or on.
		loadYears(year - 5);
		yearsGV.setAdapter(yearAdapter);
		yearsLeft_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// years.get(0) is the page's first year: with 2024 shown the page is 2019-2028,
				// and this goes to 2009-2018.
				loadYears(years.get(0) - 10);
			}
		});
		yearsRight_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadYears(years.get(0) + 10);
			}
		});

		// Focusable with a background, so a touch outside or BACK closes it.
		yearPW = new PopupWindow(pop_year, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		yearPW.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		yearPW.setOutsideTouchable(true);
		yearPW.showAsDropDown(year_tv);
	}

	/** 加载从 first 开始的十个年份（升序） */
	private void loadYears(int first) {
		// Clearing first keeps the list at exactly ten years.
		years.clear();
		for (int i = 0; i < 10; i++) {
			years.add(first + i);
		}
		yearAdapter.notifyDataSetChanged();
	}

	/** 刷新十二个月 */
	private void refreshMonths() {
		year_tv.setText(year + "年");
		// Without this a new year's months would stack under the old ones.
		months_lin.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		Calendar calendar = Calendar.getInstance();
		int todayYear = CommonUtils.getCurrentYear();
		// Compared below with the loop's 0-based month, as Calendar counts months.
		int todayMonth = CommonUtils.getCurrentMonth();
		int todayDay = CommonUtils.getCurrentDay();
		int padding = getResources().getDimensionPixelSize(R.dimen.dimmen_8dp);

		for (int month = 0; month < 12; month++) {
			TextView month_tv = new TextView(getActivity());
			month_tv.setText((month + 1) + "月");
			month_tv.setPadding(padding * 2, padding * 2, padding * 2, padding);
			months_lin.addView(month_tv);

			// clear() drops every field left from the previous month, so only year, month and day
			// 1 are set.
			calendar.clear();
			calendar.set(year, month, 1);
			// Monday first, as in CalendarDialog: DAY_OF_WEEK 2 (Monday) needs no blank cell,
			// 1 (Sunday) needs six.
			int blanks = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
			// For a month starting on Wednesday (DAY_OF_WEEK 4), blanks is (4 + 5) % 7 = 2.
			int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			// Whole rows of seven, so every cell has the same width.
			int cells = (blanks + maxDay + 6) / 7 * 7;
			// Cell 0 always opens a row, so row is never null when a cell is added.
			LinearLayout row = null;
			for (int cell = 0; cell < cells; cell++) {
				if (cell % 7 == 0) {
					row = new LinearLayout(getActivity());
					months_lin.addView(row);
				}
				View dayview = inflater.inflate(R.layout.item_gv_candays, row, false);
				// Width 0 with weight 1 gives the seven cells of a row equal shares.
				dayview.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
				row.addView(dayview);
				// With 2 blanks, cells 0 and 1 stay empty and cell 2 is day 1; cells past maxDay
				// are empty too but stay in the row.
				final int day = cell - blanks + 1;
				if (day < 1 || day > maxDay)
					continue;

				TextView day_tv = (TextView) dayview.findViewById(R.id.days_tv_day);
				day_tv.setText(day + "");
				if (year == todayYear && month == todayMonth && day == todayDay)
					dayview.findViewById(R.id.days_tv_today).setVisibility(View.VISIBLE);
				// A final copy, since the loop variable cannot be captured by the listener.
				final int dayMonth = month;
				day_tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finishWithDate(year, dayMonth, day);
					}
				});
			}
		}
	}

	/**
	 * 返回选中的日期: result code 14 with the extras year, month (0-based) and day, as
	 * CalendarActivity.onActivityResult reads them.
	 */
	private void finishWithDate(int year, int month, int day) {
		Intent co = new Intent();
		co.putExtra("year", year);
		co.putExtra("month", month);
		co.putExtra("day", day);
		Activity activity = getActivity();
		activity.setResult(14, co);
		activity.finish();
	}
}
