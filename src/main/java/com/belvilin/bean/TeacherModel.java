package com.belvilin.bean;

import java.io.Serializable;

/**
 * Teacher object nested in course JSON; only the name is shown.
 */
public class TeacherModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }
}
