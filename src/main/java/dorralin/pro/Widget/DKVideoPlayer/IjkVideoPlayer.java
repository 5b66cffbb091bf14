package dorralin.pro.Widget.DKVideoPlayer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Surface;

import java.util.Map;

import dorralin.pro.Strings;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import xyz.doikki.videoplayer.b.a_2;
import xyz.doikki.videoplayer.b.i;

public class IjkVideoPlayer extends a_2 {

    protected IjkMediaPlayer mediaPlayer;
    private Context context;
    private int bufferPercent;

    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            a.onError();
            return true;
        }
    };

    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            a.c();
        }
    };

    private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            a.d(what, extra);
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
            a.onPrepared();
        }
    };

    private IMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
            int videoWidth = mp.getVideoWidth();
            int videoHeight = mp.getVideoHeight();
            if (videoWidth != 0 && videoHeight != 0) {
                a.a(videoWidth, videoHeight);
            }
        }
    };

    public IjkVideoPlayer(Context context) {
        this.context = context;
    }

    /**
     * 配置IjkMediaPlayer
     */
    public void applyOptions() {

    }

    @Override
    public int a() {
        return bufferPercent;
    }

    @Override
    public long b() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public long c() {
        return mediaPlayer.getDuration();
    }

    @Override
    public float d() {
        return mediaPlayer.getSpeed(0);
    }

    @Override
    public long e() {
        return mediaPlayer.getTcpSpeed();
    }

    @Override
    public void f() {
        mediaPlayer = new IjkMediaPlayer();
        //Log level
        IjkMediaPlayer.native_setLogLevel(i.a().d ? IjkMediaPlayer.IJK_LOG_INFO : IjkMediaPlayer.IJK_LOG_SILENT);
        // options
        applyOptions();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnInfoListener(infoListener);
        mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
        mediaPlayer.setOnNativeInvokeListener((x, y) -> true);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, Strings.decode(""), 1);
    }

    @Override
    public boolean g() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public void h() {
        try {
            mediaPlayer.pause();
        } catch (IllegalStateException e) {
            a.onError();
        }
    }

    @Override
    public void i() {
        try {
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            a.onError();
        }
    }

    @Override
    public void j() {
        mediaPlayer.setOnErrorListener(null);
        mediaPlayer.setOnCompletionListener(null);
        mediaPlayer.setOnInfoListener(null);
        mediaPlayer.setOnBufferingUpdateListener(null);
        mediaPlayer.setOnPreparedListener(null);
        mediaPlayer.setOnVideoSizeChangedListener(null);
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
    public void k() {
        mediaPlayer.reset();
        //reset之后需要重新setOnVideoSizeChangedListener
        mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
        applyOptions();
    }

    @Override
    public void l(long time) {
        try {
            mediaPlayer.seekTo((int) time);
        } catch (IllegalStateException e) {
            a.onError();
        }
    }

    @Override
    public void m(AssetFileDescriptor fd) {
        try {
            mediaPlayer.setDataSource(new xyz.doikki.videoplayer.ijk.a_2(fd));
        } catch (Exception e) {
            a.onError();
        }
    }

    @Override
    public void n(String path, Map<String, String> headers) {
        try {
            Uri uri = Uri.parse(path);
            if (Strings.decode("").equals(uri.getScheme())) {
                xyz.doikki.videoplayer.ijk.a_2 assetFileDataSource = xyz.doikki.videoplayer.ijk.a_2.a(context, uri);
                mediaPlayer.setDataSource(assetFileDataSource);
            } else {
                if (headers != null) {
                    String userAgent = headers.get(Strings.decode(""));
                    if (!TextUtils.isEmpty(userAgent)) {
                        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, Strings.decode(""), userAgent);
                    }
                }
                mediaPlayer.setDataSource(context, uri, headers);
            }
        } catch (Exception e) {
            a.onError();
        }
    }

    @Override
    public void o(boolean isLooping) {
        mediaPlayer.setLooping(isLooping);
    }

    @Override
    public void q(float speed) {
        mediaPlayer.setSpeed(speed);
    }

    @Override
    public void r(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    @Override
    public void s(float v1, float v2) {
        mediaPlayer.setVolume(v1, v2);
    }

    @Override
    public void t() {
        try {
            mediaPlayer.start();
        } catch (IllegalStateException e) {
            a.onError();
        }
    }

}
