/*
 * Mutable holder pairing one status value with the user's open live courses that share it, so each
 * status can be shown as one group; both fields have setters so groups are built in code.
 */
package com.belvilin.bean;

import java.util.List;

/**
 * UI grouping of the user's open live courses by status.
 */
public class LiveListOpenGroupModel {

    private int status;
    private List<LiveListOpenModel> liveListOpenModels;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<LiveListOpenModel> getLiveListOpenModels() {
        return liveListOpenModels;
    }

    public void setLiveListOpenModels(List<LiveListOpenModel> liveListOpenModels) {
        this.liveListOpenModels = liveListOpenModels;
    }
}
