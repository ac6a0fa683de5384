/*
 * Opens Settings' 关于 screen and checks only the start of its text, the title, name and version,
 * leaving the rest free.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertTrue;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings' 关于 names the app with its installed version. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    private final AppHost host = new AppHost();

    @Test
    public void aboutShowsTheVersion() {
        start(host);
        openSetting(host, R.id.setting_lin_gyss);
        assertTrue(host.text(), host.text().startsWith("关于 | 仓鼠账本 1.0 | "));
    }
}
