package com.belvilin.bean;

/**
 * Flowers of a live room. result 1 = accepted; otherwise time is the seconds left to wait.
 */
public class FlowersModel {

    private int flowers;
    private int result;
    private int time;

    public int getFlowers() {
        return flowers;
    }

    public int getResult() {
        return result;
    }

    public int getTime() {
        return time;
    }
}
