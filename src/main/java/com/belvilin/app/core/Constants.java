/*
 * Shared constants for broadcasts, type codes, debug switches, server hosts, cookie name, storage
 * path and database name.
 */
package com.belvilin.app.core;

import android.os.Environment;

public class Constants {

    public static final String RECEIVER_EXIT_COMMON_ACTIVITY = "exitCommonActivityReceiver";

    public static final String ACTION_EXIT_ACTIVITY = "com.garravex.action.exit.activity";

    public static final String RECEIVER_TYPE = "receiverType";

    public static final int VIP = 1;
    public static final int OPEN = 2;
    public static final int PLAYBACK = 3;

    /**
     * Not final, so it is read only once, when this class initializes; changing it afterwards does
     * not switch HOST or COOKIE_NAME.
     */
    public static boolean IS_DEBUG = false;
    public static boolean LOG_DEBUG = true;
    public static boolean IS_BETA = false;

    private static final String HOST_TEST = "http://api.dev.edu-app.example/v2";
    private static final String HOST_RELEASE = "http://api.edu-app.example/v2";

    /**
     * With IS_DEBUG false, as set here, this resolves to the release address; COOKIE_NAME follows
     * the same flag.
     */
    public static final String HOST = IS_DEBUG ? HOST_TEST
            : HOST_RELEASE;

    public static final String COOKIE_NAME = IS_DEBUG ? "__xstn__" : "__xst__";
    public static final String PL_API_SERVER = "http://v.polyv.net";
    public static final String KEY_AES = "YOUR_AES_KEY"; // AES加密密钥
    /**
     * 保存的文件目录
     */
    public static final String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/garravexHD";

    public static final int video = 1; // 录播
    public static final int live = 2; // 直播
    public static final String DATABASE_NAME = "db_garravexHD";
}
