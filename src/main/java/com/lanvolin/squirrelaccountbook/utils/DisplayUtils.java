package com.lanvolin.squirrelaccountbook.utils;

import android.content.Context;

public class DisplayUtils {
    /**
     * dp to px at the context's density, rounded: 15 dp at density 2 gives 30 px.
     */
    public static int dipToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
