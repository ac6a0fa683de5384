package com.lanvolin.squirrelaccountbook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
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
    /** The request code that each activity was started with; -1 when no result was asked for. */
    private final Map<ActivityController<? extends Activity>, Integer> requestCodes = new HashMap<>();
    /** What happened since the last call of {@link #events()}: activities, services, toasts, unhandled intents. */
    private final List<String> events = new ArrayList<>();
    private int toastCount = 0;
    /** Told of each activity as soon as it is shown, before the app moves on. */
    public Consumer<Activity> onShown = activity -> { };

    /** Starts the app from its launcher entry and lets it run until it settles. */
    public Activity launch() {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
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

    /** Leaves the app with the Home key and comes back to it: the top activity is stopped, then restarted. */
    public Activity leaveAndReturn() {
        ActivityController<? extends Activity> top = stack.peek();
        top.pause().stop();
        states.put(top, "stopped");
        comeBack(top, -1, 0, null);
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
            awaitBackground();
        }
        return top();
    }

    /** Waits, for two seconds at most, while one of the app's Rx threads is still working. */
    private static void awaitBackground() {
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread.getName().startsWith("Rx")
                && (thread.getState() == Thread.State.RUNNABLE || thread.getState() == Thread.State.BLOCKED))) {
            pause(10);
        }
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
            IntentForResult request = top() == null ? null : shadowOf(top()).getNextStartedActivityForResult();
            while (request != null && request.intent != intent) {
                request = shadowOf(top()).getNextStartedActivityForResult();
            }
            start(intent, request == null ? -1 : request.requestCode);
            any = true;
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            runService(intent);
            any = true;
        }
        return any;
    }

    private void start(Intent intent, int requestCode) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null && MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
            takePicture(intent, requestCode);
            return;
        }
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
        ActivityController<? extends Activity> next;
        try {
            next = Robolectric.buildActivity(Class.forName(target.name).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        stack.push(next);
        states.put(next, "resumed");
        requestCodes.put(next, requestCode);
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
        List<ActivityController<? extends Activity>> gone = new ArrayList<>();
        List<ActivityController<? extends Activity>> finished = new ArrayList<>();
        Intent result = null;
        int resultCode = 0;
        int requestCode = -1;
        for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
            if (!controller.get().isFinishing()) {
                continue;
            }
            String state = states.remove(controller);
            if ("resumed".equals(state)) {
                controller.pause();
            }
            if (!"stopped".equals(state)) {
                gone.add(controller);
            }
            if (controller == stack.peek()) {
                topGone = true;
                requestCode = requestCodes.get(controller);
                resultCode = shadowOf(controller.get()).getResultCode();
                result = shadowOf(controller.get()).getResultIntent();
            }
            requestCodes.remove(controller);
            stack.remove(controller);
            finished.add(controller);
            any = true;
        }
        ActivityController<? extends Activity> top = stack.peek();
        if (top != null && topGone) {
            comeBack(top, requestCode, resultCode, result);
        }
        // As on a device, a finished activity stops only once the one below it has come back.
        gone.forEach(ActivityController::stop);
        finished.forEach(ActivityController::destroy);
        return any;
    }

    /** Brings an activity back to the front, with the result it asked for when it asked for one. */
    private void comeBack(ActivityController<? extends Activity> top, int requestCode, int resultCode, Intent result) {
        if ("stopped".equals(states.get(top))) {
            top.restart();
        }
        if (requestCode >= 0) {
            shadowOf(top.get()).callOnActivityResult(requestCode, resultCode, result);
        }
        top.resume();
        states.put(top, "resumed");
    }

    /** Plays the camera: a picture of a gradient is written where the app asked, and the app gets it back. */
    private void takePicture(Intent intent, int requestCode) {
        ActivityController<? extends Activity> caller = stack.peek();
        caller.pause();
        caller.stop();
        states.put(caller, "stopped");
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            picture(Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        events.add("camera: " + output);
        comeBack(caller, requestCode, Activity.RESULT_OK, null);
    }

    /** A 640×480 picture shading from black into the colour given. */
    public static Bitmap picture(int color) {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawPaint(new Paint() {{
            setShader(new LinearGradient(0, 0, 640, 480, Color.BLACK, color, Shader.TileMode.CLAMP));
        }});
        return bitmap;
    }

    /**
     * Plays the device's media store for the gallery: the pictures in the folders under
     * Pictures/ of the external storage, newest first, each folder an album; and the files that
     * Android has it scan, for the camera, under content Uris.
     */
    public static class Gallery extends ContentProvider {
        private final List<File> scanned = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned.add(new File(arg));
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, scanned.size()));
            return out;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(scanned.get((int) ContentUris.parseId(uri) - 1), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED});
            File[] albums = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
            if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) || albums == null) {
                return cursor;
            }
            List<File> pictures = new ArrayList<>();
            for (File album : albums) {
                pictures.addAll(Arrays.asList(album.listFiles()));
            }
            pictures.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File picture : pictures) {
                cursor.addRow(new Object[]{cursor.getCount() + 1, picture.getPath(), picture.getParentFile().getName(), picture.lastModified() / 1000});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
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

    /**
     * The shown view with exactly this text, the topmost window first, or the nearest one above it
     * that takes taps.
     */
    public View find(String text) {
        List<View> windows = windows();
        Collections.reverse(windows);
        for (View window : windows) {
            View view = findText(window, text);
            if (view != null) {
                while (!view.hasOnClickListeners() && !view.isLongClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                return view;
            }
        }
        throw new AssertionError("not shown: " + text + " in " + text());
    }

    private static View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public Activity click(String text) {
        return click(find(text));
    }

    /** Presses a view long and lets the app respond. */
    public Activity longClick(View view) {
        view.performLongClick();
        return settle();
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
