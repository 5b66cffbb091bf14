/*
 * Video view that turns off the base class's network warning and exposes its protected render view
 * to callers.
 */
package dorralin.pro.Widget.DKVideoPlayer;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import xyz.doikki.videoplayer.player.VideoView;

public class DKVideoView extends VideoView {
    public DKVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning false keeps the base view's network warning from being shown.
     */
    @Override
    protected boolean showNetWarning() {
        return false;
    }

    public xyz.doikki.videoplayer.render.IRenderView getRenderView() {
        return mRenderView;
    }

    @Override
    public boolean isInPlaybackState() {
        return super.isInPlaybackState();
    }
}
