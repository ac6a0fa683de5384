/*
 * Runs the bookkeeping entry screen, which either records a new entry or edits an existing one,
 * and relays events between its four hosted fragments: the header image, the category picker, the
 * input center and the calculator. onCreate chains permission requests and may hand off to
 * UpdateActivity for a logged-in user. It then builds the views, fragments and drawer menu, starts
 * background uploads and sync, and schedules a delayed login or register hint. Saving starts in
 * onRemarkChanged, which validates the amount and fills accountRecord on a worker thread. It then
 * inserts or updates the record through AccountDao and uses the result code on the main thread to
 * choose where to navigate. The static inputMode and the field accountRecord, both set in
 * initFragments, carry the new-or-edit choice through saving and the server request.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Toast;

import rx.Subscriber;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.Account2;
import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.model.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.model.AccountListInfo;
import com.lanvolin.squirrelaccountbook.model.Category;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.database.UserAccountDao;
import com.lanvolin.squirrelaccountbook.database.BookDao;
import com.lanvolin.squirrelaccountbook.database.AccountDao;
import com.lanvolin.squirrelaccountbook.database.CategoryDao;
import com.lanvolin.squirrelaccountbook.repository.ActivityStack;
import com.lanvolin.squirrelaccountbook.repository.AccountReminder;
import com.lanvolin.squirrelaccountbook.repository.GuideHelper;
import com.lanvolin.squirrelaccountbook.network.ApiRequest;
import com.lanvolin.squirrelaccountbook.dialog.HintDialog;
import com.lanvolin.squirrelaccountbook.fragments.AccountTypeFragment;
import com.lanvolin.squirrelaccountbook.fragments.CalculatorFragment;
import com.lanvolin.squirrelaccountbook.fragments.HelloImageFragment;
import com.lanvolin.squirrelaccountbook.fragments.HomeMenuFragment;
import com.lanvolin.squirrelaccountbook.fragments.InputCenterFragment;
import com.lanvolin.squirrelaccountbook.interfaces.DrawerCloseListener;
import com.lanvolin.squirrelaccountbook.interfaces.AccountEditCallbacks;
import com.lanvolin.squirrelaccountbook.interfaces.LayoutListener;
import com.lanvolin.squirrelaccountbook.myview.MeSwipeRefreshLayout;
import com.lanvolin.squirrelaccountbook.myview.MyScrollView;
import com.lanvolin.squirrelaccountbook.services.ImageJobService;
import com.lanvolin.squirrelaccountbook.services.MeGeTuiPushService;
import com.lanvolin.squirrelaccountbook.services.ReceivePushIntentService;
import com.lanvolin.squirrelaccountbook.synchronous.AppUploadService;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.synchronous.SyncWelcomPageService;
import com.lanvolin.squirrelaccountbook.thread.AutoRecordTask;
import com.lanvolin.squirrelaccountbook.utils.PermissionUtils;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AccountInputActivity extends BaseActivity implements
        AccountEditCallbacks.CategorySelectListener, AccountEditCallbacks.AccountEditListener, AccountEditCallbacks.AccountDataListener, LayoutListener {

    /**
     * Static, so the value is shared by every instance and read from the save worker thread;
     * initFragments overwrites it on every creation, so the latest instance decides the mode.
     */
    private static int inputMode = 0; // 0是新增，1是修改

    private MyScrollView scrollView;
    private DrawerLayout drawerLayout;
    /**
     * Its pull gesture never reloads anything; the refresh listener in initViews uses it to leave
     * the screen.
     */
    public MeSwipeRefreshLayout refreshLayout;

    private HelloImageFragment helloImageFragment;
    private AccountTypeFragment accountTypeFragment;
    private InputCenterFragment inputCenterFragment;
    private CalculatorFragment calculatorFragment;

    /**
     * Either the record passed in the intent (edit mode) or a fresh AccountListInfo (new mode);
     * the save thread fills it and submitAccountRecord reads it back.
     */
    private AccountListInfo accountRecord; // 本地bean

    /**
     * Kept so onDestroy can detach the same listener that initDrawerMenu attached.
     */
    private DrawerCloseListener drawerCloseListener;

    // 按顺序逐个申请权限：2 -> 8 -> 7
    private PermissionUtils.PermissionCallback permissionCallback = new PermissionUtils.PermissionCallback() {
        @Override
        public void onPermissionGranted(int requestCode) {
            // Advances the permission chain; after code 7 is granted the chain ends, and other
            // codes fall through untouched. The chain only moves forward from this method, so a
            // request that is never reported as granted stops the later ones.
            switch (requestCode) {
                case 2:
                    checkAndRunPermission(8);

                    break;
                case 8:
                    checkAndRunPermission(7);
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 检查权限
        checkAndRunPermission(2);

        // For a logged-in user whose update flag is not set and whose counter is below 5 (an
        // absent counter reads as -1), the screen hands off to UpdateActivity; finish() only
        // schedules the close, so the rest of onCreate still runs.
        if (UserInfo.getCurUserInfo(this) != null) {

            int count = settings.getInt("upldatecount2.0", -1);

            if (!settings.getBoolean("upldatesuccess2.0") && count < 5) {
                finish();
                Intent intent = new Intent(this, UpdateActivity.class);
                startActivity(intent);
            }
        }

        // The layout must be set before initViews looks up views and before initFragments adds
        // fragments into its container ids.
        setContentView(R.layout.activity_accountinput);

        initViews();
        initFragments();

        initDrawerMenu();

        uploadDeviceInfo();

        initPushService();

        // JobScheduler exists from API 21 (Lollipop), so older devices get a sync-adapter account
        // instead.
        if (Build.VERSION.SDK_INT >= 21) {
            scheduleImageJob();
        } else {
            registerSyncAccount();
        }

        uploadPushToken();
        checkUploadAndSync();
        uploadCategoryOrder();
        showLoginHint();



        // Started last, after the fragment transactions have been committed.
        new AutoRecordTask(this).execute();
    }

    private void startWelcomePageService() {
        Intent i = new Intent(this, SyncWelcomPageService.class);
        startService(i);
    }


    /**
     * Lint annotation only; the method is called solely behind the SDK_INT >= 21 check in
     * onCreate.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void scheduleImageJob() {
        ComponentName serviceComponent = new ComponentName(this, ImageJobService.class);
        // Job id 0 is fixed, so each launch's schedule call replaces the earlier job with that id
        // rather than adding another.
        JobInfo.Builder builder = new JobInfo.Builder(0, serviceComponent);
        // Period 3 * 60 * 1000 = 180000 ms (three minutes); the job survives reboots and runs only
        // while the device is idle and any network is available.
        builder.setPeriodic(3 * 60 * 1000L)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .setRequiresDeviceIdle(true);
        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());
    }


    private void initViews() {
        scrollView = (MyScrollView) findViewById(R.id.accountinput_scr_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.account_input_drawer_layout);
        refreshLayout = (MeSwipeRefreshLayout) findViewById(R.id.pull_to_refresh);

        // Registers this activity as the scroll view's listener.
        scrollView.setOnScrollViewScrollListener(this);

        refreshLayout.setmTarget(scrollView);
        refreshLayout.setColorSchemeColors(
                getResources().getColor(R.color.color_5),
                getResources().getColor(R.color.color_60));

        // Pulling down stops the spinner at once and closes the screen; if this is the only
        // activity on ActivityStack, HomeActivity is opened first so the app does not close to
        // nothing.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(false);

                if (ActivityStack.getInstance().getActivityCount() == 1) {
                    startActivity(new Intent(AccountInputActivity.this, HomeActivity.class));
                    finish();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * 初始化碎片
     */
    private void initFragments() {
        Intent intent = getIntent();

        // The presence of a serializable "info" extra is the only switch between edit mode (1) and
        // new mode (0).
        if (intent != null && intent.getSerializableExtra("info") != null) {
            accountRecord = (AccountListInfo) intent.getSerializableExtra("info");
            inputMode = 1;
        } else {
            accountRecord = null;
            inputMode = 0;
        }

        Bundle bundle = new Bundle();
        // In new mode the fragments receive a null "info", which is how they know there is no
        // record to prefill.
        bundle.putSerializable("info", accountRecord);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Each fragment is assigned inline so the callbacks can reach it; commit() runs later, so
        // calls made right after it, such as setCreateTime, reach the instance before its view
        // exists.
        transaction.add(R.id.jizhang_content_helloimage, helloImageFragment = HelloImageFragment.newInstance(bundle));
        transaction.add(R.id.jizhang_content_accounttype, accountTypeFragment = AccountTypeFragment.newInstance(bundle));
        transaction.add(R.id.jizhang_content_inputcenter, inputCenterFragment = InputCenterFragment.newInstance(bundle));
        transaction.add(R.id.jizhang_content_calculator, calculatorFragment = CalculatorFragment.newInstance(bundle));
        transaction.commit();

        // -1 marks an absent "time" extra; because the check already proves the extra is present,
        // the currentTimeMillis default in the second read is never used.
        if (intent != null && intent.getLongExtra("time", -1) != -1) {
            helloImageFragment.setCreateTime(intent.getLongExtra("time", System.currentTimeMillis()));
        }

        // Runs after the bundle is built, so the fragments still see null in new mode while the
        // activity gets an empty record to fill on save. In edit mode the shared selectedIndex and
        // currentBook are aligned with the record's type and book, and the fragments and save read
        // those values.
        if (accountRecord == null) {
            accountRecord = new AccountListInfo();
        } else {
            MeApplication.selectedIndex = accountRecord.getType();
            MeApplication.currentBook = BookDao.getInstance().getBookById(accountRecord.getAccountBookId());
        }
    }

    /**
     * The menu fragment is tagged "leftmenu" and wrapped by the drawer listener, which onDestroy
     * later removes.
     */
    private void initDrawerMenu() {
        HomeMenuFragment fragment = new HomeMenuFragment();
        fragmentManager.beginTransaction().add(R.id.accountinput_drawermenu, fragment, "leftmenu").commit();

        drawerCloseListener = new DrawerCloseListener(fragment);
        drawerLayout.addDrawerListener(drawerCloseListener);
    }

    @Override
    public void onCategorySelected(Category category) {
        // Shows the chosen category name in the input center and scrolls down so the next input is
        // visible.
        inputCenterFragment.setTypeText(category.getName());
        scrollView.scrollToBottom();
    }

    @Override
    public void onNameChanged(String name) {
        // Forwards the text unchanged to the input center's setMoney.
        inputCenterFragment.setMoney(name);
    }

    @Override
    public void onCancel() {
        // Toggles the shared selectedIndex between 0 and 1; any value other than 0 becomes 0. The
        // header and calculator labels are then refreshed so they match.
        if (MeApplication.selectedIndex == 0) {
            MeApplication.getInstance().setSelectedIndex(1);
        } else {
            MeApplication.getInstance().setSelectedIndex(0);
        }

        helloImageFragment.refreshInOutType();
        calculatorFragment.refreshInOutLabels();
    }


    @Override
    public void onRefreshLabels() {
        calculatorFragment.refreshInOutLabels();
    }

    @Override
    public void onAccountSelected(Account2 account) {
        // The account chosen here goes to the header fragment, whose getAccountId is what the save
        // stores.
        helloImageFragment.setAccount(account);
    }

    @Override
    public void onAccountChanged(Account2 account) {
        // Keeps the calculator's account in step with the one changed elsewhere.
        calculatorFragment.setAccount(account);
    }

    @Override
    public void onEnd() {
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    @Override
    public void onRemarkChanged(final String money) {
        // Checks run in this order: a category must be chosen (-1 means none), then the amount
        // must be non-empty, non-negative and at most 99999999. For example, "99999999" passes and
        // "100000000" is rejected. Double.parseDouble throws NumberFormatException for text that
        // is not a number, and these checks do not catch it.
        if (accountTypeFragment.getSelectedCategoryId() == -1) {
            showToast("请选择一个类别啊亲...");
        } else if (money.length() == 0) {
            Toast.makeText(AccountInputActivity.this, "输入金额啊亲...", Toast.LENGTH_SHORT).show();
        } else if (Double.parseDouble(money) < 0) {
            Toast.makeText(AccountInputActivity.this, "不能输入负数金额啊亲...", Toast.LENGTH_SHORT).show();
        } else if (Double.parseDouble(money) > (99999999.0)) {
            Toast.makeText(AccountInputActivity.this, "输入金额太大了亲...", Toast.LENGTH_SHORT).show();
        } else {

            // The database work runs on a new thread and the single result is delivered on the
            // main thread. The result code is 1 for an insert, 2 for an update and 3 for a
            // failure.
            rx.Observable.create(new rx.Observable.OnSubscribe<Integer>() {

                @Override
                public void call(Subscriber<? super Integer> emitter) {

                    // 3 stays for a failed insert, a failed update, or an inputMode other than 0
                    // and 1.
                    int resultCode = 3;

                    if (inputMode == 0) {
                        // New-mode fields: a fresh uuid, updateState 0, a creation time taken from
                        // the header fragment, and cleared auto-record fields with autoRecodeId
                        // -1.
                        accountRecord.setMoney(money);
                        accountRecord.setType(MeApplication.selectedIndex);
                        accountRecord.setAccountBookId(MeApplication.currentBook.get_id());

                        accountRecord.setIsDel(0);
                        accountRecord.setIsUpdate(0);
                        accountRecord.setCategoryId(accountTypeFragment.getSelectedCategoryId());
                        accountRecord.setLocalImagePath(inputCenterFragment.getImagePath());
                        accountRecord.setLabel(inputCenterFragment.getTextInfo());
                        // Label and text info are both filled from the same getTextInfo value.
                        accountRecord.setTextInfo(inputCenterFragment.getTextInfo());
                        accountRecord.setUpdateState(0);
                        accountRecord.setAccountId(helloImageFragment.getAccountId());
                        accountRecord.setUpdateTime(System.currentTimeMillis());
                        accountRecord.setUserId(CommonUtils.getCurrentUserId());
                        accountRecord.setUuid(CommonUtils.generateUuid());
                        accountRecord.setLocalCreateTime(helloImageFragment.getCreateTime());
                        accountRecord.setIsAutoRecode(0);
                        accountRecord.setAutoRecodeType(0);
                        accountRecord.setAutoRecodeId(-1);

                        CommonUtils.ignoreText(accountRecord.toString());


                        // The server submission runs on this worker thread, only after the local
                        // insert succeeds, so every field it reads is already set.
                        if (AccountDao.getInstance().insert(accountRecord)) {
                            resultCode = 1;
                            submitAccountRecord();


                        } else {
                            resultCode = 3;
                        }

                    } else if (inputMode == 1) {
                        // Edit mode sets the same fields except that updateState becomes 1 and the
                        // existing uuid is kept, so the record keeps its identity.
                        accountRecord.setMoney(money);
                        accountRecord.setType(MeApplication.selectedIndex);
                        accountRecord.setAccountBookId(MeApplication.currentBook.get_id());

                        accountRecord.setIsDel(0);
                        accountRecord.setIsUpdate(0);
                        accountRecord.setCategoryId(accountTypeFragment.getSelectedCategoryId());
                        accountRecord.setLocalImagePath(inputCenterFragment.getImagePath());
                        accountRecord.setLabel(inputCenterFragment.getTextInfo());
                        accountRecord.setTextInfo(inputCenterFragment.getTextInfo());
                        accountRecord.setAccountId(helloImageFragment.getAccountId());

                        accountRecord.setUpdateState(1);

                        accountRecord.setUpdateTime(System.currentTimeMillis());
                        accountRecord.setUserId(CommonUtils.getCurrentUserId());
                        accountRecord.setUuid(accountRecord.getUuid());
                        accountRecord.setLocalCreateTime(helloImageFragment.getCreateTime());
                        accountRecord.setIsAutoRecode(0);
                        accountRecord.setAutoRecodeType(0);
                        accountRecord.setAutoRecodeId(-1);

                        CommonUtils.ignoreText(accountRecord.toString());

                        // No request is sent here; a successful update instead starts
                        // SyncUploadService in the result handler.
                        if (AccountDao.getInstance().update(accountRecord)) {

                            resultCode = 2;
                        }
                    }

                    // onNext always comes before onCompleted, so the account id is saved after
                    // navigation starts. If call throws, only onError runs and the id is not
                    // saved.
                    emitter.onNext(resultCode);
                    emitter.onCompleted();
                }
            }).subscribeOn(rx.schedulers.Schedulers.newThread())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Integer>() {
                        @Override
                        public void onCompleted() {
                            // Stores the account used for this entry in settings under
                            // "accountId".
                            settings.putInt2("accountId", helloImageFragment.getAccountId());
                        }

                        @Override
                        public void onError(Throwable e) {
                            CommonUtils.ignoreText(e.toString());
                            showToast("记账失败，请稍后再试");
                        }

                        @Override
                        public void onNext(Integer integer) {
                            // On either success code the label is saved and the input is cleared
                            // before navigating away.
                            if (integer != 3) inputCenterFragment.saveLabel();
                            if (integer != 3) inputCenterFragment.clearInput();
                            switch (integer) {
                                case 1: // 新增成功
                                    MeApplication.getInstance().startListening();

                                    // "isThreeExit" defaults to true, so unless it is turned off,
                                    // a new entry leads to ExitActivity.
                                    if (settings.getBoolean("isThreeExit", true)) {
                                        startActivity(new Intent(AccountInputActivity.this, ExitActivity.class));
                                        finish();
                                    } else {
                                        // Same rule as the pull-to-refresh exit: open HomeActivity
                                        // only when this is the last activity on the stack.
                                        if (ActivityStack.getInstance().getActivityCount() == 1) {
                                            startActivity(new Intent(AccountInputActivity.this, HomeActivity.class));
                                            finish();
                                        } else {
                                            finish();
                                        }
                                    }
                                    break;
                                case 2: // 修改成功
                                    MeApplication.getInstance().startListening();
                                    startService(new Intent(AccountInputActivity.this, SyncUploadService.class));
                                    showToast("修改账目成功");
                                    // Returns result code 14 to the caller so it can react to the
                                    // edited record.
                                    setResult(14);
                                    finish();
                                    break;
                                case 3:
                                    // A failure also routes to ExitActivity after the toast.
                                    startActivity(new Intent(AccountInputActivity.this, ExitActivity.class));
                                    showToast("记账失败，请稍后再试");
                                    finish();
                                    break;
                            }
                        }
                    });
        }
    }

    @Override
    public void onLayout(int top, int bottom, int left, int right) {
        float a = bottom / (CommonUtils.getScreenHeight(this) * 0.58f);
        a = 1 - a;
    }

    @Override
    public void onToggle(boolean checked) {
        if (calculatorFragment != null && calculatorFragment.getView() != null) {
            // The key embeds the app's versionCode, so the calculator guide is shown at most once
            // per installed version. The flag is written straight after posting rather than after
            // the guide appears, so a guide that fails still counts as shown.
            if (!settings.getBoolean("Guile_" + CommonUtils.getPackageInfo2().versionCode + "_2")) {
                calculatorFragment.getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GuideHelper guideHelper = new GuideHelper();
                        // isDestroyed exists only from API 17; on older versions a try/catch that
                        // swallows any exception takes its place.
                        if (Build.VERSION.SDK_INT >= 17) {
                            if (!AccountInputActivity.this.isDestroyed()) {
                                guideHelper.showGuideWithRepeat(AccountInputActivity.this, R.id.calculator_lin_jisuan, R.id.num_tv_ok);
                            }
                        } else {
                            try {
                                guideHelper.showGuideWithRepeat(AccountInputActivity.this, R.id.calculator_lin_jisuan, R.id.num_tv_ok);
                            } catch (Exception e) {

                            }
                        }
                    }
                }, 300);

                settings.putBoolean2("Guile_" + CommonUtils.getPackageInfo2().versionCode + "_2", true);
            }
        }
    }

    @Override
    public void accept(AccountBookInfo info) {
        // Closes the drawer 500 ms after a book is picked.
        drawerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (drawerLayout != null) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                }
            }
        }, 500);
    }


    /**
     * Sends nothing unless a user is logged in. Request code 1013 is used in new mode and 1015 in
     * edit mode; the method is only called from the insert branch.
     */
    private void submitAccountRecord() {
        if (UserInfo.getCurUserInfo(this) != null) {
            ApiRequest request = null;

            if (inputMode == 0) {
                request = new ApiRequest(1013);
            } else if (inputMode == 1) {
                request = new ApiRequest(1015);
            }

            if (request != null) {
                request.addNVP("cost", accountRecord.getMoney());
                request.addNVP("isAuto", accountRecord.getIsAutoRecode());
                request.addNVP("insertTime", accountRecord.getLocalCreateTime());
                request.addNVP("accountBookUuid", MeApplication.currentBook.getUuid());
                // The server gets uuids rather than local ids; the category uuid is looked up from
                // the selected category id and the account uuid from the record's account id.
                request.addNVP("categoryUuid", CategoryDao.getInstance().getCategoryUuid(accountTypeFragment.getSelectedCategoryId()));
                request.addNVP("type", accountRecord.getType());
                request.addNVP("description", accountRecord.getTextInfo());
                request.addNVP("uuid", accountRecord.getUuid());
                request.addNVP("autoType", accountRecord.getAutoRecodeType());
                request.addNVP("updateTime", accountRecord.getUpdateTime());
                request.addNVP("label", accountRecord.getLabel());

                String accountUuid = UserAccountDao.getInstance().getUuidById(accountRecord.getAccountId());
                request.addNVP("accountUuid", accountUuid);

                // Only an image path that points to an existing file is attached and sent by POST;
                // an empty path or a missing file falls back to GET without the image.
                if (!CommonUtils.isEmpty(accountRecord.getLocalImagePath())) {
                    File loaclImageFile = new File(accountRecord.getLocalImagePath());
                    if (loaclImageFile.exists()) {
                        request.addFile(loaclImageFile.getName(), loaclImageFile);
                        sendPostRequest(request);
                    } else {
                        sendGetRequest(request);
                    }
                } else {
                    sendGetRequest(request);
                }
            }
        }
    }

    @Override
    public void onSuccess(int id, JSONObject jobj) {
        // For request 1013 with result 0, sets isUpdate to 1 on the ACCOUNT row whose uuid the
        // server returned; an empty uuid leaves the rows untouched.
        if (id == 1013) {
            if (jobj.optInt("result") == 0) {
                JSONObject uuidObj = jobj.optJSONObject("data");
                String uuid = uuidObj.optString("uuid");
                if (uuid != null && !"".equals(uuid)) {
                    ContentValues values = new ContentValues();
                    values.put("isUpdate", 1);
                    database.update2("ACCOUNT", values, "uuid=?", new String[]{uuid});
                }
            }
        } else if (id == 2200) {
            // For request 2200, result 0 or 3 sets the success flag and resets the counter to -1.
            // Later launches then skip both the UpdateActivity hand-off and this request, and go
            // straight to the upload service.
            if (jobj.optInt("result") == 0 || jobj.optInt("result") == 3) {
                startUploadService();
                settings.putBoolean2("upldatesuccess2.0", true);
                settings.putInt2("upldatecount2.0", -1);
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Back closes an open drawer first, then clears a selected category back to item 0, and
        // only then performs the default back action.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawers();
        } else {
            if (accountTypeFragment.hasSelectedItem()) {
                accountTypeFragment.selectAdapterItem(0);
            } else {
                super.onBackPressed();
            }
        }

        CommonUtils.ignoreText("onBackPressed..........");
    }

    @Override
    protected void onDestroy() {
        // Any exception here, including a null drawerLayout reaching removeDrawerListener, is
        // reported to the analytics agent, and super.onDestroy still runs.
        try {
            if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawers();
            }
            drawerLayout.removeDrawerListener(drawerCloseListener);
            CommonUtils.ignoreText("onDestroy..........");
        } catch (Exception e) {
            com.umeng.analytics.MobclickAgent.reportError(this, e);
        }

        super.onDestroy();
    }

    private void uploadPushToken() {
        // Sends the push token saved under "push", and only for a logged-in user.
        if (UserInfo.getCurUserInfo(this) != null) {
            ApiRequest request = new ApiRequest(1039);
            request.addNVP("pushToken", settings.getString("push"));
            sendGetRequest(request);
        }
    }

    private void checkUploadAndSync() {
        // Uses the same condition as the hand-off in onCreate: request 2200 is sent while the flag
        // is unset and the counter is below 5, and otherwise the upload service starts directly.
        // The welcome-page service starts in both cases.
        if (!settings.getBoolean("upldatesuccess2.0") && settings.getInt("upldatecount2.0", -1) < 5) {
            sendGetRequest(new ApiRequest(2200));
        } else {
            startUploadService();
        }

        startWelcomePageService();
    }

    private void startUploadService() {
        Intent intent = new Intent(this, SyncUploadService.class);
        startService(intent);
    }

    private void uploadCategoryOrder() {
        if (UserInfo.getCurUserInfo(this) != null) {
            // Category order is stored per user under "categoryorder_<user id>" and uploaded as
            // job 2260 only when that value is non-empty.
            String categoryOrderStr = settings.getString("categoryorder_" + UserInfo.getCurUserInfo(this).getId());
            if (categoryOrderStr != null && !categoryOrderStr.equals("")) {
                Intent intent = new Intent(AccountInputActivity.this, AppUploadService.class);
                intent.putExtra("id", new int[]{2260});
                startService(intent);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN outside the category fragment's view while an item is selected, the
        // selection resets to item 0 and the touch is consumed without being dispatched. Every
        // other touch is dispatched normally.
        boolean flag = false;
        if (accountTypeFragment != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (!CommonUtils.isTouchInside(accountTypeFragment.getView(), ev)) {
                if (accountTypeFragment.hasSelectedItem()) {
                    accountTypeFragment.selectAdapterItem(0);
                    flag = true;
                } else {
                    flag = super.dispatchTouchEvent(ev);
                }
            } else {
                flag = super.dispatchTouchEvent(ev);
            }
        } else {
            flag = super.dispatchTouchEvent(ev);
        }

        return flag;
    }

    /**
     * 上传设备的信息
     */
    private void uploadDeviceInfo() {

        // Each device-info upload is requested on every launch until its success flag is true; job
        // 1041 also needs a non-empty push token.
        if (!settings.getBoolean("sendimeiSuccess")) {
            Intent intent = new Intent(AccountInputActivity.this, AppUploadService.class);
            intent.putExtra("id", new int[]{1000});
            startService(intent);
        }


        if (!settings.getBoolean("sendXGTokenSuccess") && !CommonUtils.isEmpty(settings.getString("push"))) {
            Intent intent = new Intent(AccountInputActivity.this, AppUploadService.class);
            intent.putExtra("id", new int[]{1041});
            startService(intent);
        }
    }

    private void initPushService() {
        /**
         * 初始化推送服务相关
         */
        PushManager.getInstance().initialize(this.getApplicationContext(), MeGeTuiPushService.class);
        // Both push setup calls use the application context, so the push SDK does not hold a
        // reference to this activity.
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), ReceivePushIntentService.class);
    }

    /**
     * 注册同步账户
     */
    private void registerSyncAccount() {
        Account account = new Account("松鼠记账", getString(R.string.account_auth_type));
        AccountManager accountManager = (AccountManager) getSystemService(ACCOUNT_SERVICE);
        // addAccountExplicitly returns false when the account already exists; either way, the sync
        // setup below still runs.
        if (accountManager.addAccountExplicitly(account, null, null)) {
        }
        Bundle bundle = new Bundle();
        // A manual and expedited request asks for an immediate sync, automatic sync is turned on,
        // and a periodic sync is added whose period of 60 is in seconds.
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(account, getString(R.string.account_auth_provide), bundle);
        ContentResolver.setSyncAutomatically(account, getString(R.string.account_auth_provide), true);
        ContentResolver.addPeriodicSync(account, getString(R.string.account_auth_provide), Bundle.EMPTY, 60);
    }

    private void showLoginHint() {

        // Reads the reminder type on a new thread, delays it 500 ms and delivers it on the main
        // thread. Type 1 shows a login dialog, type 2 shows a register dialog and other values
        // show nothing. onError is empty, so a failure simply shows no dialog.
        rx.Observable.create(new rx.Observable.OnSubscribe<Integer>() {
            @Override
            public void call(final Subscriber<? super Integer> xx) {
                xx.onNext(AccountReminder.getReminderType());
                xx.onCompleted();
            }
        }).delay(500, TimeUnit.MILLISECONDS)
                .subscribeOn(rx.schedulers.Schedulers.newThread())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Integer reminderType) {
                        if (reminderType == 1) {
                            final HintDialog hintDialog = new HintDialog(AccountInputActivity.this);
                            hintDialog.setHintType(HintDialog.HintType.HintLogin);
                            hintDialog.show();
                            // The listener is attached after show(); only onOk acts, by opening
                            // the login screen.
                            hintDialog.setHintListener(new HintDialog.HintListener() {
                                @Override
                                public void onOk() {
                                    AccountInputActivity.this.openActivity(LoginActivity.class);
                                }

                                @Override
                                public void onNext() {

                                }
                            });
                        } else if (reminderType == 2) {
                            final HintDialog hintDialog = new HintDialog(AccountInputActivity.this);
                            hintDialog.setHintType(HintDialog.HintType.HintRegist);
                            hintDialog.show();
                            // Same as the login branch, except onOk opens RegistActivity.
                            hintDialog.setHintListener(new HintDialog.HintListener() {
                                @Override
                                public void onOk() {
                                    AccountInputActivity.this.openActivity(RegistActivity.class);
                                }

                                @Override
                                public void onNext() {

                                }
                            });
                        }
                    }
                });
    }

    private void checkAndRunPermission(int permissionCode) {
        // If the permission is already held, the callback is invoked directly, so the chain
        // continues synchronously. Otherwise the result arrives later through
        // onRequestPermissionsResult.
        if (!PermissionUtils.checkPermission(this, permissionCode)) {
            PermissionUtils.requestPermission(this, permissionCode, permissionCallback);
        } else {
            permissionCallback.onPermissionGranted(permissionCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Routes the system result to the same callback, which is what moves the 2 -> 8 -> 7 chain
        // on after a dialog.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults, permissionCallback);
    }

}
