/*
 * Holds a list of CourseClassModel entries plus a separate current entry; nothing checks that
 * current is one of the items.
 */
package com.belvilin.bean;

import java.util.List;

public class CourseClassListModel {
	private CourseClassModel current;
	private List<CourseClassModel> items;

	public CourseClassModel getCurrent() {
		return current;
	}

	public void setCurrent(CourseClassModel current) {
		this.current = current;
	}

	public List<CourseClassModel> getItems() {
		return items;
	}

	public void setItems(List<CourseClassModel> items) {
		this.items = items;
	}
}
