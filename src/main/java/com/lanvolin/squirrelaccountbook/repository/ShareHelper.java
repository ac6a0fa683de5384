/*
 * Shares one web page (title, description and URL) to WeChat chats, WeChat Moments, QQ and Weibo
 * through each platform's SDK. Default texts are held in fields until setShareContent replaces all
 * three. Every share uses a thumbnail decoded from R.drawable.logo2. The QQ and Weibo calls cast
 * the context to Activity, so the helper must be built with an Activity for those to work. Weibo
 * results come back when the host passes its intent to handleWeiboResponse; the SDK then calls
 * onResponse on this object.
 */
package com.lanvolin.squirrelaccountbook.repository;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.utils.BitmapUtils;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.lanvolin.squirrelaccountbook.utils.ToastUtils;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;

public class ShareHelper implements IWeiboHandler.Response {
    private Context context;
    private IWXAPI wxApi;
    private IWeiboShareAPI weiboApi;
    /**
     * Default share content, used until setShareContent is called.
     */
    private String shareDescription = "这话没毛病！";
    private String shareTitle = "没错，我就是中国好应用！";
    private String shareUrl = "http://share.example/app";

    public ShareHelper(Context context) {
        this.context = context;
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        weiboApi = WeiboShareSDK.createWeiboAPI(context, "YOUR_WEIBO_APP_KEY");
    }

    /**
     * Replaces all three values at once; each later share call reads the fields at the time it
     * runs.
     */
    public void setShareContent(String shareTitle, String shareDescription, String shareUrl) {
        this.shareDescription = shareDescription;
        this.shareTitle = shareTitle;
        this.shareUrl = shareUrl;
    }

    public void handleWeiboResponse(Intent intent) {
        weiboApi.handleWeiboResponse(intent, this);
    }

    public void shareToWechatFriends() {
        // When WeChat is missing, only a toast is shown and nothing is sent.
        if (wxApi.isWXAppInstalled()) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = shareDescription;
            msg.description = shareDescription;
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.logo2);
            // The logo is decoded again on every share and turned into PNG bytes for the
            // thumbnail.
            msg.thumbData = BitmapUtils.bitmapToPngBytes(bitmap, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The timestamp gives each request its own transaction id, but two requests in the
            // same millisecond would share one.
            req.transaction = "webPage" + System.currentTimeMillis();
            req.message = msg;
            // WXSceneSession sends to a chat. shareToWechatMoments builds the same message but
            // uses WXSceneTimeline.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            wxApi.sendReq(req);
        } else {
            ToastUtils.show("您还没有安装微信~");
        }
    }

    public void shareToWechatMoments() {
        if (wxApi.isWXAppInstalled()) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = shareDescription;
            msg.description = shareDescription;
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.logo2);
            msg.thumbData = BitmapUtils.bitmapToPngBytes(bitmap, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "webPage" + System.currentTimeMillis();
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            wxApi.sendReq(req);
        } else {
            ToastUtils.show("您还没有安装微信~");
        }
    }

    public void shareToQq() {
        // QQ takes the image as a local file path ("imageLocalUrl"), so the logo is written to
        // external storage under Songshu/Image first.
        File dir = new File(Environment.getExternalStorageDirectory() + "/Songshu/Image");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir.getAbsolutePath() + "/logo.png");
        BitmapUtils.saveBitmapToFile(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo2), file);
        //分享传递过去的是tencent的id
        Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareTitle);
        params.putString("summary", shareDescription);
        params.putString("targetUrl", shareUrl);
        params.putString("imageLocalUrl", file.getAbsolutePath());
        // Passing a null listener means no share result is reported back. A non-Activity context
        // throws ClassCastException here.
        tencent.shareToQQ((Activity) context, params, null);
    }

    public void shareToWeibo() {
        // Registration runs before every Weibo share. Unlike the WeChat paths, this method does
        // not check that the app is installed; isWeiboInstalled is there for callers to check
        // first.
        weiboApi.registerApp();
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID identifies each shared page object.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = shareTitle;
        mediaObject.description = shareDescription;

        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo2);
        mediaObject.setThumbImage(bmp);
        mediaObject.actionUrl = shareUrl;
        weiboMessage.mediaObject = mediaObject;

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        weiboApi.sendRequest((Activity) context, request);
    }

    public boolean isWeiboInstalled() {
        return weiboApi.isWeiboAppInstalled();
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        if (baseResponse != null) {
            switch (baseResponse.errCode) {
                case WBConstants.ErrorCode.ERR_OK:
                    CommonUtils.ignoreText("error");
                    break;
                case WBConstants.ErrorCode.ERR_CANCEL:
                    CommonUtils.ignoreText("取消");
                    break;
                case WBConstants.ErrorCode.ERR_FAIL:
                    CommonUtils.ignoreText("失败");
                    break;
            }
        }
    }

}
