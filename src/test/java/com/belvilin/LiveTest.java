/*
 * Robolectric tests that drive an open live course's detail page, the live classroom's player and
 * chat, the flower button with its cooldown, and the reloading of the schedule and student
 * fragments, all against the local test server in `server`. Each screen is started the way a tap
 * on the live list starts it: `openFromList` loads the list, picks the item and replays the intent
 * the screen's own start method builds. Controllers, extra chat sockets and chat helpers are kept
 * in fields so that `closeScreens` can tear them down after every test. `Relay` stands between a
 * chat and its server so that a test can drop the network and bring it back.
 */
package com.belvilin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilin.app.core.XSApplication;
import com.belvilin.app.net.Result;
import com.belvilin.app.net.XSCallback;
import com.belvilin.bean.FlowersModel;
import com.belvilin.bean.LiveListModel;
import com.belvilin.componet.ui.activity.subject.LiveDetailActivity;
import com.belvilin.componet.ui.activity.subject.LivePlayDetailActivity;
import com.belvilin.componet.ui.fragment.subject.LiveCourseFragment;
import com.belvilin.componet.ui.fragment.subject.StudentListFragment;
import com.belvilin.service.impl.LiveServiceImpl;
import com.belvilin.utils.ChatUtil;
import com.belvilin.widget.recycler.SuperRecyclerView;
import com.garravex.pad.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.Transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 15–17: an open live course's page, the live classroom with its chat, and flowers. */
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class LiveTest extends AppTestBase {

    /**
     * Every controller `openFromList` builds, so the teardown can pause, stop and destroy it. A
     * test that destroys a screen itself removes it from here first, so it is not destroyed twice.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    /**
     * The one extra chat user a test connects through `otherUser`. It is disconnected in the
     * teardown even if the test has already disconnected it.
     */
    private Socket other;
    private final List<Socket> others = new ArrayList<>();
    private final List<ChatUtil> chats = new ArrayList<>();

    /**
     * Sockets and chats are closed before the screens, so no chat callback reaches an activity
     * that is already destroyed.
     */
    @After
    public void closeScreens() {
        if (other != null) other.disconnect();
        for (Socket s : others) s.disconnect();
        for (ChatUtil c : chats) c.disconnect();
        for (ActivityController<? extends Activity> c : opened) c.pause().stop().destroy();
    }

    @Test
    public void openLiveCourseShowsDetailScheduleStudentsAndSignsUp() throws Exception {
        // logged out: the page loads, and signing up asks for a login
        final LiveDetailActivity page = (LiveDetailActivity) openFromList(LiveDetailActivity.class, 1);
        waitForText(page, "数学直播公开课：函数图像");
        waitForText(page, "函数图像（上）");
        waitForText(page, "函数图像（下）");
        waitForText(page, "小明");
        assertTrue(texts(page.getWindow().getDecorView()).containsAll(Arrays.asList("每周直播，讲解函数图像与性质。", "小红", "小刚")));
        waitForText(page, "我要报名");
        // Logged out, the sign-up button shows the login dialog fragment under the tag
        // "loginDialogFragment" instead of signing up.
        page.findViewById(R.id.button).performClick();
        idle();
        assertNotNull(page.getSupportFragmentManager().findFragmentByTag("loginDialogFragment"));

        // logged in: sign up after the confirm dialog, also on the page shown before the login
        login("student", "student123");
        // The page opened before the login keeps its old state, and now asks for confirmation. The
        // dialog is dismissed, so that page never signs up.
        page.findViewById(R.id.button).performClick();
        idle();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("尚未报名该直播公开课，是否现在报名？"));
        ShadowDialog.getLatestDialog().dismiss();
        // A fresh page does the sign-up. "Yes" in the confirm dialog registers, and the button
        // changes to the classroom label.
        LiveDetailActivity signUp = (LiveDetailActivity) openFromList(LiveDetailActivity.class, 1);
        waitForText(signUp, "我要报名");
        signUp.findViewById(R.id.button).performClick();
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("尚未报名该直播公开课，是否现在报名？"));
        confirm.findViewById(R.id.btnYes).performClick();
        waitForText(signUp, "进入教室");

        // a fresh open shows the server's state; inside the lesson's time the classroom opens
        LiveDetailActivity again = (LiveDetailActivity) openFromList(LiveDetailActivity.class, 1);
        waitForText(again, "进入教室");
        waitForText(again, "普通学员");
        again.findViewById(R.id.button).performClick();
        // Course 1 is inside its lesson time, so the button starts `LivePlayDetailActivity`.
        Intent classroom = waitForStart(again);
        assertEquals(LivePlayDetailActivity.class.getName(), classroom.getComponent().getClassName());

        // outside the lesson's time the server's status message shows, and nothing opens
        login("vipstudent", "vip123");
        // Course 2 is outside its lesson time. The server's status text must show as a toast, and
        // no activity may start.
        LiveDetailActivity later = (LiveDetailActivity) openFromList(LiveDetailActivity.class, 2);
        waitForText(later, "进入教室");
        later.findViewById(R.id.button).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "直播尚未开始".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNull(shadowOf(later).getNextStartedActivity());
    }

    @Test
    public void classroomPlaysTheStreamAndChats() throws Exception {
        login("vipstudent", "vip123");
        // rtmp play method: the address /live/get-course-rtmp gives
        final LivePlayDetailActivity room = (LivePlayDetailActivity) openFromList(LivePlayDetailActivity.class, 1);
        // The stream address is fetched with this user's cookie, so it can be compared with the
        // URI the player was given.
        final String rtmp = get("/v2/live/get-course-rtmp?id=1", myCookie()).get("rtmp").getAsString();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Uri.parse(rtmp).equals(playing(room));
            }
        });
        // the chat logs in and counts the room's users
        waitForText(room, R.id.tv_people, "1");

        // an empty input cannot be sent
        final View send = room.findViewById(R.id.btn_send);
        // The send button is disabled while the input is empty. `tap` sends real touch events, so
        // the disabled view ignores them. Because row 0 later holds the typed text, this empty tap
        // sent nothing.
        assertFalse(send.isEnabled());
        tap(send);
        EditText input = (EditText) room.findViewById(R.id.et_sendmessage);
        input.setText("老师好");
        assertTrue(send.isEnabled());
        tap(send);
        final ListView chat = (ListView) room.findViewById(R.id.listView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return chat.getCount() > 0;
            }
        });
        assertEquals("老师好", rowText(chat, 0, R.id.tvContent));
        // The name column shows the user's role name, not the user name.
        assertEquals("VIP学员", rowText(chat, 0, R.id.tvName));

        // another user joins and leaves
        other = otherUser("student", "student123", 1);
        waitForText(room, R.id.tv_people, "2");
        other.disconnect();
        waitForText(room, R.id.tv_people, "1");

        // another play method: the live channel's address
        final LivePlayDetailActivity vip = (LivePlayDetailActivity) openFromList(LivePlayDetailActivity.class, 201);
        final String m3u8 = get("http://live.polyv.net/service/v1/channel.json?uid=x&vid=100201", null).get("m3u8Url").getAsString();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Uri.parse(m3u8).equals(playing(vip));
            }
        });
    }

    @Test
    public void flowerRaisesTheCountWaitsOutItsCooldownAndShowsInTheChat() throws Exception {
        login("vipstudent", "vip123");
        final LivePlayDetailActivity room = (LivePlayDetailActivity) openFromList(LivePlayDetailActivity.class, 1);
        waitForText(room, R.id.tv_people, "1");
        // The server's flower count before the click. The counter in the room must show the same
        // number first.
        int before = get("/v2/live/flowers?id=1", null).get("flowers").getAsInt();
        waitForText(room, R.id.tv_flower, "" + before);
        final View flower = room.findViewById(R.id.ivFlower);
        flower.performClick();
        // One click raises both the counter on the screen and the server's count by exactly one.
        waitForText(room, R.id.tv_flower, "" + (before + 1));
        assertEquals(before + 1, get("/v2/live/flowers?id=1", null).get("flowers").getAsInt());

        // one click, one flower row (a text sent after it comes next)
        EditText input = (EditText) room.findViewById(R.id.et_sendmessage);
        input.setText("送你一朵花");
        room.findViewById(R.id.btn_send).performClick();
        final ListView chat = (ListView) room.findViewById(R.id.listView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return chat.getCount() >= 2;
            }
        });
        assertEquals("送你一朵花", rowText(chat, 1, R.id.tvContent));
        TextView row = (TextView) chat.getAdapter().getView(0, null, chat).findViewById(R.id.tvContent);
        // The flower row names the teacher that the live-open endpoint gives for this course, and
        // it holds exactly one image span made from `ic_flower`.
        assertTrue(row.getText().toString().startsWith("给 " + teacherOf(1) + " 送了 "));
        ImageSpan[] images = ((Spanned) row.getText()).getSpans(0, row.getText().length(), ImageSpan.class);
        assertEquals(1, images.length);
        assertEquals(R.drawable.ic_flower, shadowOf(images[0].getDrawable()).getCreatedFromResId());

        // the cooldown: the button is hidden while the seconds count down, and then comes back
        final TextView countdown = (TextView) room.findViewById(R.id.tvSendTime);
        // While the flower is hidden, the countdown shows whole seconds from 0 to 89 followed by
        // "s".
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return flower.getVisibility() == View.GONE && countdown.getVisibility() == View.VISIBLE
                        && countdown.getText().toString().matches("[1-8]?[0-9]s");
            }
        });
        // The activity's own `TimerTask` is run by hand, one second per run, so the test need not
        // wait for real time. The loop stops as soon as the flower shows again and allows at most
        // 90 ticks. On each tick the countdown must still be visible.
        TimerTask tick = (TimerTask) field(room, "task");
        for (int i = 0; i < 90 && flower.getVisibility() == View.GONE; i++) {
            assertEquals(View.VISIBLE, countdown.getVisibility());
            tick.run();
            idle();
        }
        assertEquals(View.VISIBLE, flower.getVisibility());
        assertEquals(View.GONE, countdown.getVisibility());

        // the server still counts its own 90 s and refuses the next flower: none in the chat
        flower.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ((FlowersModel) field(field(room, "livePlayServiceImpl"), "flowersModel")).getResult() == 0;
            }
        });
        // The next text lands in row 2, right after the earlier text. So the refused flower added
        // no row.
        input.setText("再送一朵");
        room.findViewById(R.id.btn_send).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return chat.getCount() >= 3;
            }
        });
        assertEquals("再送一朵", rowText(chat, 2, R.id.tvContent));

        // the countdown's timer ends with the screen
        opened.remove(0).pause().stop().destroy();
        try {
            ((Timer) field(room, "timer")).schedule(new TimerTask() {
                public void run() {
                }
            }, 1000);
            fail("the timer still runs");
        } catch (IllegalStateException e) {
            // cancelled
        }
    }

    @Test
    public void scheduleAndStudentsLoadAgainInPlace() throws Exception {
        final LiveDetailActivity page = (LiveDetailActivity) openFromList(LiveDetailActivity.class, 2);
        waitForText(page, "听力突破（一）");
        // the schedule's view made again, as on return from the back stack: one group still
        final LiveCourseFragment schedule = OfflineTest.fragment(page, LiveCourseFragment.class);
        page.getSupportFragmentManager().beginTransaction().detach(schedule).commitNow();
        page.getSupportFragmentManager().beginTransaction().attach(schedule).commitNow();
        final RecyclerView groups = schedule.getView().findViewById(R.id.recyclerView);
        changed(groups.getAdapter());
        assertEquals(1, groups.getAdapter().getItemCount());

        // refreshed on its first page of 20, the student list still pages on to the 21st
        final StudentListFragment students = OfflineTest.fragment(page, StudentListFragment.class);
        final RecyclerView list = ((SuperRecyclerView) students.getView().findViewById(R.id.recyclerView)).getRecyclerView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 20;
            }
        });
        students.onRefresh();
        changed(list.getAdapter());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // On every check the list is measured and laid out at 600 by 4000 pixels, and then
                // its count is read.
                list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 600, 4000);
                return list.getAdapter().getItemCount() == 21;
            }
        });
    }

    /** LivePlayDetailActivity's chat logs out on leaving: the others in the room see the user go. */
    @Test
    public void chatLogoutTellsTheRoom() throws Exception {
        // The other user joins first and listens for "offline" events. The logged-in user's chat
        // then makes the count 2. `logout` must make the other user hear id "1002" go offline.
        login("vipstudent", "vip123");
        other = otherUser("student", "student123", 1);
        List<String> gone = offline(other);
        int[] num = new int[1];
        ChatUtil chat = chat(server.chatRoomUrl(1), num);
        waitNum(num, 2);
        chat.logout();
        waitGone(gone, "1002");
    }

    /** The chat rides out a dropped connection: it joins once the network is back, and then counts only who is still there. */
    @Test
    public void chatReconnectsAfterADropAndCountsWhoIsLeft() throws Exception {
        login("vipstudent", "vip123");
        // The chat connects through the relay while its port is still closed. The first connection
        // fails with the network error toast, and the chat joins only after `relay.open`.
        Relay relay = new Relay(URI.create(server.chatRoomUrl(1)).getPort());
        int[] num = new int[1];
        chat("http://127.0.0.1:" + relay.port + "/?room=1", num);
        LoginTest.waitToast("连接失败，网络异常");
        relay.open();
        waitNum(num, 1);

        // With two more users the count reaches 3. The student then leaves while the relay is cut,
        // so the chat cannot hear it. The svip socket hears "1001" go offline.
        Socket svip = otherUser("svip", "svip123", 1);
        others.add(svip);
        List<String> gone = offline(svip);
        other = otherUser("student", "student123", 1);
        waitNum(num, 3);
        // the student leaves while the chat is cut off
        relay.cut();
        other.disconnect();
        waitGone(gone, "1001");
        // After reconnecting, the chat must count 2 users: only those still in the room, not the
        // number it saw before the cut.
        relay.open();
        waitNum(num, 2);
        relay.cut();
    }

    // ---- helpers

    /** The logged-in user's chat in a room, as LivePlayDetailActivity makes it; num[0] follows its count of users. */
    private ChatUtil chat(String roomUrl, final int[] num) {
        // The chat is built on a bare activity and logged in with the current account's user id,
        // as the classroom does. Each count it reports is written into `num[0]`.
        ChatUtil chat = new ChatUtil(Robolectric.buildActivity(Activity.class).setup().get());
        chats.add(chat);
        chat.setChangeNumListener(new ChatUtil.ChangeUserNumListener() {
            public void change(int n) {
                num[0] = n;
            }
        });
        chat.set("", XSApplication.getInstance().getAccount().getUserModel().getId(), "");
        chat.init(roomUrl);
        return chat;
    }

    private static void waitNum(final int[] num, final int n) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return num[0] == n;
            }
        });
    }

    /** Waits for the adapter's next change. */
    private static void changed(RecyclerView.Adapter adapter) throws Exception {
        // The observer is registered before waiting, so only a change after this call counts. Only
        // `onChanged` is heard, not item-range notifications.
        final boolean[] done = new boolean[1];
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onChanged() {
                done[0] = true;
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
    }

    /** The user ids a socket hears go offline. */
    private static List<String> offline(Socket s) {
        // A copy-on-write list, because the socket's event thread adds ids while the test thread
        // reads them.
        final List<String> gone = new CopyOnWriteArrayList<>();
        s.on("offline", new Emitter.Listener() {
            public void call(Object... args) {
                gone.add(((JSONObject) args[0]).optString("id"));
            }
        });
        return gone;
    }

    private static void waitGone(final List<String> gone, final String id) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return gone.contains(id);
            }
        });
    }

    /** A TCP relay to the chat server on a port of its own, which can be cut and opened again as a network drops and comes back. */
    private static final class Relay {
        /**
         * The local port that chats connect to. It stays the same across every open and cut.
         */
        final int port;
        final int target;
        private final List<java.net.Socket> open = new CopyOnWriteArrayList<>();
        private ServerSocket listener;

        Relay(int target) throws IOException {
            this.target = target;
            // A `ServerSocket` bound to port 0 gets a free port from the system. It is closed at
            // once so that `open` can bind that port.
            ServerSocket probe = new ServerSocket(0);
            port = probe.getLocalPort();
            probe.close();
        }

        void open() throws IOException {
            final ServerSocket l = new ServerSocket();
            // Reuse lets `open` bind the same port again right after `cut` closed it, while old
            // connections may still be closing.
            l.setReuseAddress(true);
            l.bind(new InetSocketAddress("127.0.0.1", port));
            listener = l;
            // Each `open` starts its own accept thread. The loop ends with the `IOException` that
            // `accept` throws once `cut` closes this listener.
            daemon(new Runnable() {
                public void run() {
                    try {
                        while (true) {
                            java.net.Socket in = l.accept();
                            // For every accepted client a new connection is made to the real chat
                            // server. Both sockets are tracked so that `cut` can close them.
                            java.net.Socket out = new java.net.Socket("127.0.0.1", target);
                            open.add(in);
                            open.add(out);
                            // A connection accepted just as the listener closes is dropped at
                            // once, so it cannot outlive the cut.
                            if (l.isClosed()) {
                                in.close();
                                out.close();
                            }
                            // Two pumps copy bytes in both directions, each on its own thread.
                            pump(in, out);
                            pump(out, in);
                        }
                    } catch (IOException closed) {
                        // cut
                    }
                }
            });
        }

        void cut() throws IOException {
            // Closing the listener stops new connections. Closing every tracked socket ends the
            // pumps, so both sides see a dropped network.
            listener.close();
            for (java.net.Socket s : open) s.close();
            open.clear();
        }

        private static void pump(final java.net.Socket from, final java.net.Socket to) {
            daemon(new Runnable() {
                public void run() {
                    try {
                        // `copy` returns at end of stream and throws when a socket is closed.
                        // Either way both ends are then closed, so one side closing ends the other
                        // side too.
                        IOUtils.copy(from.getInputStream(), to.getOutputStream());
                    } catch (IOException e) {
                        // either end closed
                    }
                    IOUtils.closeQuietly(from);
                    IOUtils.closeQuietly(to);
                }
            });
        }

        private static void daemon(Runnable r) {
            Thread t = new Thread(r, "chat-relay");
            // Daemon threads do not keep the JVM running after the tests.
            t.setDaemon(true);
            t.start();
        }
    }

    /** Starts a screen for a live item of the server's live list, as the list's tap does. */
    private Activity openFromList(Class<? extends Activity> screen, int courseId) throws Exception {
        // The first page of the live list is loaded the way the list screen loads it. The callback
        // only marks that the load is done.
        final LiveServiceImpl service = new LiveServiceImpl();
        final boolean[] done = new boolean[1];
        service.loadLivingListItemModels(RuntimeEnvironment.getApplication(), new XSCallback() {
            public void onCall(Result result) {
                done[0] = true;
            }
        }, true, 0, true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
        LiveListModel item = null;
        for (LiveListModel m : service.getLivingListItemModels()) {
            // An item matches when its course id equals `courseId`, or, for any course type other
            // than 1, when its own id does. If several items match, the last one wins.
            if (m.getCourse_id() == courseId || (m.getCourse_type() != 1 && m.getId() == courseId)) item = m;
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        if (screen == LiveDetailActivity.class) LiveDetailActivity.startThisActivity(host, item, item.getCourse_type());
        else LivePlayDetailActivity.startThisActivity(host, item, item.getCourse_type());
        // The intent that the screen's start method sent from the host is read back. The real
        // screen is built from that intent and taken through `setup` to resumed.
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        opened.add(c);
        return c.get();
    }

    private static String myCookie() {
        return XSApplication.getInstance().getAccount().getUserCookie().toString();
    }

    /** A second chat user in a room, logged in with that user's own session cookie. */
    private Socket otherUser(String user, String password, int liveId) throws Exception {
        // Logs in by POST to the session endpoint and keeps only the name=value part of the first
        // Set-Cookie header as the session.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
                + "/v2/session?expand=role&platform=2").openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(("username=" + user + "&password=" + password).getBytes("UTF-8"));
        out.close();
        assertEquals(200, c.getResponseCode());
        final String cookie = c.getHeaderField("Set-Cookie").split(";")[0];
        JsonObject me = get("/v2/live/chat?id=" + liveId, cookie);
        IO.Options options = new IO.Options();
        // A new manager, so this socket shares no connection with the app's own chat.
        options.forceNew = true;
        final Socket s = IO.socket(me.get("roomUrl").getAsString(), options);
        // Every transport, including those made on reconnect, sends the session cookie in its
        // request headers.
        s.io().on(Manager.EVENT_TRANSPORT, new Emitter.Listener() {
            public void call(Object... args) {
                ((Transport) args[0]).on(Transport.EVENT_REQUEST_HEADERS, new Emitter.Listener() {
                    @SuppressWarnings("unchecked")
                    public void call(Object... args) {
                        ((Map<String, List<String>>) args[0]).put("Cookie", Arrays.asList(cookie));
                    }
                });
            }
        });
        final JSONObject login = new JSONObject().put("id", me.get("userId").getAsInt()).put("Cookie", cookie);
        // The login event is sent on each connect, so a reconnected socket logs in again.
        s.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            public void call(Object... args) {
                s.emit("login", login);
            }
        });
        s.connect();
        return s;
    }

    private JsonObject get(String url, String cookie) throws Exception {
        // A path starting with "/" goes to the test server. Any other string is used as a full
        // URL.
        HttpURLConnection c = (HttpURLConnection) new URL(url.startsWith("/")
                ? "http://127.0.0.1:" + server.port() + url : url).openConnection();
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        InputStream in = c.getInputStream();
        // The `\A` delimiter makes the scanner read the whole body as one token.
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return new JsonParser().parse(body).getAsJsonObject();
    }

    private String teacherOf(int liveId) throws Exception {
        return get("/v2/new-live/live-open?id=" + liveId, null).getAsJsonObject("data").get("teacher_name").getAsString();
    }

    /** The address the classroom's player was given. */
    private static Uri playing(Activity room) throws Exception {
        // Reads the `uri` field of the activity's `player` field.
        return (Uri) field(field(room, "player"), "uri");
    }

    private static Object field(Object o, String name) throws Exception {
        // Walks up the class chain, so a field declared in a superclass is found too.
        for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // in a superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static String rowText(ListView list, int position, int id) {
        // Builds a fresh row view from the adapter, so the list need not be laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** A finger's tap: a disabled view does not react to it. */
    private static void tap(View v) {
        // A press at (1, 1) and its release 50 ms later, then the main looper runs, so any click
        // handler has run before the test goes on.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    private static void idle() {
        // Runs the main looper's tasks that fall due within the next 50 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static Intent waitForStart(final Activity a) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each check takes the next started intent off the shadow, so it stops at the
                // first one found.
                next[0] = shadowOf(a).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    private static void waitForText(final FragmentActivity a, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The looper runs before each check, so posted UI updates are seen.
                idle();
                return texts(a.getWindow().getDecorView()).contains(text);
            }
        });
    }

    private static void waitForText(final Activity a, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(((TextView) a.findViewById(id)).getText().toString());
            }
        });
    }

    /** The texts of the shown views under a view. */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // A view that is not visible hides its whole subtree, including any text inside it.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
