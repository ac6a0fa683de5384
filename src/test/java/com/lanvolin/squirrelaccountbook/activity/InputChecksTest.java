/*
 * Checks each refusal the input page makes: an empty calculation, division by zero, an over-long
 * formula, a remark over 50 characters, a save without a category, a negative amount and one that
 * is too large. Each step must produce its own toast, and no ACCOUNT row may exist at the end.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The input page's checks, each answering with its own message and saving nothing. */
@RunWith(RobolectricTestRunner.class)
public class InputChecksTest {
    private final AppHost host = new AppHost();

    /**
     * Asserts that the given message appears among the events since the last drain; reading them
     * also drains them for the next check.
     */
    private void says(String message) {
        List<String> events = host.events();
        assertTrue(events.toString(), events.contains("toast: " + message));
    }

    @Test
    public void theCalculatorTheRemarkAndTheSaveRefuseWhatTheirChecksName() {
        start(host);
        inputPage(host);
        // Drains the start-up events so the first check sees only the calculator's answer.
        host.events();
        // An "=" on an empty display is refused as a missing amount.
        keys(host, "=");
        says("请输入金额");
        keys(host, "1÷0=");
        says("算式错误，请重新输入");
        // A 30-digit entry is refused as too long a formula.
        keys(host, "123456789012345678901234567890");
        says("输入算式太长了亲，算不过来啊...");
        host.click(R.id.num_tv_clear);
        host.click(R.id.inputcenter_tv_textinfo);
        // 51 characters is one over the 50-character limit named in the refusal.
        char[] remark = new char[51];
        Arrays.fill(remark, '字');
        ((EditText) host.find(R.id.lableselect_et_input)).setText(new String(remark));
        host.click(R.id.lableselect_ib_ok);
        says("请输入最多50个字哦亲");
        ((EditText) host.find(R.id.lableselect_et_input)).setText("");
        host.click(R.id.lableselect_ib_ok);

        keys(host, "5=");
        host.click(R.id.input_tv_save);
        says("请选择一个类别啊亲...");
        host.back();
        host.click("餐饮");
        host.click(R.id.num_tv_clear);
        // 5-9 evaluates to -4.00 on the display; only the save, below, refuses the negative
        // amount.
        keys(host, "5-9=");
        assertTrue(host.text(), host.text().contains("餐饮 | -4.00"));
        keys(host, "=");
        host.click(R.id.input_tv_save);
        says("不能输入负数金额啊亲...");
        host.back();
        // 100000000 is accepted by the calculator but refused at save as too large.
        keys(host, "100000000=");
        host.click(R.id.input_tv_save);
        says("输入金额太大了亲...");
        assertEquals("", row("select _id from ACCOUNT"));
    }
}
