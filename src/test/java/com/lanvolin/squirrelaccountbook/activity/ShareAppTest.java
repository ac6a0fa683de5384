package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings' share icons on a device with none of the clients: WeChat and Weibo say so, and QQ's share first writes the logo it sends. */
@RunWith(RobolectricTestRunner.class)
public class ShareAppTest {
    private final AppHost host = new AppHost();

    @Test
    public void eachShareIconAnswersForItsClient() {
        start(host);
        host.click(R.id.home_ib_zhanghu);
        host.click(R.id.homeleft_tv_sz);
        assertEquals("[toast: 您还没有安装微信~]", press(host, R.id.share1));
        assertEquals("[toast: 您还没有安装微信~]", press(host, R.id.share2));
        File logo = new File(Environment.getExternalStorageDirectory(), "Songshu/Image/logo.png");
        assertEquals("[]", press(host, R.id.share3));
        assertTrue(logo.length() > 0);
        assertEquals("[toast: 您还没有安装微博客户端~]", press(host, R.id.share4));
    }
}
