package com.belvilin.bean;

import java.util.List;

/**
 * Wrapper {data: [LiveCourseModel]}: the schedule of an open live course.
 */
public class LiveCourseData {

    private List<LiveCourseModel> data;

    public List<LiveCourseModel> getData() {
        return data;
    }
}
