/*
 * Shows one account book's income or expense totals per category for a time period, as a pie chart
 * and a list. Views are bound and the chart seeded when the view is created, then loadData works
 * out the period, asks AccountQuery for category totals and applies the result to the list, the
 * chart slices and the centre total. The period comes either from the book's budget type plus a
 * calendar moved by the arrow buttons, or from a custom range returned by TimeSelectActivity. Book
 * changes and action callbacks from MeApplication also trigger a reload, and the fragment stays
 * registered as a listener from attach until destroy.
 */
package com.lanvolin.squirrelaccountbook.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.model.InOutType;
import com.lanvolin.squirrelaccountbook.model.MonthCollectInfo;
import com.lanvolin.squirrelaccountbook.activity.ChartCategoryDetailActivity;
import com.lanvolin.squirrelaccountbook.activity.TimeSelectActivity;
import com.lanvolin.squirrelaccountbook.adapter.ChartCateogtyListAdapter;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.database.BudgetManager;
import com.lanvolin.squirrelaccountbook.repository.AccountQuery;
import com.lanvolin.squirrelaccountbook.interfaces.ActionCallback;
import com.lanvolin.squirrelaccountbook.interfaces.TypedCallbacks;
import com.lanvolin.squirrelaccountbook.utils.AppConfig;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import lecho.lib.hellocharts.animation.ChartAnimationListener;
import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.listener.PieChartOnValueSelectListener;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

/**
 * 图表分类
 */
public class ChartCategoryFragment extends BaseFragment implements View.OnClickListener, ChartCateogtyListAdapter.OnCategoryClickListener, ActionCallback {

    /**
     * List of per-category totals, with one row per MonthCollectInfo in categoryItems.
     */
    private RecyclerView categoryList;
    private ChartCateogtyListAdapter categoryAdapter;
    private AccountQuery statsRepository = AccountQuery.getInstance();
    /**
     * Shared with the adapter; the query callback clears and refills this same list so the adapter
     * sees new data without being rebuilt.
     */
    private List<MonthCollectInfo> categoryItems = new ArrayList<>();

    private ImageButton timeLeftButton;
    private ImageButton timeRightButton;
    private TextView timeText;

    private PieChartView pieChart;
    private PieChartData pieData;

    /**
     * Number of placeholder slices created before any data arrives; with 1, the chart draws a
     * single full ring.
     */
    private int sliceCount = 1;


    private TextView typeLabel;
    private TextView amountText;
    private LinearLayout changeButton;
    /**
     * Marks the period being viewed when timeMode is 0; the arrow buttons move it and loadData
     * turns it into startTime and endTime.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Holds only the current book's id; it is reset in onAttach and whenever the book changes.
     */
    private Set<Integer> accountIds = new HashSet<>();

    private int inOutType = InOutType.OutPut.value;
    /**
     * -1 marks an open or unset bound; both bounds are sent to the query and to the detail and
     * time-select screens.
     */
    private long startTime = -1l;
    private long endTime = -1l;

    /**
     * 0 means the period comes from the budget type and calendar; 1 means a custom range from
     * TimeSelectActivity. Nothing shown here sets it back to 0.
     */
    private int timeMode = 0;
    private BudgetManager budgetPeriodHelper = BudgetManager.getInstance();
    /**
     * 0 = month, 1 = quarter, 2 = year, 3 = all time, going by how updateTimeLabel and the arrow
     * buttons treat each value.
     */
    private int budgetType = MeApplication.currentBook.getBookCurrentBudgetType();

    /**
     * Usually the same list that pieData holds, so changes to its slices show up in the chart.
     */
    private List<SliceValue> sliceList = new ArrayList<>();
    /**
     * Sum of the money values from the last query; it is shown in the centre of the chart.
     */
    private double totalAmount = 0.0d;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        accountIds.clear();
        accountIds.add(MeApplication.currentBook.get_id());
        MeApplication.getInstance().addUserListener(this);
    }

    public static ChartCategoryFragment newInstance(Bundle params) {
        ChartCategoryFragment fragment = new ChartCategoryFragment();
        fragment.setArguments(params);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_chart_category, null);

        bindViews(layout);

        setupListAndChart();

        loadData();

        return layout;
    }

    /**
     * 绑定界面控件
     */
    private void bindViews(View layout) {
        categoryList = (RecyclerView) layout.findViewById(R.id.chartcategory_rv_list);
        // Each row is bound through ChartCateogtyListAdapter, which gets its item click listener
        // in setupListAndChart.
        categoryList.setLayoutManager(new LinearLayoutManager(getActivity()));
        categoryList.setItemAnimator(new DefaultItemAnimator());
        categoryList.setHasFixedSize(true);

        timeLeftButton = (ImageButton) layout.findViewById(R.id.chart_iv_timeleft);
        timeRightButton = (ImageButton) layout.findViewById(R.id.chart_iv_timeright);
        timeText = (TextView) layout.findViewById(R.id.chart_tv_time);
        pieChart = (PieChartView) layout.findViewById(R.id.chart);

        changeButton = (LinearLayout) layout.findViewById(R.id.change_btn);
        typeLabel = (TextView) layout.findViewById(R.id.t_tag);
        amountText = (TextView) layout.findViewById(R.id.t_account);

        timeLeftButton.setOnClickListener(this);
        timeRightButton.setOnClickListener(this);
        timeText.setOnClickListener(this);
    }

    /**
     * 初始化列表及饼状图数据
     */
    private void setupListAndChart() {
        categoryAdapter = new ChartCateogtyListAdapter(getActivity(), categoryItems);
        categoryAdapter.setOnItemClickListener(this);
        categoryList.setAdapter(categoryAdapter);

        pieChart.setOnValueTouchListener(new SliceClickToast());
        pieChart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        changeButton.setOnClickListener(this);

        setupPieChart();
    }

    @SuppressLint("SetTextI18n")
    private void updateTimeLabel() {
        if (timeMode == 0) {
            switch (budgetType) {
                case 0:
                    timeText.setText(CommonUtils.formatMonthLabel(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)));
                    break;
                case 1:
                    timeText.setText(CommonUtils.formatQuarterLabel(calendar.get(Calendar.YEAR), budgetPeriodHelper.getQuarterOf(calendar.get(Calendar.MONTH))));
                    break;
                case 2:
                    timeText.setText(calendar.get(Calendar.YEAR) + "年");
                    break;
                case 3:
                    timeText.setText("全部时间");
                    break;
            }
        } else {
            timeText.setText(CommonUtils.dotDateFormat.format(new Date(startTime)) + " ~ " + CommonUtils.dotDateFormat.format(new Date(endTime)));
        }
    }

    /**
     * 加载图表列表数据
     */
    private void loadData() {
        if (timeMode == 0) {
            // The budget type is read again from the current book, so a change in the book's
            // setting takes effect on the next reload.
            budgetType = MeApplication.currentBook.getBookCurrentBudgetType();

            startTime = budgetPeriodHelper.getPeriodRangeAt(budgetType, calendar)[0];
            endTime = budgetPeriodHelper.getPeriodRangeAt(budgetType, calendar)[1];
            // For the all-time type, a range of -1 to -1 keeps the open start but swaps the end
            // for a fixed, far-off end date, so the query gets a real upper bound.
            if (budgetType == 3 && startTime == -1l && endTime == -1l) {
                startTime = -1l;
                endTime = CommonUtils.parseDateTime("2065年12月31日00:00:00");
            }
        }

        updateTimeLabel();

        statsRepository.queryCategoryTotals(accountIds,
                inOutType, startTime, endTime, new TypedCallbacks.ValueConsumer<List<MonthCollectInfo>>() {

                    @Override
                    public void accept(List<MonthCollectInfo> variables) {
                        // A null result leaves the list, the chart and the total as they were.
                        if (variables != null) {
                            totalAmount = 0;
                            categoryItems.clear();
                            categoryItems.addAll(variables);
                            // 通知列表数据发生变化
                            categoryAdapter.notifyDataSetChanged();
                            // 更新饼状图
                            List<SliceValue> oldSlices = pieData.getValues();

                            if (variables.size() != 0) {

                                // The chart has more slices than there are categories. For
                                // example, with 5 old slices and 3 results, slices 0 to 2 get the
                                // new ratio and label, 3 and 4 animate to 0, and ZeroSliceRemover
                                // then deletes them once the animation ends.
                                if (oldSlices.size() > variables.size()) {
                                    for (int i = 0; i < oldSlices.size(); i++) {
                                        if (i < variables.size()) {
                                            totalAmount += variables.get(i).getMoney();
                                            oldSlices.get(i).setTarget((float) variables.get(i).getRatio());
                                            oldSlices.get(i).setLabel(variables.get(i).getName() + ":" + variables.get(i).getMoney());
                                        } else {
                                            oldSlices.get(i).setTarget((float) 0);
                                        }
                                    }
                                    pieChart.startDataAnimation();
                                    pieChart.setDataAnimationListener(new ZeroSliceRemover());
                                } else {
                                    // Same or more categories than slices: existing slices are
                                    // kept so they animate from their current size. New ones start
                                    // at 0, with a color taken from COLOR_HEX_STRINGS by index.
                                    // For example, 2 old slices and 4 results give 2 reused slices
                                    // plus slices colored by indices 2 and 3, and then all 4
                                    // animate to their ratios.
                                    List<SliceValue> newSlices = new ArrayList<>();
                                    for (int i = 0; i < variables.size(); i++) {
                                        totalAmount += variables.get(i).getMoney();
                                        if (i < oldSlices.size()) {
                                            newSlices.add(oldSlices.get(i));
                                        } else {
                                            SliceValue slice = new SliceValue((float) 0, Color.parseColor(AppConfig.COLOR_HEX_STRINGS[i]));
                                            newSlices.add(slice);
                                        }
                                    }
                                    pieData.setValues(newSlices);
                                    pieChart.setPieChartData(pieData);
                                    // The list is taken again from pieData after setPieChartData,
                                    // so labels and targets are set on the slices the chart
                                    // actually holds.
                                    sliceList = pieData.getValues();
                                    for (int j = 0; j < sliceList.size(); j++) {
                                        sliceList.get(j).setLabel(variables.get(j).getName() + ":" + variables.get(j).getMoney());
                                        sliceList.get(j).setTarget((float) variables.get(j).getRatio());
                                    }
                                    pieChart.startDataAnimation();
                                }
                            } else {
                                // With no categories, the first slice grows to the whole ring with
                                // a placeholder label, and the rest shrink to 0 and are removed
                                // after the animation.
                                for (int i = 0; i < oldSlices.size(); i++) {
                                    if (i == 0) {
                                        oldSlices.get(0).setTarget((float) 1);
                                        oldSlices.get(0).setLabel("暂无数据");
                                    } else {
                                        oldSlices.get(i).setTarget((float) 0);
                                    }
                                }
                                pieChart.startDataAnimation();
                                pieChart.setDataAnimationListener(new ZeroSliceRemover());
                            }

                            if (inOutType == InOutType.OutPut.value) {
                                typeLabel.setText("支出");
                            } else {
                                typeLabel.setText("收入");
                            }
                            // The total is built by string concatenation of a double and then
                            // formatted by CommonUtils.formatMoney.
                            String amount = CommonUtils.formatMoney(totalAmount + "");
                            amountText.setText(amount);

                            // The font shrinks with the length of the formatted text so that it
                            // fits in the centre circle: more than 9 characters gives 8, exactly 9
                            // gives 13, and 8 or fewer gives 18.
                            if (amount.length() > 9) {
                                amountText.setTextSize(8.0f);
                            } else if (amount.length() > 8) {
                                amountText.setTextSize(13.0f);
                            } else {
                                amountText.setTextSize(18.0f);
                            }
                        }
                    }
                });
    }

    @Override
    public void onCategoryClick(MonthCollectInfo monthCollectInfo) {

        Intent intent = new Intent(getActivity(), ChartCategoryDetailActivity.class);
        intent.putExtra("categotyId", monthCollectInfo.getType());
        intent.putExtra("type", 0);
        intent.putExtra("inoutType", inOutType);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);

        startActivity(intent);
    }

    /**
     * 配置图表数据
     */
    private void setupPieChart() {
        String totalsmount = String.format("%.2f", totalAmount);
        for (int i = 0; i < sliceCount; i++) {
            SliceValue slice1 = new SliceValue((float) 1,
                    Color.parseColor(AppConfig.COLOR_HEX_STRINGS[i]));
            sliceList.add(slice1);
        }
        pieData = new PieChartData(sliceList);

        pieData.setHasLabels(false);
        pieData.setHasLabelsOnlyForSelected(false);
        pieData.setHasLabelsOutside(false);
        pieData.setHasCenterCircle(true);
        // -1 as an ARGB int is opaque white.
        pieData.setCenterCircleColor(-1);
        if (inOutType == InOutType.OutPut.value) {
            typeLabel.setText("支出");
        } else {
            typeLabel.setText("收入");
        }
        amountText.setText(totalsmount);

        if (totalsmount.length() > 8) {
            amountText.setTextSize(13);
        } else {
            amountText.setTextSize(18);
        }

        pieChart.setPieChartData(pieData);
    }

    /**
     * 点击事件：切换收入支出、切换时间段、选择时间
     */

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.change_btn:
                if (inOutType == InOutType.OutPut.value) {
                    inOutType = InOutType.InPut.value;
                } else {
                    inOutType = InOutType.OutPut.value;
                }
                showLoading("cataincome&out");
                loadData();
                break;
            case R.id.chart_iv_timeleft:
                // Moves one period back, matching the budget type: a month, three months (one
                // quarter) or a year. For the all-time type the calendar stays the same, but the
                // data is still reloaded.
                if (budgetType == 0) {
                    calendar.add(Calendar.MONTH, -1);
                } else if (budgetType == 1) {
                    calendar.add(Calendar.MONTH, -3);
                } else if (budgetType == 2) {
                    calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
                }
                loadData();
                break;
            case R.id.chart_iv_timeright:
                if (budgetType == 0) {
                    calendar.add(Calendar.MONTH, 1);
                } else if (budgetType == 1) {
                    calendar.add(Calendar.MONTH, 3);
                } else if (budgetType == 2) {
                    calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
                }
                loadData();
                break;
            case R.id.chart_tv_time:
                showLoading("catetime");
                Intent intent = new Intent(getActivity(), TimeSelectActivity.class);
                startActivityForResult(intent.putExtra("startTime", startTime)
                        .putExtra("endTime", endTime), 11);
                break;
        }

    }


    @Override
    public void execute() {
        loadData();
    }

    @Override
    public void accept(AccountBookInfo accountBook) {
        accountIds.clear();
        accountIds.add(MeApplication.currentBook.get_id());
        loadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 11:
                // A null intent means nothing was picked, and the current range stays.
                if (data != null) {
                    // The arrows are hidden as soon as a result comes back, even if the range
                    // below is not accepted.
                    timeLeftButton.setVisibility(View.GONE);
                    timeRightButton.setVisibility(View.GONE);

                    long sTime = data.getLongExtra("startTime", 0l);
                    long eTime = data.getLongExtra("endTime", 0l);
                    // 0 is the default for a missing extra, so the range is applied only when both
                    // bounds were returned. It then switches to timeMode 1, which stops loadData
                    // from recomputing the range from the calendar.
                    if (sTime != 0l && eTime != 0l) {
                        startTime = sTime;
                        endTime = eTime;
                        timeMode = 1;
                        loadData();
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MeApplication.getInstance().removeUserListener(this);
    }

    /**
     * Shows the touched slice's label, such as a category name and amount, as a short toast.
     * Slices without a label are ignored.
     */
    private class SliceClickToast implements PieChartOnValueSelectListener {

        @Override
        public void onValueSelected(int arcIndex, SliceValue value) {

            if (value.getLabelAsChars() != null) {
                Toast.makeText(getActivity(), String.valueOf(value.getLabelAsChars()), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onValueDeselected() {

        }
    }

    /**
     * Set as the animation listener only where slices were animated to 0. Once the animation ends,
     * each such slice has value 0 and is dropped, so stale slices do not build up between reloads.
     */
    private class ZeroSliceRemover implements ChartAnimationListener {

        // 动画结束后移除值为 0 的扇区
        @Override
        public void onAnimationFinished() {
            // sliceList is pointed back at the chart's own list, so later code sees the trimmed
            // slices.
            sliceList = pieData.getValues();

            // Removal happens in place on the list returned by pieData.getValues().
            if (sliceList != null) {
                for (Iterator<SliceValue> i = sliceList.iterator(); i.hasNext(); ) {
                    if (i.next().getValue() == 0) {

                        i.remove();
                    }
                }
            }
        }

        @Override
        public void onAnimationStarted() {

        }
    }

}
