/*
 * Unwraps the data object of the open live course detail response.
 */
package com.belvilin.bean;

/**
 * Wrapper {data: LiveOpenDetailsModel}.
 */
public class LiveOpenDetailData {

    private LiveOpenDetailsModel data;

    public LiveOpenDetailsModel getData() {
        return data;
    }
}
