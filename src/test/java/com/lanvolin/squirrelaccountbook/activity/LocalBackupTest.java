package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;

import java.io.File;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 关于's hidden entry: twenty taps on the logo open the local backup; 备份 copies the database to the device's storage, 恢复 brings its rows back, and the third button stamps the rows not yet uploaded. */
@RunWith(RobolectricTestRunner.class)
public class LocalBackupTest {
    private final AppHost host = new AppHost();

    /** Taps the About page's logo this many times; returns what the app did. */
    private String tapLogo(int times) {
        host.events();
        for (int i = 0; i < times; i++) {
            host.click(R.id.aboutme_iv_image);
        }
        return host.events().toString();
    }

    @Test
    public void theDatabaseIsBackedUpAndRestored() {
        start(host);
        record("12", "餐饮", Calendar.getInstance(), "早饭");
        openSetting(host, R.id.setting_lin_gyss);
        assertEquals("[]", tapLogo(17));
        assertEquals("[toast: *****开启隐藏功能还有2步******, toast: *****开启隐藏功能还有1步******, activity: com.lanvolin.squirrelaccountbook.activity.LocalBuckUpActivity]", tapLogo(3));
        assertEquals("备份 | 恢复 | 标记账本更新", host.text());
        assertTrue(host.click(R.id.localbuckup_tv_buckup) instanceof AboutusActivity);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Songshu/Backup/info_db").length() > 0);

        record("7", "交通", Calendar.getInstance(), "地铁");
        host.back();
        host.click(R.id.setting_lin_gyss);
        tapLogo(20);
        assertTrue(host.click(R.id.localbuckup_tv_reset) instanceof AboutusActivity);
        assertEquals("12 早饭", row("select money, textInfo from ACCOUNT where isDel=0"));

        host.back();
        host.click(R.id.setting_lin_gyss);
        tapLogo(20);
        row("update ACCOUNT set updateTime=1");
        long now = System.currentTimeMillis();
        Activity stayed = host.click(R.id.localbuckup_tv_zhagnb);
        assertTrue(stayed instanceof LocalBuckUpActivity);
        assertTrue(Long.parseLong(row("select updateTime from ACCOUNT")) >= now);
    }
}
