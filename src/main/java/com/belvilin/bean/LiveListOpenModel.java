/*
 * Read-only holder of one signed-up open live course: names, teacher, subject, lesson count,
 * cover, time strings and status, with no setters, so values stay as the fields were filled.
 */
package com.belvilin.bean;

/**
 * An open live course the user signed up for. status 1/2/3 is the group key.
 */
public class LiveListOpenModel {

    private int course_id;
    private String name;
    private String teacher_name;
    /**
     * start_time and the start_dt/end_dt pair are separate string fields, all kept unparsed.
     */
    private String start_time;
    private String subject;
    private int course_count;
    private String start_dt;
    private String end_dt;
    /**
     * image_url is the cover address as sent; nothing here checks it.
     */
    private String image_url;
    private int status;

    public int getCourse_id() {
        return course_id;
    }

    public String getName() {
        return name;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getSubject() {
        return subject;
    }

    public int getCourse_count() {
        return course_count;
    }

    public String getStart_dt() {
        return start_dt;
    }

    public String getEnd_dt() {
        return end_dt;
    }

    public String getImage_url() {
        return image_url;
    }

    public int getStatus() {
        return status;
    }
}
