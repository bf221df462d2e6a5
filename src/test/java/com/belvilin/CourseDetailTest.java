/*
 * Robolectric tests that drive the course detail screen in a landscape tablet configuration. Each
 * test starts the main screen, opens a course through SubjectDetailActivity.startThisActivity,
 * then taps rows, drop-downs and player buttons and hands waitFor conditions on the lists, the
 * player's URI or the latest toast. The static helpers build on each other: fragment finds the
 * shown fragment of a type, rows lays out that fragment's RecyclerView at a fixed size so its rows
 * exist as child views, and rowText reads one row's title. The main looper is pushed forward with
 * idleFor so that playback can reach a lesson's end or a toast can settle.
 */
package com.belvilin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvilin.componet.service.DownloadService;
import com.belvilin.componet.ui.activity.MainActivity;
import com.belvilin.componet.ui.activity.subject.SubjectDetailActivity;
import com.belvilin.componet.ui.fragment.subject.CourseMenuFragment;
import com.belvilin.componet.ui.fragment.subject.CoursePlaybackFragment;
import com.belvilin.componet.ui.fragment.subject.DownloadMenuFragment;
import com.belvilin.componet.ui.fragment.subject.RightMenuFragment;
import com.belvilin.componet.ui.fragment.subject.RightMenuPlaybackFragment;
import com.belvilin.componet.ui.fragment.user.LoginDialogFragment;
import com.belvilin.db.DownloadInformation;
import com.belvilin.utils.PreferencesUtil;
import com.belvilin.utils.XSVideoUtil;
import com.belvilin.widget.ShareView;
import com.belvilin.widget.recycler.SuperRecyclerView;
import com.belvilin.widget.video.MurphyMediaPlayer;
import com.belvilin.widget.video.frame.IjkVideoView;
import com.garravex.pad.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 8–13: the course detail screen (lesson lists, replays, player, definition, favourite,
 * share) against the replacement server and the video SDK stand-in.
 */
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class CourseDetailTest extends AppTestBase {

    // ---- driving the screens

    /** The main screen, with the services the app starts running as Android would run them. */
    private static Activity main() throws Exception {
        // startServices runs right after the main screen so that the services the app asked for
        // are up before any course opens; the test at the end of this class leaves them stopped on
        // purpose.
        Activity main = StartApp.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        startServices();
        return main;
    }

    /** Opens a course from an app screen the way its grids and lists do, and waits for its details. */
    private static SubjectDetailActivity open(Activity from, int id, int type, String name) throws Exception {
        // startThisActivity only records the intent on the shadow of the calling activity, as
        // Robolectric does not launch it; the next line takes that intent and starts the screen
        // through StartApp.
        SubjectDetailActivity.startThisActivity(from, id, type, name, "");
        final SubjectDetailActivity detail = (SubjectDetailActivity) StartApp.start(shadowOf(from).getNextStartedActivity());
        // The title view is empty until the course details arrive, so a non-empty title marks the
        // screen as loaded.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(detail, R.id.tvSubjectTitle).length() > 0;
            }
        });
        return detail;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The activity is cast to SubjectDetailActivity, so any other activity throws
     * ClassCastException here.
     */
    private static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        return fragment(((SubjectDetailActivity) activity).getSupportFragmentManager(), type);
    }

    /** The shown fragment of the type, also among the pages that a fragment holds. */
    private static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type) {
        // Searches depth first: a fragment of the type counts only once it has a view; otherwise
        // the search goes into that fragment's child manager, which is where a fragment's pages
        // live. Returns null when nothing matches.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
            // Only added fragments are searched for children, so a fragment that is not attached
            // contributes nothing.
            T page = f.isAdded() ? fragment(f.getChildFragmentManager(), type) : null;
            if (page != null) return page;
        }
        return null;
    }

    /** The list laid out tall enough to show every row (a layout also asks for the next page). */
    private static RecyclerView laidOut(RecyclerView rv) {
        // Measures and lays out by hand at 600 by 2000 px. This makes the RecyclerView create a
        // child view for each visible row, which is what getChildAt and getChildCount read in the
        // tests.
        rv.requestLayout();
        rv.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 600, 2000);
        return rv;
    }

    /**
     * The id must name a SuperRecyclerView inside the fragment's view; its inner RecyclerView
     * comes back already laid out.
     */
    private static RecyclerView rows(Fragment f, int id) {
        return laidOut(((SuperRecyclerView) f.getView().findViewById(id)).getRecyclerView());
    }

    private static String rowText(RecyclerView rv, int position) {
        // position is an index among the laid-out child views, not an adapter position.
        View row = rv.getChildAt(position);
        TextView t = row.findViewById(R.id.tvTitle);
        // Lesson rows show their title in tvTitle and drop-down rows in tvName. The tvName lookup
        // is the fallback; if neither view is present, the call throws NullPointerException.
        return (t != null ? t : (TextView) row.findViewById(R.id.tvName)).getText().toString();
    }

    /**
     * Each poll lays the list out again so rows that arrived since the last poll appear. The exact
     * count together with the first title keeps the wait going while the list still shows an
     * earlier class's rows.
     */
    private static void waitRows(final Fragment f, final int id, final int count, final String first) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView rv = rows(f, id);
                return rv.getChildCount() == count && rowText(rv, 0).equals(first);
            }
        });
    }

    /**
     * Waits for the lesson list's first page of 12. The drawer shares that list and loads its own
     * first page, which may arrive after the list's second page and set it back to the first.
     */
    private static void waitFirstPage(final Fragment menu, final String first) throws Exception {
        // Asks for at least 12 rows rather than exactly 12, because the second page may already
        // have been appended by the time the poll runs.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView rv = rows(menu, R.id.recyclerView);
                return rv.getChildCount() >= 12 && rowText(rv, 0).equals(first);
            }
        });
    }

    /** Picks a class in the playback page's drop-down. */
    private static void chooseClass(Fragment page, int position) {
        // Tapping rlHeader opens the class drop-down as a PopupWindow, and the application shadow
        // returns the newest one.
        page.getView().findViewById(R.id.rlHeader).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The click lands on the row's tvName view, not on the row itself.
        laidOut((RecyclerView) popup.getContentView().findViewById(R.id.listview)).getChildAt(position)
                .findViewById(R.id.tvName).performClick();
    }

    private static IjkVideoView video(Activity activity) {
        // The player's first child is the video view whose duration, position and playing state
        // the tests read.
        return (IjkVideoView) ((MurphyMediaPlayer) activity.findViewById(R.id.player)).getChildAt(0);
    }

    /** The URI the screen handed to its player. */
    private static String playing(Activity activity) throws Exception {
        // Reads MurphyMediaPlayer's private uri field by reflection. null means nothing has been
        // handed to the player yet, which the gated-play tests assert.
        Field f = MurphyMediaPlayer.class.getDeclaredField("uri");
        f.setAccessible(true);
        Uri uri = (Uri) f.get(activity.findViewById(R.id.player));
        return uri == null ? null : uri.toString();
    }

    /** Waits until the player is prepared on the playlist (its path on the video SDK's local port). */
    private static void waitPlaying(final Activity activity, String playlist) throws Exception {
        final String url = "http://127.0.0.1:" + server.port() + "/hls/" + playlist + ".m3u8?";
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                String uri = playing(activity);
                // Needs both the URI and isPlaying, so a URI handed to a player that is still
                // preparing does not count.
                return uri != null && uri.startsWith(url) && video(activity).isPlaying();
            }
        });
    }

    private static void waitToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only the newest toast is compared, so a matching toast followed by any other
                // toast no longer satisfies the wait.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The login dialog the screen opened: asserts it is there, then logs in through it. */
    private static void loginInDialog(SubjectDetailActivity activity, String user, String password) throws Exception {
        // Runs pending main-looper tasks so that the dialog's fragment transaction is committed
        // before the dialog is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        final LoginDialogFragment dialog = (LoginDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("loginDialogFragment");
        assertNotNull("login asked for", dialog);
        ((EditText) dialog.getView().findViewById(R.id.editUserName)).setText(user);
        ((EditText) dialog.getView().findViewById(R.id.editPassword)).setText(password);
        dialog.getView().findViewById(R.id.buttonLogin).performClick();
        // The login counts as done only once this toast shows.
        waitToast("登录成功");
    }

    // ---- jobs

    @Test
    public void openCourseListsLessonsPlaysThemInTurnAndPagesTheDrawer() throws Exception {
        // Opens course 1 with type 2, with nobody logged in.
        final SubjectDetailActivity detail = open(main(), 1, 2, "函数入门");
        assertEquals("主讲老师: 王老师", text(detail, R.id.tvTeacherName));
        final CourseMenuFragment menu = fragment(detail, CourseMenuFragment.class);
        waitFirstPage(menu, "函数入门 第1讲");

        // a lesson plays through the SDK's video info and its local playlist (3 segments of 10 s)
        rows(menu, R.id.recyclerView).getChildAt(0).performClick();
        // The first row's tap plays the first lesson's playlist.
        waitPlaying(detail, "8f23ab3b821d6d179c8b60782bcc7dec_1");
        assertEquals(30000, video(detail).getDuration());
        // Four seconds of looper time let the time display refresh; "00:30" is the 30000 ms
        // duration as minutes and seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("00:30", text(detail, R.id.tvTotalTime));

        // at its end the next lesson starts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(27));
        waitPlaying(detail, "9bce37b9492c2581ab886e2ad421e100_1");

        // full screen, the drawer lists the same lessons; reloaded, it pages with the open-course call
        detail.findViewById(R.id.ivZoom).performClick();
        detail.findViewById(R.id.ivSelectMenu).performClick();
        final RightMenuFragment drawer = fragment(detail, RightMenuFragment.class);
        assertEquals("函数入门 第2讲", rowText(rows(drawer, R.id.listview), 1));
        final RecyclerView.Adapter adapter = rows(drawer, R.id.listview).getAdapter();
        final List<Integer> counts = new ArrayList<>();
        // Records the item count at every full data change, so the list of counts shows the order
        // in which pages landed.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onChanged() {
                counts.add(adapter.getItemCount());
            }
        });
        // onRefresh reloads the drawer's list from its first page.
        drawer.onRefresh();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Laid out again on each poll because a layout is what asks for the next page.
                rows(drawer, R.id.listview);
                // Passes once some count of 14 follows the first count of 12: [12, 14] passes,
                // while [14, 12] fails because the last 14 sits at index 0, before the 12 at index
                // 1.
                return counts.indexOf(12) >= 0 && counts.lastIndexOf(14) > counts.indexOf(12);
            }
        });
        // Index 13 is the 14th row, the last of 12 plus 2.
        assertEquals("函数入门 第14讲", rowText(rows(drawer, R.id.listview), 13));
    }

    @Test
    public void vipLessonsAskForLoginThenPurchaseAndPlayWhenBoughtOrForSvip() throws Exception {
        // Course 101 with type 1; its first lesson needs a login.
        SubjectDetailActivity detail = open(main(), 101, 1, "高考数学冲刺班");
        assertEquals("高考数学冲刺班", text(detail, R.id.tvSubjectTitle));
        CourseMenuFragment menu = fragment(detail, CourseMenuFragment.class);
        waitFirstPage(menu, "第1节：高考数学冲刺班 第1课");

        final ViewPager pager = detail.findViewById(R.id.viewPager);
        final PagerAdapter pages = pager.getAdapter();
        // Tapping a lesson while logged out opens the login dialog that loginInDialog fills in.
        rows(menu, R.id.recyclerView).getChildAt(0).performClick();
        loginInDialog(detail, "student", "student123");
        // the details load again after the login, under one tab bar
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter() != pages;
            }
        });
        // A second tab bar after the reload would appear as a second child of rlTab.
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.rlTab)).getChildCount());
        // The menu is looked up again because the reload replaced the pages that held the old one.
        rows(fragment(detail, CourseMenuFragment.class), R.id.recyclerView).getChildAt(0).performClick();
        assertEquals("请先购买课程", ShadowToast.getTextOfLatestToast());
        // One second passes so that a late start would show; the player must still have no URI.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(playing(detail));

        // The server now lists course 101 as bought by student, and a fresh screen opened from
        // this one reads that state.
        server.setBought("student", 101);
        detail = open(detail, 101, 1, "高考数学冲刺班");
        menu = fragment(detail, CourseMenuFragment.class);
        waitFirstPage(menu, "第1节：高考数学冲刺班 第1课");
        rows(menu, R.id.recyclerView).getChildAt(1).performClick();
        waitPlaying(detail, "60576b3cfdc110737c2f54d2e6a7e8a5_1");

        // Logging in as svip lets course 102 play even though svip never bought it.
        login("svip", "svip123");
        detail = open(detail, 102, 1, "代数精讲班");
        menu = fragment(detail, CourseMenuFragment.class);
        // Course 102 has exactly three lessons, and the third one is played.
        waitRows(menu, R.id.recyclerView, 3, "第1节：代数精讲班 第1课");
        rows(menu, R.id.recyclerView).getChildAt(2).performClick();
        waitPlaying(detail, "8942410c808ca60a082523b49cd78575_1");
    }

    @Test
    public void replaysListByClassAndTapedPeriodsAndPlay() throws Exception {
        Activity main = main();
        // Logs in as vipstudent before the screen opens, so the replay list loads for that user.
        login("vipstudent", "vip123");
        SubjectDetailActivity detail = open(main, 101, 1, "高考数学冲刺班");
        final CoursePlaybackFragment replays = fragment(detail, CoursePlaybackFragment.class);
        // The replay list starts on the first class, with three rows.
        waitRows(replays, R.id.recyclerView, 3, "第1节：高考数学冲刺班 1班 第1节");
        assertEquals("1班", ((TextView) replays.getView().findViewById(R.id.tvClass)).getText().toString());

        replays.getView().findViewById(R.id.rlHeader).performClick();
        RecyclerView classes = laidOut((RecyclerView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(R.id.listview));
        // The drop-down has three entries: two classes, then the replay entry last.
        assertEquals(3, classes.getChildCount());
        assertEquals("2班", rowText(classes, 1));
        assertEquals("直播回放", rowText(classes, 2));
        // Picking the second class replaces the rows with that class's lessons.
        classes.getChildAt(1).findViewById(R.id.tvName).performClick();
        waitRows(replays, R.id.recyclerView, 3, "第1节：高考数学冲刺班 2班 第1节");

        // Index 2 is the last entry, the replay periods.
        chooseClass(replays, 2);
        waitRows(replays, R.id.recyclerView, 3, "第1节：高考数学冲刺班 直播回放1");
        assertEquals("直播回放", ((TextView) replays.getView().findViewById(R.id.tvClass)).getText().toString());
        rows(replays, R.id.recyclerView).getChildAt(1).performClick();
        waitPlaying(detail, "dfdf809cc184f07551f03d1a60d2aa5a_1");

        // the drawer's replay page offers the same classes
        RightMenuPlaybackFragment drawer = fragment(detail, RightMenuPlaybackFragment.class);
        waitRows(drawer, R.id.listview, 3, "第1节：高考数学冲刺班 1班 第1节");
        chooseClass(drawer, 2);
        waitRows(drawer, R.id.listview, 3, "第1节：高考数学冲刺班 直播回放1");
        rows(drawer, R.id.listview).getChildAt(2).performClick();
        waitPlaying(detail, "bf551b465d747dbcb79760d9aab4da88_1");
    }

    @Test
    public void lastLessonWrapsToTheFirstAndReplaysAreGated() throws Exception {
        // Course 3 with type 2 has two lessons; the second one is played so its end has nothing
        // after it.
        SubjectDetailActivity detail = open(main(), 3, 2, "数列");
        CourseMenuFragment menu = fragment(detail, CourseMenuFragment.class);
        waitRows(menu, R.id.recyclerView, 2, "数列 第1讲");
        rows(menu, R.id.recyclerView).getChildAt(1).performClick();
        waitPlaying(detail, "3496d86cc43a5dcb8ba81f672f34fe28_1");
        // 31 s passes the 30 s lesson, and play wraps back to the first lesson's playlist.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        waitPlaying(detail, "93405828842a4632c9a3403f8010ed74_1");

        // replays: logged out only a toast; logged in without the course bought, the purchase toast
        detail = open(detail, 102, 1, "代数精讲班");
        CoursePlaybackFragment replays = fragment(detail, CoursePlaybackFragment.class);
        waitRows(replays, R.id.recyclerView, 3, "第1节：代数精讲班 1班 第1节");
        rows(replays, R.id.recyclerView).getChildAt(0).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        login("vipstudent", "vip123");
        // The screen is opened again after the login so that it loads with the logged-in user.
        detail = open(detail, 102, 1, "代数精讲班");
        replays = fragment(detail, CoursePlaybackFragment.class);
        waitRows(replays, R.id.recyclerView, 3, "第1节：代数精讲班 1班 第1节");
        rows(replays, R.id.recyclerView).getChildAt(0).performClick();
        assertEquals("请先购买课程", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one more second the player still has no URI, so the purchase check blocked
        // playback.
        assertNull(playing(detail));
    }

    @Test
    public void anotherDefinitionReloadsAtTheSamePositionAndIsKept() throws Exception {
        // Course 2 with type 2, opened with no lesson playing yet.
        SubjectDetailActivity detail = open(main(), 2, 2, "三角函数");
        // chosen before any lesson has played, a definition has nothing to play
        detail.findViewById(R.id.tvSelectDefinition).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listView)).performItemClick(null, 0, 0);
        // Choosing a definition before any lesson has played gives the failure toast.
        assertEquals("播放失败", ShadowToast.getTextOfLatestToast());
        CourseMenuFragment menu = fragment(detail, CourseMenuFragment.class);
        waitRows(menu, R.id.recyclerView, 4, "三角函数 第1讲");
        rows(menu, R.id.recyclerView).getChildAt(0).performClick();
        waitPlaying(detail, "76e6b651db663571718f47ad74e744d4_1");
        // The first lesson plays at the default definition, suffix _1.
        assertEquals("流畅", text(detail, R.id.tvSelectDefinition));
        // 12 s of looper time brings playback to about 12000 ms before the switch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));

        detail.findViewById(R.id.tvSelectDefinition).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView choices = popup.getContentView().findViewById(R.id.listView);
        // Three definitions are offered; item 1 is the second one.
        assertEquals(3, choices.getAdapter().getCount());
        choices.performItemClick(null, 1, 1);
        waitPlaying(detail, "76e6b651db663571718f47ad74e744d4_2");
        int position = video(detail).getCurrentPosition();
        // The new playlist resumes where the old one stopped, which allows up to 1 s after the
        // 12000 ms mark.
        assertTrue("resumed at " + position, position >= 12000 && position < 13000);
        assertEquals("高清", text(detail, R.id.tvSelectDefinition));
        assertFalse(popup.isShowing());
        // The choice is stored under key_set_definition as 2; the 1 passed here is only the
        // fallback for a missing key.
        assertEquals(2, PreferencesUtil.getInstance(detail).getValue("key_set_definition", 1));

        // the next lesson keeps the choice
        rows(menu, R.id.recyclerView).getChildAt(1).performClick();
        // The next lesson opens straight at suffix _2, the kept definition.
        waitPlaying(detail, "607a7802eccffae14c9510798f69db83_2");
    }

    @Test
    public void nextBeforeAnyLessonPlaysNothingAndADefinitionChosenOnADownloadedLessonStreamsIt() throws Exception {
        Activity main = main();
        login("student", "student123");
        final SubjectDetailActivity detail = open(main, 2, 2, "三角函数");
        // full screen, next before any lesson has nothing to play
        detail.findViewById(R.id.ivZoom).performClick();
        detail.findViewById(R.id.ivNext).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(playing(detail));
        detail.findViewById(R.id.ivZoom).performClick();

        // lesson 2 downloaded at the definition that plays
        detail.findViewById(R.id.ivCache).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final DialogFragment downloads = fragment(detail, DownloadMenuFragment.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // rows take a tap once their sizes have come
                RecyclerView rv = rows(downloads, R.id.recyclerView);
                // Sizes arrive after the rows, and a row takes a tap only once its size text,
                // ending in K, is shown.
                return rv.getChildCount() == 4 && ((TextView) rv.getChildAt(1).findViewById(R.id.tvSize)).getText().toString().endsWith("K");
            }
        });
        rows(downloads, R.id.recyclerView).getChildAt(1).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll advances the looper by 50 ms so that the download's progress work can
                // run; the wait ends when the local record reaches DownloadService.SUCCESS.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                DownloadInformation d = XSVideoUtil.getLocalVideoMsg("607a7802eccffae14c9510798f69db83_7");
                return d != null && d.getStatus() == DownloadService.SUCCESS;
            }
        });
        downloads.dismiss();

        // lesson 1 streams, lesson 2 plays from its file; another definition streams lesson 2
        CourseMenuFragment menu = fragment(detail, CourseMenuFragment.class);
        rows(menu, R.id.recyclerView).getChildAt(0).performClick();
        waitPlaying(detail, "76e6b651db663571718f47ad74e744d4_1");
        rows(menu, R.id.recyclerView).getChildAt(1).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // A downloaded lesson plays from a file: URI carrying the lesson's _1 name instead
                // of the local HLS address.
                return playing(detail).startsWith("file:") && playing(detail).contains("607a7802eccffae14c9510798f69db83_1");
            }
        });
        detail.findViewById(R.id.tvSelectDefinition).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listView)).performItemClick(null, 1, 1);
        // Choosing the second definition for the downloaded lesson streams it again, with suffix
        // _2.
        waitPlaying(detail, "607a7802eccffae14c9510798f69db83_2");
    }

    @Test
    public void drawerPagesComeBackWithTheScreen() throws Exception {
        Activity main = main();
        SubjectDetailActivity.startThisActivity(main, 101, 1, "高考数学冲刺班", "");
        // The screen is built through an ActivityController so that the test can recreate it
        // later.
        ActivityController<SubjectDetailActivity> c = Robolectric.buildActivity(SubjectDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        waitDrawer(c.get());
        // made again (as on a configuration change), the drawer on the screen lists the lessons
        c.recreate();
        final SubjectDetailActivity again = c.get();
        final RightMenuFragment drawer = waitDrawer(again);
        View shown = again.findViewById(R.id.contentMenu);
        View v = drawer.getView();
        while (v != null && v != shown) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        // Equality shows that the restored drawer sits inside the shown container, not in a view
        // that was never attached.
        assertEquals(shown, v);
    }

    /** Waits for the drawer's lesson list to show its first page. */
    private static RightMenuFragment waitDrawer(final Activity activity) throws Exception {
        // A one-element array lets the anonymous Callable hand the found fragment back out, since
        // captured locals must be final.
        final RightMenuFragment[] drawer = new RightMenuFragment[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                drawer[0] = fragment(activity, RightMenuFragment.class);
                if (drawer[0] == null) return false;
                RecyclerView rv = rows(drawer[0], R.id.listview);
                // Waits for at least 12 rows that begin with the first lesson of course 101.
                return rv.getChildCount() >= 12 && rowText(rv, 0).equals("第1节：高考数学冲刺班 第1课");
            }
        });
        return drawer[0];
    }

    @Test
    public void replayPageGoneBeforeTheDownloadServiceStartsLeavesQuietly() throws Exception {
        // the services the app asked for have not started yet
        Activity main = StartApp.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The main screen here is started without startServices, so the download service is not
        // running yet.
        SubjectDetailActivity.startThisActivity(main, 101, 1, "高考数学冲刺班", "");
        final ActivityController<SubjectDetailActivity> c = Robolectric.buildActivity(SubjectDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fragment(c.get(), CoursePlaybackFragment.class) != null;
            }
        });
        // The screen is torn down while the replay page exists; starting the services afterwards
        // must run without throwing.
        c.pause().stop().destroy();
        startServices();
    }

    @Test
    public void favouriteAsksForLoginThenShowsAddsAndRemovesTheServersState() throws Exception {
        final SubjectDetailActivity detail = open(main(), 1, 2, "函数入门");
        final View icon = detail.findViewById(R.id.ivCollection);
        // The favourite icon starts unselected while nobody is logged in.
        assertFalse(icon.isSelected());
        // The tap asks for a login instead of changing the favourite.
        icon.performClick();
        // the seed has course 1 among the student's favourites: after this login the screen shows it
        loginInDialog(detail, "student", "student123");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return icon.isSelected();
            }
        });

        // Tapping again removes the favourite on the server, and the icon clears once the removal
        // toast shows.
        icon.performClick();
        waitToast("取消收藏成功");
        assertFalse(icon.isSelected());
        SubjectDetailActivity again = open(detail, 1, 2, "函数入门");
        // A fresh screen gets one second to load and must still show the course as not a
        // favourite.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(again.findViewById(R.id.ivCollection).isSelected());

        again.findViewById(R.id.ivCollection).performClick();
        waitToast("收藏成功");
        assertTrue(again.findViewById(R.id.ivCollection).isSelected());
        // A third screen reads the server state and shows the icon selected again.
        final SubjectDetailActivity third = open(again, 1, 2, "函数入门");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return third.findViewById(R.id.ivCollection).isSelected();
            }
        });
    }

    @Test
    public void shareOffersItsPlatformsAndReportsTheResult() throws Exception {
        Activity main = main();
        login("student", "student123");
        SubjectDetailActivity detail = open(main, 1, 2, "函数入门");
        detail.findViewById(R.id.ivShare).performClick();
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The newest popup must be a ShareView and must be showing.
        assertTrue(share instanceof ShareView && share.isShowing());
        View view = share.getContentView();
        // The title shows the course name in quotes after the share label.
        assertEquals("分享  \"函数入门\"", ((TextView) view.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("QQ", labelOf(view.findViewById(R.id.shareQQ)));
        assertEquals("QQ空间", labelOf(view.findViewById(R.id.shareQzone)));
        assertEquals("新浪微博", labelOf(view.findViewById(R.id.shareSinaweibo)));
        // Picking a platform closes the popup; a toast then reports the result.
        view.findViewById(R.id.shareSinaweibo).performClick();
        assertFalse(share.isShowing());
        waitToast("分享成功");
    }

    /**
     * Depth first, returns the first TextView text found; a view that is neither a TextView nor a
     * group gives null. A button laid out as an ImageView and a TextView yields the TextView's
     * text.
     */
    private static String labelOf(View button) {
        if (button instanceof TextView) return ((TextView) button).getText().toString();
        if (!(button instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) button;
        for (int i = 0; i < group.getChildCount(); i++) {
            String s = labelOf(group.getChildAt(i));
            if (s != null) return s;
        }
        return null;
    }
}
