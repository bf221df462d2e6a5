/*
 * Holds only a log tag equal to the class's simple name.
 */
package com.belvilin.utils;

public class AppUtils {

    public static final String TAG = AppUtils.class.getSimpleName();
}
