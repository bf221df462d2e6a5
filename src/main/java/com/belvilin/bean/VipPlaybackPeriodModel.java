/*
 * VIP playback period flagged as a class, using its id and subject as period id and name.
 */
package com.belvilin.bean;

public class VipPlaybackPeriodModel extends BasePeriodModel {
    @Override
    public boolean isClass() {
        return true;
    }

    @Override
    public boolean isVip() {
        return true;
    }

    @Override
    public int getPeriodId() {
        return getId();
    }

    @Override
    public String getPeriodName() {
        return getSubject();
    }

    @Override
    public int compareTo(BasePeriodModel another) {
        // Returns 0 only when id, VIP flag and period name all match, otherwise 1; never a
        // negative value.
        return getId() == another.getId() && isVip() == another.isVip() && getPeriodName().equals(another.getPeriodName()) ? 0 : 1;
    }
}
