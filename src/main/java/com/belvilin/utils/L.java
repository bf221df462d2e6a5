package com.belvilin.utils;

import android.util.Log;

/**
 * Log wrapper; logs only while Env.DEBUG is set. The one-argument forms use a default tag.
 */
public class L {

    private static final String TAG = "L";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (Env.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (Env.DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (Env.DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
