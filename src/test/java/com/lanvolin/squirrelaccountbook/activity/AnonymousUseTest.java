/*
 * Runs the app without an account. Nine records are made before the start, so the one saved
 * through the input page is the tenth. The login prompt that appears at launch must not appear
 * again after that save; instead, the unregistered-use notice shows, and its "现在注册" button opens
 * registration.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Using the app without an account: the login prompt once a launch, and the nag at the tenth record. */
@RunWith(RobolectricTestRunner.class)
public class AnonymousUseTest {
    private final AppHost host = new AppHost();

    @Test
    public void theTenthRecordWithoutAnAccountBringsTheNagWhoseButtonOpensRegistration() throws Exception {
        // Nine records exist before the app starts, so the record saved in the test is the tenth.
        for (int i = 0; i < 9; i++) {
            record("1.00", "餐饮", Calendar.getInstance(), "");
        }
        start(host);
        // The login prompt is expected once, at launch.
        assertTrue(host.events().toString().contains("LoginActivity"));
        inputPage(host);
        host.click("零食");
        keys(host, "2=");
        host.click(R.id.input_tv_save);
        host.click(R.id.exit_tv_look);
        // This waits 600 ms of real time before settling, so that work posted with a delay after
        // the save has time to run.
        Thread.sleep(600);
        host.settle();
        List<String> events = host.events();
        // The events were already taken right after the start, so a LoginActivity here would mean
        // a second prompt.
        assertFalse(events.toString(), events.toString().contains("LoginActivity"));
        assertTrue(host.text(), host.text().contains("在未注册状态下记账，数据仅存储本地"));
        assertTrue(host.click("现在注册") instanceof RegistActivity);
    }
}
