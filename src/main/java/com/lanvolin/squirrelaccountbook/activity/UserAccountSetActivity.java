/*
 * Lets the user edit one stored account, found by the "accountId" intent extra, and shows its
 * name, type label, total balance and a switch for whether it counts toward the total balance.
 * Name, type and switch edits change only the in-memory Account2, and a new balance is only
 * remembered, until the title bar's right button calls saveChanges. saveChanges writes the
 * UserAccount row and, if a different balance was entered, adds an AccountDetail row for the
 * difference. Deletion first checks for related rows and for this being the last account, then
 * asks for confirmation and marks the row deleted. Save and delete both start SyncUploadService,
 * set result code 14 or 15, and finish.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.Account2;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.database.AccountDao2;
import com.lanvolin.squirrelaccountbook.repository.AccountDao;
import com.lanvolin.squirrelaccountbook.dialog.AccountModelSelectDialog;
import com.lanvolin.squirrelaccountbook.dialog.BalanceEditDialog;
import com.lanvolin.squirrelaccountbook.dialog.InputPlusDialog;
import com.lanvolin.squirrelaccountbook.myview.SwitchButton;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UserAccountSetActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TitleBarView.OnRightClickListener {

    private LinearLayout nameLayout, balanceLayout, typeLayout;
    private TextView nameText, balanceText, typeText;
    private Button deleteButton;
    private SwitchButton reckonSwitch;
    /**
     * oldBalance is the total read in loadAccount, and newBalance is only meaningful once
     * balanceEdited is true.
     */
    private double oldBalance, newBalance;
    private boolean balanceEdited = false;
    /**
     * Reads go through this AccountDao, while saveChanges and markDeleted write through
     * AccountDao2.
     */
    private AccountDao accountManager = AccountDao.getInstance();
    /**
     * Set in loadAccount; if the lookup returns null the activity finishes, so the handlers below
     * dereference it without a check.
     */
    private Account2 account = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_useraccount_set);
        initViews();
        // Runs after initViews because it fills the views that initViews looks up.
        loadAccount();
    }

    private void initViews() {
        setTitleBar("设置账户", 2, "完成");
        nameLayout = (LinearLayout) findViewById(R.id.useraccountset_lin_name);
        balanceLayout = (LinearLayout) findViewById(R.id.useraccountset_lin_yue);
        typeLayout = (LinearLayout) findViewById(R.id.useraccountset_lin_leixing);
        nameText = (TextView) findViewById(R.id.useraccountset_tv_name);
        balanceText = (TextView) findViewById(R.id.useraccountset_tv_yue);
        typeText = (TextView) findViewById(R.id.useraccountset_tv_leixing);
        reckonSwitch = (SwitchButton) findViewById(R.id.useraccountset_sb_jiruyue);
        deleteButton = (Button) findViewById(R.id.useraccountset_btn_del);
        nameLayout.setOnClickListener(this);
        balanceLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        reckonSwitch.setOnCheckedChangeListener(this);
        titleBar.setRightTextClickListener(this);
    }

    private void loadAccount() {
        // A missing extra gives -1, and a lookup that returns null takes the else branch below.
        int accountId = getIntent().getIntExtra("accountId", -1);
        account = accountManager.getUserAccount(accountId);
        if (account != null) {
            // The flag is inverted against the switch: isReckon 0 means counted in the total and
            // shows checked, and any other value shows unchecked.
            if (account.getIsReckon() == 0) {
                reckonSwitch.setChecked(true);
            } else {
                reckonSwitch.setChecked(false);
            }
            nameText.setText(account.getName());
            typeText.setText(getTypeName(account.getType()));
            // getTotalBalance yields a String; parseDouble throws on text that is not a number.
            oldBalance = Double.parseDouble(accountManager.getTotalBalance(account.get_id()));
            // Concatenating with "" turns the double into its Java string form, e.g. 12.5 becomes
            // "12.5", before formatMoney formats it.
            balanceText.setText(CommonUtils.formatMoney(oldBalance + ""));
        } else {
            showToast("账户有误");
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.useraccountset_sb_jiruyue:
                // Only a real transition changes the flag: unchecking when isReckon is 0 sets 1,
                // and checking when it is 1 sets 0. A switch state that already matches the stored
                // flag shows no toast and changes nothing. The change stays in memory until
                // saveChanges.
                if (!isChecked && account.getIsReckon() == 0) {
                    showToast("此账户将不会计入总余额中");
                    account.setIsReckon(1);
                } else if (isChecked && account.getIsReckon() == 1) {
                    showToast("总余额中将会包含此账户");
                    account.setIsReckon(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps type codes 0 to 6 to display names; any other code gets the unknown-type label instead
     * of failing.
     */
    private String getTypeName(int type) {
        String str;
        switch (type) {
            case 0:
                str = "现金账户";
                break;
            case 1:
                str = "储蓄卡账户";
                break;
            case 2:
                str = "信用卡账户";
                break;
            case 3:
                str = "网络账户";
                break;
            case 4:
                str = "股票账户";
                break;
            case 5:
                str = "理财账户";
                break;
            case 6:
                str = "储值卡账户";
                break;
            default:
                str = "未知账户类型";
                break;
        }
        return str;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.useraccountset_lin_name:
                // The entered name updates only the label and the in-memory account, and is
                // written in saveChanges.
                InputPlusDialog.InputPlusConfig config = new InputPlusDialog.InputPlusConfig();
                config.setMaxLength(6);
                config.setEmptyMessage("账户名称不能为空哦亲");
                config.setOverflowMessage("账户名称最多为8个字");
                config.setHint("请输入新的账户名称");
                InputPlusDialog inputDialog = new InputPlusDialog(this, config);
                inputDialog.show();
                inputDialog.setListener(new InputPlusDialog.InputPlusListener() {
                    @Override
                    public void onTextEntered(String text) {
                        nameText.setText(text);
                        account.setName(text);
                    }
                });
                break;
            case R.id.useraccountset_lin_yue:
                BalanceEditDialog balanceDialog = new BalanceEditDialog(this);
                balanceDialog.show();
                balanceDialog.setListener(new BalanceEditDialog.OnAmountListener() {
                    @Override
                    public void onAmount(double balance) {
                        // newBalance is only remembered here, and balanceEdited marks that a
                        // balance was entered, so saveChanges also records an entered 0.
                        newBalance = balance;
                        balanceEdited = true;
                        balanceText.setText(CommonUtils.formatMoney(newBalance + ""));
                    }
                });
                break;
            case R.id.useraccountset_lin_leixing:
                showTypeDialog();
                break;
            // Checks run in this order: related records block deletion first, then the
            // last-account rule, and only then the confirmation dialog.
            case R.id.useraccountset_btn_del:
                if (hasRelatedRecords()) {
                    new AlertDialog.Builder(UserAccountSetActivity.this)
                            .setTitle("松鼠记账")
                            .setMessage("此账户下含有关联的账目和账单数据，请删除后重试！")
                            .setPositiveButton("知道了", null)
                            .create()
                            .show();
                } else if (isOnlyAccount()) {
                    new AlertDialog.Builder(UserAccountSetActivity.this)
                            .setTitle("松鼠记账")
                            .setMessage("这是您唯一的账户，不能被删除~")
                            .setPositiveButton("知道了", null)
                            .create()
                            .show();
                } else {
                    new AlertDialog.Builder(UserAccountSetActivity.this)
                            .setTitle("松鼠记账")
                            .setMessage("您将要删除此账户，并且不可恢复，您确定吗？")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // markDeleted writes the row before SyncUploadService is
                                    // started, then result code 15 is set and the activity
                                    // finishes.
                                    markDeleted();
                                    startService(new Intent(UserAccountSetActivity.this,
                                            SyncUploadService.class));
                                    setResult(15);
                                    MeApplication.getInstance().stopListening();
                                    finish();
                                    showToast("删除成功！");
                                }
                            })
                            .create()
                            .show();
                }
                break;
        }
    }

    private void showTypeDialog() {
        // The dialog gets this account's id; a selection copies only its type into this account
        // and shows its name as the type label.
        AccountModelSelectDialog dialog = new AccountModelSelectDialog(UserAccountSetActivity.this, account.get_id());
        dialog.show();
        dialog.setOnUserAccountSelectListener(new AccountModelSelectDialog.AccountModelSelectListener() {
            @Override
            public void onAccountSelected(Account2 account1) {
                // A null selection leaves the type unchanged and only shows a toast.
                if (account1 == null) {
                    showToast("账户选择错误");
                } else {
                    typeText.setText(account1.getName());
                    account.setType(account1.getType());
                }
            }
        });
    }

    @Override
    public void onRightClick() {
        // saveChanges writes synchronously, so the local rows already hold the edits when the sync
        // service starts; result code 14 marks a save.
        saveChanges();
        MeApplication.getInstance().stopListening();
        startService(new Intent(this, SyncUploadService.class));
        setResult(14);
        finish();
        showToast("保存成功！");
    }


    /**
     * [保存更改到本地]
     */
    private void saveChanges() {
        // The UserAccount row is updated by _id with isUpdate 0, updateState 1 and the current
        // time, along with the edited fields.
        AccountDao2 accountDao = AccountDao2.getInstance();
        ContentValues cv = new ContentValues();
        cv.put("name", account.getName());
        cv.put("type", account.getType());
        cv.put("isReckon", account.getIsReckon());
        cv.put("isUpdate", 0);
        cv.put("updateTime", System.currentTimeMillis());
        cv.put("updateState", 1);
        accountDao.update2("UserAccount", cv, "_id=?", new String[]{account.get_id() + ""});
        //如果更改账户余额，则生成一条余额调整的记账单
        if (balanceEdited && newBalance != oldBalance) {
            double money = newBalance - oldBalance;
            ContentValues cv2 = new ContentValues();
            cv2.put("accountId", account.get_id());
            cv2.put("type", 6);
            cv2.put("userId", CommonUtils.getCurrentUserId());
            cv2.put("bindId", generateBindId());
            cv2.put("bindName", "余额调整");
            cv2.put("money", CommonUtils.formatMoney(money + ""));
            // The detail row is dated with getTodayStartMillis, while updateTime holds the current
            // time.
            cv2.put("localCreateTime", CommonUtils.getTodayStartMillis());
            cv2.put("textInfo", "账户余额由[" + oldBalance + "]元调整为[" + newBalance + "]元");
            cv2.put("localImagePath", "");
            cv2.put("remoteImagePath", "");
            cv2.put("isDel", 0);
            cv2.put("isUpdate", 0);
            cv2.put("updateTime", System.currentTimeMillis());
            // updateState is 0 on this new row, 1 on the account update above and 2 on a deletion.
            cv2.put("updateState", 0);
            cv2.put("uuid", CommonUtils.generateUuid());
            accountDao.insert2("AccountDetail", cv2);
        }
    }

    /**
     * [删除该账户]
     */
    private void markDeleted() {
        // Soft delete: the row stays in UserAccount with isDel 1, and the updateState 2 value
        // marks it as deleted.
        AccountDao2 accountDao = AccountDao2.getInstance();
        ContentValues cv = new ContentValues();
        cv.put("isDel", 1);
        cv.put("isUpdate", 0);
        cv.put("updateTime", System.currentTimeMillis());
        cv.put("updateState", 2);//删除标记
        accountDao.update2("UserAccount", cv, "_id=?", new String[]{account.get_id() + ""});
    }

    public int generateBindId() {
        // The month-day-time text is parsed as an int, so a leading zero is dropped: 15 March
        // 14:30:05 gives "0315143005", i.e. 315143005. The largest value, 1231235959, fits in an
        // int, and two calls within the same second return the same id.
        return Integer.parseInt(new SimpleDateFormat("MMddHHmmss").format(new Date()));
    }


    /**
     * [检测是否有关联的数据，删除账户之前先检测此账号下是否有关联的账目和账单信息]
     */
    private boolean hasRelatedRecords() {
        boolean hasRelatedRecords = false;
        int count = 0;

        // Checks ACCOUNT, then AccountDetail, then AUTOACCOUNT for undeleted rows of this account
        // and the current user, and stops at the first non-zero count. count(*) returns one row,
        // so the loop keeps that value; a null cursor leaves count at 0.
        String accountSql = "select count(*) from ACCOUNT where accountId=" + account.get_id() + " and userId=" + CommonUtils.getCurrentUserId() + " and isDel=0";
        Cursor accountCursor = database.rawQuery2(accountSql, null);
        if (accountCursor != null) {
            while (accountCursor.moveToNext()) {
                int count1 = accountCursor.getInt(0);
                count = count1;
            }
            accountCursor.close();
        }
        if (count != 0) {
            hasRelatedRecords = true;
        } else {
            String detailSql = "select count(*) from AccountDetail where accountId=" + account.get_id() + " and userId=" + CommonUtils.getCurrentUserId() + " and isDel=0";
            Cursor detailCursor = database.rawQuery2(detailSql, null);
            if (detailCursor != null) {
                while (detailCursor.moveToNext()) {
                    int count2 = detailCursor.getInt(0);
                    count = count2;
                }
                detailCursor.close();
            }
            if (count != 0) {
                hasRelatedRecords = true;
            } else {
                String autoSql = "select count(*) from AUTOACCOUNT where accountId=" + account.get_id() + " and userId=" + CommonUtils.getCurrentUserId() + " and isDel=0";
                Cursor autoCursor = database.rawQuery2(autoSql, null);
                if (autoCursor != null) {
                    while (autoCursor.moveToNext()) {
                        int count3 = autoCursor.getInt(0);
                        count = count3;
                    }
                    autoCursor.close();
                }
                if (count != 0) {
                    hasRelatedRecords = true;
                }
            }
        }
        return hasRelatedRecords;
    }

    /**
     * [是否为唯一一个账户]
     */
    private boolean isOnlyAccount() {
        boolean isOnly = false;
        // Counts the current user's undeleted accounts; only a count of exactly 1 returns true,
        // and 0 returns false.
        String sql = "select count(*) from UserAccount where userId=" + CommonUtils.getCurrentUserId() + " and isDel=0";
        int count = 0;
        Cursor cursor = database.rawQuery2(sql, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        if (count == 1) {
            isOnly = true;
        }
        return isOnly;
    }
}
