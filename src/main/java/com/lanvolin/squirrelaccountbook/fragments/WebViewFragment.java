package com.lanvolin.squirrelaccountbook.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.repository.LinkRouter;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

/**
 * Shows the page given under "url" in a WebView. The placeholders {token} and {mobileId} in the
 * url are filled with the signed-in user's token (empty with no user) and the device id.
 */
public class WebViewFragment extends Fragment {

    private WebView webView;
    private LinkRouter urlRouter = LinkRouter.getInstance();

    public static WebViewFragment newInstance(Bundle bundle) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // In-app links open their screen; everything else stays in this view.
                if (urlRouter.getActivityForScheme(url) == null) {
                    view.loadUrl(url);
                } else {
                    urlRouter.openLink(view.getContext(), url);
                }
                return true;
            }
        });
        webView.loadUrl(getUrl());
        return webView;
    }

    private String getUrl() {
        UserInfo userInfo = UserInfo.getCurUserInfo(getActivity());
        String token = userInfo == null ? "" : userInfo.getUserToken();
        return getArguments().getString("url")
                .replace("{token}", token)
                .replace("{mobileId}", CommonUtils.getDeviceId());
    }

    /**
     * Steps back in the page history. Returns false when there is nothing to go back to.
     */
    public boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public boolean handleBackPressed() {
        return goBack();
    }
}
