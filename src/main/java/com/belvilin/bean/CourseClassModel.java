/*
 * Mutable holder of one course class; ChoseClassAdapter shows desc as the row text and matches id
 * against the selected id.
 */
package com.belvilin.bean;

/**
 * One class of a course.
 */
public class CourseClassModel {

    private int id;
    private String desc;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
