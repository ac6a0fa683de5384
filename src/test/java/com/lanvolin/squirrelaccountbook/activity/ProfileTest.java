/*
 * The test sets a nickname and then an avatar for a registered user, and checks both on the app
 * and on the server. gallery seeds a green image named Me before registering, so the photo picker
 * has something to pick. NATIVE graphics mode makes Robolectric do bitmap work on real pixels, so
 * the cropped avatar file has content. After the pick, PERSON holds the name, a local file under
 * /Songshu/Image/ and a remote URL. A login posted to the server then returns the same name and
 * URL.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.utils.Md5Util;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ledgerserver.LedgerServer;

/** The drawer's nickname and avatar: changed on the app and uploaded to the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    private final AppHost host = new AppHost();

    @Test
    public void theNicknameAndTheCroppedAvatarReachTheServer() throws Exception {
        LedgerServer server = new LedgerServer(0);
        gallery("Me", Color.GREEN);
        register(host, server);
        host.click(R.id.home_ib_zhanghu);
        assertTrue(host.text(), host.text().contains("| 未设置昵称 |"));
        host.click(R.id.heomoleft_tv_name);
        // Eleven characters, one more than the ten the toast allows.
        fill(host, R.id.addaccount_et_main, "一二三四五六七八九十百");
        assertEquals("[toast: 昵称最多输入10个字哦亲]", press(host, R.id.addaccount_btn_ok));
        fill(host, R.id.addaccount_et_main, "大松鼠");
        host.click(R.id.addaccount_btn_ok);
        assertTrue(host.text(), host.text().contains("| 大松鼠 |"));

        assertTrue(host.click(R.id.homeleft_ib_head) instanceof SelectPhotoActivity);
        assertTrue(pickPhoto(host) instanceof HomeActivity);
        // row joins the three columns with spaces; none of these values contains a space, so split
        // gives exactly three parts.
        String[] person = row("select name, headLocalImagePath, headRomoteImagePath from PERSON").split(" ");
        assertEquals("大松鼠", person[0]);
        assertTrue(person[1], person[1].contains("/Songshu/Image/") && new File(person[1]).length() > 0);
        String login = "{\"requestId\":1003,\"phoneCode\":\"13800138000\",\"pwd\":\"" + Md5Util.md5("abc123") + "\"}";
        JSONObject user = post(server, login).getJSONObject("data");
        assertEquals("大松鼠", user.getString("name"));
        assertEquals(person[2], user.getString("photoURL"));
        // The remote URL starts with this test server's own url plus /files/, so the upload went
        // to that server.
        assertTrue(person[2], person[2].startsWith(server.url() + "/files/"));
        server.stop();
    }
}
