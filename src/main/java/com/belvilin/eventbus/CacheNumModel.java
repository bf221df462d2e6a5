package com.belvilin.eventbus;

/**
 * EventBus event: number of selected cache items and the total shown.
 */
public class CacheNumModel {

    private int current;
    private int total;

    public CacheNumModel(int current, int total) {
        this.current = current;
        this.total = total;
    }

    public int getCurrent() {
        return current;
    }

    public int getTotal() {
        return total;
    }
}
