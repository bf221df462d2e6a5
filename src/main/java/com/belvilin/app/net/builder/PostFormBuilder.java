/*
 * Collects form parameters and optional file parts, then builds a POST body. It is url-encoded
 * when no file was added and multipart/form-data otherwise. Parameters go into both kinds of body
 * in insertion order, ahead of the files.
 */
package com.belvilin.app.net.builder;

import com.belvilin.app.net.request.RequestCall;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * POST request: a url-encoded form, or multipart/form-data once a file is added.
 */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> implements HasParamsable {
    /**
     * Insertion order is kept, and a repeated key replaces the earlier value in place.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    /**
     * A list rather than a map, so several files may share one part name.
     */
    private final List<FileInput> files = new ArrayList<>();

    @Override
    public PostFormBuilder params(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    @Override
    public PostFormBuilder addParams(String key, String val) {
        params.put(key, val);
        return this;
    }

    public PostFormBuilder addFile(String name, String filename, File file) {
        files.add(new FileInput(name, filename, file));
        return this;
    }

    @Override
    public RequestCall build() {
        RequestBody body;
        // The presence of any file decides the encoding: no files gives a url-encoded FormBody.
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> param : params.entrySet()) {
                multipart.addFormDataPart(param.getKey(), param.getValue());
            }
            for (FileInput input : files) {
                // Each file is streamed from disk when the body is written, with a media type
                // guessed from the given filename, not from the File's own name.
                RequestBody fileBody = RequestBody.create(MediaType.parse(guessMimeType(input.filename)), input.file);
                multipart.addFormDataPart(input.key, input.filename, fileBody);
            }
            body = multipart.build();
        }
        return new RequestCall(newRequestBuilder().post(body).build());
    }

    private static String guessMimeType(String filename) {
        // Looks the filename up in the JDK's file-name map; any name it does not know falls back
        // to application/octet-stream.
        String type = URLConnection.getFileNameMap().getContentTypeFor(filename);
        return type == null ? "application/octet-stream" : type;
    }

    private static class FileInput {
        final String key;
        final String filename;
        final File file;

        FileInput(String key, String filename, File file) {
            this.key = key;
            this.filename = filename;
            this.file = file;
        }
    }
}
