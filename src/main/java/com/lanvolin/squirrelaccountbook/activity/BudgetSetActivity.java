/*
 * Lets the user set the budget amount for the current account book on a monthly, quarterly or
 * yearly cycle. On creation it reads the book's current budget type, asks BudgetManager for the
 * budget of that type covering the current time and shows its amount. Picking another cycle from
 * the dialog reloads the form the same way. The title bar's confirm action validates the amount,
 * inserts a new BookBudget row or updates the loaded one, writes the chosen type to the
 * ACCOUNTBOOK row, re-selects the book in MeApplication, starts the upload sync service and
 * closes.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.database.BudgetManager;
import com.lanvolin.squirrelaccountbook.dialog.BudgetTypeSelectDialog;
import com.lanvolin.squirrelaccountbook.interfaces.TypedCallbacks;
import com.lanvolin.squirrelaccountbook.model.BudgetInfo;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 预算设置
 *
 */
public class BudgetSetActivity extends BaseActivity implements View.OnClickListener, TitleBarView.OnRightClickListener {

    private LinearLayout cycleLayout;
    private AppCompatTextView cycleText;
    private TextInputEditText amountInput;
    private AppCompatTextView hintText;
    private ImageView moreIcon;

    /**
     * Budget row loaded by showBudget for the shown cycle. Null means none exists yet, which makes
     * onRightClick insert a row instead of updating one.
     */
    private BudgetInfo budget;
    /**
     * Cycle code: 0 monthly, 1 quarterly, 2 yearly, 3 permanent, matching parseCycleType and
     * getCycleName.
     */
    private int budgetType;


    private BudgetManager budgetManager = BudgetManager.getInstance();

    /**
     * Labels offered in the cycle dialog. The permanent label is not among them, so the dialog
     * only switches among types 0 to 2.
     */
    private List<String> cycleOptions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_setbudget);
        setTitleBar("预算设置",2,"确定");
        // initViews must run before initData, because showBudget writes into the views that
        // initViews looks up.
        initViews();
        initData();
    }

    private void initData() {
        cycleOptions.add("每月");
        cycleOptions.add("每季度");
        cycleOptions.add("每年");

        // Starts from the cycle stored on the current book, so MeApplication.currentBook must be
        // set before this screen opens.
        budgetType = MeApplication.currentBook.getBookCurrentBudgetType();

        showBudget(budgetType);

    }

    private void initViews() {
        amountInput = (TextInputEditText) findViewById(R.id.setbudget_et_jine);
        cycleLayout = (LinearLayout) findViewById(R.id.setbudget_lin_zhouqi);
        cycleText = (AppCompatTextView) findViewById(R.id.setbudget_tv_zhouqi);
        hintText = (AppCompatTextView) findViewById(R.id.setbudget_tv_hint);
        moreIcon = (ImageView) findViewById(R.id.setbudget_iv_gengduo);
        titleBar.setRightTextClickListener(this);
        cycleLayout.setOnClickListener(this);
    }

    /**
     * Refreshes the form for one cycle type: looks up that type's budget covering the current
     * moment, sets the cycle label and hint, and fills in the amount or clears it when no budget
     * exists. It also replaces the budget field, so a later save targets this type's row.
     */
    private void showBudget(int type) {
        budget = budgetManager.findBudget(type, Calendar.getInstance());
        cycleText.setText(getCycleName(type));
        hintText.setText(getCycleName(type) + "预算金额");
        if (budget != null) {
            amountInput.setText(CommonUtils.formatMoney("" + budget.getBudget()));
        } else {
            amountInput.setText("");
        }
        // The more arrow is shown only for switchable cycles. For type 3 it is hidden, which
        // matches onClick opening no dialog in that case.
        if (type == 0 || type == 1 || type == 2) {
            moreIcon.setVisibility(View.VISIBLE);
        }else {
            moreIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Saves the form. Checks run in order: empty, not a number, zero or negative, above 99999999;
     * each failure shows a toast and returns without writing. For example, "0.00" parses to 0 and
     * is rejected, while "150" passes.
     */
    @Override public void onRightClick() {
        String amount = amountInput.getText().toString();
        if (CommonUtils.isEmpty(amount)) {
            showToast("预算金额不能为空~");
            return;
        }
        double parsedAmount;
        try {
            parsedAmount = Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            showToast("预算金额格式不正确~");
            return;
        }
        if (parsedAmount <= 0) {
            showToast("预算不能为0~");
            return;
        }
        if (Double.parseDouble(amount) > 99999999) {
            showToast("预算金额太大了亲~");
            return;
        }
        // The type is read back from the shown label, so it reflects the last cycle displayed. An
        // unknown label gives -1 and is rejected just below.
        budgetType = parseCycleType(cycleText.getText().toString().trim());

        if (!(budgetType == 0 || budgetType == 1 || budgetType == 2 || budgetType == 3)) {
            showToast("预算类型选择错误~");
            return;
        }

        ContentValues values;
        // New row: the period bounds come from BudgetManager's current period for this type,
        // updateState is 0 and a fresh uuid is generated.
        if (budget == null) {
            values = new ContentValues();
            values.put("userId",CommonUtils.getCurrentUserId());
            values.put("bookId", MeApplication.currentBook.get_id());
            values.put("budgetType", budgetType);
            values.put("budget", CommonUtils.formatMoney(amount));
            values.put("budgetStartTime", budgetManager.getCurrentPeriodRange(budgetType)[0]);
            values.put("budgetEndTime", budgetManager.getCurrentPeriodRange(budgetType)[1]);
            values.put("isDel", 0);
            values.put("isUpdate", 0);
            values.put("localCreateTime", System.currentTimeMillis());
            values.put("updateTime", System.currentTimeMillis());
            values.put("updateState", 0);
            values.put("uuid", CommonUtils.generateUuid());
            database.insert2("BookBudget", values);
            showToast("设置成功");
        } else {
            // Existing row: only owner, type, amount and update markers are written, and its
            // period bounds stay as they were. updateState is 1 here, against 0 on insert.
            values = new ContentValues();
            values.put("userId",CommonUtils.getCurrentUserId());
            values.put("bookId", MeApplication.currentBook.get_id());
            values.put("budgetType", budgetType);
            values.put("budget", CommonUtils.formatMoney(amount));
            values.put("isUpdate", 0);
            values.put("updateTime", System.currentTimeMillis());
            values.put("updateState", 1);
            database.update2("BookBudget", values, "_id=?", new String[]{""+budget.get_id()});
            showToast("设置成功");
        }
        //update accountBook
        values = new ContentValues();
        // Stores the chosen type on the book; initData reads it back, so the next visit opens on
        // this cycle.
        values.put("bookCurrentBudgetType", budgetType);
        values.put("isUpdate", 0);
        values.put("updateTime", System.currentTimeMillis());
        values.put("updateState", 1);
        database.update2("ACCOUNTBOOK", values, "_id=?", new String[]{""+MeApplication.currentBook.get_id()});
        // Re-selects the current book by its id after its row was rewritten above.
        MeApplication.getInstance().switchBook(MeApplication.currentBook.get_id());
        // Starts the upload service only after both database writes have been made.
        startService(new Intent(this, SyncUploadService.class));
        finish();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setbudget_lin_zhouqi:
                // The dialog is offered only while the current type is 0 to 2. For a permanent
                // budget, tapping the cycle row does nothing.
                if (budgetType == 0
                        || budgetType == 1
                        || budgetType == 2) {
                    BudgetTypeSelectDialog dialog = new BudgetTypeSelectDialog(this,
                            cycleOptions, cycleText.getText().toString().trim());
                    dialog.show();
                    dialog.setOnItemSelectListener(new TypedCallbacks.ValueListener<String>() {
                        @Override
                        public void accept(String s) {
                            // Maps the picked label back to a type, logs one event per cycle and
                            // reloads the form for that type. budgetType is left unchanged here;
                            // onRightClick recomputes it from the label.
                            int type = parseCycleType(s);
                            if(type == 0){
                                trackEvent("monthbudget");
                            }else  if(type == 1){
                                trackEvent("quarterbudget");
                            }else if(type == 2){
                                trackEvent("yearbudget");
                            }
                            showBudget(type);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Maps a label to its cycle code. Any other text, including the "error" label from
     * getCycleName, yields -1.
     */
    private int parseCycleType(String name) {
        int type;
        switch (name) {
            case "每月":
                type = 0;
                break;
            case "每季度":
                type = 1;
                break;
            case "每年":
                type = 2;
                break;
            case "永久":
                type = 3;
                break;
            default:
                type = -1;
                break;
        }
        return type;
    }

    /**
     * Inverse of parseCycleType. Codes outside 0 to 3 give "error", which then fails the type
     * check on save.
     */
    private String getCycleName(int type) {
        String name;
        switch (type) {
            case 0:
                name = "每月";
                break;
            case 1:
                name = "每季度";
                break;
            case 2:
                name = "每年";
                break;
            case 3:
                name = "永久";
                break;
            default:
                name = "error";
                break;
        }
        return name;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
