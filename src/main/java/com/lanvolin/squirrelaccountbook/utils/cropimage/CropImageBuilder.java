package com.lanvolin.squirrelaccountbook.utils.cropimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

/**
 * Starts CropImageActivity for a result under request code 10, the code the callers'
 * onActivityResult reads the cropped file's "path" under.
 */
public class CropImageBuilder {
    private static final int REQUEST_CROP = 10;
    private Intent intent = new Intent();

    public CropImageBuilder(Uri source) {
        intent.setData(source);
    }

    public CropImageBuilder output(Uri output) {
        intent.putExtra(CropImageActivity.EXTRA_OUTPUT, output);
        return this;
    }

    public CropImageBuilder asSquare(boolean square) {
        intent.putExtra(CropImageActivity.EXTRA_SQUARE, square);
        return this;
    }

    public void start(Activity activity) {
        intent.setClass(activity, CropImageActivity.class);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * The result goes to the fragment's onActivityResult.
     */
    public void start(Context context, Fragment fragment) {
        intent.setClass(context, CropImageActivity.class);
        fragment.startActivityForResult(intent, REQUEST_CROP);
    }
}
