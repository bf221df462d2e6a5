/*
 * Asks the server for version data and keeps the last non-null response in versionModel. The
 * callback gets null on success and a Result with the message on failure. Callers read
 * getVersionModel after the callback fires.
 */
package com.belvilin.service.impl;

import android.content.Context;

import com.belvilin.app.core.entity.ApiConstants;
import com.belvilin.app.net.IHttpClient;
import com.belvilin.app.net.Result;
import com.belvilin.app.net.XSCallback;
import com.belvilin.app.net.XSOkHttpClient;
import com.belvilin.app.net.callback.GsonResponseCallback;
import com.belvilin.bean.VersionModel;

import okhttp3.Call;

/**
 * 版本检查
 */
public class CheckVersionsUpdateImpl {

    IHttpClient httpClient;
    private VersionModel versionModel;

    /**
     * Starts with an empty VersionModel, so getVersionModel never returns null.
     */
    public CheckVersionsUpdateImpl() {
        httpClient = new XSOkHttpClient();
        versionModel = new VersionModel();
    }

    public VersionModel getVersionModel() {
        return versionModel;
    }

    public void checkUpdate(Context context, final XSCallback xsCallBack) {
        httpClient.get(context, ApiConstants.getCheckUpdate(), new GsonResponseCallback<VersionModel>() {
            @Override
            public void onFailure(Call call, String msg, int code) {
                xsCallBack.onCall(new Result(msg));
            }

            @Override
            public void onSuccess(VersionModel response, int code) {
                // A null response keeps the previous model but is still reported as success.
                if(response != null){
                    versionModel = response;
                }
                xsCallBack.onCall(null);
            }
        });
    }
}
