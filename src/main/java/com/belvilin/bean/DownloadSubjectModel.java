/*
 * Describes one course in the cache list: its id, name, type and cover, the Downloader items under
 * it, a running total of cached video size, and edit and selection flags for the UI.
 */
package com.belvilin.bean;

import com.belvilin.app.download.Downloader;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存列表model
 *
 */
public class DownloadSubjectModel {
	/**
	 * 是否显示当前部分
	 */
	private boolean isEdit;
	/**
	 * 是否全部被选中
	 */
	private boolean isSelect;
	/**
	 * 课程id
	 */
	private int courseId;
	/**
	 * 课程名称
	 */
	private String courseName;
	/**
	 * 课程缓存视频大小
	 */
	private long videoSize;
	/**
	 * 课程Type
	 */
	private int courseType;
	/**
	 * 课程封面
	 */
	private String courseCover;
	/**
	 * 缓存对象下载数据模型集合
	 */
	private List<Downloader> list = new ArrayList<Downloader>();

	public boolean isEdit() {
		return isEdit;
	}

	public void setIsEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public int getCourseType() {
		return courseType;
	}

	public void setCourseType(int courseType) {
		this.courseType = courseType;
	}

	public long getVideoSize() {
		return videoSize;
	}

	/**
	 * Adds to the stored total instead of replacing it: calling it with 100 and then 250 leaves
	 * getVideoSize at 350, and only a new instance starts again from 0.
	 */
	public void setVideoSize(long videoSize) {
		this.videoSize += videoSize;
	}

	public String getCourseCover() {
		return courseCover;
	}

	public void setCourseCover(String courseCover) {
		this.courseCover = courseCover;
	}

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	/**
	 * Returns the live list, not a copy, so callers that add Downloaders change this model
	 * directly.
	 */
	public List<Downloader> getList() {
		return list;
	}

	public void setList(List<Downloader> list) {
		this.list = list;
	}

}
