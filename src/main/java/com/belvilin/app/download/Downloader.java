/*
 * Holds one download entry: its stored DownloadInformation, the PolyvDownloader doing the
 * transfer, a status listener, and edit-mode and selection flags. Every field is set and read
 * through plain accessors, and nothing here calls the listener or the downloader, so the caller
 * connects them. DownloadStatusListener lists the events a download reports: start, stop, error,
 * progress as current and total, and success.
 */
package com.belvilin.app.download;

import com.easefun.polyvsdk.PolyvDownloader;
import com.belvilin.db.DownloadInformation;

public class Downloader {

    private DownloadStatusListener listener;
    private boolean isEdit;// 是否进入编辑模式
    private boolean isSelect;// 是否选择
    private PolyvDownloader polyvDownloader;
    private DownloadInformation downloadInformation;

    public DownloadInformation getDownloadInformation() {
        return downloadInformation;
    }

    public void setDownloadInformation(DownloadInformation downloadInformation) {
        this.downloadInformation = downloadInformation;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public interface DownloadStatusListener {

        //开始下载
        public abstract void onStart(String msg);

        //停止下载，返回码：code值为第几支视频或-1，代表所有下载停止
        public abstract void onStop(int code);

        //下载出错
        public abstract void onError(String msg);

        //下载信息
        public abstract void onInformation(long current, long total);

        //下载成功
        public abstract void onSuccess();
    }

    /**
     * Leaves every reference null and both flags false until the setters run.
     */
    public Downloader() {
    }

    public DownloadStatusListener getListener() {
        return listener;
    }

    public void setListener(DownloadStatusListener listener) {
        this.listener = listener;
    }

    public PolyvDownloader getPolyvDownloader() {
        return polyvDownloader;
    }

    public void setPolyvDownloader(PolyvDownloader polyvDownloader) {
        this.polyvDownloader = polyvDownloader;
    }
}
