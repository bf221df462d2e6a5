/*
 * Reads the current display width in pixels, which follows the screen orientation.
 */
package com.belvilin.utils;

import android.content.Context;

/**
 * Screen size in pixels.
 */
public class ScreenSizeUtil {

    public static int getMobileWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
