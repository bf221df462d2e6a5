package com.belvilin.widget.video.frame;

/**
 * What the media controllers drive: playback, position, and the full-screen state and size of the
 * video.
 */
public interface MediaPlayerControl {

    void start();

    void pause();

    /** Milliseconds. */
    int getDuration();

    /** Milliseconds. */
    int getCurrentPosition();

    void seekTo(int pos);

    boolean isPlaying();

    int getBufferPercentage();

    boolean isFullScreen();

    void setIsFullScreen(boolean isFullScreen);

    void setVideoSize(int width, int height);
}
