package com.belvilin.bean;

/**
 * latestPeriod of SearchResultModel; same JSON shape as LatestPeriodModel.
 */
public class LatestPeroidModel extends LatestPeriodModel {

    private static final long serialVersionUID = 1L;
}
