/*
 * Provides the bookkeeping entry screen. It hosts three child fragments (category type, input
 * center, calculator) and decides between a new record and editing an existing one from the host
 * intent's "info" extra. It tracks the chosen date and account, and saves in the background by
 * inserting or updating the record in the local database, then navigates on the main thread. State
 * is shared through the static MeApplication.selectedIndex and MeApplication.currentBook, which
 * several methods both read and overwrite. onCreateView must run setupFragments before initViews
 * and loadData, because loadData depends on the record and mode that setupFragments sets.
 */
package com.lanvolin.squirrelaccountbook.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.Account2;
import com.lanvolin.squirrelaccountbook.model.CodeText;
import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.model.AccountListInfo;
import com.lanvolin.squirrelaccountbook.model.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.model.Category;
import com.lanvolin.squirrelaccountbook.activity.ExitActivity;
import com.lanvolin.squirrelaccountbook.activity.HomeActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.database.BookDao;
import com.lanvolin.squirrelaccountbook.database.CategoryDao;
import com.lanvolin.squirrelaccountbook.database.UserAccountDao;
import com.lanvolin.squirrelaccountbook.repository.AccountDao;
import com.lanvolin.squirrelaccountbook.network.ApiRequest;
import com.lanvolin.squirrelaccountbook.dialog.CalendarSelectDialog;
import com.lanvolin.squirrelaccountbook.interfaces.AccountEditCallbacks;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.SharedPrefsUtil;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * @category 记账视图
 */

public class AccountInputFragment extends BaseFragment implements View.OnClickListener,
        AccountEditCallbacks.CategorySelectListener, AccountEditCallbacks.AccountEditListener {

    /**
     * Child fragments created in setupFragments; many methods here call into them directly, so
     * they assume setupFragments has already run.
     */
    private InputCenterFragment inputCenterFragment;
    private AccountTypeFragment accountTypeFragment;
    private CalculatorFragment calculatorFragment;
    // 0 = new record, 1 = editing an existing record
    private int editMode = 0;
    /**
     * Set when a save starts and cleared in onCompleted or onError, so taps on save while the
     * background work is still running are ignored.
     */
    private boolean saving = false;
    /**
     * Container ids the child fragments were added to; onActivityResult walks these to forward
     * results to whichever child occupies each one.
     */
    int[] ids = {R.id.jizhang_type_main, R.id.jizhang_ic_main, R.id.view_caculator};
    /**
     * Account the record is booked against; getAccountId turns a null value into -1.
     */
    private Account2 account;
    private TextView saveText;
    private TextView bookText;
    private TextView timeText;
    private ImageView leftImage;
    private ImageView rightImage;
    private ImageView flowerImage;
    private ImageView helloImage;
    private LinearLayout mainLayout1;
    private LinearLayout mainLayout2;
    private LinearLayout mainLayout;

    /**
     * Holds the chosen record date; starts at the current time and is changed by loadData,
     * setRecord and the calendar dialog.
     */
    private Calendar calendar;
    private String remark = null;
    private View rootView;
    /**
     * After loadData this is never null: it is the edited record or a fresh AccountListInfo that
     * save fills in.
     */
    private AccountListInfo record;
    private int pendingIndex;
    /**
     * Amount text received through onRemarkChanged; save parses it with Double.parseDouble, so it
     * must hold a plain number.
     */
    private String amount = "0.00";
    /**
     * Request code passed with the runtime permission request in onCreateView.
     */
    public int requestCode = 1;

    public void setRemark(String res) {
        this.remark = res;
    }

    /**
     * The calendar is created here so it is ready before onCreateView or setRecord touches it.
     */
    public AccountInputFragment() {
        super();
        calendar = Calendar.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_accountinput, null);
        // When READ_PHONE_STATE is not granted, both it and SYSTEM_ALERT_WINDOW are requested
        // through the host activity; the request does not block, so the layout is built either
        // way.
        if (!(ContextCompat.checkSelfPermission(MeApplication.getInstance(), Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.SYSTEM_ALERT_WINDOW},
                    requestCode);
        }

        // initViews runs before loadData so the book and date labels exist when loadData fills
        // them.
        setupFragments();
        initViews();
        loadData();
        return rootView;
    }

    public static AccountInputFragment newInstance(Bundle ids) {
        AccountInputFragment f = new AccountInputFragment();
        f.setArguments(ids);
        return f;
    }

    public void setPendingIndex(int ind) {
        pendingIndex = ind;
    }

    private void initViews() {
        bookText = (TextView) rootView.findViewById(R.id.accountinput_tv_book);
        timeText = (TextView) rootView.findViewById(R.id.accountinput_tv_time);
        saveText = (TextView) rootView.findViewById(R.id.input_tv_save);
        leftImage = (ImageView) rootView.findViewById(R.id.input_img1);
        rightImage = (ImageView) rootView.findViewById(R.id.input_img2);
        flowerImage = (ImageView) rootView.findViewById(R.id.input_img_hua);
        mainLayout = (LinearLayout) rootView.findViewById(R.id.input_lin_main);
        mainLayout1 = (LinearLayout) rootView.findViewById(R.id.input_lin_main1);
        mainLayout2 = (LinearLayout) rootView.findViewById(R.id.input_lin_main2);
        helloImage = (ImageView) rootView.findViewById(R.id.jizhang_iv_hello);
        bookText.setOnClickListener(this);
        timeText.setOnClickListener(this);
        saveText.setOnClickListener(this);
    }

    /**
     * The same args bundle, holding the edited record or null, goes to all three children, so they
     * start in the same mode as this fragment.
     */
    private void setupFragments() {
        Intent intent = getActivity().getIntent();
        if (intent != null && intent.getSerializableExtra("info") != null) {
            record = (AccountListInfo) intent.getSerializableExtra("info");
            editMode = 1;
        } else {
            record = null;
            editMode = 0;
        }
        Bundle args = new Bundle();
        args.putSerializable("info", record);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        accountTypeFragment = AccountTypeFragment.newInstance(args);
        transaction.add(R.id.jizhang_type_main, accountTypeFragment, "mAccountTypeFragment");
        inputCenterFragment = InputCenterFragment.newInstance(args);
        transaction.add(R.id.jizhang_ic_main, inputCenterFragment, "mInputCenterFragment");
        calculatorFragment = CalculatorFragment.newInstance(args);
        transaction.add(R.id.view_caculator, calculatorFragment, "mCalculatorFragment");
        // A failing commit is only printed, and the listener wiring below still runs on the
        // fragment objects.
        try {
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Listeners are set on the child objects directly, so they are in place even before the
        // transaction has executed.
        calculatorFragment.accept(this);
        accountTypeFragment.setSelectionListener(this);
    }

    /**
     * In edit mode the record's type, book and account overwrite the shared globals, and its local
     * create time becomes the chosen date; otherwise the default account is loaded and the date
     * stays at now.
     */
    private void loadData() {
        if (record != null) {
            editMode = 1;
            MeApplication.selectedIndex = record.getType();
            account = UserAccountDao.getInstance().getAccountById(record.getAccountId());
            MeApplication.currentBook = BookDao.getInstance().getBookById(record.getAccountBookId());
            calendar.setTimeInMillis(record.getLocalCreateTime());
        } else {
            loadDefaultAccount();
            record = null;
            editMode = 0;
        }
        updateDateText(calendar.getTimeInMillis());
        if (bookText != null) {
            // Reads MeApplication.currentBook, so that global must be non-null when no record
            // supplied a book.
            bookText.setText(MeApplication.currentBook.getName());
        }
        // Guarantees save always has a record object to fill.
        if (record == null) {
            record = new AccountListInfo();
        }
    }

    /**
     * Returns the screen to the first panel with a fresh record; the flower image depends on the
     * type, qin_hua for index 0 and qin_zhuan for any other value.
     */
    private void showInputView() {
        record = new AccountListInfo();
        mainLayout1.setVisibility(View.VISIBLE);
        helloImage.setImageResource(R.drawable.qin);
        leftImage.setImageResource(R.drawable.qin1);
        if (MeApplication.selectedIndex == 0) {
            flowerImage.setImageResource(R.drawable.qin_hua);
        } else {
            flowerImage.setImageResource(R.drawable.qin_zhuan);
        }
        rightImage.setVisibility(View.VISIBLE);
        flowerImage.setVisibility(View.VISIBLE);
        mainLayout2.setVisibility(View.GONE);
    }

    /**
     * The label is computed from calendar, not from time, so every caller sets calendar before
     * calling.
     */
    private void updateDateText(long time) {
        StringBuilder sb = new StringBuilder();
        // Calendar.MONTH is zero-based, so March gives 2 and is shown as 3.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String dateText;

        // Shows 今天 for today's date, 昨天 for the day before, and otherwise month-day, such as
        // "3-5".
        String date = CommonUtils.chineseDateFormat.format(calendar.getTime());
        // Comparing formatted strings ignores the time of day, so any hour of the same date
        // matches today or yesterday.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        if (date.equals(CommonUtils.chineseDateFormat.format(new Date()))) {
            dateText = "今天";
        } else if (date.equals(CommonUtils.chineseDateFormat.format(yesterday.getTime()))) {
            dateText = "昨天";
        } else {
            dateText = month + "-" + day;
        }

        if (timeText != null) {
            timeText.setText(dateText);
        }
    }

    /**
     * @category 显示日期选择器
     */
    private void showCalendarDialog() {
        // The dialog opens on the currently chosen date; a picked date updates calendar first and
        // then the label.
        CalendarSelectDialog dlg = new CalendarSelectDialog(getActivity(), calendar.getTimeInMillis());
        dlg.show();

        dlg.setOnCalendarSelectListener(new CalendarSelectDialog.OnCalendarSelectListener() {
            @Override
            public void onDateSelect(long time) {
                calendar.setTimeInMillis(time);
                updateDateText(time);
            }
        });
    }

    /**
     * Looks up the repository's current account code as an id in UserAccountDao; getCurrentAccount
     * must not return null here.
     */
    private void loadDefaultAccount() {
        CodeText ct = AccountDao.getInstance().getCurrentAccount();
        account = UserAccountDao.getInstance().getAccountById(ct.getCode());
    }

    public int getAccountId() {
        return account == null ? -1 : account.get_id();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.accountinput_tv_time:
                showCalendarDialog();
                break;
            case R.id.accountinput_tv_book:
                ((HomeActivity) getActivity()).openDrawer();
                break;
            case R.id.input_tv_save:
                save();
                break;
            default:
                break;
        }
    }

    /**
     * A date equal to today keeps the exact current time; any other date is stored at a fixed
     * 06:06:06, for example month 3 day 5 builds "<year>年3月5日06:06:06" for
     * CommonUtils.parseDateTime.
     */
    public long getCreateTime() {
        if (calendar.get(Calendar.YEAR) == CommonUtils.getCurrentYear() &&
                calendar.get(Calendar.MONTH) == CommonUtils.getCurrentMonth() &&
                calendar.get(Calendar.DAY_OF_MONTH) == CommonUtils.getCurrentDay())
            return System.currentTimeMillis();
        else
            return CommonUtils.parseDateTime(calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日"
                    + "06:06:06");
    }

    /**
     * Called after the record type flips; besides the image it clears the money field, so an
     * amount typed under the old type is dropped.
     */
    public void updateFlowerImage(int selectedIndex) {
        if (selectedIndex == 0) {
            flowerImage.setImageResource(R.drawable.qin_hua);
        } else {
            flowerImage.setImageResource(R.drawable.qin_zhuan);
        }
        // 重置输入框
        inputCenterFragment.setMoney("");
        RotateAnimation animation = new RotateAnimation(0, 0, 180, 0);
        animation.setDuration(3000);
    }

    /**
     * Shows the picked category's name in the input center; the id itself is read later from
     * accountTypeFragment in save.
     */
    @Override
    public void onCategorySelected(Category category) {
        inputCenterFragment.setTypeText(category.getName());
    }

    /**
     * The account chosen here is what getAccountId reports at save time and what onCompleted
     * stores in preferences.
     */
    @Override
    public void onAccountSelected(Account2 account) {
        this.account = account;
    }

    /**
     * Forwards the text to the input center's money field.
     */
    @Override
    public void onNameChanged(String newName) {
        inputCenterFragment.setMoney(newName);
    }

    /**
     * 切换账目类型
     */
    @Override
    public void onCancel() {

        // Any index other than 0 flips to 0, so the type always ends up as 0 or 1.
        if (MeApplication.selectedIndex == 0) {
            MeApplication.getInstance().setSelectedIndex(1);
        } else {
            MeApplication.getInstance().setSelectedIndex(0);
        }

        // The calculator labels and the flower image are refreshed after the flip.
        calculatorFragment.refreshInOutLabels();
        updateFlowerImage(MeApplication.selectedIndex);

    }

    @Override
    public void onRemarkChanged(String resu) {
        // The value stored here is the amount save validates and writes; the screen then switches
        // from the first panel to the second.
        amount = resu;
        mainLayout1.setVisibility(View.GONE);
        helloImage.setImageResource(R.drawable.qian);
        if (MeApplication.selectedIndex == 0) {
            leftImage.setImageResource(R.drawable.qian1);
        } else {
            leftImage.setImageResource(R.drawable.qian2);
        }
        rightImage.setVisibility(View.GONE);
        flowerImage.setVisibility(View.GONE);
        mainLayout2.setVisibility(View.VISIBLE);
        Animation slide = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right_in);
        mainLayout.setAnimation(slide);
    }

    /**
     * @category 编辑/保存账目
     */

    private void save() {
        // Checks run in order, stopping at the first failure: no category (id -1), empty amount,
        // negative amount, then an amount above 99999999, so "100000000" is refused and "99999999"
        // is accepted.
        if (accountTypeFragment.getSelectedCategoryId() == -1) { // 账目类型
            showToast("请选择一个类别啊亲...");
        } else if (amount.length() == 0) { // 输入账目金额
            showToast("输入金额啊亲...");
        } else  {
            if (Double.parseDouble(amount) < 0) {
                showToast("不能输入负数金额啊亲...");
            } else if (Double.parseDouble(amount) > 99999999) {
                showToast("输入金额太大了亲...");
            } else if (!saving) {
                saving = true;
                // The database work runs on an io thread and a single result code comes back on
                // the main thread: 1 inserted, 2 updated, 3 failed.
                Observable.create(new Observable.OnSubscribe<Integer>() {
                    @Override
                    public void call(Subscriber<? super Integer> subscriber) {
                        // Starts at 3, so a failed update, or an editMode other than 0 or 1,
                        // reports failure.
                        int result = 3;
                        if (editMode == 0) {
                            result = 1;
                            // A new record gets update state 0, a fresh uuid, and is marked as not
                            // auto-recorded.
                            record.setMoney(amount);
                            record.setType(MeApplication.selectedIndex);
                            record.setAccountBookId(MeApplication.currentBook.get_id());
                            record.setIsDel(0);
                            record.setIsUpdate(0);

                            record.setCategoryId(accountTypeFragment.getSelectedCategoryId());
                            record.setLocalImagePath(inputCenterFragment.getImagePath());
                            record.setLabel(inputCenterFragment.getTextInfo());
                            record.setTextInfo(inputCenterFragment.getTextInfo());
                            record.setUpdateState(0);
                            record.setAccountId(getAccountId());
                            record.setUpdateTime(System.currentTimeMillis());
                            record.setUserId(CommonUtils.getCurrentUserId());
                            record.setUuid(CommonUtils.generateUuid());
                            record.setLocalCreateTime(getCreateTime());

                            record.setIsAutoRecode(0);
                            record.setAutoRecodeType(0);
                            record.setAutoRecodeId(-1);

                            CommonUtils.ignoreText(record.toString());

                            // The database AccountDao is named in full because the imported
                            // AccountDao is the repository class of the same simple name.
                            if (com.lanvolin.squirrelaccountbook.database.AccountDao.getInstance().insert(record)) {
                                result = 1;

                                // 自动同步给网络
                                submitRecord();
                            } else {
                                result = 3;
                            }
                        } else if (editMode == 1) {
                            // The edit path keeps the record's existing uuid and sets update state
                            // 1 instead of 0.
                            record.setMoney(amount);
                            record.setType(MeApplication.selectedIndex);
                            record.setAccountBookId(MeApplication.currentBook.get_id());
                            record.setIsDel(0);
                            record.setIsUpdate(0);

                            record.setCategoryId(accountTypeFragment.getSelectedCategoryId());
                            record.setLocalImagePath(inputCenterFragment.getImagePath());
                            record.setLabel(inputCenterFragment.getTextInfo());
                            record.setTextInfo(inputCenterFragment.getTextInfo());
                            record.setAccountId(getAccountId());
                            record.setUpdateState(1);
                            record.setUpdateTime(System.currentTimeMillis());
                            record.setUserId(CommonUtils.getCurrentUserId());
                            record.setUuid(record.getUuid());
                            record.setLocalCreateTime(getCreateTime());

                            // 修改账目后状态改为不是自动记账
                            record.setIsAutoRecode(0);
                            record.setAutoRecodeType(0);
                            record.setAutoRecodeId(-1);

                            CommonUtils.ignoreText(record.toString());

                            if (com.lanvolin.squirrelaccountbook.database.AccountDao.getInstance().update(record)) {
                                result = 2;

                            }

                        }
                        // Exactly one value is emitted before completion, so onNext always runs
                        // before onCompleted.
                        subscriber.onNext(result);
                        subscriber.onCompleted();
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Integer>() {
                            @Override
                            public void onCompleted() {
                                // Runs after onNext, even when onNext has already finished the
                                // activity, and remembers the used account id under "accountId".
                                saving = false;
                                SharedPrefsUtil.getInstance(MeApplication.getInstance()).putInt2("accountId", getAccountId());
                            }

                            @Override
                            public void onError(Throwable e) {
                                saving = false;
                                CommonUtils.ignoreText(e.toString());
                                showToast("记账失败，请稍后再试");
                            }

                            @Override
                            public void onNext(Integer res) {
                                Intent intent;
                                // Only on success are the label kept and the input cleared; a
                                // failed save leaves the input untouched.
                                if (res != 3) inputCenterFragment.saveLabel();
                                if (res != 3) inputCenterFragment.clearInput(); // 清空输入框
                                switch (res) {
                                    // A new record leads to ExitActivity and closes the host
                                    // activity.
                                    case 1:
                                        MeApplication.getInstance().startListening();
                                        intent = new Intent(getActivity(), ExitActivity.class);
                                        startActivity(intent);
                                        getActivity().finish();
                                        break;
                                    // An edit returns the view to the first panel, starts the
                                    // upload service and closes the host activity.
                                    case 2:
                                        showInputView();
                                        finishOrReturn();
                                        MeApplication.getInstance().startListening();
                                        getActivity().startService(new Intent(getActivity(), SyncUploadService.class));
                                        showToast("修改账目成功");
                                        getActivity().finish();

                                        break;
                                    // Failure still opens ExitActivity and closes the host, after
                                    // showing an error toast.
                                    case 3:
                                        showInputView();
                                        intent = new Intent(getActivity(), ExitActivity.class);
                                        startActivity(intent);
                                        showToast("记账失败，请稍后再试");
                                        getActivity().finish();
                                        break;
                                }
                            }
                        });
            }

        }

    }

    /**
     * Returns without sending when there is no current user; the api code is 1013 for a new record
     * and 1015 for an edit, chosen by editMode.
     */
    private void submitRecord() {
        UserInfo userInfo = UserInfo.getCurUserInfo(getActivity());
        if (userInfo == null) {
            return;
        }

        final ApiRequest request;
        if (editMode == 0) { // 记录
            request = new ApiRequest(1013);
        } else if (editMode == 1) { // 修改
            request = new ApiRequest(1015);
        } else {
            request = null;
        }

        if (request != null) {
            request.addNVP("cost", record.getMoney());
            request.addNVP("isAuto", record.getIsAutoRecode());
            request.addNVP("insertTime", record.getLocalCreateTime());
            request.addNVP("accountBookUuid", MeApplication.currentBook.getUuid());
            // Category and account are sent by uuid, looked up from their local ids.
            request.addNVP("categoryUuid", CategoryDao.getInstance().getCategoryUuid(accountTypeFragment.getSelectedCategoryId()));
            request.addNVP("type", record.getType());
            request.addNVP("description", record.getTextInfo());
            request.addNVP("uuid", record.getUuid());
            request.addNVP("autoType", record.getAutoRecodeType());
            request.addNVP("updateTime", record.getUpdateTime());
            request.addNVP("label", record.getLabel());
            request.addNVP("accountUuid", UserAccountDao.getInstance().getUuidById(record.getAccountId()));

            // With an existing image file the request carries the file and goes through
            // sendPostRequest; otherwise sendRequest is used.
            if (!CommonUtils.isEmpty(record.getLocalImagePath())) {
                File file = new File(record.getLocalImagePath());
                if (file.exists()) {
                    request.addFile(file.getName(), file);
                    sendPostRequest(request);
                    return;
                }
            }
            sendRequest(request);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to each child found in the three containers, then to the base class.
        Fragment fragment = null;
        for (int i = 0; i < ids.length; i++) {
            fragment = getFragmentManager().findFragmentById(ids[i]);
            if (fragment != null)
                fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The children are updated first, even with a null record; a null then resets this fragment to
     * new mode with the default account, without refreshing the date or book labels.
     */
    public void setRecord(AccountListInfo record) {

        if (accountTypeFragment != null)
            accountTypeFragment.setSelectedCategory(record);
        if (inputCenterFragment != null)
            inputCenterFragment.setRecord(record);
        if (calculatorFragment != null)
            calculatorFragment.applyAccountInfo(record);
        if (record != null) {
            editMode = 1;
            this.record = record;
            // Mirrors the edit branch of loadData, overwriting the shared type and book globals.
            MeApplication.selectedIndex = record.getType();
            account = UserAccountDao.getInstance().getAccountById(record.getAccountId());
            MeApplication.currentBook = BookDao.getInstance().getBookById(record.getAccountBookId());
            calendar.setTimeInMillis(record.getLocalCreateTime());
            updateDateText(calendar.getTimeInMillis());
            if (bookText != null) {
                bookText.setText(MeApplication.currentBook.getName());
            }
        } else {
            loadDefaultAccount();
            this.record = new AccountListInfo();
            editMode = 0;
        }

    }

    /**
     * Handles the back button
     */
    public void handleBack() {
        // Back first clears a selected category, then, if the second panel is showing, returns to
        // the first panel, and only then leaves through finishOrReturn.
        if (accountTypeFragment != null && accountTypeFragment.hasSelectedItem()) {
            accountTypeFragment.selectAdapterItem(0);
        } else if (mainLayout1 != null && mainLayout1.getVisibility() == View.GONE) {
            mainLayout1.setVisibility(View.VISIBLE);
            helloImage.setImageResource(R.drawable.qin);
            leftImage.setImageResource(R.drawable.qin1);
            if (MeApplication.selectedIndex == 0) {
                flowerImage.setImageResource(R.drawable.qin_hua);
            } else {
                flowerImage.setImageResource(R.drawable.qin_zhuan);
            }
            rightImage.setVisibility(View.VISIBLE);
            flowerImage.setVisibility(View.VISIBLE);
            mainLayout2.setVisibility(View.GONE);
            Animation slide = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right_in);
            mainLayout.setAnimation(slide);
        } else {
            finishOrReturn();
        }
    }

    /**
     * Finishes the activity when its intent asks for it, otherwise shows the
     * first page of the home activity
     */
    protected void finishOrReturn() {
        if (getActivity() != null) {
            Intent recIntent = getActivity().getIntent();
            if (recIntent == null) {
                ((HomeActivity) getActivity()).setCurrentPage(0);
            } else {
                if (recIntent.getBooleanExtra("finsh", false)) {
                    // The result code comes from the "resulCode" extra, defaulting to RESULT_OK.
                    getActivity().setResult(recIntent.getIntExtra("resulCode", Activity.RESULT_OK));
                    getActivity().finish();
                } else {
                    ((HomeActivity) getActivity()).setCurrentPage(0);
                }
                // Removing these extras stops a later setupFragments on the same intent from
                // reopening the old record in edit mode.
                recIntent.removeExtra("finsh");
                recIntent.removeExtra("resulCode");
                recIntent.removeExtra("info");
            }
        }
    }

    /**
     * The book label reads MeApplication.currentBook rather than the passed book, so that global
     * must already point at the new book.
     */
    @Override
    public void accept(AccountBookInfo book) {
        super.accept(book);
        accountTypeFragment.accept(book);
        if (bookText != null)
            bookText.setText(MeApplication.currentBook.getName());

        super.accept(book);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonUtils.ignoreText("........................onDestroy=" + getClass().getName());
    }
}
