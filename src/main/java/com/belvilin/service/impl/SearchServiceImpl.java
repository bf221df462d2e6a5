/*
 * Runs a keyword search limited to courses and collects the course results in a list shared with
 * callers. Each call appends a page, or on refresh starts over. The outcome is reported via
 * onCall(null) on success or a Result with the error message on failure.
 */
package com.belvilin.service.impl;

import android.content.Context;

import com.belvilin.app.core.entity.ApiConstants;
import com.belvilin.app.net.IHttpClient;
import com.belvilin.app.net.Result;
import com.belvilin.app.net.XSCallback;
import com.belvilin.app.net.XSOkHttpClient;
import com.belvilin.app.net.callback.GsonResponseCallback;
import com.belvilin.bean.Link;
import com.belvilin.bean.MetaModel;
import com.belvilin.bean.SearchClassModel;
import com.belvilin.bean.SearchModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class SearchServiceImpl{
    private MetaModel metaModel = null;
    private Link mLink = null;
    IHttpClient httpClient = new XSOkHttpClient();
    /**
     * Live list returned by getVipClassModels, filled from response.getCourse().getResult().
     */
    private List<SearchClassModel> vipClassModels = new ArrayList<>();

    public List<SearchClassModel> getVipClassModels() {
        return vipClassModels;
    }

    public void lodSearchResultData(Context context,final XSCallback callback,String q,Integer page,final boolean isrefresh){
        Map<String,String> map  = new HashMap<>();
        map.put("q",q);
        // page is joined with an empty string, so 2 is sent as "2"; c fixes the search to course.
        map.put("page",page+"");
        map.put("c","course");
        httpClient.get(context, ApiConstants.getLodSearchResultData(),map, new GsonResponseCallback<SearchModel>() {
            @Override
            public void onFailure(Call call, String msg, int code) {
                callback.onCall(new Result(msg));
            }

            @Override
            public void onSuccess(SearchModel response, int code) {
                if (response != null) {
                    // A refresh clears only after a non-null response, so old results stay visible
                    // when the request fails.
                    if (isrefresh) {
                        vipClassModels.clear();
                    }
                    vipClassModels.addAll(response.getCourse().getResult());
                }
                callback.onCall(null);
            }
        });
    }
}
