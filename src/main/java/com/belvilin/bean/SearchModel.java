/*
 * Top of the search result chain: course, then its result list, and either may be null.
 */
package com.belvilin.bean;

public class SearchModel {
    private SearchCourseModel course;

    public SearchCourseModel getCourse() {
        return course;
    }

    public void setCourse(SearchCourseModel course) {
        this.course = course;
    }
}
