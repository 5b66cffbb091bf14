/*
 * Stand-in for ijkplayer's IMediaDataSource (tv.danmaku.ijk, a native player that no registry serves):
 * a source of media bytes read at a position, which IjkMediaPlayer hands on to android.media.MediaPlayer.
 */
package tv.danmaku.ijk.media.player.misc;

import java.io.IOException;

public interface IMediaDataSource {

    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    long getSize() throws IOException;

    void close() throws IOException;
}
