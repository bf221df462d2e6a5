/*
 * Checks the app's start-up rules through Robolectric. A saved login comes back only with both the
 * session cookie and the last account's database row. A first launch shows the guide, the guide
 * survives recreation, the update dialog needs a newer server version, and back must be pressed
 * twice to leave. Launches go through StartApp, which follows each started activity. A second
 * launch in the same test sees what the first one stored, so their order matters.
 */
package com.belvilin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.belvilin.app.common.CommonActivity;
import com.belvilin.app.core.FragmentFactoryUtil;
import com.belvilin.app.core.XSApplication;
import com.belvilin.app.core.entity.ApiConstants;
import com.belvilin.app.net.cookie.PersistentCookieStore;
import com.belvilin.componet.ui.activity.MainActivity;
import com.belvilin.componet.ui.fragment.GuideFragment;
import com.belvilin.db.AccountInfomation;
import com.garravex.pad.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpCookie;
import java.net.URI;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The application's start, the first-launch guide, the update check and leaving the app. */
public class StartTest extends AppTestBase {

    @Test
    public void applicationStartsAndRestoresALoginOnlyWithCookieAndAccountRow() throws Exception {
        final XSApplication app = (XSApplication) RuntimeEnvironment.getApplication();
        startServices();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.getDownLoadService() != null;
            }
        });
        assertFalse(app.getAccount().isLogin());

        // a saved cookie alone
        new PersistentCookieStore(app).add(URI.create(ApiConstants.HOST), new HttpCookie(ApiConstants.COOKIE_NAME, "s1"));
        // Running onCreate again re-reads the cookie store and the account table; a cookie with no
        // row is not a login.
        app.onCreate();
        assertFalse(app.getAccount().isLogin());

        // cookie and the last login's row
        XSApplication.getDaoSession().getAccountInfomationDao().insert(
                new AccountInfomation(7L, "amy", "Amy", 1, "a.png", 0, 1L, 2L, "U", 1, false, false, "x", 3L));
        app.onCreate();
        assertTrue(app.getAccount().isLogin());
        assertEquals("amy", app.getAccount().getUserModel().getUsername());

        // the row alone
        new PersistentCookieStore(app).removeAll();
        // Removing every cookie leaves only the row, which again is not a login.
        app.onCreate();
        assertFalse(app.getAccount().isLogin());
    }

    @Test
    public void firstLaunchShowsTheGuideAndTheNextGoesStraightToMain() throws Exception {
        Activity guide = StartApp.launch(4);
        assertNotNull(guide.findViewById(R.id.btnLoginGuide));
        assertTrue(StartApp.passGuide(guide) instanceof MainActivity);

        // Passing the guide was remembered, so this launch skips it.
        assertTrue(StartApp.launch(4) instanceof MainActivity);
    }

    @Test
    public void theGuideStaysWhenItsScreenIsRecreated() throws Exception {
        // as the welcome screen opens it (gotoCommonActivity), then turned or restored
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
                .putExtra(FragmentFactoryUtil.FRAGMENT_NAME, GuideFragment.class.getName());
        ActivityController<CommonActivity> guide = Robolectric.buildActivity(CommonActivity.class, intent).setup();
        // recreate destroys and rebuilds the activity; content_frame must still hold the guide
        // afterwards.
        guide.recreate();
        assertTrue(guide.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof GuideFragment);
    }

    @Test
    public void updateDialogShowsOnlyForANewerVersion() throws Exception {
        // Version 4 brings no dialog and version 5 does, so 4 is not newer than the installed app.
        server.setVersion(4, false, "same");
        StartApp.passGuide(StartApp.launch(4));
        assertNull(updateDialog());

        server.setVersion(5, false, "修复了若干问题");
        StartApp.launch(4);
        assertEquals("修复了若干问题", ((TextView) updateDialog().findViewById(R.id.tvMsg)).getText().toString());
    }

    /**
     * Scans every dialog shown so far for one still showing a tvMsg view, so later dialogs can't
     * hide it; gives null when there is none.
     */
    private static Dialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.tvMsg) != null) return d;
        }
        return null;
    }

    @Test
    public void backOnceWarnsAndTwiceWithinTwoSecondsLeaves() throws Exception {
        Activity main = StartApp.passGuide(StartApp.launch(4));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second press follows without any clock advance, so the activity finishes.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
