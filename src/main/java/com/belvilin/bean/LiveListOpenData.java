package com.belvilin.bean;

import java.util.List;

/**
 * Wrapper of the open live courses the user signed up for.
 */
public class LiveListOpenData {

    private List<LiveListOpenModel> liveListOpenModels;

    public List<LiveListOpenModel> getLiveListOpenModels() {
        return liveListOpenModels;
    }
}
