/*
 * Wraps an IjkVideoView that fills this RelativeLayout and ties it to an AbstractMediaController.
 * Player events drive the controller: prepare and buffering end hide the loading bar, buffering
 * start shows it, errors show the controller and its error hint and report to Bugly, and
 * completion calls playNext. Callers set the controller and URI, optionally a resume position,
 * then call playVideo. destroy either releases the view or sends it to the background, and ends
 * the native profiling begun at class load.
 */
package com.belvilin.widget.video;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.tencent.bugly.crashreport.CrashReport;
import com.belvilin.utils.L;
import com.belvilin.widget.video.frame.IjkVideoView;
import com.belvilin.widget.video.frame.MediaPlayerListener;
import com.belvilin.widget.video.player.AbstractMediaController;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MurphyMediaPlayer extends RelativeLayout {
    private static String TAG = MurphyMediaPlayer.class.getSimpleName();
    AbstractMediaController mController;
    private Uri uri;
    /**
     * Resume position passed to seekTo by the next play call, which then resets it to 0, so each
     * value is used once.
     */
    private int mLastPos = 0;
    private Context mContext;
    private IjkVideoView mVideoView;
    RelativeLayout.LayoutParams layoutParams;

    static {
        // Runs once when the class loads, before any instance creates an IjkVideoView, so the
        // native player libraries are in place first; null means no custom library loader.
        IjkMediaPlayer.loadLibrariesOnce(null);
        // Profiling begun here is ended in destroy through native_profileEnd.
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    }

    public MurphyMediaPlayer(Context context) {
        this(context, null);
    }

    public MurphyMediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init(context);
    }

    /**
     * The controller is dereferenced at once, so it must not be null. onPrepared, onInfo and
     * onError call it without a null check, so it should be set before playback starts.
     */
    public void setController(AbstractMediaController mController) {
        this.mController = mController;
        this.mController.setAnchorView(this);
        this.mController.show();
    }

    private void init(final Context context) {
        mVideoView = new IjkVideoView(context);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The video view is added as a full-size child, so the controller anchored to this layout
        // sits over it.
        addView(mVideoView, layoutParams);
        mVideoView.setMediaPlayerListener(new MediaPlayerListener() {
            @Override
            public void onNetworkSpeedUpdate(int netSpeed) {
            }

            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                mController.hideBar();
            }

            @Override
            public boolean onInfo(final IMediaPlayer iMediaPlayer, final int arg1, int arg2) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only buffering start and end change the loading bar; every other info
                        // code is ignored.
                        switch (arg1) {
                            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                                L.d("IMediaPlayer", "701");
                                mController.showBar();
                                break;
                            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                                L.d("IMediaPlayer", "702");
                                mController.hideBar();
                                break;
                        }
                    }
                });
                return false;
            }

            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int arg1, int arg2) {
                // Joins the two codes for logging and reporting, so what=1 and extra=-1004 give
                // "1_____-1004".
                String errorMsg = arg1 + "_____" + arg2;
                L.e("MurphyMediaPlayer", errorMsg);
                mController.show();
                mController.showErrorHint();
                // Any exception from the crash reporter is swallowed, so the error is still
                // handled and false returned.
                try {
                    CrashReport.postCatchedException(new Throwable(errorMsg));
                } catch (Exception e) {
                }
                return false;
            }

            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Completion is the only callback here that checks for a missing
                        // controller before using it.
                        if (mController != null) {
                            mController.playNext();
                        }
                    }
                });
            }
        });

    }
    public void ConfigurationChanged(Configuration newConfig) {
    }

    private void initFullScreen() {
        ((Activity) mContext).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    private void initQuitFullScreen() {
        // Masks the FLAG_FULLSCREEN bit out of the current window flags, writes them back, then
        // clears FLAG_LAYOUT_NO_LIMITS.
        final WindowManager.LayoutParams attrs = ((Activity) mContext).getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((Activity) mContext).getWindow().setAttributes(attrs);
        ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    public void setFullScreen() {

    }

    public void quitFullScreen() {

    }

    public void setVideoURI(Uri uri) {
        // Only stores the URI; nothing loads until playVideo.
        this.uri = uri;
    }

    public void setLastPos(int lastPos) {
        this.mLastPos = lastPos;
    }

    private void play() {
        // With no URI set, play does nothing: no seek, no controller change.
        if (uri != null) {
            mVideoView.setVideoURI(uri);
            mVideoView.setMediaController(mController);
            mVideoView.start();
            // Negative positions are clamped, so setLastPos(-500) seeks to 0. Seeking comes after
            // start, on the view that already has the URI.
            if (mLastPos <= 0) {
                mLastPos = 0;
            }
            mVideoView.seekTo(mLastPos);
            mLastPos = 0;
            if (mController != null) {
                mController.show();
            }
        }
    }

    public synchronized void playVideo() {
        // Hides any earlier hint and shows the loading bar before playback; onPrepared or
        // buffering end later hides it again.
        if (mController != null) {
            mController.hideHint();
            mController.showBar();
        }
        play();
    }

    public void pause() {
        mVideoView.pause();
    }

    public boolean isPlaying() {
        return mVideoView != null ? mVideoView.isPlaying() : false;
    }

    public boolean isFullScreen() {
        return mVideoView.isFullScreen();
    }

    public int getDuration() {
        // Returns 0 whenever the view is not playing, including while paused, not only before
        // preparation.
        return mVideoView != null && mVideoView.isPlaying() ? mVideoView.getDuration() : 0;
    }

    public int getCurrentPosition() {
        // Like getDuration, this returns 0 when not playing, so a paused video reports position 0.
        return mVideoView != null && mVideoView.isPlaying() ? mVideoView.getCurrentPosition() : 0;
    }

    public void start() {
        mVideoView.start();
    }

    public void destroy() {
        // Without background play, playback stops, the player is released and background play is
        // stopped; otherwise the view enters the background and keeps its player.
        if (!mVideoView.isBackgroundPlayEnabled()) {
            mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
        } else {
            mVideoView.enterBackground();
        }
        IjkMediaPlayer.native_profileEnd();
    }
}
