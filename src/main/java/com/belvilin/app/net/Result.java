package com.belvilin.app.net;

/**
 * Failure carried by XSCallback.onCall: a message to show, or a status code
 * (404 = account not bound, -1 = no more pages). Success is reported as null.
 */
public class Result<T> {

    private int statusCode;
    private String content;

    public Result(int statusCode) {
        this.statusCode = statusCode;
    }

    public Result(String content) {
        this.content = content;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getContent() {
        return content;
    }
}
