/*
 * Groups Downloader objects under one top-level heading with an id and a title, for a two-level
 * list.
 */
package com.belvilin.bean;

import com.belvilin.app.download.Downloader;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title ExpandableDownloaderModel
 */
public class ExpandableDownloaderModel
{
	/**
	 * 判断一级类id,是课程还是公开课id
	 */
	private int classId;
	/**
	 * 一级目录title名称
	 */
	private String title;
	/**
	 * 下载数据模型类
	 */
	private List<Downloader> downloaderList = new ArrayList<Downloader>();

	public int getClassId()
	{
		return classId;
	}

	public void setClassId(int classId)
	{
		this.classId = classId;
	}

	/**
	 * Returns the live list, not a copy, so adding to it changes this group; it starts empty, but
	 * setDownloaderList may replace it with null.
	 */
	public List<Downloader> getDownloaderList()
	{
		return downloaderList;
	}

	public void setDownloaderList(List<Downloader> downloaderList)
	{
		this.downloaderList = downloaderList;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

}
