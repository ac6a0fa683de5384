/*
 * A JobScheduler job that, each time it runs, starts the push SDK with the app's push service,
 * registers ReceivePushIntentService to receive push intents, and logs the start time.
 */
package com.lanvolin.squirrelaccountbook.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.igexin.sdk.PushManager;

import java.util.Date;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ImageJobService extends JobService {

    String simpleName = getClass().getSimpleName();
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        jobParameters.getJobId();

        PushManager.getInstance().initialize(MeApplication.getInstance(), MeGeTuiPushService.class);
        PushManager.getInstance().registerPushIntentService(MeApplication.getInstance(), ReceivePushIntentService.class);

        CommonUtils.ignoreText("---songshu-----onStartJob-----------:"+CommonUtils.chineseDateTimeFormat.format(new Date()));

        // Returning false tells the scheduler that no work is still running, so the job counts as
        // finished at once.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
