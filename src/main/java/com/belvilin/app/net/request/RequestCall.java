/*
 * Wraps one built Request with optional per-call timeouts and runs it asynchronously on the shared
 * BaseOkHttpClient. The OkHttp worker thread calls the Callback's parseNetworkResponse. Its
 * outcome, and onAfter, are posted to the main thread through the client's delivery Handler, and
 * the looper runs them in the order they were posted.
 */
package com.belvilin.app.net.request;

import android.os.Handler;

import com.belvilin.app.net.BaseOkHttpClient;
import com.belvilin.app.net.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A built request with optional timeouts (ms); execute sends it asynchronously.
 */
public class RequestCall {
    private final Request request;
    /**
     * 0, the default, means the shared client's own timeout is used.
     */
    private long connTimeOut;
    private long readTimeOut;
    private long writeTimeOut;

    public RequestCall(Request request) {
        this.request = request;
    }

    public RequestCall connTimeOut(long connTimeOut) {
        this.connTimeOut = connTimeOut;
        return this;
    }

    public RequestCall readTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
        return this;
    }

    public RequestCall writeTimeOut(long writeTimeOut) {
        this.writeTimeOut = writeTimeOut;
        return this;
    }

    /**
     * Every answer, whatever its code, goes to callback.parseNetworkResponse on the worker
     * thread; a non-null result is posted to onResponse, an exception to onError. A transport
     * failure is posted to onError with code 0. onAfter is posted last in every case.
     */
    public void execute(final Callback callback) {
        // The no-argument getInstance needs getInstance(Context) to have run already.
        BaseOkHttpClient client = BaseOkHttpClient.getInstance();
        final Handler delivery = client.getDelivery();
        OkHttpClient okHttpClient = client.getOkHttpClient();
        // A derived client is built only when some timeout is set; OkHttp's newBuilder shares the
        // original client's connection pool and dispatcher.
        if (connTimeOut > 0 || readTimeOut > 0 || writeTimeOut > 0) {
            OkHttpClient.Builder builder = okHttpClient.newBuilder();
            if (connTimeOut > 0) {
                builder.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
            }
            if (readTimeOut > 0) {
                builder.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
            }
            if (writeTimeOut > 0) {
                builder.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
            }
            okHttpClient = builder.build();
        }
        // enqueue returns at once; both handlers below run on an OkHttp dispatcher thread.
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Code 0 tells onError that no HTTP answer arrived.
                sendError(delivery, callback, call, e.getMessage(), 0);
                sendAfter(delivery, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                try {
                    Object result = callback.parseNetworkResponse(call, response);
                    // A null result skips onResponse, so only onAfter follows.
                    if (result != null) {
                        sendResponse(delivery, callback, result, code);
                    }
                } catch (Exception e) {
                    // Uses the exception's message along with the real HTTP code, which can be a
                    // success code when parsing threw.
                    sendError(delivery, callback, call, e.getMessage(), code);
                } finally {
                    // The response is closed here, so the parser must finish reading the body
                    // before it returns.
                    response.close();
                    // Posted after any onResponse or onError, so onAfter runs last on the main
                    // looper.
                    sendAfter(delivery, callback);
                }
            }
        });
    }

    private static void sendError(Handler delivery, final Callback callback, final Call call, final String msg, final int code) {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, msg, code);
            }
        });
    }

    private static void sendResponse(Handler delivery, final Callback callback, final Object result, final int code) {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(result, code);
            }
        });
    }

    private static void sendAfter(Handler delivery, final Callback callback) {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onAfter();
            }
        });
    }
}
