/*
 * Shows a web page whose start URL each subclass supplies through getUrl, framed by a title bar
 * with back, close and share icons and two fallback panels for network and server errors. The
 * WebViewClient sends each link either back into the WebView or to LinkRouter, shows loading while
 * a page starts, and on finish picks which of the three views is visible and sets the title.
 * Sharing takes two paths: the share dialog stores a target and asks the page to run sendToApp,
 * and JSON that later reaches onJsCall or onShareRequest is handed to ShareHelper.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.dialog.WebShareDialog;
import com.lanvolin.squirrelaccountbook.html5.JsBridge;
import com.lanvolin.squirrelaccountbook.repository.LinkRouter;
import com.lanvolin.squirrelaccountbook.repository.ShareHelper;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passed as the callback to the JsBridge registered on the page as "squirrel", which is the route
 * by which onShareRequest and onJsCall are reached.
 */
public abstract class FindActivity extends BaseActivity implements View.OnClickListener,
        JsBridge.JsCallback {

    private WebView webView;
    private LinearLayout serverErrorLayout;
    private LinearLayout netErrorLayout;
    private TextView titleView;
    private LinkRouter urlRouter;
    /**
     * Holds the target picked in the share dialog. It is reset to null each time the dialog opens,
     * so onJsCall shares only after a fresh pick.
     */
    private WebShareDialog.ShareTarget shareTarget;
    /**
     * Created in initViews. It also receives new intents so it can handle a Weibo share response.
     */
    private ShareHelper shareHelper;
    private ImageView leftImageView;
    private ImageView closeImageView;
    private ImageView moreImageView;

    // Set when the start page is reloaded so the history is cleared once it is recorded
    private boolean clearHistoryPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find);
        initViews();
        initWebView();
        titleView.setText("发现");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (shareHelper != null) {
            shareHelper.handleWeiboResponse(intent);
        }
    }

    private void initViews() {
        Button refresh = (Button) findViewById(R.id.refresh_btn);
        Button refresh2 = (Button) findViewById(R.id.refresh_btn2);
        webView = (WebView) findViewById(R.id.find_web);
        serverErrorLayout = (LinearLayout) findViewById(R.id.server_error);
        netErrorLayout = (LinearLayout) findViewById(R.id.net_error);
        titleView = (TextView) findViewById(R.id.titlebarweb_tv_title);
        leftImageView = (ImageView) findViewById(R.id.titlebarwebweb_iv_leftImage);
        closeImageView = (ImageView) findViewById(R.id.titlebarwebweb_iv_closeImage);
        moreImageView = (ImageView) findViewById(R.id.titlebarweb_iv_rightimagemore);
        refresh.setOnClickListener(this);
        refresh2.setOnClickListener(this);
        leftImageView.setOnClickListener(this);
        closeImageView.setOnClickListener(this);
        moreImageView.setOnClickListener(this);
        shareHelper = new ShareHelper(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        urlRouter = LinkRouter.getInstance();
        String url = getUrl();
        CommonUtils.ignoreText(getClass().getSimpleName() + " url=" + url);
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page script reaches this activity through the object named squirrel; JavaScript is
        // enabled on the line above so that this can work.
        webView.addJavascriptInterface(new JsBridge(this), "squirrel");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                CommonUtils.ignoreText(FindActivity.this.getClass().getSimpleName() + " webview url=" + url);
                // A URL with no activity registered in LinkRouter stays inside this WebView, and
                // one that maps to an activity is opened by the router instead. Returning true in
                // both cases means the WebView never follows a link on its own.
                if (urlRouter.getActivityForScheme(url) == null) {
                    view.loadUrl(url);
                } else {
                    urlRouter.openLink(view.getContext(), url);
                }
                return true;
            }

            public void onPageStarted(WebView view, String url, Bitmap facIcon) {
                super.onPageStarted(view, url, facIcon);
                // The loading indicator shows on every page start and is hidden on both branches
                // of onPageFinished.
                showLoading("加载中...");
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // This runs after the reloaded start page has been recorded, so clearHistory
                // leaves that page as the only entry and the back key then leaves the activity.
                // The flag is reset first so that later navigations keep their history.
                if (clearHistoryPending) {
                    clearHistoryPending = false;
                    view.clearHistory();
                }
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                CommonUtils.ignoreText("WebBackForwardList:" + view.copyBackForwardList().getSize());
                // An index above 0 means a page sits behind the current one. The close icon, which
                // jumps back to the start page, is shown only then.
                if (view.copyBackForwardList().getCurrentIndex() > 0) {
                    closeImageView.setVisibility(View.VISIBLE);
                } else {
                    closeImageView.setVisibility(View.GONE);
                }
                // A network type of -1 is treated as no connection: the net error panel replaces
                // the page and the title becomes 错误.
                if (CommonUtils.getNetworkType() == -1) {
                    showNetError();
                    hideLoading();
                    titleView.setText("错误");
                } else {
                    hideLoading();
                    String title = view.getTitle();
                    if (!TextUtils.isEmpty(title)) {
                        // A title containing 500, 404 or error in any letter case, or equal to one
                        // of two fixed Chinese error texts, is taken as a failed load.
                        if (title.toLowerCase().contains("500") || title.toLowerCase().contains("404") ||
                                title.toLowerCase().contains("error") || title.equals("找不到网页") || title.equals("网页无法打开")) {
                            showServerError();
                            titleView.setText("错误");
                        } else {
                            // Long titles are cut to their first ten characters plus "...". A
                            // 14-character title shows as 10 characters then "...", and a title of
                            // 10 or fewer characters shows whole.
                            if (!CommonUtils.isEmpty(view.getTitle()) && view.getTitle().length() > 10) {
                                titleView.setText(view.getTitle().substring(0, 10) + "...");
                            } else {
                                titleView.setText(view.getTitle());
                            }
                        }
                    } else {
                        // When the page has no title, the fallback text 仓鼠 is shown.
                        titleView.setText("仓鼠");
                        showContent();
                    }

                    // Final visibility is read from the title text itself. Any branch that set the
                    // title to 错误 ends on the server error panel, and every other branch ends on
                    // the page; the empty-title case therefore calls showContent twice.
                    if (titleView.getText().equals("错误")) {
                        showServerError();
                    } else {
                        showContent();
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh2() {
        // Runs the base class refresh handling and then reloads the start page. Unlike reloadPage,
        // it does not check the network first.
        super.onRefresh2();
        webView.loadUrl(getUrl());
    }

    public void reloadPage() {
        // Both refresh buttons on the error panels land here. With no network, the net error panel
        // stays up instead of starting a load.
        if (CommonUtils.getNetworkType() == -1) {
            showNetError();
        } else {
            webView.loadUrl(getUrl());
        }
    }

    /**
     * Each of the three show methods makes one of the WebView, the server error panel and the net
     * error panel visible and hides the other two, so exactly one is visible after each call.
     */
    private void showNetError() {
        netErrorLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        serverErrorLayout.setVisibility(View.GONE);
    }

    private void showServerError() {
        serverErrorLayout.setVisibility(View.VISIBLE);
        netErrorLayout.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
    }

    private void showContent() {
        webView.setVisibility(View.VISIBLE);
        serverErrorLayout.setVisibility(View.GONE);
        netErrorLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back steps through web history first. The activity sets result code 13 and closes only
        // when the WebView has nothing to go back to; the left title icon applies the same rule
        // through finish.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            setResult(13);
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebarwebweb_iv_leftImage:
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    setResult(13);
                    finish();
                }
                break;
            case R.id.titlebarwebweb_iv_closeImage:
                // The close icon reloads the start URL with clearHistoryPending set, so the
                // history behind it is dropped once the load is recorded. An empty start URL does
                // nothing.
                if (!CommonUtils.isEmpty(getUrl())) {
                    clearHistoryPending = true;
                    webView.loadUrl(getUrl());
                }
                break;
            case R.id.titlebarweb_iv_rightimagemore:
                // The target is cleared before the dialog opens so a pick from an earlier dialog
                // cannot trigger a share. The chosen target is then stored and the page's
                // sendToApp function is run, so that onJsCall shares to that target when the
                // page's data arrives.
                shareTarget = null;
                WebShareDialog dialog = new WebShareDialog(this);
                dialog.show();
                dialog.setListener(new WebShareDialog.ShareListener() {
                    @Override
                    public void onShareSelected(WebShareDialog.ShareTarget target) {
                        shareTarget = target;
                        webView.loadUrl("javascript:sendToApp()");
                    }
                });
                break;
            case R.id.refresh_btn:
            case R.id.refresh_btn2:
                reloadPage();
                break;
        }
    }

    /**
     * Start page for this screen. It is read again on create, on every refresh and when the close
     * icon is used.
     */
    protected abstract String getUrl();

    @Override
    public void onShareRequest(String json, int target) {
        if (shareHelper != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String title = jsonObject.optString("title");
                String content = jsonObject.optString("content");
                String url = jsonObject.optString("url");
                shareHelper.setShareContent(title, content, url);
                switch (target) {
                    case 0:
                        shareHelper.shareToWechatFriends();
                        break;
                    case 1:
                        shareHelper.shareToWechatMoments();
                        break;
                    case 2:
                        shareHelper.shareToQq();
                        break;
                    case 3:
                        shareHelper.shareToWeibo();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onJsCall(String json) {
        CommonUtils.ignoreText("json:" + json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            String title = jsonObject.optString("_app_call_title");
            String content = jsonObject.optString("_app_call_content");
            String url = jsonObject.optString("_app_call_url");
            shareHelper.setShareContent(title, content, url);

            if (shareTarget != null && shareHelper != null) {
                if (shareTarget == WebShareDialog.ShareTarget.WeiXin) {
                    shareHelper.shareToWechatFriends();
                } else if (shareTarget == WebShareDialog.ShareTarget.PengYouQuan) {
                    shareHelper.shareToWechatMoments();
                } else if (shareTarget == WebShareDialog.ShareTarget.WeiBo) {
                    shareHelper.shareToWeibo();
                } else if (shareTarget == WebShareDialog.ShareTarget.QQ) {
                    shareHelper.shareToQq();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
