package com.belvilin.bean;

/**
 * A user present in a live chat room.
 */
public class RoomUserModel {

    private String id;

    public String getId() {
        return id;
    }
}
