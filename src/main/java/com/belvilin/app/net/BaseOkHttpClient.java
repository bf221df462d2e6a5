/*
 * Builds, once per process, the OkHttp client that every request shares, with cookies routed
 * through a PersistentCookieStore by a CookieJar adapter, plus a main-looper Handler that
 * callbacks use to reach the UI thread. getInstance(Context) must run first; the no-argument
 * getInstance used by RequestCall and FileCallBack only returns what it created. The
 * get/post/put/delete factories hand out fresh builders whose build() yields a RequestCall that
 * executes on this client.
 */
package com.belvilin.app.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belvilin.app.net.builder.GetBuilder;
import com.belvilin.app.net.builder.OtherRequestBuilder;
import com.belvilin.app.net.builder.PostFormBuilder;
import com.belvilin.app.net.cookie.PersistentCookieStore;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Holds the one OkHttpClient (cookies kept in a PersistentCookieStore) and the main-thread
 * delivery handler.
 */
public class BaseOkHttpClient {
    /**
     * volatile makes the double-checked locking in getInstance(Context) publish a fully
     * constructed instance to other threads.
     */
    private static volatile BaseOkHttpClient mInstance;

    private final OkHttpClient mOkHttpClient;
    private final PersistentCookieStore mPersistentCookieStore;
    private final Handler mDelivery;

    private BaseOkHttpClient(Context context) {
        // Prefers the application context so the singleton does not hold on to an Activity; it
        // falls back to the given context when that is null.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mPersistentCookieStore = new PersistentCookieStore(appContext);
        // Every request sent through this client saves and loads its cookies via the store through
        // this jar.
        mOkHttpClient = new OkHttpClient.Builder()
                .cookieJar(new StoreCookieJar(mPersistentCookieStore))
                .build();
        // Bound to the main looper, so Runnables posted from OkHttp worker threads run on the UI
        // thread.
        mDelivery = new Handler(Looper.getMainLooper());
    }

    /**
     * Only the first caller's context is used; a context passed after creation is ignored.
     */
    public static BaseOkHttpClient getInstance(Context context) {
        if (mInstance == null) {
            synchronized (BaseOkHttpClient.class) {
                if (mInstance == null) {
                    mInstance = new BaseOkHttpClient(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * The instance made by getInstance(Context), or null before that.
     */
    public static BaseOkHttpClient getInstance() {
        return mInstance;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public PersistentCookieStore getPersistentCookieStore() {
        return mPersistentCookieStore;
    }

    /**
     * Posts to the main thread.
     */
    public Handler getDelivery() {
        return mDelivery;
    }

    public GetBuilder get() {
        return new GetBuilder();
    }

    public PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public OtherRequestBuilder put() {
        return new OtherRequestBuilder("PUT");
    }

    public OtherRequestBuilder delete() {
        return new OtherRequestBuilder("DELETE");
    }

    /**
     * Keeps OkHttp's cookies in the store, as version-0 HttpCookies (toString() = "name=value").
     */
    private static class StoreCookieJar implements CookieJar {
        private final PersistentCookieStore store;

        StoreCookieJar(PersistentCookieStore store) {
            this.store = store;
        }

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            long now = System.currentTimeMillis();
            for (Cookie cookie : cookies) {
                HttpCookie httpCookie;
                try {
                    // HttpCookie rejects some names with IllegalArgumentException; only that
                    // cookie is skipped and the rest of the list is still stored.
                    httpCookie = new HttpCookie(cookie.name(), cookie.value());
                } catch (IllegalArgumentException e) {
                    // a name java.net does not accept
                    continue;
                }
                httpCookie.setVersion(0);
                // Host-only cookies keep a null domain, which loadForRequest turns back into a
                // host-only cookie for the request host.
                if (!cookie.hostOnly()) {
                    httpCookie.setDomain(cookie.domain());
                }
                httpCookie.setPath(cookie.path());
                httpCookie.setSecure(cookie.secure());
                httpCookie.setHttpOnly(cookie.httpOnly());
                // Persistent cookies get their remaining lifetime in whole seconds, truncated: an
                // expiry 90 500 ms ahead gives 90. Session cookies get -1, which the store saves
                // without an expiry.
                if (cookie.persistent()) {
                    // An expiry in the past (e.g. Max-Age=0) gives 0, which removes the cookie.
                    httpCookie.setMaxAge(Math.max(0L, (cookie.expiresAt() - now) / 1000L));
                } else {
                    httpCookie.setMaxAge(-1L);
                }
                // The store files the cookie under the request URI's host, not under the cookie's
                // domain attribute.
                store.add(url.uri(), httpCookie);
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> result = new ArrayList<>();
            // The store returns only the unexpired cookies filed under this exact host.
            for (HttpCookie httpCookie : store.get(url.uri())) {
                Cookie.Builder builder = new Cookie.Builder()
                        .name(httpCookie.getName())
                        .value(httpCookie.getValue());
                String domain = httpCookie.getDomain();
                if (domain != null) {
                    // ".example.com" becomes "example.com"; a null domain makes the cookie
                    // host-only for the request host.
                    builder.domain(domain.startsWith(".") ? domain.substring(1) : domain);
                } else {
                    builder.hostOnlyDomain(url.host());
                }
                String path = httpCookie.getPath();
                // A missing path, or one not starting with "/", becomes "/".
                builder.path(path != null && path.startsWith("/") ? path : "/");
                if (httpCookie.getSecure()) {
                    builder.secure();
                }
                if (httpCookie.isHttpOnly()) {
                    builder.httpOnly();
                }
                Cookie cookie = builder.build();
                // OkHttp checks domain, path and the secure flag against the url, so for example a
                // secure cookie is left off a plain http request.
                if (cookie.matches(url)) {
                    result.add(cookie);
                }
            }
            return result;
        }
    }
}
