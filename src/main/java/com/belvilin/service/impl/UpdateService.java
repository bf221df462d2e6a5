/*
 * Android service that downloads an application package in the background, shows its progress in a
 * status-bar notification and starts installation when the file arrives. onCreate builds the
 * notification once. onStartCommand picks a save folder on external storage and begins the
 * download, and the download callbacks then update or cancel the notification. The isDownload flag
 * ties these together: it is set when a download starts and cleared on completion or error, just
 * before the service stops itself.
 */
package com.belvilin.service.impl;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.garravex.pad.R;
import com.belvilin.app.net.IHttpClient;
import com.belvilin.app.net.XSOkHttpClient;
import com.belvilin.app.net.callback.FileCallBack;
import com.belvilin.componet.ui.activity.MainActivity;
import com.belvilin.utils.AndroidUtils;
import com.belvilin.utils.FileUtil;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;

/**
 * 文件下载服务
 */
public class UpdateService extends Service {
    /**
     * Intent extra key under which callers pass the download address to onStartCommand.
     */
    public static final String UPDATE_URL = "updateUrl";
    private static final String TAG = UpdateService.class.getSimpleName();

    private Notification notification = null;
    private NotificationManager manager = null;
    /**
     * One id for notify and cancel, so progress updates replace a single notification and cancel
     * removes it.
     */
    private int NOTIFICATION_ID = 1;

    private boolean isDownload = false;





    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start request that arrives while a download runs is ignored, so repeated starts do not
        // launch parallel downloads.
        if (!isDownload) {
            isDownload = true;
            String url = intent.getStringExtra(UPDATE_URL);
            if (FileUtil.isExistSD()) {
                FileUtil.initDefaultFolder();
                // Files go to an apk subfolder of the app's folder; if that folder cannot be
                // created, the storage root is used instead.
                String savePath = FileUtil.getAppSDFiles() + "/apk";
                if (!FileUtil.createFolder(savePath)) {
                    savePath = FileUtil.getSDPath();
                }
                downFile(url, savePath, "garravex3.0.apk");
            } else {
                // Without external storage nothing is downloaded and the service stops.
                stopSelf();
            }
        }
        // START_NOT_STICKY: if the system kills the service, it is not recreated to resume the
        // download.
        return Service.START_NOT_STICKY;
    }
    public void chmod(String permission, String path) {
        try {
            String command = "chmod " + permission + " " + path;
            Runtime runtime = Runtime.getRuntime();
             runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "下载服务已经销毁");
    }

    private void initNotification() {
        notification = new Notification();
        notification.icon = R.drawable.ic_launcher;// 设置状态栏中的小图片
        notification.tickerText = getString(R.string.common_update_download);// 设置状态栏中的提示信息
        notification.contentView = new RemoteViews(getApplication().getPackageName(), R.layout.notification_update);
        notification.contentView.setProgressBar(R.id.progressBar, 100, 0, false);
        // 设置通知栏的文本信息
        notification.contentView.setTextViewText(R.id.tvProgress, getString(R.string.common_progress) + "0%");
        //设置弹出的Activity
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping the notification opens MainActivity; CLEAR_TOP clears activities above an
        // existing instance and brings it forward.
        notification.contentIntent = PendingIntent.getActivity(this, 0, intent, 0);

        manager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
    }private void updateNotifyication(float progress, int total) {
        // Progress is scaled to the 0–100 bar, and the cast truncates: 0.456 becomes 45, and the
        // text shows 45%.
        int curent = (int) (progress * 100);
        //更新状态栏上的下载进度信息
        notification.contentView.setProgressBar(R.id.progressBar, 100, curent, false);
        notification.contentView.setTextViewText(R.id.tvProgress, getString(R.string.common_progress) + curent + "%");
        manager.notify(NOTIFICATION_ID, notification);
    }

    private void downFile(final String url, final String path, final String fileName) {
        IHttpClient httpClient = new XSOkHttpClient();
        httpClient.download(UpdateService.this, url, new FileCallBack(path, fileName) {
            @Override
            public void onError(Call call, String msg, int code) {
                // On error the notification is removed and the flag cleared before stopping, so a
                // later start can try again.
                manager.cancel(NOTIFICATION_ID);
                isDownload = false;
                stopSelf();
            }

            @Override
            public void onResponse(File response, int code) {
                //下载完成之后安装apk
                boolean isInstallSuccess = AndroidUtils.install(getApplicationContext(),response.getPath());
                // A failed install only shows a toast; the notification and the service are torn
                // down either way.
                if (!isInstallSuccess){
                    Toast.makeText(getApplicationContext(), R.string.common_update_fail, Toast.LENGTH_SHORT).show();
                }
                manager.cancel(NOTIFICATION_ID);// 将下载任务从状态栏中清除
                isDownload = false;
                stopSelf();
            }

            @Override
            public void inProgress(float progress, int total) {
                updateNotifyication(progress, total);
            }
        });
    }
}
