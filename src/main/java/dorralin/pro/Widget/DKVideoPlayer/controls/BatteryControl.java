/*
 * Overlays the current time and a battery gauge at the top centre of the player, shown only while
 * the controller is both visible and full screen. The battery image follows ACTION_BATTERY_CHANGED
 * broadcasts, which are received only while the view is attached to a window. The time is read
 * once each time the bar is shown and does not tick while it stays visible. attach must run before
 * any visibility or lock callback, since those read controller.
 */
package dorralin.pro.Widget.DKVideoPlayer.controls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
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
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.util.PlayerUtils;

/**
 * 全屏时显示电量和系统时间
 */
public class BatteryControl extends FrameLayout implements IControlComponent {
    protected ControlWrapper controller;
    private ImageView batteryView;
    private TextView timeView;

    /**
     * Converts level and scale to a percent for the image level, e.g. level 45 with scale 50 gives
     * 90. A missing scale extra falls back to 100, so the raw level is used.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            batteryView.setImageLevel(level * 100 / scale);
        }
    };

    public BatteryControl(@NonNull Context context) {
        super(context);
        setVisibility(GONE);
        LinearLayout container = new LinearLayout(context);
        container.setGravity(Gravity.CENTER_VERTICAL);
        timeView = new TextView(context);
        timeView.setTextColor(Color.WHITE);
        container.addView(timeView);
        batteryView = new ImageView(context);
        batteryView.setImageResource(R.drawable.dkplayer_battery_level);
        container.addView(batteryView);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the latest battery state at
        // once instead of waiting for the next change.
        getContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Paired with the registration in onAttachedToWindow; unregistering a receiver that is not
        // registered throws IllegalArgumentException, so attach and detach must stay paired.
        getContext().unregisterReceiver(batteryReceiver);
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
        // 只在全屏时显示
        if (isVisible && controller.isFullScreen()) {
            timeView.setText(PlayerUtils.getCurrentSystemTime());
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
        if (anim != null) {
            startAnimation(anim);
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        // Leaving full screen hides the bar at once; entering full screen does not show it until
        // the next visibility change.
        if (playerState == VideoView.PLAYER_NORMAL) {
            setVisibility(GONE);
        }
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        // Locking hides the bar; unlocking shows it again only if the player is full screen at
        // that moment.
        onVisibilityChanged(!isLocked, null);
    }
}
