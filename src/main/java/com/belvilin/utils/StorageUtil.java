package com.belvilin.utils;

import android.content.Context;
import android.os.StatFs;

/**
 * Free space of the volume holding a path.
 */
public class StorageUtil {

    /** Available bytes, 0 if the path cannot be read. */
    public static Long getSDAvailableSize(Context context, String path) {
        try {
            StatFs statFs = new StatFs(path);
            return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        } catch (RuntimeException e) {
            return 0L;
        }
    }

    /** Available space as text, e.g. "1.50G". */
    public static String getSDAvailableSizeStr(Context context, String path) {
        return FileUtil.FormetFileSize(getSDAvailableSize(context, path).longValue());
    }
}
