package com.belvilin.app.core;

import com.belvilin.utils.L;

/**
 * 全局未捕获异常处理: logs the crash, then hands it on to the handler that was installed before
 * (the system's, which ends the process).
 */
public class AppExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final AppExceptionHandler instance = new AppExceptionHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private AppExceptionHandler() {
    }

    public static AppExceptionHandler getInstance() {
        return instance;
    }

    public void init() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        L.e("AppExceptionHandler", thread.getName() + ": " + android.util.Log.getStackTraceString(ex));
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
