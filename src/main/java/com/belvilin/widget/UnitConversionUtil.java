package com.belvilin.widget;

import android.content.Context;

/**
 * Unit conversion helpers.
 */
public class UnitConversionUtil {

    /**
     * dp to px, rounded to the nearest pixel.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
