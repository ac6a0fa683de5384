/*
 * Second step of creating an account. It takes the Account2 picked in step 1 from the "info" extra
 * and lets the user set a name, an opening balance, the account type and whether the account
 * counts toward the total balance. Dialogs opened from onClick write into the name label, the
 * balance field and the account's type, and saving reads the state back from those places.
 * onRightClick checks the name and inserts a UserAccount row, plus an AccountDetail row tied to
 * the new row id when the balance is non-zero. It then starts SyncUploadService, returns result 14
 * and finishes, which also closes step 1.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.database.AccountDao2;
import com.lanvolin.squirrelaccountbook.dialog.AccountModelSelectDialog;
import com.lanvolin.squirrelaccountbook.dialog.BalanceEditDialog;
import com.lanvolin.squirrelaccountbook.dialog.InputPlusDialog;
import com.lanvolin.squirrelaccountbook.model.Account2;
import com.lanvolin.squirrelaccountbook.myview.SwitchButton;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.repository.AccountDao;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 二级账户分类
 */
public class CreateUserAccountStap2Activity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, TitleBarView.OnRightClickListener {
    private LinearLayout nameLayout; // 账户名行
    private TextView nameText;// 账户名称
    private LinearLayout balanceLayout; // 记入余额
    private TextView balanceText; // 记入余额数字
    private LinearLayout typeLayout; // 账户类型
    private TextView typeText; // 账户类型名称
    private SwitchButton reckonSwitch; // 计入总余额

    /**
     * Template from step 1. Its image and image_s go into the new row, and its type can be
     * replaced through the type dialog.
     */
    private Account2 account; // 当前账户
    /**
     * Starts at 0. Any non-zero value, negative ones included, adds a 余额调整 detail row on save.
     */
    private double balance; // 余额调整

    private AccountDao accountManager = AccountDao.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_createuseraccount_stap2);

        initViews();

        loadAccount();
    }

    private void initViews() {
        setTitleBar("新建账户", 2, "完成");
        nameLayout = (LinearLayout) findViewById(R.id.createuseraccountstap2_lin_name);
        balanceLayout = (LinearLayout) findViewById(R.id.createuseraccountstap2_lin_yue);
        typeLayout = (LinearLayout) findViewById(R.id.createuseraccountstap2_lin_leixing);

        nameText = (TextView) findViewById(R.id.createuseraccountstap2_tv_name);
        balanceText = (TextView) findViewById(R.id.createuseraccountstap2_tv_yue);
        typeText = (TextView) findViewById(R.id.createuseraccountstap2_tv_leixing);

        reckonSwitch = (SwitchButton) findViewById(R.id.createuseraccountstap2_sb_jiruyue);

        nameLayout.setOnClickListener(this);
        balanceLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);

        reckonSwitch.setOnCheckedChangeListener(this);
        titleBar.setRightTextClickListener(this);
    }

    /**
     * 加载账户
     */
    private void loadAccount() {
        // Without the extra, the screen shows a toast and finishes, and onCreate still returns
        // normally afterwards.
        this.account = (Account2) getIntent().getSerializableExtra("info");
        if (account != null) {
            typeText.setText(getAccountTypeName(account.getType()));
        } else {
            showToast("账户有误");
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.createuseraccountstap2_sb_jiruyue:
                // Only shows a hint; saveAccount reads the switch state itself.
                if (!isChecked) {
                    showToast("此账户将不会计入总余额中");
                } else if (isChecked) {
                    showToast("总余额中将会包含此账户");
                }
                break;
        }
    }

    /**
     * 把账户类型数字转换为文本
     *
     * @param type 类型
     * @return 文本
     */
    private String getAccountTypeName(int type) {
        String text;
        // Codes 0 to 6 have names, and any other code falls back to 未知账户类型.
        switch (type) {
            case 0:
                text = "现金账户";
                break;
            case 1:
                text = "储蓄卡账户";
                break;
            case 2:
                text = "信用卡账户";
                break;
            case 3:
                text = "网络账户";
                break;
            case 4:
                text = "股票账户";
                break;
            case 5:
                text = "理财账户";
                break;
            case 6:
                text = "储值卡账户";
                break;
            default:
                text = "未知账户类型";
                break;
        }
        return text;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.createuseraccountstap2_lin_name:
                // 显示名称输入对话框
                InputPlusDialog.InputPlusConfig ipcConfig1 = new InputPlusDialog.InputPlusConfig();
                // The dialog caps input at 6 characters. The trimmed text shown in nameText is the
                // only place the name is kept until saveAccount reads it.
                ipcConfig1.setMaxLength(6);
                ipcConfig1.setEmptyMessage("账户名称不能为空哦亲");
                ipcConfig1.setOverflowMessage("账户名称最多为8个字");
                ipcConfig1.setHint("请输入新的账户名称");
                InputPlusDialog inputDialog = new InputPlusDialog(this, ipcConfig1);
                inputDialog.show();
                inputDialog.setListener(new InputPlusDialog.InputPlusListener() {
                    @Override
                    public void onTextEntered(String text) {
                        nameText.setText(text.trim());
                    }
                });
                break;
            case R.id.createuseraccountstap2_lin_yue:
                BalanceEditDialog dialog = new BalanceEditDialog(this);
                dialog.show();
                dialog.setListener(new BalanceEditDialog.OnAmountListener() {
                    @Override
                    public void onAmount(double amount) {
                        // The amount is kept as a double and displayed through formatMoney of its
                        // string form; for example, 12.5 is passed as "12.5".
                        balance = amount;
                        balanceText.setText(CommonUtils.formatMoney(balance + ""));
                    }
                });
                break;
            case R.id.createuseraccountstap2_lin_leixing:
                showAccountTypeDialog();
                break;
        }
    }

    /**
     * 显示账户类型选择对话框
     */
    private void showAccountTypeDialog() {
        // The dialog is given -1 as the current choice. The picked entry's name goes to the label
        // and only its type is copied into account, so the image fields from step 1 are kept.
        AccountModelSelectDialog dialog = new AccountModelSelectDialog(this, -1);
        dialog.show();

        dialog.setOnUserAccountSelectListener(new AccountModelSelectDialog.AccountModelSelectListener() {
            @Override
            public void onAccountSelected(Account2 account) {
                if (account == null) {
                    showToast("账户选择错误");
                } else {
                    typeText.setText(account.getName());
                    CreateUserAccountStap2Activity.this.account.setType(account.getType());
                }
            }
        });
    }

    /**
     * 标题栏右侧文本的事件监听
     */
    @Override
    public void onRightClick() {
        saveAccount();
    }

    /**
     * 保存账户
     */
    private void saveAccount() {
        // Two checks run before any insert: the label must no longer read 未命名, and existsName must
        // find no non-deleted account of this user with the trimmed name.
        if (nameText.getText().toString().trim().equals("未命名")) {
            showToast("请先输入账户名称吧亲~");
            return;
        } else if (existsName(nameText.getText().toString().trim())) {
            showToast("已存在此账户名，请换个名字吧~");
            return;
        }

        AccountDao2 dao = AccountDao2.getInstance();
        ContentValues values = new ContentValues();
        values.put("name", nameText.getText().toString().trim());
        values.put("userId", CommonUtils.getCurrentUserId());
        values.put("image", account.getImage());
        values.put("image_s", account.getImage_s());
        values.put("type", account.getType());
        // A checked switch stores 0 and an unchecked one stores 1.
        values.put("isReckon", reckonSwitch.isChecked() ? 0 : 1);
        values.put("isDel", 0);
        values.put("isUpdate", 0);
        values.put("localCreateTime", System.currentTimeMillis());
        values.put("updateTime", System.currentTimeMillis());
        values.put("updateState", 0);
        values.put("uuid", CommonUtils.generateUuid());
        values.put("accountIndex", -1);
        values.put("company", "");
        values.put("cardNumber", "");
        values.put("currency", "");
        // The row id returned by insert2 links the balance detail row to this account through
        // accountId.
        long accountId = dao.insert2("UserAccount", values);

        // For example, an opening balance of 100 adds a type 6 row with money
        // formatMoney("100.0"), dated at the start of today, with textInfo 账户余额默认设置为[100.0]元.
        if (balance != 0) {
            ContentValues detailValues = new ContentValues();
            detailValues.put("accountId", accountId);
            detailValues.put("type", 6);
            detailValues.put("userId", CommonUtils.getCurrentUserId());
            detailValues.put("bindId", generateBindId());
            detailValues.put("bindName", "余额调整");
            detailValues.put("money", CommonUtils.formatMoney(balance + ""));
            detailValues.put("localCreateTime", CommonUtils.getTodayStartMillis());
            detailValues.put("textInfo", "账户余额默认设置为[" + balance + "]元");
            detailValues.put("localImagePath", "");
            detailValues.put("remoteImagePath", "");
            detailValues.put("isDel", 0);
            detailValues.put("isUpdate", 0);
            detailValues.put("updateTime", System.currentTimeMillis());
            detailValues.put("updateState", 0);
            detailValues.put("uuid", CommonUtils.generateUuid());
            dao.insert2("AccountDetail", detailValues);
        }


        showToast("新建账户成功");

        // Result 14 is what CreateUserAccountStap1Activity waits for before closing itself as
        // well.
        setResult(14);
        // 开始上传
        startService(new Intent(this, SyncUploadService.class));
        finish();
    }

    /**
     * 判断此名称在此用户下是否已存在
     *
     * @param name 账户名称
     * @return 是否已存在
     */
    private boolean existsName(String name) {
        String sql = "select name from UserAccount where isDel=0 and userId=" + CommonUtils.getCurrentUserId() + " and name=?";
        // The name is bound as a query argument. moveToFirst is true when at least one matching
        // row exists, and the cursor is closed before the result is returned.
        Cursor cursor = database.rawQuery2(sql, new String[]{name});
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    @Override
    public void onSuccess(int requestCode, JSONObject jsonObject) {
        // Beyond the base handling, only the response's string form is passed to
        // CommonUtils.ignoreText.
        super.onSuccess(requestCode, jsonObject);
        CommonUtils.ignoreText(jsonObject.toString());
    }

    /**
     * 产生bindid
     */
    public int generateBindId() {
        // Formats the current time as MMddHHmmss and parses it as an int; for example,
        // "0305090702" gives 305090702. The largest possible value, 1231235959, fits in an int.
        return Integer.parseInt(new SimpleDateFormat("MMddHHmmss").format(new Date()));
    }
}
