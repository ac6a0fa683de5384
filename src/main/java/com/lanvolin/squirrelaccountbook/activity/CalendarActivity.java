/*
 * Shows a month grid of days with the account records of one selected day listed below it. The
 * year, month and day fields hold the shown date, with month zero-based, and are set from the
 * launch intent, a year-picker result or a day tap. loadRecords queries the records for the day's
 * full time range and refills the records list behind the adapter. The arrow buttons step the
 * month across year boundaries. The activity registers with MeApplication as a user listener whose
 * execute callback reloads the day's records, and unregisters in onDestroy.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.adapter.AccountListAdapter;
import com.lanvolin.squirrelaccountbook.adapter.DaysAdapter;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.dialog.AccountEditDialog;
import com.lanvolin.squirrelaccountbook.interfaces.ActionCallback;
import com.lanvolin.squirrelaccountbook.interfaces.TypedCallbacks;
import com.lanvolin.squirrelaccountbook.model.AccountListInfo;
import com.lanvolin.squirrelaccountbook.model.CalendarInfo;
import com.lanvolin.squirrelaccountbook.repository.AccountQuery;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *  日历
 */
public class CalendarActivity extends BaseActivity implements View.OnClickListener, ActionCallback {

    private TextView monthText;
    private ImageView backButton,prevMonthButton,recordIcon,nextMonthButton;
    private GridView dayGrid;
    private DaysAdapter dayAdapter;

    private RecyclerView listView;
    private AccountListAdapter recordAdapter;
    private List<AccountListInfo> records;


    private int year;
    /**
     * Shown date. month is zero-based, so every date string built here adds 1 to it.
     */
    private int month;
    private int day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_calendar);
        // Paired with removeUserListener in onDestroy.
        MeApplication.getInstance().addUserListener(this);
        // Views and adapters are built before readIntentDate, because loadRecords uses records,
        // recordAdapter and dayAdapter.
        initViews();
        readIntentDate();
        refreshCalendar();

    }

    private void initViews() {
        FrameLayout yearBtn = (FrameLayout) findViewById(R.id.calender_fl_year);
        ImageView rightnextmonth = (ImageView) findViewById(R.id.calender_iv_rightmonth);
        nextMonthButton = rightnextmonth;
        backButton = (ImageView) findViewById(R.id.calender_iv_back);
        listView = (RecyclerView) findViewById(R.id.calender_lv_cast);
        monthText = (TextView) findViewById(R.id.calender_tv_month);
        prevMonthButton = (ImageView) findViewById(R.id.calender_iv_leftmonth);
        dayGrid = (GridView) findViewById(R.id.calender_gv_days);
        recordIcon = (ImageView) findViewById(R.id.mainbudget_iv_jiyibi);

        yearBtn.setOnClickListener(this);
        backButton.setOnClickListener(this);
        prevMonthButton.setOnClickListener(this);
        rightnextmonth.setOnClickListener(this);
        recordIcon.setOnClickListener(this);

        // Clearing first leaves a single scroll listener, the one that hides the record button
        // while the list is dragged.
        listView.clearOnScrollListeners();
        listView.addOnScrollListener(new ListScrollListener());

        dayAdapter = new DaysAdapter(this);
        dayGrid.setAdapter(dayAdapter);
        dayGrid.setSelected(false);


        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setHasFixedSize(true);

        records = new ArrayList<>();
        recordAdapter = new AccountListAdapter(this, records, recordClickListener);
        listView.setAdapter(recordAdapter);
    }

    /**
     * Both branches end by loading the records of the chosen day. Missing extras fall back to
     * today's year, month and day.
     */
    private void readIntentDate() {
        Intent intent = getIntent();
        if (intent == null) {
            year = CommonUtils.getCurrentYear();
            month = CommonUtils.getCurrentMonth();
            day = CommonUtils.getCurrentDay();
            loadRecords();
        }else {
            year = intent.getIntExtra("year", CommonUtils.getCurrentYear());
            month = intent.getIntExtra("month", CommonUtils.getCurrentMonth());
            day = intent.getIntExtra("day", CommonUtils.getCurrentDay());
            loadRecords();
        }
    }

    /**
     * Redraws the month header and grid for the current date and reinstalls the tap handler. It
     * does not reload the record list, so stepping months keeps the list showing the earlier day's
     * records.
     */
    private void refreshCalendar() {
        monthText.setText(CommonUtils.formatMonthLabel(year, month));
        dayAdapter.setDate(year, month, day);
        dayGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<CalendarInfo> days = dayAdapter.getDays();
                // Cells with an empty day string ignore taps.
                if (!CommonUtils.isEmpty(days.get(position).getDay())) {
                    // Clears any earlier selection so that only the tapped cell ends up marked.
                    for (CalendarInfo info : days) {
                        if (info.isSelected()) {
                            info.setSelected(false);
                        }
                    }
                    days.get(position).setSelected(true);
                    // Builds the first and last second of the tapped day; for example, month index
                    // 4 with day "9" becomes "5月9日" followed by 00:00:00 and 23:59:59.
                    long year_s_date = CommonUtils.parseDateTime(year+"年"+(month+1)+"月"+days.get(position).getDay()+"日00:00:00");
                    long year_f_date = CommonUtils.parseDateTime(year+"年"+(month+1)+"月"+days.get(position).getDay()+"日23:59:59");
                    // Keeps the tapped day, so the record button and later loadRecords calls use
                    // it.
                    day = Integer.parseInt(days.get(position).getDay());
                    AccountQuery.getInstance().queryAccountsWithDelay(year_s_date, year_f_date, new TypedCallbacks.ValueConsumer<List<AccountListInfo>>() {
                        @Override
                        public void accept(List<AccountListInfo> value) {
                            records.clear();
                            records.addAll(value);
                            recordAdapter.notifyDataSetChanged();
                        }
                    },false);
                    // Redraws the grid to show the new selection. The list itself is refilled when
                    // the query callback runs.
                    dayAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Queries records from 00:00:00 to 23:59:59 of the current day. It replaces the contents of
     * records, the list handed to recordAdapter, and notifies the adapter.
     */
    private void loadRecords() {
        long year_s_date = CommonUtils.parseDateTime(year + "年" + (month + 1) + "月" + day + "日00:00:00");
        long year_f_date = CommonUtils.parseDateTime(year+"年"+(month+1)+"月"+day+"日23:59:59");
        AccountQuery.getInstance().queryAccountsWithDelay(year_s_date, year_f_date, new TypedCallbacks.ValueConsumer<List<AccountListInfo>>() {
            @Override
            public void accept(List<AccountListInfo> value) {
                records.clear();
                records.addAll(value);
                recordAdapter.notifyDataSetChanged();
            }
        }, false);
        dayAdapter.notifyDataSetChanged();
    }


    /**
     * Editing a record opens the main activity by its action, passing the record and index 1.
     * setPackage keeps this implicit intent inside this app.
     */
    private AccountEditDialog.EditListener recordClickListener = new AccountEditDialog.EditListener() {

        @Override
        public void onEditClicked(AccountListInfo info) {
            Intent intent_item = new Intent("com.lanvolin.squirrelaccountbook.MAIN");
            intent_item.putExtra("info", info);
            intent_item.putExtra("index", 1);
            intent_item.setPackage(getPackageName());
            startActivity(intent_item);
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.calender_fl_year:
                Intent intent = new Intent(this, CalendarYearActivity.class);
                // The year picker's reply is handled in onActivityResult when it returns result
                // code 14.
                startActivityForResult(intent, 14);
                break;
            case R.id.calender_iv_leftmonth:
                // Stepping back from January (0) wraps to December (11) of the previous year. The
                // arrows are updated only on such a wrap, and at year 1970 or below the back arrow
                // is disabled.
                month--;
                if (month == -1) {
                    month = 11;
                    year--;
                    nextMonthButton.setEnabled(true);
                    if (year <= 1970) {
                        prevMonthButton.setEnabled(false);
                    }else {
                        prevMonthButton.setEnabled(true);
                    }
                }
                refreshCalendar();
                break;
            case R.id.calender_iv_rightmonth:
                // Stepping past December wraps to January of the next year. At 2065 or later the
                // forward arrow is disabled.
                month++;
                if (month == 12) {
                    month = 0;
                    year++;
                    if (year >= 2065) {
                        nextMonthButton.setEnabled(false);
                    }else {
                        prevMonthButton.setEnabled(true);
                    }
                }
                refreshCalendar();
                break;
            case R.id.calender_iv_back:
                finish();
                break;
            case R.id.mainbudget_iv_jiyibi:
                // Opens the entry screen by its action, passing the shown date parsed from the
                // year, month + 1 and day text.
                Intent intent_item = new Intent("com.lanvolin.squirrelaccountbook.manager.jizhang");
                intent_item.setPackage(getPackageName());
                intent_item.putExtra("time", CommonUtils.parseDate(year + "年" + (month + 1) + "月" + day + "日"));
                startActivity(intent_item);
                break;
            default:
                break;
        }
    }

    @Override
    public void execute() {
        loadRecords();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches on the result code. For code 14, data must carry the chosen year, month and day,
        // with today used for any missing extra.
        switch (resultCode) {
            case 14:
                year = data.getIntExtra("year", CommonUtils.getCurrentYear());
                month = data.getIntExtra("month", CommonUtils.getCurrentMonth());
                day = data.getIntExtra("day", CommonUtils.getCurrentDay());
                loadRecords();
                refreshCalendar();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MeApplication.getInstance().removeUserListener(this);
    }


    /**
     * Slides the record button out while the list is dragged and back in once scrolling stops.
     * setFillAfter keeps each end position, and the settling state starts no animation.
     */
    private class ListScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            Animation in_ani = AnimationUtils.loadAnimation(CalendarActivity.this, R.anim.push_bottom_in);
            Animation out_ani = AnimationUtils.loadAnimation(CalendarActivity.this, R.anim.push_bottom_out);
            in_ani.setFillAfter(true);
            out_ani.setFillAfter(true);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    recordIcon.startAnimation(in_ani);
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    recordIcon.startAnimation(out_ani);
                    break;
            }
        }
    }
}
