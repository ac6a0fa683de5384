/*
 * Handles broadcasts from a push service: action 10002 delivers a client id that is saved in
 * preferences, and action 10001 delivers a JSON payload. Each parsed payload is first stored as a
 * MESSAGE row, then its type picks a follow-up: 0 posts a notification that opens MessageActivity,
 * 2 signs the current user out and prompts a new login, 1 records an image message through
 * MessageDao, and 5 saves an update link and notifies. Every notification uses id 1, so a newer
 * one replaces an older one still shown.
 */
package com.lanvolin.squirrelaccountbook.receive;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.HomeActivity;
import com.lanvolin.squirrelaccountbook.activity.LoginActivity;
import com.lanvolin.squirrelaccountbook.activity.MessageActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.database.AccountDao2;
import com.lanvolin.squirrelaccountbook.database.MessageDao;
import com.lanvolin.squirrelaccountbook.dialog.OtherLoginDialog;
import com.lanvolin.squirrelaccountbook.model.HelloBean;
import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.lanvolin.squirrelaccountbook.utils.SharedPrefsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息的接收器
 */

public class MessagePushReceive_GT extends BroadcastReceiver {
    /**
     * Shared by all receiver instances, it receives each payload's text plus a newline, including
     * payloads that then fail to parse.
     */
    public static StringBuilder pushLog = new StringBuilder();
    private Context appContext;
    private AccountDao2 database;
    private SharedPrefsUtil prefs;

    /**
     * The dao and the preferences are bound to the application context here, not to the Context
     * later handed to onReceive.
     */
    public MessagePushReceive_GT() {
        appContext = MeApplication.getInstance();
        database = AccountDao2.getInstance();
        prefs = SharedPrefsUtil.getInstance(appContext);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        // Any action other than 10001 and 10002 is ignored.
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传（payload）数据
                byte[] payload = bundle.getByteArray("payload");
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");

                if (payload != null) {
                    // Decoded with the platform's default charset.
                    String data = new String(payload);
                    pushLog.append(data);
                    pushLog.append("\n");
                    try {
                        // The opt getters return empty strings and 0 for missing keys, so a
                        // payload with no type field is handled as a text notification (type 0),
                        // and a missing newestVersion never passes the update check.
                        JSONObject jsonObject = new JSONObject(data);
                        String title = jsonObject.optString("title");
                        String content = jsonObject.optString("content");
                        String url = jsonObject.optString("url");
                        String link = jsonObject.optString("link");
                        int type = jsonObject.optInt("type");
                        int newestVersion = jsonObject.optInt("newestVersion");
                        //存到本地数据库
                        ContentValues values = new ContentValues();
                        values.put("title", title);//推送的标题
                        values.put("content", content);//推送的内容
                        values.put("userId", CommonUtils.getCurrentUserId());//用户Id
                        values.put("imagePath", url);//图片路径
                        values.put("isRead", 0);//该通知是否已经点开了，也包括图片的点开
                        values.put("type", type);//这个是图片推送还是文字推送
                        values.put("localCreateTime",
                                System.currentTimeMillis());//创建的时间

                        // The row is written before the type is examined, so types 1, 2, 4 and 5
                        // are kept as well; a JSONException thrown above skips it.
                        database.insert2("MESSAGE", values);
                        if (type == 0) {//文字通知
                            NotificationManager nm = (NotificationManager) MeApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

                            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

                            PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(context, MessageActivity.class), 0);

                            mBuilder.setContentIntent(pi);
                            Notification notification = mBuilder
                                    .setContentTitle(title)
                                    .setContentText(content)
                                    .setContentIntent(pi)//获取pendingIntent,点击的时候启动
                                    .setTicker("您有新的通知")
                                    .setWhen(System.currentTimeMillis())
                                    .setDefaults(Notification.DEFAULT_VIBRATE)//设置何种提醒方式，震动
                                    .setSmallIcon(R.drawable.logo)
                                    .build();
                            // Id 1 is shared with the sign-out and update notifications below.
                            nm.notify(1, notification);
                            MeApplication.getInstance().startStateNotifications();
                        } else if (type == 2) {//表示异地登录
                            // Runs only while a current user is set, so repeated sign-out pushes
                            // after the first add nothing beyond the stored row.
                            if (UserInfo.getCurUserInfo(appContext) != null) {
                                // The user is cleared, listening is stopped and the default book
                                // is loaded before anything is shown, so the app is already signed
                                // out when the prompt appears.
                                UserInfo.setCurUserInfo(appContext, null);
                                MeApplication.getInstance().stopListening();
                                MeApplication.getInstance().loadDefaultBook();

                                NotificationManager nManager = (NotificationManager) MeApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

                                NotificationCompat.Builder mBuilder1 = new NotificationCompat.Builder(context);

                                PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(context, LoginActivity.class), 0);

                                mBuilder1.setContentIntent(pi);
                                Notification notification = mBuilder1
                                        .setContentTitle("温馨提示")
                                        .setContentText("您的松鼠记账账号已在别的手机登录，您已退出，如非本人操作，请重新登录")
                                        .setContentIntent(pi)//获取pendingIntent,点击的时候启动
                                        .setTicker("您有新的通知")
                                        .setWhen(System.currentTimeMillis())
                                        .setDefaults(Notification.DEFAULT_VIBRATE)//设置何种提醒方式，震动
                                        .setSmallIcon(R.drawable.logo)
                                        .setAutoCancel(true)//点击后自动取消
                                        .build();
                                nManager.notify(1, notification);
                                // The dialog is built on the application context, as a receiver
                                // has no activity of its own.
                                final OtherLoginDialog dialog = new OtherLoginDialog(MeApplication.getInstance());
                                dialog.show();
                                dialog.setListener(new OtherLoginDialog.OtherLoginListener() {
                                    @Override
                                    public void onConfirm() {
                                        Intent intent = new Intent(MeApplication.getInstance(), LoginActivity.class);
                                        // Starting an activity from a non-activity context
                                        // requires FLAG_ACTIVITY_NEW_TASK.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        MeApplication.getInstance().startActivity(intent);
                                    }

                                    @Override
                                    public void onCancel(Dialog dialog) {
                                        // Cancel only closes the dialog; the user stays signed
                                        // out.
                                        dialog.dismiss();
                                    }
                                });
                            }
                        } else if (type == 1) {//说明是图片推送
                            // Image pushes without a url are stored in MESSAGE only and get no
                            // MessageDao entry.
                            if (url != null && !url.equals("")) {//不为null不为空
                                MessageDao messageDao = MessageDao.getInstance();
                                // The lookup is by current user and image url, so a second push of
                                // the same image for the same user updates that entry instead of
                                // adding another.
                                HelloBean messageBean = messageDao.findByUserIdAndImageUrl(CommonUtils.getCurrentUserId(), url);
                                if (messageBean != null) {
                                    // The existing entry gets the pushed url as its local image
                                    // url and the newest link; its text and insert time stay as
                                    // they were.
                                    messageBean.setLocalImageUrl(url);
                                    messageBean.setLink(link);
                                    messageDao.updateMessage(messageBean);//更新
                                } else {
                                    messageBean = new HelloBean();
                                    messageBean.setImageUrl(url);
                                    messageBean.setLink(link);
                                    // New entries take the push content as their text and the
                                    // current time as their insert time.
                                    messageBean.setInsertTime(System.currentTimeMillis());
                                    messageBean.setTextInfo(content);
                                    messageBean.setUserId(CommonUtils.getCurrentUserId());
                                    messageDao.insertIfAbsent(messageBean);//插入
                                }
                            }

                        } else if (type == 4) {//后台类型
                        } else if (type == 5 && CommonUtils.getVersionCode() != -1 && CommonUtils.getVersionCode() < newestVersion && !CommonUtils.isEmpty(url)) {//版本更新
                            // Type 5 acts only when the installed version code is known (not -1),
                            // is lower than newestVersion, and the url is non-empty: installed 12
                            // with newestVersion 15 and a url stores that url under newVisionPath
                            // and notifies, while installed 15 with the same push keeps only the
                            // stored row.
                            prefs.putString2("newVisionPath", url);
                            NotificationManager nm = (NotificationManager) MeApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

                            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

                            // Tapping this notification opens HomeActivity.
                            PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(context, HomeActivity.class), 0);

                            mBuilder.setContentIntent(pi);
                            Notification notification = mBuilder
                                    .setContentTitle(title)
                                    .setContentText(content)
                                    .setContentIntent(pi)//获取pendingIntent,点击的时候启动
                                    .setTicker("您有新的通知")
                                    .setWhen(System.currentTimeMillis())
                                    .setDefaults(Notification.DEFAULT_VIBRATE)//设置何种提醒方式，震动
                                    .setSmallIcon(R.drawable.logo)
                                    .build();
                            nm.notify(1, notification);
                        }
                    } catch (JSONException e) {
                        // Parse failures are only printed; nothing is stored or shown for that
                        // payload.
                        e.printStackTrace();
                    }

                }
                break;
            case 10002://这里才是获取clientid的
                // 获取ClientID（CID）
                String cid = bundle.getString("clientid");
                // The client id is kept under the push key, overwriting any earlier one.
                prefs.putString2("push", cid);
                CommonUtils.ignoreText("推送push：" + cid);
                break;
            default:
                break;
        }
    }
}
