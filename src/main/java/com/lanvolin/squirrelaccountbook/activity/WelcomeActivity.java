/*
 * Shows a splash screen that, depending on stored welcome settings, either jumps straight to the
 * main screen or shows a configured or default image with a seconds countdown before moving on.
 * onCreate builds a jump Handler and starts SyncWelcomPageService. When the page is shown, it also
 * loads the image, queues a delayed jump and listens for a local broadcast from that service. When
 * the broadcast arrives, the pending jump is dropped and the image and countdown are redone from
 * the refreshed settings, so the countdown's end then drives the jump. The Handler nulls itself
 * after its first jump, and onDestroy tears down the Handler, animator and receiver.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.repository.LinkRouter;
import com.lanvolin.squirrelaccountbook.synchronous.SyncWelcomPageService;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.lanvolin.squirrelaccountbook.utils.GlideImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 启动欢迎页
 */
public class WelcomeActivity extends BaseActivity{
    /**
     * Static, so every instance of this activity shares one value, which gotoMain reads.
     */
    private static volatile boolean skipMain=false;
    private LocalBroadcastManager localBroadcastManager;
    @SuppressLint("HandlerLeak")
	private Handler jumpHandler = null;
    private BroadcastReceiver syncReceiver = null;
    /**
     * Replaced on each startCountdown call; its end listener sends the jump message.
     */
    private ValueAnimator countdownAnimator = null;
    private ImageView welcomeImage = null;
    private TextView countdownText = null;
    // 本地默认图片资源
    private int defaultImageRes = R.drawable.cangshu_startpage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews calls setContentView, since window features cannot be
        // requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MeApplication.loggingEnabled = false;

        // 初始化跳转 Handler
        jumpHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Goes to UpdateActivity while the update flag is false and the attempt count is
                // under 5. The count defaults to -1, so a missing count also leads there: flag
                // false and no count gives -1 < 5.
                if (!settings.getBoolean("upldatesuccess2.0")&&settings.getInt("upldatecount2.0",-1)<5){
                    overridePendingTransition(0,0);
                    startActivity(new Intent(WelcomeActivity.this,UpdateActivity.class));
                    finish();
                }else {
                    overridePendingTransition(0,0);
                    gotoMain();
                }
                // Cleared after one jump so that a countdown end or a still-queued delayed message
                // cannot start a second navigation.
                jumpHandler = null;
            }
        };

        // 启动欢迎页同步服务
        startSyncService();

        // Any stored value other than 0 or -1 (the default when unset) skips the page and opens
        // main at once. A value of 0 shows only the bundled image, and -1 lets a configured image
        // appear.
        int isShow = settings.getInt("WELCOME_isShow", -1);
        if (isShow != 0 && isShow != -1) {
            gotoMain();
        } else {
            // 初始化页面
            initViews();
            // 加载图片数据
            loadWelcomeImage(true);
            // 注册广播接收器，等待同步完成后刷新数据
            registerSyncReceiver();
        }
    }

    private void startSyncService() {
        startService(new Intent(this, SyncWelcomPageService.class));
    }

    /**
     * Listens on the local broadcast manager for an action equal to the service class name. The
     * receiver unregisters itself on first delivery, so only one refresh happens.
     */
    private void registerSyncReceiver() {
        syncReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {

                    // Dropping the delayed jump queued by the first load means that, after a sync,
                    // only the restarted countdown triggers navigation.
                    if (jumpHandler != null) {
                        jumpHandler.removeCallbacksAndMessages(null);
                    }
                    // 接收到广播后立即注销
                    localBroadcastManager.unregisterReceiver(this);
                    // 同步完成后刷新图片和点击行为
                    loadWelcomeImage(false);
                    // 读取停留时间，默认3秒
                    int uiShowTime = settings.getInt("WELCOME_uiShowTime", 3);
                    // 同时更新倒计时
                    startCountdown(uiShowTime);
                } catch (Exception e) {
                    // Any exception is printed and swallowed, so a failed refresh does not crash
                    // the activity.
                    e.printStackTrace();
                    CommonUtils.ignoreText(e.getMessage());
                }

            }
        };
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanvolin.squirrelaccountbook.synchronous.SyncWelcomPageService");
        localBroadcastManager.registerReceiver(syncReceiver, filter);
    }

    /**
     * Counts down over seconds*1000 ms with a linear interpolator. The animated value rises toward
     * seconds and the label shows the remainder, so seconds 3 and value 1 show "2秒". At the end,
     * the jump message is sent at once and any delayed one is replaced.
     */
    private void startCountdown(final int seconds) {

        updateCountdownVisibility();
        countdownText.setText(seconds + "秒");
        if (countdownAnimator != null) {
            // Listeners are removed before cancel because cancel also reports onAnimationEnd,
            // which would otherwise send an early jump.
            countdownAnimator.removeAllUpdateListeners();
            countdownAnimator.removeAllListeners();
            countdownAnimator.cancel();
        }
        countdownAnimator = ValueAnimator.ofInt(seconds);
        countdownAnimator.setDuration(seconds * 1000);
        countdownAnimator.setInterpolator(new LinearInterpolator());
        countdownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentSecond = (Integer) animation.getAnimatedValue();
                countdownText.setText((seconds - currentSecond) + "秒");
            }
        });
        countdownAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (jumpHandler != null) {
                    jumpHandler.removeCallbacksAndMessages(null);
                    jumpHandler.sendEmptyMessage(1);
                }
            }
        });
        countdownAnimator.start();
    }

    /**
     * Hides the countdown when the switch is 0 or when neither the welcome image nor the default
     * image URL is stored.
     */
    private void updateCountdownVisibility() {
        int isShow = settings.getInt("WELCOME_isShow", -1);
        String url = settings.getString("WELCOME_image");
        if (TextUtils.isEmpty(url)) {
            url = settings.getString("WELCOME_defaultImage");
        }
        if (countdownText != null) {
            countdownText.setVisibility((isShow == 0 || TextUtils.isEmpty(url)) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Uses the welcome image URL, or the default image URL if that is empty. It shows the image
     * with a countdown only when a URL exists and the switch is not 0; otherwise it shows the
     * bundled drawable without a countdown. When delayAfterFailure is true, it also queues the
     * jump after the stored display time, 3 seconds by default.
     */
    private void loadWelcomeImage(boolean delayAfterFailure) {
        // Activity 已销毁时不再加载
        if (Build.VERSION.SDK_INT >= 17 && isDestroyed()) {
            // isDestroyed exists only from API 17, so older devices always go on loading.
            return;
        }
        // 默认使用本地图片，根据开关和图片地址决定是否显示广告
        final String url = settings.getString("WELCOME_image");
        final int isShow = settings.getInt("WELCOME_isShow", -1);
        // 没有图片地址时使用默认图片地址
        String displayImage = url;
        if (TextUtils.isEmpty(displayImage)) {
            displayImage = settings.getString("WELCOME_defaultImage");
        }
        if (!TextUtils.isEmpty(displayImage) && isShow != 0) {
            // 网络或默认缓存图
            GlideImageLoader.loadImageWithPlaceholder(getApplicationContext(), displayImage, welcomeImage, defaultImageRes);
            // 更新倒计时时间
            int uiShowTime = settings.getInt("WELCOME_uiShowTime", 3);
            startCountdown(uiShowTime);
        } else {
            // 无广告时隐藏倒计时
            countdownText.setVisibility(View.GONE);
            countdownText.setVisibility(View.GONE);
            // 默认图
            GlideImageLoader.loadResource(this, defaultImageRes, welcomeImage);
        }

        if ("xiaomi".equals(MeApplication.channel)) {
        }
        findViewById(R.id.imglog).setVisibility(View.GONE);

        // The tap handler is attached only when a link is stored. The isShow value captured at
        // load time makes taps do nothing when the switch is 0.
        final String click = settings.getString("WELCOME_click");
        // 点击跳转逻辑
        if (!TextUtils.isEmpty(click)) {
            welcomeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isShow == 0) {
                        return;
                    }
                    LinkRouter router = LinkRouter.getInstance();
                    MobclickAgent.onEvent(WelcomeActivity.this, click);
                    // Only links the router can resolve to an activity stop the timers and
                    // navigate. An unresolved link is still logged as an analytics event but
                    // leaves the splash running.
                    if (router.getActivityForLink(click) != null) {

                        if (jumpHandler != null) {
                            jumpHandler.removeCallbacksAndMessages(null);
                        }
                        // 结束倒计时动画
                        if (countdownAnimator != null) {
                            // Listeners go first because end() also calls onAnimationEnd, which
                            // would send the jump message through the still-live Handler.
                            countdownAnimator.removeAllUpdateListeners();
                            countdownAnimator.removeAllListeners();
                            countdownAnimator.end();
                        }
                        // Opens main first and then the link target, then closes the splash.
                        gotoMain();
                        router.openLink(getApplicationContext(), click);
                        finish();
                    }
                }
            });
        }
        // 按停留时间延迟跳转
        if (delayAfterFailure && jumpHandler != null) {
            // A display time of 5 queues message 1 at 5000 ms. Whichever of this message and the
            // countdown end is handled first makes the jump; the other finds its message removed
            // or the Handler null.
            int uiShowTime = settings.getInt("WELCOME_uiShowTime", 3);
            jumpHandler.sendEmptyMessageDelayed(1, uiShowTime * 1000);
        }
    }

    private void initViews() {
        // Only the path that shows the page reaches this, so the skip-to-main path never inflates
        // the splash layout.
        setTheme(R.style.AppBaseTheme);
        setContentView(R.layout.activity_welcome);
        welcomeImage = (ImageView) findViewById(R.id.welcompage);
        countdownText = (TextView) findViewById(R.id.second);
    }
    /**
     * Opens the main screen through the implicit action "com.lanvolin.squirrelaccountbook.MAIN".
     * While skipMain is true, nothing happens and this activity stays open.
     */
    private void gotoMain() {
        if (!skipMain) {
            startActivity(new Intent("com.lanvolin.squirrelaccountbook.MAIN"));
            finish();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending jumps are cleared first. The animator's listeners are removed before cancel so
        // that cancelling cannot send a jump from a destroyed activity.
        if (jumpHandler != null) {
            jumpHandler.removeCallbacksAndMessages(null);
            jumpHandler = null;
        }
        if (countdownAnimator != null) {
            countdownAnimator.removeAllUpdateListeners();
            countdownAnimator.removeAllListeners();
            countdownAnimator.cancel();
        }
        if (localBroadcastManager != null && syncReceiver != null) {
            localBroadcastManager.unregisterReceiver(syncReceiver);
        }
    }
}
