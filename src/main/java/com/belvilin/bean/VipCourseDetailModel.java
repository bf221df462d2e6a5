/*
 * VIP course detail model that carries a list of trial periods and a latest period, both as
 * VipPeriodModel values, through plain accessors.
 */
package com.belvilin.bean;

import java.util.List;

public class VipCourseDetailModel extends BaseCourseDetailModel {
    /**
     * Stays null until setFreePeriods is called, so readers handle null.
     */
    private List<VipPeriodModel> freePeriods;
    private VipPeriodModel latestPeriod;

    /**
     * 获取试听节数
     */
    public List<VipPeriodModel> getFreePeriods() {
        return freePeriods;
    }

    public void setFreePeriods(List<VipPeriodModel> freePeriods) {
        this.freePeriods = freePeriods;
    }

    /**
     * 获取当前节数
     */
    public VipPeriodModel getLatestPeriod() {
        return latestPeriod;
    }

    public void setLatestPeriod(VipPeriodModel latestPeriod) {
        this.latestPeriod = latestPeriod;
    }

    @Override
    public boolean isVip() {
        return true;
    }
}
