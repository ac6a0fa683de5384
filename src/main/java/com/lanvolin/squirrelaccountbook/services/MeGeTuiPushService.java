/*
 * Offers no binding: onBind returns null, so clients can start this service but get nothing to
 * call.
 */
package com.lanvolin.squirrelaccountbook.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 个推的推送服务，由PushManager.initialize启动；推送本身由ReceivePushIntentService处理。
 */
public class MeGeTuiPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
