// Replacement of the school's live chat server for tests: a socket.io server (netty-socketio, which
// speaks the protocol of the app's socket.io-client 1.0.x) on 127.0.0.1; one room per live id, given
// as ?room=<id> in the URL that /v2/live/chat returns.
// Start: stubserver.ReplacementServer.start() starts it with the API server; stop() stops both.
package stubserver;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.MultiTypeArgs;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.ConnectListener;
import com.corundumstudio.socketio.listener.DataListener;
import com.corundumstudio.socketio.listener.DisconnectListener;
import com.corundumstudio.socketio.listener.MultiTypeEventListener;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChatServer {

    volatile Store store;
    private final SocketIOServer server;
    private final int port;

    ChatServer(Store store) throws IOException {
        this.store = store;
        ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        port = probe.getLocalPort();
        probe.close();
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        server = new SocketIOServer(config);
        server.addConnectListener(new ConnectListener() {
            @Override
            public void onConnect(SocketIOClient client) {
                String room = client.getHandshakeData().getSingleUrlParam("room");
                client.set("room", room == null ? "0" : room);
            }
        });
        server.addEventListener("login", Object.class, new DataListener<Object>() {
            @Override
            public void onData(SocketIOClient client, Object data, AckRequest ack) {
                login(client, ack);
            }
        });
        server.addEventListener("get online users", Object.class, new DataListener<Object>() {
            @Override
            public void onData(SocketIOClient client, Object data, AckRequest ack) {
                ack.sendAckData(null, usersIn(room(client)));
            }
        });
        server.addMultiTypeEventListener("send message", new MultiTypeEventListener() {
            @Override
            public void onData(SocketIOClient client, MultiTypeArgs args, AckRequest ack) {
                Map<String, Object> me = client.get("user");
                if (me == null) {
                    ack.sendAckData("not logged in");
                    return;
                }
                Object content = args.size() > 0 ? args.get(0) : null;
                String type = args.size() > 1 && args.get(1) != null ? args.get(1).toString() : "C";
                Object text = content instanceof Map ? ((Map<?, ?>) content).get("message") : null;
                Map<String, Object> c = content(me);
                c.put("message", text == null ? "" : text.toString());
                broadcast(client, type, c);
                ack.sendAckData("ok");
            }
        }, Map.class, String.class);
        server.addEventListener("send flower", Object.class, new DataListener<Object>() {
            @Override
            public void onData(SocketIOClient client, Object data, AckRequest ack) {
                Map<String, Object> me = client.get("user");
                if (me == null) {
                    ack.sendAckData("not logged in");
                    return;
                }
                Map<String, Object> c = content(me);
                c.put("message", "");
                c.put("sendFlower", true);
                c.put("targetUsername", store.liveTeacherName(liveId(client)));
                broadcast(client, "F", c);
                ack.sendAckData("ok");
            }
        });
        // "logout": the user leaves the room (the connection may stay open until it disconnects)
        server.addEventListener("logout", Object.class, new DataListener<Object>() {
            @Override
            public void onData(SocketIOClient client, Object data, AckRequest ack) {
                client.leaveRoom(room(client));
                left(client);
                client.del("user");
                ack.sendAckData("ok");
            }
        });
        server.addDisconnectListener(new DisconnectListener() {
            @Override
            public void onDisconnect(SocketIOClient client) {
                left(client);
            }
        });
        server.start();
    }

    /** "login": the session is the __xst__ cookie of the handshake's Cookie header. */
    private void login(SocketIOClient client, AckRequest ack) {
        JsonObject u;
        synchronized (store) {
            u = store.userForCookie(client.getHandshakeData().getHttpHeaders().get("Cookie"));
        }
        if (u == null) {
            ack.sendAckData("not logged in");
            client.disconnect();
            return;
        }
        Map<String, Object> me = new LinkedHashMap<>();
        me.put("id", String.valueOf(u.get("id").getAsInt()));
        me.put("name", u.get("name").getAsString());
        me.put("avator", u.get("avatar").getAsString());
        client.set("user", me);
        client.joinRoom(room(client));
        ack.sendAckData("ok");
        client.sendEvent("logined", me);
        server.getRoomOperations(room(client)).sendEvent("online", client, Collections.singletonList(me));
    }

    /** Tells the room that a logged-in client's user went, unless the user is still there on another connection. */
    private void left(SocketIOClient client) {
        Map<String, Object> me = client.get("user");
        if (me == null) return;
        for (Map<String, Object> u : usersIn(room(client))) {
            if (u.get("id").equals(me.get("id"))) return; // still here on another connection
        }
        Map<String, Object> gone = new LinkedHashMap<>();
        gone.put("id", me.get("id"));
        server.getRoomOperations(room(client)).sendEvent("offline", client, gone);
    }

    private static String room(SocketIOClient client) {
        String room = client.get("room");
        return room == null ? "0" : room;
    }

    private static int liveId(SocketIOClient client) {
        try {
            return Integer.parseInt(room(client));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Logged-in users of a room, one entry per user. */
    private List<Map<String, Object>> usersIn(String room) {
        Map<Object, Map<String, Object>> byId = new LinkedHashMap<>();
        for (SocketIOClient c : server.getRoomOperations(room).getClients()) {
            Map<String, Object> u = c.get("user");
            if (u != null && !byId.containsKey(u.get("id"))) byId.put(u.get("id"), u);
        }
        return new ArrayList<>(byId.values());
    }

    private static Map<String, Object> content(Map<String, Object> me) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", Integer.valueOf((String) me.get("id")));
        c.put("name", me.get("name"));
        c.put("avater", me.get("avator"));
        c.put("sendFlower", false);
        return c;
    }

    /** Sends [ {type, date, content} ] as "message" to the whole room, the sender included. */
    private void broadcast(SocketIOClient client, String type, Map<String, Object> content) {
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("type", type);
        msg.put("date", String.valueOf(Store.now()));
        msg.put("content", content);
        server.getRoomOperations(room(client)).sendEvent("message", Collections.singletonList(msg));
    }

    int port() {
        return port;
    }

    String roomUrl(int liveId) {
        return "http://127.0.0.1:" + port + "/?room=" + liveId;
    }

    /** Returns at once; netty's graceful shutdown (about 4 s) finishes in the background. */
    void stop() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                server.stop();
            }
        }, "chat-server-stop");
        t.setDaemon(true);
        t.start();
    }
}
