package com.belvilin.utils;

import java.util.regex.Pattern;

/**
 * Input checks of the login and register dialogs.
 */
public class CommonUtil {

    private static final Pattern EMAIL = Pattern
            .compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }
}
