package com.belvilin.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Wrapper {data: [LiveListModel]} of the live list; cached with Java serialization.
 */
public class LiveListData implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<LiveListModel> data;

    public List<LiveListModel> getData() {
        return data;
    }
}
