/*
 * Hosts a sync adapter whose syncs only start the push SDK, register ReceivePushIntentService and
 * log the time; no data is transferred. The system creates the service, onCreate builds a single
 * adapter for the whole process under a lock, and onBind returns that adapter's binder.
 */
package com.lanvolin.squirrelaccountbook.services;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.igexin.sdk.PushManager;

import java.util.Date;

public class SquirrelSyncService extends Service {

    /**
     * Static, so every instance of the service in the process shares the one adapter, which is
     * created once.
     */
    private static SyncAdapter syncAdapter = null;
    // Object to use as a thread-safe lock
    private static final Object syncLock = new Object();

    @Override
    public void onCreate() {
        // The lock makes the null check and the creation one step, so concurrent onCreate calls
        // cannot build two adapters.
        synchronized (syncLock) {
            if (syncAdapter == null) {
                /*
                 * Create the sync adapter as a singleton.
                 */
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Depends on onCreate having set the adapter; the platform always calls onCreate before
        // onBind.
        return syncAdapter.getSyncAdapterBinder();
    }

    static class SyncAdapter extends AbstractThreadedSyncAdapter {
        public SyncAdapter(Context context, boolean autoInitialize) {
            // With autoInitialize true, the base class marks an account as syncable on its own
            // when an initialization sync arrives.
            super(context, autoInitialize);
        }

        @Override
        public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                SyncResult syncResult) {
            // Runs on the adapter's worker thread and uses the application instance rather than
            // the adapter's own context.
            PushManager.getInstance().initialize(MeApplication.getInstance(), MeGeTuiPushService.class);
            PushManager.getInstance().registerPushIntentService(MeApplication.getInstance(), ReceivePushIntentService.class);

            CommonUtils.ignoreText("---songshu-----onPerformSync-----------:"+CommonUtils.chineseDateTimeFormat.format(new Date()));
        }
    }
}
