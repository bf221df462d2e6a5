/*
 * A video controller overlay that builds its widgets through a holder object and drives a
 * MediaPlayerControl through clicks, seek-bar drags and touch gestures. show() attaches it to the
 * bottom of the anchor and starts a progress loop in MessageHandler that redraws the seek bar and
 * times once per second while playing. Touches on the content area feed a VelocityTracker and a
 * GestureDetector. The first scroll picks volume, brightness or seek, later scrolls apply it, and
 * ACTION_UP commits any seek and clears the gesture state. setAnchorView must come before show(),
 * and setMediaPlayer needs the controller to already have a parent, because it reads that parent's
 * layout params.
 */
package com.belvilin.widget.video.player;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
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
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garravex.pad.R;
import com.belvilin.app.core.XSBaseActivity;
import com.belvilin.utils.AnimationUtil;
import com.belvilin.utils.L;
import com.belvilin.utils.ScreenSizeUtil;
import com.belvilin.utils.TimeUtil;
import com.belvilin.widget.video.frame.MediaPlayerControl;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.Formatter;
import java.util.Locale;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class MurphyMediaController extends AbstractMediaController {
	private final static String TAG = MurphyMediaController.class.getSimpleName();
	/**
	 * Target size for a full-screen resize: the display width and height in pixels, filled in
	 * initView.
	 */
	private int toX;
	private int toY;
	/**
	 * Start size for a resize: the parent's layout width and height, captured once in
	 * setMediaPlayer.
	 */
	private int fromX;
	private int fromY;
	private MediaPlayerControl mPlayer;
	private Context mContext;
	private ViewGroup mAnchor;
	private ImageView ivPlay;
	private SeekBar mSeekBar;
	private TextView mCurrentTime;
	private TextView mTotalTime;
	private boolean mIsFullScreen = false;
	/**
	 * When true, onDown toggles only the header and the seek gesture is ignored.
	 */
	private boolean mIsLiving = false;
	/**
	 * True while the user holds the seek bar; setProgress then returns early so ticks don't fight
	 * the user's thumb.
	 */
	private boolean mDragging;
	/**
	 * Whether this view has been added to the anchor; show() re-attaches only when false, and
	 * hide() clears it.
	 */
	private boolean mShowing;
	/**
	 * Milliseconds; used both as the first progress-tick delay and as the auto-hide delay for the
	 * header and bottom bars.
	 */
	private static final int sDefaultTimeout = 3000;
	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;
	private boolean isFullScreenActivity;
	/**
	 * Applies the hiding rules immediately, so calling it after the holder exists updates the
	 * visible controls.
	 */
	public void setIsFullScreenActivity(boolean isFullScreenActivity) {
		this.isFullScreenActivity = isFullScreenActivity;
		setIsFullScreenActivityUI();
	}
	private StringBuilder mFormatBuilder;
	public interface OnControlListener{
		void onQuitScreen();
		void onFullScreen();
		void playNext();
		void onSelectDefinition(View anchor);
		void onCollection();
		void onShare(View anchor);
		void onSelectMenu();
	}
	private boolean mIsVip;
	private OnControlListener mControlListener;
	public void setOnControlListener(OnControlListener mControlListener) {
		this.mControlListener = mControlListener;
	}
	private Formatter mFormatter;
    private IHolder mHolder;
    private View mRoot;
    /**
     * MessageHandler keeps only a weak reference, so queued progress messages don't keep a
     * discarded controller alive.
     */
    private Handler mHandler = new MessageHandler(this);
	public MurphyMediaController(Context context) {
		this(context,null);
	}
	public MurphyMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	@Override
	public void setUI(boolean isFullScreen) {
		mHolder.setUI(isFullScreen);
	}
	@Override
	public void hideHint() {
		mHolder.getIvMiddleCover().setVisibility(View.GONE);
		mHolder.getOnceHeader().setVisibility(View.GONE);
	}
	
	public void hideSelectDefinition(){
		mHolder.getSelectDefinition().setVisibility(View.GONE);
	}
	@Override
	public void showBar() {
		mHolder.showBar();
	}
	@Override
	public void hideBar() {
		mHolder.hideBar();
	}
	@Override
	public void showErrorHint() {}
	@Override
	public void playNext() {
		if(mControlListener!=null){
			mControlListener.playNext();
		}
	}
	/**
	 * Hides the collection button for VIP users; passing false only stores the flag and does not
	 * show the button again.
	 */
	public void setIsVip(boolean mIsVip) {
		this.mIsVip = mIsVip;
		if(mIsVip){
			mHolder.getCollection().setVisibility(View.GONE);
		}
	}
	/**
	 * Hides five controls when hosted in a full-screen activity; nothing here restores them when
	 * the flag is false.
	 */
	public void setIsFullScreenActivityUI(){
		if(isFullScreenActivity){
			mHolder.getCollection().setVisibility(View.GONE);
			mHolder.getShare().setVisibility(View.GONE);
			mHolder.getIvZoom().setVisibility(View.GONE);
			mHolder.getSelectMenu().setVisibility(View.GONE);
			mHolder.getSelectDefinition().setVisibility(View.GONE);
		}
	}
	public void setFocus(boolean attention) {
		mHolder.getCollection().setSelected(attention);
	}
	/**
	 * The detector is created before initView because initEvent installs a touch listener that
	 * forwards every event to it.
	 */
	private void init(Context context) {
		mContext = context;
		mGestureDetector = new GestureDetector(mContext,new VideoSimpleOnGestureListener());
		initView(context);
	}
	private void initView(Context context) {
		mHolder = new MurphyHolder(context);
        mRoot = mHolder.getRootView();
		ivPlay = mHolder.getPlayer();
		mCurrentTime = mHolder.getCurrentTime();
		mTotalTime = mHolder.getTotalTime();
		mSeekBar = mHolder.getSeekBar();
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
		initEvent();
		mHolder.hideBottom();
		mHolder.hideHeader();
        // Display pixels at construction time; a later rotation does not update these values.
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
	@SuppressWarnings("deprecation")
	@Override
	public void setAnchorView(ViewGroup view) {
		mAnchor = view;
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		removeAllViews();
		addView(mHolder.getRootView(), frameParams);
	}
	private ViewGroup.LayoutParams myLayoutParams;
	@Override
	public void setMediaPlayer(MediaPlayerControl player) {
		mPlayer = player;
		if(myLayoutParams==null){
			myLayoutParams = ((ViewGroup) getParent()).getLayoutParams();
			fromX = myLayoutParams.width;
			fromY = myLayoutParams.height;
		}
	}
	@Override
	public void show(int timeout) {
		if (!mShowing && mAnchor != null) {
			setProgress();
			FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,Gravity.BOTTOM);
			// A view can have just one parent, so any current parent is dropped before adding the
			// view to the anchor at the bottom.
			ViewParent vp = getParent();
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
	/**
	 * The VIP and full-screen-activity rules run after setUI, so their hidden controls win over
	 * whatever visibility setUI applies.
	 */
	public void updateFullScreen() {
		if (mRoot == null || mPlayer == null) {
			return;
		}
		mHolder.setUI(mPlayer.isFullScreen());
		setIsVip(mIsVip);
		setIsFullScreenActivityUI();
	}
	@Override
	public void updatePausePlay() {
		if (mRoot == null || ivPlay == null || mPlayer == null) {
			ivPlay.setImageResource(R.drawable.ic_small_play);
			return;
		}
		if (mPlayer.isPlaying()) {
			ivPlay.setImageResource(R.drawable.ic_small_stop);
		} else {
			ivPlay.setImageResource(R.drawable.ic_small_play);
		}
	}
	/**
	 * Returns the current position in ms, or 0 when there is no player or a drag is in progress. A
	 * duration of 0 or less leaves the max and progress untouched. The buffer bar uses integer
	 * math: max 250000 and 40 percent gives 2500*40 = 100000; any max under 100 yields 0.
	 */
	private int setProgress() {
		if (mPlayer == null || mDragging) {
			return 0;
		}
		updatePausePlay();
		int position = mPlayer.getCurrentPosition();
		int duration = mPlayer.getDuration();
		if (mSeekBar != null) {
			if (duration > 0) {
				mSeekBar.setMax(duration);
				mSeekBar.setProgress(position);
			}
			int percent = mPlayer.getBufferPercentage();
			mSeekBar.setSecondaryProgress(mSeekBar.getMax() / 100 * percent);
		}
		if (mTotalTime != null) {
			mTotalTime.setText(stringForTime(duration));
		}
		if (mCurrentTime != null) {
			mCurrentTime.setText(stringForTime(position));
		}
		return position;
	}
	/**
	 * Example: 3725000 ms gives 3725 s, which prints as 1:02:05; 65000 ms prints as 01:05. The
	 * shared builder is cleared first because the Formatter appends to it.
	 */
	private String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		mFormatBuilder.setLength(0);
		return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours,
				minutes, seconds).toString() : mFormatter.format(
				"%02d:%02d", minutes, seconds).toString();
	}
	public void setTitle(String title){
		mHolder.getTitle().setText(title);
	}
	public void setOnceTitle(String title){
		mHolder.getOnceTitle().setText(title);
	}
	/**
	 * Loads the bitmap with ImageLoader's blocking call on a background thread, then sets it as
	 * the cover background on the UI thread in onPostExecute.
	 */
	public void setCover(final String url){
	    new AsyncTask<Void, Void, Bitmap>(){
            @Override
            protected Bitmap doInBackground(Void... params) {
                return ImageLoader.getInstance().loadImageSync(url);
            }
            protected void onPostExecute(Bitmap result) {
                mHolder.getIvMiddleCover().setBackground(new BitmapDrawable(result));
            };
        }.execute();
        
	}
	private GestureDetector mGestureDetector;
	private VelocityTracker mVelocityTracker;
	private int mPointerId;
	/**
	 * Latest vertical finger speed in pixels per second; onScroll changes the volume only while
	 * its magnitude is at most 1000.
	 */
	private float yVelocity;
	private int mMaxVelocity;
	private void initEvent() {
		// Long-clickable makes the view's own onTouchEvent consume ACTION_DOWN when the detector
		// returns false, so the MOVE and UP events still arrive here.
		mHolder.getContent().setLongClickable(true);
		mHolder.getContent().setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The tracker is obtained lazily and fed every event, including the ACTION_DOWN of
				// a new gesture.
				acquireVelocityTracker(event);
				final VelocityTracker verTracker = mVelocityTracker;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					L.d("ACTION_DOWN");
					mPointerId = event.getPointerId(0);
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					// Units of 1000 give velocity in pixels per second, measured for the pointer
					// seen at ACTION_DOWN.
					verTracker.computeCurrentVelocity(1000, mMaxVelocity);
					yVelocity = verTracker.getYVelocity(mPointerId);
					break;
				}
				case MotionEvent.ACTION_UP: {
					L.d("ACTION_UP");
					releaseVelocityTracker();
					if (mPlayer != null) {
						// A seek gesture is committed only on lift; videoGustureLength is in
						// seconds, so it is converted to ms. All gesture state is then cleared, so
						// the next scroll classifies again, and the bars are hidden after the
						// default timeout.
						if (gustureType == GUSTURE_TYPE_VIDEO_SPEED) {
							mPlayer.seekTo((int) videoGustureLength * 1000);
						}
					}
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
				return mGestureDetector.onTouchEvent(event);
			}
		});

		ivPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doPauseResume();
				show(sDefaultTimeout);
			}
		});
		mHolder.getBack().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In full screen, back first leaves full screen; otherwise it finishes the host,
				// which must be an XSBaseActivity or the cast fails.
				if (mPlayer != null && mPlayer.isFullScreen()) {
					doToggleFullscreen();
				} else {
					((XSBaseActivity) mContext).finish(true);
				}
			}
		});
		mHolder.getOnceBack().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((XSBaseActivity) mContext).finish(true);
			}
		});
		mHolder.getIvZoom().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doToggleFullscreen();
				show(sDefaultTimeout);
			}
		});

		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Only user-driven changes seek; the setProgress calls from the progress loop also
			// fire this and must not loop back into seekTo.
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromuser) {
				if (mPlayer == null) {
					return;
				}

				if (!fromuser) {
					return;
				}

				mPlayer.seekTo(progress);
				if (mCurrentTime != null){
					mCurrentTime.setText(stringForTime(progress));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// A one-hour timeout keeps the bar up during the drag; the pending hide and the
				// progress loop are both cancelled so neither moves the thumb.
				show(3600000);
				removeHandlerHideMenu();
				mDragging = true;
				mHandler.removeMessages(SHOW_PROGRESS);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Clearing mDragging before setProgress lets it redraw; the loop is restarted at
				// once instead of after a delay.
				mDragging = false;
				setProgress();
				updatePausePlay();
				show(sDefaultTimeout);
				mHandler.sendEmptyMessage(SHOW_PROGRESS);
			}
		});
		mHolder.getSelectDefinition().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mControlListener!=null){
					mControlListener.onSelectDefinition(v);
				}
			}
		});
		mHolder.getShare().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// The drawer open state comes from the DrawerListener below, so the button toggles between
		// open and closed.
		mHolder.getSelectMenu().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mControlListener!=null){
					mControlListener.onSelectMenu();
				}
				if(isDrawerLayoutShown){
					mHolder.getDrawerLayout().closeDrawers();
				}else{
					mHolder.getDrawerLayout().openDrawer(Gravity.RIGHT);
				}
			}
		});
		// Locked closed, so a swipe can't open the drawer; lock mode doesn't block the openDrawer
		// call from the menu button.
		mHolder.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		mHolder.getDrawerLayout().setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {

			}
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {


			}
			@Override
			public void onDrawerOpened(View drawerView) {
				isDrawerLayoutShown = true;

			}
			@Override
			public void onDrawerClosed(View drawerView) {
				isDrawerLayoutShown = false;
			}
		});
		mHolder.getPlayerNext().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mControlListener!=null){
					mControlListener.playNext();
				}
			}
		});
		
		mHolder.getCollection().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    if(mControlListener!=null){
					mControlListener.onCollection();
				}
			}
		});
		mHolder.getShare().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mControlListener!=null){
					mControlListener.onShare(v);
				}
			}
		});
	}

	public void setDefinitionText(String definition) {
		mHolder.getSelectDefinition().setText(definition);
	}

	/**
	 * Drops messages once the controller is collected or has no player.
	 */
	private static class MessageHandler extends Handler {
		private final WeakReference<MurphyMediaController> mView;

		MessageHandler(MurphyMediaController view) {
			mView = new WeakReference<MurphyMediaController>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			MurphyMediaController view = mView.get();
			if (view == null || view.mPlayer == null) {
				return;
			}
			int pos;
			switch (msg.what) {
			case FADE_OUT:
				view.hide();
				break;
			case SHOW_PROGRESS:
				pos = view.setProgress();
				if (!view.mDragging && view.mShowing
						&& view.mPlayer.isPlaying()) {
					msg = obtainMessage(SHOW_PROGRESS);
					// Aligns the next tick to the next whole second of playback: at pos 12345 it
					// waits 1000-345 = 655 ms. The loop stops when dragging, hidden or paused,
					// until show() or onStopTrackingTouch posts again.
					sendMessageDelayed(msg, 1000 - (pos % 1000));
				}
				break;
			}
		}
	}
	private void doPauseResume() {
		if (mPlayer == null) {
			return;
		} else {
			if (mPlayer.isPlaying()) {
				mPlayer.pause();
			} else {
				mPlayer.start();
			}
		}
	}
	/**
	 * Linear interpolation between the captured parent size and the display size: value 0 gives
	 * from, 1 gives to; from 720 to 1920 at 0.5 gives 1320. It needs myLayoutParams, so
	 * setMediaPlayer must have run first.
	 */
	private void setValue(float value) {
		int offsetX = toX - fromX;
		int offsetY = toY - fromY;
		myLayoutParams.width = (int) (offsetX*value+fromX);
		myLayoutParams.height =  (int) (offsetY*value+fromY);
		((ViewGroup) getParent()).setLayoutParams(myLayoutParams);
		mPlayer.setVideoSize(myLayoutParams.width, myLayoutParams.height);
	}

	/**
	 * Animates the zoom in the right direction and then flips the player flag; the UI refresh that
	 * follows reads the new flag.
	 */
	public void doToggleFullscreen() {
	    if(mPlayer==null){
	        return;
	    }
        if(mPlayer.isFullScreen()){
            AnimationUtil.zoomAnimate(MurphyMediaController.this, 1.0f, 0.0f, listener);
            mPlayer.setIsFullScreen(false);
        }else{
            AnimationUtil.zoomAnimate(MurphyMediaController.this, 0.0f, 1.0f, listener);
            mPlayer.setIsFullScreen(true);
        }
        mHolder.setUI(mPlayer.isFullScreen());
        setIsVip(mIsVip);
        setIsFullScreenActivityUI();
	}
	
	private void acquireVelocityTracker(final MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	/**
	 * recycle returns the tracker to the system pool, and nulling it makes the next event obtain a
	 * fresh one.
	 */
	private void releaseVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.clear();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/**
	 * isShown is true only when the view and all its ancestors are visible.
	 */
	public void triggerHeader() {
		if (mHolder.getHeader().isShown()) {
			mHolder.hideHeader();
		} else {
			mHolder.showHeader();
		}
	}

	public void triggerBottom() {
		if (mHolder.getBottom().isShown()) {
			mHolder.hideBottom();
		} else {
			mHolder.showBottom();
		}
	}
	
	boolean isDrawerLayoutShown = false;
	private float currentBrightness = 0;
	/**
	 * Seconds added to the start position by a seek gesture, one per scroll callback.
	 */
	private int videoGustureOffset = 0;
	private long videoGustureLength;
	/**
	 * Counts scroll callbacks since the last lift; 0 means the next scroll only classifies the
	 * gesture.
	 */
	private int isPerformGusture = 0;
	private int gustureType = 0;
	private final int GUSTURE_TYPE_VIDEO_SOUND = 1;
	private final int GUSTURE_TYPE_VIDEO_BRIGHTNESS = 2;
	private final int GUSTURE_TYPE_VIDEO_SPEED = 3;
	private class VideoSimpleOnGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			L.d("onScroll");
			float downX = e1.getX();
			// Later scrolls apply the type chosen on the first one; type 0 (a vertical move in the
			// middle fifth) does nothing.
			if (isPerformGusture != 0) {
				if (gustureType == GUSTURE_TYPE_VIDEO_SOUND) {
					// distanceY is the previous y minus the current y, so it is positive when the
					// finger moves up. Only the sign reaches setVolume, which steps the volume by
					// one per callback.
					float l = e2.getY() - e1.getY();
					if (distanceY > 0)
						l = Math.abs(l);
					else
						l = -Math.abs(l);
					if (Math.abs(yVelocity) <= 1000) {
						setVolume(l);
					}
				} else if (gustureType == GUSTURE_TYPE_VIDEO_BRIGHTNESS) {
					float l = e2.getY() - e1.getY();
				} else if (mPlayer != null) {
					if (gustureType == GUSTURE_TYPE_VIDEO_SPEED) {
						// Seeking is skipped for live streams and while paused.
						if (!mIsLiving&&mPlayer.isPlaying()) {
							setVideoSpeed(distanceX);
						}
					}
				}
			} else {
				// Classification by start x in fifths of the screen width: with width 1080, a
				// mostly vertical move starting past 648 means brightness, one starting before 432
				// means volume, and a mostly horizontal move anywhere means seek.
				@SuppressWarnings("deprecation")
				int mobileWidth = ScreenSizeUtil.getMobileWidth(mContext);
				if (downX > mobileWidth * (3.0 / 5.0)
						&& Math.abs(distanceY) > Math.abs(distanceX)) {
					gustureType = GUSTURE_TYPE_VIDEO_BRIGHTNESS;
				} else if (downX < mobileWidth * (2.0 / 5.0)
						&& Math.abs(distanceY) > Math.abs(distanceX)) {
					gustureType = GUSTURE_TYPE_VIDEO_SOUND;
				} else if (Math.abs(distanceX) > Math.abs(distanceY)) {
					gustureType = GUSTURE_TYPE_VIDEO_SPEED;
				}
				Log.i("XSVideoView", "gestureSet-->flag:" + gustureType);
			}
			isPerformGusture++;
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
		@Override
		public boolean onDown(MotionEvent e) {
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
			// Hides the gesture hint after a tap.
			mHolder.hideHint();
			return super.onSingleTapUp(e);
		}
	}
	/**
	 * Each callback moves the target by one second: a finger moving left (distanceX > 0) rewinds.
	 * The target is the current second plus the offset, clamped to [0, total]; at 100 s, five
	 * rightward callbacks give 105 s. Only the seek bar and hint change here; the real seek
	 * happens on ACTION_UP.
	 */
	private void setVideoSpeed(float distanceX) {
		int id = R.drawable.video_ic_speed_right;
		long videoTotalLength = mPlayer.getDuration() / 1000;
		long videoCurrentLength = mPlayer.getCurrentPosition() / 1000;
		long current = videoTotalLength > 0 ? videoCurrentLength * 100 / videoTotalLength : 0;
		if (distanceX > 0) {
			videoGustureOffset--;
			id = R.drawable.video_ic_speed_left;
		} else if (distanceX < 0) {
			videoGustureOffset++;
			id = R.drawable.video_ic_speed_right;
		}
		videoGustureLength = videoCurrentLength + videoGustureOffset;
		if (videoGustureLength >= videoTotalLength) {
			videoGustureLength = videoTotalLength;
		} else if (videoGustureLength <= 0) {
			videoGustureLength = 0;
		}

		L.i(TAG,videoGustureLength+"");
		mSeekBar.setProgress((int) videoGustureLength * 1000);
		mHolder.showHint(id, TimeUtil.parseSecondToTime(videoGustureLength)+"/"+TimeUtil.parseSecondToTime(videoTotalLength));
	}
	/**
	 * Ignores moves under 10 px. currentBrightness steps by 0.03 and is clamped to [0, 1], and it
	 * drives the overlay's alpha, so the hint shows the inverse: 0.3 shows 70%.
	 */
	public void setBrightness(float distanceY) {
		if (distanceY >= 10 || distanceY <= -10) {
			float t = 0.03f;
			float nowBrightness = currentBrightness;
			if (distanceY <= 0) {
				currentBrightness -= t;
			} else {
				currentBrightness += t;
			}

			if (currentBrightness >= 1) {
				currentBrightness = 1;
			}

			if (currentBrightness <= 0) {
				currentBrightness = 0;
			}
			if (distanceY <= 0) {
				AnimationUtil.alphaAnimate(mHolder.getBright(), nowBrightness,
						currentBrightness);
			} else {
				AnimationUtil.alphaAnimate(mHolder.getBright(),
						currentBrightness, nowBrightness);
			} 
			int percent = getPercentFloat(currentBrightness, 1);
			mHolder.showHint(R.drawable.video_ic_brightness, 100 - percent + "%");
		}
	}
	/**
	 * Formats f1/f2*100 with at most two decimals, then truncates: 0.27/1 gives 27.
	 */
	private int getPercentFloat(float f1, float f2) {
		NumberFormat numberFormat = NumberFormat.getInstance();
		numberFormat.setMaximumFractionDigits(2);
		String temp = numberFormat.format(f1 / f2 * 100);
		return (int) Float.parseFloat(temp);
	}

	/**
	 * One step per call in the direction of the sign, clamped to [0, max]. Zero shows the mute
	 * icon, and flag 0 sets the volume without the system volume UI.
	 */
	public void setVolume(float distanceY) {
		try {
			final AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			final int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			int tempVolume = 0;
			if (distanceY < 0) {
				tempVolume = currentVolume - 1;
			} else {
				tempVolume = currentVolume + 1;
			}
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
	 * Truncates instead of rounding: 7/15 gives 46.67, which becomes "46%".
	 */
	public String getPercent(long l1, long l2) {
		NumberFormat numberFormat = NumberFormat.getInstance();
		// 设置精确到小数点后2位
		numberFormat.setMaximumFractionDigits(2);
		float f = (float) l1 / l2;
		String temp = numberFormat.format(f * 100);
		if (temp.indexOf(".") != -1) {
			temp = temp.substring(0, temp.indexOf("."));
		}
		return temp + "%";
	}

	private final int UI_EVENT_HIDE_MENU = 2;
	/**
	 * Shares the value 2 with SHOW_PROGRESS, but this is a separate Handler, so the two messages
	 * don't collide.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UI_EVENT_HIDE_MENU:
				if (mHolder.getHeader().isShown()) {
					mHolder.hideHeader();
				} 
				if (mHolder.getBottom().isShown()) {
					mHolder.hideBottom();
				}
				break;
			}
		}
	};

	private void removeHandlerHideMenu() {
		if (mUIHandler != null)
			mUIHandler.removeMessages(UI_EVENT_HIDE_MENU);
	}
	
	/**
	 * A no-op listener handed to zoomAnimate; nothing runs at the end of the full-screen
	 * animation.
	 */
	Animator.AnimatorListener listener =new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
      }
      
      @Override
      public void onAnimationRepeat(Animator animation) {
      }
      
      @Override
      public void onAnimationEnd(Animator animation) {
      }
      
      @Override
      public void onAnimationCancel(Animator animation) {
      }
  };

}
