/*
 * Holds a live session's status, rtmp address, channel and play_method through direct accessors,
 * plus two static strings, "rtmp" and "polyv", that belong to the class and are shared by every
 * instance rather than stored per object.
 */
package com.belvilin.bean;

public class TencentLiveModel {
	public static String tencent = "rtmp";
	public static String polyv = "polyv";
	private int status;
	private String rtmp;
	private String channel;
	private String play_method;
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getRtmp() {
		return rtmp;
	}
	public void setRtmp(String rtmp) {
		this.rtmp = rtmp;
	}
	public String getChannel() {
		return channel;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}
	public String getPlay_method() {
		return play_method;
	}
	public void setPlay_method(String play_method) {
		this.play_method = play_method;
	}

}
