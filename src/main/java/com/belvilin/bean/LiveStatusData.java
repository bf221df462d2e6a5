/*
 * Unwraps the data object of the live status response; no setters.
 */
package com.belvilin.bean;

/**
 * Wrapper {data: LiveStatusModel}.
 */
public class LiveStatusData {

    private LiveStatusModel data;

    public LiveStatusModel getData() {
        return data;
    }
}
