package com.belvilin.app.core.chat.model;

/**
 * The user who left the chat room ("offline" event).
 */
public class UidModel {

    private String uid;
}
