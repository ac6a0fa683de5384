package com.lanvolin.squirrelaccountbook.activity;

import android.app.Activity;
import android.Manifest;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.database.AccountDao;
import com.lanvolin.squirrelaccountbook.database.AccountDao2;
import com.lanvolin.squirrelaccountbook.database.CategoryDao;
import com.lanvolin.squirrelaccountbook.database.DatabaseHelper;
import com.lanvolin.squirrelaccountbook.database.DatabaseManager;
import com.lanvolin.squirrelaccountbook.model.Account3;
import com.lanvolin.squirrelaccountbook.model.Category;
import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.lanvolin.squirrelaccountbook.utils.SharedPrefsUtil;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import ledgerserver.LedgerServer;

/** The steps the jobs' tests share: through the app's screens, and records stored as the input page stores them. */
class RecordSteps {
    /** Starts the app as a fresh install and comes to the list page, past the first-run screens. */
    static HomeActivity start(AppHost host) {
        host.launch();
        host.click(android.R.id.button2);
        host.click(R.id.loading_btn_jump);
        return (HomeActivity) host.back();
    }

    /** Starts the app as a fresh install against the server and registers user 10001 from the login screen it shows. */
    static HomeActivity register(AppHost host, LedgerServer server) {
        SharedPrefsUtil.getInstance(MeApplication.getInstance()).putString2("server", server.url());
        host.launch();
        host.click(android.R.id.button2);
        host.click(R.id.loading_btn_jump);
        return registerFromLogin(host, server);
    }

    static HomeActivity registerFromLogin(AppHost host, LedgerServer server) {
        host.click(R.id.login_tv_regist);
        ((EditText) host.find(R.id.regist_et_mobil)).setText("13800138000");
        host.click(R.id.regist_tv_yzm);
        fill(host, R.id.regist_et_yzm, sms(server));
        fill(host, R.id.regist_et_paw, "abc123");
        ((CheckBox) host.find(R.id.regist_cb_me)).setChecked(true);
        host.click(R.id.regist_btn_commit);
        return (HomeActivity) host.click(android.R.id.button2);
    }

    /** The SMS code the server last texted. */
    static String sms(LedgerServer server) {
        String line = server.log.get(server.log.size() - 1);
        return line.substring(line.length() - 6);
    }

    /** Clicks the view with this id; returns what the app did. */
    static String press(AppHost host, int id) {
        host.events();
        host.click(id);
        return host.events().toString();
    }

    static void fill(AppHost host, int id, String text) {
        ((EditText) host.find(id)).setText(text);
    }

    /** Settings, 安全设置, 退出登录 and its confirmation: the login screen. */
    static Activity logout(AppHost host) {
        openSetting(host, R.id.setting_lin_aqsz);
        host.click(R.id.setting_lin_tcdl);
        return host.click(R.id.positiveButton);
    }

    /** What another device sends the server: a request with this JSON body; returns the reply. */
    static JSONObject post(LedgerServer server, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url()).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** A gallery with one picture of this colour in the album Pictures/<album>, readable by the app. */
    static void gallery(String album, int color) throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), album);
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(folder, "photo.jpg"))) {
            AppHost.picture(color).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Robolectric.buildContentProvider(AppHost.Gallery.class).create("media");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** In the open SelectPhotoActivity, the first album's first picture; returns the screen after it. */
    static Activity pickPhoto(AppHost host) {
        AbsListView folders = (AbsListView) host.find(R.id.listView);
        folders.performItemClick(folders.getChildAt(0), 0, 0);
        host.settle();
        AbsListView grid = (AbsListView) host.find(R.id.gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        return host.settle();
    }

    /** Long-presses an item of a list and drags it a little past another item's centre, as a finger does, then lets go. */
    static void drag(AppHost host, RecyclerView list, View from, View to) {
        float x = from.getLeft() + from.getWidth() / 2f;
        float y = from.getTop() + from.getHeight() / 2f;
        float dx = (to.getLeft() + to.getWidth() / 2f - x) * 1.25f;
        float dy = (to.getTop() + to.getHeight() / 2f - y) * 1.25f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * step / 10, y + dy * step / 10, 0));
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        host.settle();
    }

    /** Names the category on the category screen and saves it; returns what the app did. */
    static String saveCategory(AppHost host, String name) {
        ((EditText) host.find(R.id.updatecategory_iv_categoryname)).setText(name);
        return press(host, R.id.titlebar_fl_right);
    }

    /** The drawer's wallet icon: WalletActivity. */
    static WalletActivity openWallet(AppHost host) {
        host.click(R.id.home_ib_zhanghu);
        return (WalletActivity) host.click(R.id.heomoleft_iv_qianbao);
    }

    /** Brings the wallet's row of this name into view, the accounts at the top or the loans at the end, and taps it. */
    static Activity walletRow(AppHost host, String name) {
        RecyclerView list = (RecyclerView) host.find(R.id.wallet_rc_main);
        list.scrollToPosition(0);
        host.settle();
        if (!host.text().contains("| " + name + " |")) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            host.settle();
        }
        return host.click(name);
    }

    /** Fills the new or edited loan's amount and person and saves it; returns what the app did. */
    static String saveLoan(AppHost host, String money, String person) {
        ((EditText) host.find(R.id.createjiekuan_et_money)).setText(money);
        ((EditText) host.find(R.id.createjiekuan_et_person)).setText(person);
        return press(host, R.id.titlebar_fl_right);
    }

    /** From the wallet's loan row (借入 or 借出), a new loan of this amount with this person on this day of the month. */
    static void newLoan(AppHost host, String loanRow, String money, String person, int day) {
        walletRow(host, loanRow);
        host.click(R.id.myjieru_flb_add);
        saveLoanOn(host, day, money, person);
    }

    /** Picks the loan's day of this month, then fills and saves it as saveLoan does. */
    static String saveLoanOn(AppHost host, int day, String money, String person) {
        host.click(R.id.createjiekuan_tv_time);
        pickDay(host, day);
        return saveLoan(host, money, person);
    }

    /** Fills a repayment's or a collection's amount, and its day when one is given, by its screen's ids and saves it; returns what the app did. */
    static String saveReturn(AppHost host, int moneyId, int timeId, String money, int day) {
        ((EditText) host.find(moneyId)).setText(money);
        if (day > 0) {
            host.click(timeId);
            pickDay(host, day);
        }
        return press(host, R.id.titlebar_fl_right);
    }

    /** Picks a day of this month in the open TimeSelectDialog. */
    static void pickDay(AppHost host, int day) {
        ((NumberPickerView) host.find(R.id.bs_timesel_np_day)).setValue(day);
        host.click(R.id.bs_timesel_btn_ok);
    }

    /** Picks a date in the open TimeSelectDialog. */
    static void pickDate(AppHost host, int year, int month, int day) {
        ((NumberPickerView) host.find(R.id.bs_timesel_np_year)).setValue(year);
        ((NumberPickerView) host.find(R.id.bs_timesel_np_month)).setValue(month);
        pickDay(host, day);
    }

    /** Fills the open amount dialog and confirms it. */
    static void amount(AppHost host, String money) {
        ((EditText) host.find(R.id.yueedit_et_main)).setText(money);
        host.click(R.id.yueedit_btn_ok);
    }

    /** The drawer's 设置, then this row of it. */
    static Activity openSetting(AppHost host, int row) {
        host.click(R.id.home_ib_zhanghu);
        host.click(R.id.homeleft_tv_sz);
        return host.click(row);
    }

    /** Another install on a new device: the app's tables made anew and its preferences cleared, pointed at the same server. */
    static void reinstall(AppHost host, LedgerServer server) {
        host.close();
        SQLiteDatabase db = DatabaseManager.getInstance().acquireDatabase();
        Cursor tables = db.rawQuery("select name from sqlite_master where type='table' and name not like 'sqlite_%' and name != 'android_metadata'", null);
        while (tables.moveToNext()) {
            db.execSQL("drop table " + tables.getString(0));
        }
        tables.close();
        DatabaseHelper.getInstance().onCreate(db);
        for (File prefs : new File(MeApplication.getInstance().getApplicationInfo().dataDir, "shared_prefs").listFiles()) {
            MeApplication.getInstance().getSharedPreferences(prefs.getName().replace(".xml", ""), 0).edit().clear().commit();
        }
        SharedPrefsUtil.getInstance(MeApplication.getInstance()).putString2("server", server.url());
        UserInfo.updateCurUserInfo(MeApplication.getInstance());
        MeApplication.getInstance().loadDefaultBook();
    }

    /** Closes every screen and launches the app again for the anonymous user, past the login screen and the permission dialog. */
    static Activity relaunch(AppHost host) {
        host.close();
        host.launch();
        host.back();
        return host.click(android.R.id.button2);
    }

    /** From the 周期记账 list, a new expense plan paid from 现金 of this category, amount and period (每天, 每周, 每月 or 每季度), between two dates of next year; returns what the app did. */
    static String newPlan(AppHost host, String category, String money, String period, int fromMonth, int fromDay, int toMonth, int toDay) {
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        host.click(R.id.titlebar_fl_right);
        host.click(R.id.autoaccountset_lin_leibie);
        host.click(category);
        host.click(R.id.autoaccountset_lin_zhanghu);
        host.click("现金");
        host.click(R.id.autoaccountset_lin_jine);
        amount(host, money);
        host.click(R.id.autoaccountset_lin_zhouqi);
        host.click(period);
        host.click(R.id.autoaccountset_lin_kaishishijian);
        pickDate(host, year, fromMonth, fromDay);
        host.click(R.id.autoaccountset_lin_jieshushijian);
        pickDate(host, year, toMonth, toDay);
        return press(host, R.id.titlebar_fl_right);
    }

    /** Lets time pass until the first n planned occurrences are due: all move back by one span, so the n-th lies an hour ago. */
    static void makeDue(int n) {
        long nth = Long.parseLong(row("select keepAccountTime from TASK order by keepAccountTime").split(" ")[n - 1]);
        row("update TASK set keepAccountTime = keepAccountTime - ?", "" + (nth - System.currentTimeMillis() + 3600000));
    }

    /** Draws a pattern with a finger over the shown lock grid, through these dots (row * 3 + column), and lifts it; returns what the app did. */
    static String drawPattern(AppHost host, int... dots) {
        View grid = host.find(R.id.lpv_lock);
        float cell = Math.min(grid.getWidth(), grid.getHeight()) / 3f;
        long down = SystemClock.uptimeMillis();
        host.events();
        for (int i = 0; i < dots.length; i++) {
            float x = (grid.getWidth() - cell * 3) / 2 + cell * (dots[i] % 3 + 0.5f);
            float y = (grid.getHeight() - cell * 3) / 2 + cell * (dots[i] / 3 + 0.5f);
            grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        host.settle();
        return host.events().toString();
    }

    /** The day of this month as the screens show it. */
    static String monthDay(int day) {
        Calendar date = Calendar.getInstance();
        date.set(Calendar.DAY_OF_MONTH, day);
        return CommonUtils.chineseMonthDayFormat.format(date.getTime());
    }

    static void inputPage(AppHost host) {
        host.click(((ViewGroup) host.find(R.id.view_tablayoutroot)).getChildAt(1));
    }

    /** Presses the calculator's keys; '=' is its OK key. */
    static void keys(AppHost host, String keys) {
        String names = "0123456789+-x÷.=";
        int[] ids = {R.id.num_tv_0, R.id.num_tv_1, R.id.num_tv_2, R.id.num_tv_3, R.id.num_tv_4, R.id.num_tv_5,
                R.id.num_tv_6, R.id.num_tv_7, R.id.num_tv_8, R.id.num_tv_9, R.id.num_tv_add, R.id.num_tv_sub,
                R.id.num_tv_mul, R.id.num_tv_div, R.id.num_tv_point, R.id.num_tv_ok};
        for (char key : keys.toCharArray()) {
            host.click(ids[names.indexOf(key)]);
        }
    }

    /** The chart screen (the bottom bar's third tab), and its pages: 类别, 标签, 总览. */
    static void openCharts(AppHost host) {
        host.click(((ViewGroup) host.find(R.id.view_tablayoutroot)).getChildAt(2));
    }

    static View chartPage(AppHost host, int index) {
        return ((ViewPager) host.find(R.id.chart_vp_main)).getChildAt(index);
    }

    /** The current book's expense or income category of this name. */
    static Category category(String name) {
        for (int type = 0; type < 2; type++) {
            for (Category category : CategoryDao.getInstance().getCategoriesByBookAndType(MeApplication.currentBook.get_id(), type)) {
                if (category.getName().equals(name)) {
                    return category;
                }
            }
        }
        throw new AssertionError(name);
    }

    /** Stores a record as the input page does, for the jobs that start from a list; an income category makes it an income. */
    static void record(String money, String category, Calendar time, String remark) {
        Account3 record = new Account3();
        record.setMoney(money);
        record.setAccountBookId(MeApplication.currentBook.get_id());
        record.setUserId(CommonUtils.getCurrentUserId());
        record.setCategoryId(category(category).getId());
        record.setType(category(category).getType());
        record.setUuid(CommonUtils.generateUuid());
        record.setLocalImagePath("");
        record.setTextInfo(remark);
        record.setAccountId(com.lanvolin.squirrelaccountbook.repository.AccountDao.getInstance().getCurrentAccount().getCode());
        record.setLocalCreateTime(time.getTimeInMillis());
        AccountDao.getInstance().insert(record);
    }

    static String row(String sql, String... args) {
        Cursor cursor = AccountDao2.getInstance().rawQuery2(sql, args);
        StringBuilder row = new StringBuilder();
        while (cursor.moveToNext()) {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                row.append(row.length() == 0 ? "" : " ").append(cursor.getString(i));
            }
        }
        cursor.close();
        return row.toString();
    }

    static View listRow(AppHost host, int index) {
        return ((RecyclerView) host.find(R.id.home_rv_main)).getChildAt(index).findViewById(R.id.account_rl_root);
    }

    /** The web view the top screen shows. */
    static WebView page(AppHost host) {
        return page(host.top().getWindow().getDecorView());
    }

    private static WebView page(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView page = page(((ViewGroup) view).getChildAt(i));
            if (page != null) {
                return page;
            }
        }
        return null;
    }

    /** A tap on this link in the shown page, played as the web engine does: the app's client takes it, and a page it loads joins the history. */
    static Activity follow(AppHost host, String link) {
        WebView page = page(host);
        ShadowWebView engine = Shadows.shadowOf(page);
        if (page.copyBackForwardList().getSize() == 0) {
            engine.pushEntryToHistory(engine.getLastLoadedUrl());
        }
        engine.getWebViewClient().shouldOverrideUrlLoading(page, link);
        if (link.equals(engine.getLastLoadedUrl())) {
            engine.pushEntryToHistory(link);
        }
        return host.settle();
    }
}
