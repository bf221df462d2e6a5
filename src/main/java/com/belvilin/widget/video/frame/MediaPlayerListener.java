/*
 * Bundles the ijk error, info, completion and prepared callbacks into one listener, plus a
 * network-speed callback.
 */
package com.belvilin.widget.video.frame;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface MediaPlayerListener extends IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer
        .OnCompletionListener, IMediaPlayer.OnPreparedListener {
    public void onNetworkSpeedUpdate(int netSpeed);
}
