/*
 * A started service that does no work of its own: it logs its start, bind and destroy callbacks
 * and returns null from onBind, so it cannot be bound.
 */
package com.lanvolin.squirrelaccountbook.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

public class SquirrelProtectServices extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CommonUtils.ignoreText("----SquirrelProtectServices------:"+"onStartCommand");
        // The flags value is replaced by START_STICKY, but the base implementation ignores it and
        // returns START_STICKY, so the system restarts the service after killing it.
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        CommonUtils.ignoreText("----SquirrelProtectServices------:"+"onBind");
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonUtils.ignoreText("----SquirrelProtectServices------:"+"onDestroy");
    }
}
