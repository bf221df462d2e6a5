package com.belvilin.bean;

/**
 * Wrapper {data: CourseClassListModel} of the classes of a course.
 */
public class CourseClassDataModel {

    private CourseClassListModel data;

    public CourseClassListModel getData() {
        return data;
    }
}
