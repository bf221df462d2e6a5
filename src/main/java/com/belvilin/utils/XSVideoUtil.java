package com.belvilin.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.belvilin.db.DownloadInformation;
import com.belvilin.service.impl.DownloadInformationServiceImpl;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Video SDK helpers: setup, vids from period URLs, and offline copies.
 */
public class XSVideoUtil {

    private static final Pattern VID_PARAM = Pattern.compile("[?&]vid=([^&#]+)");

    /**
     * Points the SDK's download folder at the "videopath" preference, or at the app's own
     * "polyvdownload" folder when none is set.
     */
    public static void init(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        String path = PreferencesUtil.getInstance(context).getValue(PreferencesUtil.VIDEOPATH, "");
        File downloadDir = TextUtils.isEmpty(path) ? new File(base, "polyvdownload") : new File(path);
        downloadDir.mkdirs();
        PolyvSDKClient.getInstance().setDownloadDir(downloadDir);
    }

    /**
     * The vid in a video URL: its "vid" parameter, else the last path part without extension, e.g.
     * "http://host/videos/abc_1.swf" gives "abc_1". A bare vid is returned as it is.
     */
    public static String getVid(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String s = url.trim();
        Matcher m = VID_PARAM.matcher(s);
        if (m.find()) {
            return m.group(1);
        }
        int cut = s.indexOf('?');
        if (cut >= 0) {
            s = s.substring(0, cut);
        }
        cut = s.indexOf('#');
        if (cut >= 0) {
            s = s.substring(0, cut);
        }
        s = s.substring(s.lastIndexOf('/') + 1);
        cut = s.indexOf('.');
        return cut >= 0 ? s.substring(0, cut) : s;
    }

    /**
     * The stored download of the video, whatever its status or account, or null; the callers check
     * its status or its files themselves.
     */
    public static DownloadInformation getLocalVideoMsg(String vid) {
        if (TextUtils.isEmpty(vid)) {
            return null;
        }
        return new DownloadInformationServiceImpl().getDownloadInfo(vid);
    }

    /**
     * The playlist the SDK's downloader wrote for the video and definition:
     * "<download dir>/<pvid>_<definition>/<pvid>_<definition>.m3u8". It is read straight from disk,
     * so the player id is not needed.
     */
    public static Uri getLocalM3U8Uri(String pid, String vid, int definition) {
        int i = vid.indexOf('_');
        String name = (i < 0 ? vid : vid.substring(0, i)) + "_" + definition;
        File dir = new File(PolyvSDKClient.getInstance().getDownloadDir(), name);
        return Uri.fromFile(new File(dir, name + ".m3u8"));
    }
}
