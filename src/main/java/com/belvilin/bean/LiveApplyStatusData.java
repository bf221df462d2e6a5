/*
 * Unwraps the data object of the sign-up status response; no setters.
 */
package com.belvilin.bean;

/**
 * Wrapper {data: LiveApplyStatusModel}.
 */
public class LiveApplyStatusData {

    private LiveApplyStatusModel data;

    public LiveApplyStatusModel getData() {
        return data;
    }
}
