/*
 * Maps three video quality levels, 1 to 3, to their display text and to a video's file size. It
 * keeps two stored choices in preferences, one for downloads and one for playback, and each
 * defaults to level 1 when unset. The setters clamp to 1..3 before saving. The numeric getters
 * turn any unknown stored value into 1, while the text getters return an empty string for it.
 */
package com.belvilin.utils;

import com.belvilin.app.core.XSApplication;
import com.belvilin.bean.PLVideoMsgModel;

public class DefinitionManager {
	/** 播放类型：流畅 */
	public final static int PLAY_TYPE_SPEED = 1;
	/** 播放类型：高清 */
	public final static int PLAY_TYPE_DEFINITION = 2;
	/** 播放类型：超清 */
	public final static int PLAY_TYPE_HIGH_DEFINITION = 3;
	
	/** 获取默认下载的视频播放类型文字 */
	public static String getCacheDefinitionText() {
		// Reads the download choice as stored, without normalizing, so an unknown stored value
		// gives empty text.
		int definitionType = PreferencesUtil.getInstance(XSApplication.getInstance()).getValue(PreferencesUtil.KEY_DEFINITION_TYPE_DOWNLOAD_VIDEO, DefinitionManager.PLAY_TYPE_SPEED);
		return getDefinitionText(definitionType);
	}
	
	/**
	 * Any value outside 1..3 gives an empty string; 0 or 4, for example, produce "".
	 */
	public static String getDefinitionText(int definition) {
		String definitionText = "";
		switch (definition) {
			case PLAY_TYPE_SPEED:
				definitionText = "流畅";
				break;
			case PLAY_TYPE_DEFINITION:
				definitionText = "高清";
				break;
			case PLAY_TYPE_HIGH_DEFINITION:
				definitionText = "超清";
				break;
			default:
				break;
		}
		return definitionText;
	}
	
	/** 获取默认下载的视频播放类型 */
	public static int getCacheDefinition() {
		int definitionType = PreferencesUtil.getInstance(XSApplication.getInstance()).getValue(PreferencesUtil.KEY_DEFINITION_TYPE_DOWNLOAD_VIDEO, DefinitionManager.PLAY_TYPE_SPEED);
		// Unlike the text getter, this normalizes, so a stored 7 is reported as level 1.
		return getDefinitionValue(definitionType);
	}
	
	/** 设置默认下载的视频播放类型 */
	public static void setCacheDefinition(int definition) {
		// Clamps out-of-range input, so 0 is saved as 1 and 5 as 3.
		if(definition < DefinitionManager.PLAY_TYPE_SPEED) {
			definition = DefinitionManager.PLAY_TYPE_SPEED;
		}
		if(definition > DefinitionManager.PLAY_TYPE_HIGH_DEFINITION) {
			definition = DefinitionManager.PLAY_TYPE_HIGH_DEFINITION;
		}
		PreferencesUtil.getInstance(XSApplication.getInstance()).setValue(PreferencesUtil.KEY_DEFINITION_TYPE_DOWNLOAD_VIDEO, definition);
	}
	
	/** 根据默认下载类型、获取视频大小 */
	public static long getCacheDefinitionFileSize(PLVideoMsgModel itemModel) {
		int definitionType = getCacheDefinition();
		return getDefinitionFileSize(definitionType, itemModel);
	}
	
	/** 根据指定播放类型，获取视频播放大小 */
	public static long getDefinitionFileSize(int definition, PLVideoMsgModel itemModel) {
		// A null model gives a size of 0.
		long fileSize = 0;
		if(itemModel == null) {
			return fileSize;
		}
		if(definition == PLAY_TYPE_SPEED) {
			fileSize = itemModel.getFilesize1();
		}
		else if(definition == PLAY_TYPE_DEFINITION) {
			fileSize = itemModel.getFilesize2();
		}
		else if(definition == PLAY_TYPE_HIGH_DEFINITION) {
			fileSize = itemModel.getFilesize3();
		}
		else {
			// Unknown levels fall back to the level-1 size.
			fileSize = itemModel.getFilesize1();
		}
		return fileSize;
	}
	
	/** 获取默认播放的视频播放类型文字 */
	public static String getPlayDefinitionText() {
		// Reads the playback choice, which is kept under its own key, separate from the download
		// choice.
		int definitionType = PreferencesUtil.getInstance(XSApplication.getInstance()).getValue(PreferencesUtil.KEY_SET_DEFINITION, DefinitionManager.PLAY_TYPE_SPEED);
		return getDefinitionText(definitionType);
	}
	
	/** 获取默认播放的视频播放类型 */
	public static int getPlayDefinition() {
		int definitionType = PreferencesUtil.getInstance(XSApplication.getInstance()).getValue(PreferencesUtil.KEY_SET_DEFINITION, DefinitionManager.PLAY_TYPE_SPEED);
		return getDefinitionValue(definitionType);
	}
	
	/** 设置默认播放的视频播放类型 */
	public static void setPlayDefinition(int definition) {
		// Same clamping as the download setter: 0 becomes 1 and 5 becomes 3.
		if(definition < DefinitionManager.PLAY_TYPE_SPEED) {
			definition = DefinitionManager.PLAY_TYPE_SPEED;
		}
		if(definition > DefinitionManager.PLAY_TYPE_HIGH_DEFINITION) {
			definition = DefinitionManager.PLAY_TYPE_HIGH_DEFINITION;
		}
		PreferencesUtil.getInstance(XSApplication.getInstance()).setValue(PreferencesUtil.KEY_SET_DEFINITION, definition);
	}
	
	/** 根据传递的值，获取视频播放类型 */
	private static int getDefinitionValue(int definitionTypeValue) {
		// Starts at level 1, so every value other than 2 and 3 maps to it.
		int definitionType = DefinitionManager.PLAY_TYPE_SPEED;
		switch (definitionTypeValue) {
			case PLAY_TYPE_DEFINITION:
				definitionType = PLAY_TYPE_DEFINITION;
				break;
			case PLAY_TYPE_HIGH_DEFINITION:
				definitionType = PLAY_TYPE_HIGH_DEFINITION;
				break;
			default:
				break;
		}
		return definitionType;
	}
}
