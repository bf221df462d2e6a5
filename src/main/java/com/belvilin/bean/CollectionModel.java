package com.belvilin.bean;

/**
 * Favourite status of a course: 1 = add/remove succeeded, above 0 = collected.
 */
public class CollectionModel {

    private int status;

    public int getStatus() {
        return status;
    }
}
