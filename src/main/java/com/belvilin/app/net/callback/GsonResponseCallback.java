/*
 * Turns an OkHttp response body into the type T given by the subclass and passes it on to
 * onSuccess or onFailure. The constructor resolves T once through reflection. parseNetworkResponse
 * then returns the raw text when T is String, or a Gson-parsed object otherwise. Read and parse
 * failures are posted to onFailure through the shared client's delivery, after first trying to
 * pull a message out of an error body.
 */
package com.belvilin.app.net.callback;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.belvilin.app.net.BaseOkHttpClient;
import com.belvilin.bean.ErrorResponse;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * GSON数据解析接口
 */
public abstract class GsonResponseCallback<T> extends Callback
{
	public GsonResponseCallback()
	{
		// Resolved once per instance, so an anonymous subclass such as new
		// GsonResponseCallback<Foo>(){} yields Foo.
		mType = getSuperclassTypeParameter(getClass());
	}

	/**
	 * Takes the first type argument of the runtime class's direct superclass, and throws if that
	 * superclass carries no type arguments.
	 */
	static Type getSuperclassTypeParameter(Class<?> subclass)
	{
		Type superclass = subclass.getGenericSuperclass();
		if (superclass instanceof Class)
		{
			throw new RuntimeException("Missing type parameter.");
		}
		ParameterizedType parameterized = (ParameterizedType) superclass;
		return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
	}

	private Type mType;

	@Override
	public T parseNetworkResponse(Call call, Response response)
			throws IOException
	{
		String string = null;
		T rep = null;
		try
		{
			// If the body cannot be read, a failure callback is posted with the exception message
			// and null is returned.
			string = response.body().string();
		} catch (Exception e)
		{
			sendFailResultCallback(call, e.getMessage(), response.code());
			return rep;
		}
		// An empty body is accepted as-is only for String. For any other type dealError runs with
		// the fixed read-failure message; Gson yields null for empty input, so that fixed message
		// is what reaches onFailure.
		if (TextUtils.isEmpty(string))
		{
			if (mType == String.class)
			{
				rep = (T) string;
			} else
			{
				dealError(string, call, "读取数据失败", response.code());
			}
			return rep;
		} else
		{
			if (mType == String.class)
			{
				rep = (T) string;
			} else
			{
				try
				{
					rep = new Gson().fromJson(string, mType);
					return rep;
				} catch (Exception e)
				{
					dealError(string, call, e.getMessage(), response.code());
					return rep;
				}
			}
		}
		return rep;
	}

	@Override
	public void onError(Call call, String errorMsg, int statusCode)
	{
		onFailure(call, errorMsg, statusCode);
	}

	private void sendFailResultCallback(final Call call, final String msg, final int statusCode)
	{
		BaseOkHttpClient.getInstance().getDelivery().post(new Runnable()
		{
			@Override
			public void run()
			{
				onFailure(call, msg, statusCode);
			}
		});
	}

	@Override
	public void onResponse(Object response, int statusCode)
	{
		onSuccess((T) response, statusCode);
	}

	/**
	 *
	 * Gson解析json字符串
	 */
	private void dealError(String string, Call call, String errorMsg, int code)
	{
		// A null body string posts no failure callback at all; any exception from parsing,
		// including one thrown in dealErrorObject, is reported with its own message.
		if (string != null)
		{
			try
			{
				Object errorObject = new Gson().fromJson(string, Object.class);
				dealErrorObject(errorObject, call, errorMsg, string, code);
			} catch (Exception e)
			{
				sendFailResultCallback(call, e.getMessage(), code);
			}
		}
	}

	private void dealErrorObject(Object errorObject, Call call, String errorMsg, String string, int code)
	{
		// Gson maps a JSON array to ArrayList when the target is Object, so an array body reports
		// its first element's message: for example [{"message":"x"}] reports x.
		if (errorObject instanceof ArrayList)
		{
			List<ErrorResponse> errorResponse = new Gson().fromJson(string, new TypeToken<List<ErrorResponse>>()
			{
			}.getType());
			if (errorResponse != null && errorResponse.size() > 0)
			{
				sendFailResultCallback(call, errorResponse.get(0).message, code);
			} else
			{
				sendFailResultCallback(call, errorMsg, code);
			}
		} else
		{
			ErrorResponse errorResponse = new Gson().fromJson(string, ErrorResponse.class);
			if (errorResponse != null)
			{
				sendFailResultCallback(call, errorResponse.message, code);
			} else
			{
				sendFailResultCallback(call, errorMsg, code);
			}
		}
	}

	public abstract void onSuccess(T response, int statusCode);

	public abstract void onFailure(Call call, String errorMsg, int statusCode);
}
