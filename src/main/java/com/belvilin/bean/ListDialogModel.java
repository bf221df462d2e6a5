/*
 * Holds one entry of a list dialog: a title, a typed value, a selection flag and optional path
 * fields for entries that stand for a path.
 */
package com.belvilin.bean;

public class ListDialogModel<T> {
	private String path;
	private String title;
	private boolean isCahcePath;
	private String pathName;
	private boolean selectStatus = false;
	private T values;

	public ListDialogModel() {
	}

	public ListDialogModel(String title, T value) {
		this.title = title;
		this.values = value;
	}

	public String getPathName() {
		return pathName;
	}

	public void setPathName(String pathName) {
		this.pathName = pathName;
	}

	public boolean isCahcePath() {
		return isCahcePath;
	}

	public void setCahcePath(boolean isCahcePath) {
		this.isCahcePath = isCahcePath;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isSelectStatus() {
		return selectStatus;
	}

	/**
	 * Returns this so calls chain: new ListDialogModel<>("a", v).setSelectStatus(true) yields the
	 * same object, now selected. setValues works the same way.
	 */
	public ListDialogModel<T> setSelectStatus(boolean selectStatus) {
		this.selectStatus = selectStatus;
        return this;
	}

	public T getValues() {
		return values;
	}

	public ListDialogModel<T> setValues(T values) {
		this.values = values;
        return this;
	}

}
