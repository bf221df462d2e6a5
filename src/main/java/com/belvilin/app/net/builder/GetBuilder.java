package com.belvilin.app.net.builder;

import com.belvilin.app.net.request.RequestCall;

/**
 * GET request; the query is part of the url.
 */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    @Override
    public RequestCall build() {
        return new RequestCall(newRequestBuilder().get().build());
    }
}
