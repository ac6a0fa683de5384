/*
 * Downloads a new app package from the URL in the "path" extra and shows progress in one
 * notification. onStartCommand resolves the target file on external storage, posts a 0%
 * notification, and starts an UpdateDownloader on a new thread. The downloader writes the file,
 * updates the notification each time another percent arrives, then sends one message to its
 * Handler. The Handler swaps the notification for an install prompt on success or a failure notice
 * otherwise. The fields are shared between the service and the downloader, so onStartCommand must
 * set them before the thread starts.
 */
package com.lanvolin.squirrelaccountbook.thread;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.HomeActivity;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {
    /**
     * Keeps the value from the last start request; a request with a null intent reuses the
     * previous path.
     */
    private String downloadPath="";
    private File newDir = null,apkFile = null;
    private NotificationManager notificationManager = null;
    private Notification notification = null;
    private Intent homeIntent = null;
    private PendingIntent pendingIntent = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null){
            downloadPath = intent.getStringExtra("path");
        }
        // Without a URL nothing is downloaded and no notification is posted.
        if(CommonUtils.isEmpty(downloadPath)){
            return super.onStartCommand(intent, flags, startId);
        }
        // If external storage is not mounted, newDir and apkFile stay null and the download thread
        // ends in its failure branch.
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            newDir = new File(Environment.getExternalStorageDirectory(),"/Songshu/New");
            apkFile = new File(newDir.getPath(),"松鼠记账.apk");
        }
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification();
        homeIntent = new Intent(this,HomeActivity.class);
        pendingIntent = PendingIntent.getActivity(this, 0, homeIntent, 0);
        notification = new Notification.Builder(UpdateService.this)
                .setContentTitle("松鼠记账")
                .setTicker("新版本开始下载，请稍候...")
                .setContentText("0%")
                .setAutoCancel(false)
                .setSmallIcon(R.drawable.logo)
                .setContentIntent(pendingIntent)
                .getNotification();

        // Id 0 is shared by the progress, success and failure notifications, so each one replaces
        // the previous one in place.
        notificationManager.notify(0, notification);
        new Thread(new UpdateDownloader()).start();
        return super.onStartCommand(intent, flags, startId);
    }

    class UpdateDownloader implements Runnable {
        @SuppressLint("HandlerLeak")
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Intent intent;
                Uri uri;
                switch (msg.what) {
                    // what 0 means success: the tap intent is changed to open the saved package
                    // with the system installer.
                    case 0:
                        // 点击APK，调用系统安装
                        uri = Uri.fromFile(apkFile);
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri,
                                "application/vnd.android.package-archive");
                        pendingIntent = PendingIntent.getActivity(
                                UpdateService.this, 0, intent, 0);
                        notification = new Notification.Builder(UpdateService.this)
                                .setContentTitle("松鼠记账")
                                .setTicker("新版本下载完成,请点击安装。")
                                .setContentText("新版本下载完成,请点击安装。")
                                .setAutoCancel(true)
                                .setSmallIcon(R.drawable.logo)
                                .setContentIntent(pendingIntent)
                                .setDefaults(Notification.DEFAULT_SOUND)
                                .getNotification();
                        notificationManager.notify(0, notification);
                        stopService(homeIntent);
                        break;
                    // what 1 means failure; the notification keeps the earlier tap intent that
                    // opens HomeActivity.
                    case 1:
                        notification = new Notification.Builder(UpdateService.this)
                                .setContentTitle("松鼠记账")
                                .setTicker("新版本下载失败，请稍后再试。")
                                .setContentText("新版本下载失败，请稍后再试。")
                                .setAutoCancel(true)
                                .setSmallIcon(R.drawable.logo)
                                .setContentIntent(pendingIntent)
                                .setDefaults(Notification.DEFAULT_SOUND)
                                .getNotification();
                        notificationManager.notify(0, notification);
                        stopService(homeIntent);
                        break;
                    default:
                        stopService(homeIntent);

                        break;
                }
            }
        };
        /**
         * One Message is obtained per downloader and sent exactly once, from whichever branch of
         * run finishes.
         */
        Message message = handler.obtainMessage();

        @Override
        public void run() {
            message.what = 0;

            // Any exception, including directory or file creation or network errors, falls into
            // the catch and is reported as failure.
            try {
                // new出SD卡中的目录
                if (!newDir.exists()) {
                    newDir.mkdirs();
                }
                // 建立空白的apk文件
                if (!apkFile.exists()) {
                    apkFile.createNewFile();
                }
                if (download(downloadPath, apkFile)) {
                    handler.sendMessage(message);
                } else {
                    message.what = 1;
                    handler.sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.ignoreText(e.toString());
                message.what = 1;
                handler.sendMessage(message);
            }

        }


        /**
         * Streams the response into saveFile, overwriting it, and returns true only when the bytes
         * read equal the Content-Length header. It throws on a 404 status or an I/O error, which
         * run turns into a failure message.
         */
        public boolean download(String downloadUrl, File saveFile) throws Exception {
            int downloadCount = 0;
            int currentSize = 0;
            long totalSize = 0;
            int updateTotalSize = 0;
            HttpURLConnection httpConnection = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                URL url = new URL(downloadUrl);
                httpConnection = (HttpURLConnection) url.openConnection();
                httpConnection
                        .setRequestProperty("User-Agent", "PacificHttpClient");
                httpConnection.setConnectTimeout(5000);
                httpConnection.setReadTimeout(5000);
                // The expected size from the Content-Length header drives both the progress
                // percentage and the final completeness check.
                totalSize = httpConnection.getContentLength();
                if (httpConnection.getResponseCode() == 404) {
                    throw new Exception("fail!");
                }
                is = httpConnection.getInputStream();
                fos = new FileOutputStream(saveFile, false);
                // Each chunk is at most 4096 bytes and is flushed to the file as soon as it is
                // written.
                byte buffer[] = new byte[4096];
                int readsize = 0;
                while ((readsize = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, readsize);
                    fos.flush();
                    downloadCount += readsize;
                    updateTotalSize = downloadCount;
                    // 更新进度条
                    if ((updateTotalSize - currentSize) * 100 / totalSize > 0) {
                        currentSize = updateTotalSize;
                        notification = new Notification.Builder(UpdateService.this)
                                .setContentTitle("松鼠记账")
                                .setContentText("已下载  : "+(updateTotalSize * 100 / totalSize) + "%" )
                                .setAutoCancel(false)
                                .setOnlyAlertOnce(true)
                                .setSmallIcon(R.drawable.logo)
                                .setContentIntent(pendingIntent)
                                .setDefaults(Notification.DEFAULT_SOUND)
                                .getNotification();
                        notificationManager.notify(0, notification);
                    }
                }
            } finally {
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            }

            // A short read, such as from a dropped connection, leaves downloadCount below
            // totalSize and yields false.
            if (downloadCount == totalSize) {
                return true;
            } else {
                return false;

            }

        }
    }
}
