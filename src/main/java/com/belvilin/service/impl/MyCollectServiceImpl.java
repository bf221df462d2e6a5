/*
 * Loads the user's collected items page by page from the server and keeps them in one list that
 * callers read after each callback. lodMyCollect fetches a page and clears the list first on
 * refresh. loadCollectNextPage follows the next link stored from the last successful response, so
 * a load must have stored that link before it can fetch anything. disCollect asks the server to
 * remove collected resources and changes no local state. Every callback reports success with
 * onCall(null) and failure with a Result built from the error message.
 */
package com.belvilin.service.impl;

import android.content.Context;

import com.belvilin.app.core.entity.ApiConstants;
import com.belvilin.app.net.IHttpClient;
import com.belvilin.app.net.Result;
import com.belvilin.app.net.XSCallback;
import com.belvilin.app.net.XSOkHttpClient;
import com.belvilin.app.net.callback.GsonResponseCallback;
import com.belvilin.bean.BaseResponse;
import com.belvilin.bean.Link;
import com.belvilin.bean.MetaModel;
import com.belvilin.bean.MyCollectModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MyCollectServiceImpl{

    /**
     * Paging links from the latest successful response; while null, loadCollectNextPage answers
     * Result(-1) without a request.
     */
    private Link mLink = null;
    private MetaModel mMetaModel = null;
    IHttpClient httpClient = new XSOkHttpClient();
    /**
     * Live list handed out by getMyCollectModels; the loaders change it in place, so a caller's
     * reference shows new pages.
     */
    private List<MyCollectModel> myCollectModels = new ArrayList<>();

    public Link getMySubjectNextLink() {
        return mLink;
    }

    public List<MyCollectModel> getMyCollectModels() {
        return myCollectModels;
    }
    public void lodMyCollect(Context context, final XSCallback xsCallBack, final boolean isrefresh, Integer page, Integer per_page, String sort) {
        Map<String, String> params = getRequestParams(page,per_page,sort);
        httpClient.get(context, ApiConstants.getLodMyCollect(), params, new GsonResponseCallback<BaseResponse<MyCollectModel, Link, MetaModel>>() {
            @Override
            public void onFailure(Call call, String msg, int code) {
                xsCallBack.onCall(new Result(msg));
            }

            @Override
            public void onSuccess(BaseResponse<MyCollectModel, Link, MetaModel> response, int code) {
                if (response != null) {
                    // Refresh empties the list only once a non-null response arrives, so a failed
                    // refresh keeps the old items.
                    if(isrefresh) {
                        myCollectModels.clear();
                    }
                    myCollectModels.addAll(response.get_items());
                    mMetaModel = response.get_meta();
                    mLink = response.get_links();
                }
                xsCallBack.onCall(null);
            }
        });
    }

    public void loadCollectNextPage(Context context, final XSCallback xsCallBack){
        // With no stored next link there is nothing more to fetch, and the caller gets Result(-1)
        // at once.
        if(mLink != null && mLink.getNext() != null){
            httpClient.get(context, mLink.getNext().getHref(), new GsonResponseCallback<BaseResponse<MyCollectModel, Link, MetaModel>>() {
                @Override
                public void onFailure(Call call, String msg,int code) {
                    xsCallBack.onCall(new Result(msg));
                }

                @Override
                public void onSuccess(BaseResponse<MyCollectModel, Link, MetaModel> response,int code) {
                    // An empty page leaves list, meta and link untouched, so the previous next
                    // link stays in place.
                    if (response != null && response.get_items().size() > 0) {
                        myCollectModels.addAll(response.get_items());
                        mMetaModel = response.get_meta();
                        mLink = response.get_links();
                    }
                    xsCallBack.onCall(null);
                }
            });

        } else {
            xsCallBack.onCall(new Result(-1));
        }
    }

    public void disCollect(String ids,Context context, final XSCallback xsCallBack){
        Map<String, String> params = new HashMap<>();
        // ids goes unchanged into res_id; type and res_type are fixed for every request.
        params.put("res_id",ids);
        params.put("type","0");
        params.put("res_type","7");
        httpClient.get(context, ApiConstants.getDisCollect(), params,new GsonResponseCallback<String>() {
            @Override
            public void onFailure(Call call, String msg, int code) {
                xsCallBack.onCall(new Result(msg));
            }

            @Override
            public void onSuccess(String response, int code) {
                xsCallBack.onCall(null);
            }
        });
    }


    private Map<String,String> getRequestParams(Integer page, Integer per_page, String sort) {
        Map<String,String> params = new HashMap<>();
        // Only non-null values become parameters: page 2, per_page 10 and sort null give page=2,
        // per-page=10, sort=-updated_dt.
        if(page != null ) {
            params.put("page", ""+page);
        }
        if(per_page != null) {
            params.put("per-page", ""+per_page);
        }
        if(sort != null) {
            params.put("sort", sort);
        } else {
            params.put("sort", "-updated_dt");
        }
        return params;
    }
}
