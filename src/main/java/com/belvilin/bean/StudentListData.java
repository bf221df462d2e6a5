/*
 * Unwraps the data array of the student list response; no setters.
 */
package com.belvilin.bean;

import java.util.List;

/**
 * Wrapper {data: [StudentListModel]}.
 */
public class StudentListData {

    private List<StudentListModel> data;

    public List<StudentListModel> getData() {
        return data;
    }
}
