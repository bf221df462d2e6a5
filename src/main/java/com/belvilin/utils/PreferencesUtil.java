/*
 * Wraps a single SharedPreferences file, opened in private mode under NAME, behind a lazily
 * created shared instance. Callers pass one of the public key constants to a typed setValue, which
 * writes and commits at once. They read back with the getValue overload whose default has the
 * matching type. The static type of the default picks which typed getter runs, so a key must be
 * read with the same type it was written with.
 */
package com.belvilin.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * Suppresses lint's API-level check, which otherwise flags the string-set calls.
 */
@SuppressLint("NewApi")
public class PreferencesUtil {
	/**
	 * 名称
	 */
	private static final String NAME = "GarraVexBBS_v2";
	/**
	 * 提醒最后一次
	 */
	public static final String LAST_REMIND_TIME = "lastRemindTime";
	/**
	 * 最后一版的版本号
	 */
	public static final String LAST_APP_VERSION_CODE = "lastAppVersionCode";
	/**
	 * 是否开启签到闹钟提醒
	 */
	public static final String SET_IS_SIGN_ALARM = "setIsSignAlarm";
	/**
	 * 签到闹钟提醒时间设置
	 */
	public static final String SET_SIGN_ALARM_TIME = "setSignAlarmTime";
	/**
	 * 登录用户名
	 */
	public static final String LOGIN_USER = "loginUser";
	/**
	 * 登录用户角色
	 */
	public static final String LOGIN_USER_ROLES = "loginUserRoles";
	/**
	 * 登录用户ID
	 */
	public static final String LOGIN_USER_ID = "loginUserId";
	
	/**
	 * 版块是否第一次监测标记
	 */
	public static final String PLATE_IS_NEW_CHECK = "plate_is_new_check";
	
	/**
	 * 主题是否第一次浏览标记
	 */
	public static final String SUBJECT_IS_NEW_CHECK = "subject_is_new_check";
	
	/**
     * 邀请用户ID
     */
    public static final String KEY_INVITE_USER_ID = "key_invite_user_id";
    
	/**
     * svip
     */
    public static final String LOGIN_IS_SVIP = "login_is_svip";
	/**
	 * 登录用户密码
	 */
	public static final String LOGIN_PWD = "loginPwd";
	/**
	 * Cookie
	 */
	public static final String COOKIE = "cookie";
	/**
	 * 是否第一签到提醒
	 */
	public static final String IS_SHOW_SIGN_HELP = "isShowSignHelp";
	/**
	 * 是否第一签到设置闹钟提醒提醒
	 */
	public static final String IS_SHOW_SIGN_ALARM_HELP = "isShowSignAlarmHelp";
	/**
	 * 关键字登录用户头像
	 */
	public static final String LOGIN_USER_AVTAR = "loginUserAvtar";
	/**
	 * 是否第一次我的学习券
	 */
	public static final String HELP_TIP_MY_STUDY_TICKET = "help_tip_my_study_ticket";
	/**
	 * 是否第一次视频缓存
	 */
	public static final String HELP_TIP_VIDEO_CACHE = "help_tip_video_cache";
	/**
	 * 是否第一次设置视频缓存路径
	 */
	public static final String HELP_TIP_SET_VIDEO_CACHE_PATH = "help_tip_set_video_cache_path";
	/**
	 * 关键字是否信息提示
	 */
	public static final String SET_IS_MESSAGE = "setIsMessage";
	/**
	 * 关键字是否新版本提示
	 */
	public static final String SET_IS_NEW_VERSION = "setIsNewVersion";
	/**
	 * 关键字是否显示图片
	 */
	public static final String SET_IS_SHOW_IMAGE = "setIsShowImage";
	
	/**
	 * 视频清晰度
	 */
	public static final String KEY_SET_DEFINITION = "key_set_definition";
	/**
	 * 播放视频设置
	 */
	public static final String KEY_SET_PLAY = "key_set_play";
	/**
	 * 清晰度下载类型
	 */
	public static final String KEY_DEFINITION_TYPE_DOWNLOAD_VIDEO = "key_definition_type_download_video";
	/**
	 * 设置的缓存路径
	 */
	public static final String KEY_SET_CACHE_PATH = "key_set_cache_path";
	/**
	 * 设置的缓存路径Name
	 */
	public static final String KEY_SET_CACHE_PATH_NAME = "key_set_cache_path_name";
	/**
	 * 设置非WiFi下载
	 */
	public static final String KEY_SET_NET_DOWNLOAD_NO_WIFI = "key_set_net_download_no_wifi";
	/**
	 * 设置非WiFi播放
	 */
	public static final String KEY_SET_NET_PLAY_NO_WIFI = "key_set_net_play_no_wifi";
	/**
	 * 登录用户类型
	 */
	public static final String KEY_LOGIN_USER_TYPE = "key_login_user_type";
	/**
	 * 记录的登录用户类型
	 */
	public static final String KEY_RECORD_LOGIN_USER_TYPE = "key_record_login_user_type";
	/**
	 * 论坛自动刷新
	 */
	public static final String KEY_FORUM_IS_AUTO_REFRESH = "key_forum_is_auto_refresh";

	/**
	 * 视频路径
	 */
	public static final String VIDEOPATH = "videopath";
	
	/**
	 * 显示播放视频提示
	 */
	public static final String KEY_SHOW_VIDEO_HELP = "key_show_video_help";
	
	/**
	 * 显示我的缓存视频提示
	 */
	public static final String KEY_SHOW_MY_CACHE_VIDEO_HELP = "key_show_my_cache_video_help";
	
	/**
	 * Shared instance; only the SharedPreferences handle is kept, not the Context.
	 */
	private static PreferencesUtil mInstance;
	private SharedPreferences preferences;

	public static PreferencesUtil getInstance(Context context) {
		// Later calls ignore their context argument and return the first instance.
		if (mInstance == null) {
			mInstance = new PreferencesUtil(context);
		}
		return mInstance;
	}

	private PreferencesUtil(Context context) {
		preferences = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * 设置参数
	 * @param key
	 * @param value
	 */
	public void setValue(String key, Object value) {
		SharedPreferences.Editor editor = preferences.edit();
		// Dispatches on the runtime type: Integer, String, Boolean and Long are stored with the
		// matching putter. Any other type, including null or Float, writes nothing, though commit
		// still runs. Example: setValue(LOGIN_USER_ID, 42) autoboxes to Integer and is stored via
		// putInt.
		if (value instanceof Integer) {
			editor.putInt(key, Integer.parseInt(String.valueOf(value)));
		} else if (value instanceof String) {
			editor.putString(key, String.valueOf(value));
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, Boolean.parseBoolean(String.valueOf(value)));
		} else if (value instanceof Long) {
			editor.putLong(key, Long.parseLong(String.valueOf(value)));
		}
		// commit writes synchronously before returning; its success flag is not passed on to the
		// caller.
		editor.commit();
	}
	
	/**
	 * 设置参数
	 * @param key
	 * @param value
	 */
	public void setValue(String key, Set<String> value) {
		// A separate overload, because the Object version above has no branch for sets.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putStringSet(key, value);
		editor.commit();
	}

	public String getValue(String key, String defValue) {
		// Returns defValue when the key is absent. A key written as another type makes the
		// SharedPreferences getter throw ClassCastException.
		return preferences.getString(key, defValue);
	}

	public int getValue(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public boolean getValue(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public long getValue(String key, long defValue) {
		// This overload is chosen only when the default is a long such as 0L; a plain 0 picks the
		// int getter instead.
		return preferences.getLong(key, defValue);
	}
	
	public Set<String> getValue(String key, Set<String> defValue) {
		return preferences.getStringSet(key, defValue);
	}


}
