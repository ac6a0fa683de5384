/*
 * Shows a month grid for picking a date, lets the user step through months or pick a year from a
 * popup, and returns the chosen date to the caller as an activity result. onCreate fills the
 * year/month/day fields with today, then refreshView pushes them into the labels and into the
 * inner CalendarDaysAdapter, which rebuilds the month's cells. The arrows and the year popup
 * change those fields and call refreshView again. A tap on a numbered day or on the today label
 * calls finishWithDate, which sets result code 88 with year, 0-based month and day, and closes the
 * activity.
 */
package com.lanvolin.squirrelaccountbook.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.adapter.YearAdapter;
import com.lanvolin.squirrelaccountbook.model.CalendarInfo;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * 日期选择对话框
 */
public class CalendarDialog extends Activity implements OnClickListener {

	private TextView year_tv;// 年份
	private TextView today_tv;// 今天的日期文本
	private TextView month_tv;// 月份
	private ImageView leftmonth_iv;// 上个月
	private ImageView rightmonth_iv;// 下个月
	private GridView days_gv;// 显示天数的Grid
	private CalendarDaysAdapter daysadapter;// 日期显示Grid的适配器
	/**
	 * The same list instance is handed to YearAdapter, so loadYears refills it in place and then
	 * only has to notify the adapter.
	 */
	private List<Integer> dates;// 年份列表的表项
	private YearAdapter yearadapter;// 年份列表的Grid适配器
	/**
	 * Null whenever no year popup is open; dismissYearPicker resets it to null, which is what lets
	 * the year label toggle the popup.
	 */
	private PopupWindow yearPW;// 年份列表的内容
	/**
	 * month is 0-based in Calendar style (0 = January); refreshView adds 1 when displaying it.
	 */
	private int year, month, day;//当前页面显示的年月日

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_calendar);

		// Order matters: initView creates daysadapter and the labels, and loadToday sets the
		// fields, before refreshView reads both.
		initView();
		loadToday();
		refreshView();
	}

	private void initView() {
		year_tv = (TextView) findViewById(R.id.calender_tv_year);
		today_tv = (TextView) findViewById(R.id.calender_tv_today);
		month_tv = (TextView) findViewById(R.id.calender_tv_month);
		leftmonth_iv = (ImageView) findViewById(R.id.calender_iv_leftmonth);
		rightmonth_iv = (ImageView) findViewById(R.id.calender_iv_rightmonth);
		days_gv = (GridView) findViewById(R.id.calender_gv_days);
		
		dates = new ArrayList<Integer>();
		yearadapter = new YearAdapter(this, dates);

		year_tv.setOnClickListener(this);
		leftmonth_iv.setOnClickListener(this);
		rightmonth_iv.setOnClickListener(this);
		today_tv.setOnClickListener(this);

		daysadapter = new CalendarDaysAdapter(this);
		days_gv.setAdapter(daysadapter);
		days_gv.setSelected(false);
	}
	
	/** 刷新页面 */
	private void refreshView(){
		year_tv.setText(year+"");
		// For example month 0 is shown as "1月".
		month_tv.setText((month + 1) + "月");
		daysadapter.updateDays(year, month, day);
	}

	/**
	 * 加载今天的日期
	 * */
	private void loadToday() {
		year = CommonUtils.getCurrentYear();
		month = CommonUtils.getCurrentMonth();
		day = CommonUtils.getCurrentDay();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.calender_tv_year:
			// A second tap on the year label closes an open popup instead of opening a second one.
			if (yearPW != null && yearPW.isShowing())
				dismissYearPicker();
			else
				showYearPicker();
			break;
		case R.id.calender_tv_today:
			// The today label does not just jump to today: it returns today's date at once through
			// finishWithDate, which also closes the activity.
			loadToday();
			refreshView();
			daysadapter.finishWithDate(year, month, day);
			break;
		case R.id.calender_iv_leftmonth:
			// Stepping back from January wraps to December of the previous year, e.g. month 0 of
			// 2020 becomes month 11 of 2019.
			month--;
			if (month == -1) {
				month = 11;

				year--;
			}
			refreshView();
			break;
		case R.id.calender_iv_rightmonth:
			// Stepping forward from December wraps to January of the next year, e.g. month 11 of
			// 2020 becomes month 0 of 2021.
			month++;
			if (month == 12) {
				month = 0;

				year++;
			}
			refreshView();
			break;
		default:
			break;
		}
	}

	private void showYearPicker() {
		View pop_year = LayoutInflater.from(this).inflate(R.layout.item_pop_years, null);

		yearPW = new PopupWindow(pop_year, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);

		// The popup spans the full width and is placed at the top, pushed down by the dimmen_35dp
		// resource.
		yearPW.showAtLocation(year_tv, Gravity.TOP, 0,
				(int) this.getResources().getDimension(R.dimen.dimmen_35dp));

		// 初始化项目
		GridView yearsGV = (GridView) pop_year.findViewById(R.id.yrars_gv_year);// 年份列表
		ImageView yearsLeft_iv = (ImageView) pop_year
				.findViewById(R.id.yrars_iv_left);
		ImageView yearsRight_iv = (ImageView) pop_year
				.findViewById(R.id.yrars_iv_right);

		// Seeds the grid with the ten years before the displayed year, e.g. 2020 gives 2010 to
		// 2019.
		loadYears((int) year);

		yearsGV.setAdapter(yearadapter);

		yearadapter.setOnYearClickListener(new YearAdapter.OnYearClickListener() {
			@Override
			public void onYearClick(String yearText) {
				// Picking a year keeps the current month and day, redraws the grid and closes the
				// popup.
				year = Integer.parseInt(yearText);
				refreshView();
				dismissYearPicker();
			}
		});

		yearsLeft_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Item 0 is the oldest year shown, so loading the ten years before it pages back
				// by ten, e.g. 2010–2019 becomes 2000–2009.
				int last = (int) yearsGV.getAdapter().getItem(0);
				loadYears(last);
			}
		});

		yearsRight_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int first = (int) yearsGV.getAdapter().getItem(0);
				// Loading before first + 20 pages forward by ten, e.g. 2010–2019 becomes
				// 2020–2029.
				loadYears(first + 20);
			}
		});

		pop_year.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent ev) {

				// A touch on the popup content closes it; returning false leaves the event
				// unconsumed.
				dismissYearPicker();
				return false;
			}
		});
	}

	/** 加载 stay 之前的十个年份（升序） */
	private void loadYears(int stay) {
		// Cleared and refilled instead of replaced, because YearAdapter holds this exact list.
		dates.clear();
		for (int offset = 10; offset > 0; offset--) {
			dates.add(stay - offset);
		}

		yearadapter.notifyDataSetChanged();
	}

	private void dismissYearPicker() {
		// Guarded so repeated calls do nothing; setting yearPW to null marks the popup as closed
		// for onClick.
		if (yearPW != null && yearPW.isShowing()) {
			yearPW.dismiss();
			yearPW = null;
		}
	}

	/**
	 * Supplies one cell per grid slot for the displayed month: leading blank cells, then one cell
	 * per day, with today's cell marked.
	 */
	class CalendarDaysAdapter extends BaseAdapter {

		private List<CalendarInfo> days;// 一个月的日期对象列表
		/**
		 * Fixed to GMT+8; buildDays moves it to the first of the displayed month, and day clicks
		 * read year and month back from it.
		 */
		private Calendar calendar;
		private Context context;

		// 本年本月本日----------------------------------
		private int todayYear;
		private int todayMonth;
		private int todayDay;

		public CalendarDaysAdapter(Context context) {
			super();
			calendar = Calendar
					.getInstance(TimeZone.getTimeZone("GMT+8:00"));
			days = new ArrayList<CalendarInfo>();
			this.context = context;
			initToday();
		}

		/** 更新日历天数 */
		public void updateDays(int y, int m, int d) {
			// Builds the new month in a separate list and then copies it into days, the list that
			// getCount and getItem read.
			List<CalendarInfo> lastDays = buildDays(y, m, d);
			days.clear();
			days.addAll(lastDays);
			notifyDataSetChanged();
		}

		/**
		 * Runs once in the constructor, before any buildDays call moves calendar, so today's date
		 * stays fixed while the dialog is open.
		 */
		private void initToday() {
			todayYear = calendar.get(Calendar.YEAR);
			todayMonth = calendar.get(Calendar.MONTH);
			todayDay = calendar.get(Calendar.DAY_OF_MONTH);
		}

		@Override
		public int getCount() {
			return days.size();
		}

		@Override
		public Object getItem(int position) {
			return days.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// 实例化子项布局
			View dayview = LayoutInflater.from(context).inflate(R.layout.item_gv_candays, null);
			// A new row is inflated on every call, so convertView is never reused.
			final TextView day_tv = (TextView) dayview.findViewById(R.id.days_tv_day);
			TextView today_tv = (TextView) dayview.findViewById(R.id.days_tv_today);

			// 子项的属性
			day_tv.setText(days.get(position).getDay());

			// 为当天添加小点
			if (days.get(position).isToday()) {
				// Today's cell gets the visible dot and the color_60 text color.
				today_tv.setVisibility(View.VISIBLE);
				day_tv.setTextColor(context.getResources().getColor(R.color.color_60));
			} else {
				today_tv.setVisibility(View.INVISIBLE);
			}

			day_tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView choice_tv = (TextView) v;
					// Padding cells carry empty text, so taps on them do nothing.
					if (!choice_tv.getText().toString().equals("")) {
						day_tv.setTextColor(context.getResources().getColor(R.color.write));
						// Year and month come from calendar, which holds the month that updateDays
						// last built, i.e. the month on screen.
						int month = calendar.get(Calendar.MONTH);
						int year = calendar.get(Calendar.YEAR);
						finishWithDate(year, month, Integer.parseInt(choice_tv.getText().toString()));
						// 事件统计
						MobclickAgent.onEvent(context, "timeclick");
						((Activity) context).finish();
					}
				}
			});

			return dayview;
		}

		/**
		 * 响应日期点击，返回数据
		 * year 年份
		 * month 月份
		 * day 号数
		 *
		 * */
		public void finishWithDate(int year, int month, int day) {
			// The result carries the month 0-based, as stored in the fields, together with year
			// and day.
			Intent co = new Intent();
			co.putExtra("year", year);
			co.putExtra("month", month);
			co.putExtra("day", day);
			((Activity) context).setResult(88, co);
			((Activity) context).finish();
		}

		/**
		 * 刷新这个月的天数
		 * 
		 * @param year
		 *            年
		 * @param month
		 *            月
		 * @param day
		 *            日
		 * @return 包含这个月天数的链表
		 * */
		private List<CalendarInfo> buildDays(int year, int month, int day) {
			// 日历天数控件-----------------------
			// 模拟日历到这个月
			calendar.set(year, month, 1);

			// Read back from calendar after the set, so a month outside 0–11 would already be
			// normalised here.
			int yearNum = calendar.get(Calendar.YEAR);

			int monthNum = calendar.get(Calendar.MONTH);

			// Weekday of the 1st, from 1 (Sunday) to 7 (Saturday).
			int dayNum = calendar.get(Calendar.DAY_OF_WEEK);

			List<CalendarInfo> daysTmp = new ArrayList<CalendarInfo>();

			// 去得到这个月总共多少天
			int maxM = 0;
			// Month length; February follows the Gregorian leap rule, so 2000 gets 29 days and
			// 1900 gets 28.
			switch (monthNum + 1) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				maxM = 31;
				break;
			case 4:
			case 6:
			case 9:
			case 11:
				maxM = 30;
				break;
			case 2:
				if ((yearNum % 4 == 0 && yearNum % 100 != 0)
						|| (yearNum % 400 == 0)) {
					maxM = 29;
				} else {
					maxM = 28;
				}
				break;
			}

			// 作为纠正用的剩余天数
			int leftM = 0;

			// 这个月的第一天
			switch (dayNum) {
			// leftM is the number of blank cells before the 1st in a Monday-first grid: Sunday (1)
			// gives 6, Monday (2) gives 0, and a month starting Wednesday (4) gets 2.
			case 1:
				leftM = 6;
				break;
			case 2:
				leftM = 0;
				break;
			case 3:
				leftM = 1;
				break;
			case 4:
				leftM = 2;
				break;
			case 5:
				leftM = 3;
				break;
			case 6:
				leftM = 4;
				break;
			case 7:
				leftM = 5;
				break;
			}
			// 赋值
			for (int i = 0; i < leftM; i++) {
				// Blank padding cells have empty text, which the click handler and the today check
				// both rely on.
				CalendarInfo aDay = new CalendarInfo();
				aDay.setDay("");
				aDay.setToday(false);
				aDay.setSelected(false);
				daysTmp.add(aDay);
			}
			for (int i = 1; i <= maxM; i++) {
				CalendarInfo aDay = new CalendarInfo();
				aDay.setDay(i + "");
				// Only a cell in today's year and month with today's day number is flagged as
				// today.
				if (todayYear == yearNum && todayMonth == monthNum
						&& todayDay == i) {
					aDay.setToday(true);
				} else {
					aDay.setToday(false);
				}
				daysTmp.add(aDay);
			}
			return daysTmp;
		}
	}
}
