/*
 * Robolectric tests that drive the personal-centre screens from the UI down to the test server,
 * and check what the views show and which screens they start. Most tests begin with
 * personalCentre, which logs in through the main screen and opens MyActivity. They then reach a
 * tab's fragment with fragment and its list with list. Because loads finish after the click, each
 * test waits on the list's item count with waitCount before reading it. row returns a list row
 * even when the RecyclerView has not laid it out. Results for the gallery and crop screens are fed
 * back through the activity shadow, in the order the activity started them.
 */
package com.belvilin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilin.AccountServiceTest.Reply;
import com.belvilin.app.core.FragmentFactoryUtil;
import com.belvilin.bean.UploadModel;
import com.belvilin.componet.ui.activity.MainActivity;
import com.belvilin.componet.ui.activity.me.MyActivity;
import com.belvilin.componet.ui.activity.subject.LivePlayDetailActivity;
import com.belvilin.componet.ui.activity.subject.SubjectDetailActivity;
import com.belvilin.componet.ui.fragment.me.MyClassFragment;
import com.belvilin.componet.ui.fragment.me.MyCollectionFragment;
import com.belvilin.componet.ui.fragment.me.MyLiveListFragment;
import com.belvilin.componet.ui.fragment.me.MyLiveOpenFargment;
import com.belvilin.componet.ui.fragment.me.MyLiveVipFargment;
import com.belvilin.componet.ui.fragment.user.PicturePickerFragment;
import com.belvilin.service.impl.MySubjectServiceImpl;
import com.belvilin.service.impl.SubjectServiceImpl;
import com.belvilin.service.impl.UploadPictureServiceImpl;
import com.belvilin.utils.CompressPicture;
import com.belvilin.widget.recycler.SuperRecyclerView;
import com.garravex.pad.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import static com.belvilin.AccountServiceTest.ctx;
import static com.belvilin.LoginTest.dialog;
import static com.belvilin.LoginTest.idle;
import static com.belvilin.LoginTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 21–24: the personal centre, its avatar, my courses, my live timetable, my favourites. */
public class PersonalCentreTest extends AppTestBase {

    /** Logs in from the main screen's header, then opens the personal centre from it. */
    static MyActivity personalCentre(String user, String password) throws Exception {
        MainActivity main = LoginTest.mainScreen();
        LoginTest.logIn(main, user, password);
        main.findViewById(R.id.layout_userInfor).performClick();
        // The click only records the start on the main activity's shadow, and StartApp.start turns
        // that recorded intent into the running MyActivity.
        final MyActivity my = (MyActivity) StartApp.start(shadowOf(main).getNextStartedActivity());
        // Callers look up tab fragments right after this, so wait until the pager has been given
        // its adapter.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ViewPager) my.findViewById(R.id.viewPager)).getAdapter() != null;
            }
        });
        return my;
    }

    /**
     * Returns the first fragment of the requested class that the manager holds. idle runs first,
     * so work queued by clicks or page switches is done before the list is read. If none matches,
     * the test fails with "no <SimpleName>" instead of getting null.
     */
    static <T extends Fragment> T fragment(android.support.v4.app.FragmentManager fm, Class<T> type) {
        idle();
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The row at a position, as the list shows it (bound by the app's adapter if not laid out). */
    static View row(RecyclerView rv, int position) {
        // This is null for a position not laid out, such as position 12 of a 13-item grid that is
        // off screen.
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        if (h == null) {
            // The fallback creates a detached holder of that position's view type and binds it, so
            // its texts match what the adapter would show even though it is not attached to the
            // list.
            h = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(position));
            rv.getAdapter().bindViewHolder(h, position);
        }
        return h.itemView;
    }

    static RecyclerView list(Fragment f) {
        // The fragment's view must already exist, so call this only after the fragment has been
        // found through fragment.
        return ((SuperRecyclerView) f.getView().findViewById(R.id.recyclerView)).getRecyclerView();
    }

    static void waitCount(final RecyclerView rv, final int n) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Matches only an exact count: a count that jumps past n, say from 12 to 24, never
                // satisfies the wait.
                return rv.getAdapter() != null && rv.getAdapter().getItemCount() == n;
            }
        });
    }

    static int resId(ImageView v) {
        // Returns the resource id the shadow recorded for the drawable; -1 means the drawable was
        // not made from a resource, which the avatar check relies on.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    // ---- job 21

    @Test
    public void personalCentreShowsUserAndSetsAvatarFromPickedPicture() throws Exception {
        final MyActivity my = personalCentre("svip", "svip123");
        assertEquals("svip", text(my, R.id.tvUserName));
        // The colon after UID is the full-width one, as the screen shows it.
        assertEquals("UID：1003", text(my, R.id.tvUID));
        assertEquals(R.drawable.role_vip_big, resId((ImageView) my.findViewById(R.id.ivRole)));
        assertEquals(5, ((ImageView) my.findViewById(R.id.ivLevel)).getDrawable().getLevel());

        // a picture made here, picked from the gallery, cropped by the crop screen
        File picture = new File(my.getCacheDir(), "picked.jpg");
        // The 80x80 size matters: a width of 80 later tells the uploaded avatar apart from the
        // default one.
        Bitmap red = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(picture);
        red.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();

        my.findViewById(R.id.ivAvatar).performClick();
        DialogFragment picker = dialog(my, PicturePickerFragment.TAG);
        // The photo button of the picker dialog starts the gallery pick for a result.
        picker.getView().findViewById(R.id.btnPhoto).performClick();
        idle();
        // Each call takes the oldest start for result still recorded, so the crop start can only
        // be read after the pick result is fed back.
        ShadowActivity.IntentForResult pick = shadowOf(my).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Delivering the pick result makes the activity start the crop screen, with the picked
        // file's Uri as its data.
        shadowOf(my).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(my).getNextStartedActivityForResult();
        assertEquals(Uri.fromFile(picture), crop.intent.getData());
        // No crop screen runs, so the test writes the JPEG to the output Uri the activity asked
        // the crop screen to fill.
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        out = new FileOutputStream(cropped.getPath());
        red.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        // The crop result carries no data intent, so the cropped picture exists only at that
        // output path.
        shadowOf(my).receiveResult(crop.intent, Activity.RESULT_OK, null);

        LoginTest.waitToast("上传头像成功!");
        // The server's record of the logged-in user, found by its session cookie, must now point
        // at an uploaded file.
        String avatar = server.userForCookieHeader(LoginTest.cookieHeader()).get("avatar").getAsString();
        assertTrue(avatar, avatar.contains("/uploads/"));
        final ImageView ivAvatar = (ImageView) my.findViewById(R.id.ivAvatar);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // the uploaded picture, not the default avatar
                Drawable d = ivAvatar.getDrawable();
                // The width of 80 is that of the red bitmap written above.
                return d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() == -1
                        && ((BitmapDrawable) d).getBitmap().getWidth() == 80;
            }
        });
    }

    /** One uploader for a batch whose pictures are not there yet, their retry, then a new picture: each batch reports its own. */
    @Test
    public void uploaderReportsEachBatchOnItsOwn() throws Exception {
        login("student", "student123");
        final List<List<HashMap<String, String>>> reports = new ArrayList<>();
        UploadPictureServiceImpl uploader = new UploadPictureServiceImpl(ctx()) {
            public void onFinish(List<HashMap<String, String>> successPaths, List<String> failureList, int failureLength) {
                // Copying successPaths keeps each report fixed, even if the uploader later hands
                // over the same list object again.
                reports.add(new ArrayList<>(successPaths));
            }

            public void onFinish(UploadModel uploadModel) {
            }
        };
        File a = new File(ctx().getCacheDir(), "a.jpg");
        File b = new File(ctx().getCacheDir(), "b.jpg");
        File c = new File(ctx().getCacheDir(), "c.jpg");
        // Files a and b do not exist yet, so this first batch fails. Index 1 of its report is b's
        // entry, whose uri is "Failure".
        uploader.upload(Arrays.asList(a.getPath(), b.getPath()));
        waitReports(reports, 1);
        assertEquals("Failure", reports.get(0).get(1).get("uri"));

        // Writing the files lets the retry of a and b succeed; c is written now for the third
        // batch.
        for (File f : new File[]{a, b, c}) {
            FileOutputStream out = new FileOutputStream(f);
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        }
        uploader.uploadFailureListStart(Arrays.asList(a.getPath(), b.getPath()));
        waitReports(reports, 2);
        assertTrue(reports.get(1).get(1).get("uri").contains("/uploads/"));

        uploader.upload(Collections.singletonList(c.getPath()));
        waitReports(reports, 3);
        // The third report holds only c's entry, with no leftovers from a and b.
        assertEquals(1, reports.get(2).size());
        assertEquals("[/图片|file://" + c.getPath() + "]", reports.get(2).get(0).get("path"));
        assertTrue(reports.get(2).get(0).get("uri").contains("/uploads/"));

        // a large file that is no picture is not compressed, and does not crash the compressor
        File broken = new File(ctx().getCacheDir(), "broken.jpg");
        FileOutputStream out = new FileOutputStream(broken);
        // The file is exactly COMMON_UPLOAD_IMAGE_SIZE zero bytes, so it counts as large but holds
        // no image.
        out.write(new byte[UploadPictureServiceImpl.COMMON_UPLOAD_IMAGE_SIZE]);
        out.close();
        // as on a device: data that is no picture decodes to null
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // compressPicture returns an empty string instead of a path, and no exception reaches the
        // test.
        assertEquals("", new CompressPicture().compressPicture(ctx(), broken.getPath()));
    }

    private static void waitReports(final List<?> reports, final int n) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Exact match: waiting for 2 after the retry fails if a batch reported twice.
                return reports.size() == n;
            }
        });
    }

    // ---- job 22

    @Test
    public void myCoursesByCategoryOpenTheVipCourse() throws Exception {
        MyActivity my = personalCentre("svip", "svip123");
        MyClassFragment courses = fragment(my.getSupportFragmentManager(), MyClassFragment.class);
        final RecyclerView categories = (RecyclerView) courses.getView().findViewById(R.id.categoryView);
        RecyclerView grid = list(courses);
        // There are four category entries, and the first one is the all-subjects entry.
        waitCount(categories, 4);
        assertEquals("全部科目", ((TextView) row(categories, 0).findViewById(R.id.tvItem)).getText().toString());
        // SVIP has all 13 VIP courses: 12 a page, the end of the first brings the last, and then none come
        waitCount(grid, 12);
        // Position 11 is the last of the first page; showing it loads the next page, which adds
        // the 13th course.
        grid.scrollToPosition(11);
        waitCount(grid, 13);
        assertEquals("物理竞赛班", ((TextView) row(grid, 12).findViewById(R.id.tvTitle)).getText().toString());
        grid.scrollToPosition(12);
        // After the last item is shown, two idle seconds pass and the count must stay 13, so no
        // further page is appended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(13, grid.getAdapter().getItemCount());

        // The category at index 2 holds two of this user's courses.
        row(categories, 2).performClick();
        waitCount(grid, 2);
        row(grid, 0).performClick();
        Intent detail = shadowOf(my).getNextStartedActivity();
        assertEquals(SubjectDetailActivity.class.getName(), detail.getComponent().getClassName());
        Bundle b = detail.getBundleExtra(FragmentFactoryUtil.FRAGMENT_BUNDLE);
        assertEquals(1, b.getInt(SubjectDetailActivity.COURSE_TYPE));
        // Either of the two courses may come first in the grid, so both ids are accepted.
        assertTrue(b.getInt(SubjectDetailActivity.COURSE_ID) == 104 || b.getInt(SubjectDetailActivity.COURSE_ID) == 105);
    }

    /** MyClassFragment's category switch to a category without the user's courses empties the grid. */
    @Test
    public void myCoursesOfACategoryWithoutCoursesAreNone() throws Exception {
        login("vipstudent", "vip123");
        MySubjectServiceImpl service = new MySubjectServiceImpl();
        Reply all = new Reply();
        // The last argument selects the category. The string "null" loads all of the user's
        // courses, and this user has one.
        service.loadMySubjectModel(ctx(), all, true, 1, 12, null, "null");
        assertNull(all.await());
        assertEquals(1, service.getMyClassModels().size());

        Reply english = new Reply();
        // Category "2" holds none of this user's courses, so the model list is left empty rather
        // than keeping the earlier one.
        service.loadMySubjectModel(ctx(), english, true, 1, 12, null, "2");
        assertNull(english.await());
        assertTrue(service.getMyClassModels().isEmpty());
    }

    // ---- job 23

    @Test
    public void myLiveTimetableGroupsVipAndOpenListsAndOpensTheClassroom() throws Exception {
        MyActivity my = personalCentre("vipstudent", "vip123");
        ((ViewPager) my.findViewById(R.id.viewPager)).setCurrentItem(2);
        MyLiveListFragment lives = fragment(my.getSupportFragmentManager(), MyLiveListFragment.class);

        // The vip and open lists are child fragments of the live-list fragment, so they are found
        // through its child manager.
        MyLiveVipFargment vip = fragment(lives.getChildFragmentManager(), MyLiveVipFargment.class);
        RecyclerView groups = list(vip);
        // There are two groups: live now, with two classes, and ended, with one.
        waitCount(groups, 2);
        assertEquals("正在直播", ((TextView) row(groups, 0).findViewById(R.id.tv_Title_status)).getText().toString());
        assertEquals("已结束", ((TextView) row(groups, 1).findViewById(R.id.tv_Title_status)).getText().toString());
        ListView now = (ListView) row(groups, 0).findViewById(R.id.listView);
        assertEquals(2, now.getAdapter().getCount());
        assertEquals(1, ((ListView) row(groups, 1).findViewById(R.id.listView)).getAdapter().getCount());
        assertNoDotOnAReusedLiveRow(groups);
        // The inner ListView's row is built directly from its adapter, with no recycled view
        // passed in.
        View first = now.getAdapter().getView(0, null, now);
        TextView button = (TextView) first.findViewById(R.id.tv_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Intent classroom = shadowOf(my).getNextStartedActivity();
        assertEquals(LivePlayDetailActivity.class.getName(), classroom.getComponent().getClassName());
        // liveId travels as a string; it is "201" for the first vip class that is live now.
        assertEquals("201", classroom.getStringExtra("liveId"));

        // The open radio button switches the child fragment to the open-class list.
        lives.getView().findViewById(R.id.rbLiveOpen).performClick();
        MyLiveOpenFargment open = fragment(lives.getChildFragmentManager(), MyLiveOpenFargment.class);
        RecyclerView openGroups = list(open);
        waitCount(openGroups, 2);
        assertEquals("正在直播", ((TextView) row(openGroups, 0).findViewById(R.id.tv_Title_status)).getText().toString());
        assertNoDotOnAReusedLiveRow(openGroups);
        ListView openNow = (ListView) row(openGroups, 0).findViewById(R.id.listView);
        ListAdapter a = openNow.getAdapter();
        a.getView(0, null, openNow).findViewById(R.id.tv_button).performClick();
        classroom = shadowOf(my).getNextStartedActivity();
        assertEquals(LivePlayDetailActivity.class.getName(), classroom.getComponent().getClassName());
        // The first open class that is live now carries liveId "1".
        assertEquals("1", classroom.getStringExtra("liveId"));
    }

    /** A row that showed the second group's grey dot, bound again to the live group (the first), shows none. */
    private static void assertNoDotOnAReusedLiveRow(RecyclerView groups) {
        // Both binds reuse this one holder of view type 0, so state left by the first bind is
        // visible to the second.
        RecyclerView.ViewHolder h = groups.getAdapter().createViewHolder(groups, 0);
        TextView status = (TextView) h.itemView.findViewById(R.id.tv_Title_status);
        groups.getAdapter().bindViewHolder(h, 1);
        // Binding the ended group sets a left compound drawable, which is the dot.
        assertNotNull(status.getCompoundDrawables()[0]);
        groups.getAdapter().bindViewHolder(h, 0);
        // Binding the live group afterwards must remove the dot, not just leave the drawable that
        // was set before.
        assertNull(status.getCompoundDrawables()[0]);
    }

    // ---- job 24

    @Test
    public void myFavouritesSelectAllAndRemoveAtTheServer() throws Exception {
        MyActivity my = personalCentre("student", "student123");
        ((ViewPager) my.findViewById(R.id.viewPager)).setCurrentItem(3);
        MyCollectionFragment favourites = fragment(my.getSupportFragmentManager(), MyCollectionFragment.class);
        RecyclerView grid = list(favourites);
        waitCount(grid, 10);
        View v = favourites.getView();

        v.findViewById(R.id.btn_edit).performClick();
        // Select all is pressed only after edit mode has been entered.
        v.findViewById(R.id.btnSelectAll).performClick();
        idle();
        Button delete = (Button) v.findViewById(R.id.btn_delete);
        // The delete label counts the selection, which is 10 after select all.
        assertEquals("取消收藏(10)", delete.getText().toString());
        delete.performClick();
        // The confirm dialog's yes button is what sends the removal.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        // the list is read again from the server: one favourite is left
        waitCount(grid, 1);
        // After the reload the edit button reads 编辑 again, so edit mode has been left.
        assertEquals("编辑", ((TextView) v.findViewById(R.id.btn_edit)).getText().toString());
        row(grid, 0).performClick();
        Bundle b = shadowOf(my).getNextStartedActivity().getBundleExtra(FragmentFactoryUtil.FRAGMENT_BUNDLE);
        // The favourite left over is course 11, of type 2.
        assertEquals(11, b.getInt(SubjectDetailActivity.COURSE_ID));
        assertEquals(2, b.getInt(SubjectDetailActivity.COURSE_TYPE));

        // a course without lessons, favourited on its screen, shows no update label on a reused row
        Reply added = new Reply();
        // Course 22 is favourited through the subject service, as its detail screen would do.
        // onRefresh then reloads the list to two items.
        new SubjectServiceImpl().addCollection(my, 22, added);
        assertNull(added.await());
        favourites.onRefresh();
        waitCount(grid, 2);
        RecyclerView.ViewHolder h = grid.getAdapter().createViewHolder(grid, 0);
        // The holder is bound first to row 1 and then to row 0, the course without lessons.
        grid.getAdapter().bindViewHolder(h, 1);
        grid.getAdapter().bindViewHolder(h, 0);
        // tv_update must be emptied, not keep the text that row 1 left on the reused holder.
        assertEquals("", ((TextView) h.itemView.findViewById(R.id.tv_update)).getText().toString());
    }
}
