package com.belvilin.utils;

import android.content.Context;

import java.io.File;

/**
 * Finds the storage volumes a video cache can live on: the phone's own storage and a removable card.
 */
public class DevMountInfo {

    private static DevMountInfo instance;
    private String internalSDCardPath;
    private String externalSDCardPath;

    public interface OnLoadCacheFinishListener {
        void onFinish();
    }

    public static synchronized DevMountInfo getInstance() {
        if (instance == null) {
            instance = new DevMountInfo();
        }
        return instance;
    }

    /**
     * Reads the volumes, then calls listener.onFinish().
     */
    public void init(Context context, OnLoadCacheFinishListener listener) {
        // The app's cache folder on shared storage, or its own files folder when that isn't mounted.
        File cache = FileUtil.isExistSD() ? context.getExternalCacheDir() : null;
        internalSDCardPath = (cache != null ? cache : context.getFilesDir()).getAbsolutePath();
        externalSDCardPath = null;
        // A removable card shows up as a further app folder "<volume>/Android/data/<package>/files".
        File[] dirs = context.getExternalFilesDirs(null);
        for (int i = 1; dirs != null && i < dirs.length; i++) {
            if (dirs[i] != null) {
                String path = dirs[i].getAbsolutePath();
                int end = path.indexOf("/Android/data/");
                if (end > 0) {
                    externalSDCardPath = path.substring(0, end);
                    break;
                }
            }
        }
        if (listener != null) {
            listener.onFinish();
        }
    }

    public String getInternalSDCardPath() {
        return internalSDCardPath;
    }

    /** Null when there is no removable card. */
    public String getExternalSDCardPath() {
        return externalSDCardPath;
    }
}
