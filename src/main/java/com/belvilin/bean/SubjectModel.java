package com.belvilin.bean;

import java.io.Serializable;

/**
 * Common course fields of a search hit (SearchClassModel adds the rest).
 */
public class SubjectModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private int studentCount;
    private TeacherModel teacher;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public TeacherModel getTeacher() {
        return teacher;
    }
}
