/*
 * Loads Polyv video metadata for a vid in the background, then on the UI thread builds a signed
 * URL that points at the SDK's local HLS server and hands it to the listener. doInBackground
 * stores the loaded Video in a field, and onPostExecute reads it back, so the two steps share that
 * state in AsyncTask order. The listener is called only when the video loaded, is not flagged as
 * out of flow or timed out, has a status of at least 60 and a seed of 1. Every other case ends
 * with a log line or a crash report and no callback.
 */
package com.belvilin.componet.ui.activity.subject;

import android.content.Context;
import android.os.AsyncTask;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.SDKUtil;
import com.easefun.polyvsdk.Video;
import com.tencent.bugly.crashreport.CrashReport;
import com.belvilin.utils.DefinitionManager;

/**
 * The input is the vid string, and doInBackground returns it unchanged so that onPostExecute
 * receives it.
 */
public class LoadVideoJsonTask extends AsyncTask<String, Void, String> {

    Video videoObject;
    private Context context;
    private videoPrepareListener listener;

    /**
     * 获取数据完成接口
     */
    public interface videoPrepareListener {
        void onComplete(Video videoObject, String videouri);
    }

    public LoadVideoJsonTask(Context context, videoPrepareListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * A failed load leaves videoObject null, which onPostExecute treats as nothing to play.
     */
    @Override
    protected String doInBackground(String... param) {
        try {
            this.videoObject = SDKUtil.loadVideoJSON2Video(param[0], false);
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
            System.out.println("Exception video can't play");
        }
        return param[0];
    }

    @Override
    protected void onPostExecute(String vid) {
        super.onPostExecute(vid);
        try {
            PolyvSDKClient client = PolyvSDKClient.getInstance();
            // A negative saved definition becomes df 0, which selects the first level.
            int bitRate = DefinitionManager.getPlayDefinition();
            String videouri;
            if (this.videoObject != null) {
                if (this.videoObject.isOutflow()
                        || this.videoObject.isTimeoutFlow()) {
                    System.out.println("service  is not available");
                } else {
                    int df;
                    if (bitRate >= 0) {
                        df = bitRate;
                    } else {
                        df = 0;
                    }
                    if (this.videoObject.getStatus() >= 60) {
                        int level_num = this.videoObject.getDfNum();
                        String[] play_url = new String[level_num];
                        if (this.videoObject.getSeed() == 1) {
                            // The vid must contain an underscore; pvid is the text before it, so
                            // "abc_d" gives "abc". Without one, indexOf returns -1, substring
                            // throws, and the outer catch ends the task with no callback.
                            int range = vid.indexOf("_");
                            String pvid = vid.substring(0, range);
                            // The current time and a signature built from it and pvid go into the
                            // query string, as ts and sign.
                            String ts = System.currentTimeMillis() + "";
                            String sign = PolyvSDKClient.getInstance().getSignToString(ts, pvid);

                            for (int i = 0; i < level_num; i++) {
                                // Level i is served as pvid_(i+1).m3u8 from the local server on
                                // the client's port.
                                play_url[i] = "http://127.0.0.1:" + client.getPort() + "/hls/" + pvid + "_" + (i + 1) + ".m3u8";
                            }

                            if (play_url.length > 0) {
                                // With 3 levels, df 0 and df 1 play pvid_1, df 2 plays pvid_2, and
                                // df 5 is clamped to the last level, pvid_3.
                                if (level_num > 0 && df > 0) {
                                    if (df > level_num) {
                                        videouri = play_url[level_num - 1];
                                    } else {
                                        videouri = play_url[df - 1];
                                    }
                                } else {
                                    videouri = play_url[0];
                                }
                            } else {
                                // With zero levels, the URL falls back to pvid.m3u8 with no level
                                // suffix.
                                videouri = "http://127.0.0.1:" + client.getPort() + "/hls/" + pvid + ".m3u8";
                            }
                            videouri += "?ts=" + ts + "&sign=" + sign + "&pid=" + SDKUtil.getPid();
                            listener.onComplete(videoObject, videouri);
                        }
                    } else {
                        CrashReport.postCatchedException(new Throwable("视频播放状态不正确，无法播放:" + this.videoObject.toString()));
                        System.out.println("status=" + this.videoObject.getStatus() + " video can't play");
                    }
                }
            }
        } catch (Exception e) {
            // Catches every exception, including one thrown by the listener, so a failure here
            // only prints a stack trace.
            e.printStackTrace();
        }
    }
}
