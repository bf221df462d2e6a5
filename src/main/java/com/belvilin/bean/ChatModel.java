package com.belvilin.bean;

/**
 * Chat connection of a live room: the socket.io room URL and the user's chat identity.
 */
public class ChatModel {

    private String roomUrl;
    private int userId;
    private String userName;
    private String userAvater;
    /** Live video id, used for the Polyv fallback. */
    private int video_id;

    public String getRoomUrl() {
        return roomUrl;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserAvater() {
        return userAvater;
    }

    public int getVideo_id() {
        return video_id;
    }
}
