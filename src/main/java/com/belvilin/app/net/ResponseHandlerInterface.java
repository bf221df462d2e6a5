package com.belvilin.app.net;

import okhttp3.Headers;
import okhttp3.Response;

public interface ResponseHandlerInterface {

    //called when the request is started
    void sendStartMessage();

    //called when the request is finished, after either success of failure
    void sendFinishMessage();

    //called when someone tries to cancel the request
    void sendCancelMessage();

    /**
     * Called when a request succeeds with a valid HTTP response code
     */
    void sendSuccessMessage(int statusCode, Headers headers, Response response);

    /**
     * Reports both the HTTP status and a separate app-level status code, and passes the raw
     * response through for callers that need it.
     */
    void sendFailureMessage(int statusCode, int appStatusCode, Headers headers, String string, Throwable throwable, Response originalResponse);

}
