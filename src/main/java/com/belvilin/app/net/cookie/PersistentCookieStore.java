/*
 * Keeps cookies in memory, grouped by the lowercased host of the URI they came from and keyed by
 * name@domain, and mirrors them into SharedPreferences as JSON. add, remove and removeAll rewrite
 * or clear that copy at once, and the constructor reloads it. A side identity map keeps each
 * cookie's absolute expiry, so a reload can rebuild the max-age from the time left. Every public
 * method is synchronized, so the two maps always change together.
 */
package com.belvilin.app.net.cookie;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * CookieStore kept in SharedPreferences, so cookies (session ones too) survive a restart.
 * Cookies are grouped by the host that set them; get(uri) returns that host's cookies.
 */
public class PersistentCookieStore implements CookieStore {
    private static final String COOKIE_PREFS = "CookiePrefsFile";
    private static final String KEY_COOKIES = "cookies";

    /**
     * Holds the whole store as a single JSON string under KEY_COOKIES.
     */
    private final SharedPreferences cookiePrefs;
    /** host -> (name@domain -> cookie) */
    private final Map<String, Map<String, HttpCookie>> cookies = new LinkedHashMap<>();
    /** cookie -> absolute expiry in ms, -1 for a session cookie */
    private final Map<HttpCookie, Long> expiries = new IdentityHashMap<>();

    public PersistentCookieStore(Context context) {
        cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        load();
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        // A URI without a host files its cookies under "".
        String host = hostOf(uri);
        Map<String, HttpCookie> hostCookies = cookies.get(host);
        // A cookie that has already expired, such as one with max-age 0, only deletes any stored
        // cookie with the same name and domain.
        if (cookie.hasExpired()) {
            if (hostCookies != null) {
                removeCookie(hostCookies, tokenOf(cookie));
            }
        } else {
            if (hostCookies == null) {
                hostCookies = new LinkedHashMap<>();
                cookies.put(host, hostCookies);
            }
            // The old entry is removed first so that its expiry, which is keyed by object
            // identity, is not left behind.
            removeCookie(hostCookies, tokenOf(cookie));
            hostCookies.put(tokenOf(cookie), cookie);
            long maxAge = cookie.getMaxAge();
            // Example: max-age 3600 gives now + 3 600 000 ms; a negative max-age is stored as -1,
            // a session cookie.
            expiries.put(cookie, maxAge < 0 ? -1L : System.currentTimeMillis() + maxAge * 1000L);
        }
        // Rewrites the full JSON after each change, including when an expired cookie removed
        // nothing.
        save();
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        List<HttpCookie> result = new ArrayList<>();
        // Only an exact host match counts: cookies filed under a.example.com are not returned for
        // b.example.com.
        Map<String, HttpCookie> hostCookies = cookies.get(hostOf(uri));
        if (hostCookies != null) {
            collectLive(hostCookies, result);
        }
        return result;
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        List<HttpCookie> result = new ArrayList<>();
        for (Map<String, HttpCookie> hostCookies : cookies.values()) {
            collectLive(hostCookies, result);
        }
        return result;
    }

    @Override
    public synchronized List<URI> getURIs() {
        List<URI> result = new ArrayList<>();
        for (String host : cookies.keySet()) {
            try {
                // Hosts are rebuilt as http URIs; the original scheme is not kept.
                result.add(new URI("http", host, null, null));
            } catch (URISyntaxException e) {
                // skip a host that is no valid URI authority
            }
        }
        return result;
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        Map<String, HttpCookie> hostCookies = cookies.get(hostOf(uri));
        if (hostCookies == null || !hostCookies.containsKey(tokenOf(cookie))) {
            return false;
        }
        removeCookie(hostCookies, tokenOf(cookie));
        save();
        return true;
    }

    @Override
    public synchronized boolean removeAll() {
        cookies.clear();
        expiries.clear();
        // Returns whether the cleared preferences were written.
        return cookiePrefs.edit().clear().commit();
    }

    private void collectLive(Map<String, HttpCookie> hostCookies, List<HttpCookie> result) {
        for (HttpCookie cookie : hostCookies.values()) {
            // hasExpired measures the cookie's own max-age from when that HttpCookie object was
            // created.
            if (!cookie.hasExpired()) {
                result.add(cookie);
            }
        }
    }

    private void removeCookie(Map<String, HttpCookie> hostCookies, String token) {
        HttpCookie old = hostCookies.remove(token);
        if (old != null) {
            expiries.remove(old);
        }
    }

    private static String hostOf(URI uri) {
        return uri.getHost() == null ? "" : uri.getHost().toLowerCase();
    }

    private static String tokenOf(HttpCookie cookie) {
        return cookie.getName() + "@" + (cookie.getDomain() == null ? "" : cookie.getDomain());
    }

    private void save() {
        long now = System.currentTimeMillis();
        Map<String, List<StoredCookie>> stored = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, HttpCookie>> entry : cookies.entrySet()) {
            List<StoredCookie> list = new ArrayList<>();
            for (HttpCookie cookie : entry.getValue().values()) {
                Long expiry = expiries.get(cookie);
                // A cookie without a recorded expiry is saved as a session cookie.
                long at = expiry == null ? -1L : expiry;
                if (at == -1L || at > now) {
                    list.add(new StoredCookie(cookie, at));
                }
            }
            if (!list.isEmpty()) {
                stored.put(entry.getKey(), list);
            }
        }
        // commit writes synchronously on the calling thread.
        cookiePrefs.edit().putString(KEY_COOKIES, new Gson().toJson(stored)).commit();
    }

    private void load() {
        String json = cookiePrefs.getString(KEY_COOKIES, null);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        Map<String, List<StoredCookie>> stored;
        try {
            stored = new Gson().fromJson(json, new TypeToken<Map<String, List<StoredCookie>>>() {
            }.getType());
        } catch (RuntimeException e) {
            // Unparseable JSON leaves the store empty instead of failing construction.
            return;
        }
        if (stored == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (Map.Entry<String, List<StoredCookie>> entry : stored.entrySet()) {
            Map<String, HttpCookie> hostCookies = new LinkedHashMap<>();
            for (StoredCookie sc : entry.getValue()) {
                // Cookies that expired while the app was not running are dropped.
                if (sc.expiry != -1L && sc.expiry <= now) {
                    continue;
                }
                HttpCookie cookie = sc.toHttpCookie(now);
                hostCookies.put(tokenOf(cookie), cookie);
                // The original absolute expiry is kept, so a later save writes the same deadline.
                expiries.put(cookie, sc.expiry);
            }
            if (!hostCookies.isEmpty()) {
                cookies.put(entry.getKey(), hostCookies);
            }
        }
    }

    /** The persisted form of one cookie. */
    private static class StoredCookie {
        String name;
        String value;
        String domain;
        String path;
        long expiry;
        boolean secure;
        boolean httpOnly;
        int version;

        StoredCookie() {
        }

        StoredCookie(HttpCookie cookie, long expiry) {
            name = cookie.getName();
            value = cookie.getValue();
            domain = cookie.getDomain();
            path = cookie.getPath();
            secure = cookie.getSecure();
            httpOnly = cookie.isHttpOnly();
            version = cookie.getVersion();
            this.expiry = expiry;
        }

        HttpCookie toHttpCookie(long now) {
            HttpCookie cookie = new HttpCookie(name, value);
            cookie.setDomain(domain);
            cookie.setPath(path);
            cookie.setSecure(secure);
            cookie.setHttpOnly(httpOnly);
            cookie.setVersion(version);
            // The max-age is rebuilt from the time left, truncated: an expiry 5 500 ms ahead gives
            // 5 s.
            cookie.setMaxAge(expiry == -1L ? -1L : (expiry - now) / 1000L);
            return cookie;
        }
    }
}
