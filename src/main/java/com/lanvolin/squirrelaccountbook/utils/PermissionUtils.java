/*
 * Requests Android runtime permissions one at a time, with the request code serving as an index
 * into PERMISSIONS. requestPermission calls the callback at once if the permission is held;
 * otherwise it asks the system, first showing a rationale dialog when Android says one is due. The
 * activity must forward its own onRequestPermissionsResult to the public method of that name. That
 * method calls the callback on a grant, or offers to open the app settings on a denial. Code 100
 * is a batch code handled separately, and rationale texts come from R.array.permissions, indexed
 * like PERMISSIONS.
 */
package com.lanvolin.squirrelaccountbook.utils;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PermissionUtils {

    private static final String TAG = PermissionUtils.class.getSimpleName();

    /**
     * requestCode must be 0..8, matching PERMISSIONS; for example, 4 selects CAMERA. A null
     * activity or an out-of-range code returns without calling the callback.
     */
    public static void requestPermission(final Activity activity, final int requestCode, final PermissionCallback callback) {
        if(activity == null)
            return;

        Log.i(TAG, "requestPermission requestCode:" + requestCode);
        if (requestCode < 0 || requestCode >= PERMISSIONS.length) {
            Log.w(TAG, "requestPermission illegal requestCode:" + requestCode);
            return;
        }

        final String permission = PERMISSIONS[requestCode];

        int checkSelfPermission = 0;
        // A RuntimeException from the check becomes a toast and an early return, so the callback
        // is not called.
        try {
            checkSelfPermission = ActivityCompat.checkSelfPermission(activity, permission);
        }catch (RuntimeException e){
            Toast.makeText(activity, "please open this permission", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "RuntimeException:" + e.getMessage());
            return;
        }

        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "ActivityCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED");

            // The rationale flag is true after an earlier denial that was not marked "don't ask
            // again". The dialog's OK button then makes the same request. Otherwise the system
            // prompt appears directly, and its answer arrives later through
            // onRequestPermissionsResult.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                Log.i(TAG, "requestPermission shouldShowRequestPermissionRationale");
                showPermissionRationale(activity, requestCode, permission);
            } else {
                Log.d(TAG, "requestCameraPermission else");
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            }
        } else {
            Log.d(TAG, "ActivityCompat.checkSelfPermission ==== PackageManager.PERMISSION_GRANTED");
            // Already granted, so the callback runs synchronously inside this call.
            callback.onPermissionGranted(requestCode);
        }
    }

    /**
     * Uses the same validation as requestPermission but only reports whether the permission is
     * held; it never prompts. A null activity, a bad code or a failing check all yield false.
     */
    public static boolean checkPermission(final Activity activity, final int requestCode) {
        boolean ret = false;
        if(activity == null)
            return ret;

        Log.i(TAG, "requestPermission requestCode:" + requestCode);
        if (requestCode < 0 || requestCode >= PERMISSIONS.length) {
            Log.w(TAG, "requestPermission illegal requestCode:" + requestCode);
            return ret;
        }

        final String permission = PERMISSIONS[requestCode];

        int checkSelfPermission = 0;
        try {
            checkSelfPermission = ActivityCompat.checkSelfPermission(activity, permission);
        }catch (RuntimeException e){
            Toast.makeText(activity, "please open this permission", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "RuntimeException:" + e.getMessage());
            return ret;
        }

        if (checkSelfPermission == PackageManager.PERMISSION_GRANTED) {
            ret = true;
        }
        return ret;
    }

    /**
     * Handles the multi-permission result for code 100. Every permission must be granted for the
     * callback to run, and it receives 100. A single denial shows the settings dialog instead.
     * Indexes permissions and grantResults in step, relying on the system to give both the same
     * length.
     */
    private static void handlePermissionsResult(final Activity activity, String[] permissions, int[] grantResults, PermissionCallback callback){
        if(activity == null)
            return;

        Log.d(TAG, "onRequestPermissionsResult permissions length:" + permissions.length);
        Map<String, Integer> perms = new HashMap<>();
        ArrayList<String> removedPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            Log.d(TAG, "permissions: [i]:" + i + ", permissions[i]" + permissions[i] + ",grantResults[i]:" + grantResults[i]);
            perms.put(permissions[i], grantResults[i]);
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // Permission Denied
                removedPermissions.add(permissions[i]);
            }
        }

        if(removedPermissions.size() == 0) {
            Toast.makeText(activity, "all permission success" + removedPermissions, Toast.LENGTH_SHORT).show();

            callback.onPermissionGranted(100);
        } else{
            showSettingsDialog(activity, "those permission need granted!");
        }
    }

    /**
     * The message is the entry at requestCode in R.array.permissions, so that array needs at least
     * as many entries as PERMISSIONS.
     */
    private static void showPermissionRationale(final Activity activity, final int requestCode, final String permission) {
        showMessageOKCancel(activity, (activity.getResources().getStringArray(R.array.permissions)) [requestCode],
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                        Log.d(TAG, "showMessageOKCancel requestPermissions:" + permission);
                    }
                });
    }

    /**
     * The title is the app name. The positive button runs okListener; the negative button has no
     * listener and only dismisses.
     */
    private static void showMessageOKCancel(Activity activity, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("确定", okListener)
                .setNegativeButton("取消", null)
                .create()
                .show();
    }

    public static void onRequestPermissionsResult(final Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, PermissionCallback callback) {
        if(activity == null)
            return;

        Log.d(TAG, "requestPermissionsResult requestCode:" + requestCode);
        // 100 is tested before the range check, because it lies outside 0..8 and would otherwise
        // be rejected.
        if(requestCode == 100){
            handlePermissionsResult(activity, permissions, grantResults, callback);
            return;
        }

        if (requestCode < 0 || requestCode >= PERMISSIONS.length) {
            Log.w(TAG, "requestPermissionsResult illegal requestCode:" + requestCode);
            Toast.makeText(activity, "illegal requestCode:" + requestCode, Toast.LENGTH_SHORT).show();
            return;
        }

        Log.i(TAG, "onRequestPermissionsResult requestCode:" + requestCode + ",permissions:" + permissions.toString()
                + ",grantResults:" + grantResults.toString() + ",length:" + grantResults.length);

        // Counts as granted only when exactly one result came back and it is PERMISSION_GRANTED.
        // An empty grantResults, which the system returns when the request is interrupted, falls
        // to the denial branch.
        if (grantResults.length == 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "onRequestPermissionsResult PERMISSION_GRANTED");
            callback.onPermissionGranted(requestCode);
        } else {
            Log.i(TAG, "onRequestPermissionsResult PERMISSION NOT GRANTED");
            showSettingsDialog(activity, "Result" + (activity.getResources().getStringArray(R.array.permissions)) [requestCode]);
        }
    }

    /**
     * OK opens this app's system details screen, addressed by a package: URI, where the user can
     * grant the permission by hand.
     */
    private static void showSettingsDialog(final Activity activity, String message) {
        showMessageOKCancel(activity, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Log.d(TAG, "getPackageName(): " + activity.getPackageName());
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                activity.startActivity(intent);
            }
        });
    }

    public interface PermissionCallback {
        void onPermissionGranted(int requestCode);
    }

    /**
     * An entry's index is its request code. Reordering or inserting entries changes what every
     * existing code requests, and the change must be mirrored in R.array.permissions.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
}
