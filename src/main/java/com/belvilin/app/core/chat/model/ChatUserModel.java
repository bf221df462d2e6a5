package com.belvilin.app.core.chat.model;

/**
 * A user who joined the chat room ("online" event).
 */
public class ChatUserModel {

    private String id;
    private String name;
    private String avator;
}
