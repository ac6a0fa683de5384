/*
 * Bottom sheet with three number pickers for half-day, hour and minute. They are preset from a
 * timestamp, or from the current time when -1 is passed. OK closes the sheet and gives the
 * listener the pickers' displayed contents as a three-string array in that order. Close only
 * dismisses. All views are built in the constructor, before the listener is set.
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

import java.util.Calendar;

public class TimeHmsSelectDialog extends BottomSheetDialog {

    private NumberPickerView amPmPicker;
    private NumberPickerView hourPicker;
    private NumberPickerView minutePicker;

    private ImageButton okButton;
    private ImageButton closeButton;

    private TimeHmsSelectListener listener;

    public interface TimeHmsSelectListener{
        void onTimeSelected(String[] time);
        //0=上午 1=下午 ->String

        //1-12 ->String

        //0-59 ->String
    }

    /**
     * Holds the current time unless the constructor replaces it with the given timestamp.
     */
    private Calendar calendar = Calendar.getInstance();

    public void setOnTimeSelectListener(TimeHmsSelectListener listener){
        this.listener = listener;
    }

    public TimeHmsSelectDialog(Context context,long time) {
        super(context);
        if (time!=-1)
            calendar.setTimeInMillis(time);
        setContentView(createContentView());
    }

    private View createContentView(){
        LinearLayout root = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.bottomsheet_timehmsselect,null);

        amPmPicker = (NumberPickerView) root.findViewById(R.id.bs_timesel_np_shangwu);
        hourPicker = (NumberPickerView) root.findViewById(R.id.bs_timesel_np_hour);
        minutePicker= (NumberPickerView) root.findViewById(R.id.bs_timesel_np_minute);

        okButton = (ImageButton) root.findViewById(R.id.bs_timesel_btn_ok);
        closeButton = (ImageButton) root.findViewById(R.id.bs_timesel_btn_close);

        initTimeValues();
        bindClickListeners();

        return root;
    }

    private void initTimeValues(){
        // Calendar.AM_PM is 0 before noon and 1 after, which fits the 0–1 range of the first
        // picker.
        int amPmValue = calendar.get(Calendar.AM_PM);
        // Calendar.HOUR runs 0–11, so midnight and noon read 0 and are shown as 12. For example,
        // 12:30 after midnight gives AM_PM 0, HOUR 0 and hour picker 12.
        int hourValue = calendar.get(Calendar.HOUR);
        if (hourValue==0)
            hourValue = 12;
        int minuteValue = calendar.get(Calendar.MINUTE);

        setupPicker(amPmPicker,0,1,amPmValue);
        setupPicker(hourPicker,1,12,hourValue);
        setupPicker(minutePicker,0,59,minuteValue);
    }

    /**
     * Sets the range first, then a value inside it.
     */
    private void setupPicker(NumberPickerView picker,int min,int max,int value){
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
    }



    private void bindClickListeners(){
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeHmsSelectDialog.this.dismiss();
                // Reads the pickers' displayed texts, not their int values, so the listener gets
                // strings. For example, 3:05 PM arrives as the contents for 1, 3 and 5.
                String amPm = amPmPicker.getContentByCurrValue();
                String hour= hourPicker.getContentByCurrValue();
                String minute = minutePicker.getContentByCurrValue();

                if (listener!=null)
                    listener.onTimeSelected(new String[]{amPm,hour,minute});
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeHmsSelectDialog.this.dismiss();
            }
        });
    }
}
