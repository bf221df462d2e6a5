/*
 * A single-method callback that is handed one Result of type T.
 */
package com.belvilin.app.net;

public interface XSCallback<T> {
    void onCall(Result<T> result);
}
