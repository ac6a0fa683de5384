/*
 * Shows the about screen: a title bar label, a title with the app version when one is found, and a
 * fixed block of description text. Taps on the logo image are counted in clickCount. Some counts
 * show toasts, the 20th opens LocalBuckUpActivity, and the 36th shows a long toast and resets the
 * count to zero.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

public class AboutusActivity extends BaseActivity implements View.OnClickListener {
    private ImageView logoImage;
    private TextView  contentText;
    private TextView titleText;
    /**
     * Number of logo taps so far; it starts at 0 and lives only in this instance, so a recreated
     * activity starts counting again.
     */
    private int clickCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_aboutus);
        setTitleBarText("关于", 0);
        // Runs after setContentView because initViews looks up views in that layout, and they
        // would not be found before it is set.
        initViews();
    }

    private void initViews() {
        logoImage = (ImageView) findViewById(R.id.aboutme_iv_image);
        titleText = (TextView) findViewById(R.id.aboutus_tv_title);
        String versionname = CommonUtils.getAppVersionName(this);
        // When no version name comes back, the title keeps whatever text the layout gives it.
        if (versionname != null) {
            titleText.setText("仓鼠账本 " + versionname);
        }
        logoImage.setOnClickListener(this);
        contentText = (TextView) findViewById(R.id.cotent);
        String desc = "        “轻”生活! 简记账!\n        " +
                "欢迎来到仓鼠理财管理平台，有理想、爱生活、累积青春，投资梦想。" +
                "请跟一群热爱生活的北漂族一起，打造热情、轻快的生活方式。\n        " +
                "为了解决伙伴们对记账这件小事的坚持，在后续的版本中，我们会加入炫酷逆天的海报式记账模式，敬请期待。\n        " +
                "仓鼠理财管理平台，旨在帮助大家轻松记录花费，分析支出报表。后续还会与伙伴们共同分享并探讨如何轻松理财。" +
                "让轻快记账、轻松理财成为我们共同的一种生活方式。\n        小伙伴们，一起努力吧！\n\n";
        contentText.setText(desc);
    }

    @Override
    public void onClick(View v) {

        // Only the logo registers this listener, so every call here counts one logo tap.
        clickCount = clickCount + 1;

        if (clickCount == 18) {
            showToast("*****开启隐藏功能还有2步******");
        }
        if (clickCount == 19) {
            showToast("*****开启隐藏功能还有1步******");
        }
        // Opening the activity does not reset the count, so taps 21 to 29 show nothing and
        // counting goes on toward the later messages.
        if (clickCount == 20) {
           openActivity(LocalBuckUpActivity.class);
        }
        if (clickCount == 30) {
            showToast("*****你即将发现一个秘密******");
        }
        if (clickCount == 31) {
            showToast("*****距离秘密还有5步******");
        }
        if (clickCount == 32) {
            showToast("*****距离秘密还有4步******");
        }
        if (clickCount == 33) {
            showToast("*****距离秘密还有3步******");
        }
        if (clickCount == 34) {
            showToast("*****距离秘密还有2步******");
        }
        if (clickCount == 35) {
            showToast("*****距离秘密还有1步******");
        }
        if (clickCount == 36) {
            Toast.makeText(this, "❤❤❤❤❤我爱你❤❤❤❤❤", Toast.LENGTH_LONG).show();
            // Resetting here makes the whole sequence repeat, so the next tap is count 1 again.
            clickCount = 0;
        }
    }
}
