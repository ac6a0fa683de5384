/*
 * Shows a year's overview as twelve monthly rows, each with that month's expense, income and
 * surplus and the running balance up to that month. The arrow images move displayYear back or
 * forward and call loadYearData. loadYearData computes the rows from AccountDao on an io thread
 * and hands them to the main thread for the adapter. Results for a year the user has already left
 * are dropped.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.DatesumInfo;
import com.lanvolin.squirrelaccountbook.adapter.DateSumAdapter;
import com.lanvolin.squirrelaccountbook.database.AccountDao;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ChartSubTotalDetailActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private DateSumAdapter adapter;
    private TextView timeView;

    /**
     * Shared with the adapter; it is cleared and refilled in place rather than replaced.
     */
    private List<DatesumInfo> monthlySummaries = new ArrayList<>();
    /**
     * Starts at the current year, and each arrow tap changes it by one with no bounds.
     */
    private int displayYear = CommonUtils.getCurrentYear();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_sub_total_detail);
        setTitleBarText("总览详情", 0);
        initViews();
        setupAdapter();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.datesumfm_lv_main);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        timeView = (TextView) findViewById(R.id.datesumfm_tv_year);
        ImageView leftView = (ImageView) findViewById(R.id.datesumfm_iv_left);
        ImageView rightView = (ImageView) findViewById(R.id.datesumfm_iv_right);

        timeView.setText("" + displayYear);

        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);
    }

    private void setupAdapter() {
        adapter = new DateSumAdapter(this, monthlySummaries);
        recyclerView.setAdapter(adapter);

        loadYearData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.datesumfm_iv_left:
                displayYear--;
                timeView.setText(""+displayYear);
                loadYearData();
                break;
            case R.id.datesumfm_iv_right:
                displayYear++;
                timeView.setText(""+displayYear);
                loadYearData();
                break;
        }
    }

    private void loadYearData(){
        // The year is captured so the result can be matched against displayYear after quick arrow
        // taps.
        final int year = displayYear;
        rx.Observable.create(new rx.Observable.OnSubscribe<List<DatesumInfo>>() {
            @Override
            protected Object clone() throws CloneNotSupportedException {
                return super.clone();
            }

            @Override
            public void call(Subscriber<? super List<DatesumInfo>> subscriber) {
                AccountDao accountDao = AccountDao.getInstance();
                List<DatesumInfo> data = new ArrayList<>();
                // i runs from 0 to 11 and is passed unchanged to the DAO, while the label uses i +
                // 1, so i = 0 is shown as "1月".
                for(int i=0;i<12;i++){
                    DatesumInfo monthInfo = new DatesumInfo();
                    monthInfo.setTime((i + 1) + "月");

                    double surplusSum = 0;

                    double expenseSum = accountDao.sumExpenseForMonth(year, i);
                    double incomeSum = accountDao.sumIncomeForMonth(year, i);

                    monthInfo.setExpense(CommonUtils.formatMoney("" + expenseSum));
                    monthInfo.setIncome(CommonUtils.formatMoney("" + incomeSum));
                    // Surplus is the month's income minus its expense: for example, 500 income and
                    // 300 expense give 200.
                    surplusSum = incomeSum-expenseSum;
                    monthInfo.setMonth(CommonUtils.formatMoney("" + surplusSum));

                    // The total uses the DAO's cumulative sums up to month i, so it is a running
                    // balance rather than this month's figure.
                    double totalIncomeSum = accountDao.sumIncomeUntil(year, i);
                    double totalExpenseSum = accountDao.sumExpenseUntil(year, i);
                    double daySurplusSum = totalIncomeSum - totalExpenseSum;
                    monthInfo.setTotal(CommonUtils.formatMoney("" + daySurplusSum));
                    data.add(monthInfo);
                }
                subscriber.onNext(data);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<DatesumInfo>>() {
                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                    }

                    @Override
                    public void onNext(List<DatesumInfo> datesumInfos) {
                        hideLoading();
                        // A slower load for an earlier year can finish after the user has moved
                        // on. Its rows are discarded so that only the shown year's data is
                        // displayed.
                        if (year != displayYear) {
                            return;
                        }

                        monthlySummaries.clear();
                        monthlySummaries.addAll(datesumInfos);
                        adapter.notifyDataSetChanged();
                        // The subscriber unsubscribes after its one list, since the source emits a
                        // single value.
                        unsubscribe();
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }
}
