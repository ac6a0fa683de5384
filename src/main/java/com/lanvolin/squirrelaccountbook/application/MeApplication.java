/*
 * Sets up the app once per process and acts as a hub for change notifications and the current
 * account book. onCreate stores the singleton and reads the channel for every process. Database
 * setup, activity tracking, the logger and the current book are initialised only when the process
 * name equals the package name. Screens register callbacks with four separate observables, and the
 * public notify methods fan events out to them. Book switching updates the static currentBook,
 * saves its id through AccountBookInfo.setCurrentBook, and notifies book listeners.
 */
package com.lanvolin.squirrelaccountbook.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import com.lanvolin.squirrelaccountbook.database.BookDao;
import com.lanvolin.squirrelaccountbook.database.DatabaseHelper;
import com.lanvolin.squirrelaccountbook.database.DatabaseManager;
import com.lanvolin.squirrelaccountbook.interfaces.ActionCallback;
import com.lanvolin.squirrelaccountbook.interfaces.BookItemCallback;
import com.lanvolin.squirrelaccountbook.interfaces.RefreshCallback;
import com.lanvolin.squirrelaccountbook.interfaces.VisibilityListener;
import com.lanvolin.squirrelaccountbook.model.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.receive.ActionObservable;
import com.lanvolin.squirrelaccountbook.receive.EventObservable;
import com.lanvolin.squirrelaccountbook.receive.RefreshObservable;
import com.lanvolin.squirrelaccountbook.receive.StateObservable;
import com.lanvolin.squirrelaccountbook.repository.ActivityStack;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.lanvolin.squirrelaccountbook.utils.Logger;

import java.util.Date;
import java.util.List;

public class MeApplication extends Application {

    /**
     * Written by setSelectedIndex, which also sends a book-change event carrying the current book.
     */
    public static int selectedIndex = 0;
    public static boolean loggingEnabled = false;
    public static String channel;

    public static Logger logger;

    private final EventObservable bookChangeNotifier = new EventObservable();
    private final ActionObservable accountChangeNotifier = new ActionObservable();
    private final RefreshObservable stateNotifier = new RefreshObservable();
    private final StateObservable listenerNotifier = new StateObservable();
    /**
     * Assigned in onCreate, so getInstance returns null before the application has been created.
     */
    private static MeApplication instance;

    /**
     * Set at startup in the main process and replaced by loadDefaultBook or switchBook. It can
     * become null when switchBook is given an id that getBookById does not find.
     */
    public static AccountBookInfo currentBook;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        channel = getChannel(this);
        // getProcessName can return null, and then the main-process initialisation below is
        // skipped as well.
        String processName = getProcessName(this, Process.myPid());
        if (processName != null && processName.equals(CommonUtils.getPackageInfo2().packageName)){

            // Must run before initCurrentBook, because the BookDao constructor fetches
            // DatabaseManager.getInstance() on first use.
            DatabaseManager.initialize(DatabaseHelper.getInstance());
            registerActivityLifecycleCallbacks(ActivityStack.getInstance());

            initLogger();
            initCurrentBook();
        }
    }

    public String getChannel(Context context) {
        String channel = null;
        if (context != null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    ApplicationInfo app = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    if (app != null && app.metaData != null) {
                        // Appending "" turns the meta-data value into text, so a missing key
                        // yields the string "null" instead of null. The method returns null only
                        // when the context, the package manager or the meta-data is unavailable,
                        // or the package lookup fails.
                        channel = app.metaData.get("UMENG_CHANNEL") + "";
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return channel;
    }

    private void initCurrentBook() {
        // getBookById returns null for a stored id that is deleted or belongs to another user, and
        // then the default book is used instead. The lookup runs a second time when the book is
        // found.
        int currentBookId = AccountBookInfo.getCurrentBookId();
        if (BookDao.getInstance().getBookById(currentBookId) == null) {
            currentBook = BookDao.getInstance().getDefaultBook();
        }else {
            currentBook = BookDao.getInstance().getBookById(currentBookId);
        }
        CommonUtils.ignoreText("app:"+currentBook);
    }

    private void initLogger() {
        logger = Logger.getInstance();
        // The log file name embeds the current date formatted with CommonUtils.chineseDateFormat,
        // so the name changes whenever that formatted date changes.
        logger.setLogFile(null, "SongshuLog_" + CommonUtils.chineseDateFormat.format(new Date()) + ".txt");
    }

    /**
     * Scans the running processes linearly for a matching pid. Returns null when the system gives
     * no list or no entry matches.
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    public void registerListener(VisibilityListener listener) {
        listenerNotifier.registerListener(listener);
    }

    public void unregisterListener(VisibilityListener listener) {
        listenerNotifier.unregisterListener(listener);
    }

    public void addSyncListener(RefreshCallback listener) {
        // Any exception from registration is printed and swallowed. addUserListener below catches
        // only IllegalStateException, so other exceptions from that call propagate.
        try {
            stateNotifier.registerListener(listener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void removeSyncListener(RefreshCallback listener) {
        stateNotifier.unregisterListener(listener);
    }

    public void addBookListener(BookItemCallback listener) {
        try {
            bookChangeNotifier.registerListener(listener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void removeBookListener(BookItemCallback listener) {
        bookChangeNotifier.unregisterListener(listener);
    }

    public void addUserListener(ActionCallback listener) {
        try {
            accountChangeNotifier.registerListener(listener);
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    public void removeUserListener(ActionCallback listener) {
        accountChangeNotifier.unregisterListener(listener);
    }

    public void startListening() {
        // Fires notifyAction on the account observable; despite its name, this method only sends
        // that event.
        accountChangeNotifier.notifyAction();
    }

    public void stopListening() {
        // Fires notifyRefresh on the observable whose listeners are added through addSyncListener.
        stateNotifier.notifyRefresh();
    }

    public void startStateNotifications() {
        // This and stopStateNotifications reach the VisibilityListener callbacks registered
        // through registerListener.
        listenerNotifier.notifyStateChanged();
    }

    public void stopStateNotifications() {
        listenerNotifier.notifyStateReset();
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        // The event carries currentBook, not the index, so listeners must read selectedIndex
        // themselves.
        bookChangeNotifier.notifyEvent(currentBook);
    }

    public void loadDefaultBook() {
        // getDefaultBook creates default data when none exists, so the id is saved and listeners
        // are notified only when the result is non-null.
        currentBook = BookDao.getInstance().getDefaultBook();
        if(currentBook!=null){
            AccountBookInfo.setCurrentBook(currentBook.get_id());
            bookChangeNotifier.notifyEvent(currentBook);
        }
    }

    public void switchBook(int targetBookId) {
        // currentBook is overwritten before the null check. An unknown or deleted id therefore
        // leaves it null, with no id saved and no event sent.
        currentBook = BookDao.getInstance().getBookById(targetBookId);
        if (currentBook != null) {
            AccountBookInfo.setCurrentBook(currentBook.get_id());
            bookChangeNotifier.notifyEvent(currentBook);
        }
    }

    public static MeApplication getInstance(){
        return instance;
    }

    public void startSyncService() {
        Intent intent = new Intent(this, SyncUploadService.class);
        this.startService(intent);
    }

}
