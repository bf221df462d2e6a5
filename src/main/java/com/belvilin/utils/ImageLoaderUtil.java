package com.belvilin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.garravex.pad.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

/**
 * Universal-Image-Loader set-up and the display calls with their options.
 */
public class ImageLoaderUtil {

    private static DisplayImageOptions avatarOptions;

    /** Global loader with memory and disk caching as the default for every display. */
    public static void init(Context context) {
        DisplayImageOptions defaults = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .defaultDisplayImageOptions(defaults)
                .diskCache(new UnlimitedDiskCache(StorageUtils.getOwnCacheDirectory(context, "imageloader/CacheHD")))
                .build();
        ImageLoader.getInstance().init(config);
    }

    /** Avatar with the default avatar while loading, for an empty URL and on failure. */
    public static void displayImageAvatar(Context context, String url, ImageView imageView) {
        if (avatarOptions == null) {
            avatarOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.common_default_avatar_loading)
                    .showImageForEmptyUri(R.drawable.common_default_avatar_loading)
                    .showImageOnFail(R.drawable.common_default_avatar_loading)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        ImageLoader.getInstance().displayImage(url, imageView, avatarOptions);
    }

    /** Cover image of a live course detail. */
    public static void displayLiveDetail(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    /** Clears the memory and disk caches. */
    public static void clear() {
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }
}
