/*
 * Provides the bottom playback controls for the doikki video player: a lock button, a play/pause
 * button, a seek bar with current and total time, and a thin progress bar that stands in for the
 * controls while they are hidden. The controller must call attach first, because the state,
 * progress, click and seek callbacks all use the stored controller. After that, the player pushes
 * state through onPlayerStateChanged and onPlayStateChanged, and position through setProgress.
 * Seek bar drags set the seeking flag, which freezes setProgress until release, then seek and
 * restart progress updates. loadingEnabled decides whether the thin bar replaces the bottom
 * container while the controls are hidden.
 */
package dorralin.pro.Widget.DKVideoPlayer.controls;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import dorralin.pro.R;
import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.util.PlayerUtils;

public class ControlView extends FrameLayout implements IControlComponent, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Stays null until attach runs.
     */
    protected ControlWrapper controller;
    private ImageView lockButton;
    private LinearLayout bottomContainer;
    private SeekBar seekBar;
    private TextView currentTimeView, totalTimeView;
    private ImageView playButton;
    private ProgressBar bottomProgressBar;
    /**
     * True only from onStartTrackingTouch to onStopTrackingTouch, so periodic setProgress calls
     * cannot move the thumb while the user holds it.
     */
    private boolean seeking;
    /**
     * When true, the thin bottom bar is shown whenever the bottom container is hidden, and hidden
     * when the container shows.
     */
    private boolean loadingEnabled = true;

    public ControlView(@NonNull Context context) {
        super(context);
        // Starts hidden and becomes visible only when onPlayStateChanged receives STATE_PLAYING.
        setVisibility(GONE);
        // The views are attached to this layout. Any layout returned by getLayoutId must contain
        // every id looked up below, or findViewById returns null and the listener setup throws.
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        lockButton = findViewById(R.id.lock_button);
        bottomContainer = findViewById(R.id.bottom_container);

        seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        totalTimeView = findViewById(R.id.total_time);
        currentTimeView = findViewById(R.id.curr_time);
        playButton = findViewById(R.id.pause_play_button);
        playButton.setOnClickListener(this);
        bottomProgressBar = findViewById(R.id.bottom_progress);

        // 5.1 及以下版本让 SeekBar 高度自适应
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            seekBar.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * Subclasses may override this to supply another layout. It is called from the base
     * constructor, so an override runs before the subclass's own field initializers.
     */
    protected int getLayoutId() {
        return R.layout.layout_controller_control;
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
    public void onLockStateChanged(boolean isLocked) {
        // 锁定时隐藏底部控制栏
        onVisibilityChanged(!isLocked, null);
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        // The lock button's selected state follows full-screen mode; other player states leave it
        // unchanged.
        switch (playerState) {
            case VideoView.PLAYER_NORMAL:
                lockButton.setSelected(false);
                break;
            case VideoView.PLAYER_FULL_SCREEN:
                lockButton.setSelected(true);
                break;
        }
        // Without a hosting Activity, the cutout padding cannot be read, so it is skipped.
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (activity == null) return;
        // Pads both bars away from the cutout side. For example, with cutoutHeight 80 in
        // landscape, both get 80 px of left padding; reverse landscape puts it on the right;
        // portrait clears it. Any other requested orientation keeps the old padding.
        if (controller.hasCutout()) {
            int orientation = activity.getRequestedOrientation();
            int cutoutHeight = controller.getCutoutHeight();
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                bottomContainer.setPadding(0, 0, 0, 0);
                bottomProgressBar.setPadding(0, 0, 0, 0);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                bottomContainer.setPadding(cutoutHeight, 0, 0, 0);
                bottomProgressBar.setPadding(cutoutHeight, 0, 0, 0);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                bottomContainer.setPadding(0, 0, cutoutHeight, 0);
                bottomProgressBar.setPadding(0, 0, cutoutHeight, 0);
            }
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // Error and preparing states only hide the view. Idle and completed states also zero both
        // bars' primary and secondary progress, so the next video starts from empty.
        switch (playState) {
            case VideoView.STATE_ERROR:
            case VideoView.STATE_PREPARING:
            case VideoView.STATE_PREPARED:
            case VideoView.STATE_START_ABORT:
                setVisibility(GONE);
                break;
            case VideoView.STATE_IDLE:
            case VideoView.STATE_PLAYBACK_COMPLETED:
                setVisibility(GONE);
                bottomProgressBar.setProgress(0);
                bottomProgressBar.setSecondaryProgress(0);
                seekBar.setProgress(0);
                seekBar.setSecondaryProgress(0);
                break;
            case VideoView.STATE_PLAYING:
                playButton.setSelected(true);
                // While playing, whichever of the bottom container and the thin bar matches the
                // controller's current showing state is made visible. Progress updates are then
                // requested from the controller.
                if (loadingEnabled) {
                    if (controller.isShowing()) {
                        bottomProgressBar.setVisibility(GONE);
                        bottomContainer.setVisibility(VISIBLE);
                    } else {
                        bottomContainer.setVisibility(GONE);
                        bottomProgressBar.setVisibility(VISIBLE);
                    }
                } else {
                    bottomContainer.setVisibility(GONE);
                }
                setVisibility(VISIBLE);
                controller.startProgress();
                break;
            case VideoView.STATE_PAUSED:
                playButton.setSelected(false);
                break;
            case VideoView.STATE_BUFFERING:
            case VideoView.STATE_BUFFERED:
                // While buffering, the play button mirrors whether the controller still reports
                // playback.
                playButton.setSelected(controller.isPlaying());
                break;
        }
    }

    @Override
    public void setProgress(int duration, int position) {
        // Skipping updates during a drag keeps the thumb where the user put it.
        if (seeking) return;
        if (seekBar != null) {
            if (duration > 0) {
                seekBar.setEnabled(true);
                // The 1.0 factor forces floating-point division. For example, position 30000 of
                // duration 120000 on a max of 1000 gives 250, where integer division would give 0.
                int pos = (int) (1.0 * position / duration * seekBar.getMax());
                seekBar.setProgress(pos);
                bottomProgressBar.setProgress(pos);
            } else {
                // With no positive duration, seeking is disabled and the primary progress is left
                // as it was.
                seekBar.setEnabled(false);
            }
            int percent = controller.getBufferedPercentage();
            // Buffered percentages from 95 upward fill each bar to its max. Lower values are
            // scaled by 10, so 40 becomes 400.
            if (percent >= 95) {
                seekBar.setSecondaryProgress(seekBar.getMax());
                bottomProgressBar.setSecondaryProgress(bottomProgressBar.getMax());
            } else {
                seekBar.setSecondaryProgress(percent * 10);
                bottomProgressBar.setSecondaryProgress(percent * 10);
            }
        }
        // The time labels are updated even when the duration is not positive.
        if (totalTimeView != null)
            totalTimeView.setText(PlayerUtils.stringForTime(duration));
        if (currentTimeView != null)
            currentTimeView.setText(PlayerUtils.stringForTime(position));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.lock_button) {
        } else if (id == R.id.pause_play_button) {
            // The button's selected state is not changed here; it follows the later
            // onPlayStateChanged call.
            controller.togglePlay();
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        // Showing the controls reveals the container, animated if an animation is given, and hides
        // the thin bar. Hiding them does the reverse, fading the thin bar in over 300 ms.
        if (isVisible) {
            bottomContainer.setVisibility(VISIBLE);
            if (anim != null) {
                bottomContainer.startAnimation(anim);
            }
            if (loadingEnabled) bottomProgressBar.setVisibility(GONE);
        } else {
            bottomContainer.setVisibility(GONE);
            if (anim != null) {
                bottomContainer.startAnimation(anim);
            }
            if (loadingEnabled) {
                bottomProgressBar.setVisibility(VISIBLE);
                // 底部进度条淡入
                AlphaAnimation animation = new AlphaAnimation(0f, 1f);
                animation.setDuration(300);
                bottomProgressBar.startAnimation(animation);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the preview. The time is shown without seeking. For example,
        // duration 120000 with progress 500 of max 1000 shows 60000 ms.
        if (!fromUser) return;
        long newPosition = (controller.getDuration() * progress) / this.seekBar.getMax();
        if (currentTimeView != null)
            currentTimeView.setText(PlayerUtils.stringForTime((int) newPosition));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops progress updates and the auto fade-out, so the controls stay put while the user
        // drags.
        seeking = true;
        controller.stopProgress();
        controller.stopFadeOut();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks to the released position before clearing the flag and restarting progress updates,
        // so the next update reflects the new position.
        long newPosition = (controller.getDuration() * seekBar.getProgress()) / this.seekBar.getMax();
        controller.seekTo((int) newPosition);
        seeking = false;
        controller.startProgress();
        controller.startFadeOut();
    }

}
