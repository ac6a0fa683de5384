/*
 * The app's main screen: a vertical pager holding a list page and an entry page, a left drawer
 * menu and a bottom tab bar. onCreate first sends a logged-in user whose 2.0 data upgrade is
 * unfinished to UpdateActivity; otherwise it builds the views, chains permission requests, starts
 * push, background sync and uploads, and schedules a delayed login hint. On each resume it shows
 * either the first-run loading dialog or the gesture lock, then applies the current intent's
 * extras through handleIntent. The mCheckIntent flag makes the handleIntent call that follows an
 * activity result skip once.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.Subscriber;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.model.AccountListInfo;
import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.adapter.MainVViewpagerFragmentAdapter;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.repository.AccountReminder;
import com.lanvolin.squirrelaccountbook.network.ApiRequest;
import com.lanvolin.squirrelaccountbook.dialog.GesturePassDialog;
import com.lanvolin.squirrelaccountbook.dialog.HintDialog;
import com.lanvolin.squirrelaccountbook.dialog.LoadingDialog;
import com.lanvolin.squirrelaccountbook.fragments.AccountInputFragment;
import com.lanvolin.squirrelaccountbook.fragments.CHomeListFragment;
import com.lanvolin.squirrelaccountbook.fragments.HomeMenuFragment;
import com.lanvolin.squirrelaccountbook.interfaces.BookItemCallback;
import com.lanvolin.squirrelaccountbook.interfaces.DrawerCloseListener;
import com.lanvolin.squirrelaccountbook.interfaces.RefreshCallback;
import com.lanvolin.squirrelaccountbook.myview.ABTabLayout;
import com.lanvolin.squirrelaccountbook.services.ImageJobService;
import com.lanvolin.squirrelaccountbook.services.MeGeTuiPushService;
import com.lanvolin.squirrelaccountbook.services.ReceivePushIntentService;
import com.lanvolin.squirrelaccountbook.synchronous.AppUploadService;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.thread.AutoRecordTask;
import com.lanvolin.squirrelaccountbook.utils.PermissionUtils;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.lanvolin.squirrelaccountbook.view.PatternPreferences;
import com.lanvolin.squirrelaccountbook.view.VerticalViewPager;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements View.OnClickListener, LoadingDialog.DismissListener {

    private VerticalViewPager mainViewPager;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private MainVViewpagerFragmentAdapter pagerAdapter;
    LoadingDialog loadingDialog3 = null;
    GesturePassDialog gesturePassDialog = null;
    private boolean isFirstStart = true;
    /**
     * Set by onActivityResult and cleared by the next handleIntent, so the onResume that follows a
     * returned result does not reapply the old intent's extras.
     */
    private boolean mCheckIntent = false;
    private DrawerLayout mDrawLayout;
    HomeMenuFragment leftMenuFragment = null;
    int index = 0;
    private ABTabLayout mainTabLayout;
    private RelativeLayout leftMenu;

    // Requests the permissions one after another: 2, then 8, then 7
    private PermissionUtils.PermissionCallback callback = new PermissionUtils.PermissionCallback() {
        @Override
        public void onPermissionGranted(int requestCode) {
            // Codes 2 and 8 each trigger the next request; 7 or any other code ends the chain.
            // This runs straight from checkPermission when the permission is already held, or
            // through onRequestPermissionsResult once the user answers.
            switch (requestCode) {
                case 2:
                    checkPermission(8);
                    break;
                case 8:
                    checkPermission(7);
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Both fragments are built with null arguments when the activity object is constructed, before
     * onCreate, and initViewPager adds them in order: list at page 0, entry at page 1.
     */
    CHomeListFragment homelistMain = CHomeListFragment.newInstance(null); // initialize fragment
    AccountInputFragment inputMain = AccountInputFragment.newInstance(null); // initialize fragment

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accountinput_cangshu);
        //更新数据库
        if (UserInfo.getCurUserInfo(this) != null && !settings.getBoolean("upldatesuccess2.0") && settings.getInt("upldatecount2.0", -1) < 5) {
            finish();
            Intent intent = new Intent(this, UpdateActivity.class);
            startActivity(intent);
            return;
        }
        // Runs before initViews, so the chain only requests permissions and touches no views.
        checkPermission(2);
        initViews();
        initViewPager();
        initMenuFragment();
        uploadDeviceInfo();
        initPush();
        // JobScheduler exists only from API 21, so older devices fall back to a sync-adapter
        // account for periodic work.
        if (Build.VERSION.SDK_INT >= 21) {
            scheduleImageJob();
        } else {
            setupSyncAccount();
        }

        uploadPushToken();
        //检测是否有未上传完毕的数据
        uploadPendingData();
        //如果有用户信息，上传栏目顺序
        uploadCategoryOrder();
        showLoginHint();
        AutoRecordTask autoRecordTask = new AutoRecordTask(this);
        autoRecordTask.execute();


    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        savedInstanceState.remove("android:support:fragments");
        super.onRestoreInstanceState(savedInstanceState);
        CommonUtils.ignoreText(getClass().getSimpleName() + ".............onRestoreInstanceState.................");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Removing the key after super has written it keeps fragment state out of the saved
        // bundle, so a recreated activity gets fresh fragments from onCreate instead of restored
        // copies.
        outState.remove("android:support:fragments");
        CommonUtils.ignoreText(getClass().getSimpleName() + ".............onSaveInstanceState.................");
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Only outState reaches the superclass; outPersistentState is not passed on.
        super.onSaveInstanceState(outState);
        CommonUtils.ignoreText(".............onSaveInstanceState.................Bundle outState, PersistableBundle outPersistentState");

    }

    private void showLoginHint() {
        // The reminder type is read on a new thread, delivered 500 ms later on the main thread,
        // and any error is dropped by the empty onError.
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> observer) {
                int rank = AccountReminder.getReminderType();
                observer.onNext(rank);
                observer.onCompleted();
            }
        }).delay(500, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.newThread()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }  //调用者先使用subscribeOn(schedulers)指定异步线程，在使用observeOn(AndroidSchedulers.mainThread())生成具有指定回调执行回调方法

            @Override
            public void onNext(final Integer rank) {    //观察者决定回调的线程
                // Type 1 offers login and type 2 offers registration; any other value shows no
                // dialog.
                if (rank == 1) {
                    HintDialog hintDialog = new HintDialog(HomeActivity.this);
                    hintDialog.setHintType(HintDialog.HintType.HintLogin);
                    hintDialog.show();
                    hintDialog.setHintListener(new HintDialog.HintListener() {
                        @Override
                        public void onNext() {

                        }

                        @Override
                        public void onOk() {
                            openActivity(LoginActivity.class);
                        }
                    });
                } else if (rank == 2) {
                    HintDialog hintDialog = new HintDialog(HomeActivity.this);
                    hintDialog.setHintType(HintDialog.HintType.HintRegist);
                    hintDialog.show();
                    hintDialog.setHintListener(new HintDialog.HintListener() {
                        @Override
                        public void onNext() {

                        }

                        @Override
                        public void onOk() {
                            openActivity(RegistActivity.class);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // The "Loading" plus versionCode flag is written by LoadingPage, so until that page has
        // run for the installed version this screen shows the loading dialog and resets the
        // gesture state instead of the lock.
        if (!settings.getBoolean("Loading" + CommonUtils.getPackageInfo2().versionCode)) {


            GesturePassActivity.gestureState = 0;
            LoadingDialog loadingDialog = new LoadingDialog();
            loadingDialog.setDismissListener(this);
            loadingDialog.show(getSupportFragmentManager().beginTransaction(), "load");

        } else {

            // The lock appears only when no gesture dialog is already showing, the gesture state
            // is 1 and a non-empty pattern is stored.
            if (GesturePassDialog.shown != true && GesturePassActivity.gestureState == 1) {
                PatternPreferences patternPreferences = new PatternPreferences(this);
                if (!CommonUtils.isEmpty(patternPreferences.getPattern())) {
                    if (gesturePassDialog == null) {
                        gesturePassDialog = new GesturePassDialog();
                    }
                    // The same dialog instance is reused across resumes, and the isAdded check
                    // stops it from being added to the fragment manager twice.
                    if (!gesturePassDialog.isAdded())
                        gesturePassDialog.show(fragmentManager.beginTransaction(), "gespass");
                    //show gesturepass
                }

            }
        }
        // Runs on every resume, including the first, so launch extras reach the entry fragment
        // once the pager exists.
        handleIntent(getIntent());
        CommonUtils.ignoreText("....onResume......");
        super.onResume();
    }

    @Override
    public void accept(AccountBookInfo accountBookInfo) {
        // The argument is never read; the left drawer simply closes 300 ms after the call.
        mDrawLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mDrawLayout.closeDrawer(Gravity.LEFT);

            }
        }, 300);
    }

    private void initViews() {

        mDrawLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        leftMenu = (RelativeLayout) findViewById(R.id.mai_drawermenu);
        mainTabLayout = (ABTabLayout) findViewById(R.id.main_mtb_main);
        mainTabLayout.selectTab(0);
        gesturePassDialog = new GesturePassDialog();

    }

    private void initViewPager() {
        mainViewPager = (VerticalViewPager) findViewById(R.id.activity_vp_main);

        fragments.add(homelistMain);
        fragments.add(inputMain);

        pagerAdapter = new MainVViewpagerFragmentAdapter(getSupportFragmentManager(), fragments);
        mainViewPager.setAdapter(pagerAdapter);
        // A limit of 2 covers both pages, so neither fragment is destroyed when the user swipes
        // between them.
        mainViewPager.setOffscreenPageLimit(2);
        mainViewPager.setOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // The tab bar is hidden on the entry page. Returning to the list page reselects
                // tab 0, shows the bar again and calls execute on the list fragment.
                if (position == 1) {
                    if (mainTabLayout != null)
                        mainTabLayout.setVisibility(View.GONE);
                } else {
                    if (mainTabLayout != null) {
                        mainTabLayout.selectTab(0);
                        mainTabLayout.setVisibility(View.VISIBLE);
                    }
                    Fragment fragment = pagerAdapter.getItem(position);
                    if (fragment instanceof CHomeListFragment)
                        ((CHomeListFragment) fragment).execute();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mainTabLayout.setOnTabSelectListener(new ABTabLayout.OnTabSelectListener() {
            @Override
            public void onSelected(int position) {
                // Tab 0 asks the entry fragment, if it is showing, to run its back handling; tab 1
                // opens the chart screen. Other positions do nothing.
                switch (position) {
                    case 0:
                        if (getCurrentFragment() instanceof AccountInputFragment)
                            ((AccountInputFragment) getCurrentFragment()).handleBack();
                        break;
                    case 1:
                        Intent intent = new Intent(getApplicationContext(), HomeChartActivity.class);
                        startActivity(intent);
                        break;
                }
            }

            @Override
            public void onReselected() {
                // Reselecting jumps to the entry page and passes a null record to its fragment.
                mainViewPager.setCurrentItem(1);
                Fragment fragment = getCurrentFragment();
                if (fragment != null && fragment instanceof AccountInputFragment) {
                    ((AccountInputFragment) fragment).setRecord(null);
                }
            }

        });
        pagerAdapter.notifyDataSetChanged();
        mainViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false leaves the event unconsumed, so the pager still gets its own
                // touch handling.
                return false;
            }
        });


    }


    private void initMenuFragment() {
        HomeMenuFragment menuFragment = new HomeMenuFragment();
        // The "leftmenu" tag is how onActivityResult finds this fragment for request codes 4 and
        // 10.
        fragmentManager.beginTransaction().add(leftMenu.getId(), menuFragment, "leftmenu").commit();// left menu
        final DrawerCloseListener drawerCloseListener = new DrawerCloseListener(menuFragment);
        mDrawLayout.addDrawerListener(drawerCloseListener);

    }

    @Override
    public void onClick(View v) {


    }

    public Fragment getCurrentFragment() {
        // Callers test the returned fragment with instanceof, because the page in view may be
        // either the list or the entry fragment.
        return pagerAdapter.getItem(mainViewPager.getCurrentItem());
    }


    public void openDrawer() {
        mDrawLayout.openDrawer(Gravity.LEFT);
    }

    public void setCurrentPage(int index) {

        if (this.mainViewPager != null)
            this.mainViewPager.setCurrentItem(index);

    }

    @TargetApi(21)
    private void scheduleImageJob() {
        ComponentName serviceName = new ComponentName(this, ImageJobService.class);
        // Job id 0 runs ImageJobService every 180000 ms (three minutes) on any network while the
        // device is idle, and persists across reboots. Scheduling again under the same id replaces
        // the job, so repeated onCreate calls do not add more jobs.
        JobInfo jobInfo = new JobInfo.Builder(0, serviceName).
                setPeriodic(180000).
                setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).
                setPersisted(true).
                setRequiresDeviceIdle(true).
                build();

        JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(jobInfo);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        CommonUtils.ignoreText("............onNewIntent.............");
        super.onNewIntent(intent);
        // handleIntent strips "index" before setIntent stores this intent, so the pass in the
        // following onResume sees the same extras but reads the tab as 0.
        handleIntent(intent);
        setIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Consumes the one-shot skip flag set by onActivityResult.
        if (mCheckIntent) {
            mCheckIntent = false;
            return;
        }
        // After the loading flow has run, a missing user opens LoginActivity once; setting the
        // shared loggingEnabled flag keeps later calls from opening it again.
        if (settings.getBoolean("Loading" + CommonUtils.getPackageInfo2().versionCode) && UserInfo.getCurUserInfo(getApplicationContext()) == null && MeApplication.loggingEnabled == false) {

            Intent it = new Intent();
            it.setClass(getApplicationContext(), LoginActivity.class);
            startActivity(it);
            MeApplication.loggingEnabled = true;
        }


        if (intent != null) {

            // A missing "index" selects tab 0. The record, the remark and userAccountId
            // (defaulting to -1) reach the entry fragment only when it is the current page.
            int index = intent.getIntExtra("index", 0);
            if (mainTabLayout != null)
                mainTabLayout.selectTab(index);
            CommonUtils.ignoreText("(index=" + index);
            AccountListInfo listInfo = (AccountListInfo) intent.getSerializableExtra("info");
            Fragment fragment = getCurrentFragment();
            if (fragment instanceof AccountInputFragment) {
                AccountInputFragment inputFragment = (AccountInputFragment) fragment;
                if (inputFragment != null) {
                    inputFragment.setRecord(listInfo);
                    inputFragment.setRemark(intent.getStringExtra("cname"));
                    inputFragment.setPendingIndex(intent.getIntExtra("userAccountId", -1));

                }
            }
        }
        // Removing "index" means a later call on the same intent falls back to tab 0.
        intent.removeExtra("index");


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 4 and 10 belong to the drawer menu; every other code goes to whichever pager page
        // is showing.
        if (requestCode == 4 || requestCode == 10) {
            Fragment fragment = fragmentManager.findFragmentByTag("leftmenu");
            if (fragment != null)
                fragment.onActivityResult(requestCode, resultCode, data);
        } else {
            Fragment fragment = getCurrentFragment();
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }

        }
        // Results are delivered before onResume, so this flag makes that resume skip handleIntent.
        mCheckIntent = true;
        CommonUtils.ignoreText("....onActivityResult......");
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    private void handleBack() {
        // The order matters: an open drawer closes first, then the entry page handles back itself,
        // and only the list page with a closed drawer falls through to the default back behaviour.
        if (mDrawLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawLayout.closeDrawers();
        } else if (getCurrentFragment() instanceof AccountInputFragment) {
            ((AccountInputFragment) getCurrentFragment()).handleBack();
        } else {

            super.onBackPressed();
        }
    }

    private void uploadPushToken() {
        if (UserInfo.getCurUserInfo(this) != null) {
            // Request 1039 carries the stored push token and is sent only for a logged-in user.
            ApiRequest request = new ApiRequest(1039);
            request.addNVP("pushToken", settings.getString("push"));
            sendGetRequest(request);
        }
    }

    private void uploadPendingData() {
        // This is the inverse of the upgrade test in onCreate. A finished upgrade, or five or more
        // attempts, starts the sync service directly; otherwise request 2200 goes out first and
        // onSuccess starts the sync.
        if (settings.getBoolean("upldatesuccess2.0") || settings.getInt("upldatecount2.0", -1) >= 5) {
            startSyncService();
        } else {
            ApiRequest apiRequest = new ApiRequest(2200);
            sendGetRequest(apiRequest);
        }
    }

    private void startSyncService() {
        Intent startServiceIntent = new Intent(this, SyncUploadService.class);
        startService(startServiceIntent);
    }

    private void uploadCategoryOrder() {
        if (UserInfo.getCurUserInfo(this) != null) {
            // The order is stored per user id, and the upload service is started with id 2260 only
            // when that stored value is non-empty.
            String categoryOrder = settings.getString("categoryorder_" + UserInfo.getCurUserInfo(this).getId());
            if (categoryOrder != null && !categoryOrder.equals("")) {
                Intent startServiceIntent = new Intent(this, AppUploadService.class).putExtra("id", new int[]{2260});
                startService(startServiceIntent);

            }
        }
    }

    @Override
    public void onSuccess(int id, JSONObject result) {
        // JSONObject.optInt gives 0 when "result" is absent, so a reply without that field also
        // counts as success. Any other request id is ignored.
        if (id == 2200 && (result.optInt("result") == 0 || result.optInt("result") == 3))
            startSyncService();
    }

    private void checkPermission(int permission) {
        // An already-granted permission calls the callback at once, so the chain runs
        // synchronously without a dialog.
        if (!PermissionUtils.checkPermission(this, permission)) {
            PermissionUtils.requestPermission(this, permission, callback);
        } else {
            callback.onPermissionGranted(permission);
        }
    }

    private void uploadDeviceInfo() {
        // Id 1000 is uploaded until "sendimeiSuccess" is set. Id 1041 also needs a stored push
        // token.
        if (!settings.getBoolean("sendimeiSuccess")) {
            Intent startServiceIntent = new Intent(this, AppUploadService.class).putExtra("id", new int[]{1000});
            startService(startServiceIntent);
        }
        if (!settings.getBoolean("sendXGTokenSuccess") && !CommonUtils.isEmpty(settings.getString("push"))) {
            Intent startServiceIntent2 = new Intent(this, AppUploadService.class).putExtra("id", new int[]{1041});
            startService(startServiceIntent2);
        }
    }

    private void initPush() {
        PushManager.getInstance().initialize(this.getApplicationContext(), MeGeTuiPushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), ReceivePushIntentService.class);

    }

    private void setupSyncAccount() {

        // addAccountExplicitly returns false when the account already exists; that result is
        // ignored and the sync setup runs on every call.
        Account account = new Account("松鼠记账", getString(R.string.account_auth_type));
        AccountManager accountManager = (AccountManager) getSystemService(ACCOUNT_SERVICE);

        if (accountManager.addAccountExplicitly(account, null, null)) {

        }

        Bundle params = new Bundle();
        params.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        params.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

        // The manual and expedited extras ask for an immediate sync. Periodic sync is then set to
        // every 60 seconds, since addPeriodicSync takes its interval in seconds.
        ContentResolver.requestSync(account, getString(R.string.account_auth_provide), params);
        ContentResolver.setSyncAutomatically(account, getString(R.string.account_auth_provide), true);
        long syncInterval = 60L;
        ContentResolver.addPeriodicSync(account, getString(R.string.account_auth_provide), Bundle.EMPTY, syncInterval);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passing the same callback keeps the 2, 8, 7 request chain going after the user answers.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults, callback);
    }

    @Override
    public void onDismissed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters this activity from the application's book and sync listener lists.
        MeApplication.getInstance().removeBookListener((BookItemCallback) this);
        MeApplication.getInstance().removeSyncListener((RefreshCallback) this);
    }
}
