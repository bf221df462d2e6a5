/*
 * Robolectric tests that drive login, registration and third-party sign-in through the real views
 * of the main screen, then check the header, toasts, the remembered-account rows and the stored
 * cookies. The static helpers are shared with the other account tests: mainScreen launches the app
 * and starts services, dialog finds a DialogFragment by tag after running the main looper, and
 * logIn and logOut move the header between the logged-out and logged-in states. Almost every step
 * clicks a view and then idles or waits, because dialog changes, toasts and server replies reach
 * the views only through the main looper. The third-party identity comes from a JVM-wide system
 * property, which clearSignIn removes after each test.
 */
package com.belvilin;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilin.app.core.XSApplication;
import com.belvilin.app.net.cookie.PersistentCookieStore;
import com.belvilin.componet.ui.activity.MainActivity;
import com.belvilin.db.AccountInfomation;
import com.belvilin.service.impl.AccountServiceImpl;
import com.belvilin.eventbus.EventBusModel;
import com.belvilin.utils.AESUtils;
import com.belvilin.utils.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garravex.pad.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 18–20: log in, register, third-party log-in with register or bind. */
public class LoginTest extends AppTestBase {

    /**
     * Runs after every test, so a third-party identity set by one test cannot carry over to the
     * next through the system properties, which outlive a single test.
     */
    @After
    public void clearSignIn() {
        System.clearProperty("sharesdk.user.QQ");
    }

    // ---- helpers shared by the account tests

    /** Launches the app as a user does and returns the main screen. */
    static MainActivity mainScreen() throws Exception {
        // set the image loader up again, now that the test's storage is in place
        ImageLoader.getInstance().destroy();
        // Hands the loader the application of the current Robolectric run, so the fresh loader is
        // tied to this test's context rather than to one set up earlier.
        ImageLoaderUtil.init(RuntimeEnvironment.getApplication());
        Activity a = StartApp.launch(5);
        // The first-run guide is passed only when its btnLoginGuide view exists; otherwise the
        // launched activity is already the main screen, and the cast below relies on that.
        if (a.findViewById(R.id.btnLoginGuide) != null) a = StartApp.passGuide(a);
        startServices();
        return (MainActivity) a;
    }

    /**
     * Runs every task already queued on the main looper without moving the clock forward, so click
     * handlers, posted fragment transactions and main-thread event deliveries finish before the
     * next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first because a DialogFragment shown by a click is added by a posted transaction;
     * without the idle, a dialog that was just opened would not yet be found. The method returns
     * null when no fragment has the tag, which the tests use to check that a dialog has closed.
     */
    static DialogFragment dialog(Activity a, String tag) {
        idle();
        return (DialogFragment) ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager()
                .findFragmentByTag(tag);
    }

    /**
     * Assumes the dialog's view exists and that id names an EditText in it. setText fires the
     * field's TextWatchers as typing would, which is what turns the register button on and off.
     */
    static void type(DialogFragment f, int id, String text) {
        ((EditText) f.getView().findViewById(id)).setText(text);
    }

    /**
     * Idles after the click so that what the click posts on the main thread, such as a toast or a
     * dialog change, is handled before the caller checks it. A server reply may still arrive
     * later; that is what waitToast and waitHeader are for.
     */
    static void click(DialogFragment f, int id) {
        f.getView().findViewById(id).performClick();
        idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Matches a toast with exactly this text shown at any time since the toasts were last reset,
     * not only the latest one. It is used where the toast only follows a server reply.
     */
    static void waitToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    /**
     * tvName reads "点击登录" while logged out and shows the username after a login or registration,
     * so this condition marks the end of either flow.
     */
    static void waitHeader(final MainActivity main, final String name) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(main, R.id.tvName).equals(name);
            }
        });
    }

    /** From the logged-out header: the login dialog, the form filled, "登录" pressed, the header updated. */
    static void logIn(MainActivity main, String user, String password) throws Exception {
        main.findViewById(R.id.layout_userInfor).performClick();
        DialogFragment login = dialog(main, "loginDialogFragment");
        type(login, R.id.editUserName, user);
        type(login, R.id.editPassword, password);
        click(login, R.id.buttonLogin);
        // Returns only once the server's reply has been handled, so callers can log out or log in
        // again straight away.
        waitHeader(main, user);
    }

    /** What the settings' log-out does to the account. */
    static void logOut() {
        // Removing the persisted cookies ends the session. Posting the "login" EventBusModel
        // afterwards lets the screens that listen for it refresh into the logged-out state, and
        // the idle delivers it to the main-thread subscribers before the next step.
        new AccountServiceImpl().deleteUserCookies(RuntimeEnvironment.getApplication());
        EventBus.getDefault().post(new EventBusModel("login"));
        idle();
    }

    /**
     * Joins every persisted cookie as "name=value; " with a trailing separator. For example, the
     * cookies a=1 and b=2 give "a=1; b=2; ". The test server maps this header back to the user it
     * belongs to.
     */
    static String cookieHeader() {
        StringBuilder b = new StringBuilder();
        for (java.net.HttpCookie c : new PersistentCookieStore(RuntimeEnvironment.getApplication()).getCookies()) {
            b.append(c.getName()).append('=').append(c.getValue()).append("; ");
        }
        return b.toString();
    }

    // ---- job 18

    @Test
    public void logInChecksFieldsShowsServerMessageRemembersAndSurvivesRestart() throws Exception {
        // t0 only feeds the timing line printed after launch.
        long t0 = System.currentTimeMillis();
        MainActivity main = mainScreen();
        // A fresh start is logged out, so the header shows the login prompt.
        assertEquals("点击登录", text(main, R.id.tvName));
        System.out.println("TIMING launched " + (System.currentTimeMillis() - t0));
        main.findViewById(R.id.layout_userInfor).performClick();
        DialogFragment login = dialog(main, "loginDialogFragment");

        // With both fields empty, the login is refused on the device and the toast appears without
        // waiting, so the latest toast can be read straight after the click.
        click(login, R.id.buttonLogin);
        assertEquals("账户名或密码不能为空", ShadowToast.getTextOfLatestToast());

        type(login, R.id.editUserName, "vipstudent");
        type(login, R.id.editPassword, "wrong");
        click(login, R.id.buttonLogin);
        // A wrong password comes back as the server's message; the dialog stays added so the user
        // can try again.
        waitToast("用户名或密码错误");
        assertTrue(login.isAdded());

        type(login, R.id.editPassword, "vip123");
        click(login, R.id.buttonLogin);
        waitHeader(main, "vipstudent");
        // The UID line is filled from the login reply; 1002 is the id the test server holds for
        // vipstudent.
        assertEquals("UID：1002", text(main, R.id.tvUID));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // A successful login dismisses the dialog, so its tag no longer resolves.
        assertNull(dialog(main, "loginDialogFragment"));
        // the login event refreshed the main screen's tabs without a failure in its handler
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Event")) assertNull(item.msg, item.throwable);

        // The remembered-account table holds exactly one row for the account. Its password is
        // stored encrypted with AESUtils under the app's key string, so decrypting it must give
        // back the typed password.
        List<AccountInfomation> rows = new AccountServiceImpl().getUserModelDatas();
        assertEquals(1, rows.size());
        assertEquals("vipstudent", rows.get(0).getUsername());
        assertEquals("vip123", AESUtils.decrypt("xs_teach_user", rows.get(0).getPwd()));

        // a new start: the account is restored from the saved cookie and the remembered row
        Field client = Class.forName("com.belvilin.app.net.BaseOkHttpClient").getDeclaredField("mInstance");
        client.setAccessible(true);
        // Clearing the static mInstance makes the next request build a new HTTP client, so the
        // restored session has to come from the persisted cookie store and not from a client still
        // in memory.
        client.set(null, null);
        Method init = XSApplication.class.getDeclaredMethod("initAccountInfo");
        init.setAccessible(true);
        // initAccountInfo is private and is invoked on the application singleton by reflection; it
        // reads the remembered account back into the application.
        init.invoke(XSApplication.getInstance());
        // A second launch builds a new MainActivity, which must show the restored user without any
        // login.
        final MainActivity again = mainScreen();
        assertEquals("vipstudent", text(again, R.id.tvName));
        assertEquals("UID：1002", text(again, R.id.tvUID));
        // the play log needs the session: it loads with the restored cookie
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((com.belvilin.widget.recycler.SuperRecyclerView) again.findViewById(R.id.listview))
                        .getRecyclerView().getAdapter().getItemCount() == 5;
            }
        });
    }

    @Test
    public void rememberedAccountsFillTheFormAndDeleteARow() throws Exception {
        MainActivity main = mainScreen();
        // Two accounts logged in and out in turn leave two remembered rows, with vipstudent as the
        // newest.
        logIn(main, "student", "student123");
        logOut();
        logIn(main, "vipstudent", "vip123");
        logOut();

        main.findViewById(R.id.layout_userInfor).performClick();
        DialogFragment login = dialog(main, "loginDialogFragment");
        // the newest login is filled in
        assertEquals("vipstudent", ((EditText) login.getView().findViewById(R.id.editUserName)).getText().toString());
        assertEquals("vip123", ((EditText) login.getView().findViewById(R.id.editPassword)).getText().toString());

        // The arrow beside the name field opens a popup. Robolectric's latest popup window holds
        // its ListView of remembered accounts, newest first: vipstudent at 0 and student at 1.
        click(login, R.id.img_username);
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, list.getAdapter().getCount());
        // The row is built straight from the adapter, because the popup's list is never laid out
        // here. Clicking its text copies that account's name and stored password into the form.
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("student", ((TextView) second.findViewById(R.id.textview)).getText().toString());
        second.findViewById(R.id.textview).performClick();
        assertEquals("student", ((EditText) login.getView().findViewById(R.id.editUserName)).getText().toString());
        assertEquals("student123", ((EditText) login.getView().findViewById(R.id.editPassword)).getText().toString());

        click(login, R.id.img_username);
        // Deleting row 0, vipstudent, removes it from the popup's adapter and from the database,
        // leaving only student.
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
        assertEquals(1, list.getAdapter().getCount());
        List<AccountInfomation> rows = new AccountServiceImpl().getUserModelDatas();
        assertEquals(1, rows.size());
        assertEquals("student", rows.get(0).getUsername());
    }

    // ---- job 19

    @Test
    public void registerChecksFormThenLogsInAndShowsTakenName() throws Exception {
        MainActivity main = mainScreen();
        main.findViewById(R.id.layout_userInfor).performClick();
        DialogFragment login = dialog(main, "loginDialogFragment");
        // The register link switches the same dialog to its register panel, so the dialog fragment
        // and its tag stay the same.
        click(login, R.id.text_register);
        assertEquals(View.VISIBLE, login.getView().findViewById(R.id.register).getVisibility());

        // refused before any request: had one been sent, the name would be taken below
        type(login, R.id.editEmail, "not-an-email");
        type(login, R.id.editRegUserName, "newbie");
        type(login, R.id.editRegPassword, "secret1");
        // Each rule failure toasts synchronously, so the latest toast is read without waiting.
        click(login, R.id.buttonRegister);
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        type(login, R.id.editEmail, "newbie@example.com");
        type(login, R.id.editRegPassword, "12345");
        click(login, R.id.buttonRegister);
        assertEquals("密码长度不能小于6位", ShadowToast.getTextOfLatestToast());
        // a field emptied again turns the button off
        type(login, R.id.editRegUserName, "");
        assertFalse(login.getView().findViewById(R.id.buttonRegister).isEnabled());

        // student already exists on the test server, so this request goes out and the server's
        // taken-name message comes back.
        type(login, R.id.editRegUserName, "student");
        type(login, R.id.editRegPassword, "secret1");
        click(login, R.id.buttonRegister);
        waitToast("用户名“student”已被占用");

        // Only the name changes; the email and the six-character password typed earlier stay in
        // their fields.
        type(login, R.id.editRegUserName, "newbie");
        click(login, R.id.buttonRegister);
        waitHeader(main, "newbie");
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // The cookies saved after registering resolve on the server to the new user, which shows
        // that registering also logged in.
        assertNotNull(server.userForCookieHeader(cookieHeader()));
        assertEquals("newbie", server.userForCookieHeader(cookieHeader()).get("username").getAsString());
        // The registration is remembered as well: the only stored row decrypts to the password
        // used to register.
        assertEquals("secret1", AESUtils.decrypt("xs_teach_user", new AccountServiceImpl().getUserModelDatas().get(0).getPwd()));
    }

    // ---- job 20

    @Test
    public void thirdPartyLoginRegistersOrBindsThenLogsStraightIn() throws Exception {
        MainActivity main = mainScreen();

        // an unknown id: the register/bind dialog; registering creates the account and logs in
        System.setProperty("sharesdk.user.QQ", "qq-new-1,QQ网友,token-1");
        main.findViewById(R.id.layout_userInfor).performClick();
        click(dialog(main, "loginDialogFragment"), R.id.img_qq);
        final MainActivity m = main;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The register/bind dialog appears only after the sign-in's reply arrives, so it
                // is polled for; by then the login dialog has been closed.
                return dialog(m, "authorRegisterDialogFargment") != null;
            }
        });
        assertNull(dialog(main, "loginDialogFragment"));
        DialogFragment author = dialog(main, "authorRegisterDialogFargment");
        type(author, R.id.editRegUserName, "qqfan");
        type(author, R.id.editEmail, "qqfan@example.com");
        // Registering here takes only a name and an email; no password field is typed.
        click(author, R.id.buttonRegister);
        waitHeader(main, "qqfan");
        logOut();

        // the next third-party log-in with that id logs straight in
        main.findViewById(R.id.layout_userInfor).performClick();
        // The same id a second time: no register/bind dialog appears, and the header changes
        // directly.
        click(dialog(main, "loginDialogFragment"), R.id.img_qq);
        waitHeader(main, "qqfan");
        logOut();

        // another unknown id bound to an existing account with its password logs in as it
        System.setProperty("sharesdk.user.QQ", "qq-new-2,QQ网友2,token-2");
        main.findViewById(R.id.layout_userInfor).performClick();
        click(dialog(main, "loginDialogFragment"), R.id.img_qq);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dialog(m, "authorRegisterDialogFargment") != null;
            }
        });
        author = dialog(main, "authorRegisterDialogFargment");
        // text_binding switches the dialog to its bind panel, which uses the same field ids as the
        // login form.
        click(author, R.id.text_binding);
        type(author, R.id.editUserName, "student");
        type(author, R.id.editPassword, "wrong");
        // A wrong password for the account being bound fails with the server's login message, and
        // the dialog stays open for another attempt.
        click(author, R.id.buttonLogin);
        waitToast("用户名或密码错误");
        type(author, R.id.editPassword, "student123");
        click(author, R.id.buttonLogin);
        waitHeader(main, "student");
        // UID 1001 shows that the account logged in is student's existing one, not a newly created
        // account.
        assertEquals("UID：1001", text(main, R.id.tvUID));
        logOut();

        main.findViewById(R.id.layout_userInfor).performClick();
        // The second id is now bound to student, so the third-party log-in goes straight to that
        // account.
        click(dialog(main, "loginDialogFragment"), R.id.img_qq);
        waitHeader(main, "student");
    }
}
