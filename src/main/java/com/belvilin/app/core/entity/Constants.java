/*
 * Holds app-wide codes, flags and names read by other classes. LOG_DEBUG, IS_BETA and IS_DEBUG are
 * mutable statics. ApiConstants reads IS_DEBUG once when it initializes, so that flag must be set
 * before then to affect URLs. savePath is resolved from external storage when this class first
 * initializes.
 */
package com.belvilin.app.core.entity;

import android.os.Environment;

public class Constants {


    //公开课视频的code值
    public static final int video = 1;
    //直播的code值
    public static final int live = 2;

    // 是否开启打印日志
    public static boolean LOG_DEBUG = true;
    // 是否为内测版
    public static boolean IS_BETA = false;
    // 是否为Debug
    public static boolean IS_DEBUG = false;
    // 是否开启百度统计
    public static final boolean BAIDU_ANALY_ENABLE = true;
    // 是否开启友盟统计
    public static final boolean UMEMNG_ENABLE = true;


    public static final String KEY_AES = "YOUR_AES_KEY";



    /** 广播通知 */
    // 广播接收 类型
    public static final String RECEIVER_TYPE = "receiverType";

    /**
     * 退出界面
     */
    public static final String RECEIVER_EXIT_COMMON_ACTIVITY = "exitCommonActivityReceiver";



    /** 广播Action设定 */
    // 用于退出应用程序的Action设定
    public static final String ACTION_EXIT_ACTIVITY = "com.garravex.action.exit.activity";






    /**
     * Course kind codes, numbered apart from video and live, so 2 means OPEN here but live there.
     */
    public static final int VIP = 1;
    public static final int OPEN = 2;
    public static final int PLAYBACK = 3;

    // 存储路径
    public static final String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/garravexHD";

    // 数据库name
    public static final String DATABASE_NAME = "db_garravexHD";
}
