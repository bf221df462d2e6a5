/*
 * Implements IHttpClient on request builders obtained from BaseOkHttpClient.getInstance(context):
 * each request overload narrows down to a private build method for its verb, which fills a builder
 * and executes it with the caller's Callback. GET encodes params into the URL query; POST and
 * upload add them as form params, with upload also attaching files; PUT and DELETE send them as a
 * form-encoded body. Every build method runs buildHeaders, which adds Accept, Connection and
 * User-Agent before the caller's headers. Only GET sets the timeouts and tags the request with the
 * Context.
 */
package com.belvilin.app.net;

import android.content.Context;
import android.net.Uri;

import com.belvilin.app.core.XSApplication;
import com.belvilin.app.net.builder.GetBuilder;
import com.belvilin.app.net.builder.OkHttpRequestBuilder;
import com.belvilin.app.net.builder.OtherRequestBuilder;
import com.belvilin.app.net.builder.PostFormBuilder;
import com.belvilin.app.net.callback.Callback;
import com.belvilin.utils.AndroidUtils;

import java.io.File;
import java.util.Map;

import okhttp3.FormBody;

/**
 * 网络请求类
 */
public class XSOkHttpClient implements IHttpClient {

    /**
     * In milliseconds, so 10 * 1000 is 10 seconds; used for connect, read and write, on GET
     * requests only.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 10 * 1000;


    /**
     * Passes null params and heads; the null checks further down skip both.
     */
    @Override
    public void get(Context context, String url, Callback callback) {
        get(context, url, null, callback);
    }

    @Override
    public void get(Context context, String url, Map<String, String> params, Callback callback) {
        get(context, url, params, null, callback);
    }

    @Override
    public void get(Context context, String url, Map<String, String> params, Map<String, String> heads, Callback callback) {
        buildGetRequest(context, url, params, heads, callback);
    }

    /**
     * Passes null heads, so buildHeaders adds only the fixed headers.
     */
    @Override
    public void post(Context context, String url, Map<String, String> params, Callback callback) {
        post(context, url, params, null, callback);
    }

    @Override
    public void post(Context context, String url, Map<String, String> params, Map<String, String> heads, Callback callback) {
        buildPostRequest(context, url, params, heads, callback);
    }

    /**
     * Passes null heads, so only the fixed headers are sent along with the form body.
     */
    @Override
    public void put(Context context, String url, Map<String, String> params, Callback callback) {
        put(context, url, params, null, callback);
    }

    @Override
    public void put(Context context, String url, Map<String, String> params, Map<String, String> heads, Callback callback) {
        buildPutRequest(context, url, params, heads, callback);
    }

    @Override
    public void delete(Context context, String url, Map<String, String> params, Callback callback) {
        delete(context, url, params, null, callback);
    }

    @Override
    public void delete(Context context, String url, Map<String, String> params, Map<String, String> heads, Callback callback) {
        buildDeleteRequest(context, url, params, heads, callback);
    }

    /**
     * Both shorter upload overloads end in the six-argument form: this one passes null params and
     * heads, and the next passes null params but keeps the caller's heads.
     */
    @Override
    public void upload(Context context, String url, Map<String, File> files, Callback callback) {
        upload(context, url, files, null, null, callback);
    }

    @Override
    public void upload(Context context, String url, Map<String, File> files, Map<String, String> heads, Callback callback) {
        upload(context, url, files, null, heads, callback);
    }

    @Override
    public void upload(Context context, String url, Map<String, File> files, Map<String, String> params, Map<String, String> heads, Callback callback) {
        buildPostFileRequest(context, url, files, params, heads, callback);
    }

    /**
     * Passes null heads, leaving only the fixed headers on the download.
     */
    @Override
    public void download(Context context, String url, Callback callback) {
        download(context, url, null, callback);
    }

    @Override
    public void download(Context context, String url, Map<String, String> heads, Callback callback) {
        buildDownloadRequest(context, url, heads, callback);
    }

    @Override
    public void cancel(Object tag) {

    }

    /**
     * Get请求参数拼接
     *
     * @param url      请求URL
     * @param params   请求参数
     * @param callback 回调
     */
    private void buildGetRequest(Context context, String url, Map<String, String> params, Map<String, String> heads, Callback callback) {
        StringBuilder result = new StringBuilder();
        // Null or empty params leave url untouched, so no bare ? is appended.
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // An "&" goes before every pair except the first. For example, {id=5, page=2}
                // becomes "?id=5&page=2", with pairs in map iteration order. Keys and values are
                // URL-encoded, so "&", "=", "#" and other text stay inside their value.
                if (result.length() > 0) {
                    result.append("&");
                }
                result.append(Uri.encode(entry.getKey()));
                result.append("=");
                result.append(Uri.encode(entry.getValue()));
            }

            // For example, HOST + "/search" with {q=a b} becomes HOST + "/search?q=a%20b", since
            // Uri.encode writes a space as %20.
            url += "?" + result.toString();
        }
        // Headers go on the builder first; url, tag and build then produce the call that takes the
        // three timeouts and hands the response to callback.
        GetBuilder builder = BaseOkHttpClient.getInstance(context).get();
        buildHeaders(builder, heads);
        builder.url(url).tag(context).build().connTimeOut(DEFAULT_CONNECT_TIMEOUT).readTimeOut(DEFAULT_CONNECT_TIMEOUT).writeTimeOut(DEFAULT_CONNECT_TIMEOUT).execute(callback);
    }

    /**
     * FORM Post请求参数拼接
     */
    private void buildPostRequest(Context context, String url, Map<String, String> params, Map<String, String> heads, Callback callback) {
        PostFormBuilder builder = BaseOkHttpClient.getInstance(context).post();
        // Each entry becomes one form field via addParams; null or empty params add none.
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.addParams(param.getKey(), param.getValue());
            }
        }
        buildHeaders(builder, heads);
        builder.url(url)
                .headers(heads)
                .build()
                .execute(callback);
    }

    /**
     * POST 文件上传
     *
     * @param url
     * @param files
     * @param callback
     */
    private void buildPostFileRequest(Context context, String url, Map<String, File> files, Map<String, String> params, Map<String, String> heads, Callback callback) {
        PostFormBuilder builder = BaseOkHttpClient.getInstance(context).post();
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.addParams(param.getKey(), param.getValue());
            }
        }
        // Each file goes under its map key, with the file's own name as the part's file name:
        // {avatar=/x/a.png} sends field avatar named a.png.
        if (files != null && files.size() > 0) {
            for (Map.Entry<String, File> param : files.entrySet()) {
                File file = param.getValue();
                builder.addFile(param.getKey(), file.getName(), file);
            }
        }
        buildHeaders(builder, heads);
        // No tag or timeouts are set here, unlike the GET path.
        builder.url(url).build().execute(callback);
    }

    /**
     * PUT请求参数拼接
     */
    private void buildPutRequest(Context context, String url, Map<String, String> params, Map<String, String> heads, Callback callback) {
        OtherRequestBuilder builder = BaseOkHttpClient.getInstance(context).put();
        buildHeaders(builder, heads);
        // OkHttp's FormBody sends params as application/x-www-form-urlencoded; with null or empty
        // params an empty form body is still attached.
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // FormBody.Builder.add form-encodes each key and value itself, so no manual
                // encoding is needed here, unlike the GET query.
                bodyBuilder.add(param.getKey(), param.getValue());
            }
        }
        builder.requestBody(bodyBuilder.build());
        builder.url(url).build().execute(callback);
    }

    /**
     * DELETE请求参数拼接
     */
    private void buildDeleteRequest(Context context, String url, Map<String, String> params, Map<String, String> heads, Callback callback) {
        // Built like PUT, so DELETE params travel in the body, not in the query string.
        OtherRequestBuilder builder = BaseOkHttpClient.getInstance(context).delete();
        buildHeaders(builder, heads);
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                bodyBuilder.add(param.getKey(), param.getValue());
            }
        }
        builder.requestBody(bodyBuilder.build());
        builder.url(url).headers(heads).build().execute(callback);
    }

    /**
     * 下载文件
     *
     * @param context
     * @param url
     * @param heads
     * @param callback
     */
    private void buildDownloadRequest(Context context, String url, Map<String, String> heads, Callback callback) {
        // Reuses the GET builder but adds no params, tag or timeouts.
        GetBuilder builder = BaseOkHttpClient.getInstance(context).get();
        buildHeaders(builder, heads);
        builder.url(url).headers(heads).build().execute(callback);
    }

    /**
     * 设置请求头
     *
     * @param builder
     * @param heads
     */
    private void buildHeaders(OkHttpRequestBuilder builder, Map<String, String> heads) {
        // Uses the application Context from XSApplication, not the caller's, and only to read the
        // app version for User-Agent.
        Context context = XSApplication.getInstance().getApplicationContext();

        // The fixed headers are added first, and the caller's heads after them.
        builder.addHeader("Accept", "application/json; version=v2.1");

        builder.addHeader("Connection", "keep-alive");

        // For example, with system version 9, model M1 and app version 1.2.0 this gives
        // "Garravex/3.0(Pad; Android 9;M1) GarraVexEDU/1.2.0". There is no space before "(" or after
        // ";".
        builder.addHeader("User-Agent", "Garravex/3.0" + "(Pad; Android " + AndroidUtils.getSystemVersionName() + ";" + AndroidUtils.getDriverModel() + ")" + " GarraVexEDU" + "/" + AndroidUtils.getAppVersionName(context));

        // Null or empty heads add nothing; otherwise each entry is added in map iteration order.
        if (heads != null && heads.size() > 0) {
            for (Map.Entry<String, String> header : heads.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
    }
}
