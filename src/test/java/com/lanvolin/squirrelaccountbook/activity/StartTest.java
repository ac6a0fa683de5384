/*
 * Launches the app from a fresh state and follows the first start: HomeActivity with the default
 * book 日常 and a fragment tagged "load", a dialog closed with its negative button, then the jump to
 * LoginActivity and back. It then checks the list page, the input page and the drawer. After a
 * close and a second launch, the login screen comes first and no "load" fragment is added.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.fragments.AccountInputFragment;
import com.lanvolin.squirrelaccountbook.fragments.CHomeListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void aFreshStartReachesHomeWithTheDefaultBookItsPagesAndTheDrawerAndShowsTheGuideOnce() {
        AppHost host = new AppHost();
        HomeActivity home = (HomeActivity) host.launch();
        assertEquals("日常", MeApplication.currentBook.getName());
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("load"));

        // button2 is the dialog's negative button.
        host.click(android.R.id.button2);
        assertTrue(host.click(R.id.loading_btn_jump) instanceof LoginActivity);
        assertTrue(host.back() instanceof HomeActivity);
        assertTrue(home.getCurrentFragment() instanceof CHomeListFragment);

        // The second tab of the tab bar switches to the input page.
        host.click(((ViewGroup) host.find(R.id.view_tablayoutroot)).getChildAt(1));
        assertTrue(home.getCurrentFragment() instanceof AccountInputFragment);
        assertTrue(host.text(), host.text().startsWith("日常 | 今天 | 餐饮"));

        home.setCurrentPage(0);
        // settle lets the page change finish before the drawer button is clicked.
        host.settle();
        host.click(R.id.home_ib_zhanghu);
        assertTrue(host.text(), host.text().contains("未登录 | 编辑 | 日常"));

        host.close();
        assertTrue(host.launch() instanceof LoginActivity);
        home = (HomeActivity) host.back();
        // No "load" fragment on the second launch shows that the guide appears only once.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("load"));
    }
}
