/*
 * Connection and error stages that ChatEngine passes to ChatEventsListener.onFailed.
 */
package com.belvilin.app.core.chat;

public enum ChatStatus {

	CONNECT_ERROR,

	CONNECT_TIMEOUT,

	ERROR,

	RECONNECT,

	RECONNECT_ATTEMPT,

	RECONNECT_ERROR,

	RECONNECT_FAILED,

	RECONNECTING,

	LOGIN_ERROR,

}
