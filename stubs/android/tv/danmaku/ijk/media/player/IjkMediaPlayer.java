// Stand-in for ijkplayer's IjkMediaPlayer (native renderer). There are no native libraries here, so the
// static calls are no-ops; an instance only identifies the player in listener callbacks.
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer implements IMediaPlayer {

    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }
}
