package com.belvilin.bean;

import java.io.Serializable;

/**
 * VIP course tag; the list is cached with Java serialization.
 */
public class VipTagsModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private int tag_id;
    private String name;

    public int getTag_id() {
        return tag_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
