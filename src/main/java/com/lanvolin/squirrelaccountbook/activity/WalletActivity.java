/*
 * Shows the wallet screen: the total assets figure, and one RecyclerView whose WalletAdapter gets
 * both a list of account summaries and a list of debt summaries, with drag support through
 * ItemTouchHelper. loadData starts three asynchronous loads, and each callback fills its own list
 * or label. Every child screen is started with request code 14; a result code of 14 and onRefresh2
 * both reload all three.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.AccountSummary;
import com.lanvolin.squirrelaccountbook.adapter.WalletAdapter;
import com.lanvolin.squirrelaccountbook.repository.AccountDao;
import com.lanvolin.squirrelaccountbook.dialog.GesturePassDialog;
import com.lanvolin.squirrelaccountbook.interfaces.SimpleItemTouchHelperCallback;
import com.lanvolin.squirrelaccountbook.interfaces.TypedCallbacks;
import com.lanvolin.squirrelaccountbook.interfaces.ViewHolderCallback;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.lanvolin.squirrelaccountbook.view.PatternPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Description :  我的钱包
 */
public class WalletActivity extends BaseActivity implements WalletAdapter.OnWalletItemClickListener, ViewHolderCallback, TitleBarView.OnRightClickListener {
    private TextView balanceText;
    private LinearLayout balanceLayout;
    private RecyclerView recyclerView;
    private WalletAdapter adapter;
    /**
     * Both lists are handed to the adapter and later cleared and refilled in place, so the adapter
     * sees new data after notifyDataSetChanged.
     */
    private List<AccountSummary> accounts = new ArrayList<>();
    private List<AccountSummary> otherAccounts = new ArrayList<>();
    private AccountDao accountManager = AccountDao.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        initTitleBar();
        initViews();
        initAdapter();
        loadData();
    }

    @Override
    protected void onResume() {
        // The gesture-password dialog appears only when gestureState is 1 and a pattern is stored.
        if (GesturePassActivity.gestureState == 1 && !CommonUtils.isEmpty(new PatternPreferences(this).getPattern())) {//状态为1且已设置手势密码时弹出dialog
            GesturePassDialog gpd = new GesturePassDialog();
            gpd.show(fragmentManager.beginTransaction(), "gespass");
        }
        super.onResume();
    }

    private void initTitleBar() {
        setTitleBar("我的钱包", 2, "转账");
        titleBar.setRightTextClickListener(this);
    }

    private void initViews() {
        balanceText = (TextView) findViewById(R.id.wallet_tv_yue);
        balanceLayout = (LinearLayout) findViewById(R.id.wallet_lin_yue);
        recyclerView = (RecyclerView) findViewById(R.id.wallet_rc_main);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void initAdapter() {
        adapter = new WalletAdapter(this, accounts, otherAccounts, this, this);
        recyclerView.setAdapter(adapter);
        // 为RecyclerView设置拖动监听
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    private void loadData() {
        showLoading("正在加载...");
        // The three loads are independent, and only this first callback hides the loading
        // indicator.
        accountManager.loadAccountSummaries(new TypedCallbacks.ValueConsumer<List<AccountSummary>>() {
            @Override
            public void accept(List<AccountSummary> summaries) {
                hideLoading();
                accounts.clear();
                accounts.addAll(summaries);
                adapter.notifyDataSetChanged();
            }
        });
        accountManager.loadDebtSummaries(new TypedCallbacks.ValueConsumer<List<AccountSummary>>() {
            @Override
            public void accept(List<AccountSummary> summaries) {
                otherAccounts.clear();
                otherAccounts.addAll(summaries);
                adapter.notifyDataSetChanged();
            }
        });
        accountManager.loadTotalAssetsAsync(new TypedCallbacks.DoubleCallback() {
            @Override
            public void accept(double totalAssets) {
                balanceText.setText(CommonUtils.formatMoney(totalAssets + ""));
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 14 triggers a reload; the request code is not checked.
        if (resultCode == 14)
            loadData();
    }

    @Override
    public void onRightClick() {
        startActivityForResult(new Intent(this, ExChangeActivity.class), 14);
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder) {

    }

    @Override
    public void onAccountClick(AccountSummary account) {
        // Type 0 opens the account screen with the "userAccountId" extra; otherwise the name "借出"
        // opens the lending screen, and any other name opens the borrowing screen.
        if (account.getType() == 0) {
            startActivityForResult(new Intent(this, UserAccountActivity.class).putExtra("userAccountId", account.get_id()), 14);
        } else {
            if (account.getName().equals("借出")) {
                trackEvent("lend");
                startActivityForResult(new Intent(this, MyJieChuActivity.class), 14);
            } else {
                trackEvent("borrow");
                startActivityForResult(new Intent(this, MyJieRuActivity.class), 14);
            }
        }
    }

    @Override
    public void onAddAccount() {
        trackEvent("addway");
        startActivityForResult(new Intent(this, CreateUserAccountStap1Activity.class), 14);
    }

    @Override
    public void onRefresh2() {
        super.onRefresh2();
        loadData();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
