package com.belvilin;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.belvilin.app.net.Result;
import com.belvilin.app.net.XSCallback;
import com.belvilin.service.impl.AccountServiceImpl;
import com.easefun.polyvsdk.PolyvDownloader;
import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.io.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.ReplacementServer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: one replacement server for the JVM (the app reads its host once),
 * fresh server state and fresh app singletons for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static ReplacementServer server;

    /** Static fields that hold the previous test's Application, context or database. */
    private static final String[][] SINGLETONS = {
            {"com.belvilin.app.net.BaseOkHttpClient", "mInstance"},
            {"com.belvilin.app.core.XSApplication", "mDaoMaster"},
            {"com.belvilin.app.core.XSApplication", "mDaoSession"},
            {"com.belvilin.analy.AnalyManager", "instance"},
            {"com.belvilin.componet.service.DownloadService", "instance"},
            {"com.belvilin.utils.PreferencesUtil", "mInstance"},
            {"com.belvilin.utils.CropPicture", "instance"},
            {"com.belvilin.utils.DevMountInfo", "instance"},
            {"com.easefun.polyvsdk.PolyvSDKClient", "instance"},
            {"de.greenrobot.event.EventBus", "defaultInstance"},
    };

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = ReplacementServer.start();
            server.applySystemProperties();
        }
    }

    @Before
    public void resetServer() throws Exception {
        server.reset();
        // The crash reporters the app installs end the process when a statistics library fails
        // on a background thread for want of a system service the test host lacks; print it.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable e) {
                e.printStackTrace();
            }
        });
    }

    @After
    public void resetSingletons() throws Exception {
        // a download left running would go on into the next test: stopped, and the SDK's cache emptied
        Field cached = PolyvDownloaderManager.class.getDeclaredField("downloaders");
        cached.setAccessible(true);
        Map<?, ?> downloaders = (Map<?, ?>) cached.get(null);
        synchronized (PolyvDownloaderManager.class) {
            for (Object d : downloaders.values()) ((PolyvDownloader) d).stop();
            downloaders.clear();
        }
        // downloaded videos stay on disk between tests otherwise
        FileUtils.deleteQuietly(PolyvSDKClient.getInstance().getDownloadDir());
        // the image loader is one instance for the JVM: the next application sets it up again
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        for (String[] s : SINGLETONS) {
            Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Creates and starts the app's own services that it asked for, as Android would. */
    public static void startServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() == null || !intent.getComponent().getClassName().startsWith("com.belvilin")) continue;
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs the user in as the login dialog does (AccountServiceImpl); the session cookie then persists. */
    public static void login(String username, String password) throws Exception {
        final Result[] outcome = new Result[1];
        final boolean[] done = new boolean[1];
        new AccountServiceImpl().loginForServer(RuntimeEnvironment.getApplication(), new XSCallback() {
            public void onCall(Result result) {
                outcome[0] = result;
                done[0] = true;
            }
        }, username, password);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
        assertNull(outcome[0]);
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }
}
