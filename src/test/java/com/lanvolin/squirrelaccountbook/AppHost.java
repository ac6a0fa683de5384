package com.lanvolin.squirrelaccountbook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays Android's part for the app under Robolectric: starts the activities and services that the
 * app's code starts, keeps the back stack and drives each activity's lifecycle, and lets time pass
 * so delayed work runs. Used by the start command (StartApp) and the tests.
 */
public class AppHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<ActivityController<? extends Activity>, String> states = new HashMap<>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /** What happened since the last call of {@link #events()}: activities, services, toasts, unhandled intents. */
    private final List<String> events = new ArrayList<>();
    private int toastCount = 0;
    /** Told of each activity as soon as it is shown, before the app moves on. */
    public Consumer<Activity> onShown = activity -> { };

    /** Starts the app from its launcher entry and lets it run until it settles. */
    public Activity launch() {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return settle();
    }

    /** The activity on top of the back stack. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Presses Back on the top activity. */
    public Activity back() {
        top().onBackPressed();
        return settle();
    }

    /** Ends every activity, as when the user leaves the app and the system reclaims it. */
    public void close() {
        while (!stack.isEmpty()) {
            top().finish();
            reap();
        }
    }

    /**
     * Runs the main looper with the clock moving on, starts what the app asked for and removes
     * what it finished, until nothing more happens for half a second.
     */
    public Activity settle() {
        for (int quiet = 0; quiet < 5; ) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            boolean busy = startRequested();
            busy |= reap();
            if (top() != null) {
                draw();
            }
            if (ShadowToast.shownToastCount() != toastCount) {
                toastCount = ShadowToast.shownToastCount();
                events.add("toast: " + ShadowToast.getTextOfLatestToast());
            }
            quiet = busy ? 0 : quiet + 1;
            pause(100);
        }
        return top();
    }

    /** Gives the app's background threads real time to work. */
    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public List<String> events() {
        List<String> result = new ArrayList<>(events);
        events.clear();
        return result;
    }

    private boolean startRequested() {
        boolean any = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            start(intent);
            any = true;
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            runService(intent);
            any = true;
        }
        return any;
    }

    private void start(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            events.add("not handled here: " + intent);
            return;
        }
        ActivityInfo target = info.activityInfo;
        ActivityController<? extends Activity> previous = stack.peek();
        if (previous != null && "resumed".equals(states.get(previous))) {
            previous.pause();
            states.put(previous, "paused");
        }
        if (previous != null && target.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                && previous.get().getClass().getName().equals(target.name)) {
            previous.newIntent(intent).resume();
            states.put(previous, "resumed");
            events.add("new intent: " + target.name);
            return;
        }
        ActivityController<? extends Activity> next;
        try {
            next = Robolectric.buildActivity(Class.forName(target.name).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        stack.push(next);
        states.put(next, "resumed");
        next.setup();
        events.add("activity: " + target.name);
        if (previous != null) {
            previous.stop();
            states.put(previous, "stopped");
        }
        pause(500);
        ShadowLooper.idleMainLooper();
        onShown.accept(next.get());
    }

    /** Ends the finished activities; the one that comes back on top is restarted. */
    private boolean reap() {
        boolean any = false;
        boolean topGone = false;
        for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
            if (!controller.get().isFinishing()) {
                continue;
            }
            String state = states.remove(controller);
            if ("resumed".equals(state)) {
                controller.pause();
            }
            if (!"stopped".equals(state)) {
                controller.stop();
            }
            topGone |= controller == stack.peek();
            stack.remove(controller);
            controller.destroy();
            any = true;
        }
        ActivityController<? extends Activity> top = stack.peek();
        if (top != null && topGone) {
            if ("stopped".equals(states.get(top))) {
                top.restart().start();
            }
            top.resume();
            states.put(top, "resumed");
        }
        return any;
    }

    private void runService(Intent intent) {
        if (intent.getComponent() == null) {
            events.add("not handled here: " + intent);
            return;
        }
        String name = intent.getComponent().getClassName();
        try {
            Class<? extends Service> type = Class.forName(name).asSubclass(Service.class);
            ServiceController<? extends Service> controller = services.get(type);
            if (controller == null || shadowOf(controller.get()).isStoppedBySelf()) {
                controller = Robolectric.buildService(type, intent).create();
                services.put(type, controller);
            }
            controller.withIntent(intent).startCommand(0, services.size());
            events.add("service: " + name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The shown view with this id in the top activity's windows. */
    public View find(int id) {
        for (View window : windows()) {
            View view = window.findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        throw new AssertionError("not shown: " + app.getResources().getResourceEntryName(id));
    }

    /** Taps a view and lets the app respond. */
    public Activity click(View view) {
        view.performClick();
        return settle();
    }

    public Activity click(int id) {
        return click(find(id));
    }

    /** The windows of the top activity that are shown: its own, then its dialogs'. */
    public List<View> windows() {
        View decor = top().getWindow().getDecorView();
        List<View> result = new ArrayList<>();
        result.add(decor);
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view != decor && view.getVisibility() == View.VISIBLE && activityOf(view.getContext()) == top()) {
                result.add(view);
            }
        }
        return result;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The visible text of the top activity's windows, one " | " between pieces. */
    public String text() {
        StringBuilder text = new StringBuilder();
        for (View window : windows()) {
            collectText(window, text);
        }
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            CharSequence shown = ((TextView) view).getText();
            if (shown.length() == 0 && ((TextView) view).getHint() != null) {
                shown = "[" + ((TextView) view).getHint() + "]";
            }
            if (shown.length() > 0) {
                text.append(text.length() == 0 ? "" : " | ").append(shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Draws the top activity's windows, dialogs over the activity, into a PNG file. */
    public void screenshot(File file) throws Exception {
        Bitmap bitmap = draw();
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Draws a frame of the top activity's windows, as the display does; scrolls move on. */
    private Bitmap draw() {
        List<View> windows = windows();
        View base = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows) {
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }
}
