/*
 * Builds a bottom bar in code with a title that starts hidden and a full-screen button, and shows
 * or hides it with the controller's visibility and lock state. The two views get the ids
 * R.id.title and R.id.fullscreen and no click listener here, so any handling must look them up by
 * id. The controller passed to attach is not kept.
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
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;

/**
 * 小窗模式的底部栏：标题（title，默认隐藏）和全屏按钮（fullscreen）
 */
public class FullScreenBar extends FrameLayout implements IControlComponent {
    private ImageView fullscreenButton;

    public FullScreenBar(@NonNull Context context) {
        super(context);
        setVisibility(GONE);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setId(R.id.title);
        titleView.setTextColor(Color.WHITE);
        titleView.setVisibility(GONE);
        // Width 0 with weight 1 lets the title take the spare width and push the button to the
        // end, but only while the title is visible; while it is gone it takes no room.
        bar.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        fullscreenButton = new ImageView(context);
        fullscreenButton.setId(R.id.fullscreen);
        fullscreenButton.setImageResource(R.drawable.dkplayer_selector_full_screen_button);
        bar.addView(fullscreenButton);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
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
        setVisibility(isVisible ? VISIBLE : GONE);
        if (anim != null) {
            startAnimation(anim);
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        // The button is selected only in full screen, so a selector drawable can show a different
        // icon there; every other player state clears the selection.
        fullscreenButton.setSelected(playerState == VideoView.PLAYER_FULL_SCREEN);
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        // 锁定时隐藏底部栏
        onVisibilityChanged(!isLocked, null);
    }
}
