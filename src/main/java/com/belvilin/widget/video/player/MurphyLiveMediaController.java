/*
 * A live-stream controller overlay that hosts a holder's views inside an anchor view group and
 * responds to touch. Touches on the content view go through a VelocityTracker and a
 * GestureDetector. The first scroll of a drag picks a gesture type, and later scrolls adjust the
 * music-stream volume. Lifting the finger resets that state and schedules the header and bottom
 * bars to hide after three seconds. setAnchorView must run before show() can attach the overlay,
 * and setMediaPlayer reads getParent(), so it needs the controller already placed in a ViewGroup.
 */
package com.belvilin.widget.video.player;

import android.animation.Animator;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.garravex.pad.R;
import com.belvilin.app.core.XSBaseActivity;
import com.belvilin.utils.AnimationUtil;
import com.belvilin.utils.L;
import com.belvilin.utils.ScreenSizeUtil;
import com.belvilin.widget.video.MurphyMediaPlayer;
import com.belvilin.widget.video.frame.MediaPlayerControl;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.Formatter;
import java.util.Locale;

/**
 * Title: MurphyLiveMediaController
 * Description: 直播流页面
 */
public class MurphyLiveMediaController extends AbstractMediaController {
    private static String TAG = MurphyLiveMediaController.class.getSimpleName();
    /**
     * Stays null until setMediaPlayer runs; most handlers check it before acting.
     */
    private MediaPlayerControl mPlayer;
    private Context mContext;
    private ViewGroup mAnchor;
    private View mRoot;
    /**
     * Created in initView and the only source of child views, so every view access depends on init
     * having run.
     */
    private ILiveHolder mHolder;
    /**
     * Set when show() adds this view to the anchor and cleared by hide(); it keeps show() from
     * adding the view twice.
     */
    private boolean mShowing;
    /**
     * Delay in milliseconds used both by show() and by the bar-hiding message posted on ACTION_UP.
     */
    private static final int sDefaultTimeout = 3000;
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    private boolean mDragging;
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;
    /**
     * Taken once from the parent's layout params in setMediaPlayer; setValue changes this same
     * object and writes it back.
     */
    private ViewGroup.LayoutParams myLayoutParams;
    /**
     * fromX/fromY hold the parent's starting width and height; toX/toY hold the display size in
     * pixels; setValue interpolates between the two.
     */
    private int fromX, fromY, toX, toY;
    private boolean isFullScreenActivity;//是否为全屏Activity
    private boolean mIsFullScreen = false;
    /**
     * 是否在直播
     */
    private boolean mIsLiving = false;
    /**
     * A static handler holding a weak reference, so a queued message does not keep the controller
     * alive.
     */
    private Handler mHandler = new MessageHandler(this);
    //手势
    private GestureDetector mGestureDetector;
    /**
     * Kept within 0 to 1 by setBrightness.
     */
    private float currentBrightness = 0.0f;//screen brightness
    //设置视频快进快退指示value初始位置为0
    private int videoGustureOffset = 0;
    //自定义变量，用来标志上次手势事件是否发生
    private int isPerformGusture = 0;
    /**
     * 0 means no gesture chosen, 1 means volume and 2 means brightness; it is reset on ACTION_UP.
     */
    private int gustureType = 0;
    private final int GUSTURE_TYPE_VIDEO_SOUND = 1;
    private final int GUSTURE_TYPE_VIDEO_BRIGHTNESS = 2;
    private long videoGustureLength;
    private MurphyMediaPlayer player;
    //视频地址
    private String videoUri;
    //滑动速度跟踪
    private VelocityTracker mVelocityTracker;
    private int mMaxVelocity;
    private int mPointerId;
    /**
     * Most recent vertical speed in pixels per second, written on ACTION_MOVE and read by onScroll
     * to gate volume steps.
     */
    private float yVelocity;
    /**
     * Animation callbacks passed to the zoom animations; each one is empty.
     */
    Animator.AnimatorListener listener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };
    /**
     * Shares its value with SHOW_PROGRESS, but it is only posted to mUIHandler, so the two
     * handlers never see each other's messages.
     */
    private final int UI_EVENT_HIDE_MENU = 2;
    /**
     * Hides whichever bars are currently shown. ACTION_UP posts this message and onDown removes
     * it, so the bars stay up while a finger is down.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case UI_EVENT_HIDE_MENU:
                    if (mHolder.getHeader().isShown())
                        mHolder.hideHeader();
                    if (mHolder.getBottom().isShown())
                        mHolder.hideBottom();
                    break;
            }
        }
    };

    public MurphyLiveMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Builds the gesture detector and the holder views before any setter can be called.
        init(context);
    }

    public MurphyLiveMediaController(Context context) {
        this(context, null);
    }
    @Override
    public void hideHint() {
        mHolder.getIvMiddleCover().setVisibility(View.GONE);
        mHolder.getOnceHeader().setVisibility(View.GONE);
    }
    @Override
    public void showBar() {

    }
    @Override
    public void hideBar() {

    }
    @Override
    public void showErrorHint(){
        mHolder.getTvHint().setVisibility(View.VISIBLE);
    }
    @Override
    public void playNext() {

    }
    @Override
    public void updatePausePlay() {

    }
    public void setVideoUri(String uri){
        this.videoUri = uri;
    }
    public void setPlayer(MurphyMediaPlayer player){
        this.player = player;
    }
    public void  setUI(boolean isFullScreen){
    }
    /**
     * 全屏Activity,用来分辨是否为全倍的activity，这个和IsFullScreen不同，IsFullScreen用来在同一activity中做全屏切换
     */
    public void setIsFullScreenActivityUI() {
        if (isFullScreenActivity) {
            mHolder.getCollection().setVisibility(View.GONE);
            mHolder.getIvZoom().setVisibility(View.GONE);
        }
    }

    public void setFocus(boolean isCollection) {
        mHolder.getCollection().setSelected(isCollection);
    }

    private void init(Context context) {
        mContext = context;
        // The detector is created before initView, because initEvent installs a touch listener
        // that forwards every event to it.
        mGestureDetector = new GestureDetector(mContext, new VideoSimpleOnGestureListener());
        initView(context);
    }

    /**
     * The holder must exist first because everything after it reads its views; the bars start
     * hidden, and the display size becomes the full-screen target.
     */
    private void initView(Context context) {
        mHolder = new MurphyLiveHolder(context);
        mRoot = mHolder.getRootView();
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        initEvent();
        mHolder.hideBottom();
        mHolder.hideHeader();
        toX = context.getResources().getDisplayMetrics().widthPixels;
        toY = context.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public void hide() {
        if (mAnchor == null) {
            return;
        }
        try {
            mAnchor.removeView(this);
            mHandler.removeMessages(SHOW_PROGRESS);
        } catch (IllegalArgumentException ex) {
            Log.w("MediaController", "already removed");
        }
        mShowing = false;
    }

    @Override
    public boolean isShowing() {
        return false;
    }

    @Override
    public void setAnchorView(ViewGroup view) {
        mAnchor = view;
        android.widget.FrameLayout.LayoutParams frameParams = new android.widget.FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        removeAllViews();
        addView(mHolder.getRootView(), frameParams);

    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        //保存控制栏宽度
        if (myLayoutParams == null) {
            myLayoutParams = ((ViewGroup) getParent()).getLayoutParams();
            fromX = myLayoutParams.width;
            fromY = myLayoutParams.height;
        }
    }

    @Override
    public void show(int timeout) {
        if (!mShowing && mAnchor != null) {
            FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            final ViewParent vp = getParent();
            if (vp != null) {
                ((ViewGroup) vp).removeView(this);
            }
            mAnchor.addView(this, tlp);
            mShowing = true;
        }
        updatePausePlay();
        updateFullScreen();
        mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, timeout);
    }

    @Override
    public void show() {
        show(sDefaultTimeout);
    }

    public void updateFullScreen() {
        // Does nothing until both the root view and a player exist.
        if (mRoot == null || mPlayer == null) {
            return;
        }
        setIsFullScreenActivityUI();
    }

    /**
     * Drops every message once the controller has been collected or has no player; FADE_OUT leads
     * to hide().
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<MurphyLiveMediaController> mView;

        MessageHandler(MurphyLiveMediaController view) {
            mView = new WeakReference<MurphyLiveMediaController>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            MurphyLiveMediaController view = mView.get();
            if (view == null || view.mPlayer == null) {
                return;
            }
            switch (msg.what) {
                case FADE_OUT:
                    view.hide();
                    break;
            }
        }
    }

    /**
     * 加载视频标题
     *
     * @param title
     */
    public void setTitle(String title) {
        mHolder.getTitle().setText(title);
    }

    public void setOnceTitle(String title) {
        mHolder.getOnceTitle().setText(title);
    }

    /**
     * Being long-clickable lets the view's own onTouchEvent take the down event when the listener
     * returns false, so move and up events still reach this listener.
     */
    private void initEvent() {
        mHolder.getContent().setLongClickable(true);
        mHolder.getContent().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each event is added before the switch, so the velocity computed on a move
                // includes that move.
                acquireVelocityTracker(event);
                final int action = event.getAction();
                final VelocityTracker verTracker = mVelocityTracker;
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        L.d("ACTION_DOWN");
                        // The first pointer's id, used later to read that finger's vertical speed.
                        mPointerId = event.getPointerId(0);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        //计算速度
                        verTracker.computeCurrentVelocity(1000, mMaxVelocity);
                        yVelocity = verTracker.getYVelocity(mPointerId);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        L.d("ACTION_UP");
                        // Clears all gesture state so the next drag is classified afresh, removes
                        // the hint, and schedules the bars to hide three seconds later.
                        releaseVelocityTracker();
                        isPerformGusture = 0;
                        gustureType = 0;
                        videoGustureLength = 0;
                        videoGustureOffset = 0;
                        mHolder.hideHint();
                        mUIHandler.sendEmptyMessageDelayed(UI_EVENT_HIDE_MENU, sDefaultTimeout);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                        releaseVelocityTracker();
                        break;
                }
                // Every action also reaches the gesture detector, and its result becomes the
                // listener's return value.
                return mGestureDetector.onTouchEvent(event);
            }
        });
        mHolder.getBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In full screen, back leaves full screen; otherwise it finishes the activity,
                // which requires mContext to be an XSBaseActivity.
                if (mPlayer != null && mPlayer.isFullScreen()) {
                    doToggleFullscreen();
                } else {
                    ((XSBaseActivity) mContext).finish(true);
                }
            }
        });
        mHolder.getOnceBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((XSBaseActivity) mContext).finish(true);
            }
        });
        mHolder.getIvZoom().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                // Toggles full screen and then re-shows the controller with the default timeout.
                doToggleFullscreen();
                show(sDefaultTimeout);
            }
        });
        mHolder.getIvRefresh().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads and replays the stored stream address; player must be set whenever
                // videoUri is non-null.
                if(videoUri!=null){
                    player.setVideoURI(Uri.parse(videoUri));
                    player.playVideo();
                }
            }
        });
    }


    private void doPauseResume() {
        if (mPlayer == null) {
            return;
        }
        // Chooses pause or start from the current playing state.
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
    }


    /**
     * Linear interpolation from the start size to the screen size: with fromX 600, toX 1080 and
     * value 0.5, width is 480 × 0.5 + 600 = 840. It needs setMediaPlayer to have run first and a
     * parent present, and it also passes the new size to the player.
     */
    private void setValue(float value) {
        int offsetX = toX - fromX;
        int offsetY = toY - fromY;
        myLayoutParams.width = (int) (offsetX * value + fromX);
        myLayoutParams.height = (int) (offsetY * value + fromY);
        ((ViewGroup) MurphyLiveMediaController.this.getParent()).setLayoutParams(myLayoutParams);
        mPlayer.setVideoSize(myLayoutParams.width, myLayoutParams.height);
    }


    public void doToggleFullscreen() {
        if (mPlayer != null) {
            // Zooms this view from 1 to 0 when leaving full screen and from 0 to 1 when entering,
            // flips the player's flag, then reapplies the full-screen-activity hiding.
            if (mPlayer.isFullScreen()) {
                AnimationUtil.zoomAnimate(this, 1, 0, listener);
                mPlayer.setIsFullScreen(false);
            } else {
                AnimationUtil.zoomAnimate(this, 0, 1, listener);
                mPlayer.setIsFullScreen(true);
            }
            setIsFullScreenActivityUI();
        }
    }

    public interface OnControlListener {
        public void onCollection();

        public void onSelectMenu();

        public void onShare(View view);

        public void playNext();

        public void onFullScreen();

        public void onQuitScreen();

        public void onSelectDefinition(View view);
    }


    private class VideoSimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // A live stream toggles only the header; otherwise both bars toggle. Any pending hide
            // is cancelled so the bars stay while touching.
            if (mPlayer != null) {
                if (mIsLiving) {
                    triggerHeader();
                } else {
                    triggerHeader();
                    triggerBottom();
                }
                mUIHandler.removeMessages(UI_EVENT_HIDE_MENU);
            }
            return super.onDown(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            mHolder.hideHint();
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            L.d("onScroll");
            //按下点的横坐标
            final float downX = e1.getX();
            //判断是否有垂直、或者水平移动,防止多次上下、亮度调节
            if (isPerformGusture != 0) {
                //判断手势方向
                if (gustureType == GUSTURE_TYPE_VIDEO_SOUND) {
                    //左边屏幕上下滑动,视频声量调节
                    float volumeY = e2.getY() - e1.getY();
                    // distanceY is the previous Y minus the current Y, so a positive value means
                    // the finger moved up. That gives a positive step, and reversing mid-drag
                    // reverses the step.
                    if (distanceY > 0.0D) {
                        volumeY = Math.abs(volumeY);
                    } else {
                        volumeY = -Math.abs(volumeY);
                    }
                    // Scroll events faster than 1000 px/s are skipped; each accepted event moves
                    // the volume by one unit.
                    if (Math.abs(yVelocity) <= 1000) {
                        setVolume(volumeY);
                    }
                } else if (gustureType == GUSTURE_TYPE_VIDEO_BRIGHTNESS) {
                    //右边屏幕上下滑动
                    float offsetY = e2.getY() - e1.getY();
                }
            } else {
                //根据按下位置(右侧/左侧)和竖直滑动确定手势类型
                int mobileWidth = ScreenSizeUtil.getMobileWidth(mContext);
                if (downX > mobileWidth * 3.0d / 5 && (Math.abs(distanceY) > Math.abs(distanceX))) {
                    gustureType = GUSTURE_TYPE_VIDEO_BRIGHTNESS;
                } else if (downX < mobileWidth * 2.0d / 5 && (Math.abs(distanceY) > Math.abs(distanceX))) {
                    gustureType = GUSTURE_TYPE_VIDEO_SOUND;
                }
                Log.i("XSVideoView", "gestureSet-->flag:" + gustureType);
            }
            // The counter increases even when no type was chosen, so a drag that starts
            // horizontally or in the middle stays unclassified until ACTION_UP.
            ++isPerformGusture;
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Ignores magnitudes under 10 and moves currentBrightness by 0.03 per call, clamped to 0 to 1.
     * For example, 0.5 with an input of 15 becomes 0.53, getPercentFloat gives 53, and the hint
     * reads "47%".
     */
    public void setBrightness(float brightness) {
        float offset = 10.0f;
        float nowBrightness = currentBrightness;
        if (brightness >= offset || brightness <= -offset) {
            if (brightness <= 0.0D) {
                currentBrightness -= 0.03f;
            } else {
                currentBrightness += 0.03f;
            }

            if (currentBrightness >= 1.0f) {
                currentBrightness = 1.0f;
            }
            if (currentBrightness <= 0f) {
                currentBrightness = 0;
            }
            if (brightness <= 0.0D) {
                AnimationUtil.alphaAnimate(mHolder.getBright(), nowBrightness, currentBrightness);
            } else {
                AnimationUtil.alphaAnimate(mHolder.getBright(), currentBrightness, nowBrightness);
            }
            int percent = getPercentFloat(currentBrightness, 1);
            mHolder.showHint(R.drawable.video_ic_brightness, (100 - percent) + "%");
        }
    }

    /**
     * Formats the ratio as a percent with at most two decimals, then parses it back and truncates
     * it: 0.53 / 1 gives "53", which returns 53.
     */
    private int getPercentFloat(float number1, float number2) {
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);
        String result = numberFormat.format(number1 / number2 * 100);
        return (int) (Float.parseFloat(result));
    }


    /**
     * 通过AudioManager 控制声音大小
     *
     * @param volume
     */
    public void setVolume(float volume) {
        try {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int tempVolume = volume < 0 ? currentVolume - 1 : currentVolume + 1;
            if (tempVolume > maxVolume) {
                tempVolume = maxVolume;
            }
            if (tempVolume <= 0) {
                tempVolume = 0;
                String percent = getPercent(tempVolume, maxVolume);
                mHolder.showHint(R.drawable.video_ic_volume_no, percent);
            } else {
                String percent = getPercent(tempVolume, maxVolume);
                mHolder.showHint(R.drawable.video_ic_volume, percent);
            }
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, tempVolume, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops everything after the decimal point instead of rounding: 8 / 15 formats as "53.33" and
     * returns "53%".
     */
    public String getPercent(long number1, long number2) {
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);
        String percent = numberFormat.format((float) number1 / (float) number2 * 100);
        if (percent.indexOf(".") != -1) {
            percent = percent.substring(0, percent.indexOf("."));
        }
        return percent + "%";
    }

    private void removeHandlerHideMenu() {
        if (mUIHandler != null)
            mUIHandler.removeMessages(UI_EVENT_HIDE_MENU);
    }

    /**
     * 获取VelocityTracker对象
     */
    private void acquireVelocityTracker(final MotionEvent event) {
        // Obtains a tracker only when none is held, so one tracker serves a whole touch sequence.
        if (null == mVelocityTracker) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    /**
     * 释放VelocityTracker对象
     */
    private void releaseVelocityTracker() {
        // After recycling, the field is set to null so the next event obtains a fresh tracker
        // instead of using the pooled one.
        if (null != mVelocityTracker) {
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Decides from isShown, which is also false when an ancestor is hidden, so a hidden parent
     * makes this call showHeader.
     */
    public void triggerHeader() {
        if (mHolder.getHeader().isShown())
            mHolder.hideHeader();
        else
            mHolder.showHeader();
    }

    public void triggerBottom() {
        if (mHolder.getBottom().isShown())
            mHolder.hideBottom();
        else
            mHolder.showBottom();
    }
}
