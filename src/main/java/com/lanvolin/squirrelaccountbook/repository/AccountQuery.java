/*
 * Runs SQLite queries over the ACCOUNT table for the current user and builds list and summary
 * models from the rows. Each public method wraps its work in an RxJava Observable that runs on a
 * background scheduler; a Subscriber on the Android main thread passes the result to the caller's
 * callback. Failures reach the callback as null, or as 0 for money sums. Row filters read shared
 * global state: the current user id from CommonUtils and, for the per-book queries,
 * MeApplication.currentBook, which must be set before those calls. The list queries turn the rows,
 * newest first, into one flat list with a date header record before each day's entries.
 */
package com.lanvolin.squirrelaccountbook.repository;

import android.database.Cursor;

import rx.Subscriber;

import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.database.AccountDao;
import com.lanvolin.squirrelaccountbook.database.DatabaseManager;
import com.lanvolin.squirrelaccountbook.interfaces.TypedCallbacks;
import com.lanvolin.squirrelaccountbook.model.AccountListInfo;
import com.lanvolin.squirrelaccountbook.model.MonthCollectInfo;
import com.lanvolin.squirrelaccountbook.model.MonthCollectLabelInfo;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Runs the account queries on a background scheduler and delivers the
 * results to the given callbacks on the main thread.
 */
public class AccountQuery {
    
    /**
     * Eagerly created single instance; callers reach it through getInstance().
     */
    private static AccountQuery instance = new AccountQuery();
    
    private AccountDao dataManager = AccountDao.getInstance();
    
    /**
     * Returns the one shared instance; the object keeps no per-query state, so concurrent calls do
     * not interfere.
     */
    public static AccountQuery getInstance() {
        return instance;
    }
    
    /**
     * Asynchronously computes the per category totals for a selected set of books
     * and time window.
     */
    public void queryCategoryTotals(final Set<Integer> bookIds,
                                    final int type,
                                    final long startTimeStamp,
                                    final long endTimeStamp,
                                    final TypedCallbacks.ValueConsumer<List<MonthCollectInfo>> callback) {
        // Nothing runs until subscribe() at the end of the chain; the body of call() then runs on
        // a computation thread, not the caller's thread.
        rx.Observable.create(new rx.Observable.OnSubscribe<List<MonthCollectInfo>>() {
            
            @Override
            public void call(Subscriber<? super List<MonthCollectInfo>> subscriber) {
                // An empty or null book set emits an empty list instead of querying, which also
                // keeps the id builder below from producing an unbalanced "(" string.
                List<MonthCollectInfo> result = new ArrayList<>();
                if (bookIds == null || bookIds.size() == 0) {
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                    return;
                }
                // Builds the SQL IN list from the ids: for {1, 4} the loop gives "(1,4," and the
                // two steps after it turn that into "(1,4)".
                StringBuilder builder = new StringBuilder();
                builder.append('(');
                for (Integer id : bookIds) {
                    builder.append(id).append(',');
                }
                // Drops the trailing comma left by the loop; this is only correct because the
                // empty set already returned above.
                builder.deleteCharAt(builder.length() - 1);
                builder.append(')');
                // Sums money per category for non-deleted rows of the chosen books, user and type,
                // with the lower time bound inclusive and the upper one exclusive. The join to
                // CATEGORY supplies the name and leaves out rows without a matching category. The
                // char '0' plus "" binds the string "0" for isDel.
                Cursor cursor = DatabaseManager.getInstance().acquireDatabase()
                        .rawQuery("select sum(a.money),a.categoryId,c.name from ACCOUNT as a,CATEGORY as c where a.accountBookId in " + builder.toString() + " and a.isDel = ? and " + "a.userId=? and " + "a.type=? and " + "a.localCreateTime>=? and a.localCreateTime<? and a.categoryId=c._id group by a.categoryId order by sum(a.money) desc",
                                new String[]{'0' + "", CommonUtils.getCurrentUserId() + "", type + "",
                                        startTimeStamp + "", endTimeStamp + ""});
                // Column positions follow the select list: 0 is the sum, 1 the categoryId (stored
                // via setType), and 2 the category name.
                while (cursor.moveToNext()) {
                    MonthCollectInfo info = new MonthCollectInfo();
                    info.setMoney(cursor.getDouble(0));
                    info.setType(cursor.getInt(1));
                    info.setName(cursor.getString(2));
                    result.add(info);
                }
                // The cursor is closed before the in-memory work, so only the built list outlives
                // the query.
                cursor.close();
                // Each entry's ratio is its share of the grand total; sums of 30 and 10 give total
                // 40, so the ratios are 0.75 and 0.25.
                double total = 0;
                for (MonthCollectInfo info : result) {
                    total += info.getMoney();
                }
                for (MonthCollectInfo info : result) {
                    info.setRatio(info.getMoney() / total);
                }
                // Reorders the result by MonthCollectInfo's own ordering, replacing the
                // descending-sum order from SQL.
                Collections.sort(result);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(rx.schedulers.Schedulers.computation())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<MonthCollectInfo>>() {
                    
                    // The stream emits once and then completes, so the subscriber detaches here.
                    @Override
                    public void onCompleted() {
                        unsubscribe();
                    }
                    
                    @Override
                    public void onError(Throwable throwable) {
                        // Any exception thrown inside call(), for example from the query, reaches
                        // the callback as a null list, so callers must treat null as failure.
                        if (callback != null) {
                            callback.accept(null);
                        }
                    }
                    
                    @Override
                    public void onNext(List<MonthCollectInfo> monthCollectInfos) {
                        // Runs on the main thread because of observeOn, so the callback may touch
                        // views directly.
                        if (callback != null) {
                            callback.accept(monthCollectInfos);
                        }
                    }
                });
    }
    
    /**
     * Asynchronously sums money per distinct text info for the chosen books, type and time window
     * (start inclusive, end exclusive), and gives each group its share of the total. Runs on the
     * io scheduler and delivers on the main thread; a failure passes null to the callback.
     */
    public void queryTextInfoTotals(final Set<Integer> bookIds,
                                    final int type,
                                    final long startTimeStamp,
                                    final long endTimeStamp,
                                    final TypedCallbacks.ValueConsumer<List<MonthCollectLabelInfo>> callback) {
        // Same emit-once pattern as queryCategoryTotals, but grouped by the account's text info
        // instead of its category.
        rx.Observable.create(new rx.Observable.OnSubscribe<List<MonthCollectLabelInfo>>() {
            @Override
            public void call(Subscriber<? super List<MonthCollectLabelInfo>> subscriber) {
                List<MonthCollectLabelInfo> dataList = new ArrayList<>();
                // A null or empty book set gives an empty list without touching the database.
                if (bookIds == null || bookIds.size() == 0) {
                    subscriber.onNext(dataList);
                    subscriber.onCompleted();
                    return;
                }
                StringBuilder bookIdBuilder = new StringBuilder();
                bookIdBuilder.append('(');
                for (Integer id : bookIds) {
                    bookIdBuilder.append(id)
                            .append(',');
                }
                // Removes the last comma so that ids {2, 5} end up as "(2,5)"; this relies on the
                // set being non-empty.
                bookIdBuilder.deleteCharAt(bookIdBuilder.length() - 1);
                bookIdBuilder.append(')');
                // Groups by a.textInfo; the CATEGORY join only filters rows to those with an
                // existing category, as no column of c is selected.
                Cursor cr = DatabaseManager.getInstance().acquireDatabase()
                        .rawQuery("select sum(a.money),a.textInfo from ACCOUNT as a,CATEGORY as c where a.accountBookId in " + bookIdBuilder.toString() + " and a.isDel = ? and " + "a.userId=? and " + "a.type=? and " + "a.localCreateTime>=? and a.localCreateTime<? and a.categoryId=c._id group by a.textInfo order by sum(a.money) desc",
                                new String[]{'0' + "", CommonUtils.getCurrentUserId() + "", type + "",
                                        startTimeStamp + "", endTimeStamp + ""});
                while (cr.moveToNext()) {
                    MonthCollectLabelInfo info = new MonthCollectLabelInfo();
                    info.setMoney(cr.getDouble(0));
                    // Rows whose text info is empty get the fixed label "其它". queryAccountsByText
                    // maps that label back to an empty string when filtering.
                    info.setLabel(CommonUtils.isEmpty(cr.getString(1)) ? "其它" : cr.getString(1));
                    dataList.add(info);
                }
                cr.close();
                // Adds up all group sums so each ratio below is money / total; groups of 60 and 20
                // give ratios 0.75 and 0.25.
                double total = 0;
                for (MonthCollectLabelInfo info : dataList) {
                    total += info.getMoney();
                }
                // newList receives the same objects in the query's descending-sum order, and that
                // list is what gets emitted.
                List<MonthCollectLabelInfo> newList = new ArrayList<>();
                for (MonthCollectLabelInfo info : dataList) {
                    info.setRatio(info.getMoney() / total);
                    newList.add(info);
                }
                Collections.sort(dataList);
                // Emits newList, the ratio-filled list built in the loop above.
                subscriber.onNext(newList);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<MonthCollectLabelInfo>>() {
                    // Single emission then completion, so the subscriber unsubscribes itself.
                    @Override
                    public void onCompleted() {
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Failures reach the callback as null rather than as an empty list.
                        if (callback != null) {
                            callback.accept(null);
                        }
                    }

                    @Override
                    public void onNext(List<MonthCollectLabelInfo> monthCollectLabelInfos) {
                        if (callback != null) {
                            callback.accept(monthCollectLabelInfos);
                        }
                    }
                });
    }

    /**
     * Shorthand for queryAccountsWithDelay with no delay, with the same bounds rules.
     */
    public void queryAccounts(final long startTime, final long endTime, final TypedCallbacks.ValueConsumer<List<AccountListInfo>> callback) {
        queryAccountsWithDelay(startTime, endTime, callback, false);
    }

    /**
     * Loads the accounts of the current book in the given time range, grouped
     * under date headers; -1 leaves a bound open. Optionally waits 500ms before
     * delivering the result.
     */
    public void queryAccountsWithDelay(final long startTime,
                                       final long endTime,
                                       final TypedCallbacks.ValueConsumer<List<AccountListInfo>> callback,
                                       final boolean needDelay) {
        // Builds the grouped list on a computation thread and delivers it on the main thread; a
        // failure passes null to the callback.
        rx.Observable.create(new rx.Observable.OnSubscribe<List<AccountListInfo>>() {
            @Override
            public void call(Subscriber<? super List<AccountListInfo>> subscriber) {
                // Holds the plain account rows in query order, newest first, before headers are
                // inserted.
                ArrayList<AccountListInfo> priP = new ArrayList<>();
                // Both time bounds are inclusive here. A -1 start becomes 0 and a -1 end becomes
                // Long.MAX_VALUE, so -1 on both sides loads every non-deleted account of the
                // current user in the current book.
                Cursor cursor = DatabaseManager.getInstance().acquireDatabase()
                        .rawQuery("select a.*,b.name as bn,c.name as cn,c.imageclickname as cI from ACCOUNT as a,ACCOUNTBOOK as b,CATEGORY as c where a.userId=? and a.isDel=0 and a.accountBookId=? and a.localCreateTime>=? and a.localCreateTime<=? and a.accountBookId=b._id and a.categoryId=c._id order by a.localCreateTime desc",
                                new String[]{CommonUtils.getCurrentUserId() + "",
                                        MeApplication.currentBook.get_id() + "",
                                        (startTime == -1 ? 0L : startTime) + "",
                                        (endTime == -1 ? Long.MAX_VALUE : endTime) + ""});

                // A null cursor leaves the row list empty, so an empty grouped list is emitted.
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Fields are read by column name; bn, cn and cI are the aliases in the
                        // select for book name, category name and category image.
                        AccountListInfo info = new AccountListInfo();
                        info.set_id(cursor.getInt(cursor
                                .getColumnIndex("_id")));
                        // Money is kept as its text form; the grouping loop below parses it with
                        // Double.parseDouble to build the day totals.
                        info.setMoney(cursor.getString(cursor
                                .getColumnIndex("money")));
                        info.setTextInfo(cursor.getString(cursor
                                .getColumnIndex("textInfo")));
                        info.setLocalImagePath(cursor.getString(cursor
                                .getColumnIndex("localImagePath")));
                        info.setRemoteImagePath(cursor.getString(cursor
                                .getColumnIndex("remoteImagePath")));
                        info.setAccountBookId(cursor.getInt(cursor
                                .getColumnIndex("accountBookId")));
                        info.setBookname(cursor.getString(cursor
                                .getColumnIndex("bn")));
                        info.setLocalCreateTime(cursor.getLong(cursor
                                .getColumnIndex("localCreateTime")));
                        info.setCategoryId(cursor.getInt(cursor
                                .getColumnIndex("categoryId")));
                        info.setCategoryname(cursor.getString(cursor
                                .getColumnIndex("cn")));
                        info.setType(cursor.getInt(cursor
                                .getColumnIndex("type")));
                        info.setAccountId(cursor.getInt(cursor
                                .getColumnIndex("accountId")));
                        info.setIsAutoRecode(cursor.getInt(cursor
                                .getColumnIndex("isAutoRecode")));
                        info.setAutoRecodeType(cursor.getInt(cursor
                                .getColumnIndex("autoRecodeType")));
                        info.setAutoRecodeId(cursor.getInt(cursor
                                .getColumnIndex("autoRecodeId")));
                        info.setIsDel(cursor
                                .getInt(cursor.getColumnIndex("isDel")));
                        info.setIsUpdate(cursor.getInt(cursor.getColumnIndex("isUpdate")));
                        info.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
                        info.setUpdateState(cursor.getInt(cursor.getColumnIndex("updateState")));
                        info.setUuid(cursor.getString(cursor
                                .getColumnIndex("uuid")));
                        info.setUserId(cursor.getInt(cursor
                                .getColumnIndex("userId")));
                        info.setLabel(cursor.getString(cursor.getColumnIndex("label")));
                        info.setCategoryImage(cursor.getString(cursor.getColumnIndex("cI")));
                        // Every loaded entry starts with state 0.
                        info.setState(0);
                        priP.add(info);
                    }
                    cursor.close();
                }
                // Final list in which each day's header record comes directly before that day's
                // entries.
                List<AccountListInfo> reversedList = new ArrayList<>();
                // Day key of the current group. It starts at 0, so the first row opens a header
                // unless its own key is 0.
                long ft = 0;
                // headindex is the index of the current group's header, not of its first entry.
                int headindex = 0;//组中第一个元素的位置
                // Running totals for the current day: slot 0 for type 0 entries, slot 1 for any
                // other type.
                double[] headmonry = {0, 0};

                // Rows arrive newest first, so the entries of one day are next to each other. With
                // a1 and a2 on one day and b1 on an earlier day the output is [headerA, a1, a2,
                // headerB, b1]: a1 and a2 get headIndex 0, b1 gets 3, and the headers get -1. The
                // day key is the timestamp formatted with chineseDateFormat and read back by
                // CommonUtils.parseDate.
                for (AccountListInfo info : priP) {
                    // add a group header when the date changes
                    if (CommonUtils.parseDate(CommonUtils.chineseDateFormat
                            .format(new Date(info.getLocalCreateTime()))) != ft) {
                        AccountListInfo hp = new AccountListInfo();
                        hp.setHeadTime(CommonUtils.parseDate(CommonUtils.chineseDateFormat
                                .format(new Date(info.getLocalCreateTime()))));
                        ft = CommonUtils.parseDate(CommonUtils.chineseDateFormat
                                .format(new Date(info.getLocalCreateTime())));
                        // The header's position is taken before it is added, so it equals the
                        // index the header will occupy.
                        headindex = reversedList.size();
                        headmonry = new double[]{0, 0};
                        // -1 marks a record as a header; entries carry their header's index
                        // instead.
                        hp.setHeadIndex(-1);
                        reversedList.add(hp);
                    }
                    // Lets an entry find its day header, and so the day totals, in the flat list.
                    info.setHeadIndex(headindex);
                    reversedList.add(info);
                    // update group totals
                    if (info.getType() == 0) {
                        // Assumes the stored money text parses as a number; otherwise parseDouble
                        // throws, and the callback receives null through onError.
                        headmonry[0] += Double.parseDouble(info.getMoney());
                    } else {
                        headmonry[1] += Double.parseDouble(info.getMoney());
                    }
                    // store totals on the header record
                    if (reversedList.size() > headindex && reversedList.get(headindex) != null) {
                        // Re-set after every entry so the header ends up with the full day totals
                        // once its last entry has been processed.
                        reversedList.get(headindex).setHeadmonry(headmonry);
                    }
                }
                // Both branches emit the same list and complete; the only difference is the wait
                // before emitting.
                if (needDelay) {
                    try {
                        // Blocks the computation thread, not the UI, for 500 ms; an interrupt cuts
                        // the wait short and the list is still delivered.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                    subscriber.onNext(reversedList);
                    subscriber.onCompleted();
                } else {
                    subscriber.onNext(reversedList);
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.computation())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<AccountListInfo>>() {
                    @Override
                    public void onCompleted() {
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A null list tells the caller the query or grouping failed.
                        if (callback != null) {
                            callback.accept(null);
                        }
                    }

                    @Override
                    public void onNext(List<AccountListInfo> accountListInfos) {
                        if (callback != null) {
                            callback.accept(accountListInfos);
                        }
                    }
                });
    }

    /**
     * Loads the accounts of one category of the current book in the given time
     * range, grouped under date headers.
     */
    public void queryAccountsByCategory(final int categoryId,
                                        final long startTime,
                                        final long endTime,
                                        final TypedCallbacks.ValueConsumer<List<AccountListInfo>> callback) {
        // Same row mapping and day grouping as queryAccountsWithDelay, with an extra category
        // filter.
        rx.Observable.create(new rx.Observable.OnSubscribe<List<AccountListInfo>>() {
            @Override
            public void call(Subscriber<? super List<AccountListInfo>> subscriber) {
                ArrayList<AccountListInfo> priP = new ArrayList<>();
                // Both bounds are inclusive and bound as given, with no -1 translation, plus a
                // match on categoryId.
                Cursor cursor = DatabaseManager.getInstance().acquireDatabase()
                        .rawQuery("select a.*,b.name as bn,c.name as cn,c.imageclickname as cI from ACCOUNT as a,ACCOUNTBOOK as b,CATEGORY as c where a.userId=? and a.isDel=0 and a.accountBookId=? and a.localCreateTime>=? and a.localCreateTime<=? and a.categoryId=? and a.accountBookId=b._id and a.categoryId=c._id order by a.localCreateTime desc",
                                new String[]{CommonUtils.getCurrentUserId() + "",
                                        MeApplication.currentBook.get_id() + "", startTime + "", endTime + "", categoryId + ""});

                // A null cursor yields an empty grouped list.
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        AccountListInfo info = new AccountListInfo();
                        info.set_id(cursor.getInt(cursor
                                .getColumnIndex("_id")));
                        info.setMoney(cursor.getString(cursor
                                .getColumnIndex("money")));
                        info.setTextInfo(cursor.getString(cursor
                                .getColumnIndex("textInfo")));
                        info.setLocalImagePath(cursor.getString(cursor
                                .getColumnIndex("localImagePath")));
                        info.setRemoteImagePath(cursor.getString(cursor
                                .getColumnIndex("remoteImagePath")));
                        info.setAccountBookId(cursor.getInt(cursor
                                .getColumnIndex("accountBookId")));
                        info.setBookname(cursor.getString(cursor
                                .getColumnIndex("bn")));
                        info.setLocalCreateTime(cursor.getLong(cursor
                                .getColumnIndex("localCreateTime")));
                        info.setCategoryId(cursor.getInt(cursor
                                .getColumnIndex("categoryId")));

                        info.setAccountId(cursor.getInt(cursor
                                .getColumnIndex("accountId")));
                        info.setCategoryname(cursor.getString(cursor
                                .getColumnIndex("cn")));
                        info.setType(cursor.getInt(cursor
                                .getColumnIndex("type")));

                        info.setIsAutoRecode(cursor.getInt(cursor
                                .getColumnIndex("isAutoRecode")));
                        info.setAutoRecodeType(cursor.getInt(cursor
                                .getColumnIndex("autoRecodeType")));
                        info.setAutoRecodeId(cursor.getInt(cursor
                                .getColumnIndex("autoRecodeId")));
                        info.setIsDel(cursor
                                .getInt(cursor.getColumnIndex("isDel")));
                        info.setIsUpdate(cursor.getInt(cursor.getColumnIndex("isUpdate")));
                        info.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
                        info.setUpdateState(cursor.getInt(cursor.getColumnIndex("updateState")));
                        info.setUuid(cursor.getString(cursor
                                .getColumnIndex("uuid")));
                        info.setUserId(cursor.getInt(cursor
                                .getColumnIndex("userId")));
                        info.setLabel(cursor.getString(cursor.getColumnIndex("label")));
                        info.setCategoryImage(cursor.getString(cursor.getColumnIndex("cI")));
                        info.setState(0);
                        priP.add(info);
                    }
                    cursor.close();
                }
                // Same day-header grouping as in queryAccountsWithDelay: headers get headIndex -1,
                // entries point at their header's index, and totals go to slot 0 for type 0 and to
                // slot 1 otherwise.
                List<AccountListInfo> reversedList = new ArrayList<>();
                long ft = 0;
                int headindex = 0;//组中第一个元素的位置
                double[] headmonry = {0, 0};

                for (AccountListInfo info : priP) {
                    // add a group header when the date changes
                    if (CommonUtils.parseDate(CommonUtils.chineseDateFormat
                            .format(new Date(info.getLocalCreateTime()))) != ft) {
                        AccountListInfo hp = new AccountListInfo();
                        hp.setHeadTime(CommonUtils.parseDate(CommonUtils.chineseDateFormat
                                .format(new Date(info.getLocalCreateTime()))));
                        ft = CommonUtils.parseDate(CommonUtils.chineseDateFormat
                                .format(new Date(info.getLocalCreateTime())));
                        headindex = reversedList.size();
                        headmonry = new double[]{0, 0};
                        hp.setHeadIndex(-1);
                        reversedList.add(hp);
                    }
                    info.setHeadIndex(headindex);
                    reversedList.add(info);
                    // update group totals
                    if (info.getType() == 0) {
                        headmonry[0] += Double.parseDouble(info.getMoney());
                    } else {
                        headmonry[1] += Double.parseDouble(info.getMoney());
                    }
                    // store totals on the header record
                    if (reversedList.size() > headindex && reversedList.get(headindex) != null) {
                        reversedList.get(headindex).setHeadmonry(headmonry);
                    }
                }
                // Emits once without any delay, then completes.
                subscriber.onNext(reversedList);
                subscriber.onCompleted();
            }
        }).subscribeOn(rx.schedulers.Schedulers.computation())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<AccountListInfo>>() {
                    @Override
                    public void onCompleted() {
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (callback != null) {
                            // Failure is reported as a null list.
                            callback.accept(null);
                        }
                    }

                    @Override
                    public void onNext(List<AccountListInfo> accountListInfos) {
                        if (callback != null) {
                            callback.accept(accountListInfos);
                        }
                    }
                });
    }

    /**
     * Loads the accounts of the current book with the given text info and type
     * in the given time range, grouped under date headers.
     */
    public void queryAccountsByText(final String textInfo,
                                    final int type,
                                    final long startTime,
                                    final long endTime,
                                    final TypedCallbacks.ValueConsumer<List<AccountListInfo>> callback) {
        // Same row mapping and day grouping as queryAccountsWithDelay, filtered by type and by
        // exact text info.
        rx.Observable.create(new rx.Observable.OnSubscribe<List<AccountListInfo>>() {
            @Override
            public void call(Subscriber<? super List<AccountListInfo>> subscriber) {
                ArrayList<AccountListInfo> priP = new ArrayList<>();
                // The label "其它" is mapped to an empty string, so it matches rows stored with
                // empty text info, the rows queryTextInfoTotals shows under that label. A null
                // textInfo would throw from equals before the query runs. Both bounds are
                // inclusive and used as given.
                Cursor cursor = DatabaseManager.getInstance().acquireDatabase()
                        .rawQuery("select a.*,b.name as bn,c.name as cn,c.imageclickname as cI from ACCOUNT as a,ACCOUNTBOOK as b,CATEGORY as c where a.userId=? and a.isDel=0 and a.type=? and a.accountBookId=? and a.localCreateTime>=? and a.localCreateTime<=? and a.textInfo=? and a.accountBookId=b._id and a.categoryId=c._id order by a.localCreateTime desc",
                                new String[]{CommonUtils.getCurrentUserId() + "",
                                        type + "",
                                        MeApplication.currentBook.get_id() + "", startTime + "", endTime + "", textInfo.equals("其它") ? "" : textInfo});

                // A null cursor leaves the list empty, so an empty grouped list is emitted.
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        AccountListInfo info = new AccountListInfo();
                        info.set_id(cursor.getInt(cursor
                                .getColumnIndex("_id")));
                        info.setMoney(cursor.getString(cursor
                                .getColumnIndex("money")));
                        info.setTextInfo(cursor.getString(cursor
                                .getColumnIndex("textInfo")));
                        info.setLocalImagePath(cursor.getString(cursor
                                .getColumnIndex("localImagePath")));
                        info.setRemoteImagePath(cursor.getString(cursor
                                .getColumnIndex("remoteImagePath")));
                        info.setAccountBookId(cursor.getInt(cursor
                                .getColumnIndex("accountBookId")));
                        info.setBookname(cursor.getString(cursor
                                .getColumnIndex("bn")));
                        info.setLocalCreateTime(cursor.getLong(cursor
                                .getColumnIndex("localCreateTime")));
                        info.setCategoryId(cursor.getInt(cursor
                                .getColumnIndex("categoryId")));

                        info.setAccountId(cursor.getInt(cursor
                                .getColumnIndex("accountId")));
                        info.setCategoryname(cursor.getString(cursor
                                .getColumnIndex("cn")));
                        info.setType(cursor.getInt(cursor
                                .getColumnIndex("type")));

                        info.setIsAutoRecode(cursor.getInt(cursor
                                .getColumnIndex("isAutoRecode")));
                        info.setAutoRecodeType(cursor.getInt(cursor
                                .getColumnIndex("autoRecodeType")));
                        info.setAutoRecodeId(cursor.getInt(cursor
                                .getColumnIndex("autoRecodeId")));
                        info.setIsDel(cursor
                                .getInt(cursor.getColumnIndex("isDel")));
                        info.setIsUpdate(cursor.getInt(cursor.getColumnIndex("isUpdate")));
                        info.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
                        info.setUpdateState(cursor.getInt(cursor.getColumnIndex("updateState")));
                        info.setUuid(cursor.getString(cursor
                                .getColumnIndex("uuid")));
                        info.setUserId(cursor.getInt(cursor
                                .getColumnIndex("userId")));
                        info.setLabel(cursor.getString(cursor.getColumnIndex("label")));
                        info.setCategoryImage(cursor.getString(cursor.getColumnIndex("cI")));
                        info.setState(0);
                        priP.add(info);
                    }
                    cursor.close();
                }
                // Groups rows under day headers exactly as the other list queries do, with per-day
                // totals split by type 0 versus any other type.
                List<AccountListInfo> reversedList = new ArrayList<>();
                long ft = 0;
                int headindex = 0;//组中第一个元素的位置
                double[] headmonry = {0, 0};

                for (AccountListInfo info : priP) {
                    // add a group header when the date changes
                    if (CommonUtils.parseDate(CommonUtils.chineseDateFormat
                            .format(new Date(info.getLocalCreateTime()))) != ft) {
                        AccountListInfo hp = new AccountListInfo();
                        hp.setHeadTime(CommonUtils.parseDate(CommonUtils.chineseDateFormat
                                .format(new Date(info.getLocalCreateTime()))));
                        ft = CommonUtils.parseDate(CommonUtils.chineseDateFormat
                                .format(new Date(info.getLocalCreateTime())));
                        headindex = reversedList.size();
                        headmonry = new double[]{0, 0};
                        hp.setHeadIndex(-1);
                        reversedList.add(hp);
                    }
                    info.setHeadIndex(headindex);
                    reversedList.add(info);
                    // update group totals
                    if (info.getType() == 0) {
                        headmonry[0] += Double.parseDouble(info.getMoney());
                    } else {
                        headmonry[1] += Double.parseDouble(info.getMoney());
                    }
                    // store totals on the header record
                    if (reversedList.size() > headindex && reversedList.get(headindex) != null) {
                        reversedList.get(headindex).setHeadmonry(headmonry);
                    }
                }
                // Single emission followed by completion.
                subscriber.onNext(reversedList);
                subscriber.onCompleted();
            }
        }).subscribeOn(rx.schedulers.Schedulers.computation())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<AccountListInfo>>() {
                    @Override
                    public void onCompleted() {
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (callback != null) {
                            // Failure reaches the callback as a null list.
                            callback.accept(null);
                        }
                    }

                    @Override
                    public void onNext(List<AccountListInfo> accountListInfos) {
                        if (callback != null) {
                            callback.accept(accountListInfos);
                        }
                    }
                });
    }

    /**
     * Sum monetary totals keyed by the provided time window and transaction type for the currently active book.
     */
    public void queryMoneySum(final long startTime,
                              final long endTime,
                              final int type,
                              final TypedCallbacks.DoubleCallback callback) {
        // Emits the summed money for the current user and book, for one type with both time bounds
        // inclusive, and delivers it on the main thread.
        rx.Observable.create(new rx.Observable.OnSubscribe<Double>() {
            @Override
            public void call(Subscriber<? super Double> subscriber) {
                // An aggregate without GROUP BY, so the cursor holds one row and the loop below
                // emits exactly once.
                String query = "select sum(money) as sm from account where userId=? and type=? and isDel=0 and accountBookId=? and localCreateTime>=? and localCreateTime<=?";

                Cursor c = DatabaseManager.getInstance().acquireDatabase()
                        .rawQuery(query, new String[]{
                                CommonUtils.getCurrentUserId() + "",
                                type + "",
                                MeApplication.currentBook.get_id() + "",
                                startTime + "",
                                endTime + ""
                        });
                // With a cursor present, the value comes from the single aggregate row; with no
                // cursor, 0 is emitted so the caller still receives a number.
                if (c != null) {
                    while (c.moveToNext()) {
                        subscriber.onNext(c.getDouble(c.getColumnIndex("sm")));
                    }
                    c.close();
                } else {
                    subscriber.onNext(0d);
                }
                subscriber.onCompleted();
            }
        })
        .subscribeOn(rx.schedulers.Schedulers.computation())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<Double>() {
            @Override
            public void onCompleted() {
                unsubscribe();
            }

            @Override
            public void onError(Throwable throwable) {
                // On failure the callback receives 0 rather than null, unlike the list queries.
                if (callback != null) {
                    callback.accept(0d);
                }
            }

            @Override
            public void onNext(Double aDouble) {
                // Receives the one summed value on the main thread.
                if (callback != null) {
                    callback.accept(aDouble);
                }
            }
        });
    }
}
