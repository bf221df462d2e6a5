/*
 * Keeps the user's subject list and the subject category list in memory, filling them from the
 * server and reporting through XSCallback. loadMySubjectModel fetches a page, optionally filtered
 * by category, and stores the paging link that loadNextPage then follows to append later pages.
 * lodSubjectCategory replaces the category list on its own, apart from the paging state. Success
 * is signalled by onCall(null), failure by a Result holding the error message, and the getters
 * return the live lists.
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
import com.belvilin.bean.MySubjectModel;
import com.belvilin.bean.SubjectCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MySubjectServiceImpl{

    /**
     * Set only from a non-empty page and reset to null on refresh.
     */
    private Link mLink = null;
    private MetaModel mMetaModel = null;
    IHttpClient httpClient = new XSOkHttpClient();
    private List<MySubjectModel> myClassModels = new ArrayList<>();
    private List<SubjectCategory> subjectCategories = new ArrayList<>();

    public List<SubjectCategory> getSubjectCategories() {
        return subjectCategories;
    }

    public List<MySubjectModel> getMyClassModels() {
        return myClassModels;
    }
    public Link getMySubjectNextLink () {
        return mLink;
    }
    public void loadMySubjectModel(Context context, final XSCallback xsCallBack, final boolean isrefresh, Integer page, Integer per_page, String sort, String category_id) {
        Map<String, String> params = getRequestParams(page,per_page,sort,category_id);
        httpClient.get(context, ApiConstants.getLoadMySubjectModel(), params, new GsonResponseCallback<BaseResponse<MySubjectModel, Link, MetaModel>>() {
            @Override
            public void onFailure(Call call, String msg, int code) {
                xsCallBack.onCall(new Result(msg));
            }

            @Override
            public void onSuccess(BaseResponse<MySubjectModel, Link, MetaModel> response, int code) {
                // Refresh clears the list and the link before the response is checked, so an empty
                // or null refresh leaves mLink null and a following loadNextPage answers
                // Result(-1) instead of fetching from an older page.
                if(isrefresh) {
                    myClassModels.clear();
                    mLink = null;
                }
                // An empty page changes nothing, so on a non-refresh load the earlier items and
                // link remain.
                if (response != null && response.get_items().size() > 0) {
                    myClassModels.addAll(response.get_items());
                    mMetaModel = response.get_meta();
                    mLink = response.get_links();
                }
                xsCallBack.onCall(null);
            }
        });
    }

    public void loadNextPage(Context context, final XSCallback xsCallBack){
        // Pagination is possible only when the last stored response carried a next link.
        if(mLink != null && mLink.getNext() != null){
            httpClient.get(context, mLink.getNext().getHref(), new GsonResponseCallback<BaseResponse<MySubjectModel, Link, MetaModel>>() {
                @Override
                public void onFailure(Call call, String msg, int code) {
                    xsCallBack.onCall(new Result(msg));
                }

                @Override
                public void onSuccess(BaseResponse<MySubjectModel, Link, MetaModel> response,int code) {
                    if (response != null && response.get_items().size() > 0) {
                        myClassModels.addAll(response.get_items());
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

    public void lodSubjectCategory(Context context, final XSCallback xsCallBack){
        httpClient.get(context, ApiConstants.getLodSubjectCategory(), new GsonResponseCallback<List<SubjectCategory>>() {
            @Override
            public void onFailure(Call call, String msg, int code) {
                xsCallBack.onCall(new Result(msg));
            }

            @Override
            public void onSuccess(List<SubjectCategory> response, int code) {
                // A null response keeps the previous categories; otherwise the list is replaced as
                // a whole, not merged.
                if(response != null) {
                    subjectCategories.clear();
                    subjectCategories.addAll(response);
                }
                xsCallBack.onCall(null);
            }
        });
    }
    private Map<String,String> getRequestParams(Integer page, Integer per_page, String sort,String category_id) {
        Map<String,String> params = new HashMap<>();
        // Missing page and per-page are simply left out of the query, while sort falls back to
        // -updated_dt.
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
        // category_id must not be null; callers pass the text "null" to drop the filter, so "3"
        // adds category_id=3 while "null" adds nothing.
        if(!category_id.equals("null")){
            params.put("category_id",category_id);
        }
        return params;
    }
}
