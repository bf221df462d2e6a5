/*
 * Application object that stores itself as a static instance and starts the app's services in
 * onCreate: crash handling, the restored login state, image loading, sharing, a storage scan that
 * then starts video support, and a download service that arrives asynchronously. The static
 * getDaoMaster and getDaoSession open the database lazily through the stored instance, so they
 * work only after onCreate has run. The account is marked logged in only when both a stored cookie
 * and a last-login user are found.
 */
package com.belvilin.app.core;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import cn.sharesdk.framework.ShareSDK;

import com.tencent.bugly.crashreport.CrashReport;
import com.belvilin.bean.Account;
import com.belvilin.bean.UserModel;
import com.belvilin.componet.service.DownloadService;
import com.belvilin.db.DaoMaster;
import com.belvilin.db.DaoSession;
import com.belvilin.service.impl.AccountServiceImpl;
import com.belvilin.utils.DevMountInfo;
import com.belvilin.utils.ImageLoaderUtil;
import com.belvilin.utils.XSVideoUtil;

import java.net.HttpCookie;

public class XSApplication extends Application {

    private static DaoMaster mDaoMaster;
    private static DaoSession mDaoSession;
    private static XSApplication instance = null;
    private Account mAccount;
    /**
     * Stays null until the asynchronous callback in loadDownloadService delivers the service, so
     * early callers of the getter can get null.
     */
    private DownloadService mDownloadService;

    public DownloadService getDownLoadService() {
        return mDownloadService;
    }

    public void loadDownloadService() {
        DownloadService.getInstanceAsync(this, new DownloadService.GetInstanceCallback() {
            @Override
            public void onCallback(DownloadService downloadService) {
                setDownloadService(downloadService);
            }
        });
    }

    public void setDownloadService(DownloadService mDownloadService) {
        this.mDownloadService = mDownloadService;
    }

    public Account getAccount() {
        return mAccount;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, which runs before onCreate, so classes in the secondary
        // dex files are available to everything that follows.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that the initializers below, and the static database getters, can use the
        // instance.
        instance = this;
        AppExceptionHandler.getInstance().init();
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
        initAccountInfo();
        ImageLoaderUtil.init(this);

        ShareSDK.initSDK(getApplicationContext());
        // Video utility setup waits until the storage information finishes loading, then runs from
        // the finish callback.
        DevMountInfo.getInstance().init(instance, new DevMountInfo.OnLoadCacheFinishListener() {

            @Override
            public void onFinish() {
                XSVideoUtil.init(instance);
            }
        });
        loadDownloadService();
    }

    public static XSApplication getInstance() {
        return instance;
    }

    /**
     * 初始化用户对象
     */
    private void initAccountInfo() {
        // A fresh Account is always created; login fields are filled only in the branch below.
        mAccount = new Account();
        AccountServiceImpl accountServiceImpl = new AccountServiceImpl();
        HttpCookie mCookie = accountServiceImpl.checkUserCookieExists(this);
        if (mCookie != null) {
            UserModel userModel = accountServiceImpl.getLastLoginUser(this);
            if (userModel != null) {
                mAccount.setUserCookie(mCookie);
                mAccount.setUserModel(userModel);
                mAccount.setLogin(true);
            }
        }
    }

    public static DaoMaster getDaoMaster() {
        if (mDaoMaster == null) {
            // The database is opened writable on the first call, on whichever thread makes that
            // call, and the DaoMaster is cached for later calls.
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(instance, Constants.DATABASE_NAME, null);
            mDaoMaster = new DaoMaster(helper.getWritableDatabase());
        }
        return mDaoMaster;
    }

    public static DaoSession getDaoSession() {
        if (mDaoSession == null) {
            // Ensures the master exists, so getDaoSession can be called first.
            if (mDaoMaster == null)
                mDaoMaster = getDaoMaster();
            // One session is created and reused by every later call.
            mDaoSession = mDaoMaster.newSession();
        }
        return mDaoSession;
    }
}
