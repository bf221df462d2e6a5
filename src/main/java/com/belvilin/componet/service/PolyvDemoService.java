package com.belvilin.componet.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service the video SDK is (re)started in after the download folder changes. The SDK's downloads run
 * on their own threads, so this only keeps the process in the started state.
 */
public class PolyvDemoService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
