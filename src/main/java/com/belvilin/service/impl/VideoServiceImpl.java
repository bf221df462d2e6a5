/*
 * Fetches video metadata for a comma-free string of ids by POST and keeps the latest list on the
 * instance for getPlVideoMsgModelList. checkDownloaderExit looks up a video id's downloader in the
 * application's download service and starts creating that service when it is not there yet.
 */
package com.belvilin.service.impl;

import android.content.Context;

import com.belvilin.app.core.XSApplication;
import com.belvilin.app.core.entity.ApiConstants;
import com.belvilin.app.download.Downloader;
import com.belvilin.app.net.IHttpClient;
import com.belvilin.app.net.Result;
import com.belvilin.app.net.XSCallback;
import com.belvilin.app.net.XSOkHttpClient;
import com.belvilin.app.net.callback.GsonResponseCallback;
import com.belvilin.bean.PLVideoMsgModel;
import com.belvilin.componet.service.DownloadService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class VideoServiceImpl {

    /**
     * Each successful fetch replaces the whole content. The getter returns this same list, so
     * holders of it see the update.
     */
    private List<PLVideoMsgModel> plVideoMsgModelList = new ArrayList<>();
    IHttpClient httpClient;

    /**
     * Taken from the download service on the first lookup that finds the service, then reused.
     */
    private Map<String, Downloader> downloadTask;

    public VideoServiceImpl(){
        httpClient = new XSOkHttpClient();
    }

    public List<PLVideoMsgModel> getPlVideoMsgModelList() {
        return plVideoMsgModelList;
    }

    /**
     * 获取VideoMsg
     */
    public void getVideoMsg(Context context, final XSCallback callBack , String vids){

        Map<String,String> requestParams = new HashMap<>();
        requestParams.put("vids", vids);
        // The content type is passed in the same map as the request parameter.
        requestParams.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

        httpClient.post(context, ApiConstants.PL_API_SERVER, requestParams, new GsonResponseCallback<List<PLVideoMsgModel>>() {
            @Override
            public void onFailure(Call call, String msg, int code) {
                // A failure reports a Result that carries the message. Success reports null, so a
                // null result means the list was refreshed.
                callBack.onCall(new Result(msg));
            }

            @Override
            public void onSuccess(List<PLVideoMsgModel> response, int code) {
                plVideoMsgModelList.clear();
                plVideoMsgModelList.addAll(response);
                callBack.onCall(null);
            }

        });
    }

    /**
     * When the service does not exist yet, this only starts creating it asynchronously and returns
     * null, so callers have to look up again later.
     */
    public synchronized Downloader checkDownloaderExit(String vid) {
        Downloader downloader = null;
        DownloadService downloadService = XSApplication.getInstance().getDownLoadService();
        if (downloadService == null) {
            DownloadService.getInstanceAsync(XSApplication.getInstance(), new DownloadService.GetInstanceCallback() {
                @Override
                public void onCallback(DownloadService service) {
                    XSApplication.getInstance().setDownloadService(service);
                }
            });

        } else {
            if (downloadTask == null)
                downloadTask = downloadService.getDownloadTask();
            // Entries are keyed by video id. A missing id returns null.
            if (downloadTask.containsKey(vid)) {
                downloader = downloadTask.get(vid);
                return downloader;
            } else {
                return null;
            }
        }
        return downloader;
    }


}
