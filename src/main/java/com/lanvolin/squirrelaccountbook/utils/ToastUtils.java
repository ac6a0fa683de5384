package com.lanvolin.squirrelaccountbook.utils;

import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.application.MeApplication;

public class ToastUtils {
    private static Toast toast;

    /**
     * Shows text in the one shared toast, replacing the text it showed before. Call it on the
     * main thread.
     */
    public static void show(String text) {
        if (toast == null) {
            toast = Toast.makeText(MeApplication.getInstance(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    /**
     * A cancelled toast is not shown again, so the next show makes a new one.
     */
    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
