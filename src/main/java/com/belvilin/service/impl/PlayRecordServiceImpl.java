/*
 * Loads the user's video play records into one list and walks later pages through the server's
 * next link. loadPlayRecordModels replaces the list with the first page and stores the next link.
 * isLoadComplete reports whether that link is absent, and loadPlayRecordModelsNext appends the
 * following page and replaces the link. The next-page call reads next without checking it, so
 * callers check isLoadComplete first.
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
import com.belvilin.bean.Href;
import com.belvilin.bean.Link;
import com.belvilin.bean.MetaModel;
import com.belvilin.bean.VideoPlayRecordModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class PlayRecordServiceImpl {

    IHttpClient httpClient = new XSOkHttpClient();
    private List<VideoPlayRecordModel> models = new ArrayList<>();
    /**
     * Next-page link; null means no further page, which is also the state before the first load.
     */
    private Href next;
    private VideoPlayRecordModel uploadPlayRecordModel;


    public List<VideoPlayRecordModel> getVideoPlayRecordModels() {
        return models;
    }

    public void loadPlayRecordModels(Context context, final XSCallback callBack) {
        Map<String, String> params = getRequestParams();
        httpClient.get(context, ApiConstants.getLoadPlayRecordModels(), params, new GsonResponseCallback<BaseResponse<VideoPlayRecordModel, Link, MetaModel>>() {
            @Override
            public void onFailure(Call call, String msg, int code) {
                callBack.onCall(new Result(msg));
            }

            @Override
            public void onSuccess(BaseResponse<VideoPlayRecordModel, Link, MetaModel> response, int code) {
                // The first-page load starts from an empty list, so calling it again does not
                // duplicate records.
                if (models.size() > 0) {
                    models.clear();
                }
                if(response.get_items()!=null)
                    models.addAll(response.get_items());
                // A response without links keeps next at its previous value.
                if (response.get_links() != null) {
                    next = response.get_links().getNext();
                }
                if (callBack != null) {
                    callBack.onCall(null);
                }
            }
        });
    }

    public boolean isLoadComplete() {
        return next == null;
    }

    public void loadPlayRecordModelsNext(Context context, final XSCallback callBack) {
        httpClient.get(context, next.getHref(), new GsonResponseCallback<BaseResponse<VideoPlayRecordModel, Link, MetaModel>>() {
            @Override
            public void onFailure(Call call, String msg, int code) {
                callBack.onCall(new Result(msg));
            }

            @Override
            public void onSuccess(BaseResponse<VideoPlayRecordModel, Link, MetaModel> response, int code) {
                if(response.get_items()!=null)
                    models.addAll(response.get_items());
                // A last page whose next is null makes isLoadComplete return true.
                next = response.get_links().getNext();
                if (callBack != null) {
                    callBack.onCall(null);
                }
            }
        });
    }

    /**
     * Fixed query for the first page: sort -created_dt and per_page 5.
     */
    public Map<String, String> getRequestParams() {
        Map<String, String> params = new HashMap<>();
        params.put("sort", "-created_dt");
        params.put("per_page", "5");
        return params;
    }
}
