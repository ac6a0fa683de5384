/*
 * Reads the app's SQLite tables to build account lists, per-account balances, debt totals, linked
 * detail records and a day-grouped monthly flow for one account. The main table of each query is
 * filtered on isDel=0, and all queries except the default-account list are also restricted to
 * CommonUtils.getCurrentUserId(). The plain methods query directly on the calling thread. The
 * load... and ...Async methods wrap them in an RxJava chain that queries on the io scheduler and
 * hands results to a callback on the Android main thread. Balances combine ACCOUNT sums (type 0
 * subtracted, type 1 added) with signed AccountDetail amounts and are returned as strings from
 * CommonUtils.formatMoney.
 */
package com.lanvolin.squirrelaccountbook.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import rx.Subscriber;

import com.lanvolin.squirrelaccountbook.database.DatabaseManager;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.interfaces.TypedCallbacks;
import com.lanvolin.squirrelaccountbook.model.Account2;
import com.lanvolin.squirrelaccountbook.model.AccountDetail;
import com.lanvolin.squirrelaccountbook.model.AccountDetailInfo;
import com.lanvolin.squirrelaccountbook.model.AccountSummary;
import com.lanvolin.squirrelaccountbook.model.CodeText;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.lanvolin.squirrelaccountbook.utils.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each call acquires the database through DatabaseManager and closes each cursor it opens once it
 * has read it, so no query state carries over between calls.
 */
public class AccountDao {
    /**
     * Created eagerly when the class loads. The class has no other fields, so the shared instance
     * holds no data and every method reads the database afresh.
     */
    private static AccountDao instance = new AccountDao();

    public static AccountDao getInstance() {
        return instance;
    }

    /**
     * Builds one summary per account of the current user, in listUserAccounts order (accountIndex
     * ascending), each carrying the balance from getTotalBalance. The callback fires once, on the
     * main thread, only after the whole stream completes. If any step throws, onError only passes
     * the message to CommonUtils.ignoreText and the callback is never called.
     */
    public void loadAccountSummaries(final TypedCallbacks.ValueConsumer<List<AccountSummary>> callback) {
        // The emitted 1 only starts the chain and is ignored. Because of subscribeOn(io) further
        // down, this query and the balance lookups run off the main thread.
        rx.Observable.just(1).map(new rx.functions.Func1<Integer, List<Account2>>() {
            @Override
            public List<Account2> call(Integer o) {
                return AccountDao.this.listUserAccounts();
            }
        }).map(new rx.functions.Func1<List<Account2>, List<AccountSummary>>() {
            @Override
            public List<AccountSummary> call(List<Account2> accounts) {
                List<AccountSummary> summaries = new ArrayList<>();
                for (final Account2 ua : accounts) {
                    final AccountSummary summary = new AccountSummary();
                    summary.set_id(ua.get_id());
                    summary.setName(ua.getName());
                    // Account types 0 to 6 each get a fixed image string; any other type leaves
                    // the image unset.
                    switch (ua.getType()) {
                        case 0:
                            summary.setImage("2130837987");
                            break;
                        case 1:
                            summary.setImage("2130837979");
                            break;
                        case 2:
                            summary.setImage("2130837988");
                            break;
                        case 3:
                            summary.setImage("2130837985");
                            break;
                        case 4:
                            summary.setImage("2130837981");
                            break;
                        case 5:
                            summary.setImage("2130837984");
                            break;
                        case 6:
                            summary.setImage("2130837980");
                            break;
                    }
                    // These name checks run after the type switch, so an account with exactly one
                    // of these two names gets this image whatever its type gave it.
                    if (summary.getName().equals("微信")) {
                        summary.setImage("2130837986");
                    }
                    if (summary.getName().equals("支付宝")) {
                        summary.setImage("2130837989");
                    }
                    // Type 0 marks an ordinary account row. loadDebtSummaries sets type 1 on its
                    // two debt rows, so consumers of the combined lists can tell them apart.
                    summary.setType(0);
                    summaries.add(summary);
                }
                return summaries;
            }
        }).flatMap(new rx.functions.Func1<List<AccountSummary>, rx.Observable<AccountSummary>>() {
            @Override
            public rx.Observable<AccountSummary> call(List<AccountSummary> summaries) {
                // Splitting the list into single items lets the next map fetch each balance on its
                // own. The subscriber below gathers the items back into one list, in the same
                // order.
                return rx.Observable.from(summaries);
            }
        }).map(new rx.functions.Func1<AccountSummary, AccountSummary>() {
            @Override
            public AccountSummary call(AccountSummary summary) {
                // getTotalBalance runs three sum queries per account, so a list of n accounts
                // costs 3n queries on the io thread.
                summary.setMoney(AccountDao.this.getTotalBalance(summary.get_id()));
                return summary;
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<AccountSummary>() {
            // onStart creates a fresh list for each subscription, so results from an earlier call
            // never mix into a later one.
            List<AccountSummary> results;

            @Override
            public void onStart() {
                results = new ArrayList<>();
            }

            @Override
            public void onCompleted() {
                // Runs on the main thread because of observeOn, and only after every item has been
                // added.
                callback.accept(results);
            }

            @Override
            public void onError(Throwable throwable) {
                CommonUtils.ignoreText(throwable.toString());
            }

            @Override
            public void onNext(AccountSummary accountSummary) {
                results.add(accountSummary);
            }
        });
    }

    /**
     * Produces exactly two summaries, always in this order. The value 2 builds the borrowed-in row
     * from AccountDetail types 2 and 3, and the value 4 builds the lent-out row from types 4 and
     * 5. Both totals span all of the current user's debt records. As in loadAccountSummaries, the
     * callback gets the list only on completion and is skipped on error.
     */
    public void loadDebtSummaries(final TypedCallbacks.ValueConsumer<List<AccountSummary>> callback) {
        rx.Observable.just(2, 4).map(new rx.functions.Func1<Integer, AccountSummary>() {
            @Override
            public AccountSummary call(Integer i) {
                SQLiteDatabase db = DatabaseManager.getInstance().acquireDatabase();

                AccountSummary acc = new AccountSummary();
                // userId is set only on these debt rows; the account summaries built above leave
                // it unset.
                acc.setUserId(CommonUtils.getCurrentUserId());

                // Only 2 and 4 are emitted, so every value other than 2 falls into the lent-out
                // branch.
                if (i == 2) {
                    acc.setName("借入");
                    acc.setHint("我得还");
                    acc.setType(1);
                    acc.setImage("2130837983");
                    // Sums across every bindId of the current user. getBorrowInTotal uses the same
                    // type filter restricted to a single bindId.
                    String findBorrowIn = "select sum(money) from AccountDetail where isDel=0 and type in (2,3)  and userId=" + CommonUtils.getCurrentUserId();
                    Cursor cursor = db.rawQuery(findBorrowIn, null);
                    if (cursor != null) {
                        double sum = 0;
                        // An aggregate query returns a single row, so the loop body runs once.
                        // Money is set only inside it and stays unset if the cursor is null.
                        while (cursor.moveToNext()) {
                            sum = cursor.getDouble(0);
                            acc.setMoney(CommonUtils.formatMoney("" + sum));
                        }
                        cursor.close();
                    }
                } else {
                    acc.setName("借出");
                    acc.setHint("我得要");
                    acc.setType(1);
                    acc.setImage("2130837982");
                    String findBorrowOut = "select sum(money) from AccountDetail where isDel=0 and type in (4,5)  and userId=" + CommonUtils.getCurrentUserId();
                    Cursor cursor1 = db.rawQuery(findBorrowOut, null);
                    if (cursor1 != null) {
                        double sum = 0;
                        while (cursor1.moveToNext()) {
                            // The lent-out total is negated before formatting: a stored sum of 300
                            // becomes formatMoney("-300.0"). getBorrowOutTotal keeps the stored
                            // sign instead.
                            sum = 0 - cursor1.getDouble(0);
                            acc.setMoney(CommonUtils.formatMoney("" + sum));
                        }
                        cursor1.close();
                    }
                }
                return acc;
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<AccountSummary>() {
            List<AccountSummary> results;

            @Override
            public void onStart() {
                results = new ArrayList<>();
            }

            @Override
            public void onCompleted() {
                callback.accept(results);
            }

            @Override
            public void onError(Throwable throwable) {
                CommonUtils.ignoreText(throwable.toString());
            }

            @Override
            public void onNext(AccountSummary accountSummary) {
                results.add(accountSummary);
            }
        });
    }

    /**
     * Returns the current user's non-deleted UserAccount row with this _id, or null when none
     * matches. The loop overwrites temp, so if several rows matched, the last one read would be
     * returned. The column mapping is repeated in listUserAccounts and listDefaultAccounts and
     * must be kept in step with them.
     */
    public Account2 getUserAccount(int accountId) {
        Account2 temp = null;
        String findUserAccountById = "select * from UserAccount where isDel=0 and userId=" + CommonUtils.getCurrentUserId() + " and _id=" + accountId;
        SQLiteDatabase db = DatabaseManager.getInstance().acquireDatabase();
        Cursor cursor = db.rawQuery(findUserAccountById, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                temp = new Account2();
                temp.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                temp.setName(cursor.getString(cursor.getColumnIndex("name")));
                temp.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
                temp.setImage(cursor.getString(cursor.getColumnIndex("image")));
                temp.setImage_s(cursor.getString(cursor.getColumnIndex("image_s")));
                temp.setType(cursor.getInt(cursor.getColumnIndex("type")));
                temp.setIsReckon(cursor.getInt(cursor.getColumnIndex("isReckon")));
                temp.setIsDel(cursor.getInt(cursor.getColumnIndex("isDel")));
                temp.setIsUpdate(cursor.getInt(cursor.getColumnIndex("isUpdate")));
                temp.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
                temp.setUpdateState(cursor.getInt(cursor.getColumnIndex("updateState")));
                temp.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                temp.setAccountIndex(cursor.getInt(cursor.getColumnIndex("accountIndex")));
                temp.setLocalCreateTime(cursor.getLong(cursor.getColumnIndex("localCreateTime")));
                temp.setCompany(cursor.getString(cursor.getColumnIndex("company")));
                temp.setCardNumber(cursor.getString(cursor.getColumnIndex("cardNumber")));
                temp.setCurrency(cursor.getString(cursor.getColumnIndex("currency")));
            }
            cursor.close();
        }
        return temp;
    }

    /**
     * Treats the argument as the _id of an AccountDetail row (the filter is on _id, not
     * accountId), reads that row's bindId, and returns every detail row sharing that bindId. When
     * no row matches, bindId stays -1 and queryDetailsByBind runs with -1.
     */
    private List<AccountDetail> loadBoundDetails(int accountId) {
        int bindId = -1;
        SQLiteDatabase db = DatabaseManager.getInstance().acquireDatabase();
        String findCurrent = "select bindId from AccountDetail where isDel=0 and userId=" + CommonUtils.getCurrentUserId() + " and _id=" + accountId;
        Cursor cursor = db.rawQuery(findCurrent, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                bindId = cursor.getInt(0);
            }
            cursor.close();
        }
        return queryDetailsByBind(bindId);
    }

    /**
     * Runs loadBoundDetails on the io scheduler and delivers the result on the main thread. On
     * success the callback gets the list, which may be empty. On any exception it gets null, so
     * callers must handle both cases.
     */
    public void loadBoundDetailsAsync(final int accountId, final TypedCallbacks.ValueConsumer<List<AccountDetail>> callback) {
        rx.Observable.just(accountId)
                .map(new rx.functions.Func1<Integer, List<AccountDetail>>() {
                    @Override
                    public List<AccountDetail> call(Integer i) {
                        return AccountDao.this.loadBoundDetails(i);
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<AccountDetail>>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A null here means failure, while an empty list from onNext means nothing
                        // matched.
                        callback.accept(null);
                    }

                    @Override
                    public void onNext(List<AccountDetail> accountDetails) {
                        callback.accept(accountDetails);
                    }
                });
    }

    /**
     * Returns the current user's non-deleted AccountDetail rows with this bindId, in the order
     * SQLite yields them (there is no order by). The result is a new list that is empty, never
     * null, when nothing matches or the cursor is null.
     */
    private List<AccountDetail> queryDetailsByBind(int bindId) {
        List<AccountDetail> items = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().acquireDatabase();
        String accountDetailByBind = "select * from AccountDetail where isDel=0 and userId=" + CommonUtils.getCurrentUserId() + " and bindId=" + bindId;
        Cursor cursor = db.rawQuery(accountDetailByBind, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AccountDetail item = new AccountDetail();
                item.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                item.setAccountId(cursor.getInt(cursor.getColumnIndex("accountId")));
                item.setType(cursor.getInt(cursor.getColumnIndex("type")));
                item.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
                item.setBindId(cursor.getInt(cursor.getColumnIndex("bindId")));
                item.setBindName(cursor.getString(cursor.getColumnIndex("bindName")));
                item.setMoney(cursor.getString(cursor.getColumnIndex("money")));
                item.setLocalCreateTime(cursor.getLong(cursor.getColumnIndex("localCreateTime")));
                item.setTextInfo(cursor.getString(cursor.getColumnIndex("textInfo")));
                item.setLocalImagePath(cursor.getString(cursor.getColumnIndex("localImagePath")));
                item.setRemoteImagePath(cursor.getString(cursor.getColumnIndex("remoteImagePath")));
                item.setIsDel(cursor.getInt(cursor.getColumnIndex("isDel")));
                item.setIsUpdate(cursor.getInt(cursor.getColumnIndex("isUpdate")));
                item.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
                item.setUpdateState(cursor.getInt(cursor.getColumnIndex("updateState")));
                item.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                items.add(item);
            }
            cursor.close();
        }
        return items;
    }

    /**
     * Same io-to-main wrapping as loadBoundDetailsAsync, but for a bindId the caller already
     * knows. Null reaches the callback only when the query throws.
     */
    public void queryDetailsByBindAsync(int bindId, final TypedCallbacks.ValueConsumer<List<AccountDetail>> callback) {
        rx.Observable.just(bindId)
                .map(new rx.functions.Func1<Integer, List<AccountDetail>>() {
                    @Override
                    public List<AccountDetail> call(Integer i) {
                        return queryDetailsByBind(i);
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<AccountDetail>>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        callback.accept(null);
                    }

                    @Override
                    public void onNext(List<AccountDetail> accountDetails) {
                        callback.accept(accountDetails);
                    }
                });
    }

    /**
     * Loads one detail row by its _id, restricted to the current user and to non-deleted rows, and
     * returns null when it is absent. The column mapping matches queryDetailsByBind and must be
     * kept in step with it.
     */
    public AccountDetail getAccountDetail(int accountDetailId) {
        AccountDetail item = null;
        SQLiteDatabase db = DatabaseManager.getInstance().acquireDatabase();
        String accountDetailById = "select * from AccountDetail where isDel=0 and userId=" + CommonUtils.getCurrentUserId() + " and _id=" + accountDetailId;
        Cursor cursor = db.rawQuery(accountDetailById, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                item = new AccountDetail();
                item.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                item.setAccountId(cursor.getInt(cursor.getColumnIndex("accountId")));
                item.setType(cursor.getInt(cursor.getColumnIndex("type")));
                item.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
                item.setBindId(cursor.getInt(cursor.getColumnIndex("bindId")));
                item.setBindName(cursor.getString(cursor.getColumnIndex("bindName")));
                item.setMoney(cursor.getString(cursor.getColumnIndex("money")));
                item.setLocalCreateTime(cursor.getLong(cursor.getColumnIndex("localCreateTime")));
                item.setTextInfo(cursor.getString(cursor.getColumnIndex("textInfo")));
                item.setLocalImagePath(cursor.getString(cursor.getColumnIndex("localImagePath")));
                item.setRemoteImagePath(cursor.getString(cursor.getColumnIndex("remoteImagePath")));
                item.setIsDel(cursor.getInt(cursor.getColumnIndex("isDel")));
                item.setIsUpdate(cursor.getInt(cursor.getColumnIndex("isUpdate")));
                item.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
                item.setUpdateState(cursor.getInt(cursor.getColumnIndex("updateState")));
                item.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
            }
            cursor.close();
        }
        return item;
    }

    /**
     * Builds one account's flow for a month from two sources: AccountDetail rows and ACCOUNT rows
     * joined to CATEGORY. Both are limited to the start and end millis that CommonUtils gives for
     * year and month, inclusive at both ends. The merged list is sorted and then expanded with a
     * header row before each day. The callback gets the list on the main thread, or null if
     * anything throws, for instance a money string that Double.parseDouble cannot read.
     */
    public void loadAccountFlowAsync(final int accountId, final int year, final int month, final TypedCallbacks.ValueConsumer<List<AccountDetailInfo>> callback) {
        rx.Observable.just(accountId).map(new rx.functions.Func1<Integer, List<AccountDetailInfo>>() {
            @Override
            public List<AccountDetailInfo> call(Integer i) {
                List<AccountDetailInfo> tmp = new ArrayList<>();

                SQLiteDatabase db = DatabaseManager.getInstance().acquireDatabase();

                String find1 = "select * from AccountDetail where isDel=0 and userId=" + CommonUtils.getCurrentUserId() + " and accountId=" + i +
                        " and localCreateTime<=" + CommonUtils.getYearMonthEndMillis(year, month) + " and localCreateTime>=" + CommonUtils.getYearMonthStartMillis(year, month);
                CommonUtils.ignoreText("--账户流水--->" + find1);
                Cursor cursor = db.rawQuery(find1, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        AccountDetailInfo adi = new AccountDetailInfo();
                        adi.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                        adi.setAccountId(cursor.getInt(cursor.getColumnIndex("accountId")));
                        adi.setType(cursor.getInt(cursor.getColumnIndex("type")));
                        adi.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
                        adi.setMoney(cursor.getString(cursor.getColumnIndex("money")));
                        adi.setLocalCreateTime(cursor.getLong(cursor.getColumnIndex("localCreateTime")));
                        adi.setTextInfo(cursor.getString(cursor.getColumnIndex("textInfo")));
                        adi.setLocalImagePath(cursor.getString(cursor.getColumnIndex("localImagePath")));
                        adi.setRemoteImagePath(cursor.getString(cursor.getColumnIndex("remoteImagePath")));
                        // userType 1 marks rows from AccountDetail. The day totals below read
                        // these rows' money by its sign rather than by type.
                        adi.setUserType(1);
                        // Detail rows have no category, so the name and image come from the detail
                        // type 0 to 6. Unknown types reuse the type 6 image with a fallback name.
                        switch (adi.getType()) {
                            case 0:
                                adi.setCategoryname("转账转出");
                                adi.setCategoryImage("list_zhuanzhangzhuanchu");
                                break;
                            case 1:
                                adi.setCategoryname("转账转入");
                                adi.setCategoryImage("list_zhuanzhangzhuanru");
                                break;
                            case 2:
                                adi.setCategoryname("借入");
                                adi.setCategoryImage("list_jieru");
                                break;
                            case 3:
                                adi.setCategoryname("还款");
                                adi.setCategoryImage("list_huankuan");
                                break;
                            case 4:
                                adi.setCategoryname("借出");
                                adi.setCategoryImage("list_jiechu");
                                break;
                            case 5:
                                adi.setCategoryname("收款");
                                adi.setCategoryImage("list_shoukuan");
                                break;
                            case 6:
                                adi.setCategoryname("余额调整");
                                adi.setCategoryImage("list_yuegenggai");
                                break;
                            default:
                                adi.setCategoryname("不知道什么类型");
                                adi.setCategoryImage("list_yuegenggai");
                                break;
                        }
                        tmp.add(adi);
                    }
                    cursor.close();
                }

                // These rows come from ACCOUNT. The join keeps only rows whose categoryId matches
                // a CATEGORY _id, so an entry without a matching category is left out of the flow.
                // The final order is set by the sort below, not by this order by.
                String find = "select a.*,c.name as cn,c.imageclickname as cI from ACCOUNT as a,CATEGORY as c where a.userId=" + CommonUtils.getCurrentUserId() + " and a.isDel=0 " +
                        " and accountId=" + i + " and a.localCreateTime<=" + CommonUtils.getYearMonthEndMillis(year, month) + " and a.localCreateTime>=" + CommonUtils.getYearMonthStartMillis(year, month) +
                        " and a.categoryId=c._id order by a.localCreateTime desc";
                CommonUtils.ignoreText("--账单流水--->" + find);
                Cursor cursor1 = db.rawQuery(find, null);
                if (cursor1 != null) {
                    while (cursor1.moveToNext()) {
                        AccountDetailInfo adi = new AccountDetailInfo();
                        adi.set_id(cursor1.getInt(cursor1.getColumnIndex("_id")));
                        adi.setAccountId(cursor1.getInt(cursor1.getColumnIndex("accountId")));
                        adi.setType(cursor1.getInt(cursor1.getColumnIndex("type")));
                        adi.setUserId(cursor1.getInt(cursor1.getColumnIndex("userId")));
                        adi.setMoney(cursor1.getString(cursor1.getColumnIndex("money")));
                        adi.setLocalCreateTime(cursor1.getLong(cursor1.getColumnIndex("localCreateTime")));
                        adi.setTextInfo(cursor1.getString(cursor1.getColumnIndex("textInfo")));
                        adi.setLocalImagePath(cursor1.getString(cursor1.getColumnIndex("localImagePath")));
                        adi.setRemoteImagePath(cursor1.getString(cursor1.getColumnIndex("remoteImagePath")));
                        // cI and cn are aliases defined in the select above, so renaming them in
                        // the SQL means changing these lookups too.
                        adi.setCategoryImage(cursor1.getString(cursor1.getColumnIndex("cI")));
                        adi.setCategoryname(cursor1.getString(cursor1.getColumnIndex("cn")));
                        // userType 0 marks ledger rows. For them the day totals go by type: type 0
                        // counts as outgoing and any other type as incoming.
                        adi.setUserType(0);
                        tmp.add(adi);
                    }
                    cursor1.close();
                }

                // Uses AccountDetailInfo's natural ordering. Collections.sort is stable, so
                // entries that compare equal keep their insertion order, with detail rows ahead of
                // ledger rows.
                Collections.sort(tmp);
                // group entries by day, each day preceded by a header row carrying the day's totals
                List<AccountDetailInfo> fin = new ArrayList<>();
                // pos is the index in fin of the current day's header, and headTime is that day's
                // start millis. headTime starts at 0, so the first entry always opens a header
                // unless its day starts at millis 0.
                int pos = 0;
                long headTime = 0;
                double out = 0;
                double in = 0;
                for (AccountDetailInfo adi : tmp) {
                    // A header is added whenever an entry's day differs from the previous entry's.
                    // Each day therefore gets a single header only if the sort keeps same-day
                    // entries together; a day that reappears later gets another header with
                    // separate totals.
                    if (CommonUtils.getDayStartMillis(adi.getLocalCreateTime()) != headTime) {
                        AccountDetailInfo head = new AccountDetailInfo();
                        head.setHeadTime(CommonUtils.getDayStartMillis(adi.getLocalCreateTime()));
                        headTime = CommonUtils.getDayStartMillis(adi.getLocalCreateTime());
                        // pos is read before the header is added, so it is the header's own index.
                        // Example: the first day's header sits at 0 and its two entries at 1 and 2
                        // store headIndex 0; the next header sits at 3.
                        pos = fin.size();
                        in = 0;
                        out = 0;
                        // -1 marks a header row; every normal row stores the index of its header
                        // instead.
                        head.setHeadIndex(-1);
                        fin.add(head);
                    }
                    adi.setHeadIndex(pos);
                    fin.add(adi);
                    if (adi.getUserType() == 0) {
                        // For ledger rows, out is reduced by the money value, so a type 0 entry of
                        // "30" moves out from 0 to -30.
                        if (adi.getType() == 0) {
                            out = out - Double.parseDouble(adi.getMoney());
                        } else {
                            in = in + Double.parseDouble(adi.getMoney());
                        }
                    } else {
                        // Detail rows add their signed amount to in or to out by sign, and zero
                        // counts as incoming. Example for one day: ledger type 0 "30", ledger type
                        // 1 "100" and detail "-20" give out -50 and in 100.
                        if (Double.parseDouble(adi.getMoney()) >= 0) {
                            in = in + Double.parseDouble(adi.getMoney());
                        } else {
                            out = out + Double.parseDouble(adi.getMoney());
                        }
                    }
                    // The running totals are written to the header after every entry, so when the
                    // loop moves past a day its header holds that day's full totals.
                    if (fin.size() > pos && fin.get(pos) != null) {
                        fin.get(pos).setHeadmonryOut(out);
                        fin.get(pos).setHeadmonryIn(in);
                    }
                }
                return fin;
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<AccountDetailInfo>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                callback.accept(null);
            }

            @Override
            public void onNext(List<AccountDetailInfo> accountDetails) {
                callback.accept(accountDetails);
            }
        });
    }

    /**
     * Computes getTotalAssets off the main thread and passes it to the callback as a double, so
     * the formatMoney string must parse with Double.parseDouble. On error nothing happens and the
     * callback is never called.
     */
    public void loadTotalAssetsAsync(final TypedCallbacks.DoubleCallback callback) {
        rx.Observable.just(1).map(new rx.functions.Func1<Integer, String>() {
            @Override
            public String call(Integer o) {
                return AccountDao.this.getTotalAssets();
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onNext(String s) {
                callback.accept(Double.parseDouble(s));
            }
        });
    }

    /**
     * Returns all of the current user's non-deleted accounts in ascending accountIndex. The result
     * is a new list that is empty rather than null when the user has none.
     */
    public List<Account2> listUserAccounts() {
        List<Account2> items = new ArrayList<>();

        String findUserAccount = "select * from UserAccount where isDel=0 and userId=" + CommonUtils.getCurrentUserId() + " order by accountIndex asc";
        SQLiteDatabase db = DatabaseManager.getInstance().acquireDatabase();
        Cursor cursor = db.rawQuery(findUserAccount, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Account2 temp = new Account2();
                temp.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                temp.setName(cursor.getString(cursor.getColumnIndex("name")));
                temp.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
                temp.setImage(cursor.getString(cursor.getColumnIndex("image")));
                temp.setImage_s(cursor.getString(cursor.getColumnIndex("image_s")));
                temp.setType(cursor.getInt(cursor.getColumnIndex("type")));
                temp.setIsReckon(cursor.getInt(cursor.getColumnIndex("isReckon")));
                temp.setIsDel(cursor.getInt(cursor.getColumnIndex("isDel")));
                temp.setIsUpdate(cursor.getInt(cursor.getColumnIndex("isUpdate")));
                temp.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
                temp.setUpdateState(cursor.getInt(cursor.getColumnIndex("updateState")));
                temp.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                temp.setAccountIndex(cursor.getInt(cursor.getColumnIndex("accountIndex")));
                temp.setLocalCreateTime(cursor.getLong(cursor.getColumnIndex("localCreateTime")));
                temp.setCompany(cursor.getString(cursor.getColumnIndex("company")));
                temp.setCardNumber(cursor.getString(cursor.getColumnIndex("cardNumber")));
                temp.setCurrency(cursor.getString(cursor.getColumnIndex("currency")));
                items.add(temp);
            }
            cursor.close();
        }

        return items;
    }

    /**
     * Picks an account to preselect, trying three lookups in order. First is the id saved under
     * "accountId" in shared preferences, if it still names a live account of the current user.
     * Next is the first type 0 account by accountIndex, then the first account of any type.
     * Returns null when the user has no live accounts. The first lookup reports the saved id as
     * its code; the fallbacks report the row's _id.
     */
    public CodeText getCurrentAccount() {
        CodeText tmp = null;
        // With nothing stored the id is -1, and the first query then matches only a row whose _id
        // is -1.
        int id = SharedPrefsUtil.getInstance(MeApplication.getInstance()).getInt("accountId", -1);

        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().acquireDatabase();
        String sql = "select _id,name from UserAccount where _id=" + id + " and isDel=0 and userId=" + CommonUtils.getCurrentUserId();
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            tmp = new CodeText();
            tmp.setCode(id);
            tmp.setText(cursor.getString(1));
        }
        cursor.close();
        if (tmp != null) {
            return tmp;
        }

        // fall back to the first cash account, then to the first account of any type
        String sql1 = "select _id,name from UserAccount where type=0 and isDel=0 and userId=" + CommonUtils.getCurrentUserId() + " order by accountIndex asc limit 0,1";
        Cursor cursor1 = sqLiteDatabase.rawQuery(sql1, null);
        // getCount rules out an empty result before the loop. With limit 0,1 at most one row comes
        // back, so the loop runs at most once.
        if (cursor1 != null && cursor1.getCount()!=0) {
            while (cursor1.moveToNext()) {
                tmp = new CodeText();
                tmp.setCode(cursor1.getInt(0));
                tmp.setText(cursor1.getString(1));
            }
            cursor1.close();
            if (tmp != null) {
                return tmp;
            }
        } else if (cursor1 != null) {
            cursor1.close();
        }

        String sql2 = "select _id,name from UserAccount where isDel=0 and userId=" + CommonUtils.getCurrentUserId() + " order by accountIndex asc limit 0,1";
        Cursor cursor2 = sqLiteDatabase.rawQuery(sql2, null);
        if (cursor2 != null && cursor2.getCount()!=0) {
            while (cursor2.moveToNext()) {
                tmp = new CodeText();
                tmp.setCode(cursor2.getInt(0));
                tmp.setText(cursor2.getString(1));
            }
            cursor2.close();
            if (tmp != null) {
                return tmp;
            }
        } else if (cursor2 != null) {
            cursor2.close();
        }

        return tmp;
    }

    /**
     * Sums the money of the current user's non-deleted detail rows with this bindId and type 2 or
     * 3, formatted by formatMoney. The aggregate always yields one row, so the "0.00" default is
     * kept only when the cursor is null. With no matching rows the SQL sum is NULL, and whatever
     * the cursor returns for that NULL is what reaches formatMoney.
     */
    public String getBorrowInTotal(int bindId) {
        String value = "0.00";
        String find = "select sum(money) from AccountDetail where bindId=" + bindId + " and type in (2,3) and isDel=0 and userId=" + CommonUtils.getCurrentUserId();
        SQLiteDatabase db = DatabaseManager.getInstance().acquireDatabase();
        Cursor cursor = db.rawQuery(find, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                value = cursor.getString(0);
            }
            cursor.close();
        }
        return CommonUtils.formatMoney(value);
    }

    /**
     * Same as getBorrowInTotal but for types 4 and 5. Unlike the lent-out row in
     * loadDebtSummaries, the sum is returned with its stored sign.
     */
    public String getBorrowOutTotal(int bindId) {
        String value = "0.00";
        String find = "select sum(money) from AccountDetail where bindId=" + bindId + " and type in (4,5) and isDel=0 and userId=" + CommonUtils.getCurrentUserId();
        SQLiteDatabase db = DatabaseManager.getInstance().acquireDatabase();
        Cursor cursor = db.rawQuery(find, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                value = cursor.getString(0);
            }
            cursor.close();
        }
        return CommonUtils.formatMoney(value);
    }

    /**
     * Reads non-deleted UserAccount rows stored under userId -1 rather than under the current
     * user, in no specified order. The result is an empty list when there are none.
     */
    public List<Account2> listDefaultAccounts() {
        List<Account2> items = new ArrayList<>();
        String findDefaultAccount = "select * from UserAccount where isDel=0 and userId=-1";
        SQLiteDatabase db = DatabaseManager.getInstance().acquireDatabase();
        Cursor cursor = db.rawQuery(findDefaultAccount, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Account2 temp = new Account2();
                temp.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                temp.setName(cursor.getString(cursor.getColumnIndex("name")));
                temp.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
                temp.setImage(cursor.getString(cursor.getColumnIndex("image")));
                temp.setImage_s(cursor.getString(cursor.getColumnIndex("image_s")));
                temp.setType(cursor.getInt(cursor.getColumnIndex("type")));
                temp.setIsReckon(cursor.getInt(cursor.getColumnIndex("isReckon")));
                temp.setIsDel(cursor.getInt(cursor.getColumnIndex("isDel")));
                temp.setIsUpdate(cursor.getInt(cursor.getColumnIndex("isUpdate")));
                temp.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
                temp.setUpdateState(cursor.getInt(cursor.getColumnIndex("updateState")));
                temp.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                temp.setAccountIndex(cursor.getInt(cursor.getColumnIndex("accountIndex")));
                temp.setLocalCreateTime(cursor.getLong(cursor.getColumnIndex("localCreateTime")));
                temp.setCompany(cursor.getString(cursor.getColumnIndex("company")));
                temp.setCardNumber(cursor.getString(cursor.getColumnIndex("cardNumber")));
                temp.setCurrency(cursor.getString(cursor.getColumnIndex("currency")));
                items.add(temp);
            }
            cursor.close();
        }
        return items;
    }

    /**
     * Runs listDefaultAccounts on the io scheduler and delivers the list on the main thread.
     * Errors are dropped and the callback is then not called.
     */
    public void loadDefaultAccountsAsync(final TypedCallbacks.ValueConsumer<List<Account2>> callback) {
        rx.Observable.just(1)
                .map(new rx.functions.Func1<Integer, List<Account2>>() {
                    @Override
                    public List<Account2> call(Integer o) {
                        return AccountDao.this.listDefaultAccounts();
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Account2>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onNext(List<Account2> accounts) {
                        callback.accept(accounts);
                    }
                });
    }

    // income (type 1) minus expense (type 0) plus account detail adjustments; -1 means all accounts
    public String getTotalBalance(int accountId) {
        // Example: for one account with expenses summing 200, income summing 500 and detail
        // amounts summing -50, the result is formatMoney of 500 - 200 + -50 = 250.0. Each of the
        // three queries gets " and accountId=" appended only when an id other than -1 is given.
        SQLiteDatabase db = DatabaseManager.getInstance().acquireDatabase();
        double type0TotalBalance = 0;
        String query0 = "select sum(money) from ACCOUNT where isDel=0 and type=0" + " and userId=" + CommonUtils.getCurrentUserId();
        if (accountId != -1) {
            query0 = query0 + " and accountId=" + accountId;
        }
        Cursor cursor0 = db.rawQuery(query0, null);
        if (cursor0 != null) {
            while (cursor0.moveToNext()) {
                // The aggregate query returns one row, so this loop assigns once. If the cursor is
                // null, the sum stays 0.
                type0TotalBalance = cursor0.getDouble(0);
            }
            cursor0.close();
        }
        double type1TotalBalance = 0;
        String query1 = "select sum(money) from ACCOUNT where isDel=0 and type=1" + " and userId=" + CommonUtils.getCurrentUserId();
        if (accountId != -1) {
            query1 = query1 + " and accountId=" + accountId;
        }
        Cursor cursor1 = db.rawQuery(query1, null);
        if (cursor1 != null) {
            while (cursor1.moveToNext()) {
                type1TotalBalance = cursor1.getDouble(0);
            }
            cursor1.close();
        }
        double detailSum = 0;
        String queryDetailSum = "select sum(money) from AccountDetail where isDel=0 and userId=" + CommonUtils.getCurrentUserId();
        if (accountId != -1) {
            queryDetailSum = queryDetailSum + " and accountId=" + accountId;
        }
        Cursor cursorDetailSum = db.rawQuery(queryDetailSum, null);
        if (cursorDetailSum != null) {
            while (cursorDetailSum.moveToNext()) {
                detailSum = cursorDetailSum.getDouble(0);
            }
            cursorDetailSum.close();
        }
        return CommonUtils.formatMoney("" + (type1TotalBalance - type0TotalBalance + detailSum));
    }

    /**
     * Uses the same formula as getTotalBalance over all accounts, but joins UserAccount. Only
     * amounts of non-deleted accounts with isReckon 0 count, so records of deleted accounts or
     * accounts with any other isReckon value are left out.
     */
    public String getTotalAssets() {
        SQLiteDatabase db = DatabaseManager.getInstance().acquireDatabase();
        double type0TotalBalance = 0;
        String query0 = "select sum(a.money) from ACCOUNT as a,UserAccount as u where u.isReckon=0 and u.isDel=0 and a.isDel=0 and a.type=0 and a.userId=" + CommonUtils.getCurrentUserId() + " and a.accountId=u._id";
        Cursor cursor0 = db.rawQuery(query0, null);
        if (cursor0 != null) {
            while (cursor0.moveToNext()) {
                type0TotalBalance = cursor0.getDouble(0);
            }
            cursor0.close();
        }
        double type1TotalBalance = 0;
        String query1 = "select sum(a.money) from ACCOUNT as a,UserAccount as u where u.isReckon=0 and u.isDel=0 and a.isDel=0 and a.type=1 and a.userId=" + CommonUtils.getCurrentUserId() + " and a.accountId=u._id";
        Cursor cursor1 = db.rawQuery(query1, null);
        if (cursor1 != null) {
            while (cursor1.moveToNext()) {
                type1TotalBalance = cursor1.getDouble(0);
            }
            cursor1.close();
        }
        double detailSum = 0;
        String queryDetailSum = "select sum(ad.money) from AccountDetail as ad,UserAccount as u where u.isReckon=0 and u.isDel=0 and ad.isDel=0 and ad.userId=" + CommonUtils.getCurrentUserId() + " and u._id=ad.accountId";
        Cursor cursorDetailSum = db.rawQuery(queryDetailSum, null);
        if (cursorDetailSum != null) {
            while (cursorDetailSum.moveToNext()) {
                detailSum = cursorDetailSum.getDouble(0);
            }
            cursorDetailSum.close();
        }
        return CommonUtils.formatMoney("" + (type1TotalBalance - type0TotalBalance + detailSum));
    }

    /**
     * Gives the outgoing total for a month: the ledger type 0 sum minus the sum of negative detail
     * amounts, so both parts add up as one positive figure. Example: ledger expenses of 120 and
     * detail amounts -30 and -10 give 120 - (-40) = 160. An accountId of -1 covers all accounts,
     * and the month bounds are inclusive as in loadAccountFlowAsync.
     */
    public String getOutcomeTotal(int accountId, int year, int month) {
        SQLiteDatabase db = DatabaseManager.getInstance().acquireDatabase();
        double type0TotalBalance = 0;
        String query0 = "select sum(money) from ACCOUNT where isDel=0 and type=0" + " and userId=" + CommonUtils.getCurrentUserId() + " and localCreateTime<=" + CommonUtils.getYearMonthEndMillis(year, month) + " and localCreateTime>=" + CommonUtils.getYearMonthStartMillis(year, month);
        if (accountId != -1) {
            query0 = query0 + " and accountId=" + accountId;
        }
        Cursor cursor0 = db.rawQuery(query0, null);
        if (cursor0 != null) {
            while (cursor0.moveToNext()) {
                type0TotalBalance = cursor0.getDouble(0);
            }
            cursor0.close();
        }
        double detailSum = 0;
        String queryDetailSum = "select sum(money) from AccountDetail where isDel=0 and money<0 and userId=" + CommonUtils.getCurrentUserId() + " and localCreateTime<=" + CommonUtils.getYearMonthEndMillis(year, month) + " and localCreateTime>=" + CommonUtils.getYearMonthStartMillis(year, month);
        if (accountId != -1) {
            queryDetailSum = queryDetailSum + " and accountId=" + accountId;
        }
        Cursor cursorDetailSum = db.rawQuery(queryDetailSum, null);
        if (cursorDetailSum != null) {
            while (cursorDetailSum.moveToNext()) {
                detailSum = cursorDetailSum.getDouble(0);
            }
            cursorDetailSum.close();
        }
        return CommonUtils.formatMoney("" + (type0TotalBalance - detailSum));
    }

    /**
     * Gives the incoming total for a month: the ledger type 1 sum plus the sum of positive detail
     * amounts. A detail amount of exactly zero counts here and in getOutcomeTotal alike as
     * nothing. Example: ledger income of 500 and one detail of 50 give 550.
     */
    public String getIncomeTotal(int accountId, int year, int month) {
        SQLiteDatabase db = DatabaseManager.getInstance().acquireDatabase();
        double type1TotalBalance = 0;
        String query1 = "select sum(money) from ACCOUNT where isDel=0 and type=1" + " and userId=" + CommonUtils.getCurrentUserId() + " and localCreateTime<=" + CommonUtils.getYearMonthEndMillis(year, month) + " and localCreateTime>=" + CommonUtils.getYearMonthStartMillis(year, month);
        if (accountId != -1) {
            query1 = query1 + " and accountId=" + accountId;
        }
        Cursor cursor1 = db.rawQuery(query1, null);
        if (cursor1 != null) {
            while (cursor1.moveToNext()) {
                type1TotalBalance = cursor1.getDouble(0);
            }
            cursor1.close();
        }
        double detailSum = 0;
        String queryDetailSum = "select sum(money) from AccountDetail where isDel=0 and money>0 and userId=" + CommonUtils.getCurrentUserId() + " and localCreateTime<=" + CommonUtils.getYearMonthEndMillis(year, month) + " and localCreateTime>=" + CommonUtils.getYearMonthStartMillis(year, month);
        if (accountId != -1) {
            queryDetailSum = queryDetailSum + " and accountId=" + accountId;
        }
        Cursor cursorDetailSum = db.rawQuery(queryDetailSum, null);
        if (cursorDetailSum != null) {
            while (cursorDetailSum.moveToNext()) {
                detailSum = cursorDetailSum.getDouble(0);
            }
            cursorDetailSum.close();
        }
        return CommonUtils.formatMoney("" + (type1TotalBalance + detailSum));
    }

}
