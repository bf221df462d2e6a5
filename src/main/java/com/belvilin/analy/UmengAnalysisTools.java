/*
 * Forwards lifecycle, page and custom-event calls one-to-one to MobclickAgent, so callers reach
 * the agent only through these static methods. The onResume/onPause and onPageStart/onPageEnd
 * pairs are passed straight through, so pairing them is left to the callers.
 */
package com.belvilin.analy;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Static calls into the Umeng analytics agent.
 */
public class UmengAnalysisTools {

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void onPageStart(String page) {
        MobclickAgent.onPageStart(page);
    }

    public static void onPageEnd(String page) {
        MobclickAgent.onPageEnd(page);
    }

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        MobclickAgent.onEvent(context, eventId, map);
    }

    /**
     * A counted event carrying a value (the duration in ms).
     */
    public static void onEvent(Context context, String eventId, int value) {
        // A new empty attribute map is passed on each call, so only the event id and the numeric
        // value are recorded; an int argument selects this overload over the label and map
        // versions.
        MobclickAgent.onEventValue(context, eventId, new HashMap<String, String>(), value);
    }
}
