/*
 * Period model flagged as both a VIP and a class, taking its period id from getId and its name
 * from getSubject.
 */
package com.belvilin.bean;

public class VipClassInnerModel extends BasePeriodModel {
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
        return 0;
    }
}
