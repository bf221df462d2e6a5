/*
 * Course detail for an open course: it adds the latest OpenPeriodModel and always reports isVip as
 * false.
 */
package com.belvilin.bean;

public class OpenCourseDetailModel extends BaseCourseDetailModel {
    private OpenPeriodModel latestPeriod;

    public OpenPeriodModel getLatestPeriod() {
        return latestPeriod;
    }

    public void setLatestPeriod(OpenPeriodModel latestPeriod) {
        this.latestPeriod = latestPeriod;
    }

    @Override
    public boolean isVip() {
        return false;
    }
}
