/*
 * Resets the gesture state to 0, shows the loading dialog and records in settings that loading has
 * run for the current version code. HomeActivity's onResume and handleIntent check that same key.
 * The flag is written right after show is called, not when the dialog is dismissed.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;

import com.lanvolin.squirrelaccountbook.dialog.LoadingDialog;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

public class LoadingPage extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GesturePassActivity.gestureState = 0;
        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(getSupportFragmentManager().beginTransaction(), "load");
        settings.putBoolean2("Loading" + CommonUtils.getPackageInfo2().versionCode, Boolean.valueOf(true));
    }
}
