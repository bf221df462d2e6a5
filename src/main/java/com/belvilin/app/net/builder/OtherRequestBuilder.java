/*
 * Makes a request whose HTTP method is fixed when the builder is created, with an optional body
 * from requestBody, and wraps it in a RequestCall.
 */
package com.belvilin.app.net.builder;

import com.belvilin.app.net.request.RequestCall;

import okhttp3.RequestBody;

/**
 * PUT or DELETE request with the body given by requestBody.
 */
public class OtherRequestBuilder extends OkHttpRequestBuilder<OtherRequestBuilder> {
    private final String method;
    private RequestBody requestBody;

    public OtherRequestBuilder(String method) {
        this.method = method;
    }

    public OtherRequestBuilder requestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    @Override
    public RequestCall build() {
        // OkHttp's method() rejects a null body for PUT, so a PUT needs requestBody before build;
        // DELETE accepts null.
        return new RequestCall(newRequestBuilder().method(method, requestBody).build());
    }
}
