/*
 * Forwards analytics calls to two statistics SDKs: Umeng, reached through UmengAnalysisTools, and
 * Baidu's StatService. initAnaly configures both SDKs once. Activities then call onAnalyResume and
 * onAnalyPause as a pair; this records session time in both SDKs and a Umeng page named after the
 * activity's simple class name. The separate page and event methods report to Umeng only. Two
 * boolean fields decide whether each SDK is called, and both start as true.
 */
package com.belvilin.analy;

import android.app.Activity;
import android.content.Context;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.belvilin.app.core.entity.Constants;

import java.util.Map;

public class AnalyManager {
	/**
	 * Created on the first getInstance call and shared by every later caller.
	 */
	private static AnalyManager instance = null;

	public static AnalyManager getInstance() {
		if (instance == null) 
			instance = new AnalyManager();
		return instance;
	}

	private boolean enable_umeng_statistics = true;
	private boolean enable_baidu_statistics = true;

	public void initAnaly(Context context) {
		// Turns off Umeng's automatic activity tracking, so pages are recorded only by the
		// explicit onPageStart and onPageEnd calls below.
		MobclickAgent.openActivityDurationTrack(false);
		// A return within 60000 ms (60 seconds) of leaving the app counts as the same Umeng
		// session.
		MobclickAgent.setSessionContinueMillis(60000);

		// 百度配置
		// 正式生成调用 false, 测试调用true
		StatService.setForTv(context, false);
		// Baidu debug output follows the app's own log flag.
		StatService.setDebugOn(Constants.LOG_DEBUG);
		// 延迟10秒，再将启动日志发送到服务器
		StatService.setLogSenderDelayed(10);
		// 30秒的session过期时间
		StatService.setSessionTimeOut(30);
	}

	public void onAnalyResume(Activity context) {
		if (enable_umeng_statistics){
			UmengAnalysisTools.onResume(context);
			// The page name is the activity's simple class name, for example "MainActivity", and
			// onAnalyPause ends a page under the same name.
			UmengAnalysisTools.onPageStart(context.getClass()
					.getSimpleName());
		}
		
		if (enable_baidu_statistics){
			StatService.onResume(context);
		}
	}

	public void onAnalyPause(Activity context) {
		if (enable_umeng_statistics) {
			UmengAnalysisTools.onPause(context);
			UmengAnalysisTools.onPageEnd(context.getClass()
					.getSimpleName());
		}
		
		if (enable_baidu_statistics){
			StatService.onPause(context);
		}
		
	}

	public void onAnalyPageStart(String page) {
		if (enable_umeng_statistics) {
			UmengAnalysisTools.onPageStart(page);
		}
	}

	public void onAnalyPageEnd(String page) {
		if (enable_umeng_statistics) {
			UmengAnalysisTools.onPageEnd(page);
		}
	}

	/**
	 * 
	 * @param c
	 * @param event_id
	 */
	public void EventThird(Context c, String event_id) {
		if (enable_umeng_statistics) {
			UmengAnalysisTools.onEvent(c, event_id);
		}
	}

	/**
	 * 
	 * @param c
	 * @param event_id
	 * @param map
	 *            例如：选择飞机商城SDK-选择飞机{aircraft_name:”魔漫精灵”}
	 */
	public void EventThird(Context c, String event_id, Map<String, String> map) {
		if (enable_umeng_statistics) {
			UmengAnalysisTools.onEvent(c, event_id, map);
		}
	}

	/**
	 * 
	 * @param c
	 * @param event_id
	 * @param label
	 *            测试事件 ，事件标签
	 */
	public void EventThird(Context c, String event_id, String label) {
		if (enable_umeng_statistics) {
			UmengAnalysisTools.onEvent(c, event_id, label);
		}
	}

	/**
	 * 
	 * @param c
	 * @param event_id
	 * @param duration
	 *            事件时长（毫秒）
	 */
	public void EventThird(Context c, String event_id, long duration) {
		if (enable_umeng_statistics) {
			// The long duration is narrowed to int, so durations above 2147483647 ms wrap around.
			UmengAnalysisTools.onEvent(c, event_id, (int) duration);
		}
	}
}
