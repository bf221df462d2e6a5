/*
 * Drives AccountServiceImpl and CheckVersionsUpdateImpl against AppTestBase's replacement server.
 * Each test then checks two things: the Result handed to the callback, and the state left behind
 * in XSApplication's Account or in the service's getters. Every call is asynchronous. A Reply is
 * passed as the XSCallback, and await polls the main looper through waitFor until onCall has run,
 * so assertions only read results after the callback. A null Result means success, while a
 * non-null one carries the failure text or status code. A test that sets a System property clears
 * it in finally, so later tests in the same JVM do not see it.
 */
package com.belvilin;

import android.content.Context;

import com.belvilin.app.core.XSApplication;
import com.belvilin.app.net.Result;
import com.belvilin.app.net.XSCallback;
import com.belvilin.bean.Account;
import com.belvilin.bean.VersionModel;
import com.belvilin.service.impl.AccountServiceImpl;
import com.belvilin.service.impl.CheckVersionsUpdateImpl;
import com.belvilin.utils.AndroidUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import cn.sharesdk.tencent.qq.QQ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Accounts and the version check, through the services as the login dialog and main screen call them. */
public class AccountServiceTest extends AppTestBase {

    /** The Result a service hands to its XSCallback (null = success). */
    static final class Reply implements XSCallback {
        /**
         * done and result are volatile because onCall may run on a network thread while await
         * polls from the test thread.
         */
        volatile boolean done;
        volatile Result result;

        @Override
        public void onCall(Result result) {
            // result is written before done, so a poller that sees done as true also sees this
            // result.
            this.result = result;
            done = true;
        }

        /**
         * Returns null on success. If onCall never runs, waitFor fails the test after its
         * 10-second limit instead of hanging.
         */
        Result await() throws Exception {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return done;
                }
            });
            return result;
        }
    }

    /**
     * Every test uses the Robolectric application as its context, the same one AppTestBase.login
     * uses.
     */
    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void loginWithWrongThenRightPassword() throws Exception {
        AccountServiceImpl service = new AccountServiceImpl();
        Reply wrong = new Reply();
        // A wrong password must leave the shared Account logged out. The later successful login
        // then flips that same Account.
        service.loginForServer(ctx(), wrong, "student", "nope");
        assertEquals("用户名或密码错误", wrong.await().getContent());
        Account account = XSApplication.getInstance().getAccount();
        assertFalse(account.isLogin());

        // account was read before this call, so the assertions below only pass if the login
        // updates that same Account object rather than replacing it.
        Reply right = new Reply();
        service.loginForServer(ctx(), right, "student", "student123");
        assertNull(right.await());
        assertTrue(account.isLogin());
        assertEquals("student", account.getUserModel().getUsername());
        // The stored cookie is turned back into a header string, and the server resolves it to
        // "student". This shows the cookie is the live session and not just a local value.
        assertEquals("student", server.userForCookieHeader(account.getUserCookie().toString()).get("username").getAsString());
    }

    @Test
    public void registerRefusesATakenNameAndSignsInANewOne() throws Exception {
        AccountServiceImpl service = new AccountServiceImpl();
        Reply taken = new Reply();
        // A name that is already taken fails with the server's message, and nobody is signed in.
        service.registerForServer(ctx(), taken, "student", "secret1", "other@example.com");
        assertEquals("用户名“student”已被占用", taken.await().getContent());
        assertFalse(XSApplication.getInstance().getAccount().isLogin());

        Reply fresh = new Reply();
        service.registerForServer(ctx(), fresh, "newpupil", "secret1", "new@example.com");
        assertNull(fresh.await());
        Account account = XSApplication.getInstance().getAccount();
        assertTrue(account.isLogin());
        assertEquals("newpupil", server.userForCookieHeader(account.getUserCookie().toString()).get("username").getAsString());
    }

    @Test
    public void thirdPartyIdUnknownGivesUnboundAndBoundIdSignsIn() throws Exception {
        try {
            // The QQ platform reads its user from this comma-separated property. The service later
            // reports the first field as the user id and the third as the access token.
            System.setProperty("sharesdk.user.QQ", "qq-openid-new,QQ用户,tok1");
            AccountServiceImpl service = new AccountServiceImpl();
            Reply unbound = new Reply();
            service.loginForAuth(ctx(), new QQ(ctx()), "qq", unbound);
            // An unbound id gives status 404. The service still keeps the id, type and token it
            // received, but the Account stays logged out.
            assertEquals(404, unbound.await().getStatusCode());
            assertEquals("qq-openid-new", service.getUserId());
            assertEquals("qq", service.getUserType());
            assertEquals("tok1", service.getAccess_token());
            assertFalse(XSApplication.getInstance().getAccount().isLogin());

            // Pointing the property at a bound id makes the same service sign in as the account
            // bound to it, here vipstudent.
            System.setProperty("sharesdk.user.QQ", "qq-openid-vip,VIP的QQ,tok2");
            Reply bound = new Reply();
            service.loginForAuth(ctx(), new QQ(ctx()), "qq", bound);
            assertNull(bound.await());
            assertEquals("vipstudent", XSApplication.getInstance().getAccount().getUserModel().getUsername());
        } finally {
            System.clearProperty("sharesdk.user.QQ");
        }
    }

    /** As MainActivity and the settings dialog decide: an update is offered when the server's code is higher. */
    @Test
    public void versionCheckTellsANewerVersionFromTheSameOne() throws Exception {
        // The server offers installed + 1 (for example, 8 when 7 is installed), so the check must
        // report a newer, forced update with its text and .apk link.
        int installed = AndroidUtils.getAppVersionCode(ctx());
        server.setVersion(installed + 1, true, "新版本：修复播放问题");
        CheckVersionsUpdateImpl service = new CheckVersionsUpdateImpl();
        Reply newer = new Reply();
        service.checkUpdate(ctx(), newer);
        assertNull(newer.await());
        VersionModel offered = service.getVersionModel();
        assertTrue(offered.getVersionCode() > installed);
        assertTrue(offered.getForce_update());
        assertEquals("新版本：修复播放问题", offered.getUpdateCon());
        assertTrue(offered.getUrl().endsWith(".apk"));

        // The server now offers exactly the installed code. The check still succeeds, and the
        // model reports that same code, not forced.
        server.setVersion(installed, false, "当前版本");
        Reply same = new Reply();
        service.checkUpdate(ctx(), same);
        assertNull(same.await());
        assertEquals(installed, service.getVersionModel().getVersionCode());
        assertFalse(service.getVersionModel().getForce_update());
    }
}
