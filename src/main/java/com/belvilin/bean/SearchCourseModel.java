/*
 * Wraps a search's course entries; getResult returns the stored list itself, which is null until
 * set.
 */
package com.belvilin.bean;

import java.util.List;

public class SearchCourseModel {
    private List<SearchClassModel> result;

    public List<SearchClassModel> getResult() {
        return result;
    }

    public void setResult(List<SearchClassModel> result) {
        this.result = result;
    }
}
