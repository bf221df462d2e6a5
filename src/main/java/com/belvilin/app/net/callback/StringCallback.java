/*
 * Callback whose result is the whole response body read as one string, with no parsing.
 */
package com.belvilin.app.net.callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 请求数据字符串
 */
public abstract class StringCallback extends Callback<String>
{
	@Override
	public String parseNetworkResponse(Call call, Response response)
			throws IOException
	{
		return response.body().string();
	}
}
