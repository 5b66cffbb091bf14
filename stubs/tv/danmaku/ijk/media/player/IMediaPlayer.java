/*
 * Stand-in for ijkplayer's IMediaPlayer (tv.danmaku.ijk, a native player that no registry serves):
 * the player interface and the listeners IjkVideoPlayer registers; IjkMediaPlayer implements it on
 * android.media.MediaPlayer.
 */
package tv.danmaku.ijk.media.player;

/**
 * Declares only the video size getters; ijkplayer's IMediaPlayer also declares playback, source
 * and listener methods, which here exist on IjkMediaPlayer alone.
 */
public interface IMediaPlayer {

    int getVideoWidth();

    int getVideoHeight();

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den);
    }
}
