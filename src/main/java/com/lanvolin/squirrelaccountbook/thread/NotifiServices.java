/*
 * Posts a bookkeeping reminder notification whose tap opens WelcomeActivity. IntentService runs
 * onHandleIntent on a worker thread for each start request, one at a time; the text comes from the
 * "messageText" extra, and a built-in reminder is used when that extra is absent or empty.
 */
package com.lanvolin.squirrelaccountbook.thread;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.WelcomeActivity;

public class NotifiServices extends IntentService {


    public NotifiServices() {
        super("com.lanvolin");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String message = intent.getStringExtra("messageText");
        if (message == null || message.equals("")) {
            message= "叮！约好这个时间来记账，不准再拖啦~";
        }
        showNotification(message);
    }

   public void showNotification(String message) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        Intent clickIntent = new Intent(this, WelcomeActivity.class);
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 and no flags, so every reminder shares the same PendingIntent target.
        PendingIntent pi = PendingIntent.getActivity(this, 0, clickIntent, 0);
        builder.setContentIntent(pi);
         builder.setContentTitle("松鼠记账");

        // From API 21 a tap hint is appended to the text, and the full-screen intent and "msg"
        // category are set so the reminder can pop up over other content.
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setContentText(message+"点击进入。").setFullScreenIntent(pi, true);
            builder.setCategory("msg");

            builder.setSmallIcon(R.drawable.logo2);
        } else {
            builder.setSmallIcon(R.drawable.logo2);
            builder.setContentText(message);
        }


        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.logo2));
        builder.setTicker(message);
        builder.setWhen(System.currentTimeMillis());
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setVisibility( Notification.VISIBILITY_PUBLIC);
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        // Pattern in milliseconds: start at once, vibrate 100, pause 500, vibrate 100.
        long[] vibrate = {0, 100, 500, 100};
        builder.setVibrate(vibrate);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 makes a new reminder replace any earlier one still shown instead of
        // stacking.
        manager.notify(1, builder.build());
    }

}
