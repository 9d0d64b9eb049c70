package com.mitanor.speed.util;

import android.content.Context;

public class Device {

    /**
     * dp to pixels by the display density, rounded to the nearest pixel.
     */
    public static int dp2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
