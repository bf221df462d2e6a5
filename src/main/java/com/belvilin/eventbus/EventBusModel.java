/*
 * Carries a single message string, fixed at construction and read back.
 */
package com.belvilin.eventbus;

public class EventBusModel {

    private String msg;

    public EventBusModel(String msg) {
       this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

}
