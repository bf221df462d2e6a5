/*
 * Plays one video full screen, taking its title, vid and resume position from the launching
 * Intent. onCreate reads the extras and builds the controller, then picks a source. If a local
 * download record exists and passes validation, the local M3U8 URI plays at once. Otherwise
 * LoadVideoJsonTask fetches the video, and videoPrepareListener sets the URL and starts playback.
 * A screen wake lock is acquired in onResume and released in onPause, and the same two callbacks
 * pause or restart the player and report analytics page start and end.
 */
package com.belvilin.componet.ui.activity.subject;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;

import com.easefun.polyvsdk.SDKUtil;
import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.ijk.IjkUtil;
import com.umeng.analytics.MobclickAgent;
import com.garravex.pad.R;
import com.belvilin.app.core.XSBaseActivity;
import com.belvilin.app.core.annotation.ViewInject;
import com.belvilin.db.DownloadInformation;
import com.belvilin.utils.L;
import com.belvilin.utils.ToastUtil;
import com.belvilin.utils.XSVideoUtil;
import com.belvilin.widget.VideoDefinitionPW;
import com.belvilin.widget.video.MurphyMediaPlayer;
import com.belvilin.widget.video.player.MurphyMediaController;

/**
 * 播放视频界面
 */
public class FullScreenActivity extends XSBaseActivity {

    /**
     * Extra keys shared by startThisActivity and initparam; both sides must use the same strings
     * or initparam reads null title and vid and a zero position.
     */
    public static final String TITLE = "title";
    public static final String VID = "vid";
    public static final String LASTPOSITION = "lastPosition";

    private static String tag = FullScreenActivity.class.getSimpleName();
    private VideoDefinitionPW videoDefinitionPW;
    private String vid;
    private String mTitle;
    private int mLastPosition;
    @ViewInject(id = R.id.player)
    private MurphyMediaPlayer mPlayer;
    private PowerManager.WakeLock mWakeLock = null;//电源锁
    private MurphyMediaController controller;

    /**
     * Only the online path sets this; the local-download path leaves it null.
     */
    Video innerVideoObject;// 内部保存的Video对象

    /**
     * Callback for the online path, run once LoadVideoJsonTask has resolved a playable URL; the
     * resume position is set again before playVideo so the newly set URI starts from
     * mLastPosition.
     */
    LoadVideoJsonTask.videoPrepareListener videoPrepareListener = new LoadVideoJsonTask.videoPrepareListener() {
        @Override
        public void onComplete(Video video,String url) {
            mPlayer.setVideoURI(Uri.parse(url));
            mPlayer.setLastPos(mLastPosition);
            L.e("url", url);
            innerVideoObject = video;
            mPlayer.playVideo();
            controller.hideSelectDefinition();
        }
    };

    /**
     * Intended launch point, since initparam expects all three extras to be present.
     */
    public static void startThisActivity(Context context, String title, String vid, int lastPosition){
        Intent intent = new Intent(context, FullScreenActivity.class);
        intent.putExtra(TITLE,title);
        intent.putExtra(VID, vid);
        intent.putExtra(LASTPOSITION,lastPosition);
        context.startActivity(intent);
    }

    @Override
    public int getContentViewLayoutResID() {
        return R.layout.activity_fullscreen;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, View rootView) {
        initparam();

        // The controller must exist before playback starts, because the online path's onComplete
        // calls controller.hideSelectDefinition().
        controller = new MurphyMediaController(this);
        controller.setTitle(mTitle);
        controller.setIsFullScreenActivity(true);
        // Set here as well, because the local-download path in dealDownloadInfo never calls
        // setLastPos itself.
        mPlayer.setLastPos(mLastPosition);
        mPlayer.setController(controller);

        // With a null vid no source is chosen and playback never starts.
        if (vid != null) {
            dealSubjectDetailControlModel(vid);
        }

        hideStatusBar();

        //获取电源管理器实例
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen on during playback; ON_AFTER_RELEASE resets the screen
        // timeout on release, so the screen does not go dark right after pausing.
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, tag);

    }

    private void hideStatusBar() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }

    private void initparam() {
        // getExtras returns null when no extras were put, so this relies on launch through
        // startThisActivity; a missing LASTPOSITION reads as 0.
        Bundle b = getIntent().getExtras();
        mTitle = b.getString(TITLE);
        vid = b.getString(VID);
        mLastPosition = b.getInt(LASTPOSITION);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPlayer.destroy();
    }

    @Override
    protected void onStop() {
        L.i("onStop");
        super.onStop();
    }

    private void dealDownloadInfo(DownloadInformation downloadInfo, String vid) {
        if (downloadInfo != null) {// 已下载
            int downloadDefinition = downloadInfo.getDefinition();// 下载的清晰度
            // Checks the downloaded files for this vid at the stored definition; only 1 counts as
            // a pass, and codes 2 to 6 map to the messages below.
            int returnType = IjkUtil.validateM3U8Video(vid, downloadDefinition);// 本地下载视频校验
            if (returnType == 1) {// 下载视频校验通过
                // 加载本地下载视频
                Uri url = XSVideoUtil.getLocalM3U8Uri(SDKUtil.getPid(), vid, downloadDefinition);
                mPlayer.setVideoURI(url);

                mPlayer.playVideo();

            } else {// 下载视频校验失败
                String msg = "";
                switch (returnType) {
                    case 2:
                        msg = "m3u8文件未找到";
                        break;
                    case 3:
                        msg = "m3u8文件内容为空";
                        break;
                    case 4:
                        msg = "ts列表为空";
                        break;
                    case 5:
                        msg = "ts文件未找到";
                        break;
                    case 6:
                        msg = "key文件未找到";
                        break;
                }
                ToastUtil.show(this,msg);
            }
        } else {// 没下载就加载网络视频
            // Not downloaded: the task resolves the URL asynchronously, and playback starts later
            // in videoPrepareListener.onComplete.
            new LoadVideoJsonTask(this, videoPrepareListener).execute(vid);
        }
    }

    /**
     * 详情页控制播放器显示初始化
     */
    private void dealSubjectDetailControlModel(String vid) {
        DownloadInformation downloadInfo = XSVideoUtil.getLocalVideoMsg(vid);// 获取本地下载信息
        dealDownloadInfo(downloadInfo, vid);
    }

    @Override
    protected void onPause() {
        super.onPause();
        L.i("onPause");
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("FullScreenActivity");
        mPlayer.pause();

        try {
            if (null != mWakeLock) {
                // With reference counting off, one release frees the lock however many acquire
                // calls came before, so pausing always lets the screen sleep.
                mWakeLock.setReferenceCounted(false);
                mWakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("FullScreenActivity");
        mPlayer.start();
        controller.show();

        // isHeld prevents a second acquire when onResume runs while the lock is still held.
        if (null != mWakeLock && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

}
