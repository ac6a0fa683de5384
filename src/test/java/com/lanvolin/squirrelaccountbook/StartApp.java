package com.lanvolin.squirrelaccountbook;

import android.app.Activity;
import android.view.ViewGroup;

import com.lanvolin.squirrelaccountbook.activity.HomeActivity;

import java.io.File;
import java.io.PrintWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the app from its launcher under Robolectric, twice, and
 * walks it to HomeActivity's pages and drawer. Each screen's visible text goes to
 * target/screens/screens.txt and its picture to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartApp {
    private final AppHost host = new AppHost();
    private PrintWriter report;
    private int count = 0;

    private void say(String line) {
        report.println(line);
        System.out.println(line);
    }

    private void show(String what) throws Exception {
        Activity top = host.top();
        for (String event : host.events()) {
            say("   (" + event + ")");
        }
        File file = new File(String.format("target/screens/%02d-%s.png", ++count, top.getClass().getSimpleName()));
        host.screenshot(file);
        say("== " + what + ": " + top.getClass().getSimpleName() + "  [" + file + "]");
        say("   " + host.text());
    }

    @Test
    public void start() throws Exception {
        new File("target/screens").mkdirs();
        report = new PrintWriter("target/screens/screens.txt", "UTF-8");
        host.onShown = activity -> {
            try {
                show("shown");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
        say("First launch, fresh install");
        host.launch();
        show("settled");
        host.click(android.R.id.button2);
        show("取消 on the permission dialog");
        host.click(R.id.loading_btn_jump);
        host.back();
        show("Back from login");
        host.click(((ViewGroup) host.find(R.id.view_tablayoutroot)).getChildAt(1));
        show("centre tab: the input page");
        ((HomeActivity) host.top()).setCurrentPage(0);
        host.settle();
        host.click(R.id.home_ib_zhanghu);
        show("the list page's book icon: the drawer");

        say("Second launch");
        host.close();
        host.launch();
        show("settled");
        host.back();
        show("Back from login");
        host.click(android.R.id.button2);
        show("取消 on the permission dialog");
        report.close();
    }
}
