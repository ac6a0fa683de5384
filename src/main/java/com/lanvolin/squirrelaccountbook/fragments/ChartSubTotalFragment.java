/*
 * Builds a two-row summary, the current month and then the current year, and keeps it current
 * while the fragment lives. loadData does all AccountDao sums on an io thread and formats each row
 * through buildInfo. On the main thread it then replaces summaries, the list the DateSumAdapter
 * was built on. The data reloads when the view is created and whenever MeApplication reports a
 * user or book change through execute or accept. The listener is added in onAttach and removed in
 * onDestroy.
 */
package com.lanvolin.squirrelaccountbook.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.ChartSubTotalDetailActivity;
import com.lanvolin.squirrelaccountbook.adapter.DateSumAdapter;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.database.AccountDao;
import com.lanvolin.squirrelaccountbook.interfaces.ActionCallback;
import com.lanvolin.squirrelaccountbook.model.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.model.DatesumInfo;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图表总览: income, expense and balance of the current month and the current year for the current
 * book, each with the running balance up to the end of that period. The detail button opens the
 * month-by-month list of ChartSubTotalDetailActivity.
 */
public class ChartSubTotalFragment extends BaseFragment implements View.OnClickListener, ActionCallback {

    private RecyclerView recyclerView;
    private DateSumAdapter adapter;
    private List<DatesumInfo> summaries = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Pairs with removeUserListener in onDestroy, so the callbacks are registered only between
        // attach and destroy.
        MeApplication.getInstance().addUserListener(this);
    }

    public static ChartSubTotalFragment newInstance(Bundle bundle) {
        ChartSubTotalFragment fragment = new ChartSubTotalFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent view group.
        View layout = inflater.inflate(R.layout.fragment_chart_sub_total, null);

        recyclerView = (RecyclerView) layout.findViewById(R.id.subtotal_rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        layout.findViewById(R.id.subtotal_tv_detail).setOnClickListener(this);

        // The adapter keeps the same summaries list that onNext refills.
        adapter = new DateSumAdapter(getActivity(), summaries);
        recyclerView.setAdapter(adapter);

        loadData();
        return layout;
    }

    /**
     * Two rows: the current month, then the current year (its twelve months added up).
     */
    private void loadData() {
        rx.Observable.create(new rx.Observable.OnSubscribe<List<DatesumInfo>>() {
            @Override
            public void call(Subscriber<? super List<DatesumInfo>> subscriber) {
                AccountDao accountDao = AccountDao.getInstance();
                int year = CommonUtils.getCurrentYear();
                // The month is zero-based here: the label adds one and the year loop runs from 0
                // to 11. Example: a value of 2 is shown as 3月.
                int month = CommonUtils.getCurrentMonth();
                List<DatesumInfo> data = new ArrayList<>();

                // The fourth value is all income minus all expense up to this month, which gives
                // the running balance.
                data.add(buildInfo(year + "年" + (month + 1) + "月",
                        accountDao.sumIncomeForMonth(year, month),
                        accountDao.sumExpenseForMonth(year, month),
                        accountDao.sumIncomeUntil(year, month) - accountDao.sumExpenseUntil(year, month)));

                double yearIncome = 0;
                double yearExpense = 0;
                // Twelve months with two sums each, all run on the io thread.
                for (int i = 0; i < 12; i++) {
                    yearIncome += accountDao.sumIncomeForMonth(year, i);
                    yearExpense += accountDao.sumExpenseForMonth(year, i);
                }
                // Month 11 is the last month of the year, so this value is the balance at the
                // year's end.
                data.add(buildInfo(year + "年", yearIncome, yearExpense,
                        accountDao.sumIncomeUntil(year, 11) - accountDao.sumExpenseUntil(year, 11)));

                // Emits once and then completes, so the subscriber receives exactly one list.
                subscriber.onNext(data);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<DatesumInfo>>() {
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(List<DatesumInfo> datesumInfos) {
                        // Runs on the main thread and replaces both rows at once before notifying
                        // the adapter.
                        summaries.clear();
                        summaries.addAll(datesumInfos);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    /**
     * The month field holds the period's balance (income minus expense), the total field the
     * running balance up to the end of the period.
     */
    private DatesumInfo buildInfo(String time, double income, double expense, double total) {
        DatesumInfo info = new DatesumInfo();
        info.setTime(time);
        info.setIncome(CommonUtils.formatMoney("" + income));
        info.setExpense(CommonUtils.formatMoney("" + expense));
        // Example: income of 1000 and expense of 1200 give a month field formatted from -200.
        info.setMonth(CommonUtils.formatMoney("" + (income - expense)));
        info.setTotal(CommonUtils.formatMoney("" + total));
        return info;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.subtotal_tv_detail:
                startActivity(new Intent(getActivity(), ChartSubTotalDetailActivity.class));
                break;
        }
    }

    /**
     * The signed-in user changed.
     */
    @Override
    public void execute() {
        loadData();
    }

    /**
     * The current book changed.
     */
    @Override
    public void accept(AccountBookInfo accountBook) {
        // The book argument is not read; loadData sums again from AccountDao.
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the listening that onAttach started.
        MeApplication.getInstance().removeUserListener(this);
    }
}
