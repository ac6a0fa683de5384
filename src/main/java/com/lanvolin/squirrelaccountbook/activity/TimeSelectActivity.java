/*
 * Lets the user pick a date range with start and end year/month/day pickers or with week, month,
 * year and "all" shortcuts, and returns the range to the caller as millisecond extras. onCreate
 * looks up the views, then initData loads the incoming startTime/endTime into startCalendar and
 * endCalendar, sizes the pickers, binds their listeners and highlights any matching shortcut.
 * Shortcuts write the two calendars and then scroll the pickers to them. Picker changes recompute
 * the shortcut highlights and keep each day picker's range equal to its month's length. The OK
 * button parses the pickers, not the calendars, into the returned range.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.database.AccountDao;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.Calendar;

/**
 * 按时间筛选界面
 */
public class TimeSelectActivity extends BaseActivity implements View.OnClickListener {

	/*
	 * 本周、本月、本年三个按钮的容器
	 */
	private RadioGroup timeGroup;
	/*
	 * 本周按钮
	 */
	private RadioButton weekButton;
	/*
	 * 本月按钮
	 */
	private RadioButton monthButton;
	/*
	 * 本年按钮
	 */
	private RadioButton yearButton;
	/*
	 * 全部按钮
	 */
	private Button allButton;
	/*
	 * 确定按钮
	 */
	private Button okButton;
	/*
	 * 返回按钮
	 */
	private TextView backText;

	/*
	 * 起始时间-年
	 */
	private NumberPickerView fromYearPicker;
	/*
	 * 起始时间-月
	 */
	private NumberPickerView fromMonthPicker;
	/*
	 * 起始时间-日
	 */
	private NumberPickerView fromDayPicker;
	/*
	 * 结束时间-年
	 */
	private NumberPickerView toYearPicker;
	/*
	 * 结束时间-月
	 */
	private NumberPickerView toMonthPicker;
	/*
	 * 结束时间-日
	 */
	private NumberPickerView toDayPicker;

	/**
	 * Working start of the range; shortcuts and the "all" button write it, then the pickers are
	 * scrolled to match.
	 */
	private Calendar startCalendar = Calendar.getInstance();

	/**
	 * Working end of the range; it holds a moment inside the last day, so its DAY_OF_MONTH is the
	 * day the end pickers show.
	 */
	private Calendar endCalendar = Calendar.getInstance();

	/**
	 * Every picker listener does its work only while this is false.
	 */
	private boolean ignoreChanges;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timeselect);
		initViews();
		// Must follow initViews, because initData configures the picker fields that initViews
		// assigns.
		initData();
	}

	private void initViews() {
		timeGroup = (RadioGroup) findViewById(R.id.time_group);
		weekButton = (RadioButton) findViewById(R.id.timesel_btn_week);
		monthButton = (RadioButton) findViewById(R.id.timesel_btn_month);
		yearButton = (RadioButton) findViewById(R.id.timesel_btn_year);
		allButton = (Button) findViewById(R.id.timesel_btn_all);
		okButton = (Button) findViewById(R.id.timesel_btn_ok);
		fromYearPicker = (NumberPickerView) findViewById(R.id.timesel_np_from_year);
		fromMonthPicker = (NumberPickerView) findViewById(R.id.timesel_np_from_month);
		fromDayPicker = (NumberPickerView) findViewById(R.id.timesel_np_from_day);
		toYearPicker = (NumberPickerView) findViewById(R.id.timesel_np_go_year);
		toMonthPicker = (NumberPickerView) findViewById(R.id.timesel_np_go_month);
		toDayPicker = (NumberPickerView) findViewById(R.id.timesel_np_go_day);
		backText = (TextView) findViewById(R.id.timesel_tv_back);

		// A cleared group reports -1 here, which falls to default and leaves the range as it is.
		timeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.timesel_btn_week:
					long weekStart = CommonUtils.getWeekStartMillis();
					long weekEnd = CommonUtils.getWeekEndMillis();
					startCalendar.setTimeInMillis(weekStart);
					endCalendar.setTimeInMillis(weekEnd);
					updatePickerValues();
					break;
				case R.id.timesel_btn_month:
					startCalendar.setTimeInMillis(CommonUtils.getMonthStartMillis(CommonUtils.getCurrentMonth()));
					endCalendar.setTimeInMillis(CommonUtils.getMonthEndMillis(CommonUtils.getCurrentMonth()));
					updatePickerValues();
					break;
				case R.id.timesel_btn_year:
					startCalendar.setTimeInMillis(CommonUtils.getYearStartMillis(CommonUtils.getCurrentYear() + ""));
					// The end is one second before the next year begins, e.g. 00:00:00 on 1
					// January minus 1000 ms gives 23:59:59 on 31 December.
					endCalendar.setTimeInMillis(CommonUtils.getNextYearStartMillis(CommonUtils.getCurrentYear() + "") - 1000);
					updatePickerValues();
					break;
				default:
					break;
				}
			}
		});

		allButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		backText.setOnClickListener(this);
	}

	private void initData() {
		Intent intent = getIntent();
		// Both default to the current time when the caller sends no extras.
		long startTime = intent.getLongExtra("startTime", System.currentTimeMillis());
		long endTime = intent.getLongExtra("endTime", System.currentTimeMillis());

		// The year pickers stop at 2065, so an end after this moment cannot be shown and the
		// screen closes instead.
		if (endTime > CommonUtils.parseDateTime("2065年12月31日23:59:59")) {
			showToast("时间超出范围~");
			finish();
		} else {
			startCalendar.setTimeInMillis(startTime);
			// A chart's period ends at the next period's first moment; the pickers show the period's last day.
			endCalendar.setTimeInMillis(endTime == CommonUtils.getDayStartMillis(endTime) ? endTime - 1000 : endTime);

			initPickerRanges();
			bindPickerListeners();
			updateButtonsFromCalendars();
		}
	}

	private void initPickerRanges() {
		int startYear = startCalendar.get(Calendar.YEAR);
		// Calendar months are 0-based while the pickers show 1-12, so March is 2 in Calendar and 3
		// here.
		int startMonth = startCalendar.get(Calendar.MONTH) + 1;
		int startDay = startCalendar.get(Calendar.DAY_OF_MONTH);

		setupPicker(fromYearPicker, 1970, 2065, startYear);
		setupPicker(fromMonthPicker, 1, 12, startMonth);
		// The day range follows the start month's real length, e.g. 29 for February 2024 and 28
		// for February 2023.
		setupPicker(fromDayPicker, 1, startCalendar.getActualMaximum(Calendar.DAY_OF_MONTH), startDay);

		int endYear = endCalendar.get(Calendar.YEAR);
		int endMonth = endCalendar.get(Calendar.MONTH) + 1;
		int endDay = endCalendar.get(Calendar.DAY_OF_MONTH);

		setupPicker(toYearPicker, 1970, 2065, endYear);
		setupPicker(toMonthPicker, 1, 12, endMonth);
		setupPicker(toDayPicker, 1, endCalendar.getActualMaximum(Calendar.DAY_OF_MONTH), endDay);
	}

	/**
	 * Moves each picker to its calendar's field with a scroll animation; it does not change any
	 * picker's min or max.
	 */
	private void updatePickerValues() {
		int startYear = startCalendar.get(Calendar.YEAR);
		int startMonth = startCalendar.get(Calendar.MONTH) + 1;
		int startDay = startCalendar.get(Calendar.DAY_OF_MONTH);
		setPickerValue(fromYearPicker, startYear);
		setPickerValue(fromMonthPicker, startMonth);
		setPickerValue(fromDayPicker, startDay);

		int endYear = endCalendar.get(Calendar.YEAR);
		int endMonth = endCalendar.get(Calendar.MONTH) + 1;
		int endDay = endCalendar.get(Calendar.DAY_OF_MONTH);
		setPickerValue(toYearPicker, endYear);
		setPickerValue(toMonthPicker, endMonth);
		setPickerValue(toDayPicker, endDay);
	}

	/**
	 * Bounds are set before the value so that the value falls inside the new range.
	 */
	private void setupPicker(NumberPickerView picker, int min, int max, int value) {
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
	}

	private void setPickerValue(NumberPickerView picker, int newValue) {
		// Parses the displayed text as a number, so picker content must be plain digits; the
		// scroll then runs from that value to newValue.
		int oldValue = Integer.parseInt(picker.getContentByCurrValue());
		picker.smoothScrollToValue(oldValue, newValue);
	}

	/**
	 * All six listeners refresh the shortcut highlights; the year and month listeners also resize
	 * their day picker.
	 */
	private void bindPickerListeners() {
		fromYearPicker.setOnValueChangedListenerRelativeToRaw(new NumberPickerView.OnValueChangeListenerRelativeToRaw() {
			@Override
			public void onValueChangeRelativeToRaw(NumberPickerView picker, int oldVal, int newVal, String[] displayedValues) {
				if (!ignoreChanges) {
					updateButtonsFromPickers();

					int displayDay = Integer.parseInt(fromDayPicker.getContentByCurrValue());
					int maxDay = fromDayPicker.getMaxValue();
					int newMaxDay = getDaysInMonth(picker.getContentByCurrValue(), fromMonthPicker.getContentByCurrValue());

					// The day picker is rebuilt only when the month length changes; a day that no
					// longer exists resets to 1, e.g. day 31 becomes 1 when April (30 days) is
					// chosen, while day 15 stays 15.
					if (newMaxDay != maxDay) {
						if (displayDay <= newMaxDay) {
							setupPicker(fromDayPicker, 1, newMaxDay, displayDay);
						} else {
							setupPicker(fromDayPicker, 1, newMaxDay, 1);
						}
					}
				}
			}
		});

		fromMonthPicker.setOnValueChangedListenerRelativeToRaw(new NumberPickerView.OnValueChangeListenerRelativeToRaw() {
			@Override
			public void onValueChangeRelativeToRaw(NumberPickerView picker, int oldVal, int newVal, String[] displayedValues) {
				if (!ignoreChanges) {
					updateButtonsFromPickers();

					int displayDay = Integer.parseInt(fromDayPicker.getContentByCurrValue());
					int maxDay = fromDayPicker.getMaxValue();
					// Same rule as the start-year listener, using the newly shown month with the
					// current start year.
					int newMaxDay = getDaysInMonth(fromYearPicker.getContentByCurrValue(), picker.getContentByCurrValue());

					if (newMaxDay != maxDay) {
						if (displayDay <= newMaxDay) {
							setupPicker(fromDayPicker, 1, newMaxDay, displayDay);
						} else {
							setupPicker(fromDayPicker, 1, newMaxDay, 1);
						}
					}
				}
			}
		});

		fromDayPicker.setOnValueChangedListenerRelativeToRaw(new NumberPickerView.OnValueChangeListenerRelativeToRaw() {
			@Override
			public void onValueChangeRelativeToRaw(NumberPickerView picker, int oldVal, int newVal, String[] displayedValues) {
				if (!ignoreChanges) {
					updateButtonsFromPickers();
				}
			}
		});

		toYearPicker.setOnValueChangedListenerRelativeToRaw(new NumberPickerView.OnValueChangeListenerRelativeToRaw() {
			@Override
			public void onValueChangeRelativeToRaw(NumberPickerView picker, int oldVal, int newVal, String[] displayedValues) {
				if (!ignoreChanges) {
					updateButtonsFromPickers();

					int displayDay = Integer.parseInt(toDayPicker.getContentByCurrValue());
					int maxDay = toDayPicker.getMaxValue();
					// Same day-range rule, applied to the end date.
					int newMaxDay = getDaysInMonth(picker.getContentByCurrValue(), toMonthPicker.getContentByCurrValue());

					if (newMaxDay != maxDay) {
						if (displayDay <= newMaxDay) {
							setupPicker(toDayPicker, 1, newMaxDay, displayDay);
						} else {
							setupPicker(toDayPicker, 1, newMaxDay, 1);
						}
					}
				}
			}
		});

		toMonthPicker.setOnValueChangedListenerRelativeToRaw(new NumberPickerView.OnValueChangeListenerRelativeToRaw() {
			@Override
			public void onValueChangeRelativeToRaw(NumberPickerView picker, int oldVal, int newVal, String[] displayedValues) {
				if (!ignoreChanges) {
					updateButtonsFromPickers();

					int displayDay = Integer.parseInt(toDayPicker.getContentByCurrValue());
					int maxDay = toDayPicker.getMaxValue();
					// Same day-range rule for the end date, using the newly shown end month.
					int newMaxDay = getDaysInMonth(toYearPicker.getContentByCurrValue(), picker.getContentByCurrValue());

					if (newMaxDay != maxDay) {
						if (displayDay <= newMaxDay) {
							setupPicker(toDayPicker, 1, newMaxDay, displayDay);
						} else {
							setupPicker(toDayPicker, 1, newMaxDay, 1);
						}
					}
				}
			}
		});

		toDayPicker.setOnValueChangedListenerRelativeToRaw(new NumberPickerView.OnValueChangeListenerRelativeToRaw() {
			@Override
			public void onValueChangeRelativeToRaw(NumberPickerView picker, int oldVal, int newVal, String[] displayedValues) {
				if (!ignoreChanges) {
					updateButtonsFromPickers();
				}
			}
		});
	}

	/**
	 * A shortcut is highlighted only when the six pickers match its range exactly; setSelected
	 * changes only how the view looks, not the RadioGroup check, so onCheckedChanged is not fired.
	 */
	private void updateButtonsFromPickers() {
		int fromYear = Integer.parseInt(fromYearPicker.getContentByCurrValue());
		int fromMonth = Integer.parseInt(fromMonthPicker.getContentByCurrValue());
		int fromDay = Integer.parseInt(fromDayPicker.getContentByCurrValue());
		int toYear = Integer.parseInt(toYearPicker.getContentByCurrValue());
		int toMonth = Integer.parseInt(toMonthPicker.getContentByCurrValue());
		int toDay = Integer.parseInt(toDayPicker.getContentByCurrValue());

		// Year shortcut: the current year on both sides, from 1 January to 31 December.
		if (fromYear == CommonUtils.getCurrentYear() && toYear == CommonUtils.getCurrentYear() && fromMonth == 1 && fromDay == 1 && toMonth == 12 && toDay == 31) {
			yearButton.setSelected(true);
		} else {
			yearButton.setSelected(false);
		}

		// The pickers hold months 1-12 and getCurrentMonth() is compared after adding one; the end
		// day must be that month's last day, e.g. 30 for April.
		if (fromYear == CommonUtils.getCurrentYear() && toYear == CommonUtils.getCurrentYear() && fromMonth == (CommonUtils.getCurrentMonth() + 1) && toMonth == (CommonUtils.getCurrentMonth() + 1) && fromDay == 1 && toDay == (getDaysInMonth(toYear + "", toMonth + ""))) {
			monthButton.setSelected(true);
		} else {
			monthButton.setSelected(false);
		}

		// Week shortcut compares exact millis, so the picker start at 00:00:00 and end at 23:59:59
		// must equal the week bounds.
		if (getPickerRangeMillis()[0] == CommonUtils.getWeekStartMillis() && getPickerRangeMillis()[1] == CommonUtils.getWeekEndMillis()) {
			weekButton.setSelected(true);
		} else {
			weekButton.setSelected(false);
		}
	}

	/**
	 * Runs the same three checks as updateButtonsFromPickers, but reads the calendars; it is used
	 * once the pickers are first set.
	 */
	private void updateButtonsFromCalendars() {
		int startYear = startCalendar.get(Calendar.YEAR);
		int startMonth = startCalendar.get(Calendar.MONTH) + 1;
		int startDay = startCalendar.get(Calendar.DAY_OF_MONTH);
		int endYear = endCalendar.get(Calendar.YEAR);
		int endMonth = endCalendar.get(Calendar.MONTH) + 1;
		int endDay = endCalendar.get(Calendar.DAY_OF_MONTH);

		if (startYear == CommonUtils.getCurrentYear() && endYear == CommonUtils.getCurrentYear() && startMonth == 1 && startDay == 1 && endMonth == 12 && endDay == 31) {
			yearButton.setSelected(true);
		} else {
			yearButton.setSelected(false);
		}

		if (startYear == CommonUtils.getCurrentYear() && endYear == CommonUtils.getCurrentYear() && startMonth == (CommonUtils.getCurrentMonth() + 1) && endMonth == (CommonUtils.getCurrentMonth() + 1) && startDay == 1 && endDay == (getDaysInMonth(endYear + "", endMonth + ""))) {
			monthButton.setSelected(true);
		} else {
			monthButton.setSelected(false);
		}

		// Needs an exact millisecond match, so a start with any other time of day leaves the week
		// shortcut unhighlighted.
		if (startCalendar.getTimeInMillis() == CommonUtils.getWeekStartMillis() && endCalendar.getTimeInMillis() == CommonUtils.getWeekEndMillis()) {
			weekButton.setSelected(true);
		} else {
			weekButton.setSelected(false);
		}
	}

	/**
	 * Returns 0 for a month outside 1-12; non-numeric text throws NumberFormatException.
	 */
	private int getDaysInMonth(String year, String month) {
		int maxDay = 0;
		switch (Integer.parseInt(month)) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			maxDay = 31;
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			maxDay = 30;
			break;
		case 2:
			int intYear = Integer.parseInt(year);
			// Gregorian leap rule: 2024 and 2000 give 29, 1900 gives 28.
			if ((intYear % 4 == 0 && intYear % 100 != 0) || (intYear % 400 == 0)) {
				maxDay = 29;
			} else {
				maxDay = 28;
			}
			break;
		}
		return maxDay;
	}

	private long[] getPickerRangeMillis() {
		long[] times = new long[2];
		// The start is the first second of the chosen day, built in the same year/month/day text
		// pattern that initData parses.
		String fromString = fromYearPicker.getContentByCurrValue() + "年" + fromMonthPicker.getContentByCurrValue() + "月" + fromDayPicker.getContentByCurrValue() + "日00:00:00";
		times[0] = CommonUtils.parseDateTime(fromString);

		// The end is 23:59:59, so the whole end day is included.
		String endString = toYearPicker.getContentByCurrValue() + "年" + toMonthPicker.getContentByCurrValue() + "月" + toDayPicker.getContentByCurrValue() + "日23:59:59";
		times[1] = CommonUtils.parseDateTime(endString);
		return times;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.timesel_tv_back:
			finish();
			break;
		case R.id.timesel_btn_all:
			// Unchecking the group sends -1 to the change listener, which leaves the range
			// unchanged.
			timeGroup.clearCheck();

			long earliestCreateTime = AccountDao.getInstance().getEarliestCreateTime();
			long latestCreateTime = AccountDao.getInstance().getLatestCreateTime();

			// A zero time from either query is taken to mean no records.
			if (earliestCreateTime != 0 && latestCreateTime != 0) {
				startCalendar.setTimeInMillis(earliestCreateTime);
				endCalendar.setTimeInMillis(latestCreateTime);
				updatePickerValues();
			} else {
				showToast("您还没有记账");
			}
			break;
		case R.id.timesel_btn_ok:
			Intent intent = new Intent();
			long[] range = getPickerRangeMillis();
			long startTime = range[0];
			long endTime = range[1];
			// A reversed range is rejected and the screen stays open.
			if (startTime > endTime) {
				showToast("时间选择错误");
			} else {
				intent.putExtra("startTime", startTime);
				intent.putExtra("endTime", endTime);
				// Result code 11 carries the same extra names that initData reads.
				setResult(11, intent);
				finish();
			}
			break;
		}
	}
}
