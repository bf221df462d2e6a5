/*
 * Declares the HTTP operations the app issues, each taking a Context, a URL and a Callback for the
 * result. Shorter overloads leave out params or headers, and XSOkHttpClient forwards null for the
 * missing maps. Uploads send files keyed by form field name, and cancel takes a tag object.
 */
package com.belvilin.app.net;

import android.content.Context;

import com.belvilin.app.net.callback.Callback;

import java.io.File;
import java.util.Map;

public interface IHttpClient {

    void get(Context context, String url, Callback callback);

    void get(Context context, String url, Map<String, String> params, Callback callback);

    void get(Context context, String url, Map<String, String> params, Map<String, String> heads, Callback callback);

    void post(Context context, String url, Map<String, String> params, Callback callback);

    void post(Context context, String url, Map<String, String> params, Map<String, String> heads, Callback callback);

    void put(Context context, String url, Map<String, String> params, Callback callback);

    void put(Context context, String url, Map<String, String> params, Map<String, String> heads, Callback callback);

    void delete(Context context, String url, Map<String, String> params, Callback callback);

    void delete(Context context, String url, Map<String, String> params, Map<String, String> heads, Callback callback);

    /**
     * Each key is the form field name, and each value is the file sent under it.
     */
    void upload(Context context, String url, Map<String, File> files, Callback callback);

    void upload(Context context, String url, Map<String, File> files, Map<String, String> heads, Callback callback);

    void upload(Context context, String url, Map<String, File> files, Map<String, String> params, Map<String, String> heads, Callback callback);

    void download(Context context, String url, Callback callback);

    void download(Context context, String url, Map<String, String> heads, Callback callback);

    /**
     * XSOkHttpClient tags only its GET requests, using the Context passed to get.
     */
    void cancel(Object tag);


}
