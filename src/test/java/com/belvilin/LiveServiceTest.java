package com.belvilin;

import com.belvilin.AccountServiceTest.Reply;
import com.belvilin.app.net.BaseOkHttpClient;
import com.belvilin.service.impl.LiveServiceImpl;

import org.junit.Test;

import java.io.IOException;
import java.lang.reflect.Field;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import static com.belvilin.AccountServiceTest.ctx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

    /** LiveFragment and StudentListFragment while the network is down: the failure is reported, and the next page asked again is the one that failed. */
    @Test
    public void failedNextPagesAreReportedAndAskedAgain() throws Exception {
        LiveServiceImpl service = new LiveServiceImpl();
        Reply first = new Reply();
        service.loadLivingListItemModels(ctx(), first, true, 0, false);
        assertNull(first.await());
        Reply students = new Reply();
        service.loadStudentListData(ctx(), students, true, "1");
        assertNull(students.await());

        OkHttpClient up = networkDown();
        Reply failed = new Reply();
        service.loadLivingListItemModelsNext(ctx(), failed, 0, false);
        assertNotNull(failed.await());
        Reply studentsFailed = new Reply();
        service.loadStudentListDataNext(ctx(), studentsFailed, "1");
        assertNotNull(studentsFailed.await());
        networkUp(up);

        Reply retry = new Reply();
        service.loadLivingListItemModelsNext(ctx(), retry, 0, false);
        assertNull(retry.await());
        assertEquals(22, service.getLivingListItemModels().size());
    }

    /** Every request of the app's HTTP client fails, as with no network; returns the client to put back. */
    private static OkHttpClient networkDown() throws Exception {
        BaseOkHttpClient base = BaseOkHttpClient.getInstance(ctx());
        OkHttpClient up = base.getOkHttpClient();
        clientField().set(base, up.newBuilder().addInterceptor(new Interceptor() {
            public Response intercept(Chain chain) throws IOException {
                throw new IOException("network is unreachable");
            }
        }).build());
        return up;
    }

    private static void networkUp(OkHttpClient up) throws Exception {
        clientField().set(BaseOkHttpClient.getInstance(ctx()), up);
    }

    private static Field clientField() throws Exception {
        Field f = BaseOkHttpClient.class.getDeclaredField("mOkHttpClient");
        f.setAccessible(true);
        return f;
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
