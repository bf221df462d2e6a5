/*
 * Read-only holder of an open live course's detail: course name, info text and cover, then the
 * teacher's name, picture and introduction.
 */
package com.belvilin.bean;

/**
 * Detail of an open live course.
 */
public class LiveOpenDetailsModel {

    private String name;
    private String course_info;
    private String image_url;
    private String teacher_name;
    /**
     * teacher_image is a separate URL from the course cover in image_url.
     */
    private String teacher_image;
    private String teacher_intro;

    public String getName() {
        return name;
    }

    public String getCourse_info() {
        return course_info;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public String getTeacher_image() {
        return teacher_image;
    }

    public String getTeacher_intro() {
        return teacher_intro;
    }
}
