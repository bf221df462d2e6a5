package com.belvilin.widget.video.frame;

import android.view.ViewGroup;

/**
 * Interface for media controllers that can be passed in to VideoView in order to control the
 * playback of the media file.
 */
public interface IMediaController {

    /**
     * Set the view that acts as the anchor for the control view.
     *
     * @param view The view to which to anchor the controller when it is visible.
     */
    void setAnchorView(ViewGroup view);

    /**
     * Set the MediaPlayer to control.
     *
     * @param player MediaPlayerControl
     */
    void setMediaPlayer(MediaPlayerControl player);

    /**
     * Enables MediaController.
     *
     * @param enabled boolean
     */
    void setEnabled(boolean enabled);

    /**
     * Show the controller on screen.
     */
    void show();

    /**
     * Show the controller on screen with the given timeout.
     *
     * @param timeout int.
     */
    void show(int timeout);

    /**
     * Hide the controller from the screen.
     */
    void hide();

    /**
     * @return true if controller is showing, false otherwise.
     */
    boolean isShowing();
}
