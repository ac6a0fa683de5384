/*
 * Shows a bottom-sheet month calendar that starts on the month of a given time and reports the
 * tapped day through OnCalendarSelectListener. calendar always holds the 1st of the displayed
 * month; the year and month buttons shift it and call refreshDays, which rebuilds the shared days
 * list of labels with leading blanks for a Sunday-first 7-column grid. TimeAdapter turns each
 * label into a cell, rebuilding the date text from calendar and the day label and parsing it with
 * CommonUtils.parseDate, both to highlight the cell equal to selectedTime and to produce the value
 * passed to the listener.
 */
package com.lanvolin.squirrelaccountbook.dialog;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 自定义日历选择控件
 */
public class CalendarSelectDialog extends BottomSheetDialog implements View.OnClickListener {
    /**
     * Kept on day 1 of the displayed month, so a month or year step can never overflow into a
     * later month.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Compared with the parsed time of each cell to decide which cell is highlighted.
     */
    private long selectedTime;
    private TextView titleText;
    private TimeAdapter adapter;
    /**
     * Shared with TimeAdapter; an empty string marks a blank padding cell.
     */
    private List<String> days = new ArrayList<>();

    private OnCalendarSelectListener listener;

    public interface OnCalendarSelectListener {
        public void onDateSelect(long time);
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        this.listener = listener;
    }

    public CalendarSelectDialog(Context context, long time) {
        super(context);
        setInitialTime(time);
        View contentView = createContentView();
        setContentView(contentView);
        // Must run after setContentView, since the sheet container is the content view's parent
        // only once it has been attached; this opens the sheet fully expanded.
        BottomSheetBehavior.from((View) contentView.getParent())
                .setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private View createContentView() {
        View contentView = getLayoutInflater()
                .inflate(R.layout.bottomsheet_calendarselect, null);
        initViews(contentView);
        return contentView;
    }

    private void setInitialTime(long time) {
        String date = CommonUtils.timeFormat.format(new Date(time));
        // A time whose time-of-day text is not "00:00:00" is replaced by today's date, formatted
        // with chineseDateFormat and parsed back; a time that is already "00:00:00" is kept as
        // given.
        if (!date.equals("00:00:00")) {
            selectedTime = CommonUtils.parseDate(CommonUtils.chineseDateFormat.format(new Date()));
        } else {
            selectedTime = time;
        }
        calendar.setTimeInMillis(selectedTime);
        // Moving to day 1 keeps later steps exact: from Jan 31, adding one month on a lenient
        // Calendar would land in March.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
    }

    private void initViews(View contentView) {
        titleText = contentView.findViewById(R.id.bs_tv_time);
        RecyclerView recyclerView = contentView.findViewById(R.id.bs_rv_main);
        ImageButton yearUpBtn = contentView.findViewById(R.id.bs_tv_year_up);
        ImageButton yeatDownBtn = contentView.findViewById(R.id.bs_tv_year_down);
        ImageButton monthUpBtn = contentView.findViewById(R.id.bs_tv_month_up);
        ImageButton monthDownBtn = contentView.findViewById(R.id.bs_tv_month_down);

        yearUpBtn.setOnClickListener(this);
        yeatDownBtn.setOnClickListener(this);
        monthUpBtn.setOnClickListener(this);
        monthDownBtn.setOnClickListener(this);

        // Seven columns, so each row is one week.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 7));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new TimeAdapter();
        recyclerView.setAdapter(adapter);
        refreshDays();
    }

    private void refreshDays() {
        // Works on a separate Calendar so the computations here never change calendar.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        cal.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        cal.set(Calendar.DAY_OF_MONTH, 1);

        titleText.setText(cal.get(Calendar.YEAR) + "年" + (cal.get(Calendar.MONTH) + 1) + "月");
        // Blank cells before the 1st in a Sunday-first grid: Sunday (1) gives 0 blanks, Saturday
        // (7) gives 6.
        int firstDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
        // getActualMaximum handles month length and leap years, e.g. February 2024 gives 29.
        int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        days.clear();

        for (int index = 0; index < firstDay; index++) {
            days.add("");
        }

        for (int index = 1; index <= lastDay; index++) {
            days.add("" + index);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bs_tv_year_down:
                int year = calendar.get(Calendar.YEAR);
                calendar.set(Calendar.YEAR, year - 1);
                refreshDays();
                break;
            case R.id.bs_tv_month_down:
                int month = calendar.get(Calendar.MONTH);
                // The default lenient Calendar rolls the year, so month 0 minus 1 becomes December
                // of the previous year.
                calendar.set(Calendar.MONTH, month - 1);
                refreshDays();
                break;
            case R.id.bs_tv_month_up:
                month = calendar.get(Calendar.MONTH);
                calendar.set(Calendar.MONTH, month + 1);
                refreshDays();
                break;
            case R.id.bs_tv_year_up:
                year = calendar.get(Calendar.YEAR);
                calendar.set(Calendar.YEAR, year + 1);
                refreshDays();
                break;
        }
    }

    /**
     * Binds the days labels into cells; selection and click values are rebuilt from calendar at
     * bind or click time.
     */
    class TimeAdapter extends RecyclerView.Adapter {

        public TimeViewHolder createHolder(ViewGroup parent, int viewType) {
            View itemView = getLayoutInflater().inflate(R.layout.bottomsheet_calendarselect_item,
                    parent, false);
            TimeViewHolder timeViewHolder = new TimeViewHolder(itemView);
            return timeViewHolder;
        }

        public void bindHolder(TimeViewHolder holder, int position) {
            holder.label.setText(days.get(position));

            if (!days.get(position).equals("")) {
                // Builds text such as "2024年3月5日" and parses it, so a cell is highlighted only
                // when it parses to exactly selectedTime.
                String date = calendar.get(Calendar.YEAR) + "年" +
                        (calendar.get(Calendar.MONTH) + 1) + "月" + days.get(position) + "日";
                long time = CommonUtils.parseDate(date);
                if (selectedTime == time) {
                    holder.label.setSelected(true);
                } else {
                    holder.label.setSelected(false);
                }
            } else {
                // Holders are reused, so blank cells must clear a selection left over from an
                // earlier date.
                holder.label.setSelected(false);
            }

            if (!days.get(position).equals("")) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The sheet closes before the callback; with no listener set, a tap just
                        // closes the dialog.
                        dismiss();
                        if (listener != null) {
                            String date = calendar.get(Calendar.YEAR) + "年" +
                                    (calendar.get(Calendar.MONTH) + 1) + "月" + days.get(position) + "日";
                            long time = CommonUtils.parseDate(date);
                            listener.onDateSelect(time);
                        }
                    }
                });
            } else {
                // 复用的空白格不能保留之前日期的点击事件
                holder.itemView.setOnClickListener(null);
            }
        }

        @Override
        public TimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return (TimeViewHolder) createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((TimeViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return days.size();
        }
    }

    class TimeViewHolder extends RecyclerView.ViewHolder {

        private TextView label;

        public TimeViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.bottom_timeselect_item_tv);
        }
    }
}
