/*
 * Shows a two-button alert at system level, drawn over other apps, whose fallback toast reminds
 * the user to log in again before keeping accounts. Both buttons close the alert and report to an
 * OtherLoginListener, and cancel passes the dialog itself. show first checks the overlay
 * permission in the way that suits the platform level. Only with the permission does it make the
 * window a non-cancelable TYPE_SYSTEM_ALERT and display it.
 */
package com.lanvolin.squirrelaccountbook.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.utils.ToastUtils;

public class OtherLoginDialog extends Dialog implements View.OnClickListener {
    private Button cancelButton;
    private Button okButton;
    private OtherLoginListener listener;
    private View contentView;

    public OtherLoginDialog(Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = ((LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.dialog_otherlogin, null);
        addContentView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bindViews();
    }

    private void bindViews() {
        cancelButton = (Button) this.contentView.findViewById(R.id.otherlogin_btn_quxiao);
        okButton = (Button) this.contentView.findViewById(R.id.otherlogin_btn_ok);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.otherlogin_btn_quxiao:
                // Each branch dismisses before calling back, so the listener runs with the overlay
                // already gone.
                this.dismiss();
                if (listener != null) {
                    listener.onCancel(this);
                }
                break;
            case R.id.otherlogin_btn_ok:
                this.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
        }
    }

    @Override
    public void show() {
        // without the overlay permission only a toast is shown
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? !Settings.canDrawOverlays(MeApplication.getInstance())
                : ContextCompat.checkSelfPermission(MeApplication.getInstance(), Manifest.permission.SYSTEM_ALERT_WINDOW) != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.show("哎呦~你怎么退出了？记得登录上线后再记账哦！");
            return;
        }

        // TYPE_SYSTEM_ALERT lets the window appear without an activity in front. It is set before
        // super.show because the window type must be fixed before the window is added.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // Non-cancelable, so the back key and outside touches do nothing and the user must pick a
        // button.
        setCancelable(false);
        super.show();
    }

    /**
     * onCancel receives this dialog so the caller can act on it, while onConfirm takes no
     * arguments.
     */
    public interface OtherLoginListener {
        void onConfirm();

        void onCancel(Dialog dialog);
    }

    public void setListener(OtherLoginListener listener) {
        this.listener = listener;
    }
}
