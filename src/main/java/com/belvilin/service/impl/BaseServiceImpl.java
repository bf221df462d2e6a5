package com.belvilin.service.impl;

import com.belvilin.app.core.XSApplication;
import com.belvilin.utils.CacheManager;

import java.io.Serializable;
import java.util.Map;

/**
 * Base of the services that cache responses: builds GET URLs with their query string, and keeps
 * one cache file per request URL (named by its MD5) through CacheManager in the app's files folder.
 */
public class BaseServiceImpl {

    /**
     * Appends the params as a query string, e.g. {page=1} gives url + "?page=1". Like
     * XSOkHttpClient's GET requests, pairs follow map order and are not URL-encoded. A null or
     * empty map returns url unchanged.
     */
    protected String assignUrl(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return url + "?" + result;
    }

    /**
     * False when the file is missing, or older than five minutes while on Wi-Fi.
     */
    protected boolean isExistDataCache(String file) {
        return CacheManager.isExistDataCache(XSApplication.getInstance(), file);
    }

    /**
     * The cached object, or null when it is missing, expired or unreadable.
     */
    protected Object readObject(String file) {
        return CacheManager.<Object>readObject(XSApplication.getInstance(), file);
    }

    protected void saveObject(Serializable ser, String file) {
        CacheManager.saveObject(XSApplication.getInstance(), ser, file);
    }
}
