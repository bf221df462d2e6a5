/*
 * Drives the main screen's two header icons through Robolectric. The watch-history icon first
 * demands a login, then opens a paged drawer whose rows start the player at the saved position.
 * The settings dialog's update check, image-cache clearing, video-cache moves and logout are each
 * checked against preferences, files and the UI. Each test builds its screen with
 * LoginTest.mainScreen and polls with waitFor until background work lands. The third test also
 * re-initialises the DevMountInfo singleton with a fake card before building the screen.
 */
package com.belvilin;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilin.app.core.XSApplication;
import com.belvilin.app.download.Downloader;
import com.belvilin.componet.service.DownloadService;
import com.belvilin.componet.ui.activity.MainActivity;
import com.belvilin.componet.ui.activity.subject.FullScreenActivity;
import com.belvilin.utils.DevMountInfo;
import com.belvilin.utils.PreferencesUtil;
import com.belvilin.widget.recycler.SuperRecyclerView;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.garravex.pad.R;
import com.nostra13.universalimageloader.utils.StorageUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.concurrent.Callable;

import static com.belvilin.LoginTest.click;
import static com.belvilin.LoginTest.dialog;
import static com.belvilin.LoginTest.idle;
import static com.belvilin.LoginTest.text;
import static com.belvilin.LoginTest.type;
import static com.belvilin.PersonalCentreTest.row;
import static com.belvilin.PersonalCentreTest.waitCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's header icons: watch history (job 28) and settings (job 29). */
public class SettingsAndHistoryTest extends AppTestBase {

    /**
     * Looks the dialog up by the tag the app shows it under, spelled as the app spells it. The
     * logout test expects this lookup to give null once the dialog has gone.
     */
    static DialogFragment settings(final MainActivity main) throws Exception {
        main.findViewById(R.id.ivSetting).performClick();
        return dialog(main, "setDialogFargment");
    }

    /** Lets the screen draw frames for a while, so animations (the drawer's slide) run. */
    static void frames(Activity activity, int millis) {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because a zero width or height makes
        // Bitmap.createBitmap throw. One bitmap is reused for every frame.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Works in 20 ms steps, rounded up: 1000 ms gives 50 steps, and 30 ms gives 2 steps (40
        // ms).
        for (int t = 0; t < millis; t += 20) {
            // Advancing the paused main looper's clock lets the animation frames and delayed posts
            // due in that window run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            root.draw(new Canvas(bitmap));
        }
    }

    /**
     * Throws a NullPointerException when no dialog has been shown or the latest one has no tvMsg
     * view, so the update-check wait tests for tvMsg first.
     */
    static String latestDialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg)).getText().toString();
    }

    // ---- job 28

    @Test
    public void watchHistoryAsksForLoginThenListsPagesAndResumesAtTheSavedPosition() throws Exception {
        MainActivity main = LoginTest.mainScreen();
        main.findViewById(R.id.ivRecord).performClick();
        DialogFragment login = dialog(main, "loginDialogFragment");
        type(login, R.id.editUserName, "vipstudent");
        type(login, R.id.editPassword, "vip123");
        click(login, R.id.buttonLogin);
        LoginTest.waitHeader(main, "vipstudent");

        // Once logged in, the same icon opens the history drawer at the end edge instead of the
        // login dialog.
        main.findViewById(R.id.ivRecord).performClick();
        // One second of frames lets the drawer slide in. isDrawerVisible is true even when the
        // drawer is only partly open.
        frames(main, 1000);
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerVisible(Gravity.END));
        final RecyclerView records = ((SuperRecyclerView) main.findViewById(R.id.listview)).getRecyclerView();
        // The first page arrives over the network, so the test polls until at least five rows are
        // there.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return records.getAdapter().getItemCount() >= 5;
            }
        });
        // scrolled to the end, the next page is asked for
        records.scrollToPosition(4);
        frames(main, 200);
        // Waiting for six rows checks that the next page added to the first five.
        waitCount(records, 6);

        // newest first: the VIP course's first class, left at 125 s
        assertEquals("高考数学冲刺班", ((TextView) row(records, 0).findViewById(R.id.tvSubjectTitle)).getText().toString());
        row(records, 0).performClick();
        // Robolectric records the started intent instead of launching it, so it is read back here.
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("高考数学冲刺班", player.getStringExtra(FullScreenActivity.TITLE));
        assertEquals("806a623ba13ce729f7d3dd50bb276385_9", player.getStringExtra(FullScreenActivity.VID));
        // The saved position travels in milliseconds: 125 s × 1000 = 125000. The 0 default would
        // expose a missing extra.
        assertEquals(125000, player.getIntExtra(FullScreenActivity.LASTPOSITION, 0));
    }

    // ---- job 29

    @Test
    public void settingsCheckForUpdateAndClearTheImageCache() throws Exception {
        // as on a device with shared storage the app may write to (the manifest asks for it)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // This grant and the mounted state must both be set before the cache directory below is
        // resolved. StorageUtils picks the external directory only when storage is mounted and
        // write permission is held, and otherwise falls back to the internal cache.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = LoginTest.mainScreen();
        final File imageCache = StorageUtils.getOwnCacheDirectory(main, "imageloader/CacheHD");
        // the home grids' covers are cached there
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // list gives null while the directory does not exist yet, so null counts as not
                // ready.
                String[] files = imageCache.list();
                return files != null && files.length > 0;
            }
        });

        server.setVersion(5, false, "新增直播回放");
        DialogFragment set = settings(main);
        click(set, R.id.relative_versions);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Polls because the check is a network round trip. latestDialogMessage would throw
                // on a dialog without tvMsg.
                return ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg) != null
                        && latestDialogMessage().equals("新增直播回放");
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        // Read with default false, so passing proves that declining the update still stored true.
        assertTrue(PreferencesUtil.getInstance(main).getValue("setIsNewVersion", false));

        // Version 4 is not newer, so the check answers with an "already the latest version" toast
        // instead of a dialog.
        server.setVersion(4, false, "");
        click(set, R.id.relative_versions);
        LoginTest.waitToast("已是最新版本");
        // Read with default true, so passing proves false was stored, clearing the flag the
        // previous check set.
        assertFalse(PreferencesUtil.getInstance(main).getValue("setIsNewVersion", true));

        click(set, R.id.relative_cache);
        assertEquals("确定要清除图片缓存吗？", latestDialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        LoginTest.waitToast("图片缓存已清除");
        String[] left = imageCache.list();
        // A removed directory (null) and an empty one both count as cleared.
        assertTrue(left == null || left.length == 0);
        assertEquals("0k", ((TextView) set.getView().findViewById(R.id.textCacheSize)).getText().toString());
    }

    @Test
    public void settingsMoveTheVideoCacheUnlessDownloadingThenLogOut() throws Exception {
        // shared storage mounted and a card in, as on a tablet: the volumes are read again as at the start
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final File card = RuntimeEnvironment.getTempDirectory().create("card").toFile();
        // Re-reads the volumes from a context whose getExternalFilesDirs lists primary storage and
        // the card. DevMountInfo therefore sees the two volumes that the list dialog later shows
        // as two items.
        DevMountInfo.getInstance().init(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            public File[] getExternalFilesDirs(String type) {
                return new File[]{getExternalFilesDir(type), new File(card, "Android/data/com.garravex.pad/files")};
            }
        }, null);
        String phone = DevMountInfo.getInstance().getInternalSDCardPath();
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/photo.jpg");
        // mkdirs fails if the folder already exists, so both steps succeed only on fresh storage.
        assertTrue(photo.getParentFile().mkdirs() && photo.createNewFile());
        // Each volume reports 100000 blocks, with 60000 free and 60000 available, so StatFs reads
        // on either path give the same figures.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 60000, 60000);
        ShadowStatFs.registerStats(card, 100000, 60000, 60000);
        MainActivity main = LoginTest.mainScreen();
        LoginTest.logIn(main, "vipstudent", "vip123");

        // a download waiting in the queue
        DownloadService downloads = XSApplication.getInstance().getDownLoadService();
        Downloader task = downloads.addTask(downloads.getDownloadNewInstance("", "高考数学冲刺班", 1000, 1, 101, 1,
                "90053b695139ab426e4028e956df6f31_1", "第一课", 0, "", 1, 2001, 1));
        final DialogFragment set = settings(main);
        click(set, R.id.rlCache);
        // While a task is queued, the app refuses the switch with this toast rather than opening
        // the list.
        assertEquals("正在缓存中，不能切换缓存路径，请等待缓存完成", ShadowToast.getTextOfLatestToast());
        downloads.delete(task);

        // The download folder in use before any move. A fake video folder with a one-line playlist
        // is put in it to trace the move.
        File old = PolyvSDKClient.getInstance().getDownloadDir();
        new File(old, "abc_1").mkdirs();
        FileWriter w = new FileWriter(new File(old, "abc_1/abc_1.m3u8"));
        w.write("#EXTM3U\n");
        w.close();
        click(set, R.id.rlCache);
        Dialog list = ShadowDialog.getLatestDialog();
        ListView items = (ListView) list.findViewById(R.id.listView);
        // One item per volume given at the start: index 0 is the phone's storage and index 1 is
        // the card.
        assertEquals(2, items.getAdapter().getCount());
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        // The anonymous Callable can capture only a final local, and main is not final.
        final MainActivity m = main;
        // The move runs in the background, so the test waits until a path is stored.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !PreferencesUtil.getInstance(m).getValue("videopath", "").isEmpty();
            }
        });
        assertEquals(phone, PreferencesUtil.getInstance(main).getValue("videopath", ""));
        assertEquals("手机内存", PreferencesUtil.getInstance(main).getValue("key_set_cache_path_name", ""));
        assertEquals(new File(phone), PolyvSDKClient.getInstance().getDownloadDir());
        // The video folder has moved: it is present at the new path and gone from the old one.
        assertTrue(new File(phone, "abc_1/abc_1.m3u8").exists());
        assertFalse(new File(old, "abc_1").exists());
        assertFalse(list.isShowing());
        // to the card and back: the videos move, nothing else on the phone's storage does
        for (int i = 1; i >= 0; i--) {
            // With i = 1 the target is the card's cache folder (the card's app folder ends in
            // files, the target in cache); with i = 0 it is back to the phone.
            final String target = i == 1 ? card + "/Android/data/com.garravex.pad/cache" : phone;
            click(set, R.id.rlCache);
            items.performItemClick(items.getAdapter().getView(i, null, items), i, 0);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // The test waits for this exact target rather than any value, because the
                    // preference still holds the previous path.
                    return PreferencesUtil.getInstance(m).getValue("videopath", "").equals(target);
                }
            });
            assertTrue(new File(target, "abc_1/abc_1.m3u8").exists());
            assertTrue(photo.exists());
        }

        click(set, R.id.btnLogout);
        assertEquals("确定要退出当前账号吗？", latestDialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        // Runs the main-looper work queued by the logout before the header is checked.
        idle();
        assertEquals("点击登录", text(main, R.id.tvName));
        // The session cookie must be gone; the full header serves as the failure message.
        assertTrue(LoginTest.cookieHeader(), !LoginTest.cookieHeader().contains("__xst__"));
        assertNull(XSApplication.getInstance().getAccount().getUserModel());
        assertNull(dialog(main, "setDialogFargment"));
    }
}
