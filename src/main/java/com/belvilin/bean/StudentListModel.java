package com.belvilin.bean;

/**
 * A student of a live course; created_dt is the join time in epoch seconds.
 */
public class StudentListModel {

    private String avatar;
    private String user_name;
    private String created_dt;

    public String getAvatar() {
        return avatar;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getCreated_dt() {
        return created_dt;
    }
}
