/*
 * Shows an exit screen that counts down from 3 and then closes every activity in the app's
 * ActivityStack. A Timer thread decrements the countdown once per second and sends the value to a
 * main-thread Handler, which swaps the countdown image and finishes everything at zero. If the
 * isThreeExit setting is off, a success image is shown instead and nothing closes on its own. Each
 * button cancels the timer before leaving, so the countdown cannot close the app after the user
 * has moved on.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.repository.ActivityStack;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class ExitActivity extends BaseActivity implements View.OnClickListener {
    private ImageView timeImage;
    private TextView lookText;
    private TextView againText;
    private TextView rong360Text;

    private Timer timer;
    /**
     * Decremented before each message is sent, so the handler receives 3, 2, 1 and then 0.
     */
    private int countdown = 4;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Reads the value carried by the message rather than the field the timer thread keeps
            // changing.
            int countdown = msg.arg1;
            if (countdown == 0) {
                timer.cancel();
                // At zero, the analytics agent is told the process is ending, and every stacked
                // activity is finished.
                MobclickAgent.onKillProcess(ExitActivity.this);
                ActivityStack.getInstance().finishAll();
                finish();
            }
            if (countdown == 3) {
                timeImage.setImageResource(R.drawable.jizhang_tuichu_pic3);
            } else if (countdown == 2) {
                timeImage.setImageResource(R.drawable.jizhang_tuichu_pic2);
            } else if (countdown == 1) {
                timeImage.setImageResource(R.drawable.jizhang_tuichu_pic1);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        initViews();
        startCountdown();
    }

    private void initViews() {
        timeImage = (ImageView) findViewById(R.id.exit_iv_time);
        lookText = (TextView) findViewById(R.id.exit_tv_look);
        againText = (TextView) findViewById(R.id.exit_tv_again);
        rong360Text = (TextView) findViewById(R.id.exit_tv_rong360);
        lookText.setOnClickListener(this);
        againText.setOnClickListener(this);
        rong360Text.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit_tv_again:
                timer.cancel();
                finish();
                // Returns to the main screen through its action string. index 1 and index 0 (used
                // by the look button) choose what it shows, and an analytics event records each
                // choice.
                Intent intent = new Intent("com.lanvolin.squirrelaccountbook.MAIN").putExtra("index", 1);
                startActivity(intent);
                MobclickAgent.onEvent(ExitActivity.this, "exitagain");
                break;
            case R.id.exit_tv_rong360:
                timer.cancel();
                // Opens another activity with startfrom 0 instead of going back to the main
                // screen.
                Intent intent2 = new Intent(this, Rong360Activity.class).putExtra("startfrom", 0);
                startActivity(intent2);
                finish();
                break;
            case R.id.exit_tv_look:
                timer.cancel();
                finish();
                Intent intent1 = new Intent("com.lanvolin.squirrelaccountbook.MAIN").putExtra("index", 0);
                startActivity(intent1);
                MobclickAgent.onEvent(ExitActivity.this, "exitlook");
                break;
            default:
                break;
        }
    }

    private void startCountdown() {
        timer = new Timer();
        // The setting defaults to true, so the countdown runs unless it was turned off.
        if (settings.getBoolean("isThreeExit", true)) {
            TimerTask countdownTask = new TimerTask() {
                @Override
                public void run() {
                    countdown--;
                    Message message = Message.obtain();
                    message.arg1 = countdown;
                    handler.sendMessage(message);
                }
            };
            // The first run happens at once, so image 3 appears right away and the app closes
            // about three seconds later.
            timer.schedule(countdownTask, 0, 1000);
        } else {
            timer.cancel();
            timeImage.setImageResource(R.drawable.jizhang_tuichu_success);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        // Drops countdown messages still queued, so the handler cannot act after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
