package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import android.widget.ImageView;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Settings' 三秒退出: off after a new install's upgrade steps, so a record's exit screen stays; switched on, the exit screen counts down and the app quits. */
@RunWith(RobolectricTestRunner.class)
public class ThreeSecondExitTest {
    private final AppHost host = new AppHost();

    /** From Settings, back to the list page and on to the input page: a record of 12 in this category, saved. */
    private void saveRecord(String category) {
        host.back();
        host.back();
        inputPage(host);
        host.click(category);
        keys(host, "12=");
        host.click(R.id.input_tv_save);
    }

    private int exitPicture() {
        return Shadows.shadowOf(((ImageView) host.find(R.id.exit_iv_time)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void switchedOnTheAppQuitsAfterARecord() throws Exception {
        start(host);
        host.click(R.id.home_ib_zhanghu);
        host.click(R.id.homeleft_tv_sz);
        assertFalse(((CompoundButton) host.find(R.id.setting_sb_smtc)).isChecked());
        saveRecord("餐饮");
        assertEquals(R.drawable.jizhang_tuichu_success, exitPicture());
        Thread.sleep(4000);
        host.settle();
        assertTrue(host.top() instanceof ExitActivity);

        host.click(R.id.exit_tv_look);
        host.click(android.R.id.button2);
        host.click(R.id.home_ib_zhanghu);
        host.click(R.id.homeleft_tv_sz);
        host.events();
        ((CompoundButton) host.find(R.id.setting_sb_smtc)).setChecked(true);
        host.settle();
        assertEquals("[toast: 设置成功,记账完成后将自动退出]", host.events().toString());
        // The app ends its process when the countdown is over; here that call is stopped and seen.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // the list now shows the first record, whose 餐饮 would be found before the category's tile
            saveRecord("零食");
            assertTrue(host.top() instanceof ExitActivity);
            assertTrue(exitPicture() != R.drawable.jizhang_tuichu_success);
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
                host.settle();
            }
            throw new AssertionError("the app did not quit");
        } catch (SecurityException quit) {
            assertEquals("exit 0", quit.getMessage());
            assertTrue(host.top().isFinishing());
        } finally {
            System.setSecurityManager(null);
        }
    }
}
