/*
 * Keeps one Socket.IO connection to a live chat room and tracks who is online. init(url) builds a
 * fresh socket, registers the handlers and connects. Each connect emits a login built from the
 * profile given to set() and the account cookie, and the server's "logined" reply triggers a full
 * fetch of online users. Online and offline events then update a map keyed by user id, and every
 * update posts the new count to the main thread. Incoming messages reach the ChatListener on the
 * socket thread, and the send methods write into the shared profile before serializing it.
 */
package com.belvilin.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvilin.app.core.XSApplication;
import com.belvilin.app.core.chat.ChatConstants;
import com.belvilin.app.core.chat.model.LivingChatMsgModel;
import com.belvilin.bean.RoomUserModel;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.Transport;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatUtil {

    /**
     * Event names sent to or heard from the server; they must match the server's strings exactly,
     * spaces included.
     */
    public static final String GET_UNREAD_MESSAGE = "get unread message";
    public static final String GET_PROHIBITSTATUS = "prohibit status";
    public static final String PROHIBIT = "prohibit";
    public static final String LOGIN = "login";
    public static final String LOGOUT = "logout";
    public static final String MESSAGE = "message";
    public static final String GROUP_MESSAGE = "group message";
    public static final String GET_HISTORY_MESSAGE = "get history messages";
    public static final String GET_FRIENDS_LIST = "get friends";
    public static final String GET_GROUP_LIST = "get groups";
    public static final String GET_GROUP_MEMBER = "get members";

    /**
     * Presence and online-list event names used only inside this class.
     */
    private static final String ONLINE = "online";
    private static final String OFFLINE = "offline";
    private static final String DISCONNECT = "disconnect";
    private static final String GET_ONLINE_USER = "get online users";
    private String mUserId;
    /**
     * Must be an Activity, because the connection-error handler casts it to show a toast on the UI
     * thread.
     */
    private Context mContext;
    /**
     * Stays null until init() receives a non-empty URL and the socket is built; the public methods
     * that emit check for null and then do nothing.
     */
    private Socket mSocket;
    private String rootService = null;
    private Emitter.Listener onConnectErrorListener;
    private Emitter.Listener onConnectListener;
    private Emitter.Listener onLineListener;
    private Emitter.Listener offLineListener;
    private Emitter.Listener messageListener;
    private Emitter.Listener groupMessageListener;
    private Gson gson = new Gson();
    /**
     * Bound to the main looper so the user-count listener always runs on the UI thread, whichever
     * socket thread reported the change.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The local user's profile; its content is read for the login payload and serialized as the
     * body of every text and group message.
     */
    private LivingChatMsgModel mUser = null;
    private ChatListener mChatListener;
    /**
     * Online users keyed by id; a duplicate id keeps the first entry seen, because entries are
     * only added when the key is absent.
     */
    private Map<String, RoomUserModel> mUserList;
    private ChangeUserNumListener mChangeNumListener;

    /**
     * Content is created up front so set() and the send methods can call getContent() without a
     * null check.
     */
    public ChatUtil(Context context) {
        mContext = context;
        mUser = new LivingChatMsgModel();
        mUser.setContent(new LivingChatMsgModel.MessageContentModel());
        mUserList = new HashMap<>();
    }

    /**
     * Receives the online-user count, always on the main thread through notifyUserNum.
     */
    public interface ChangeUserNumListener {
        void change(int num);
    }

    public void setChatListener(ChatListener chatListener) {
        this.mChatListener = chatListener;
    }

    public void setChangeNumListener(ChangeUserNumListener chatListener) {
        this.mChangeNumListener = chatListener;
    }

    /**
     * Fills the profile that the login payload reads on connect, so call it before init() to log
     * in with these values rather than the model's defaults.
     */
    public void set(String avatar, int id, String userName) {
        mUser.getContent().setAvater(avatar);
        mUser.getContent().setId(id);
        mUser.getContent().setName(userName);
    }

    /**
     * An empty or null URL, or a failure building the socket, leaves no listeners registered and
     * no connection attempted.
     */
    public void init(String url) {
        rootService = url;
        if (initSockect())
            initListener();
    }

    /**
     * Returns false for an empty URL or when IO.socket throws, for example on a malformed URL;
     * forceNew makes each call open its own connection instead of sharing one cached for the same
     * address.
     */
    private boolean initSockect() {
        boolean flag = true;
        if (!TextUtils.isEmpty(rootService)) {
            try {
                IO.Options options = new IO.Options();
                options.forceNew = true;
                mSocket = IO.socket(rootService, options);
            } catch (Exception e) {
                e.printStackTrace();
                flag = false;
            }
        } else
            flag = false;

        return flag;
    }

    private void initListener() {
        // Shared by connection errors and timeouts; the socket calls it off the UI thread, so the
        // toast is posted through the Activity.
        onConnectErrorListener = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(mContext, "连接失败，网络异常");
                    }
                });
            }

        };
        offLineListener = new Emitter.Listener() {

            @Override
            public void call(Object... args) {
            }
        };

        messageListener = new Emitter.Listener() {

            @Override
            public void call(final Object... args) {
                try {
                    // The payload is a JSON array and only its first element is used; a parse
                    // failure or a missing type throws inside the try and the message is dropped.
                    LivingChatMsgModel[] list = gson.fromJson(args[0].toString(), LivingChatMsgModel[].class);
                    if (list.length > 0) {
                        LivingChatMsgModel model = list[0];
                        // Type "F" sets the flower flag on the content before the message is
                        // delivered.
                        if (model.getType().equals("F")) {
                            model.getContent().setSendFlower(true);
                        }
                        // This runs on the socket thread, not through mHandler, so the listener
                        // must switch threads itself before touching views.
                        if (mChatListener != null && model.getContent() != null)
                            mChatListener.newMessage(model);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };

        // Group messages are received but not handled.
        groupMessageListener = new Emitter.Listener() {

            @Override
            public void call(Object... args) {
            }

        };

        // Runs on each connect event, so the server gets a fresh login whenever the link is
        // opened.
        onConnectListener = new Emitter.Listener() {

            @Override
            public void call(Object... args) {
                JSONObject data = new JSONObject();
                try {
                    data.put("id", mUser.getContent().getId());
                    data.put("avator", mUser.getContent().getAvater());
                    data.put("name", mUser.getContent().getName());
                    data.put("message", "");
                    data.put("forbid", false);
                    // The cookie goes in the login body as well as in the transport headers set
                    // below.
                    data.put("Cookie", XSApplication.getInstance().getAccount().getUserCookie().toString());
                    mSocket.emit(LOGIN, data, new Ack() {
                        @Override
                        public void call(Object... args) {
                            System.out.println("登入成功");
                        }
                    });
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

        };
        // The list of online users is fetched only after the server confirms the login.
        mSocket.on("logined", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                getOnLineUser();
            }
        });
        onLineListener = new Emitter.Listener() {

            @Override
            public void call(Object... args) {

                // The event carries a list; users already in the map are kept as they are, and a
                // parse failure is ignored but the count is still posted.
                List<RoomUserModel> users = new ArrayList<RoomUserModel>();
                try {
                    users = gson.fromJson(args[0].toString(), new TypeToken<List<RoomUserModel>>() {
                    }.getType());
                    for (int i = 0; i < users.size(); i++) {
                        if (!mUserList.containsKey(users.get(i).getId()))
                            mUserList.put(users.get(i).getId(), users.get(i));
                    }
                } catch (Exception e) {
                }
                notifyUserNum(mUserList.size());

            }
        };

        offLineListener = new Emitter.Listener() {

            @Override
            public void call(Object... args) {
                try {
                    // The event carries one user; removing an id that is not in the map changes
                    // nothing, and the count is posted even when parsing fails.
                    RoomUserModel offLineUser = gson.fromJson(args[0].toString(), RoomUserModel.class);
                    if (offLineUser != null && mUserList.containsKey(offLineUser.getId())) {
                        mUserList.remove(offLineUser.getId());
                    }
                } catch (Exception e) {
                }
                notifyUserNum(mUserList.size());
            }

        };

        // Every handler is registered before connect() at the end, so no event that arrives right
        // after connecting is missed.
        mSocket.on(Socket.EVENT_CONNECT_ERROR, onConnectErrorListener);

        mSocket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectErrorListener);

        mSocket.on(Socket.EVENT_CONNECT, onConnectListener);

        mSocket.on(ONLINE, onLineListener);

        mSocket.on(OFFLINE, offLineListener);

        mSocket.on(MESSAGE, messageListener);

        mSocket.on(GROUP_MESSAGE, groupMessageListener);
        // Attach the user's cookie to every transport request
        mSocket.io().on(Manager.EVENT_TRANSPORT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Each transport the manager opens, such as polling followed by a websocket
                // upgrade, gets its own header hook.
                Transport transport = (Transport) args[0];
                transport.on(Transport.EVENT_REQUEST_HEADERS, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        @SuppressWarnings("unchecked")
						Map<String, List<String>> headers = (Map<String, List<String>>) args[0];
                        // The cookie is read again for each request, so a changed account cookie
                        // is sent without reconnecting.
                        String cookie = XSApplication.getInstance().getAccount().getUserCookie().toString();
                        // Replaces any Cookie header already in the map with this single value.
                        headers.put("Cookie", Arrays.asList(cookie));
                    }
                });
            }
        });
        mSocket.connect();
    }

    /**
     * Runs each time the server sends "logined".
     */
    private void getOnLineUser() {
        if (mSocket != null) {
            mSocket.emit(GET_ONLINE_USER, new Ack() {
                @Override
                public void call(Object... args) {
                    // The user list is read from the second ack argument. A parse failure here is
                    // not caught inside the callback. It is the whole room, so it replaces the users
                    // kept from before a reconnect.
                    List<RoomUserModel> users = gson.fromJson(args[1].toString(), new TypeToken<List<RoomUserModel>>() {
                    }.getType());
                    mUserList.clear();
                    for (int i = 0; i < users.size(); i++) {
                        if (!mUserList.containsKey(users.get(i).getId()))
                            mUserList.put(users.get(i).getId(), users.get(i));
                    }
                    notifyUserNum(mUserList.size());
                }
            });
        }
    }

    /**
     * The count is captured when the event is processed, so a later change posts its own, newer
     * value rather than updating this one.
     */
    private void notifyUserNum(final int num) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mChangeNumListener != null)
                    mChangeNumListener.change(num);
            }
        });
    }

    /**
     * Only tells the server; the socket stays connected until disconnect() is called.
     */
    public void logout() {
        if (mSocket != null) {
            mSocket.emit(LOGOUT, new Ack() {

                @Override
                public void call(Object... args) {
                    System.out.println("用户退出连接");
                }
            });
        }
    }

    /**
     * 发文字消息
     */
    public void sendMessage(String message) {
        // Writes into the shared profile, so the text stays there until the next send of either
        // kind overwrites it.
        mUser.getContent().setMessage(message);

        String json = gson.toJson(mUser.getContent());
        try {
            // Rebuilt as a JSONObject so the server receives a JSON object; sendGroupMessage sends
            // the same body as a plain string instead.
            JSONObject jo = new JSONObject(json);
            if (mSocket != null) {
                // The body is followed by the literal "C" and the ack, which only logs its first
                // argument.
                mSocket.emit(ChatConstants.SEND_MESSAGE, jo, "C", new Ack() {
                    @Override
                    public void call(Object... args) {
                        System.out.println("发送信息成功   " + args[0]);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Carries no data beyond the event name; the ack only logs.
     */
    public void sendFlower() {
        if (mSocket != null) {
            mSocket.emit("send flower", new Ack() {
                @Override
                public void call(Object... args) {
                    System.out.println("送花成功   " + args[0]);
                }
            });
        }
    }

    /**
     * 发组信息
     *
     * @param group
     * @param message
     */
    public void sendGroupMessage(int group, String message) {
        mUser.getContent().setMessage(message);
        String json = gson.toJson(mUser.getContent());
        if (mSocket != null) {
            // Arguments are the group id and then the profile JSON as a string, not as an object.
            mSocket.emit(GROUP_MESSAGE, group, json, new Ack() {
                @Override
                public void call(Object... args) {
                    System.out.println("发送组信息成功   " + args[0]);
                }
            });
        }
    }

    /**
     * Sends both requests at once; the replies are only printed and the online list is not stored,
     * unlike in getOnLineUser.
     */
    public void get() {
        if (mSocket != null) {
            mSocket.emit(GET_ONLINE_USER, new Ack() {
                @Override
                public void call(Object... args) {
                    System.out.println("发送组信息成功   " + args[0]);
                }
            });
            mSocket.emit(GET_HISTORY_MESSAGE, new Ack() {
                @Override
                public void call(Object... args) {
                    System.out.println("发送组信息成功   " + args[0]);
                }
            });
        }
    }

    private void getFriendsList() {
        mSocket.emit(GET_FRIENDS_LIST, new Ack() {
            @Override
            public void call(Object... args) {
                // A null or empty first ack argument skips parsing.
                String jsonStr = args[0] != null ? args[0].toString() : null;
                if (!TextUtils.isEmpty(jsonStr)) {
                    Type type = new TypeToken<ArrayList<Friends>>() {
                    }.getType();
                    List<Friends> list = gson.fromJson(jsonStr, type);
                }
            }
        });
    }

    private void getGroupList() {
        mSocket.emit(GET_GROUP_LIST, new Ack() {
            @Override
            public void call(Object... args) {
                String jsonStr = args[0] != null ? args[0].toString() : null;
                if (!TextUtils.isEmpty(jsonStr)) {

                }
            }
        });
    }

    /**
     * Closes the socket only; no logout event is sent here.
     */
    public void disconnect() {
        if (mSocket != null) {
            mSocket.disconnect();
        }
    }

    /**
     * Called with each incoming message whose content is non-null.
     */
    public interface ChatListener {
        void newMessage(LivingChatMsgModel model);
    }

    /**
     * Gson fills these fields by name from the friends reply.
     */
    public class Friends {

        private int id;
        private String role;
        private String nickname;
        private boolean forbid;
        private String roleClass;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getRole() {
            return role;
        }

        public void setRole(String role) {
            this.role = role;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public boolean isForbid() {
            return forbid;
        }

        public void setForbid(boolean forbid) {
            this.forbid = forbid;
        }

        public String getRoleClass() {
            return roleClass;
        }

        public void setRoleClass(String roleClass) {
            this.roleClass = roleClass;
        }

    }

}
