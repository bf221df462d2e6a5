package com.belvilin.app.net.callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Request callback. parseNetworkResponse runs on the OkHttp worker thread for every answer,
 * whatever its status code; onResponse, onError and onAfter are posted to the main thread,
 * onAfter always last.
 */
public abstract class Callback<T> {

    /**
     * Returns the value handed to onResponse. Null means the callback reported the failure
     * itself, so onResponse is not called.
     */
    public abstract T parseNetworkResponse(Call call, Response response) throws IOException;

    /**
     * statusCode is the HTTP code, or 0 when no answer arrived.
     */
    public abstract void onError(Call call, String errorMsg, int statusCode);

    public abstract void onResponse(T response, int statusCode);

    public void onAfter() {
    }
}
