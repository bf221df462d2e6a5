package com.belvilin.widget.video.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.belvilin.widget.video.frame.IMediaController;
import com.belvilin.widget.video.frame.MediaPlayerListener;

/**
 * Base for the controller views the player drives. showBar and hideBar toggle the loading
 * indicator, showErrorHint is called on playback errors, and playNext is called on completion.
 */
public abstract class AbstractMediaController extends FrameLayout implements IMediaController{

    public AbstractMediaController(Context context){
       this(context,null);
    }

    public AbstractMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public abstract void showBar();
    public abstract void hideBar();
    public abstract void playNext();
    public abstract void setUI(boolean isFullScreen);
    public abstract void hideHint();
    public abstract void showErrorHint();
    public abstract void updatePausePlay();

    private MediaPlayerListener mListener;
    public void setVideoListener(MediaPlayerListener videoListener){
        this.mListener=videoListener;
    }
}
