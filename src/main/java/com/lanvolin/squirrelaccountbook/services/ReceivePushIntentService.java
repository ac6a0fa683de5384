/*
 * Receives push SDK callbacks: it saves the client id to shared preferences and passes each
 * transmitted payload to a Handler, which parses the payload as JSON and acts on its integer
 * "type". Every non-zero type is first stored as a row in the MESSAGE table. After that, type 0
 * posts a notification routed through LinkRouter, type 2 logs the user out and shows a notice and
 * a dialog, type 1 adds or updates a HelloBean, type 5 announces a newer app version, and types 7
 * and 8 post notifications that open WebViewActivity. A payload that is not a JSON object is
 * printed and dropped.
 */
package com.lanvolin.squirrelaccountbook.services;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.HomeActivity;
import com.lanvolin.squirrelaccountbook.activity.LoginActivity;
import com.lanvolin.squirrelaccountbook.activity.MessageActivity;
import com.lanvolin.squirrelaccountbook.activity.WebViewActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.database.AccountDao2;
import com.lanvolin.squirrelaccountbook.database.MessageDao;
import com.lanvolin.squirrelaccountbook.dialog.OtherLoginDialog;
import com.lanvolin.squirrelaccountbook.model.HelloBean;
import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.repository.LinkRouter;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.lanvolin.squirrelaccountbook.utils.SharedPrefsUtil;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.lang.ref.WeakReference;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceivePushIntentService extends GTIntentService {

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * service, so each payload is handled on that thread, whichever thread delivered the callback.
     */
    private MessageHandler handler = new MessageHandler(this);

    @Override
    public void onReceiveServicePid(Context context, int i) {

    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // Message.obtain takes a pooled message; what = 1 is the only code handleMessage acts on,
        // and obj carries the SDK message itself.
        Message message = Message.obtain();
        message.obj = msg;
        message.what = 1;
        handler.sendMessage(message);
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        CommonUtils.ignoreText("clientid = " + clientid);
        // Stored under the key "push", so a newly issued client id replaces the earlier one.
        SharedPrefsUtil.getInstance(context).putString2("push", clientid);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {

    }

    /**
     * Static, so it holds no implicit reference to the service; the service is reachable from here
     * only through the weak reference.
     */
    private static class MessageHandler extends Handler {

        WeakReference<ReceivePushIntentService> serviceRef;

        public MessageHandler(ReceivePushIntentService service) {
            serviceRef = new WeakReference<ReceivePushIntentService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages with any other what code are ignored once the base class has seen them.
            if(msg.what == 1){
                GTTransmitMessage message = (GTTransmitMessage) msg.obj;
                CommonUtils.ignoreText("收到消息:" + (message.getPayload() == null ? "null" : new String(message.getPayload())));
                byte[] payload = message.getPayload();
                String messageId = message.getMessageId();
                CommonUtils.ignoreText("收到消息：messageid=" + messageId);
                // A null payload is neither stored nor shown.
                if(payload != null){
                    // Decoded with the platform default charset, which is UTF-8 on Android.
                    String data = new String(payload);
                    try {
                        // Only this constructor can throw here; the opt getters below return
                        // defaults instead.
                        JSONObject jsonObject = new JSONObject(data);
                        CommonUtils.ignoreText("收到消息：详细=" + jsonObject.toString());
                        // optString yields "" for a missing key and optInt yields 0, so a payload
                        // of {"title":"Hi"} becomes type 0 with empty content and click, and
                        // newestVersion 0.
                        String title = jsonObject.optString("title");
                        String content = jsonObject.optString("content");
                        String url = jsonObject.optString("url");
                        String click = jsonObject.optString("click");
                        String mId = jsonObject.optString("mId");
                        int type = jsonObject.optInt("type");
                        int newestVersion = jsonObject.optInt("newestVersion");

                        /**
                         * 1 哈皮每日更新频道推送
                         * 2 踢人通知推送
                         * 4 记账业务推送
                         * 5 应用版本升级推送
                         * 7 webview推送
                         * 8 webview推送
                         * 0 普通消息推送
                         */

                        int uniNum = new Random().nextInt(1000);

                        // Stored before the branch on type, so even type 4, which has no further
                        // action, leaves a row. The server's mId goes to messageId and the SDK's
                        // own id goes to messageUuid; the row starts unread and not deleted,
                        // stamped with the receive time.
                        if(type != 0){
                            //保存消息

                            ContentValues values = new ContentValues();
                            values.put("userId",CommonUtils.getCurrentUserId());
                            values.put("messageId",mId);
                            values.put("messageUuid",messageId);
                            values.put("title",title);
                            values.put("content",content);
                            values.put("imagePath",url);
                            values.put("goTo",click);
                            values.put("type",type);
                            values.put("localCreateTime",System.currentTimeMillis());
                            values.put("isRead",0);
                            values.put("isDel",0);
                            AccountDao2.getInstance().insert2("MESSAGE",values);
                        }

                        // Type 0 is the only type that is shown but never stored.
                        if(type == 0) {
                            //展示消息

                            // 通知上有3中元素  一种是图标 一种是标题 一种是摘要（内容）
                            NotificationManager manager = (NotificationManager) MeApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                            android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(MeApplication.getInstance());

                            LinkRouter router = LinkRouter.getInstance();
                            Intent linkIntent = null;
                            // When LinkRouter knows an activity for the click link, the
                            // notification opens that activity with the link as an extra;
                            // otherwise it falls back to MessageActivity.
                            if(router.getActivityForLink(click) != null){
                                linkIntent = router.buildLinkIntent(MeApplication.getInstance(),click);
                                linkIntent.putExtra("link",click);
                            }else{
                                linkIntent = new Intent(MeApplication.getInstance(),MessageActivity.class);
                            }
                            // The extra "id" carries the SDK message id, not mId, and the second
                            // extra marks the intent as coming from a push.
                            linkIntent.putExtra("id",messageId);
                            linkIntent.putExtra("ReceivePushIntentService","ReceivePushIntentService");
                            // uniNum, a random number from 0 to 999, serves as both the request
                            // code and the notification id, so separate pushes usually get their
                            // own PendingIntent and notification. FLAG_UPDATE_CURRENT refreshes
                            // the extras if a matching PendingIntent already exists.
                            PendingIntent pendingIntent = PendingIntent.getActivity(MeApplication.getInstance(), uniNum, linkIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                            builder.setContentIntent(pendingIntent);
                            // setDefaults(2) is Notification.DEFAULT_VIBRATE, so the device
                            // vibrates using the default pattern, and auto-cancel removes the
                            // notification once it is tapped.
                            builder.setContentTitle(title)
                                    .setContentText(content)
                                    .setContentIntent(pendingIntent)
                                    .setTicker("您有新的通知")
                                    .setWhen(System.currentTimeMillis())
                                    .setDefaults(2)
                                    .setSmallIcon(R.drawable.logo)
                                    .setAutoCancel(true);
                            manager.notify(uniNum, builder.build());

                            MeApplication.getInstance().startStateNotifications();

                        }else if(type == 2) {
                            //踢人
                            CommonUtils.ignoreText("--------thread--mes--->" + Thread.currentThread().getName());
                            // A kick only acts when a user is logged in; with no current user,
                            // only the stored row remains.
                            if (UserInfo.getCurUserInfo(MeApplication.getInstance()) != null) {
                                // The current user is cleared first, then listening stops and the
                                // default book is loaded.
                                UserInfo.setCurUserInfo(MeApplication.getInstance(), null);
                                MeApplication.getInstance().stopListening();
                                MeApplication.getInstance().loadDefaultBook();

                                // 通知上有3中元素  一种是图标 一种是标题 一种是摘要（内容）
                                NotificationManager manager = (NotificationManager) MeApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                                android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(MeApplication.getInstance());
                                Intent appIntent = new Intent(MeApplication.getInstance(), LoginActivity.class);
                                // Request code 0 with no flags, and the fixed id 1 below, mean
                                // that repeated kick notices replace one another.
                                PendingIntent pendingIntent = PendingIntent.getActivity(MeApplication.getInstance(), 0, appIntent, 0);
                                builder.setContentIntent(pendingIntent);
                                builder.setContentTitle("温馨提示")
                                        .setContentText("哎呦~你怎么退出了？记得登录上线后再记账哦！")
                                        .setContentIntent(pendingIntent)
                                        .setTicker("您有新的通知")
                                        .setWhen(System.currentTimeMillis())
                                        .setDefaults(2)
                                        .setSmallIcon(R.drawable.logo)
                                        .setAutoCancel(true);
                                manager.notify(1, builder.build());

                                // The dialog is built on the application context; its confirm
                                // button opens the login screen.
                                OtherLoginDialog dialog = new OtherLoginDialog(MeApplication.getInstance());
                                dialog.show();
                                dialog.setListener(new OtherLoginDialog.OtherLoginListener() {
                                    @Override
                                    public void onConfirm() {
                                        Intent intent = new Intent(MeApplication.getInstance(), LoginActivity.class);
                                        // FLAG_ACTIVITY_NEW_TASK is required because the start
                                        // comes from the application context, not from an
                                        // activity.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        MeApplication.getInstance().startActivity(intent);
                                    }

                                    @Override
                                    public void onCancel(Dialog showDialog) {
                                        // Cancel only closes the dialog; the user stays logged
                                        // out.
                                        showDialog.dismiss();
                                    }
                                });
                            }

                        }else if(type == 1){
                            //哈皮
                            if(url != null && !url.equals("")) {
                                // Only reached when url is non-empty; the url plus the current
                                // user id identify an existing HelloBean.
                                MessageDao messageDao = MessageDao.getInstance();
                                HelloBean bean = messageDao.findByUserIdAndImageUrl(CommonUtils.getCurrentUserId(), url);
                                // A match gets its local image url and link replaced; otherwise a
                                // new bean is built with the image url, link, content text, user
                                // id and insert time.
                                if(bean!= null){
                                    //覆盖
                                    bean.setLocalImageUrl(url);
                                    bean.setLink(click);
                                    messageDao.updateMessage(bean);
                                }else{
                                    //新增
                                    bean = new HelloBean();
                                    bean.setImageUrl(url);
                                    bean.setLink(click);
                                    bean.setInsertTime(System.currentTimeMillis());
                                    bean.setTextInfo(content);
                                    bean.setUserId(CommonUtils.getCurrentUserId());
                                    messageDao.insertIfAbsent(bean);
                                }
                            }
                        }else if(type == 4){
                            //记账业务推送 忽略
                        }else if(type == 5){
                            //应用版本升级推送
                            int curVersion = CommonUtils.getVersionCode();
                            // A version code of -1 is treated as unknown and skipped. Otherwise
                            // the notice is shown only when the installed code is strictly lower:
                            // installed 12 and newestVersion 13 proceed, and a missing
                            // newestVersion (0) never does.
                            if(curVersion != -1 && curVersion < newestVersion) {
                                if(!CommonUtils.isEmpty(url)) {
                                        // The download url is saved under the key "newVisionPath";
                                        // the notification itself only opens HomeActivity with no
                                        // extras.
                                        SharedPrefsUtil.getInstance(MeApplication.getInstance()).putString2("newVisionPath", url);
                                        // 通知上有3中元素  一种是图标 一种是标题 一种是摘要（内容）
                                        NotificationManager manager = (NotificationManager) MeApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                                        android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(MeApplication.getInstance());
                                        Intent appIntent = new Intent(MeApplication.getInstance(), HomeActivity.class);
                                        // Flags 0 with the random request code give each upgrade
                                        // notice its own PendingIntent.
                                        PendingIntent pendingIntent = PendingIntent.getActivity(MeApplication.getInstance(), uniNum, appIntent, 0);
                                        builder.setContentIntent(pendingIntent);
                                        builder.setContentTitle(title)
                                                .setContentText(content)
                                                .setContentIntent(pendingIntent)
                                                .setTicker("您有新的通知")
                                                .setWhen(System.currentTimeMillis())
                                                .setDefaults(2)
                                                .setSmallIcon(R.drawable.logo)
                                                .setAutoCancel(true);
                                        manager.notify(uniNum, builder.build());
                                }
                            }
                        }else if(type == 7){
                            //webview 跳转
                            //展示消息

                            // 通知上有3中元素  一种是图标 一种是标题 一种是摘要（内容）
                            NotificationManager manager = (NotificationManager) MeApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                            android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(MeApplication.getInstance());

                            // Types 7 and 8 behave identically: the click value is passed to
                            // WebViewActivity as the extra "link".
                            Intent appIntent = new Intent(MeApplication.getInstance(), WebViewActivity.class);
                            appIntent.putExtra("link",click);
                            PendingIntent pendingIntent = PendingIntent.getActivity(MeApplication.getInstance(), uniNum, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                            builder.setContentIntent(pendingIntent);
                            builder.setContentTitle(title)
                                    .setContentText(content)
                                    .setContentIntent(pendingIntent)
                                    .setTicker("您有新的通知")
                                    .setWhen(System.currentTimeMillis())
                                    .setDefaults(2)
                                    .setSmallIcon(R.drawable.logo)
                                    .setAutoCancel(true);
                            manager.notify(uniNum, builder.build());
                        }else if(type == 8){
                            //webview 跳转

                            // 通知上有3中元素  一种是图标 一种是标题 一种是摘要（内容）
                            NotificationManager manager = (NotificationManager) MeApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                            android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(MeApplication.getInstance());

                            // Same handling as type 7, with a new random request code and
                            // notification id.
                            Intent appIntent = new Intent(MeApplication.getInstance(), WebViewActivity.class);
                            appIntent.putExtra("link",click);
                            PendingIntent pendingIntent = PendingIntent.getActivity(MeApplication.getInstance(), uniNum, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                            builder.setContentIntent(pendingIntent);
                            builder.setContentTitle(title)
                                    .setContentText(content)
                                    .setContentIntent(pendingIntent)
                                    .setTicker("您有新的通知")
                                    .setWhen(System.currentTimeMillis())
                                    .setDefaults(2)
                                    .setSmallIcon(R.drawable.logo)
                                    .setAutoCancel(true);
                            manager.notify(uniNum, builder.build());
                        }
                    } catch (JSONException e) {
                        // Only malformed JSON lands here, and since parsing comes first, nothing
                        // is stored or shown.
                        e.printStackTrace();
                    }
                }

            }
        }
    }
}
