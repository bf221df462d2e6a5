/*
 * Runs a socket.io chat client. init stores the server root address and cookie, builds one
 * Emitter.Listener per socket event, then creates the socket and subscribes those listeners;
 * connect then opens it. Events arrive on the socket.io thread, where payloads are parsed with
 * Gson, and results are posted through mainHandler so the single ChatEventsListener runs on the
 * main thread. A connect event triggers a login that sends the stored cookie, sendMessage emits
 * caller-supplied JSON, and connection, error and reconnect stages are reported through onFailed
 * with a ChatStatus. The call order is init, then connect, since connect does nothing while
 * mSocket is null.
 */
package com.belvilin.app.core.chat;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.belvilin.app.core.chat.model.ChatUserModel;
import com.belvilin.app.core.chat.model.LivingChatMsgModel;
import com.belvilin.app.core.chat.model.UidModel;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.HttpCookie;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatEngine {


    /**
     * Lets socket.io retry after a dropped connection; the retry stages surface as the RECONNECT
     * statuses.
     */
    private static final boolean DEFAULT_RECONNECTION = true;

    /**
     * Connect timeout in milliseconds: 10 * 1000 = 10000, so ten seconds pass before
     * EVENT_CONNECT_TIMEOUT fires.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 10 * 1000;

    /**
     * Read by login on each connect event, so init must set it before connect is called.
     */
    private HttpCookie httpCookie;
    /**
     * 服务端根地址
     */
    private String rootService = null;

    /**
     * Single receiver: setChatStatusListener replaces it rather than adding one, and it may be
     * null, which each notify method checks.
     */
    private ChatEventsListener chatEventsListeners;

    /**
     * Bound to the main looper, so every posted Runnable, and with it every ChatEventsListener
     * call, runs on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Used on the socket.io thread to turn the toString of the first event argument into model
     * objects.
     */
    private Gson gson = new Gson();

    /**
     * Null until initSocket succeeds; every method that uses it checks for null first.
     */
    private Socket mSocket;


    /**
     * Set only at the end of initListener; initSocket registers handlers only when it is true, so
     * the listener fields passed to on() are already assigned.
     */
    private boolean isListenerInit = false;
    /**
     * Becomes true once a socket exists and all handlers are registered on it.
     */
    private boolean isSocketInit = false;

    /**
     * Listeners must be built before initSocket runs, because initSocket skips registration while
     * isListenerInit is false. The url is the server's root address; the cookie is kept for the
     * login sent after a connect.
     */
    public void init(String url, HttpCookie cookie) {
        rootService = url;
        httpCookie = cookie;
        initListener();
        initSocket();
    }

    private void initSocket() {

        // A null or empty root address leaves mSocket as it was, so on a fresh engine connect and
        // sendMessage then do nothing.
        if (!TextUtils.isEmpty(rootService)) {
            try {
                IO.Options options = new IO.Options();
                // Gives this socket its own Manager instead of reusing a cached one for the same
                // URL.
                options.forceNew = true;
                options.timeout = DEFAULT_CONNECT_TIMEOUT;
                options.reconnection = DEFAULT_RECONNECTION;
                // Both delays are in milliseconds, so retries come about 1 ms apart with no
                // growing backoff.
                options.reconnectionDelay = 1;
                options.reconnectionDelayMax = 1;
                // Creates the socket without connecting; connect() opens it.
                mSocket = IO.socket(rootService, options);
            } catch (URISyntaxException e) {
                // A malformed URL is only printed; mSocket keeps its old value, null on first use,
                // and the registration below is skipped.
                e.printStackTrace();
            }
        }

        // Both guards matter: the handlers need the listener fields built and a socket to attach
        // to.
        if (isListenerInit && mSocket != null) {
            // 连接错误时的回调显示
            mSocket.on(Socket.EVENT_CONNECT_ERROR, onConnectErrorListener);
            // 连接超时时的回调显示
            mSocket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectTimeOutListener);
            // 成功连接上服务器时的回调显示
            mSocket.on(Socket.EVENT_CONNECT, onConnectListener);
            // 断开连接时的回调显示
            mSocket.on(Socket.EVENT_DISCONNECT, onDisconnectListener);
            // 发生一个错误时的回调显示
            mSocket.on(Socket.EVENT_ERROR, onErrorListener);
            // 重新连接服务器时的回调显示
            mSocket.on(Socket.EVENT_RECONNECT, onReconnectListener);
            // 试图重新连接服务器时的回调显示
            mSocket.on(Socket.EVENT_RECONNECT_ATTEMPT, onReconnectAttemptListener);
            // 重新连接服务器错误时的回调显示
            mSocket.on(Socket.EVENT_RECONNECT_ERROR, onReconnectErrorListener);
            // 重新连接服务器失败时的回调显示
            mSocket.on(Socket.EVENT_RECONNECT_FAILED, onReconnectFailedListener);
            // 正在重新连接服务器时的回调显示
            mSocket.on(Socket.EVENT_RECONNECTING, onReconnectingListener);
            // 聊天消息通道
            mSocket.on(ChatConstants.EVENT_MESSAGE, messageListener);
            // 上线消息通道
            mSocket.on(ChatConstants.EVENT_ONLINE, onLineListener);
            // 离线消息通道
            mSocket.on(ChatConstants.EVENT_OFFLINE, offLineListener);
            // 组消息通道
            mSocket.on(ChatConstants.EVENT_GROUP_MESSAGE, groupMessageListener);
            isSocketInit = true;
        }

    }

    /**
     * Builds every Emitter.Listener. Each one runs on the socket.io thread and hands its result to
     * mainHandler, so chatEventsListeners is called on the main thread.
     */
    private void initListener() {
        // A successful connect is not forwarded to the listener; on the main thread it leads to
        // login through notifyOnConnectSuccess.
        onConnectListener = new Emitter.Listener() {
            @Override
            public void call(final Object... data) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyOnConnectSuccess();
                    }
                });
            }
        };

        onConnectErrorListener = new Emitter.Listener() {
            @Override
            public void call(final Object... data) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyStatusOnFailed(ChatStatus.CONNECT_ERROR, "连接服务器失败");
                    }
                });
            }
        };

        onConnectTimeOutListener = new Emitter.Listener() {
            @Override
            public void call(final Object... data) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyStatusOnFailed(ChatStatus.CONNECT_TIMEOUT, "连接服务器超时");
                    }
                });
            }
        };

        onLineListener = new Emitter.Listener() {
            @Override
            public void call(Object... data) {
                // A null first argument is ignored; otherwise the payload is parsed here on the
                // socket thread and only the model is posted.
                if (data[0] != null) {
                    final ChatUserModel model = gson.fromJson(data[0].toString(), ChatUserModel.class);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyOnline(model);
                        }
                    });
                }
            }
        };
        offLineListener = new Emitter.Listener() {
            @Override
            public void call(Object... data) {
                // Unlike the online handler, a parse failure here is caught and printed, and the
                // event is dropped.
                try {
                    if (data[0] != null) {
                        final UidModel uidModel = gson.fromJson(data[0].toString(), UidModel.class);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyOffline(uidModel);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        messageListener = new Emitter.Listener() {
            @Override
            public void call(Object... data) {

                // Null payloads are skipped before parsing.
                if (data[0] == null) {
                    return;
                }
                final LivingChatMsgModel model = gson.fromJson(data[0].toString(), LivingChatMsgModel.class);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyOnReceiveMessage(model);
                    }
                });
            }
        };

        groupMessageListener = new Emitter.Listener() {

            @Override
            public void call(Object... data) {
            }
        };

        onDisconnectListener = new Emitter.Listener() {
            @Override
            public void call(final Object... data) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDisConnect();
                    }
                });
            }
        };

        onErrorListener = new Emitter.Listener() {
            @Override
            public void call(Object... data) {
                final String error;
                // A null error argument becomes an empty string, so the message is only the fixed
                // prefix.
                if (data[0] != null) {
                    error = data[0].toString();
                } else {
                    error = "";
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyStatusOnFailed(ChatStatus.ERROR, "发生了一个错误 " + error);
                    }
                });
            }
        };

        // Every reconnect stage, a successful reconnect included, reaches the listener through
        // onFailed, told apart only by the ChatStatus value.
        onReconnectListener = new Emitter.Listener() {
            @Override
            public void call(Object... data) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyStatusOnFailed(ChatStatus.RECONNECT, "重新连接服务器");
                    }
                });
            }
        };
        onReconnectAttemptListener = new Emitter.Listener() {

            @Override
            public void call(Object... data) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyStatusOnFailed(ChatStatus.RECONNECT_ATTEMPT, "尝试重新连接服务器");
                    }
                });
            }
        };
        onReconnectErrorListener = new Emitter.Listener() {
            @Override
            public void call(Object... data) {
                final String error;
                if (data[0] != null) {
                    error = data[0].toString();
                } else {
                    error = "";
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyStatusOnFailed(ChatStatus.RECONNECT_ERROR, "重新连接服务器错误   " + error);
                    }
                });
            }
        };
        onReconnectFailedListener = new Emitter.Listener() {
            @Override
            public void call(Object... data) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyStatusOnFailed(ChatStatus.RECONNECT_FAILED, "重新连接服务器失败");
                    }
                });
            }
        };
        onReconnectingListener = new Emitter.Listener() {
            @Override
            public void call(Object... data) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyStatusOnFailed(ChatStatus.RECONNECTING, "正在重新连接服务器");
                    }
                });
            }
        };
        // Set last so that initSocket sees the flag only after every listener field is assigned.
        isListenerInit = true;
    }

    /**
     * These listener fields stay null until initListener assigns them.
     */
    private Emitter.Listener onConnectListener;

    private Emitter.Listener onConnectErrorListener;

    private Emitter.Listener onConnectTimeOutListener;

    private Emitter.Listener onDisconnectListener;

    private Emitter.Listener onErrorListener;

    private Emitter.Listener onReconnectListener;

    private Emitter.Listener onReconnectAttemptListener;

    private Emitter.Listener onReconnectErrorListener;

    private Emitter.Listener onReconnectFailedListener;

    private Emitter.Listener onReconnectingListener;

    private Emitter.Listener onLineListener;

    private Emitter.Listener offLineListener;

    private Emitter.Listener messageListener;

    private Emitter.Listener groupMessageListener;

    /**
     * Call before connect so early events are not dropped; passing null silences all callbacks.
     */
    public void setChatStatusListener(ChatEventsListener listener) {
        this.chatEventsListeners = listener;
    }

    /**
     * Also carries non-failure stages such as RECONNECT; does nothing when no listener is set.
     */
    private void notifyStatusOnFailed(ChatStatus status, String msg) {
        if (chatEventsListeners != null) {
            chatEventsListeners.onFailed(status, msg);
        }
    }

    private void notifyOnReceiveMessage(LivingChatMsgModel model) {
        if (chatEventsListeners != null) {
            chatEventsListeners.onReceiveMessage(model);
        }
    }

    private void notifyOffline(UidModel uidModel) {
        if (chatEventsListeners != null) {
            chatEventsListeners.offLine(uidModel);
        }
    }

    private void notifyOnline(ChatUserModel model) {
        if (chatEventsListeners != null) {
            chatEventsListeners.onLine(model);
        }
    }

    private void notifyDisConnect() {
        if (chatEventsListeners != null) {
            chatEventsListeners.onDisConnected();
        }
    }


    /**
     * Does not notify the listener; it logs in with the cookie stored by init, once per connect
     * event.
     */
    private void notifyOnConnectSuccess() {
        login(httpCookie);
    }

    private void login(HttpCookie httpCookie) {
        // Sends the toString form of the cookie; for a version-0 cookie that is name=value.
        String cookie = httpCookie.toString();
        try {
            if (mSocket != null) {
                JSONObject authData = new JSONObject();
                authData.put("type", "cookie");
                authData.put("cookie", cookie);
                // The ack ignores the server's reply, so no login success or failure is reported
                // from here.
                mSocket.emit(ChatConstants.LOGIN, authData, new Ack() {
                    @Override
                    public void call(final Object... obj) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * content must be JSON object text: for example "hello" makes the constructor throw
     * JSONException, which is printed, and nothing is emitted.
     */
    public void sendMessage(String content) {
        //发送消息
        try {
            JSONObject jo = new JSONObject(content);
            if (mSocket != null) {
                // Emits the parsed object followed by the extra string argument "C"; the ack runs
                // on the socket.io thread, not the main thread.
                mSocket.emit(ChatConstants.SEND_MESSAGE, jo, "C", new Ack() {
                    @Override
                    public void call(final Object... args) {
                        System.out.println("发送信息成功   " + args[0]);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * False before init, after a bad or empty URL, and until the connection completes.
     */
    public boolean isConnected() {
        return mSocket != null && mSocket.connected();
    }

    /**
     * Requires init first; with no socket this does nothing and no events fire.
     */
    public void connect() {
        if (mSocket != null) {
            mSocket.connect();
        }
    }

    /**
     * Leaves the handlers registered, so a later connect reuses the same socket and listeners.
     */
    public void disConnect() {

        if (mSocket != null) {
            mSocket.disconnect();
        }
    }
}
