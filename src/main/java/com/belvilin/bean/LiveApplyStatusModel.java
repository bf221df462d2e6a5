package com.belvilin.bean;

/**
 * Sign-up status for an open live course: -1/0 not signed up, 1/2 signed up.
 */
public class LiveApplyStatusModel {

    private int status;

    public int getStatus() {
        return status;
    }
}
