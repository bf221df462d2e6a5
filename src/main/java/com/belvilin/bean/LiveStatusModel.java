package com.belvilin.bean;

/**
 * 直播课开播状态 model 直播列表item 的直播状态
 *
 *
 */
public class LiveStatusModel {

	/**
	 * live_status 返回字段 0 未开始 1 开始 2 结束
	 */
	/** course_id 直播直播课id */
	private int course_id;
	/** live_status 直播课开播状态 */
	private int live_status;
	/** msg 本条直播的消息 */
	private String msg;

	public int getCourse_id() {
		return course_id;
	}

	public void setCourse_id(int course_id) {
		this.course_id = course_id;
	}

	/**
	 * Other values are not rejected. The unset default 0 reads as not started.
	 */
	public int getLive_status() {
		return live_status;
	}

	public void setLive_status(int live_status) {
		this.live_status = live_status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}
