/*
 * Robolectric tests, on a landscape tablet configuration, of offline video: the download menus of
 * a course's detail screen, DownloadService task states, the My cache screens and local playback.
 * Each test logs in, opens SubjectDetailActivity through its intent bundle, opens a menu from the
 * cache icon, and taps rows whose ProgressButton state it reads by reflection. The test server can
 * hold back the last segments of a download or the next video-info reply, so that in-between
 * states last long enough to be seen. Here idle moves the clock forward by 50 ms, and until
 * repeats that for up to 15 s, so that layouts, posted tasks and downloader callbacks get to run.
 */
package com.belvilin;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvilin.app.core.FragmentFactoryUtil;
import com.belvilin.app.core.XSApplication;
import com.belvilin.app.download.Downloader;
import com.belvilin.bean.BasePeriodModel;
import com.belvilin.componet.service.DownloadService;
import com.belvilin.componet.ui.activity.me.MyActivity;
import com.belvilin.componet.ui.activity.subject.SubjectDetailActivity;
import com.belvilin.componet.ui.fragment.me.item.MyCacheDownloadingFragment;
import com.belvilin.componet.ui.fragment.me.item.MyCacheLiveFragment;
import com.belvilin.componet.ui.fragment.me.item.MyCacheMenuFragment;
import com.belvilin.componet.ui.fragment.me.item.MyCacheSuccessFragment;
import com.belvilin.componet.ui.fragment.subject.DownloadMenuFragment;
import com.belvilin.componet.ui.fragment.subject.DownloadPlaybackFragment;
import com.belvilin.componet.ui.fragment.user.LoginDialogFragment;
import com.belvilin.utils.NetworkStatusListenerUtil;
import com.belvilin.utils.PreferencesUtil;
import com.belvilin.widget.ProgressButton;
import com.belvilin.widget.recycler.SuperRecyclerView;
import com.easefun.polyvsdk.PolyvDownloader;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.ijk.IjkUtil;
import com.garravex.pad.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Offline videos: download menus, the download service, my cache, local playback. */
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class OfflineTest extends AppTestBase {

    /**
     * Video ids as the download tasks and the video SDK use them; playlist() derives their folder
     * and playlist file on disk.
     */
    private static final String LESSON1 = "8f23ab3b821d6d179c8b60782bcc7dec_9";
    private static final String LESSON2 = "9bce37b9492c2581ab886e2ad421e100_1";
    private static final String LESSON3 = "7ac5539b01f536d7006703d81e7304c0_8";

    /**
     * Set by openLessonMenu, openVipCourse or a test itself; openMenu and heldThenRunning read it,
     * so they need one of those to have run first.
     */
    private FragmentActivity detail;

    // ---- helpers

    /** Opens a course's detail screen the way the lists do (SubjectDetailActivity.startThisActivity). */
    private static FragmentActivity openCourse(int id, int type, String name) throws Exception {
        // Fills the same keys that the detail screen reads, wrapped under FRAGMENT_BUNDLE. In
        // these tests type 0 goes with the open course 1, and type 1 goes with the VIP courses 101
        // and 102.
        Bundle bundle = new Bundle();
        bundle.putInt(SubjectDetailActivity.COURSE_ID, id);
        bundle.putInt(SubjectDetailActivity.COURSE_TYPE, type);
        bundle.putString(SubjectDetailActivity.COURSE_NAME, name);
        bundle.putString(SubjectDetailActivity.COURSE_COVER, "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubjectDetailActivity.class);
        intent.putExtra(FragmentFactoryUtil.FRAGMENT_BUNDLE, bundle);
        // StartApp.start builds the activity from the intent; the idle then lets its first posted
        // work run.
        FragmentActivity activity = (FragmentActivity) StartApp.start(intent);
        idle();
        return activity;
    }

    private static void idle() {
        // Unlike a plain idle, idleFor moves the main looper's clock forward by 50 ms, so delayed
        // posts falling within that window also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Like waitFor, but lets the clock run so that views lay out. */
    private static void until(Callable<Boolean> condition) throws Exception {
        // Gives up with an AssertionError after 15 s of wall-clock time. The 20 ms sleep gives the
        // downloader's background threads time to move on between checks.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            // The check comes right after each idle, so a condition set by a callback that was
            // just delivered is seen at once.
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }

    private static RecyclerView list(View root) {
        // The SuperRecyclerView found under the id recyclerView wraps the RecyclerView that
        // actually holds the rows.
        return ((SuperRecyclerView) root.findViewById(R.id.recyclerView)).getRecyclerView();
    }

    private static View row(RecyclerView list, int position) {
        // The list is not laid out on its own here, so an exact 1000×4000 pixel measure and layout
        // pass is forced on every call. The tall height lets several rows be bound at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // null means nothing is bound at that position: it is out of range, or the adapter does
        // not yet hold that many items.
        return holder == null ? null : holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** What a download row's button shows: {status, percent}. */
    private static int[] button(RecyclerView list, int position) throws Exception {
        // current_status and current are private fields of ProgressButton, read through field().
        ProgressButton b = (ProgressButton) row(list, position).findViewById(R.id.pbDown);
        // Index 0 is compared with the DownloadService status constants. Index 1 is the progress,
        // which is above 0 once data has arrived.
        return new int[]{field(b, "current_status"), field(b, "current")};
    }

    private static int field(Object o, String name) throws Exception {
        // getDeclaredField sees only fields declared in the object's own class, not inherited
        // ones, and getInt throws unless the field is an int or widens to one.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(o);
    }

    private static Callable<Boolean> shows(final RecyclerView list, final int position, final int status) {
        return new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // A row that is not bound yet counts as not shown, so the condition can be handed
                // to until before the row exists.
                return row(list, position) != null && button(list, position)[0] == status;
            }
        };
    }


    /** The shown fragment of the given class in the activity. */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Returns the first match in the fragment manager's order. Fragments that are not added or
        // have no view are skipped, so one that was just closed does not count.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded() && f.getView() != null) return type.cast(f);
        }
        return null;
    }

    /** Taps the entry of the popup list the screen shows last (PopupListItemView). */
    private static void choosePopupItem(String name) {
        // The content of the latest popup window Robolectric recorded is searched for its
        // RecyclerView. Its rows are laid out through row() before their names are read.
        RecyclerView items = (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listview);
        for (int i = 0; i < items.getAdapter().getItemCount(); i++) {
            TextView item = (TextView) row(items, i).findViewById(R.id.tvName);
            if (item.getText().toString().equals(name)) item.performClick();
        }
        idle();
    }

    /** Waits until the rows of an open download menu show their sizes. */
    private static RecyclerView menuList(DialogFragment menu) throws Exception {
        final RecyclerView list = list(menu.getView());
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Only row 2 is checked, so the menu must have at least three rows. Its size text
                // ending in "K" is taken to mean that the size replies have reached the menu.
                return row(list, 2) != null && text(row(list, 2), R.id.tvSize).endsWith("K");
            }
        });
        return list;
    }

    /** Logged in as student, the download menu of open course 1 from its cache icon. */
    private RecyclerView openLessonMenu() throws Exception {
        // Course 1 with type 0 is the open course whose lessons the menu lists as 函数入门 第N讲.
        login("student", "student123");
        startServices();
        detail = openCourse(1, 0, "函数入门");
        detail.findViewById(R.id.ivCache).performClick();
        idle();
        // The menu dialog is found by class after the click, and menuList then waits for its
        // sizes.
        return menuList(fragment(detail, DownloadMenuFragment.class));
    }

    /** Taps a row of an open download menu and waits until it is done. */
    private static void downloadRow(RecyclerView list, int position) throws Exception {
        // The click starts the download and until waits for SUCCESS, so with the last segments
        // held this call only ends with until's timeout error.
        row(list, position).performClick();
        until(shows(list, position, DownloadService.SUCCESS));
    }

    /** The cached courses list of My cache, once its first course shows. */
    private static RecyclerView cachedCourses(FragmentActivity my) throws Exception {
        // Only the first row is waited for; callers check the row count themselves.
        final RecyclerView courses = list(fragment(my, MyCacheSuccessFragment.class).getView());
        until(new Callable<Boolean>() {
            public Boolean call() {
                return row(courses, 0) != null;
            }
        });
        return courses;
    }

    /** MyActivity as the main screen opens it, on its tab 我的缓存. */
    private static FragmentActivity openMyCache(Activity from) throws Exception {
        FragmentActivity my = (FragmentActivity) StartApp.start(new Intent(from, MyActivity.class));
        ((ViewPager) my.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Lets the fragment of the selected tab be created before the tests look it up by class.
        idle();
        return my;
    }

    /** The position of the row named so, or -1. */
    private static int position(RecyclerView list, String name) {
        // Each row is laid out in turn through row(). Rows without a tvName view are skipped.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView t = (TextView) row(list, i).findViewById(R.id.tvName);
            if (t != null && t.getText().toString().equals(name)) return i;
        }
        return -1;
    }

    private static void setNetwork(NetworkInfo info) {
        Application app = RuntimeEnvironment.getApplication();
        // The active network is set on Robolectric's ConnectivityManager shadow, and then
        // CONNECTIVITY_ACTION is broadcast, because receivers react to the broadcast and not to
        // the changed state. A null info means no network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    private static Object privateField(Object o, String name) throws Exception {
        // Same reflection as field(), but returns the value as an Object for non-int fields.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static File playlist(String vid, int definition) {
        // Keeps the part of vid before the first '_' and appends the definition. For example, vid
        // "abc_9" with definition 2 gives "abc_2", so the file is <download dir>/abc_2/abc_2.m3u8.
        // A vid without '_' makes indexOf return -1, and substring then throws.
        String name = vid.substring(0, vid.indexOf('_')) + "_" + definition;
        return new File(new File(PolyvSDKClient.getInstance().getDownloadDir(), name), name + ".m3u8");
    }

    private static void wifi() {
        // A connected, available Wi-Fi network with subtype 0, set and broadcast through
        // setNetwork.
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The status in a video's database row (the app's own copy may differ). */
    private static int storedStatus(String vid) {
        // Reads the STATUS column straight from the DownloadInformation table, bypassing the
        // service's Downloader objects. It fails the test when vid has no row, and the finally
        // block closes the cursor either way.
        Cursor c = XSApplication.getDaoSession().getDatabase()
                .rawQuery("SELECT STATUS FROM DownloadInformation WHERE VID = ?", new String[]{vid});
        try {
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    /** As before the download service has been created: a screen opened now asks for it itself. */
    private static void noServiceYet() throws Exception {
        // Both references are cleared, the application's and DownloadService's static instance
        // field, and stay cleared until the next startServices.
        XSApplication.getInstance().setDownloadService(null);
        Field f = DownloadService.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Logged in as vipstudent, the detail screen of VIP course 101 with its intro loaded. */
    private void openVipCourse() throws Exception {
        login("vipstudent", "vip123");
        detail = openCourse(101, 1, "高考数学冲刺班");
        until(new Callable<Boolean>() {
            public Boolean call() {
                // A non-empty intro means the course details have arrived, after which the cache
                // icon can be used.
                return ((TextView) OfflineTest.this.detail.findViewById(R.id.tvIntro)).getText().length() > 0;
            }
        });
    }

    /** Opens one of the cache icon's menus (视频课时 or 直播课时). */
    private <T extends DialogFragment> T openMenu(String item, Class<T> type) {
        // The click shows the popup of menu entries, and choosePopupItem taps the named one. The
        // dialog that opens is then found by class, or null when none is shown.
        detail.findViewById(R.id.ivCache).performClick();
        choosePopupItem(item);
        return fragment(detail, type);
    }

    /** Picks a class in a replay menu's class list. */
    private static void chooseClass(DownloadPlaybackFragment menu, String name) {
        // Only the children of group 0 are scanned, and each child view is built by the adapter
        // rather than taken from the screen, so its click listener is the one the adapter sets.
        ExpandableListView classes = (ExpandableListView) menu.getView().findViewById(R.id.listView);
        ExpandableListAdapter adapter = classes.getExpandableListAdapter();
        for (int i = 0; i < adapter.getChildrenCount(0); i++) {
            View child = adapter.getChildView(0, i, false, null, classes);
            if (text(child, R.id.tvName).equals(name)) child.performClick();
        }
        idle();
    }

    /** With the last segments held, two rows of a menu downloading, then my cache on its list of running downloads. */
    private FragmentActivity heldThenRunning(RecyclerView menu, int a, int b) throws Exception {
        // With the last segments held, no download can finish, so each tapped row is seen reaching
        // DOWNLOADING; starting the second one puts the first back to waiting. The hold stays on
        // after returning, so callers must release it.
        server.holdLastSegments(true);
        for (int position : new int[]{a, b}) {
            row(menu, position).performClick();
            until(shows(menu, position, DownloadService.DOWNLOADING));
        }
        FragmentActivity my = openMyCache(detail);
        // Tapping the header opens the list of running downloads.
        my.findViewById(R.id.rlHeader).performClick();
        idle();
        return my;
    }

    /** Turns my cache's edit mode on afresh. */
    private static void edit(Activity my) {
        TextView edit = (TextView) my.findViewById(R.id.tvEdit);
        // If edit mode is already on, the button reads 取消 and is tapped once to turn it off, so
        // the next tap starts edit mode with nothing selected.
        if (edit.getText().toString().equals("取消")) edit.performClick();
        edit.performClick();
        idle();
    }

    /** Taps 删除 and returns the toast it shows, or null when it asks to delete. */
    private static String tapDelete(Activity my) {
        // Toasts are reset first, so that a null result really means this tap showed no toast.
        ShadowToast.reset();
        my.findViewById(R.id.tvDelete).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static Callable<Boolean> done(final String vid) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Looks at the service's own Downloader for vid rather than the database row. It
                // is false while the service has no task for vid.
                Downloader d = XSApplication.getInstance().getDownLoadService().getDownloadTask().get(vid);
                return d != null && d.getDownloadInformation().getStatus() == DownloadService.SUCCESS;
            }
        };
    }

    // ---- job 14

    @Test
    public void downloadMenuQueuesLessonsAndTheFilesLand() throws Exception {
        final RecyclerView list = openLessonMenu();
        assertEquals("函数入门 第1讲", text(row(list, 0), R.id.tvName));
        DialogFragment menu = fragment(detail, DownloadMenuFragment.class);

        // the chosen definition is kept
        menu.getView().findViewById(R.id.rbHigh).performClick();
        // The chosen definition is saved under key_definition_type_download_video, with 2 for the
        // high button; the two validations at definition 2 below show that the downloads used it.
        assertEquals(2, PreferencesUtil.getInstance(detail).getValue("key_definition_type_download_video", 0));

        server.holdLastSegments(true);
        row(list, 0).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Waiting for progress above 0, and not only for DOWNLOADING, makes sure the first
                // download has really begun before the second row is tapped.
                int[] b = button(list, 0);
                return b[0] == DownloadService.DOWNLOADING && b[1] > 0;
            }
        });
        row(list, 1).performClick();
        until(shows(list, 1, DownloadService.DOWNLOADING));
        // With the second lesson running, the first one has been moved back to WAITING.
        assertEquals(DownloadService.WAITING, button(list, 0)[0]);

        // Releasing the held segments lets both downloads finish one after the other.
        server.holdLastSegments(false);
        until(shows(list, 0, DownloadService.SUCCESS));
        until(shows(list, 1, DownloadService.SUCCESS));
        // validateM3U8Video returning 1 at definition 2 is taken as a complete high-definition
        // copy on disk.
        assertEquals(1, IjkUtil.validateM3U8Video(LESSON1, 2));
        assertEquals(1, IjkUtil.validateM3U8Video(LESSON2, 2));
        assertTrue(playlist(LESSON1, 2).isFile());
    }

    @Test
    public void cacheIconAsksForLoginThenForThePurchase() throws Exception {
        // There is no login at this point, so the first tap must open the login dialog instead of
        // a download menu.
        startServices();
        detail = openCourse(102, 1, "代数精讲班");
        until(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) OfflineTest.this.detail.findViewById(R.id.tvIntro)).getText().length() > 0;
            }
        });
        detail.findViewById(R.id.ivCache).performClick();
        idle();
        assertTrue(detail.getSupportFragmentManager().findFragmentByTag("loginDialogFragment") instanceof LoginDialogFragment);
        login("vipstudent", "vip123");
        detail.findViewById(R.id.ivCache).performClick();
        idle();
        // vipstudent is logged in but gets the buy-first toast for course 102, and no download
        // menu opens.
        assertEquals("请先购买课程", ShadowToast.getTextOfLatestToast());
        assertEquals(null, fragment(detail, DownloadMenuFragment.class));
    }

    // ---- job 25

    @Test
    public void myCacheListsVideosAndReplaysByCourseAndPlaysThemLocally() throws Exception {
        login("vipstudent", "vip123");
        startServices();
        detail = openCourse(101, 1, "高考数学冲刺班");
        until(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) OfflineTest.this.detail.findViewById(R.id.tvIntro)).getText().length() > 0;
            }
        });
        // a lesson from 视频课时, a replay of the current class from 直播课时
        detail.findViewById(R.id.ivCache).performClick();
        choosePopupItem("视频课时");
        DownloadMenuFragment lessons = fragment(detail, DownloadMenuFragment.class);
        // Row 0 of the lessons menu and, below, row 1 of the replay menu are each downloaded to
        // SUCCESS.
        downloadRow(menuList(lessons), 0);
        lessons.getView().findViewById(R.id.ivClose).performClick();
        detail.findViewById(R.id.ivCache).performClick();
        choosePopupItem("直播课时");
        downloadRow(menuList(fragment(detail, DownloadPlaybackFragment.class)), 1);

        FragmentActivity my = openMyCache(detail);
        RecyclerView courses = cachedCourses(my);
        // Both downloads belong to one course, so the cached-courses list has a single row.
        assertEquals(1, courses.getAdapter().getItemCount());
        assertEquals("高考数学冲刺班", text(row(courses, 0), R.id.tvTitle));
        row(courses, 0).performClick();
        idle();
        RecyclerView videos = list(fragment(my, MyCacheMenuFragment.class).getView());
        // The course's video list holds only the lesson; the replay is listed under the live tab.
        assertEquals(1, videos.getAdapter().getItemCount());
        assertEquals("第1节 高考数学冲刺班 第1课", text(row(videos, 0), R.id.tvName));

        // a video plays from its local playlist
        row(videos, 0).performClick();
        // The click only records the player's intent. StartApp.start builds that activity so its
        // player view can be inspected.
        Activity player = StartApp.start(shadowOf(my).getNextStartedActivity());
        idle();
        // The player's private uri field must point at the local playlist of the downloaded lesson
        // at definition 1.
        assertEquals(Uri.fromFile(playlist("806a623ba13ce729f7d3dd50bb276385_9", 1)),
                privateField(player.findViewById(R.id.player), "uri"));

        my.findViewById(R.id.rbLive).performClick();
        idle();
        RecyclerView live = list(fragment(my, MyCacheLiveFragment.class).getView());
        // Two rows: a class header, 1班, followed by the replay under it.
        assertEquals(2, live.getAdapter().getItemCount());
        assertEquals("1班", text(row(live, 0), R.id.tvTitle));
        assertEquals("第2节 高考数学冲刺班 1班 第2节", text(row(live, 1), R.id.tvName));

        // files gone: the code's message instead
        File dir = playlist("c7824e937c38f454f48b95fc71669e90_4", 1).getParentFile();
        // Deleting the files but keeping the folder leaves the replay listed while its playlist is
        // gone.
        for (File f : dir.listFiles()) f.delete();
        row(live, 1).performClick();
        StartApp.start(shadowOf(my).getNextStartedActivity());
        idle();
        // The player reports the missing playlist with this toast instead of playing.
        assertEquals("m3u8文件未找到", ShadowToast.getTextOfLatestToast());
    }

    // ---- job 26

    @Test
    public void downloadingHeaderAndListStopStartAndRestart() throws Exception {
        RecyclerView menu = openLessonMenu();
        server.holdLastSegments(true);
        row(menu, 0).performClick();
        until(shows(menu, 0, DownloadService.DOWNLOADING));
        // a file where lesson 3's folder goes: its download fails
        File taken = playlist(LESSON3, 1).getParentFile();
        // The download directory is created first so that createNewFile can put an ordinary file
        // at the path of lesson 3's folder.
        taken.getParentFile().mkdirs();
        assertTrue(taken.createNewFile());
        row(menu, 2).performClick();
        until(shows(menu, 2, DownloadService.ERROR));
        // Lesson 3 failing leaves lesson 1 still running.
        until(shows(menu, 0, DownloadService.DOWNLOADING));

        FragmentActivity my = openMyCache(detail);
        View header = my.findViewById(R.id.rlHeader);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals("函数入门 第1讲", text(header, R.id.tvTitle));
        // The header mirrors the running lesson, with the same size text as its menu row.
        assertEquals(text(row(menu, 0), R.id.tvSize), text(header, R.id.tvCacheSize));
        // 2 matches the two unfinished downloads: lesson 1 running and lesson 3 failed.
        assertEquals("2", text(header, R.id.tvSize));

        header.performClick();
        idle();
        RecyclerView running = list(fragment(my, MyCacheDownloadingFragment.class).getView());
        // Positions are looked up by name, because the order of the running list is not set by the
        // test.
        int first = position(running, "函数入门 第1讲");
        int third = position(running, "函数入门 第3讲");
        // The first tap stops the running lesson, and a second tap resumes it.
        row(running, first).performClick();
        until(shows(running, first, DownloadService.STOP));
        row(running, first).performClick();
        until(shows(running, first, DownloadService.DOWNLOADING));
        // Tapping the failed lesson 3 starts it again; once it shows progress, lesson 1 is back to
        // WAITING.
        row(running, third).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                int[] b = button(running, third);
                return b[0] == DownloadService.DOWNLOADING && b[1] > 0;
            }
        });
        assertEquals(DownloadService.WAITING, button(running, first)[0]);

        // back on the header, the running download's progress reaches it
        my.findViewById(R.id.tvMyCache).performClick();
        idle();
        final ProgressBar progress = (ProgressBar) my.findViewById(R.id.cacheProgressBar);
        server.holdLastSegments(false);
        until(new Callable<Boolean>() {
            public Boolean call() {
                // Both playlists complete and the header hidden means no download is left, and the
                // progress bar is expected to stay full.
                return IjkUtil.validateM3U8Video(LESSON1, 1) == 1 && IjkUtil.validateM3U8Video(LESSON3, 1) == 1
                        && my.findViewById(R.id.rlHeader).getVisibility() == View.GONE;
            }
        });
        assertTrue(progress.getMax() > 0);
        assertEquals(progress.getMax(), progress.getProgress());
    }

    // ---- job 27

    @Test
    public void editSelectAndDeleteAskFirstThenRemoveRowsAndFiles() throws Exception {
        RecyclerView menu = openLessonMenu();
        downloadRow(menu, 0);
        downloadRow(menu, 1);
        FragmentActivity my = openMyCache(detail);
        RecyclerView courses = cachedCourses(my);
        row(courses, 0).performClick();
        idle();
        final RecyclerView videos = list(fragment(my, MyCacheMenuFragment.class).getView());
        assertEquals(2, videos.getAdapter().getItemCount());

        // In edit mode, tapping a row selects it, and the delete label counts the selection.
        my.findViewById(R.id.tvEdit).performClick();
        row(videos, 0).performClick();
        idle();
        assertEquals("删除(1)", ((TextView) my.findViewById(R.id.tvDelete)).getText().toString());
        // tvChose selects every row and changes its own label to 全不选.
        my.findViewById(R.id.tvChose).performClick();
        idle();
        assertEquals("删除(2)", ((TextView) my.findViewById(R.id.tvDelete)).getText().toString());
        assertEquals("全不选", ((TextView) my.findViewById(R.id.tvChose)).getText().toString());

        my.findViewById(R.id.tvDelete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("视频删除后将无法恢复，确定全部清空?", ((TextView) ask.findViewById(R.id.tvTitle)).getText().toString());
        // Before confirming, the files are still there: the tap on delete only opened the dialog.
        assertTrue(playlist(LESSON1, 1).isFile());
        // Confirming removes the rows, both download folders and every DownloadInformation row.
        ask.findViewById(R.id.btnYes).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return videos.getAdapter().getItemCount() == 0;
            }
        });
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(playlist(LESSON1, 1).getParentFile().exists());
        assertFalse(playlist(LESSON2, 1).getParentFile().exists());
        assertEquals(0, XSApplication.getDaoSession().getDownloadInformationDao().count());
    }

    // ---- DownloadService and the network

    @Test
    public void downloadsPauseWithoutNetworkAndResumeOnWifi() throws Exception {
        RecyclerView menu = openLessonMenu();
        server.holdLastSegments(true);
        row(menu, 0).performClick();
        until(shows(menu, 0, DownloadService.DOWNLOADING));
        // The network drops while the last segments are held, so releasing them afterwards must
        // not let the download complete.
        setNetwork(null);
        server.holdLastSegments(false);
        // Half a second of real time gives the download threads a chance to act before the check.
        Thread.sleep(500);
        idle();
        // paused, its status kept
        assertFalse(playlist(LESSON1, 1).exists());
        // The button still reads DOWNLOADING, so a pause for lack of network is not shown as a
        // stop.
        assertEquals(DownloadService.DOWNLOADING, button(menu, 0)[0]);

        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Wi-Fi coming back resumes the same download until it completes.
        until(shows(menu, 0, DownloadService.SUCCESS));
        assertEquals(1, IjkUtil.validateM3U8Video(LESSON1, 1));
    }

    @Test
    public void stoppedAndDeletedDownloadsStaySoWhenWifiReturns() throws Exception {
        RecyclerView menu = openLessonMenu();
        // Lessons 1 and 2 are started in turn, so when my cache opens lesson 2 is running and
        // lesson 1 is waiting.
        FragmentActivity my = heldThenRunning(menu, 0, 1);
        RecyclerView running = list(fragment(my, MyCacheDownloadingFragment.class).getView());
        int first = position(running, "函数入门 第1讲");
        // Tapping the waiting lesson 1 makes it the running download.
        row(running, first).performClick();
        until(shows(running, first, DownloadService.DOWNLOADING));

        // the menu still shows 第2讲 downloading, though it waits now: a tap stops it for good
        row(menu, 1).performClick();
        idle();
        // The stop is checked on the stored row, not on the menu's button.
        assertEquals(DownloadService.STOP, storedStatus(LESSON2));

        // stopped by the user: wifi coming back does not start it
        row(running, first).performClick();
        // Lesson 1 is stopped by the user before the network drops and returns.
        until(shows(running, first, DownloadService.STOP));
        setNetwork(null);
        wifi();
        assertEquals(DownloadService.STOP, button(running, first)[0]);

        // deleted while downloading: its download ends, and wifi coming back starts nothing
        row(running, first).performClick();
        until(shows(running, first, DownloadService.DOWNLOADING));
        // The SDK downloader is taken before the delete, so its state can still be checked after
        // the service has dropped the task.
        PolyvDownloader sdk = XSApplication.getInstance().getDownLoadService().getDownloadTask().get(LESSON1).getPolyvDownloader();
        assertTrue(sdk.isDownloading());
        // Edit mode is turned on afresh, so only the running lesson 1 ends up selected.
        edit(my);
        row(running, first).performClick();
        idle();
        my.findViewById(R.id.tvDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return "删除成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Deleting the task also stopped the SDK's transfer.
        assertFalse(sdk.isDownloading());
        // The network drops and returns once more, now with the task gone from the service.
        setNetwork(null);
        wifi();
    }

    @Test
    public void aSecondTaskForAStoredVideoKeepsItsOwnRow() throws Exception {
        login("student", "student123");
        startServices();
        DownloadService service = XSApplication.getInstance().getDownLoadService();
        // Two tasks built from identical arguments for the same vid; each must get its own
        // DownloadInformation id.
        Downloader first = service.addTask(service.getDownloadNewInstance("", "函数入门", 1000, 1, 1, 0, LESSON1,
                "函数入门 第1讲", 0, "", 1, 1, 0));
        Downloader second = service.addTask(service.getDownloadNewInstance("", "函数入门", 1000, 1, 1, 0, LESSON1,
                "函数入门 第1讲", 0, "", 1, 1, 0));
        assertNotEquals(first.getDownloadInformation().getId(), second.getDownloadInformation().getId());
    }

    @Test
    public void aDestroyedDownloadServiceIsNotHandedOut() throws Exception {
        // Robolectric's service controller creates the service and destroys it, leaving a dead
        // instance behind.
        DownloadService dead = Robolectric.buildService(DownloadService.class).create().destroy().get();
        // nor does its network receiver stay
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            assertFalse(w.getBroadcastReceiver().getClass().getName().startsWith(NetworkStatusListenerUtil.class.getName()));
        // A one-element array lets the callback record what getInstanceAsync hands out. With only
        // the destroyed service around, nothing is handed out; startServices then delivers a new
        // instance.
        final DownloadService[] given = new DownloadService[1];
        DownloadService.getInstanceAsync(RuntimeEnvironment.getApplication(), new DownloadService.GetInstanceCallback() {
            public void onCallback(DownloadService instance) {
                given[0] = instance;
            }
        });
        assertNull(given[0]);
        startServices();
        assertNotNull(given[0]);
        assertTrue(given[0] != dead);
    }

    // ---- screens opened before the download service exists

    @Test
    public void screensOpenedBeforeTheDownloadServiceExistsWaitForIt() throws Exception {
        openVipCourse();
        startServices();
        // The service is cleared after startServices, so the menu opens without one and must pick
        // it up when the next startServices runs.
        noServiceYet();
        DownloadMenuFragment lessons = openMenu("视频课时", DownloadMenuFragment.class);
        startServices();
        downloadRow(menuList(lessons), 0);
        lessons.getView().findViewById(R.id.ivClose).performClick();
        // The same is done before the replay menu opens.
        noServiceYet();
        DownloadPlaybackFragment replays = openMenu("直播课时", DownloadPlaybackFragment.class);
        startServices();
        downloadRow(menuList(replays), 1);

        FragmentActivity my = openMyCache(detail);
        // A one-element array lets the Callable below see the list that is replaced after going
        // back to my cache.
        final RecyclerView[] courses = {list(fragment(my, MyCacheSuccessFragment.class).getView())};
        Callable<Boolean> listed = new Callable<Boolean>() {
            public Boolean call() {
                return row(courses[0], 0) != null;
            }
        };
        until(listed);
        noServiceYet();
        // The course is opened while no service exists; its video list must fill once the service
        // arrives.
        row(courses[0], 0).performClick();
        idle();
        startServices();
        assertEquals(1, list(fragment(my, MyCacheMenuFragment.class).getView()).getAdapter().getItemCount());
        // back on my cache, the courses list gets the service; the screen around it closes again unharmed
        noServiceYet();
        // tvBack leaves the course's videos for the cached-courses list, which is built again
        // while no service exists.
        my.findViewById(R.id.tvBack).performClick();
        idle();
        startServices();
        // The fragment's view is new after going back, so the list is looked up again.
        courses[0] = list(fragment(my, MyCacheSuccessFragment.class).getView());
        until(listed);
        row(courses[0], 0).performClick();
        idle();
        assertEquals(1, list(fragment(my, MyCacheMenuFragment.class).getView()).getAdapter().getItemCount());
    }

    // ---- my cache's lists rebuilt while items are selected

    @Test
    public void aRebuiltCacheListLeavesNothingSelected() throws Exception {
        openVipCourse();
        startServices();
        // A lesson and replay row 0 are downloaded first, so the course's videos and its live list
        // are both non-empty later.
        RecyclerView lessons = menuList(openMenu("视频课时", DownloadMenuFragment.class));
        downloadRow(lessons, 0);
        RecyclerView replays = menuList(openMenu("直播课时", DownloadPlaybackFragment.class));
        downloadRow(replays, 0);
        // Replay rows 1 and 2 are then held running, and my cache opens on the list of running
        // downloads.
        FragmentActivity my = heldThenRunning(replays, 1, 2);
        // downloading list: the waiting one selected, then both finish
        RecyclerView running = list(fragment(my, MyCacheDownloadingFragment.class).getView());
        edit(my);
        row(running, position(running, "高考数学冲刺班 1班 第2节")).performClick();
        assertEquals("删除(1)", ((TextView) my.findViewById(R.id.tvDelete)).getText().toString());
        server.holdLastSegments(false);
        // Once both downloads finish, the running list is rebuilt, the earlier selection is gone,
        // and delete asks for a choice instead.
        until(done("c7824e937c38f454f48b95fc71669e90_4"));
        until(done("dbb655cf01b324919b7a2f2a8831a773_5"));
        assertEquals("请选择视频", tapDelete(my));

        // a course's videos: one selected, then another lesson finishes
        my.findViewById(R.id.tvMyCache).performClick();
        idle();
        RecyclerView courses = cachedCourses(my);
        row(courses, 0).performClick();
        idle();
        edit(my);
        row(list(fragment(my, MyCacheMenuFragment.class).getView()), 0).performClick();
        assertEquals("删除(1)", ((TextView) my.findViewById(R.id.tvDelete)).getText().toString());
        // Another lesson finishing rebuilds the course's video list, and the selection must not
        // carry over.
        downloadRow(lessons, 1);
        idle();
        assertEquals("请选择视频", tapDelete(my));

        // its replays: one selected, then another lesson finishes
        my.findViewById(R.id.rbLive).performClick();
        idle();
        edit(my);
        row(list(fragment(my, MyCacheLiveFragment.class).getView()), 1).performClick();
        assertEquals("删除(1)", ((TextView) my.findViewById(R.id.tvDelete)).getText().toString());
        // The same holds for the live list when lesson 3 finishes.
        downloadRow(lessons, 2);
        idle();
        assertEquals("请选择视频", tapDelete(my));
    }

    // ---- the replay menu's classes

    @Test
    public void switchingClassesKeepsEachListsSizesAndButtons() throws Exception {
        openVipCourse();
        startServices();
        // Holding the next video-info reply delays the size answer for the first class the menu
        // shows.
        server.holdNextVideoInfo(true);
        DownloadPlaybackFragment replays = openMenu("直播课时", DownloadPlaybackFragment.class);
        final RecyclerView list = list(replays.getView());
        // mList is the fragment's private list of periods, read by reflection.
        final List<?> periods = (List<?>) privateField(replays, "mList");
        until(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the periods shown belong to 1班 before switching classes.
                return periods.size() > 0 && ((BasePeriodModel) periods.get(0)).getPeriodName().contains("1班");
            }
        });
        // 1班's sizes are asked for first but come after 2班's
        chooseClass(replays, "2班");
        // menuList waits for 2班's sizes, which arrive while 1班's reply is still held.
        menuList(replays);
        String sizes = text(row(list, 0), R.id.tvSize) + text(row(list, 1), R.id.tvSize) + text(row(list, 2), R.id.tvSize);
        // plVideoMsgModelList inside the fragment's videoService holds the latest size answer. Its
        // first element is kept so the loop below can tell when the held reply for 1班 lands.
        final List<?> answer = (List<?>) privateField(privateField(replays, "videoService"), "plVideoMsgModelList");
        final Object shown = answer.get(0);
        server.holdNextVideoInfo(false);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return answer.get(0) != shown;
            }
        });
        // The late 1班 answer must leave the sizes shown for 2班 unchanged.
        assertEquals(sizes, text(row(list, 0), R.id.tvSize) + text(row(list, 1), R.id.tvSize) + text(row(list, 2), R.id.tvSize));

        // a row reused for another class's lesson no longer follows the download it showed
        server.holdLastSegments(true);
        row(list, 1).performClick();
        until(shows(list, 1, DownloadService.DOWNLOADING));
        // The class is switched while row 1 is still downloading, so the rows are reused for
        // 直播回放's lessons.
        chooseClass(replays, "直播回放");
        until(new Callable<Boolean>() {
            public Boolean call() {
                return text(row(list, 2), R.id.tvName).contains("直播回放") && text(row(list, 2), R.id.tvSize).endsWith("K");
            }
        });
        server.holdLastSegments(false);
        // The download started from row 1 finishes after the switch.
        until(done("dde3a4c90fc702f58fb2d924874e8810_5"));
        // All three rows still show CACHE, so none of the reused rows took on the state of the
        // download it used to show.
        for (int i = 0; i < 3; i++) assertEquals(DownloadService.CACHE, button(list, i)[0]);
    }
}
