/*
 * Converts dp to pixels with the screen density and adds 0.5 before truncating: at density 1.5,
 * 10.4 dp is 15.6 px, plus 0.5 gives 16.1, which becomes 16.
 */
package com.norbelia.sina.update.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtils {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * getDisplayMetrics(context).density + 0.5f);
    }
}
