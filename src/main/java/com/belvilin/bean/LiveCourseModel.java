package com.belvilin.bean;

/**
 * One lesson of an open live course. live_status 1 = live, 2 = not yet, 3 = ended; times are
 * epoch seconds.
 */
public class LiveCourseModel {

    private int course_id;
    private String subject;
    private int live_status;
    private String start_time;
    private String end_time;

    public int getCourse_id() {
        return course_id;
    }

    public String getSubject() {
        return subject;
    }

    public int getLive_status() {
        return live_status;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }
}
