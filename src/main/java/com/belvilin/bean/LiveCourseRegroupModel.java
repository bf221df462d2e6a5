package com.belvilin.bean;

import java.util.List;

/**
 * UI grouping of the lessons of a live course: date range, lesson count and the lessons.
 */
public class LiveCourseRegroupModel {

    private String times;
    private String hours;
    private List<LiveCourseModel> liveCourseModel;

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public List<LiveCourseModel> getLiveCourseModel() {
        return liveCourseModel;
    }

    public void setLiveCourseModel(List<LiveCourseModel> liveCourseModel) {
        this.liveCourseModel = liveCourseModel;
    }
}
