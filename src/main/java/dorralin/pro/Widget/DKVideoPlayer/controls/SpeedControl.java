/*
 * Shows a network speed figure at the centre while the player is preparing or buffering, refreshed
 * once a second by a runnable reposted on the view's own message queue. Each play-state change
 * first cancels any pending refresh, then restarts the loop only for those two states. At most one
 * loop runs, and any other state hides the view and stops it.
 */
package dorralin.pro.Widget.DKVideoPlayer.controls;

import android.content.Context;
import android.graphics.Color;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;

/**
 * 准备和缓冲时显示网速，每秒刷新；小窗（compact）用小号字
 */
public class SpeedControl extends FrameLayout implements IControlComponent {
    protected ControlWrapper controller;
    private TextView speedView;

    private Runnable refreshSpeed = new Runnable() {
        @Override
        public void run() {
            // getTcpSpeed's number is formatted as a byte size, e.g. 1500000 shows as about 1.5
            // MB; controller must already be attached.
            speedView.setText(Formatter.formatFileSize(getContext(), controller.getTcpSpeed()));
            postDelayed(this, 1000);
        }
    };

    public SpeedControl(@NonNull Context context, boolean compact) {
        super(context);
        setVisibility(GONE);
        speedView = new TextView(context);
        speedView.setTextColor(Color.WHITE);
        // setTextSize without a unit uses sp, so the text is 10 sp in compact mode and 14 sp
        // otherwise.
        speedView.setTextSize(compact ? 10 : 14);
        addView(speedView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void attach(@NonNull ControlWrapper controller) {
        this.controller = controller;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    @Override
    public void onPlayStateChanged(int playState) {
        removeCallbacks(refreshSpeed);
        switch (playState) {
            case VideoView.STATE_PREPARING:
            case VideoView.STATE_BUFFERING:
                setVisibility(VISIBLE);
                // post rather than a direct run, so the first refresh happens on the next pass of
                // the message queue.
                post(refreshSpeed);
                break;
            default:
                setVisibility(GONE);
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }
}
