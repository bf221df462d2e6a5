/*
 * Stores Serializable objects in app-private files and reads them back only while the cache counts
 * as valid. isExistDataCache gates readObject, and it relies on isCacheDataFailure, which judges
 * staleness from file age and whether the active network is Wi-Fi.
 */
package com.belvilin.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Cache 缓存<br/>
 *
 */
public class CacheManager {

    /**
     * 数据缓存时间
     */
    private static long wifi_cache_time = 5 * 60;
    /**
     * 保存Object到缓存中<br/>
     * 保存对象需实现Serializable接口
     *
     */
    public static boolean saveObject(Context context, Serializable ser, String file) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // MODE_PRIVATE replaces any existing file of the same name.
            fos = context.openFileOutput(file, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Close errors are swallowed, and so is the null stream left when opening failed.
            try {
                oos.close();
            } catch (Exception e) {
            }
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 从缓存中获取指定的Object<br/>
     * 读取对象需实现Serializable接口
     *
     */
    public static <T> T readObject(Context context, String file) {
        // A missing or stale cache returns null without opening the file.
        if (!isExistDataCache(context, file))
            return null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = context.openFileInput(file);
            ois = new ObjectInputStream(fis);
            // The cast is unchecked, so a type mismatch surfaces at the caller's assignment, not
            // here.
            return (T) ois.readObject();
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
            // 反序列化失败 - 删除缓存文件
            if (e instanceof InvalidClassException) {
                File data = context.getFileStreamPath(file);
                data.delete();
            }
        } finally {
            try {
                ois.close();
            } catch (Exception e) {
            }
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static void deleteAll(final Context context) {
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                String[] fileCache = context.fileList();
                for (String cacheFile : fileCache) {
                    context.deleteFile(cacheFile);
                }
            }
        };
        // run() is called directly, so every file in the app's private files folder is deleted
        // synchronously on the calling thread, including files this class did not write.
        runnable.run();
    }


    public static boolean isExistDataCache(Context context, String cachefile) {
        boolean exist = false;
        // A null context counts as no cache.
        if (context == null)
            return exist;

        File data = context.getFileStreamPath(cachefile);
        if (data.exists()) {
            exist = true;
        }

        // A stale file is reported as absent even though it exists.
        if (isCacheDataFailure(context, cachefile)) {
            exist = false;
        }

        return exist;
    }

    public static boolean isCacheDataFailure(Context context, String cachefile) {
        boolean failure = true;
        File data = context.getFileStreamPath(cachefile);
        if (data.exists()) {
            // Example: a file last modified 400 s ago gives 400000 ms > 300000 ms, so it is stale
            // when on Wi-Fi. A missing file stays a failure.
            failure = (System.currentTimeMillis() - data.lastModified()) > wifi_cache_time * 1000;
            if (!isWifi(context))//没有wifi 无自动加载
                failure = false;
        }

        return failure;
    }

    private static boolean isWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // No active network returns false, which makes isCacheDataFailure treat an existing file
        // as fresh.
        return activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
