/*
 * Read-only holder of one of the user's courses: id, name, cover, completion flag, progress and
 * the nested newest-period object.
 */
package com.belvilin.bean;

/**
 * One of the user's courses. is_complete 1 = all periods published.
 */
public class MySubjectModel {

    private int id;
    private String name;
    private String cover_url;
    private int is_complete;
    private int progress;
    /**
     * An object field stays null unless the response sets it, so check it before calling
     * getPeriod_order.
     */
    private LatestPeriodModel latestPeriod;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCover_url() {
        return cover_url;
    }

    public int getIs_complete() {
        return is_complete;
    }

    public int getProgress() {
        return progress;
    }

    public LatestPeriodModel getLatestPeriod() {
        return latestPeriod;
    }
}
