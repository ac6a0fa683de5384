/*
 * Shows a centered modal progress dialog with an animated spinner image and an optional message,
 * built and displayed in one call by the static show method. The spinner's frame animation starts
 * when the window focus changes, and the dialog dismisses itself when it is stopped or when back
 * is pressed.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;

/**
 * 加载进度提示框
 *
 */
public class LoadingDialog2 extends Dialog {

    public LoadingDialog2(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Runs on every focus change, whether focus is gained or lost, and calls start each time. The
     * spinner view's background must be an AnimationDrawable set by the layout, or the cast fails.
     */
    public void onWindowFocusChanged(boolean hasFocus) {

        ImageView imageView = (ImageView) findViewById(R.id.spinnerImageView);
        AnimationDrawable spinner = (AnimationDrawable) imageView
                .getBackground();
        assert spinner != null;
        spinner.start();
    }

    public void setMessage(CharSequence message) {
        // Only a non-empty message is applied, and it makes the message view visible again if show
        // hid it. A null or empty message leaves the current text and visibility as they are.
        if (message != null && message.length() > 0) {
            findViewById(R.id.message).setVisibility(View.VISIBLE);
            TextView txt = (TextView) findViewById(R.id.message);
            txt.setText(message);
            txt.invalidate();
        }
    }

    /**
     * Returns the shown dialog, or null if any step of building or showing it throws, so callers
     * must check the result before using it.
     */
    public static LoadingDialog2 show(Context context, CharSequence message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        LoadingDialog2 dialog = null;
        try {
            dialog = new LoadingDialog2(context, R.style.CustomProgress);
            dialog.setTitle("");
            dialog.setContentView(R.layout.view_custom_progress);
            // A null or empty message hides the message view with GONE, so it takes no space under
            // the spinner.
            if (message == null || message.length() == 0) {
                dialog.findViewById(R.id.message).setVisibility(View.GONE);
            } else {
                TextView txt = (TextView) dialog.findViewById(R.id.message);
                txt.setText(message);
            }
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(cancelListener);
            dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // A dim amount of 0.2 darkens the content behind the centered window only lightly.
            lp.dimAmount = 0.2f;
            dialog.getWindow().setAttributes(lp);
            dialog.show();
        } catch (Exception e) {
            dialog = null;
        }

        return dialog;
    }

    @Override
    protected void onStop() {
        super.onStop();
        dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }
}
