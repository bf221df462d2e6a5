/*
 * Runs a one-at-a-time download queue for course videos on top of the Polyv SDK, as an Android
 * service that callers reach through getInstanceAsync. Download records are loaded from the
 * database into two vid-keyed maps, one holding every record and one holding the unfinished ones,
 * and currentDownloader marks the only task allowed to run. start, stop, restart, delete and
 * moveNext move tasks in and out of that slot. SDK progress, success and failure callbacks are
 * posted to the main-thread handler, saved, and passed to each task's status listener. Success and
 * failure both end in moveNext, which starts the next WAITING task or tells the finish listeners
 * the queue is empty, and a network listener pauses the active task when the network is lost or
 * mobile and resumes it on any other status.
 */
package com.belvilin.componet.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.easefun.polyvsdk.PolyvDownloadProgressListener;
import com.easefun.polyvsdk.PolyvDownloader;
import com.easefun.polyvsdk.PolyvDownloaderErrorReason;
import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.tencent.bugly.crashreport.CrashReport;
import com.belvilin.app.core.XSApplication;
import com.belvilin.app.download.Downloader;
import com.belvilin.db.DownloadInformation;
import com.belvilin.service.impl.DownloadInformationServiceImpl;
import com.belvilin.utils.DefinitionManager;
import com.belvilin.utils.L;
import com.belvilin.utils.NetworkStatusListenerUtil;
import com.belvilin.utils.ToastUtil;
import com.belvilin.utils.XSVideoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadService extends Service {

    /**
     * Read once, when the class is initialised, so later changes to the cache definition setting
     * are not seen here; stop and delete clear SDK state with this value, while restart and
     * newPolyvDownloader use the record's own definition.
     */
    public static final int DEFAULT_DEFINITION = DefinitionManager.getCacheDefinition();

    /**
     * Distinct status codes stored in DownloadInformation; the logic below only compares them for
     * equality, so their values carry no order.
     */
    public static final int DOWNLOADING = 4858;
    public static final int CACHE = 4911;
    public static final int SUCCESS = 5371;
    public static final int WAITING = 4860;
    public static final int STOP = 2355964;
    public static final int ERROR = 81836;
    public static final int NO_CACHE = 5789;

    /**
     * Every status or progress change below is saved through update on this service, so the
     * database record follows the in-memory one.
     */
    DownloadInformationServiceImpl downloadInformationService;

    private NetworkStatusListenerUtil networkStatusListenerUtil;

    /**
     * The single task allowed to run; it is not reset by initTask, and a deleted task stays here
     * with null information, which checkDownloaderInvalided treats as an empty slot.
     */
    private Downloader currentDownloader;

    /**
     * Both maps are keyed by vid, so adding a second record with the same vid replaces the first;
     * the first map holds unfinished tasks and is the queue startNext picks from.
     */
    private Map<String, Downloader> currentDownloaderTasks;
    private Map<String, Downloader> downloaderTasks;

    private static final String TAG = "DownLoadService";
    private NotificationManager notificationManager;

    private Handler mHandler;
    /**
     * Set in onCreate and cleared in onDestroy, so getInstanceAsync can hand out the running
     * service without binding.
     */
    private static DownloadService instance;
    /**
     * Holds at most one pending callback; a second getInstanceAsync call before onCreate replaces
     * it, so only the last caller is answered.
     */
    private static GetInstanceCallback getInstanceCallback;

    /**
     * Listeners are called in list order with a for-each loop, so adding or removing one from
     * inside its own callback throws ConcurrentModificationException.
     */
    public List<OnDownFinishListener> downFinishListenerList = new ArrayList<OnDownFinishListener>();


    public void addFinishListener(OnDownFinishListener listener) {
        downFinishListenerList.add(listener);
    }

    public void removeFinishListener(OnDownFinishListener listener) {
        downFinishListenerList.remove(listener);
    }

    private void notifyDownloadFinish() {
        for (OnDownFinishListener downFinishListener : downFinishListenerList) {
            downFinishListener.onDownFinish();
        }
    }

    /**
     * Fired at the end of every startDownload that reaches the SDK, whether the task is new,
     * resumed or picked by startNext.
     */
    private void notifyStartNext() {
        for (OnDownFinishListener downFinishListener : downFinishListenerList) {
            downFinishListener.onStartNext();
        }
    }

    public interface GetInstanceCallback{
        void onCallback(DownloadService instance);
    }

    /**
     * With a live service the callback runs at once on the caller's thread; otherwise the service
     * is started and the callback waits for onCreate.
     */
    public static void getInstanceAsync(Context context, GetInstanceCallback callback){
        if(instance != null){
            if(callback != null){
                callback.onCallback(instance);
            }
            return;
        }
        Intent intent = new Intent (context,DownloadService.class);//创建Intent
        context.startService(intent);               //启动Service
        getInstanceCallback = callback;
    }

    public interface OnDownFinishListener {

        void onDownFinish();

        void onStartNext();
    }

    public Map<String, Downloader> getDownloadTask() {
        return downloaderTasks;
    }

    public Map<String, Downloader> getCurrentDownloadTask() {
        return currentDownloaderTasks;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        downloadInformationService = new DownloadInformationServiceImpl();
        currentDownloaderTasks = new HashMap<String, Downloader>();
        downloaderTasks = new HashMap<String, Downloader>();
        // Tasks are loaded before the pending callback runs, so the caller sees filled maps and a
        // chosen currentDownloader.
        initTask();
        initReceiver();
        mHandler = new Handler();
        if(getInstanceCallback != null){
            getInstanceCallback.onCallback(this);
            // Cleared after one use, so a later onCreate does not call an old caller again.
            getInstanceCallback = null;
        }
    }

    /**
     * Rebuilds both maps from the database, for example after stopDownLoader() emptied them in
     * memory.
     */
    public synchronized void reloadDownloadTask() {
        initTask();
    }


    public Downloader addTask(Downloader downloader) {
        Downloader newDownloader;
        // A null result from the database service means the record was not added; the maps are
        // then left unchanged and null is returned.
        if ((newDownloader = downloadInformationService.addDownloadInfoAndReturn(downloader)) != null) {
            downloaderTasks.put(newDownloader.getDownloadInformation().getVid(), newDownloader);
            currentDownloaderTasks.put(newDownloader.getDownloadInformation().getVid(), newDownloader);
        } else {
            newDownloader = null;
        }
        return newDownloader;
    }

    /**
     * Records with SUCCESS go only into the full map, and all others go into the queue as well.
     * The slot takes a DOWNLOADING record over a WAITING one: with records [A WAITING, B
     * DOWNLOADING], A is taken first and then replaced by B. A WAITING record is only taken if the
     * slot is empty, which it is not on a reload.
     */
    private void initTask() {
        List<Downloader> downloaderList = downloadInformationService.getAllDownloadInformation();
        downloaderTasks.clear();
        currentDownloaderTasks.clear();
        if (downloaderList != null) {
            for (Downloader downloader : downloaderList) {
                DownloadInformation downloadInformation = downloader.getDownloadInformation();
                downloaderTasks.put(downloadInformation.getVid(), downloader);
                if (downloadInformation.getStatus() != SUCCESS) {
                    currentDownloaderTasks.put(downloadInformation.getVid(), downloader);
                    if (downloadInformation.getStatus() == DOWNLOADING) {
                        currentDownloader = downloader;
                    }
                    if (currentDownloader == null && downloadInformation.getStatus() == WAITING) {
                        currentDownloader = downloader;
                    }
                }
            }
        }
    }

    private void initReceiver() {
        /*检测网络状态*/
        networkStatusListenerUtil = new NetworkStatusListenerUtil(this);
        networkStatusListenerUtil.registerReceiver();
        networkStatusListenerUtil.setOnNetworkStatusListener(new NetworkStatusListenerUtil.NetworkStatusListener() {
            @Override
            public void networkStatus(int status) {
                // NETWORK_NONE and NETWORK_MOBILE both pause the current task without changing its
                // status; any other status resumes it, unless it was deleted, finished, failed or
                // stopped by the user meanwhile.
                if (status == NetworkStatusListenerUtil.NETWORK_NONE) {
                    L.i(TAG, "网络连接关闭  暂停下载");
                    // Saves and reports the unchanged status before the SDK downloader is dropped;
                    // stopDownLoader leaves it null, so a later resume builds a new one.
                    notifyDownloadStop(currentDownloader);
                    stopDownLoader(currentDownloader);
                } else if (status == NetworkStatusListenerUtil.NETWORK_MOBILE) {
                    L.i(TAG, "当前为3G环境  暂停下载");
                    notifyDownloadStop(currentDownloader);
                    stopDownLoader(currentDownloader);
                } else {
                    L.i(TAG, "当前为WIFI环境 继续下载任务");
                    // The slot is checked first because it may be empty or hold a deleted task
                    // with null information.
                    if (!checkDownloaderInvalided(currentDownloader)
                            && (currentDownloader.getDownloadInformation().getStatus() == DOWNLOADING
                            || currentDownloader.getDownloadInformation().getStatus() == WAITING)) {
                        startDownload(currentDownloader);
                    }
                }
            }
        });
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        /*判断下载连接是否存在，如果存在就开始下载*/
        if (currentDownloader != null) {
            startDownload(currentDownloader);
        }
        // If the system kills the service, it is recreated and the last intent is delivered again,
        // which resumes currentDownloader.
        return android.app.Service.START_REDELIVER_INTENT;
    }


    /**
     * 开始下载
     *
     * @param downloader
     */
    public synchronized void start(Downloader downloader) {
        // A deleted or null task is ignored. An empty slot is filled directly, and restarting the
        // active task does nothing while it is already DOWNLOADING.
        if (checkDownloaderInvalided(downloader)) return;
        if (checkDownloaderInvalided(currentDownloader)) {
            currentDownloader = downloader;
            startDownload(currentDownloader);
            return;
        }
        if (currentDownloader == downloader) {
            if (currentDownloader.getDownloadInformation().getStatus() != DOWNLOADING) {
                startDownload(currentDownloader);
            }
        } else {
            // The task being replaced goes back to WAITING unless it is already SUCCESS, STOP or
            // ERROR. Its status is set before stopDownLoader so that WAITING is what gets saved
            // and then reported through onStop.
            Integer lastStatus = currentDownloader.getDownloadInformation().getStatus();
            if(lastStatus != SUCCESS && lastStatus!= STOP && lastStatus != ERROR){
                currentDownloader.getDownloadInformation().setStatus(WAITING);
                stopDownLoader(currentDownloader);
                notifyDownloadStop(currentDownloader);
            }
            currentDownloader = downloader;
            startDownload(currentDownloader);
        }
    }

    private synchronized void startDownload(Downloader downloader) {
        DownloadInformation downloadInformation = downloader.getDownloadInformation();
        // The status changes only in memory here; it reaches the database with the next update
        // call, such as the first progress tick.
        downloadInformation.setStatus(DOWNLOADING);

        if (downloader.getPolyvDownloader() == null) {
            newPolyvDownloader(downloader);
        } else {
            // A downloader that is already running returns early, so its listener gets no second
            // onStart and finish listeners get no onStartNext.
            if (downloader.getPolyvDownloader().isDownloading()) {
                return;
            }
            downloader.getPolyvDownloader().start();
        }
        Downloader.DownloadStatusListener listener;
        if ((listener = downloader.getListener()) != null) {
            listener.onStart("");
        }
        notifyStartNext();
    }

    /**
     * The SDK callbacks post their work to mHandler, which was created in onCreate and so runs it
     * on the service's main thread, in the same order as the other service calls.
     */
    private void newPolyvDownloader(final Downloader downloader) {
        DownloadInformation downloadInformation = downloader.getDownloadInformation();
        PolyvDownloader polyvDownloader = PolyvDownloaderManager.getPolyvDownloader(downloadInformation.getVid(), downloadInformation.getDefinition());
        polyvDownloader.setPolyvDownloadProressListener(new PolyvDownloadProgressListener() {
            @Override
            public void onDownload(final long current, final long total) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Progress posted before the task was stopped arrives after it left the
                        // active slot; it is dropped like later callbacks.
                        if (downloader.getPolyvDownloader() == null) return;
                        // Progress is saved as a whole percent: 250 of 1000 bytes gives 25.0,
                        // stored as 25. With total 0 the float division gives Infinity or NaN,
                        // which the int cast turns into Integer.MAX_VALUE or 0.
                        float percent = (float) current / total * 100;
                        downloader.getDownloadInformation().setCurrent((int) percent);
                        notifyDownloadInfoChange(downloader, current, total);
                    }
                });
            }

            @Override
            public void onDownloadSuccess() {
                // Removed from the queue at once, before the posted success handling runs
                // moveNext, so startNext cannot pick the finished task again.
                currentDownloaderTasks.remove(downloader.getDownloadInformation().getVid());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDownloadSuccess(downloader);
                    }
                });
            }

            @Override
            public void onDownloadFail(final PolyvDownloaderErrorReason polyvDownloaderErrorReason) {
                CrashReport.postCatchedException(new Exception("下载错误  --->" + polyvDownloaderErrorReason.getCause().getMessage()));
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed task stays in the queue with status ERROR, so startNext, which
                        // only takes WAITING tasks, skips it.
                        notifyDownloadError(downloader, polyvDownloaderErrorReason.getCause().getMessage());
                    }
                });
            }
        });
        // Attached before start so the first progress callback finds a non-null SDK downloader and
        // passes the check in onDownload.
        downloader.setPolyvDownloader(polyvDownloader);
        polyvDownloader.start();
    }

    /**
     * 通知下载信息变化
     *
     * @param downloader
     * @param current
     * @param total
     */
    private synchronized void notifyDownloadInfoChange(Downloader downloader, long current, long total) {
        // Saves the record on every progress tick, with the percent set in onDownload, then gives
        // the listener the raw byte counts.
        downloadInformationService.update(downloader);
        Downloader.DownloadStatusListener listener;
        L.d(current + "----" + total);
        if ((listener = downloader.getListener()) != null) {
            listener.onInformation(current, total);
            L.d("listener.onInformation(current, total);");
        }
    }

    /**
     * 通知下载success
     *
     * @param downloader
     */
    private synchronized void notifyDownloadSuccess(Downloader downloader) {
        // Set before moveNext, which keeps SUCCESS and only drops the SDK downloader before
        // starting the next task.
        downloader.getDownloadInformation().setStatus(SUCCESS);
        downloadInformationService.update(downloader);
        Downloader.DownloadStatusListener listener;
        if ((listener = downloader.getListener()) != null) {
            listener.onSuccess();
            L.d("listener.onInformation(current, total);");
        }
        moveNext();
    }

    /**
     * 通知下载error
     *
     * @param downloader
     */
    private synchronized void notifyDownloadError(Downloader downloader, String message) {
        // The error is saved, shown to the user as a toast and sent to the listener; then the
        // queue moves on as it does after a success.
        downloader.getDownloadInformation().setStatus(ERROR);
        downloadInformationService.update(downloader);
        ToastUtil.show(getApplicationContext(), message);
        Downloader.DownloadStatusListener listener;
        if ((listener = downloader.getListener()) != null) {
            listener.onError(message);
            L.d("listener.onInformation(current, total);");
        }
        moveNext();
    }

    /**
     * 继续下载下一个
     */
    public synchronized void moveNext() {
        // A running task is put back to WAITING and reported as stopped; SUCCESS, STOP and ERROR
        // are kept. Because a demoted task is still WAITING and still in the queue, startNext may
        // pick it again, depending on the HashMap order.
        if (!checkDownloaderInvalided(currentDownloader)) {
            Integer lastStatus = currentDownloader.getDownloadInformation().getStatus();
            if(lastStatus != SUCCESS && lastStatus!= STOP && lastStatus != ERROR){
                currentDownloader.getDownloadInformation().setStatus(WAITING);
                notifyDownloadStop(currentDownloader);
            }
            stopDownLoader(currentDownloader);
            startNext();
        } else {
            startNext();
        }
    }

    /**
     * Saves the record and sends its current status to the listener; null tasks and deleted tasks
     * are ignored.
     */
    private synchronized void notifyDownloadStop(Downloader downloader) {
        if (downloader == null || downloader.getDownloadInformation() == null) {
            return;
        }
        Integer status = downloader.getDownloadInformation().getStatus();
        downloader.getDownloadInformation().setStatus(status);
        downloadInformationService.update(downloader);
        Downloader.DownloadStatusListener listener;
        if ((listener = downloader.getListener()) != null) {
            listener.onStop(status);
        }
    }

    /**
     * 删除文件并重新下载
     *
     * @param downloader
     */
    public synchronized void restart(Downloader downloader) {
        // Deletes the video files and clears the SDK state for the record's definition before
        // starting. If this task is already current and DOWNLOADING, start does nothing.
        if (checkDownloaderInvalided(downloader)) return;
        PolyvDownloader.deleteVideo(downloader.getDownloadInformation().getVid());
        PolyvDownloaderManager.clearPolyvDownload(downloader.getDownloadInformation().getVid(), downloader.getDownloadInformation().getDefinition());
        start(downloader);
    }

    public synchronized boolean delete(Downloader downloader) {
        // A running SDK download is stopped and loses its listener first.
        stopDownLoader(downloader);
        // After the database record, both map entries and the video files are removed, the fields
        // are set to null. This makes checkDownloaderInvalided true for this object, so if it was
        // current the slot counts as empty. The method returns true in every case.
        downloadInformationService.delete(downloader);
        currentDownloaderTasks.remove(downloader.getDownloadInformation().getVid());
        downloaderTasks.remove(downloader.getDownloadInformation().getVid());
        PolyvDownloaderManager.clearPolyvDownload(downloader.getDownloadInformation().getVid(), DEFAULT_DEFINITION);
        PolyvDownloader.deleteVideo(downloader.getDownloadInformation().getVid());
        downloader.setPolyvDownloader(null);
        downloader.setListener(null);
        downloader.setDownloadInformation(null);
        return true;
    }

    public synchronized void stop(Downloader downloader) {
        // STOP must be set before moveNext, which keeps STOP, SUCCESS and ERROR and would
        // otherwise demote the task to WAITING. moveNext stops currentDownloader, so a task that is
        // not the current one is only stored and reported as stopped.
        downloader.getDownloadInformation().setStatus(STOP);
        if (downloader != currentDownloader) {
            notifyDownloadStop(downloader);
            return;
        }
        moveNext();
    }

    /**
     * Pauses the active task as WAITING, so it is saved as waiting and can resume after
     * reloadDownloadTask. It then empties only the in-memory maps, while the database records and
     * currentDownloader stay as they are.
     */
    public synchronized void stopDownLoader() {
        if (currentDownloader != null) {
            if (currentDownloader.getDownloadInformation().getStatus() == DOWNLOADING) {
                currentDownloader.getDownloadInformation().setStatus(WAITING);
                stopDownLoader(currentDownloader);
            }
        }
        downloaderTasks.clear();
        currentDownloaderTasks.clear();
    }

    private synchronized void stopDownLoader(Downloader downloader) {
        // Without an SDK downloader there is nothing to stop, and the record is not saved either.
        if (downloader == null || downloader.getPolyvDownloader() == null) {
            return;
        }
        downloadInformationService.update(downloader);
        // Removing the listener stops later SDK callbacks from reaching this service; progress
        // that was already posted is dropped by the null check in onDownload.
        downloader.getPolyvDownloader().setPolyvDownloadProressListener(null);
        if (downloader.getPolyvDownloader().isDownloading()) {
            downloader.getPolyvDownloader().stop();
            PolyvDownloaderManager.clearPolyvDownload(downloader.getDownloadInformation().getVid(), DEFAULT_DEFINITION);
        }
        // Dropped in every case, so the next startDownload builds a new SDK downloader through
        // newPolyvDownloader instead of resuming this one.
        downloader.setPolyvDownloader(null);
    }

    private boolean checkDownloaderInvalided(Downloader downloader) {
        // delete sets a task's information to null, so this is true both for no task and for a
        // deleted task.
        return downloader == null || downloader.getDownloadInformation() == null;
    }


    /**
     * 下载下一个等待中的任务，没有任务时通知下载完成
     */
    private void startNext() {
        // Finish listeners are told only when the queue map is empty. If it holds only STOP or
        // ERROR tasks, nothing starts, nothing is reported, and currentDownloader keeps its old
        // task.
        if (currentDownloaderTasks != null) {
            if (currentDownloaderTasks.size() == 0) {
                notifyDownloadFinish();
                return;
            }
        } else {
            notifyDownloadFinish();
            return;
        }

        // HashMap order decides which of several WAITING tasks starts first; entries with null
        // information are skipped.
        for (Map.Entry<String, Downloader> entry : currentDownloaderTasks.entrySet()) {
            Downloader downloader = entry.getValue();
            if (downloader.getDownloadInformation() != null && downloader.getDownloadInformation().getStatus() == WAITING) {
                currentDownloader = downloader;
                startDownload(currentDownloader);
                return;
            }
        }
    }

    public Downloader getDownloadNewInstance(String course_cover, String course_name, long size, int definition,
                                             int course_id, int course_type,String vid, String period_name, int class_id,
                                             String period_desc, int period_type, int period_id,int lineNum) {
        // Builds a record that is not yet saved or queued; it must be passed to addTask to reach
        // the database and the maps.
        Downloader downloader = new Downloader();
        DownloadInformation downloadInformation = new DownloadInformation();
        downloadInformation.setCourse_name(course_name);
        downloadInformation.setCourse_cover(course_cover);
        downloadInformation.setCourse_id(course_id);
        downloadInformation.setCourse_type(course_type);
        downloadInformation.setPeriod_id(period_id);
        downloadInformation.setPeriod_name(period_name);
        downloadInformation.setPeriod_type(period_type);
        // The vid goes through XSVideoUtil.getVid, and that form becomes the key in both maps.
        downloadInformation.setVid(XSVideoUtil.getVid(vid));
        downloadInformation.setStatus(DownloadService.WAITING);
        // The record is tagged with the username of the application's current account, reached
        // through getAccount and getUserModel.
        downloadInformation.setAccount(XSApplication.getInstance().getAccount().getUserModel().getUsername());
        downloadInformation.setClass_desc(period_desc);
        downloadInformation.setClass_id(class_id);
        downloadInformation.setDefinition(definition);
        downloadInformation.setFile_size(size);
        downloadInformation.setCurrent(0);
        // Progress is stored on a 0 to 100 scale, matching the percent written in onDownload.
        downloadInformation.setMax(100);
        downloadInformation.setLineNum(lineNum);
        String path = "";
        // Without an SDK cache directory the path is stored as an empty string.
        if(PolyvSDKClient.getInstance().getCacheDir() != null){
            path = PolyvSDKClient.getInstance().getCacheDir().getPath();
        }
        downloadInformation.setPath(path);
        downloader.setDownloadInformation(downloadInformation);
        return downloader;
    }

    @Override
    public void onDestroy() {
        // The network receiver goes with this service, and it is no longer handed out.
        networkStatusListenerUtil.unregisterReceiver();
        // Cleared only when this object is the one registered, so a newer instance is not dropped.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Builds an auto-cancelling notification whose ticker text is the period name followed by a
     * completion message.
     */
    private void notification(Downloader downloader) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(getApplicationInfo().icon)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true);
        mBuilder.setTicker(downloader.getDownloadInformation().getPeriod_name() + "下载完成");
        Notification notification = mBuilder.build();        // 获取Notification实例
        // A fixed id means each call replaces the previous notification instead of adding a new
        // one.
        notificationManager.notify(888, notification);
    }
}
