package com.belvilin;

import com.belvilin.AccountServiceTest.Reply;
import com.belvilin.service.impl.LiveServiceImpl;

import org.junit.Test;


import static com.belvilin.AccountServiceTest.ctx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The live tab and a live course's sign-up, through LiveServiceImpl as LiveFragment and LiveDetailActivity call it. */
public class LiveServiceTest extends AppTestBase {

    /** LiveFragment: page 1 for "all", the next page, then a page that adds nothing, which ends the loading. */
    @Test
    public void liveListLoadsAllLivesThenEnds() throws Exception {
        LiveServiceImpl service = new LiveServiceImpl();
        Reply first = new Reply();
        service.loadLivingListItemModels(ctx(), first, true, 0, false);
        assertNull(first.await());
        assertEquals(20, service.getLivingListItemModels().size());

        Reply next = new Reply();
        service.loadLivingListItemModelsNext(ctx(), next, 0, false);
        assertNull(next.await());
        assertEquals(22, service.getLivingListItemModels().size());

        Reply end = new Reply();
        service.loadLivingListItemModelsNext(ctx(), end, 0, false);
        assertNull(end.await());
        assertEquals(22, service.getLivingListItemModels().size());
    }

    /** LiveDetailActivity: "select" shows 我要报名 (0), "register" signs up (1), and "select" then says so. */
    @Test
    public void registerForALiveCourse() throws Exception {
        login("student", "student123");
        LiveServiceImpl service = new LiveServiceImpl();
        Reply before = new Reply();
        service.loadLiveCourseStatus(ctx(), before, "3", "select");
        assertNull(before.await());
        assertEquals(0, service.getLiveApplyStatusModel().getStatus());

        Reply register = new Reply();
        service.loadLiveCourseStatus(ctx(), register, "3", "register");
        assertNull(register.await());
        assertEquals(1, service.getLiveApplyStatusModel().getStatus());

        Reply after = new Reply();
        service.loadLiveCourseStatus(ctx(), after, "3", "select");
        assertNull(after.await());
        assertEquals(1, service.getLiveApplyStatusModel().getStatus());
    }
}
