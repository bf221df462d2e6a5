/*
 * Robolectric tests of the layers beneath the screens. XSOkHttpClient is exercised against the
 * test server and against a throwaway JDK HttpServer; other tests cover how GsonResponseCallback
 * routes success and error bodies, cookie persistence through PersistentCookieStore, AES
 * encryption of the password, and reading an account row back through a new DAO session. Each
 * asynchronous call writes its result into an Outcome, and waitDone polls that Outcome's done
 * flag.
 */
package com.belvilin;

import android.content.Context;

import com.belvilin.app.core.XSApplication;
import com.belvilin.app.core.entity.ApiConstants;
import com.belvilin.app.net.BaseOkHttpClient;
import com.belvilin.app.net.XSOkHttpClient;
import com.belvilin.app.net.callback.GsonResponseCallback;
import com.belvilin.app.net.cookie.PersistentCookieStore;
import com.belvilin.bean.CategoryModel;
import com.belvilin.bean.UserModel;
import com.belvilin.db.AccountInfomation;
import com.belvilin.db.AccountInfomationDao;
import com.belvilin.utils.AESUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The foundation the jobs rest on: cookies, error parsing, the database, the saved password. */
public class FoundationTest extends AppTestBase {

    /** Records the outcome of a GsonResponseCallback. */
    static class Outcome<T> {
        /**
         * Success fills value and failure fills failure; code is filled only by the callbacks that
         * record it. Each callback here sets done last.
         */
        T value;
        String failure;
        int code;
        boolean done;
    }

    /**
     * Returns the same Outcome so that the result can be read straight off the call.
     */
    private <T> Outcome<T> waitDone(final Outcome<T> o) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return o.done;
            }
        });
        return o;
    }

    @Test
    public void loginCookieIsSentAgainAndSurvivesANewStore() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        XSOkHttpClient client = new XSOkHttpClient();
        Map<String, String> params = new HashMap<>();
        params.put("username", "student");
        params.put("password", "student123");
        final Outcome<UserModel> login = new Outcome<>();
        // A login POST; the client keeps the session cookie the server sets.
        client.post(ctx, ApiConstants.LoginForServer, params, callback(login));
        assertEquals("student", waitDone(login).value.getUsername());

        // a "my" endpoint answers 401 without the cookie
        final Outcome<String> mine = new Outcome<>();
        // This endpoint gives 200 only when the login cookie goes out with the request.
        client.get(ctx, ApiConstants.LodSubjectCategory, new GsonResponseCallback<String>() {
            public void onSuccess(String response, int statusCode) {
                mine.value = response;
                mine.code = statusCode;
                mine.done = true;
            }

            public void onFailure(Call call, String errorMsg, int statusCode) {
                mine.failure = errorMsg;
                mine.code = statusCode;
                mine.done = true;
            }
        });
        assertEquals(200, waitDone(mine).code);

        HttpCookie saved = null;
        // A new PersistentCookieStore reads what was saved, so finding the cookie shows that it
        // outlived the client's own store.
        for (HttpCookie c : new PersistentCookieStore(ctx).getCookies()) {
            if (c.getName().equals(ApiConstants.COOKIE_NAME)) saved = c;
        }
        assertNotNull(saved);
        // The server maps that cookie's header form back to a logged-in user.
        assertNotNull(server.userForCookieHeader(saved.toString()));
    }

    @Test
    public void errorObjectAndErrorArrayReachOnFailureAsTheirMessage() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        XSOkHttpClient client = new XSOkHttpClient();
        // an error object where a list is expected: the "my" endpoint without login
        final Outcome<List<CategoryModel>> object = new Outcome<>();
        // Without a login, the server answers 401 with an error object while the callback expects
        // a list; the result must reach onFailure, not a parse error.
        client.get(ctx, ApiConstants.LodSubjectCategory, new GsonResponseCallback<List<CategoryModel>>() {
            public void onSuccess(List<CategoryModel> response, int statusCode) {
                object.value = response;
                object.done = true;
            }

            public void onFailure(Call call, String errorMsg, int statusCode) {
                object.failure = errorMsg;
                object.code = statusCode;
                object.done = true;
            }
        });
        waitDone(object);
        assertNull(object.value);
        assertEquals(401, object.code);
        assertNotNull(object.failure);
        // The failure must carry a non-empty message, not just the status code.
        assertNotEquals("", object.failure);

        // an error array where an object is expected
        final Outcome<UserModel> array = new Outcome<>();
        GsonResponseCallback<UserModel> callback = callback(array);
        BaseOkHttpClient.getInstance(ctx);
        // A 422 response is built by hand, with an error array where a user object is expected.
        okhttp3.Response response = new okhttp3.Response.Builder()
                .request(new okhttp3.Request.Builder().url("http://127.0.0.1/").build())
                .protocol(okhttp3.Protocol.HTTP_1_1).code(422).message("")
                .body(okhttp3.ResponseBody.create(okhttp3.MediaType.parse("application/json"),
                        "[{\"field\":\"email\",\"message\":\"邮箱已被占用\"}]"))
                .build();
        // parseNetworkResponse gives null for the error and reports the array entry's message
        // through onFailure.
        assertNull(callback.parseNetworkResponse(null, response));
        waitDone(array);
        assertEquals("邮箱已被占用", array.failure);
    }

    /** Against a plain server: a POST carries the same default headers as a GET, and a body cut off midway is a failure. */
    @Test
    public void postSendsTheDefaultHeadersAndACutBodyReachesOnFailure() throws Exception {
        // Keyed by request method, so a later request with the same method replaces the earlier
        // headers.
        final Map<String, com.sun.net.httpserver.Headers> seen = new ConcurrentHashMap<>();
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                seen.put(ex.getRequestMethod(), ex.getRequestHeaders());
                byte[] body = "{\"id\":7,\"username\":\"amy\"}".getBytes("UTF-8");
                // Content-Length promises the whole body: the JSON here is 25 bytes, but "/cut"
                // writes only 25 / 2 = 12 of them, so the client sees the body end early.
                ex.sendResponseHeaders(200, body.length);
                // "/cut": the connection drops after half of the body
                ex.getResponseBody().write(body, 0, ex.getRequestURI().getPath().equals("/cut") ? body.length / 2 : body.length);
                ex.close();
            }
        });
        plain.start();
        try {
            Context ctx = RuntimeEnvironment.getApplication();
            String base = "http://127.0.0.1:" + plain.getAddress().getPort();
            XSOkHttpClient client = new XSOkHttpClient();
            final Outcome<UserModel> got = new Outcome<>();
            client.get(ctx, base + "/user", callback(got));
            // The GET finishes first so that headers from both methods are recorded before they
            // are compared.
            waitDone(got);
            final Outcome<UserModel> posted = new Outcome<>();
            client.post(ctx, base + "/user", new HashMap<String, String>(), callback(posted));
            assertEquals("amy", waitDone(posted).value.getUsername());
            // The POST must carry exactly this Accept header and the same User-Agent as the GET.
            assertEquals("application/json; version=v2.1", seen.get("POST").getFirst("Accept"));
            assertEquals(seen.get("GET").getFirst("User-Agent"), seen.get("POST").getFirst("User-Agent"));

            final Outcome<UserModel> cut = new Outcome<>();
            client.get(ctx, base + "/cut", callback(cut));
            assertNull(waitDone(cut).value);
            assertNotNull(cut.failure);
        } finally {
            // stop(0) shuts the server down at once, even when an assertion failed.
            plain.stop(0);
        }
    }

    /**
     * Shared by the UserModel tests; it records no status code.
     */
    private static GsonResponseCallback<UserModel> callback(final Outcome<UserModel> o) {
        return new GsonResponseCallback<UserModel>() {
            public void onSuccess(UserModel response, int statusCode) {
                o.value = response;
                o.done = true;
            }

            public void onFailure(Call call, String errorMsg, int statusCode) {
                o.failure = errorMsg;
                o.done = true;
            }
        };
    }

    @Test
    public void accountRowReadsBackAndPasswordDecrypts() throws Exception {
        // Encrypting with the key must change the text, and decrypting must give the original
        // back.
        String secret = AESUtils.encrypt("xs_teach_user", "p@ss word");
        assertNotEquals("p@ss word", secret);
        assertEquals("p@ss word", AESUtils.decrypt("xs_teach_user", secret));

        AccountInfomationDao dao = XSApplication.getDaoSession().getAccountInfomationDao();
        // Stores the encrypted password in the row with id 7 so that it can be compared after the
        // reload.
        dao.insert(new AccountInfomation(7L, "amy", "Amy", 1, "a.png", 0, 1L, 2L, "U", 1, false, true, secret, 3L));
        // a new session reads the row from the database, not from the first one's cache
        AccountInfomation row = XSApplication.getDaoMaster().newSession().getAccountInfomationDao().load(7L);
        assertEquals("amy", row.getUsername());
        assertTrue(row.getIs_svip());
        assertEquals(secret, row.getPwd());
    }
}
