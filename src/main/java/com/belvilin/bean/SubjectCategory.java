/*
 * Holder of one course category; the id is read-only and only the name can be changed.
 */
package com.belvilin.bean;

/**
 * Category of the user's courses.
 */
public class SubjectCategory {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
