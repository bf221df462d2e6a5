package com.belvilin.bean;

import java.io.Serializable;

/**
 * The latestPeriod object of a course: number of the newest period.
 */
public class LatestPeriodModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private int period_order;

    public int getPeriod_order() {
        return period_order;
    }
}
