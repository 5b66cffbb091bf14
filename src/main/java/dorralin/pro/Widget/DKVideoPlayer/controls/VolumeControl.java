/*
 * Shows a centre overlay for vertical slide gestures: an icon above a horizontal progress bar
 * scaled 0 to 100 shows the brightness or volume percent that the gesture reports. The overlay
 * hides when the slide stops. Views are built in the constructor and the view starts gone; only
 * the two change callbacks and onStopSlide do anything.
 */
package dorralin.pro.Widget.DKVideoPlayer.controls;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import dorralin.pro.R;
import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IGestureComponent;

/**
 * 上下滑动调节音量和亮度时，在中间显示当前百分比
 */
public class VolumeControl extends FrameLayout implements IGestureComponent {
    private ImageView iconView;
    private ProgressBar percentBar;

    public VolumeControl(@NonNull Context context) {
        super(context);
        setVisibility(GONE);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        iconView = new ImageView(context);
        container.addView(iconView);
        percentBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // A maximum of 100 matches the percent callbacks; ProgressBar clamps values outside 0 to
        // max.
        percentBar.setMax(100);
        container.addView(percentBar);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Shared by both gestures: swaps the icon, sets the bar and makes the overlay visible, where
     * it stays until onStopSlide.
     */
    private void showPercent(int icon, int percent) {
        iconView.setImageResource(icon);
        percentBar.setProgress(percent);
        setVisibility(VISIBLE);
    }

    @Override
    public void onStartSlide() {
    }

    @Override
    public void onStopSlide() {
        setVisibility(GONE);
    }

    @Override
    public void onPositionChange(int slidePosition, int currentPosition, int duration) {
    }

    @Override
    public void onBrightnessChange(int percent) {
        showPercent(R.drawable.dkplayer_ic_action_brightness, percent);
    }

    @Override
    public void onVolumeChange(int percent) {
        // Zero or below picks the muted icon, e.g. 0 shows volume off and 1 shows volume up;
        // brightness always uses its single icon.
        showPercent(percent <= 0 ? R.drawable.dkplayer_ic_action_volume_off : R.drawable.dkplayer_ic_action_volume_up, percent);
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
