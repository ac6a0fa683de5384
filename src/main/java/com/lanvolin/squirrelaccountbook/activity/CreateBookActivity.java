/*
 * Builds a new account book from choices the user makes on this screen, then saves it together
 * with its category list and a budget row. The dialogs write their picks into TextViews, and the
 * template picker activity returns modelType and modelId through onActivityResult. When the
 * title-bar right action is pressed, those texts and fields are read, validated and inserted on a
 * new thread. Success switches the app to the new book and starts two upload services; each
 * failure shows the message from the Throwable.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import rx.schedulers.Schedulers;
import rx.Subscriber;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.database.BookDao;
import com.lanvolin.squirrelaccountbook.database.CategoryDao;
import com.lanvolin.squirrelaccountbook.database.BudgetManager;
import com.lanvolin.squirrelaccountbook.dialog.AddAccountBookDialog;
import com.lanvolin.squirrelaccountbook.dialog.AmountEditDialog;
import com.lanvolin.squirrelaccountbook.dialog.BudgetTypeSelectDialog;
import com.lanvolin.squirrelaccountbook.interfaces.TypedCallbacks;
import com.lanvolin.squirrelaccountbook.model.CodeText;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.synchronous.AppUploadService;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.Arrays;

public class CreateBookActivity extends BaseActivity implements View.OnClickListener, TitleBarView.OnRightClickListener {
    private LinearLayout nameLayout;
    private LinearLayout templateLayout;
    private LinearLayout amountLayout;
    private LinearLayout typeLayout;
    private LinearLayout periodLayout;
    private TextView nameText;
    private TextView amountText;
    private TextView templateText;
    private TextView typeText;
    private TextView periodText;
    private TextView hintText;
    /**
     * Used for the name-availability check, both when the name is entered and again when saving.
     */
    private BookDao bookDao = BookDao.getInstance();
    /**
     * -1 means no template has been returned yet, and validation rejects it.
     */
    private int modelType = -1;
    /**
     * Picks which template's categories are copied into the new book.
     */
    private int modelId = -1;
    /**
     * Only shown in the template row.
     */
    private String modelName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createbook);
        setTitleBarText("新建账本", 1);
        bindViews();
    }

    private void bindViews() {
        nameLayout = findViewById(R.id.createbook_lin_name);
        templateLayout = findViewById(R.id.createbook_lin_moban);
        amountLayout = findViewById(R.id.createbook_lin_jine);
        typeLayout = findViewById(R.id.createbook_lin_leixing);
        periodLayout = findViewById(R.id.createbook_lin_zhouqi);
        hintText = findViewById(R.id.createbook_tv_hint);
        nameText = findViewById(R.id.createbook_tv_name);
        amountText = findViewById(R.id.createbook_tv_jine);
        templateText = findViewById(R.id.createbook_tv_moban);
        typeText = findViewById(R.id.createbook_tv_leixing);
        periodText = findViewById(R.id.createbook_tv_zhouqi);
        nameLayout.setOnClickListener(this);
        templateLayout.setOnClickListener(this);
        amountLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        periodLayout.setOnClickListener(this);
        titleBar.setRightTextClickListener(this);
    }

    @Override
    public void onRightClick() {
        // Both subscriber end callbacks hide this again.
        showLoading("正在新建账本...");
        rx.Observable<Integer> observable = rx.Observable.create(new rx.Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> emitter) {
                // The values are read from the views inside call, which runs on the new thread.
                // The checks run in order and the first failure emits its message as the error.
                String bookName = nameText.getText().toString().trim();
                String bookBudget = amountText.getText().toString().trim();
                int newBookId;//新建账本id
                if (CommonUtils.isEmpty(bookName)) {
                    emitter.onError(new Throwable("请输入账本名称..."));
                    emitter.onCompleted();
                } else if (bookName.equals("点击输入账本名称")) {
                    emitter.onError(new Throwable("请输入账本名称..."));
                    emitter.onCompleted();
                } else if (!bookDao.isBookNameAvailable(bookName)) {
                    emitter.onError(new Throwable("当前账本名称已存在，请输入其他名称"));
                    emitter.onCompleted();
                } else if (CommonUtils.isEmpty(bookBudget)) {
                    emitter.onError(new Throwable("预算金额不能为空..."));
                    emitter.onCompleted();
                } else if (Double.parseDouble(bookBudget) == 0) {
                    emitter.onError(new Throwable("预算金额不能为0"));
                    emitter.onCompleted();
                } else if (Double.parseDouble(bookBudget) < 0) {
                    emitter.onError(new Throwable("预算金额不能为负数"));
                    emitter.onCompleted();
                } else if (Double.parseDouble(bookBudget) > 99999999) {
                    emitter.onError(new Throwable("预算金额太大了亲~"));
                    emitter.onCompleted();
                } else if (modelType == -1) {
                    emitter.onError(new Throwable("账本模板选择有误"));
                    emitter.onCompleted();
                } else if (typeText.getText().toString().equals("请选择")) {
                    emitter.onError(new Throwable("请选择预算类型"));
                    emitter.onCompleted();
                } else {
                    int bookBudgetType=-1;//账本预算类型
                    // The budget type comes from the type text and from whether the period row is
                    // showing. If the row is hidden, only "永久预算" gives 1. If it is showing, a
                    // period is required and only "周期预算" gives 0. Anything else stays -1.
                    if (periodLayout.getVisibility() == View.GONE) {
                        if (typeText.getText().toString().equals("永久预算")) {
                            bookBudgetType = 1;
                        } else {
                            bookBudgetType = -1;
                        }
                    } else {
                        if (periodText.getText().toString().equals("请选择")) {
                            emitter.onError(new Throwable("请选择预算周期"));
                            emitter.onCompleted();
                            // The return is needed because this branch is nested inside the final
                            // else. Without it, execution would fall through to the insert with no
                            // period chosen.
                            return;
                        } else {
                            if (typeText.getText().toString().equals("周期预算")) {
                                bookBudgetType = 0;
                            } else {
                                bookBudgetType = -1;
                            }
                        }

                    }
                    // This catches a type text that does not match the period row's visibility.
                    if (bookBudgetType == -1) {
                        emitter.onError(new Throwable("预算类型选择有误"));
                        emitter.onCompleted();
                    } else {
                        ContentValues value = new ContentValues();
                        value.put("name", bookName);
                        value.put("userId", CommonUtils.getCurrentUserId());
                        value.put("createTime", System.currentTimeMillis());
                        value.put("isDel", 0);
                        value.put("isUpdate", 0);
                        value.put("updateTime", System.currentTimeMillis());
                        value.put("updateState", 0);
                        value.put("uuid", CommonUtils.generateUuid());
                        value.put("bookIndex", -1);
                        value.put("type", 1);
                        value.put("modelType",modelType);
                        value.put("bookBudgetType", bookBudgetType);
                        // A permanent budget stores 3. A periodic budget stores the period code,
                        // so picking "每季度" gives 1.
                        value.put("bookCurrentBudgetType", bookBudgetType==0?periodToType(periodText.getText().toString()):3);
                        // The row id is cast to int. insert2's -1 means the insert failed, and
                        // then no categories or budget are written.
                        newBookId = (int) database.insert2("ACCOUNTBOOK", value);
                        if (newBookId == -1) {
                            emitter.onError(new Throwable("新建账本错误..."));
                            emitter.onCompleted();
                        } else {
                            // Categories get indices 0, 1, 2… in the order getBookCategories
                            // returns them for the template, and each row is linked to the new
                            // book id.
                            int sortNum = 0;//分类排序num
                            for (CodeText category : CategoryDao.getInstance().getBookCategories(modelId)) {
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("bookId", newBookId);
                                contentValues.put("categoryId", category.getCode());
                                contentValues.put("userId", CommonUtils.getCurrentUserId());
                                contentValues.put("uuid", CommonUtils.generateUuid());
                                contentValues.put("isUpdate", 0);
                                contentValues.put("updateTime", System.currentTimeMillis());
                                contentValues.put("updateState", 0);
                                contentValues.put("categoryIndex", sortNum);
                                database.insert2("BOOKCATEGORY", contentValues);
                                sortNum++;
                            }

                            // This is called after all category rows exist and is keyed by the new
                            // id and the book's uuid.
                            database.saveCategoryOrder(newBookId,value.getAsString("uuid"));
                            ContentValues budget = new ContentValues();//创建账本预算
                            budget.put("userId", CommonUtils.getCurrentUserId());
                            budget.put("bookId", newBookId);
                            // Uses the same derivation as bookCurrentBudgetType, so the budget row
                            // and the book agree.
                            budget.put("budgetType", bookBudgetType==0?periodToType(periodText.getText().toString()):3);
                            // The amount is stored in formatMoney's format, not as the raw text.
                            budget.put("budget", CommonUtils.formatMoney(bookBudget));
                            // Index 0 of the range for this budget type is the start and index 1
                            // is the end; the method is called once for each.
                            budget.put("budgetStartTime", BudgetManager.getInstance().getCurrentPeriodRange(budget.getAsInteger("budgetType"))[0]);
                            budget.put("budgetEndTime", BudgetManager.getInstance().getCurrentPeriodRange(budget.getAsInteger("budgetType"))[1]);
                            budget.put("isDel", 0);
                            budget.put("isUpdate", 0);
                            budget.put("localCreateTime", System.currentTimeMillis());
                            budget.put("updateTime", System.currentTimeMillis());
                            budget.put("updateState", 0);
                            budget.put("uuid", CommonUtils.generateUuid());
                            database.insert2("BookBudget", budget);
                            // This is emitted only after the book insert returned a real id.
                            emitter.onNext(newBookId);
                            emitter.onCompleted();
                        }
                    }

                }
            }
        });
        // The inserts run on a fresh thread and the callbacks run on the main thread so they can
        // update the UI.
        observable.subscribeOn(Schedulers.newThread()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {
                // onError ends the stream without onCompleted, so both callbacks hide the loading
                // view.
                hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                // Shows the validation or insert message carried by the Throwable.
                showToast(e.getMessage());
            }

            @Override
            public void onNext(Integer integer) {
                if (integer != -1) {
                    // Makes the new book current, then starts both upload services before closing.
                    MeApplication.getInstance().switchBook(integer);
                    showToast("新账本添加成功!");
                    startService(new Intent(CreateBookActivity.this, SyncUploadService.class));
                    // AppUploadService receives an int array under the "id" extra.
                    startService(new Intent(CreateBookActivity.this, AppUploadService.class).putExtra("id", new int[]{2260}));
                    finish();
                } else {
                    showToast("新账本添加失败!");
                }
            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.createbook_lin_name:

                pickBookName();
                break;
            case R.id.createbook_lin_jine:

                pickAmount();
                break;
            case R.id.createbook_lin_moban:
                // Request code 14 opens the template picker and passes the current modelType under
                // an empty extra key.
                startActivityForResult(new Intent(CreateBookActivity.this, AddBookActivity.class).putExtra("", modelType), 14);
                break;
            case R.id.createbook_lin_leixing:

                pickBudgetType();
                break;
            case R.id.createbook_lin_zhouqi:

                pickPeriod();

                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This matches on the result code, not the request code, so the picker must return 14 for
        // a pick to be applied.
        if (resultCode == 14) {
            modelName = data.getStringExtra("modelName");
            modelType = data.getIntExtra("modelType", -1);
            modelId = data.getIntExtra("modelId", -1);
            // A -1 type leaves the template row unchanged, so saving will still fail the template
            // check.
            if (modelType != -1) {
                templateText.setText(modelName);
            } else {
                showToast("模板选择错误");
            }
        }
    }

    /**
     * Maps the period label to a type code: "每月"→0, "每季度"→1, "每年"→2, and any other text, including
     * "请选择", gives -1.
     */
    private int periodToType(String date) {
        int type = 0;
        switch (date) {
            case "每月":
                type = 0;
                break;
            case "每季度":
                type = 1;
                break;
            case "每年":
                type = 2;
                break;
            default:
                type = -1;
                break;
        }
        return type;

    }

    /**
     * A name that is already taken is refused here and never reaches nameText. Saving checks
     * availability again.
     */
    private void pickBookName() {
        AddAccountBookDialog addBookDialog = new AddAccountBookDialog(this, 0);
        addBookDialog.show();
        addBookDialog.setListener(new AddAccountBookDialog.NameInputListener() {
            @Override
            public void onNameEntered(String name) {
                if (!bookDao.isBookNameAvailable(name)) {
                    showToast("此名称账本已存在，请输入其他名称");
                } else {
                    nameText.setText(name);
                }
            }
        });
    }

    /**
     * The amount is stored as formatted text and parsed again with Double.parseDouble when saving.
     */
    private void pickAmount() {
        AmountEditDialog dialog = new AmountEditDialog(this);
        dialog.show();
        dialog.setListener(new AmountEditDialog.AmountInputListener() {

            @Override
            public void onAmountEntered(double amount) {
                amountText.setText(CommonUtils.formatMoney("" + amount));
            }
        });
    }

    /**
     * Choosing "周期预算" shows the period row and any other choice hides it. onRightClick reads that
     * visibility to decide the budget type.
     */
    private void pickBudgetType() {
        BudgetTypeSelectDialog typeSelectDialog = new BudgetTypeSelectDialog(this, Arrays.asList("周期预算", "永久预算"), typeText.getText().toString().trim());
        typeSelectDialog.show();
        typeSelectDialog.setOnItemSelectListener(new TypedCallbacks.ValueListener<String>() {
            @Override
            public void accept(String s) {
                if (s.equals("周期预算")) {
                    periodLayout.setVisibility(View.VISIBLE);
                    hintText.setText("* 更改当前预算，不影响往期时间段内的预算，若不更改预算，每月/季度/年度预算相同，账本预算类型一经确定不可修改。");
                } else {
                    periodLayout.setVisibility(View.GONE);
                    hintText.setText("* 无时间限制的预算，适合临时事件记账，如出差、旅行的总预算，账本预算类型一经确定不可修改。");
                }
                typeText.setText(s);
            }
        });


    }

    /**
     * The chosen label is kept as text and turned into a code by periodToType when saving.
     */
    private void pickPeriod() {
        BudgetTypeSelectDialog periodSelectDialog = new BudgetTypeSelectDialog(this, Arrays.asList("每月", "每季度", "每年"), periodText.getText().toString().trim());
        periodSelectDialog.show();
        periodSelectDialog.setOnItemSelectListener(new TypedCallbacks.ValueListener<String>() {
            @Override
            public void accept(String s) {
                periodText.setText(s);
            }
        });


    }


}
