/*
 * Bottom sheet with year, month and day pickers preset to today. It reports the chosen date to a
 * listener as an int array {year, month, day}. The mode decides which parts are sent: 0 sends all
 * three, 1 sends -1 as the year, and 2 hides the day picker and sends -1 as the day. Changing the
 * month or year resizes the day picker to that month's length. The static toMillis turns such an
 * array back into milliseconds.
 */
package com.lanvolin.squirrelaccountbook.dialog;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.Calendar;

public class TimeSelectDialog extends BottomSheetDialog {

    private NumberPickerView yearPicker;
    private NumberPickerView monthPicker;
    private NumberPickerView dayPicker;

    private ImageButton okButton;
    private ImageButton closeButton;

    private TimeSelectListener listener;

    public interface TimeSelectListener{
        void onTimeSelected(int[] time);
        //0=yyyy 1=mm 2=dd
    }

    private Calendar calendar = Calendar.getInstance();
    /**
     * Any value other than 0, 1 or 2 shows all three pickers, but OK then notifies nothing.
     */
    private int mode = 0;

    public void setOnTimeSelectListener(TimeSelectListener listener){
        this.listener = listener;
    }

    public TimeSelectDialog(Context context,int mode) {
        super(context);
        this.mode = mode;
        setContentView(createContentView());
    }

    private View createContentView(){
        LinearLayout root = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.bottomsheet_timeselect,null);

        yearPicker = (NumberPickerView) root.findViewById(R.id.bs_timesel_np_year);
        monthPicker = (NumberPickerView) root.findViewById(R.id.bs_timesel_np_month);
        dayPicker = (NumberPickerView) root.findViewById(R.id.bs_timesel_np_day);

        // Only mode 2 hides the day picker. It also pads both sides of the root by the dimmen_40dp
        // dimension.
        if (mode==2) {
            dayPicker.setVisibility(View.GONE);
            root.setPadding((int) getContext().getResources().getDimension(R.dimen.dimmen_40dp),0,(int) getContext().getResources().getDimension(R.dimen.dimmen_40dp),0);
        }

        okButton = (ImageButton) root.findViewById(R.id.bs_timesel_btn_ok);
        closeButton = (ImageButton) root.findViewById(R.id.bs_timesel_btn_close);

        initPickers();
        bindClickListeners();

        return root;
    }

    private void initPickers(){
        int yearValue = calendar.get(Calendar.YEAR);
        // Calendar.MONTH starts at 0, so the +1 turns March from 2 into 3 to fit the 1–12 picker.
        int monthValue = calendar.get(Calendar.MONTH) + 1;
        int dayValue = calendar.get(Calendar.DAY_OF_MONTH);

        // The year range is fixed at 1970–2065, the bound of CalendarActivity.
        setupPicker(yearPicker,1970,2065,yearValue);
        setupPicker(monthPicker,1,12,monthValue);
        // The day range uses the current month's actual length, for example 30 in April.
        setupPicker(dayPicker,1,calendar.getActualMaximum(Calendar.DAY_OF_MONTH),dayValue);
    }

    private void setupPicker(NumberPickerView picker,int min,int max,int value){
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
    }

    /**
     * Takes the pickers' content strings and applies the Gregorian leap rule: February gives 29
     * for 2000 and 2024, and 28 for 1900 and 2019. A month outside 1–12 gives 0.
     */
    private int getDaysInMonth(String yearContent,String monthContent){
        int maxDays = 0;
        switch (Integer.parseInt(monthContent)){
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                maxDays = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                maxDays = 30;
                break;
            case 2:
                int year = Integer.parseInt(yearContent);
                boolean isLeapYear = (year%4==0&&year%100!=0)||(year%400==0);
                if (isLeapYear){
                    maxDays = 29;
                }
                else{
                    maxDays = 28;
                }
                break;
        }
        return maxDays;
    }

    private void bindClickListeners(){
        // A month or year change resizes the day range. The current day is kept if
        // it still fits, otherwise it resets to 1. For example, 31 with February 2019 gives 28
        // days and day 1.
        yearPicker.setOnValueChangedListenerRelativeToRaw(new NumberPickerView.OnValueChangeListenerRelativeToRaw() {
            @Override
            public void onValueChangeRelativeToRaw(NumberPickerView picker, int oldVal, int newVal, String[] displayedValues) {
                // Only February's length depends on the year. For any other month the target
                // equals the current maximum, and the day picker is left as it is.
                int currentDay = Integer.parseInt(dayPicker.getContentByCurrValue());
                int targetMaxDay = getDaysInMonth(picker.getContentByCurrValue(),monthPicker.getContentByCurrValue());
                if (targetMaxDay!=dayPicker.getMaxValue()){
                    setupPicker(dayPicker,1,targetMaxDay,currentDay<=targetMaxDay?currentDay:1);
                }
            }
        });
        monthPicker.setOnValueChangedListenerRelativeToRaw(new NumberPickerView.OnValueChangeListenerRelativeToRaw() {
            @Override
            public void onValueChangeRelativeToRaw(NumberPickerView picker, int oldVal, int newVal, String[] displayedValues) {
                // The new month comes from picker, the one that changed, and the year from
                // yearPicker. For example, day 31 in January switched to April gives target 30,
                // which differs from 31; since 31 > 30, the day resets to 1.
                int currentDay = Integer.parseInt(dayPicker.getContentByCurrValue());
                int currentMaxDay = dayPicker.getMaxValue();
                String yearStr = yearPicker.getContentByCurrValue();
                String monthStr = picker.getContentByCurrValue();
                int targetMaxDay = getDaysInMonth(yearStr,monthStr);
                if (targetMaxDay!=currentMaxDay){
                    if (currentDay<=targetMaxDay){
                        setupPicker(dayPicker,1,targetMaxDay,currentDay);
                    }
                    else{
                        setupPicker(dayPicker,1,targetMaxDay,1);
                    }
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeSelectDialog.this.dismiss();
                if (listener!=null){
                    // -1 marks the part this mode leaves out, and toMillis later fills it from
                    // today.
                    if (mode==0){
                        int year = Integer.parseInt(yearPicker.getContentByCurrValue());
                        int month = Integer.parseInt(monthPicker.getContentByCurrValue());
                        int day = Integer.parseInt(dayPicker.getContentByCurrValue());

                        listener.onTimeSelected(new int[]{year,month,day});
                    } else if (mode==2){
                        int year = Integer.parseInt(yearPicker.getContentByCurrValue());
                        int month = Integer.parseInt(monthPicker.getContentByCurrValue());

                        listener.onTimeSelected(new int[]{year,month,-1});
                    } else if (mode==1){
                        int month = Integer.parseInt(monthPicker.getContentByCurrValue());
                        int day = Integer.parseInt(dayPicker.getContentByCurrValue());

                        listener.onTimeSelected(new int[]{-1,month,day});
                    }
                }
            }
        });


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeSelectDialog.this.dismiss();
            }
        });
    }

    /**
     * Turns a listener array back into milliseconds. An array whose length is not 3 gives 0. A -1
     * year or day is replaced by the current one (the day capped at the month's length), but month is not. For example, {-1,3,5} becomes
     * "<current year>年3月5日" for parseDate.
     */
    public static long toMillis(int[] time){
        // An array of any other length returns 0 instead of throwing.
        if (time.length!=3){
            return 0;
        }
        else{
            int year = time[0];
            int month = time[1];
            int day = time[2];

            if (year==-1){
                year = CommonUtils.getCurrentYear();
            }
            if (day==-1){
                // clear() zeroes every field, so only year and month-1 decide which month
                // getActualMaximum measures. For example, on the 31st, {2019,2,-1} picks
                // min(31,28) = 28.
                Calendar monthStart = Calendar.getInstance();
                monthStart.clear();
                monthStart.set(year,month-1,1);
                day = Math.min(CommonUtils.getCurrentDay(),monthStart.getActualMaximum(Calendar.DAY_OF_MONTH));
            }

            // Builds the date text without zero-padding: 2019, 2, 5 gives "2019年2月5日".
            return CommonUtils.parseDate(year+"年"+month+"月"+day+"日");
        }
    }
}
