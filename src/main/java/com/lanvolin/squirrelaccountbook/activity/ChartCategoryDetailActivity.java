/*
 * Lists the account entries in a time range that belong to one category (type 0) or match a label
 * text (type 1). It also shows their total and that total's share of all money of the same in/out
 * type in the range. The caller passes range, type and key through Intent extras; readIntentExtras
 * reads them, then updateTitles sets the headings and loadData fills the list. The activity
 * registers as a user listener in onCreate, unregisters in onDestroy, and reruns loadData on each
 * execute call.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.AccountListInfo;
import com.lanvolin.squirrelaccountbook.model.Category;
import com.lanvolin.squirrelaccountbook.adapter.AccountListAdapter;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.repository.AccountQuery;
import com.lanvolin.squirrelaccountbook.dialog.AccountEditDialog;
import com.lanvolin.squirrelaccountbook.database.CategoryDao;
import com.lanvolin.squirrelaccountbook.interfaces.ActionCallback;
import com.lanvolin.squirrelaccountbook.interfaces.TypedCallbacks;
import com.lanvolin.squirrelaccountbook.interfaces.FinishClickListener;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 类别详情界面
 */
public class ChartCategoryDetailActivity extends BaseActivity implements ActionCallback{

    private long startTime, endTime;
    /**
     * inOutType filters the overall sum used as the denominator and also the label search. It
     * defaults to -1 when the extra is absent.
     */
    private int categoryId, inOutType;
    private String tagLabel;
    /**
     * 0 selects by categoryId and 1 by tagLabel; loadData does nothing for any other value.
     */
    private int queryType;

    private TextView titleView, categoryView, hintView1, hintView2, moneyView, rateView, backView;
    private RecyclerView recyclerView;
    private AccountListAdapter adapter;
    private AccountQuery accountRepository = AccountQuery.getInstance();

    /**
     * Shared with the adapter: loadData replaces its contents in place and notifies, so the
     * adapter keeps the same list object.
     */
    private List<AccountListInfo> accountList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chartcategorydetail);
        MeApplication.getInstance().addUserListener(this);
        initViews();
        // Extras are read after initViews because reading them immediately triggers updateTitles
        // and loadData, which need the views and adapter.
        readIntentExtras();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.categorydetail_tv_title);
        backView = (TextView) findViewById(R.id.categorydetail_tv_back);
        backView.setOnClickListener(new FinishClickListener(this));

        categoryView = (TextView) findViewById(R.id.categorydetail_tv_category);
        hintView1 = (TextView) findViewById(R.id.categorydetail_tv_hint1);
        hintView2 = (TextView) findViewById(R.id.categorydetail_tv_hint2);
        moneyView = (TextView) findViewById(R.id.categorydetail_tv_money);
        rateView = (TextView) findViewById(R.id.categorydetail_tv_rote);
        recyclerView = (RecyclerView) findViewById(R.id.categorydetail_rv_main);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new AccountListAdapter(this, accountList, itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    private void readIntentExtras() {
        queryType = getIntent().getIntExtra("type", 0);
        startTime = getIntent().getLongExtra("startTime", 0);
        endTime = getIntent().getLongExtra("endTime", 0);
        inOutType = getIntent().getIntExtra("inoutType", -1);
        if (queryType == 0) {
            // The extra key is spelled "categotyId", and callers must use the same spelling. A
            // value of -1 marks a missing id.
            categoryId = getIntent().getIntExtra("categotyId", -1);
            if (categoryId == -1) {
                showToast("数据有误");
                finish();
            }
        }else{
            tagLabel = getIntent().getStringExtra("label");
            if(CommonUtils.isEmpty(tagLabel)){
                showToast("数据有误");
                finish();
            }
        }

        updateTitles();
        loadData();
    }

    private void loadData() {
        if (queryType == 0) {
            // Two chained queries run here. The entries arrive first and replace the list, then
            // the overall sum is fetched and the list's own amounts are totalled against it.
            accountRepository.queryAccountsByCategory(categoryId, startTime, endTime, new TypedCallbacks.ValueConsumer<List<AccountListInfo>>() {
                @Override
                public void accept(List<AccountListInfo> accountListInfos) {
                    accountList.clear();
                    accountList.addAll(accountListInfos);
                    adapter.notifyDataSetChanged();

                    accountRepository.queryMoneySum(startTime, endTime, inOutType, new TypedCallbacks.DoubleCallback() {
                        @Override
                        public void accept(double sum) {
                            // A zero overall sum would divide by zero, so both views show zero
                            // instead.
                            if (sum != 0) {
                                double price = 0;

                                // The total comes from the listed entries, not from another query,
                                // and blank amounts are skipped. For entries 30 and 20 with an
                                // overall sum of 200, price is 50 and the share shown is
                                // formatMoney("25.0") plus "%".
                                for (AccountListInfo accountListInfo : accountList) {
                                    if (!CommonUtils.isEmpty(accountListInfo.getMoney())) {
                                        price = price + Double.parseDouble(accountListInfo.getMoney());
                                    }
                                }

                                moneyView.setText(CommonUtils.formatMoney("" + price));
                                rateView.setText(CommonUtils.formatMoney("" + (price / sum * 100)) + "%");
                            } else {
                                moneyView.setText("0.00");
                                rateView.setText("0%");
                            }
                        }
                    });
                }
            });
        }else if(queryType==1){
            // Same flow as the category branch, but the entries come from a text search on
            // tagLabel limited by inOutType.
            accountRepository.queryAccountsByText(tagLabel, inOutType, startTime, endTime, new TypedCallbacks.ValueConsumer<List<AccountListInfo>>() {
                @Override
                public void accept(List<AccountListInfo> searchRecords) {
                    accountList.clear();
                    accountList.addAll(searchRecords);
                    adapter.notifyDataSetChanged();

                    accountRepository.queryMoneySum(startTime, endTime, inOutType, new TypedCallbacks.DoubleCallback() {
                        @Override
                        public void accept(double sum) {
                            if (sum != 0) {
                                double price = 0;

                                for (AccountListInfo accountListInfo : accountList) {
                                    if (!CommonUtils.isEmpty(accountListInfo.getMoney())) {
                                        price = price + Double.parseDouble(accountListInfo.getMoney());
                                    }
                                }

                                moneyView.setText(CommonUtils.formatMoney("" + price));
                                rateView.setText(CommonUtils.formatMoney("" + (price / sum * 100)) + "%");
                            } else {
                                moneyView.setText("0.00");
                                rateView.setText("0%");
                            }
                        }
                    });
                }
            });
        }
    }

    private void updateTitles() {
        if (queryType == 0) {
            CategoryDao categoryDao = CategoryDao.getInstance();
            Category category = categoryDao.getCategoryById(categoryId);
            // Category type 1 gives income headings; every other type gives expense headings.
            if (category.getType() == 1) {
                titleView.setText("类别收入详情");
                hintView1.setText("收入金额");
                hintView2.setText("收入占比");
            } else {
                titleView.setText("类别支出详情");
                hintView1.setText("支出金额");
                hintView2.setText("支出占比");
            }

            categoryView.setText(category.getName());
        }else{
            titleView.setText("标签详情");
            hintView1.setText("金额");
            hintView2.setText("占比");

            categoryView.setText(tagLabel);
        }
    }

    private AccountEditDialog.EditListener itemClickListener = new AccountEditDialog.EditListener() {
        @Override
        public void onEditClicked(AccountListInfo info) {
            // The entry to edit is passed to the screen started through this action string. Index
            // 1, "finsh" true and "resulCode" 0x11 go along as extras, and 0x11 is also the
            // request code.
            Intent intent = new Intent("com.lanvolin.squirrelaccountbook.MAIN");
            intent.putExtra("info", info);
            intent.putExtra("index", 1);
            intent.putExtra("finsh", true);
            intent.putExtra("resulCode", 0X11);
            // The startActivityForResult overload that takes an options Bundle exists only from
            // API 16, so on older versions nothing is started.
            if (Build.VERSION.SDK_INT >= 16) {
                ChartCategoryDetailActivity.this.startActivityForResult(intent, 0x11, new Bundle());
            }
        }
    };

    @Override
    public void execute() {
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with addUserListener in onCreate, so the application stops calling back into this
        // activity once it is destroyed.
        MeApplication.getInstance().removeUserListener(this);
    }
}
