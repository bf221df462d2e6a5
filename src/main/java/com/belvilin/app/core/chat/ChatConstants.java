/*
 * Holds the event names used on the chat socket. ChatEngine emits LOGIN and SEND_MESSAGE and
 * subscribes to the four EVENT_ names, so each value must match the server's event name exactly.
 */
package com.belvilin.app.core.chat;

/**
 * Values go straight into socket.io on and emit calls, so the spaces, as in "send message", are
 * part of the event name.
 */
public class ChatConstants {

    /**
     * 登陆
     */
    public static final String LOGIN = "login";

    /**
     * 发送消息
     */
    public static final String SEND_MESSAGE = "send message";

    /**
     * 获取好友列表
     */
    public static final String GET_FRIENDS_LIST = "get friends";

    /**
     * 获取群组列表
     */
    public static final String GET_GROUP_LIST = "get groups";

    /**
     * 获取群成员列表
     */
    public static final String GET_GROUP_MEMBER = "get members";

    /**
     * 发送群组消息
     */
    public static final String SEND_GROUP_MESSAGE = "group message";

    /**
     * 获取禁言的状态
     */
    public static final String GET_PROHIBIT = "prohibit status";

    /**
     * 禁言的操作
     */
    public static final String OPT_PROHIBIT = "prohibit";

    /**
     * 获取未读消息
     */
    public static final String GET_UNREAD_MESSAGE = "get unread message";

    /**
     * 获取历史消息
     */
    public static final String GET_HISTORY_MESSAGE = "get history messages";

    /**
     * 退出登陆
     */
    public static final String LOGOUT = "logout";

    /**
     * 在线
     */
    public static final String EVENT_ONLINE = "online";

    /**
     * 离线
     */
    public static final String EVENT_OFFLINE = "offline";

    /**
     * 新消息
     */
    public static final String EVENT_MESSAGE = "messages";

    /**
     * 新群组消息
     */
    public static final String EVENT_GROUP_MESSAGE = "group messages";

}
