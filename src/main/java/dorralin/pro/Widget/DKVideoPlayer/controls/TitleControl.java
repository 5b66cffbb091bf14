/*
 * Builds a top bar in code with a title, a SwitchView that starts hidden and a label carrying the
 * system preferences icon. The bar shows or hides with the controller's visibility and lock state.
 * Nothing here wires the switch or the label; they get the ids R.id.switch_view and
 * R.id.seek_label so that code holding the bar can find them. The controller passed to attach is
 * not kept.
 */
package dorralin.pro.Widget.DKVideoPlayer.controls;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.duma.ld.mylibrary.SwitchView;

import dorralin.pro.R;
import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;

/**
 * 顶部标题栏：标题、切换开关（switch_view）和打开跳转面板的入口（seek_label）
 */
public class TitleControl extends FrameLayout implements IControlComponent {
    private TextView titleView;

    public TitleControl(@NonNull Context context) {
        super(context);
        setVisibility(GONE);
        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        titleView.setId(R.id.title);
        titleView.setTextColor(Color.WHITE);
        // Width 0 with weight 1 makes the title fill the spare width, pushing the switch and label
        // to the right end.
        titleBar.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Passes a null attribute set, since the view is created in code rather than inflated.
        SwitchView switchView = new SwitchView(context, null);
        switchView.setId(R.id.switch_view);
        switchView.setVisibility(GONE);
        titleBar.addView(switchView);
        TextView seekLabel = new TextView(context);
        seekLabel.setId(R.id.seek_label);
        seekLabel.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_preferences, 0, 0, 0);
        titleBar.addView(seekLabel);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    /**
     * Only the text changes; visibility stays with the controller callbacks.
     */
    public void setTitle(String title) {
        titleView.setText(title);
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
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        // 锁定时隐藏标题栏
        onVisibilityChanged(!isLocked, null);
    }
}
