/*
 * Receiver for chat events. ChatEngine calls onDisConnected, onLine, offLine, onReceiveMessage and
 * onFailed on the main thread, and onFailed carries every connection, error and reconnect stage.
 */
package com.belvilin.app.core.chat;

import com.belvilin.app.core.chat.model.ChatUserModel;
import com.belvilin.app.core.chat.model.LivingChatMsgModel;
import com.belvilin.app.core.chat.model.UidModel;

public interface ChatEventsListener {

    void onDisConnected();

    void onLoginSuccess();

    void onLine(ChatUserModel model);

    void offLine(UidModel uidModel);

    /**
     * 接收到消息
     *
     * @param model 消息对象
     */
    void onReceiveMessage(LivingChatMsgModel model);

    /**
     * 聊天过程中的各个状态返回
     *
     * @param status 各个状态
     * @param msg    自定义的描述信息
     */
    void onFailed(ChatStatus status, String msg);

}
