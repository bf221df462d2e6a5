/*
 * Drives MainActivity and SearchSubjectActivity through their real views under Robolectric, at a
 * landscape tablet configuration, with the replacement server supplying every list. Helpers do
 * four jobs: find a list by view id (unwrapping SuperRecyclerView), wait until its adapter holds
 * an exact count, read one text view from each row, and tap a row. A tap's outcome is then checked
 * through the next started activity, the latest toast or the latest dialog. Network answers arrive
 * on other threads, so every step that loads data is followed by waitFor or waitForCount before
 * rows are read. Two internals are reached by reflection: SwipeRefreshLayout's listener and
 * LiveFragment's callback field.
 */
package com.belvilin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belvilin.app.core.FragmentFactoryUtil;
import com.belvilin.app.core.XSApplication;
import com.belvilin.app.net.Result;
import com.belvilin.app.net.XSCallback;
import com.belvilin.componet.ui.activity.MainActivity;
import com.belvilin.componet.ui.activity.search.SearchSubjectActivity;
import com.belvilin.componet.ui.activity.subject.LiveDetailActivity;
import com.belvilin.componet.ui.activity.subject.LivePlayDetailActivity;
import com.belvilin.componet.ui.activity.subject.SubjectDetailActivity;
import com.belvilin.componet.ui.fragment.main.LiveFragment;
import com.belvilin.componet.ui.fragment.main.OpenFragment;
import com.belvilin.componet.ui.fragment.main.VipFragment;
import com.belvilin.widget.recycler.SuperRecyclerView;
import com.garravex.pad.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3–7: browsing the Home, Live, Open and VIP tabs of MainActivity, and searching. */
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class BrowseTest extends AppTestBase {

    /**
     * Each test gets its own MainActivity, started from a fresh intent through StartApp and cast
     * back.
     */
    private static MainActivity main() throws Exception {
        return (MainActivity) StartApp.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /**
     * A list is either a plain RecyclerView or a SuperRecyclerView wrapping one, and both resolve
     * to the inner RecyclerView. A missing view casts to null, which waitForCount treats as not
     * ready yet.
     */
    private static RecyclerView list(Activity a, int id) {
        View v = a.findViewById(id);
        return v instanceof SuperRecyclerView ? ((SuperRecyclerView) v).getRecyclerView() : (RecyclerView) v;
    }

    /**
     * The wait is for an exact count, not a minimum, so an extra or doubled page also fails. The
     * final idle lets layout bind the new rows before texts reads them.
     */
    private static void waitForCount(final Activity a, final int id, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView rv = list(a, id);
                return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() == count;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Texts of the view with textId in each row the list shows. */
    private static List<String> texts(Activity a, int id, int textId) {
        // Only rows that currently have a view holder are read. Rows without one are skipped, so
        // the list can be shorter than the item count and its indexes then no longer match adapter
        // positions.
        RecyclerView rv = list(a, id);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            if (h != null) l.add(((TextView) h.itemView.findViewById(textId)).getText().toString());
        }
        return l;
    }

    /**
     * Scrolls first so the row gets a holder. Without one, findViewHolderForAdapterPosition
     * returns null and the click throws a NullPointerException.
     */
    private static void tap(Activity a, int id, int position) {
        RecyclerView rv = list(a, id);
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row whose title is the given text. */
    private static void tapTitled(Activity a, int id, int textId, String title) {
        // indexOf gives the first row with that text, or -1. The assertion turns -1 into a failure
        // that names the missing title.
        int i = texts(a, id, textId).indexOf(title);
        assertTrue(title + " not shown", i >= 0);
        tap(a, id, i);
    }

    /**
     * Takes the next activity from the shadow's queue, so consecutive calls check launches in the
     * order they happened. An empty queue gives null, and getComponent then throws.
     */
    private static Intent started(Activity a, Class<?> expected) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Course screens receive their id and type inside the FRAGMENT_BUNDLE extra, not as top-level
     * extras, so both are read from that bundle.
     */
    private static void assertCourseOpened(Activity a, int id, int type) {
        Bundle b = started(a, SubjectDetailActivity.class).getBundleExtra(FragmentFactoryUtil.FRAGMENT_BUNDLE);
        assertEquals(id, b.getInt(SubjectDetailActivity.COURSE_ID));
        assertEquals(type, b.getInt(SubjectDetailActivity.COURSE_TYPE));
    }

    /**
     * The current tab is whatever fragment sits in the mainContent container.
     */
    private static Fragment tab(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.mainContent);
    }

    /**
     * Pulls the list down: what a finished pull gesture calls on the layout's listener (the
     * gesture itself ends in a view animation, which Robolectric does not run).
     */
    private static void pull(View refreshLayout) throws Exception {
        // mListener is private to SwipeRefreshLayout. Reading it by reflection ties this helper to
        // that field name, and getDeclaredField throws if the name is absent.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(refreshLayout)).onRefresh();
    }

    @Test
    public void homeTabShowsTheThreeGridsAndLeadsOn() throws Exception {
        MainActivity a = main();
        // Each of the three home grids shows four entries from the server, in the order asserted
        // below.
        waitForCount(a, R.id.recyclerViewLive, 4);
        waitForCount(a, R.id.recyclerViewOpen, 4);
        waitForCount(a, R.id.recyclerViewVip, 4);
        assertEquals(Arrays.asList("数学直播公开课：函数图像", "冲刺班直播：压轴题", "冲刺班答疑", "听力直播：长对话"),
                texts(a, R.id.recyclerViewLive, R.id.tvTitle));
        assertEquals(Arrays.asList("函数入门", "三角函数", "数列", "概率初步"), texts(a, R.id.recyclerViewOpen, R.id.tvTitle));
        assertEquals(Arrays.asList("高考数学冲刺班", "代数精讲班", "几何专题班", "英语听力提高班"),
                texts(a, R.id.recyclerViewVip, R.id.tvTitle));

        // Position 1 of the VIP grid opens course 102 as type 1, and position 2 of the open grid
        // opens course 3 as type 2. The same two types recur for VIP and open courses in the tests
        // below.
        tap(a, R.id.recyclerViewVip, 1);
        assertCourseOpened(a, 102, 1);
        tap(a, R.id.recyclerViewOpen, 2);
        assertCourseOpened(a, 3, 2);

        // pull to refresh asks the server again and the grids are redrawn
        final int[] redrawn = new int[1];
        // One observer counts onChanged calls across all three adapters. The wait ends when the
        // total reaches 3 after the pull.
        RecyclerView.AdapterDataObserver counter = new RecyclerView.AdapterDataObserver() {
            public void onChanged() {
                redrawn[0]++;
            }
        };
        list(a, R.id.recyclerViewLive).getAdapter().registerAdapterDataObserver(counter);
        list(a, R.id.recyclerViewOpen).getAdapter().registerAdapterDataObserver(counter);
        list(a, R.id.recyclerViewVip).getAdapter().registerAdapterDataObserver(counter);
        pull(a.findViewById(R.id.refreshLayout));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return redrawn[0] == 3;
            }
        });
        // The refresh replaces rather than appends, so the VIP grid still holds 4 and not 8.
        assertEquals(4, list(a, R.id.recyclerViewVip).getAdapter().getItemCount());

        // each "more" switches to its tab
        RadioGroup tabs = (RadioGroup) a.findViewById(R.id.radioGroup);
        // Each pair holds a "more" link and the radio button it must check, and shown holds the
        // fragment expected at the same index.
        int[][] links = {{R.id.tvMoreVip, R.id.rbVIP}, {R.id.tvMoreLive, R.id.rbLive}, {R.id.tvMoreOpen, R.id.rbOpen}};
        Class<?>[] shown = {VipFragment.class, LiveFragment.class, OpenFragment.class};
        for (int i = 0; i < links.length; i++) {
            // Going back to Home before each link puts that link's home layout in place before it
            // is clicked.
            a.findViewById(R.id.rbHome).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            a.findViewById(links[i][0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(links[i][1], tabs.getCheckedRadioButtonId());
            assertEquals(shown[i], tab(a).getClass());
        }
    }

    /** The list shows 20, scrolling to its end brings the last 2, and scrolling again adds nothing. */
    private static void pagesTwentyThenTwoThenEnds(MainActivity a) throws Exception {
        // 20 is one full page. Scrolling to row 19, the last one, fetches the next page and gives
        // 22 = 20 + 2. Scrolling to row 21 and running the looper for two seconds must then leave
        // the count at 22.
        waitForCount(a, R.id.recyclerView, 20);
        list(a, R.id.recyclerView).scrollToPosition(19);
        waitForCount(a, R.id.recyclerView, 22);
        list(a, R.id.recyclerView).scrollToPosition(21);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(22, list(a, R.id.recyclerView).getAdapter().getItemCount());
    }

    @Test
    public void liveTabListsByCategoryPagesAndOpensALive() throws Exception {
        // Signing in as vipstudent sets which of the taps below open a screen and which only show
        // a toast.
        login("vipstudent", "vip123");
        MainActivity a = main();
        a.findViewById(R.id.rbLive).performClick();
        waitForCount(a, R.id.categoryView, 4);
        assertEquals(Arrays.asList("全部课程", "数学", "英语", "物理"), texts(a, R.id.categoryView, R.id.tvItem));
        // 22 lives: the first page holds 20, scrolling to its end brings the other 2, and the
        // empty third page ends the paging
        pagesTwentyThenTwoThenEnds(a);

        // Choosing a category reloads the list, and maths has 5 lives. The view read as
        // tvStudentCount shows each row's category, so all five must read maths.
        tapTitled(a, R.id.categoryView, R.id.tvItem, "数学");
        waitForCount(a, R.id.recyclerView, 5);
        for (String category : texts(a, R.id.recyclerView, R.id.tvStudentCount)) assertEquals("数学", category);

        // Three lives lead to three outcomes: the detail screen, the play screen, and a toast with
        // no activity started.
        tapTitled(a, R.id.recyclerView, R.id.tvTitle, "数学直播公开课：函数图像");
        started(a, LiveDetailActivity.class);
        tapTitled(a, R.id.recyclerView, R.id.tvTitle, "冲刺班直播：压轴题");
        started(a, LivePlayDetailActivity.class);
        // bought, but the lesson is over
        tapTitled(a, R.id.recyclerView, R.id.tvTitle, "冲刺班直播：选择题");
        // The null next activity confirms the toast took the place of navigation.
        assertEquals("尚未开始直播", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void liveTabPagesANewCategoryAgainAndClearsReusedRows() throws Exception {
        // maths gets 21 lives, one more than a page, as the first page of all lives holds 20
        server.addVipLives(101, 16);
        // The 16 added lives plus maths' own 5 make 21. That is one more than a page, so the maths
        // list needs a second page holding just 1.
        MainActivity a = main();
        a.findViewById(R.id.rbLive).performClick();
        waitForCount(a, R.id.recyclerView, 20);
        waitForCount(a, R.id.categoryView, 4);
        tapTitled(a, R.id.categoryView, R.id.tvItem, "数学");
        // The latest dialog after the category tap is the busy indicator. The test waits for it to
        // close before scrolling, so the scroll acts on the loaded maths list.
        final Dialog busy = ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !busy.isShowing();
            }
        });
        // Scrolling to row 19, the last of page one, fetches the second maths page, bringing the
        // count from 20 to 21.
        list(a, R.id.recyclerView).scrollToPosition(19);
        waitForCount(a, R.id.recyclerView, 21);

        // one row bound to a live, then to the ended live at the end
        RecyclerView rv = list(a, R.id.recyclerView);
        // A holder is created and bound by hand so that one row view can be bound to two positions
        // in turn, as recycling would do. Binding position 0 fills the times text.
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
        TextView times = (TextView) h.itemView.findViewById(R.id.tv_times);
        rv.getAdapter().bindViewHolder(h, 0);
        assertFalse(times.getText().toString().isEmpty());
        // Position 20, the 21st and last maths live, has ended. Rebinding the same holder to it
        // must show the ended label and clear the times text that position 0 left behind.
        rv.getAdapter().bindViewHolder(h, 20);
        assertEquals("已结束", ((TextView) h.itemView.findViewById(R.id.tvPeriodNum)).getText().toString());
        assertEquals("", times.getText().toString());

        // the next category's load fails: the busy status goes
        RecyclerView categories = list(a, R.id.categoryView);
        // Tapping physics starts another load and shows the busy dialog again.
        categories.findViewHolderForAdapterPosition(texts(a, R.id.categoryView, R.id.tvItem).indexOf("物理")).itemView.performClick();
        assertTrue(busy.isShowing());
        // Instead of waiting for the server, the test calls the fragment's stored callback with a
        // failure Result, which must hide the dialog.
        Field callback = LiveFragment.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((XSCallback) callback.get(tab(a))).onCall(new Result("网络错误"));
        assertFalse(busy.isShowing());
    }

    @Test
    public void aLiveOfAVipCourseAsksForLoginThenForTheCourse() throws Exception {
        // Without a login, tapping a VIP course's live opens the login dialog fragment instead of
        // a screen.
        MainActivity a = main();
        a.findViewById(R.id.rbLive).performClick();
        waitForCount(a, R.id.recyclerView, 20);
        tapTitled(a, R.id.recyclerView, R.id.tvTitle, "冲刺班直播：压轴题");
        DialogFragment login = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("loginDialogFragment");
        // The dialog's fields live in its window's decor view, not in the activity's view tree.
        View dialog = login.getDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.editUserName)).setText("student");
        ((EditText) dialog.findViewById(R.id.editPassword)).setText("student123");
        dialog.findViewById(R.id.buttonLogin).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "登录成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After the success toast, one more idle lets the remaining main-thread work from the
        // login run before the next tap.
        shadowOf(Looper.getMainLooper()).idle();

        // Now signed in as student, this live gives a not-bought toast and the Q&A live a
        // not-enrolled toast. Neither starts an activity.
        tapTitled(a, R.id.recyclerView, R.id.tvTitle, "冲刺班直播：压轴题");
        assertEquals("尚未购买该课程", ShadowToast.getTextOfLatestToast());
        tapTitled(a, R.id.recyclerView, R.id.tvTitle, "冲刺班答疑");
        assertEquals("未报名该课程", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void openTabListsByCategoryAndPagesByNextLink() throws Exception {
        MainActivity a = main();
        a.findViewById(R.id.rbOpen).performClick();
        waitForCount(a, R.id.categoryView, 4);
        assertEquals(Arrays.asList("全部课程", "数学", "英语", "物理"), texts(a, R.id.categoryView, R.id.tvItem));
        // 22 open courses: 20, then the 2 of the next link, which is the last
        pagesTwentyThenTwoThenEnds(a);

        // English has 6 open courses. Course 14 opens as type 2, the open-course type.
        tapTitled(a, R.id.categoryView, R.id.tvItem, "英语");
        waitForCount(a, R.id.recyclerView, 6);
        for (String category : texts(a, R.id.recyclerView, R.id.tvStudentCount)) assertEquals("英语", category);
        tapTitled(a, R.id.recyclerView, R.id.tvTitle, "听力技巧");
        assertCourseOpened(a, 14, 2);
    }

    @Test
    public void vipTabListsByCategoryAndTag() throws Exception {
        MainActivity a = main();
        a.findViewById(R.id.rbVIP).performClick();
        // The "all" view shows 13 VIP courses and keeps the tag row GONE.
        waitForCount(a, R.id.recyclerView, 13);
        waitForCount(a, R.id.categoryView, 4);
        assertEquals(View.GONE, a.findViewById(R.id.tagView).getVisibility());

        tapTitled(a, R.id.categoryView, R.id.tvItem, "数学");
        // Choosing maths fills the tag row with 3 entries (the all entry first) and makes it
        // VISIBLE. The course list narrows to 3.
        waitForCount(a, R.id.tagView, 3);
        waitForCount(a, R.id.recyclerView, 3);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tagView).getVisibility());
        assertEquals(Arrays.asList("全部", "代数", "几何"), texts(a, R.id.tagView, R.id.tvItem));

        tapTitled(a, R.id.tagView, R.id.tvItem, "几何");
        // The geometry tag narrows the list to 2 courses. Tapping the second opens course 103 as a
        // VIP type-1 course.
        waitForCount(a, R.id.recyclerView, 2);
        assertEquals(Arrays.asList("高考数学冲刺班", "几何专题班"), texts(a, R.id.recyclerView, R.id.tvTitle));
        tapTitled(a, R.id.recyclerView, R.id.tvTitle, "几何专题班");
        assertCourseOpened(a, 103, 1);

        // Going back to all courses restores the 13 and hides the tag row again.
        tapTitled(a, R.id.categoryView, R.id.tvItem, "全部课程");
        waitForCount(a, R.id.recyclerView, 13);
        assertEquals(View.GONE, a.findViewById(R.id.tagView).getVisibility());
    }

    /**
     * Types the query and presses search. Any network search finishes later, so callers wait for
     * its rows or toast afterwards.
     */
    private static void search(final Activity s, String query) {
        ((EditText) s.findViewById(R.id.evInput)).setText(query);
        s.findViewById(R.id.btn_search).performClick();
    }

    /**
     * Reads the history from the ListView's laid-out children, so only entries that are laid out
     * are counted.
     */
    private static List<String> history(Activity s) {
        ListView lv = (ListView) s.findViewById(R.id.listView);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            l.add(((TextView) lv.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
        }
        return l;
    }

    /**
     * Focusing the input is the step that brings the history list into view in these tests.
     */
    private static void showHistory(Activity s) {
        s.findViewById(R.id.evInput).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchListsMatchesAndKeepsAHistory() throws Exception {
        MainActivity a = main();
        a.findViewById(R.id.relative_search).performClick();
        // The search screen is built from the intent MainActivity actually issued, so the tap's
        // extras reach it.
        final Activity s = StartApp.start(started(a, SearchSubjectActivity.class));

        search(s, "英语");
        waitForCount(s, R.id.recyclerView, 2);
        assertEquals(Arrays.asList("英语听力提高班", "英语写作特训班"), texts(s, R.id.recyclerView, R.id.tvTitle));
        tapTitled(s, R.id.recyclerView, R.id.tvTitle, "英语写作特训班");
        assertCourseOpened(s, 105, 1);

        // A query with no match shows a toast and leaves the list empty.
        search(s, "化学");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "没有你搜索的课程".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(0, list(s, R.id.recyclerView).getAdapter().getItemCount());

        // an empty query is refused before any search
        search(s, "  ");
        // The blank query's toast is read right after the click, without waiting, because the
        // refusal comes before any search.
        assertEquals("请输入你要搜索的内容", ShadowToast.getTextOfLatestToast());

        // The history holds two entries, newest first: the last search, then the first. The blank
        // query was not recorded. Clicking the second entry searches it again and moves it to the
        // top.
        showHistory(s);
        assertEquals(Arrays.asList("化学", "英语"), history(s));
        ((ListView) s.findViewById(R.id.listView)).getChildAt(1).performClick();
        waitForCount(s, R.id.recyclerView, 2);
        showHistory(s);
        assertEquals(Arrays.asList("英语", "化学"), history(s));

        // Clearing asks for confirmation first, and the history stays at 2 until yes is pressed.
        // Yes then empties the list and the SearchInfomation table and hides the delete icon.
        s.findViewById(R.id.img_delete_record).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("是否清空搜索记录？", ((TextView) confirm.findViewById(R.id.tvMsg)).getText().toString());
        assertEquals(2, history(s).size());
        confirm.findViewById(R.id.btnYes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, history(s).size());
        assertEquals(0, XSApplication.getDaoSession().getSearchInfomationDao().count());
        assertEquals(View.GONE, s.findViewById(R.id.img_delete_record).getVisibility());
    }
}
