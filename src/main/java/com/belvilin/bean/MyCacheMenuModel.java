/*
 * Wraps one Downloader with two UI flags for the cache list: whether the edit section shows and
 * whether the item is selected. Both flags start false, and the downloader stays null until it is
 * set.
 */
package com.belvilin.bean;

import com.belvilin.app.download.Downloader;

/**
 * 我的缓存列表model
 *
 */
public class MyCacheMenuModel {
	/**
	 * 是否显示当前部分
	 */
	private boolean isEdit;
	/**
	 * 是否全部被选中
	 */
	private boolean isSelect;
	/**
	 * 下载对象
	 */
	private Downloader downloader;

	public Downloader getDownloader() {
		return downloader;
	}

	public void setDownloader(Downloader downloader) {
		this.downloader = downloader;
	}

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

}
