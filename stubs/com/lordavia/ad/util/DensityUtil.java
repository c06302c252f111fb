/*
 * Stand-in for the maker's ad SDK's density helper (not rebuilt here); the arithmetic is real.
 */
package com.lordavia.ad.util;

import android.content.Context;

public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }
}
