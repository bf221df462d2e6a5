/*
 * Contract for a listener that states the request code it handles and receives the result data for
 * that code.
 */
package com.belvilin.app.core;

import android.content.Intent;

public interface ActivityResultCallback {
    int getRequestCode();

    void onActivityResultCall(int requestCode, Intent data);
}
