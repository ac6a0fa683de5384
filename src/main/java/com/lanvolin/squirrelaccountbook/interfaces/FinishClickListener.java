/*
 * Click listener that closes the activity it was given when the view it is attached to is clicked.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

import android.app.Activity;
import android.view.View;

public class FinishClickListener implements View.OnClickListener {

    private Activity activity;

    public FinishClickListener(Activity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // A null activity turns the click into a no-op.
        if (activity != null) {
            activity.finish();
        }
    }

}
