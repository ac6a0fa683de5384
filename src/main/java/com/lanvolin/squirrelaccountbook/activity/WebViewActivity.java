/*
 * Shows the "link" extra in a WebViewFragment, or finishes at once if the link is empty. After
 * recreation it reuses the fragment already in R.id.content instead of adding a second one. Back
 * first asks the fragment to go back and leaves the screen when there is no fragment or goBack
 * returns false.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.os.Bundle;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.fragments.WebViewFragment;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

public class WebViewActivity extends BaseActivity {
    private WebViewFragment webFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        final String link = getIntent().getStringExtra("link");
        if (CommonUtils.isEmpty(link))
            finish();
        else if (savedInstanceState != null) {
            webFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        } else {
            Bundle bundle =new Bundle();
            bundle.putString("url", link);
            webFragment= WebViewFragment.newInstance(bundle);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, webFragment)
                    .commit();
        }
    }
    @Override
    public void onBackPressed() {
        if(webFragment==null||!webFragment.goBack())
            super.onBackPressed();
    }
}
