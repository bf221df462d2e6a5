/*
 * Creates support fragments from a class name by reflection, and holds the intent and bundle keys
 * that CommonActivity uses to pass the name and the arguments.
 */
package com.belvilin.app.core;

import android.support.v4.app.Fragment;

public class FragmentFactoryUtil {
    /**
     * These keys are shared by the launch intent extras and the saved state.
     */
    public static String FRAGMENT_NAME = "fragment_name";
    public static String FRAGMENT_BUNDLE = "fragment_bundle";

    /**
     * Returns null when the class cannot be found, is not a Fragment, or cannot be built through
     * its no-argument constructor; the exception is only printed.
     */
    public static Fragment getCommonFragmentFromRefection(String className) {
        Fragment fragment = null;
        Class<?> fClazz = null;
        try {
            fClazz = Class.forName(className);
            if (isDerivedClass(fClazz, Fragment.class)) {
                Class<? extends Fragment> frClass = (Class<? extends Fragment>) fClazz;
                fragment = frClass.newInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    /**
     * Walks up the superclass chain; for example, a class whose parent extends Fragment matches at
     * the second step. Reaching Object or null gives false, and interfaces are not checked.
     */
    private static boolean isDerivedClass(final Class<?> dType, final Class<?> baseType) {
        if (dType != null && dType != Object.class) return dType == baseType
                || dType.getSuperclass() == baseType || isDerivedClass(dType.getSuperclass(), baseType);
        return false;
    }
}
