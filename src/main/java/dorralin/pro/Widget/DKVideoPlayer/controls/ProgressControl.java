/*
 * Shows a centre overlay for horizontal seek gestures, with a fast-forward or rewind icon and the
 * target time while the slide moves, and hides it when the slide stops. Its views are built in
 * init, not the constructor, so init must be called before the first onPositionChange or the
 * fields are still null. Every other callback does nothing.
 */
package dorralin.pro.Widget.DKVideoPlayer.controls;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import dorralin.pro.R;
import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IGestureComponent;
import xyz.doikki.videoplayer.util.PlayerUtils;

/**
 * 左右滑动调节进度时，在中间显示快进/快退和目标时间
 */
public class ProgressControl extends FrameLayout implements IGestureComponent {
    private ImageView iconView;
    private TextView timeView;

    public ProgressControl(@NonNull Context context) {
        super(context);
    }

    /**
     * Until this runs the view has no children and its visibility is not yet GONE.
     */
    public void init() {
        setVisibility(GONE);
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        iconView = new ImageView(getContext());
        container.addView(iconView);
        timeView = new TextView(getContext());
        timeView.setTextColor(Color.WHITE);
        container.addView(timeView);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public void onStartSlide() {
    }

    @Override
    public void onStopSlide() {
        // Only the end of a slide hides the overlay; onStartSlide shows nothing until the first
        // position change.
        setVisibility(GONE);
    }

    @Override
    public void onPositionChange(int slidePosition, int currentPosition, int duration) {
        // Forward only when the target is past the current position, e.g. slide 90000 against
        // current 60000 shows fast forward; equal positions show rewind.
        iconView.setImageResource(slidePosition > currentPosition ? R.drawable.dkplayer_ic_action_fast_forward : R.drawable.dkplayer_ic_action_fast_rewind);
        // Shows the target position formatted by PlayerUtils.stringForTime, not the distance
        // moved; duration is not used.
        timeView.setText(PlayerUtils.stringForTime(slidePosition));
        setVisibility(VISIBLE);
    }

    @Override
    public void onBrightnessChange(int percent) {
    }

    @Override
    public void onVolumeChange(int percent) {
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void attach(@NonNull ControlWrapper controller) {
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    @Override
    public void onPlayStateChanged(int playState) {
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
