/*
 * Abstract base screen that shows a web page in a WebView, with network-error and server-error
 * panels swapped in by visibility. onCreate first calls the subclass's initContent, which may set
 * packageVersion. It then builds the entry URL from the device id, app version and packageVersion,
 * wires the views, and loads the page unless there is no network. A JavaScript bridge named
 * local_obj receives an id from the page after each load and stores it in logId. The back handling
 * sends logId to an exit URL before finishing, and the class keeps its own loading dialog instead
 * of the base one.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.myview.LoadingDialog2;
import com.lanvolin.squirrelaccountbook.network.HostManager;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

/**
 * Rong360
 */
public abstract class BaseRong360Activity extends BaseActivity implements
        View.OnClickListener {
    private ImageView backButton;
    /**
     * Runs before url is built in onCreate, so a packageVersion set here is included in the entry
     * URL.
     */
    protected abstract void initContent();
    private WebView webView;
    private LinearLayout netErrorView;
    private LinearLayout serverErrorView;
    private Button refreshButton;
    private Button refreshButtonAlt;

    /**
     * Read from the startfrom extra, with -1 as the default; 0 makes leaving the entry page open
     * HomeActivity with showpage 1.
     */
    private int startFrom;


    private LoadingDialog2 loadingDialog2;

    
    /**
     * Holds "0" until the page reports an id through JsBridge.getId.
     */
    private String logId = "0";
    /**
     * The entry URL. It is also the test for whether the WebView is still on the entry page,
     * through contains on the current URL.
     */
    private String url = "";
    private int packageVersion = 0;

    protected void setPackageVersion(int packageVersion)
    {
        this.packageVersion = packageVersion;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rong360);
        initContent();
        // Only the fixed prefix goes through HostManager.resolve; device id, os=1, app version and
        // packageVersion are appended to the result.
        url = HostManager.resolve("http://203.0.113.10:10887/service/r360/Index.jhtml?mobileId=")
                + CommonUtils.getDeviceId() 
                + "&os=1"   
                + "&appVersion=" + CommonUtils.getPackageInfo2().versionName
                + "&packageVersion=" + packageVersion;
        initViews();
        initWebView();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        startFrom = getIntent().getIntExtra("startfrom", -1);
        backButton = (ImageView) findViewById(R.id.titlebar_iv_leftImage);
        webView = (WebView) findViewById(R.id.rong_wb_main);
        serverErrorView = (LinearLayout) findViewById(R.id.server_error);
        netErrorView = (LinearLayout) findViewById(R.id.net_error);
        refreshButton = (Button) findViewById(R.id.refresh_btn);
        refreshButtonAlt = (Button) findViewById(R.id.refresh_btn2);
        backButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        refreshButtonAlt.setOnClickListener(this);
    }

    private void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes JsBridge to the page's scripts as window.local_obj.
        webView.addJavascriptInterface(new JsBridge(this), "local_obj");

        webView.setWebViewClient(new WebViewClient() {
            // Set by onReceivedError and reset when each page starts, so onPageFinished does not
            // show the WebView over the server-error panel.
            private boolean pageError;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                CommonUtils.ignoreMessage("onPageStarted");
                super.onPageStarted(view, url, favicon);
                pageError = false;
                showLoading("加载中...");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A network type of -1 is treated as offline here and in the other checks in this
                // class.
                if (CommonUtils.getNetworkType() == -1) {
                    showNetError();
                    hideLoading();
                } else {
                    CommonUtils.ignoreMessage("onPageFinished:" + url);
                    // Calls the page's getId() and passes its result back through local_obj.getId,
                    // which updates logId after every finished load.
                    view.loadUrl("javascript:window.local_obj.getId(getId());");
                    hideLoading();
                    if (!pageError) {
                        showWebView();
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                CommonUtils.ignoreMessage("onReceivedError===errorCode:" + errorCode);
                pageError = true;
                showServerError();
                hideLoading();
            }
        });
        // Offline at start, only the network-error panel is shown; the refresh buttons retry
        // through reloadPage.
        if (CommonUtils.getNetworkType() == -1) {
            showNetError();
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.titlebar_iv_leftImage:
            CommonUtils.ignoreMessage("mWebview.getUrl():" + webView.getUrl());
            CommonUtils.ignoreMessage("mWebview.getOriginalUrl():"
                    + webView.getOriginalUrl());
            // With the WebView visible and on the entry URL, the screen exits: it may open
            // HomeActivity, loads the exit URL with logId when online, then finishes. On any
            // deeper page it reloads the entry URL instead of going back in history. With no URL
            // or a hidden WebView, it just finishes.
            if (webView.getUrl() != null && webView.getVisibility() != View.GONE) {
                if (webView.getUrl().contains(url)) {

                    if (startFrom == 0) {
                        startActivity(new Intent(this, HomeActivity.class)
                                .putExtra("showpage", 1));
                        if (CommonUtils.getNetworkType() != -1) {
                            // The exit URL carries logId and both version values; it is loaded
                            // just before finish, in both startFrom branches.
                            webView.loadUrl(HostManager.resolve("http://203.0.113.10:10887/service/r360/Out.jhtml?logId=")
                                    + logId + "&appVersion=" + CommonUtils.getPackageInfo2().versionName
                                    + "&packageVersion=" + packageVersion);
                        }
                        finish();
                    } else {
                        if (CommonUtils.getNetworkType() != -1) {
                            webView.loadUrl(HostManager.resolve("http://203.0.113.10:10887/service/r360/Out.jhtml?logId=")
                                    + logId + "&appVersion=" + CommonUtils.getPackageInfo2().versionName
                                    + "&packageVersion=" + packageVersion);
                        }
                        finish();
                    }
                } else {
                    webView.loadUrl(url);
                }

            } else {
                finish();
            }
            break;
        case R.id.refresh_btn:
        // Both refresh buttons, one on each error panel, share the same reload.
        case R.id.refresh_btn2:
            reloadPage();
            break;
        default:
            break;
        }
    }

    // webview加载内容，通过webview返回，回到原生界面

    @Override
    public void onBackPressed() {
        CommonUtils.ignoreMessage("mWebview.getUrl():" + webView.getUrl());
        CommonUtils.ignoreMessage("mWebview.getOriginalUrl():" + webView.getOriginalUrl());
        // Same decision as the title bar back button: super.onBackPressed is not called, so the
        // base class's last-page handling and WebView history are both bypassed here.
        if (webView.getUrl()!=null && webView.getVisibility()!=View.GONE) {
            if (webView.getUrl().contains(url)) {
                if (startFrom == 0) {
                    startActivity(new Intent(this, HomeActivity.class).putExtra(
                            "showpage", 1));
                    if (CommonUtils.getNetworkType() != -1) {
                        webView.loadUrl(HostManager.resolve("http://203.0.113.10:10887/service/r360/Out.jhtml?logId=")
                                + logId + "&appVersion=" + CommonUtils.getPackageInfo2().versionName
                                + "&packageVersion=" + packageVersion);
                    }
                    finish();
                } else {
                    if (CommonUtils.getNetworkType() != -1) {
                        webView.loadUrl(HostManager.resolve("http://203.0.113.10:10887/service/r360/Out.jhtml?logId=")
                                + logId + "&appVersion=" + CommonUtils.getPackageInfo2().versionName
                                + "&packageVersion=" + packageVersion);
                    }
                    finish();
                }
            } else {
                webView.loadUrl(url);
                CommonUtils.ignoreMessage("=====");
            }
        } else {
            finish();
        }
    }

    // 重新加载页面
    public void reloadPage() {
        // Always loads the entry URL rather than the current page, or shows the network-error
        // panel when offline.
        if (CommonUtils.getNetworkType() == -1) {
            showNetError();
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * Each of the three show methods makes exactly one of the WebView, the network panel and the
     * server panel visible.
     */
    public void showNetError() {
        netErrorView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        serverErrorView.setVisibility(View.GONE);
    }

    public void showServerError() {
        serverErrorView.setVisibility(View.VISIBLE);
        netErrorView.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
    }

    public void showWebView() {
        webView.setVisibility(View.VISIBLE);
        serverErrorView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.GONE);
    }

    /**
     * Uses its own loadingDialog2 field, so the base onDestroy's hideLoading call also goes to the
     * override below.
     */
    @Override
    public void showLoading(String msg) {
        try {
            if (loadingDialog2 == null) {
                loadingDialog2 = LoadingDialog2.show(this, msg, false, null);

            } else {
                loadingDialog2.setMessage(msg);
                loadingDialog2.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideLoading() {
        try {
            // The dismiss is skipped while the activity is finishing, and in that case the field
            // is not cleared.
            if (null != loadingDialog2 && loadingDialog2.isShowing()
                    && !isFinishing()) {
                loadingDialog2.dismiss();
                loadingDialog2 = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 接收JS传递的数据
     */
    public class JsBridge {
        private Context context;

        JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void getId(String id) {
            CommonUtils.ignoreMessage("===========" + id);
            // Overwritten on every finished page load with whatever the page's getId() returns.
            logId = id;
        }
    }
}
