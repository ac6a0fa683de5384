/*
 * Shows the feedback page in a WebViewFragment. The page URL comes from HostManager.resolve
 * applied to a template with mobileId and token placeholders, and is passed to the fragment as the
 * "url" argument. The back key goes to the fragment first.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.os.Bundle;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.fragments.WebViewFragment;
import com.lanvolin.squirrelaccountbook.network.HostManager;

public class FeedBackActivity extends BaseActivity {
    private WebViewFragment webFragment;
    private String url = HostManager.resolve("http://172.18.0.5:8089/testv2/m/ask/Index.jhtml?mobileId={mobileId}&token={token}");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_feedback);

        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // After recreation the fragment manager restores the fragment itself, so it is looked up
        // rather than added a second time.
        if (savedInstanceState == null) {
            webFragment = WebViewFragment.newInstance(bundle);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, webFragment)
                    .commit();
        } else {
            webFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        }
    }

    @Override
    public void onBackPressed() {
        // When the fragment reports that it handled back, the activity stays open.
        if (webFragment != null && webFragment.handleBackPressed()) return;
        super.onBackPressed();
    }
}
