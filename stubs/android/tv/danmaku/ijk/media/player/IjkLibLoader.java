// Stand-in for ijkplayer's IjkLibLoader (native library loader hook); only named as a parameter type.
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
}
