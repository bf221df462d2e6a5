/*
 * Lets a request builder take parameters as a whole map or one key-value pair.
 */
package com.belvilin.app.net.builder;

import java.util.Map;

public interface HasParamsable
{
	public abstract OkHttpRequestBuilder params(Map<String, String> params);

	public abstract OkHttpRequestBuilder addParams(String key, String val);
}
