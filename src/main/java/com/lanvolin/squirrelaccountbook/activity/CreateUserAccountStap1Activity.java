/*
 * Shows the default account types, loaded asynchronously, as the first step of creating an
 * account. Picking one passes that Account2 to CreateUserAccountStap2Activity under the extra
 * "info" with request code 14. When the second step ends with result 14, this screen also returns
 * 14 and finishes, so both steps close together.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.adapter.CreateUserAccountAdapter;
import com.lanvolin.squirrelaccountbook.interfaces.TypedCallbacks;
import com.lanvolin.squirrelaccountbook.model.Account2;
import com.lanvolin.squirrelaccountbook.repository.AccountDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 一级账户分类
 */
public class CreateUserAccountStap1Activity extends BaseActivity implements View.OnClickListener,
        CreateUserAccountAdapter.OnAccountTypeClickListener {
    private RecyclerView recyclerView;

    private AccountDao accountManager = AccountDao.getInstance();

    private CreateUserAccountAdapter adapter;
    /**
     * This list is passed to the adapter; loadAccounts refills the same instance in place and then
     * notifies the adapter.
     */
    private List<Account2> accountList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_createuseraccount);

        initView();

        loadAccounts();
    }

    private void initView() {
        setTitleBarText("新建账户", 0);

        recyclerView = (RecyclerView) findViewById(R.id.createuseraccount_rv_main);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new CreateUserAccountAdapter(this, accountList, this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 加载默认的账户列表
     */
    private void loadAccounts() {
        accountManager.loadDefaultAccountsAsync(new TypedCallbacks.ValueConsumer<List<Account2>>() {
            @Override
            public void accept(List<Account2> accounts) {
                accountList.clear();
                accountList.addAll(accounts);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onAccountTypeClick(Account2 info) {
        // 开始跳转到Activity 2
        startActivityForResult(new Intent(this, CreateUserAccountStap2Activity.class)
                .putExtra("info", info), 14);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any other result, such as backing out of step 2,
        // leaves this screen open.
        if (resultCode == 14) {
            setResult(14);
            finish();
        }
    }
}
