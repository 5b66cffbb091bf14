/*
 * Adapts the native ijk player to the library's AbstractPlayer. Calls are passed on to
 * mediaPlayer, and native callbacks are forwarded to mPlayerEventListener. initPlayer must run
 * first, because mediaPlayer is null until then. pause, prepareAsync, seekTo and start turn
 * IllegalStateException into an error event, while stop, setLooping and the getters let exceptions
 * through. release detaches every listener and frees the native player on another thread.
 */
package dorralin.pro.Widget.DKVideoPlayer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.Map;

import dorralin.pro.Strings;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import xyz.doikki.videoplayer.ijk.RawDataSourceProvider;
import xyz.doikki.videoplayer.player.AbstractPlayer;
import xyz.doikki.videoplayer.player.VideoViewManager;

public class IjkVideoPlayer extends AbstractPlayer {

    protected IjkMediaPlayer mediaPlayer;
    private Context context;
    /**
     * Written only by the buffering listener, so it keeps its last value across reset.
     */
    private int bufferPercent;

    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            // Returning true reports the error to the native player as handled.
            mPlayerEventListener.onError();
            return true;
        }
    };

    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            mPlayerEventListener.onCompletion();
        }
    };

    private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            mPlayerEventListener.onInfo(what, extra);
            return true;
        }
    };

    private IMediaPlayer.OnBufferingUpdateListener bufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            bufferPercent = percent;
        }
    };

    private IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            mPlayerEventListener.onPrepared();
        }
    };

    private IMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
            // Sizes are read back from the player, not taken from the callback arguments. A zero
            // width or height is dropped, so the event listener only gets complete sizes.
            int videoWidth = mp.getVideoWidth();
            int videoHeight = mp.getVideoHeight();
            if (videoWidth != 0 && videoHeight != 0) {
                mPlayerEventListener.onVideoSizeChanged(videoWidth, videoHeight);
            }
        }
    };

    public IjkVideoPlayer(Context context) {
        this.context = context;
    }

    /**
     * 配置IjkMediaPlayer
     */
    @Override
    public void setOptions() {

    }

    @Override
    public int getBufferedPercentage() {
        return bufferPercent;
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public float getSpeed() {
        return mediaPlayer.getSpeed(0);
    }

    @Override
    public long getTcpSpeed() {
        return mediaPlayer.getTcpSpeed();
    }

    /**
     * setOptions runs before the listeners are attached. The log level is set through a static
     * native call, so it applies to every ijk player in the process.
     */
    @Override
    public void initPlayer() {
        mediaPlayer = new IjkMediaPlayer();
        //Log level
        IjkMediaPlayer.native_setLogLevel(VideoViewManager.getConfig().mIsEnableLog ? IjkMediaPlayer.IJK_LOG_INFO : IjkMediaPlayer.IJK_LOG_SILENT);
        // options
        setOptions();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnInfoListener(infoListener);
        mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
        // Returns true for every native-invoke event.
        mediaPlayer.setOnNativeInvokeListener((what, args) -> true);
        // Sets a player-category option to 1, after the listeners are in place.
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, Strings.decode(""), 1);
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public void pause() {
        // An IllegalStateException from a state that forbids the call becomes an error event
        // instead of reaching the caller.
        try {
            mediaPlayer.pause();
        } catch (IllegalStateException e) {
            mPlayerEventListener.onError();
        }
    }

    @Override
    public void prepareAsync() {
        try {
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            mPlayerEventListener.onError();
        }
    }

    @Override
    public void release() {
        // Listeners are cleared first, so no callback reaches mPlayerEventListener while or after
        // the native player is freed.
        mediaPlayer.setOnErrorListener(null);
        mediaPlayer.setOnCompletionListener(null);
        mediaPlayer.setOnInfoListener(null);
        mediaPlayer.setOnBufferingUpdateListener(null);
        mediaPlayer.setOnPreparedListener(null);
        mediaPlayer.setOnVideoSizeChangedListener(null);
        // The native release runs on a new thread so the caller is not blocked. mediaPlayer still
        // points at the released instance, so any later call other than initPlayer reaches a
        // released player.
        new Thread() {
            @Override
            public void run() {
                try {
                    mediaPlayer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void reset() {
        mediaPlayer.reset();
        //reset之后需要重新setOnVideoSizeChangedListener
        mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
        // Options are applied again after reset.
        setOptions();
    }

    @Override
    public void seekTo(long time) {
        try {
            // The long position is cast to int, so values above Integer.MAX_VALUE wrap:
            // 2,147,483,648 ms becomes -2,147,483,648.
            mediaPlayer.seekTo((int) time);
        } catch (IllegalStateException e) {
            mPlayerEventListener.onError();
        }
    }

    @Override
    public void setDataSource(AssetFileDescriptor fd) {
        try {
            // Any exception here, not just IllegalStateException, becomes an error event.
            mediaPlayer.setDataSource(new RawDataSourceProvider(fd));
        } catch (Exception e) {
            mPlayerEventListener.onError();
        }
    }

    @Override
    public void setDataSource(String path, Map<String, String> headers) {
        try {
            Uri uri = Uri.parse(path);
            // A URI whose scheme equals a decoded value is read through RawDataSourceProvider.
            // Every other URI goes to the player together with the headers.
            if (Strings.decode("").equals(uri.getScheme())) {
                RawDataSourceProvider assetFileDataSource = RawDataSourceProvider.create(context, uri);
                mediaPlayer.setDataSource(assetFileDataSource);
            } else {
                if (headers != null) {
                    // A user agent stored under a decoded header name is also passed as a format
                    // option. A null map skips this step and is still handed to setDataSource.
                    String userAgent = headers.get(Strings.decode(""));
                    if (!TextUtils.isEmpty(userAgent)) {
                        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, Strings.decode(""), userAgent);
                    }
                }
                mediaPlayer.setDataSource(context, uri, headers);
            }
        } catch (Exception e) {
            mPlayerEventListener.onError();
        }
    }

    @Override
    public void setLooping(boolean isLooping) {
        mediaPlayer.setLooping(isLooping);
    }

    @Override
    public void setSpeed(float speed) {
        mediaPlayer.setSpeed(speed);
    }

    @Override
    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void setVolume(float v1, float v2) {
        mediaPlayer.setVolume(v1, v2);
    }

    @Override
    public void start() {
        try {
            mediaPlayer.start();
        } catch (IllegalStateException e) {
            mPlayerEventListener.onError();
        }
    }

    @Override
    public void stop() {
        // Unlike start and pause, stop lets IllegalStateException reach the caller.
        mediaPlayer.stop();
    }

}
