package com.belvilin.bean;

import java.io.Serializable;

/**
 * Course category; the list is cached with Java serialization.
 */
public class CategoryModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
