// Stand-in for the Polyv video SDK's PolyvSDKClient (not served by any registry): holds the download
// directory, signs local playlist URLs and names the port of the local HLS server
// (system property "polyv.local.port").
package com.easefun.polyvsdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import java.io.File;

public class PolyvSDKClient {

    private static PolyvSDKClient instance;

    private File downloadDir = new File(System.getProperty("java.io.tmpdir"), "polyvdownload");

    public static synchronized PolyvSDKClient getInstance() {
        if (instance == null) {
            instance = new PolyvSDKClient();
        }
        return instance;
    }

    public File getDownloadDir() {
        return downloadDir;
    }

    public void setDownloadDir(File downloadDir) {
        if (downloadDir != null) {
            this.downloadDir = downloadDir;
        }
    }

    /** Downloaded videos are the SDK's cache. */
    public File getCacheDir() {
        return downloadDir;
    }

    public void startService(Context context, Class<? extends Service> serviceClass) {
        context.startService(new Intent(context, serviceClass));
    }

    public String getSignToString(String ts, String pvid) {
        return SDKUtil.md5(ts + pvid);
    }

    public int getPort() {
        return Integer.getInteger("polyv.local.port", 0);
    }
}
