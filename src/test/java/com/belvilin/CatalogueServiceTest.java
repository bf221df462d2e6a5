/*
 * Calls SubjectServiceImpl, SearchServiceImpl and PlayRecordServiceImpl directly, with
 * AccountServiceTest's Reply and context, against the replacement server. Each call has two
 * outcomes: the Result given to the Reply, which is null on success, and the data the service
 * keeps and exposes through getters. Tests read that data only after await returns. Next-page
 * calls take no page argument and build on what the previous load left in the service, so each
 * test keeps one service instance across its calls. Tests that need a user sign in first through
 * AppTestBase.login.
 */
package com.belvilin;

import com.belvilin.AccountServiceTest.Reply;
import com.belvilin.bean.BaseMainSubjectModel;
import com.belvilin.bean.SearchClassModel;
import com.belvilin.service.impl.PlayRecordServiceImpl;
import com.belvilin.service.impl.SearchServiceImpl;
import com.belvilin.service.impl.SubjectServiceImpl;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import static com.belvilin.AccountServiceTest.ctx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Courses, favourites, search and the play log, through the services as their screens call them. */
public class CatalogueServiceTest extends AppTestBase {

    /** OpenFragment: page 1 of 20 for "all", then next pages until the link has no next. */
    @Test
    public void openCourseListPagesToItsLastPage() throws Exception {
        SubjectServiceImpl service = new SubjectServiceImpl();
        Reply first = new Reply();
        // The first page of 20 with no category filter. The server holds 22 open courses, so a
        // next link remains.
        service.loadMainOpenSubjectModels(ctx(), first, 1, 20, null, 0, true, false);
        assertNull(first.await());
        assertEquals(20, service.getOpenSubjectList().size());
        assertNotNull(service.getOpenSubjectLink().getNext());

        Reply last = new Reply();
        service.loadMainOpenSubjectNextPage(ctx(), last);
        assertNull(last.await());
        // Counting distinct ids: 22 shows the second page was appended to the kept list and that
        // its 2 courses are new, not repeats of page one.
        Set<Integer> ids = new HashSet<>();
        for (BaseMainSubjectModel m : service.getOpenSubjectList()) ids.add(m.getId());
        assertEquals(22, ids.size());
        assertNull(service.getOpenSubjectLink().getNext());
    }

    /** SubjectDetailActivity: the status query, then the collect icon twice. */
    @Test
    public void favouriteStatusCreateStatusRemove() throws Exception {
        login("student", "student123");
        SubjectServiceImpl service = new SubjectServiceImpl();
        // Course 12 starts out not favourited for this user.
        int course = 12;
        Reply status = new Reply();
        service.loadIsCollection(ctx(), course, status);
        assertNull(status.await());
        assertEquals(0, service.getCollectionModel().getStatus());

        Reply create = new Reply();
        service.addCollection(ctx(), course, create);
        assertNull(create.await());
        // Both add and remove set the status to 1. loadIsCollection, in contrast, gives 0 when the
        // course is not favourited and a positive value when it is, so the same field means
        // different things depending on the last call.
        assertEquals(1, service.getCollectionModel().getStatus());

        Reply again = new Reply();
        service.loadIsCollection(ctx(), course, again);
        assertNull(again.await());
        assertTrue(service.getCollectionModel().getStatus() > 0);

        Reply remove = new Reply();
        service.removeCollection(ctx(), course, remove);
        assertNull(remove.await());
        assertEquals(1, service.getCollectionModel().getStatus());

        Reply after = new Reply();
        service.loadIsCollection(ctx(), course, after);
        assertNull(after.await());
        assertEquals(0, service.getCollectionModel().getStatus());
    }

    /** SearchSubjectActivity: page 1 of courses for the typed text, the list cleared between searches. */
    @Test
    public void searchFindsMatchingCoursesAndNothingForOtherText() throws Exception {
        SearchServiceImpl service = new SearchServiceImpl();
        Reply hit = new Reply();
        // Page 1 of results for the typed text. Names are compared as a set, so their order is not
        // checked.
        service.lodSearchResultData(ctx(), hit, "英语", 1, true);
        assertNull(hit.await());
        Set<String> names = new HashSet<>();
        for (SearchClassModel m : service.getVipClassModels()) names.add(m.getName());
        assertEquals(new HashSet<>(java.util.Arrays.asList("英语听力提高班", "英语写作特训班")), names);

        // The list is cleared by hand here, so the empty check below shows that the miss returned
        // nothing. It says nothing about whether the service clears the list itself.
        service.getVipClassModels().clear();
        Reply miss = new Reply();
        service.lodSearchResultData(ctx(), miss, "化学", 1, true);
        assertNull(miss.await());
        assertTrue(service.getVipClassModels().isEmpty());
    }

    /** SearchSubjectActivity searches again: the new results replace the old ones, and the typed text reaches the server whole. */
    @Test
    public void searchAgainReplacesTheResultsAndSendsTheWholeText() throws Exception {
        SearchServiceImpl service = new SearchServiceImpl();
        Reply first = new Reply();
        service.lodSearchResultData(ctx(), first, "英语", 1, true);
        assertNull(first.await());
        Reply again = new Reply();
        service.lodSearchResultData(ctx(), again, "英语", 1, true);
        assertNull(again.await());
        // Two identical page-1 searches leave 2 results, not 4: the second search replaces the
        // first one's results.
        assertEquals(2, service.getVipClassModels().size());

        // no course's name holds "英语&写作"
        Reply whole = new Reply();
        // The empty result shows the whole text, ampersand included, was matched as one string.
        // The first word alone gave 2 results above.
        service.lodSearchResultData(ctx(), whole, "英语&写作", 1, true);
        assertNull(whole.await());
        assertTrue(service.getVipClassModels().isEmpty());
    }

    /** VipFragment: a category's tags, then a category without tags has only "全部". */
    @Test
    public void tagsOfACategoryWithoutTagsAreOnlyAll() throws Exception {
        SubjectServiceImpl service = new SubjectServiceImpl();
        Reply maths = new Reply();
        // Category 1 has 3 tags. Category 4 has none, yet the list still holds the single all
        // entry.
        service.loadTagList(ctx(), maths, 1);
        assertNull(maths.await());
        assertEquals(3, service.getTagList().size());

        Reply none = new Reply();
        service.loadTagList(ctx(), none, 4);
        assertNull(none.await());
        assertEquals(1, service.getTagList().size());
        assertEquals("全部", service.getTagList().get(0).getName());
    }

    /** MainActivity's drawer after login: the user's records, newest first, five at a time. */
    @Test
    public void playLogAfterLogin() throws Exception {
        // The play log belongs to a user, so loading it needs the session cookie this login
        // stores.
        login("vipstudent", "vip123");
        PlayRecordServiceImpl service = new PlayRecordServiceImpl();
        Reply first = new Reply();
        service.loadPlayRecordModels(ctx(), first);
        assertNull(first.await());
        // The first page gives 5 records, with play time 125 at index 0, and loading is not yet
        // complete. The next call appends a sixth record and marks loading complete.
        assertEquals(5, service.getVideoPlayRecordModels().size());
        assertEquals("125", service.getVideoPlayRecordModels().get(0).getPlay_time());
        assertFalse(service.isLoadComplete());

        Reply next = new Reply();
        service.loadPlayRecordModelsNext(ctx(), next);
        assertNull(next.await());
        assertEquals(6, service.getVideoPlayRecordModels().size());
        assertTrue(service.isLoadComplete());
    }
}
