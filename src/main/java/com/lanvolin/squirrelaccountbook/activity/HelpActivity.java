/*
 * Hosts a WebViewFragment that shows the help page, with OS, app version and package version
 * parameters appended to its address, and lets the fragment handle back presses first.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.os.Bundle;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.fragments.WebViewFragment;
import com.lanvolin.squirrelaccountbook.network.HostManager;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

public class HelpActivity extends BaseActivity {
    private WebViewFragment webFragment;
    private String helpUrl = HostManager.resolve("http://www.helpdesk.example:10889/app/m/help/Index.jhtml?token={token}&mobileId={mobileId}");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_feedback);
        Bundle bundle = new Bundle();
        // Appended to the address passed through HostManager.resolve. The field is per instance,
        // so each created activity appends these parameters once.
        helpUrl += "&os=1&appVersion=" + CommonUtils.getPackageInfo2().versionName + "&packageVersion=3";
        bundle.putString("url", helpUrl);
        // The fragment is added only on first creation. After recreation the existing fragment is
        // looked up in R.id.content, so a second copy is not stacked on top.
        if (savedInstanceState == null) {
            webFragment = WebViewFragment.newInstance(bundle);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, webFragment).commit();
        } else {
            webFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        }
    }

    @Override
    public void onBackPressed() {
        // Normal back runs when no fragment was found or when its handleBackPressed returns false.
        if (webFragment == null || !webFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }
}
