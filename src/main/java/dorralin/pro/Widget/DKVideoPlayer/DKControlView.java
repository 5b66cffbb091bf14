/*
 * Provides a video-player control overlay on top of GestureVideoController. It builds its child
 * control components, sends taps on its views to one onClick dispatcher, and adjusts views when
 * the base class reports play, screen and lock state changes. Most public methods use view fields
 * that are only filled once setupControls has run through reload or reloadKeepTitle; initView
 * fills the lock button and loading indicator. Generated title, scale and speed buttons share
 * three fixed numeric ids, and their tags carry the chosen index or speed. Holding a single finger
 * down starts a timer that switches to a temporary playback speed, which is undone when the finger
 * lifts.
 */
package dorralin.pro.Widget.DKVideoPlayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.duma.ld.mylibrary.SwitchView;
import com.google.android.flexbox.FlexboxLayout;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import dorralin.pro.R;
import dorralin.pro.Strings;
import dorralin.pro.Widget.DKVideoPlayer.controls.BatteryControl;
import dorralin.pro.Widget.DKVideoPlayer.controls.ControlView;
import dorralin.pro.Widget.DKVideoPlayer.controls.FullScreenBar;
import dorralin.pro.Widget.DKVideoPlayer.controls.ProgressControl;
import dorralin.pro.Widget.DKVideoPlayer.controls.SpeedControl;
import dorralin.pro.Widget.DKVideoPlayer.controls.TitleControl;
import dorralin.pro.Widget.DKVideoPlayer.controls.VolumeControl;
import xyz.doikki.videoplayer.controller.GestureVideoController;
import xyz.doikki.videoplayer.player.VideoView;

public class DKControlView extends GestureVideoController implements View.OnClickListener {

    /**
     * Each label's position in this array is the value passed to setScreenScaleType when its
     * button is tapped, and setupControls reads exactly six entries.
     */
    public static final String[] SCALE_LABELS = {
            Strings.decode(""),
            Strings.decode(""),
            Strings.decode(""),
            Strings.decode(""),
            Strings.decode(""),
            Strings.decode("")
    };
    protected ImageView lockButton;
    protected AVLoadingIndicatorView loadingIndicator;
    private SwitchView switchView;
    private ImageView rotateButton;
    private ImageView forwardButton;
    private ImageView rewindButton;
    private ImageView nextButton;
    private TextView menuButton;
    private TextView titleView;
    /**
     * Written from the current configuration when fullscreen is tapped; keeps its previous value
     * if the orientation is neither landscape nor portrait.
     */
    private boolean isLandscape;
    /**
     * Coordinates from ACTION_DOWN and the latest ACTION_MOVE; onTouch compares them against a 20
     * px slop to decide whether a hold became a drag.
     */
    private float downX;
    private float moveX;
    private float downY;
    private float moveY;
    /**
     * Set by setupControls. When true, the forward, rewind, next and menu buttons are never looked
     * up and stay null, so methods that touch them check this flag first.
     */
    private boolean isCompact;
    private LinearLayout scalePanel;
    private GridLayout menuGrid;
    private OnRotateListener rotateListener;
    private OnNextListener nextListener;
    private OpenItemMenuListener menuItemListener;
    /**
     * Index of the highlighted scale button, matching a SCALE_LABELS position; defaults to 0.
     */
    private int scale = 0;
    /**
     * Speed whose button is drawn white when setupControls builds the speed row; defaults to 1x.
     */
    private float speed = 1f;
    private int titleIndex = 0;
    /**
     * A new Timer is created on every ACTION_DOWN; cancelSpeedTimer stops the current one.
     */
    private Timer speedTimer;
    private LinearLayout titlePanel;
    /**
     * Speed captured when the long-press hint appears; resetSpeedHint restores it.
     */
    private float originalSpeed;
    /**
     * Speed used while a finger is held; read once in the constructor from preferences, defaulting
     * to 3.0.
     */
    private float longPressSpeed;
    /**
     * True from the moment the long-press speed is applied until resetSpeedHint runs. While it is
     * true, finger movement no longer cancels the hold.
     */
    private boolean speedHintShown;
    private TextView titleText;
    private OnTitleSelectListener titleSelectListener;
    private TextView speedHintView;
    /**
     * Only consulted in compact mode, where it makes titleText visible on entering full screen.
     */
    private boolean keepTitleVisible;
    private TextView seekPanelToggle;
    private LinearLayout seekPanel;
    private Button tinyButton;
    private EditText minuteInput;
    private EditText secondInput;
    private OnTinyListener tinyListener;
    /**
     * Last applied seek time. Confirming the seek panel performs a seek only when the typed values
     * differ from these.
     */
    private int seekMinutes;
    private int seekSeconds;
    private OnSeekListener seekListener;
    /**
     * Makes the seek confirm button act once per opening of the seek panel; it is cleared when the
     * panel is opened from the seek label.
     */
    private boolean seekSubmitted;

    public DKControlView(@NonNull Context context) {
        this(context, null);
    }

    public DKControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The long-press speed is read here only once, so a preference change takes effect only in
     * controllers created afterwards.
     */
    public DKControlView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        longPressSpeed = context.getSharedPreferences(
                Strings.decode(""),
                Context.MODE_PRIVATE).getFloat(
                Strings.decode(""), 3.0f);
    }

    /**
     * In compact mode a FullScreenBar supplies the fullscreen and title taps; otherwise a
     * ControlView adds fullscreen, rewind, forward, next and menu buttons. Volume, speed,
     * progress, title and battery components are added in both modes. The method then binds the
     * panels from the inflated layout and generates the speed and scale buttons.
     * setCanChangePosition(!compact) turns off position-seeking gestures in compact mode.
     */
    @SuppressLint("ResourceType")
    private void setupControls(String title, boolean compact) {

        isCompact = compact;
        VolumeControl volumeControl = new VolumeControl(getContext());
        SpeedControl speedControl = new SpeedControl(getContext(), compact);
        ProgressControl progressControl = new ProgressControl(getContext());
        progressControl.init();

        TitleControl titleControl = new TitleControl(getContext());
        titleControl.setTitle(title);
        titleView = titleControl.findViewById(R.id.title);
        addControlComponent(volumeControl, speedControl, progressControl, titleControl);
        if (compact) {
            FullScreenBar fullScreenBar = new FullScreenBar(getContext());
            addControlComponent(fullScreenBar);
            fullScreenBar.findViewById(R.id.fullscreen).setOnClickListener(this);
            titleText = fullScreenBar.findViewById(R.id.title);
            titleText.setOnClickListener(this);

        } else {
            ControlView controlView = new ControlView(getContext());
            addControlComponent(controlView);
            controlView.findViewById(R.id.fullscreen).setOnClickListener(this);

            forwardButton = controlView.findViewById(R.id.fast_forward);
            rewindButton = controlView.findViewById(R.id.fast_rewind);
            nextButton = controlView.findViewById(R.id.next_play);
            menuButton = controlView.findViewById(R.id.open_menu);
            forwardButton.setOnClickListener(this);
            rewindButton.setOnClickListener(this);
            nextButton.setOnClickListener(this);
            menuButton.setOnClickListener(this);

            // When this preference flag is set, ijk_5x5 is collapsed by giving it zero width and
            // height rather than by changing its visibility. The cast requires its parent to be a
            // FrameLayout.
            SharedPreferences sp = getContext().getSharedPreferences(Strings.decode(""), Context.MODE_PRIVATE);
            boolean collapseView = sp.getBoolean(Strings.decode(""), false);
            if (collapseView) {
                View ijk_5x5 = controlView.findViewById(R.id.ijk_5x5);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ijk_5x5.getLayoutParams();
                layoutParams.height = 0;
                layoutParams.width = 0;
                ijk_5x5.setLayoutParams(layoutParams);
            }

        }
        addControlComponent(new BatteryControl(getContext()));

        setCanChangePosition(!compact);

        // These views come from the layout returned by getLayoutId, so they are looked up on the
        // controller itself rather than on a component.
        tinyButton = findViewById(R.id.tiny);
        tinyButton.setOnClickListener(this);

        this.titlePanel = findViewById(R.id.title_panel);
        this.switchView = titleControl.findViewById(R.id.switch_view);
        this.speedHintView = findViewById(R.id.speed_hint);

        this.seekPanel = findViewById(R.id.seek_panel);
        this.minuteInput = findViewById(R.id.minute_input);
        this.secondInput = findViewById(R.id.second_input);
        findViewById(R.id.seek_confirm).setOnClickListener(this);

        if (!compact) {
            findViewById(R.id.speed_label).setVisibility(View.VISIBLE);
            findViewById(R.id.divider).setVisibility(View.VISIBLE);
            FlexboxLayout speedContainer = seekPanel.findViewById(R.id.speed_container);
            // The loop visits 0.75, 1.0, 1.25, 1.5, 1.75, 2.0, 2.25 and 2.5, stopping at 2.75,
            // which makes eight buttons. After the substitutions below they show 0.5, 1.0, 1.25,
            // 1.5, 1.75, 2.0, 2.25 and 3.0. Steps of 0.25 are exact in binary floating point, so
            // the == checks match reliably.
            float speedValue = 0.75f;
            while (speedValue < 2.75f) {
                Button speedButton = new Button(getContext());
                speedButton.setBackgroundColor(Color.parseColor(Strings.decode("")));
                // The first and last slots offer 0.5x and 3x instead of 0.75x and 2.5x
                float displaySpeed = speedValue;
                if (speedValue == 0.75f) {
                    displaySpeed = 0.5f;
                } else if (speedValue == 2.5f) {
                    displaySpeed = 3f;
                }
                speedButton.setText(displaySpeed + Strings.decode(""));
                if (displaySpeed != speed) {
                    speedButton.setTextColor(Color.parseColor(Strings.decode("")));
                } else {
                    speedButton.setTextColor(Color.WHITE);
                }
                // Every speed button shares this id; onClick routes on it and reads the Float tag
                // to learn which speed was chosen.
                speedButton.setId(1212123);
                // The tag holds the displayed speed, not the loop value, so the first slot reports
                // 0.5.
                speedButton.setTag(displaySpeed);
                speedButton.setOnClickListener(this);
                speedContainer.addView(speedButton);
                speedValue += 0.25f;
            }
            seekPanel.findViewById(R.id.placeholder).setVisibility(View.VISIBLE);
        }

        FlexboxLayout scaleContainer = seekPanel.findViewById(R.id.scale_container);
        // Six scale buttons are built in both modes. Each is tagged with its index and shares id
        // 232345 for routing in onClick.
        for (int i = 0; i < 6; i++) {
            String label = SCALE_LABELS[i];
            Button scaleButton = new Button(getContext());
            scaleButton.setBackgroundColor(Color.parseColor(Strings.decode("")));
            scaleButton.setText(label);
            scaleButton.setId(232345);
            scaleButton.setTag(i);
            scaleButton.setOnClickListener(this);
            if (i != scale) {
                scaleButton.setTextColor(Color.parseColor(Strings.decode("")));
            } else {
                scaleButton.setTextColor(Color.WHITE);
            }
            scaleContainer.addView(scaleButton);
        }

        seekPanelToggle = titleControl.findViewById(R.id.seek_label);
        seekPanelToggle.setOnClickListener(this);
        this.scalePanel = findViewById(R.id.scale);
        this.menuGrid = findViewById(R.id.menu);
        this.scalePanel.setOnClickListener(this);
        // The grid starts empty; showScalePanel has the menu listener fill it the first time the
        // panel opens.
        menuGrid.setColumnCount(4);

        rotateButton = findViewById(R.id.rotate);
        rotateButton.setOnClickListener(this);
    }

    /**
     * Puts back the speed captured when the hint appeared, shows that value, and fades the hint
     * out. It is posted to the UI thread by cancelSpeedTimer.
     */
    private void resetSpeedHint() {
        speedHintShown = false;
        mControlWrapper.setSpeed(originalSpeed);
        speedHintView.setText(String.valueOf(originalSpeed));
        speedHintView.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
        speedHintView.setVisibility(View.GONE);
    }

    /**
     * Only in full screen does the lock button follow the controller's visibility, reusing the
     * base class's animation. It is shown only if it was GONE, so an already visible button does
     * not replay the animation.
     */
    @Override
    protected void onVisibilityChanged(boolean isVisible, Animation anim) {
        if (mControlWrapper.isFullScreen()) {
            if (isVisible) {
                if (lockButton.getVisibility() == GONE) {
                    lockButton.setVisibility(VISIBLE);
                    if (anim != null) {
                        lockButton.startAnimation(anim);
                    }
                }
            } else {
                lockButton.setVisibility(GONE);
                if (anim != null) {
                    lockButton.startAnimation(anim);
                }
            }
        }
    }

    /**
     * Returns false without acting when there is no activity or it is finishing.
     */
    @Override
    protected boolean stopFullScreen() {
        if (mActivity == null || mActivity.isFinishing()) return false;
        mControlWrapper.stopFullScreen();
        return true;
    }

    /**
     * Does nothing unless the panel is showing, so the slide-out animation never plays on a hidden
     * panel.
     */
    public void hideScalePanel() {
        if (scalePanel.getVisibility() != GONE) {
            scalePanel.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right));
            scalePanel.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only on VISIBLE views, so an INVISIBLE or GONE view is left unchanged and no fade is
     * played.
     */
    public void hideView(View view) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            view.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the controls with a null title; setTitle can set the text afterwards.
     */
    public void reload(boolean compact) {
        setupControls(null, compact);
    }

    /**
     * The flag is read later, in onPlayerStateChanged, when a compact player enters full screen.
     */
    public void reloadKeepTitle(boolean compact, boolean keepTitle) {
        keepTitleVisible = keepTitle;
        setupControls(null, compact);
    }

    /**
     * Besides the base controls, this fades out the seek panel, the title panel and the tiny
     * button.
     */
    @Override
    public void hide() {
        super.hide();
        hideView(this.seekPanel);
        hideView(this.titlePanel);
        hideView(tinyButton);
    }

    /**
     * Sensor orientation changes are ignored while the controls are locked.
     */
    @Override
    public void onOrientationChanged(int duration) {
        if (isLocked()) {
            return;
        }
        super.onOrientationChanged(duration);
    }

    /**
     * On the first opening the menu listener receives the empty grid to populate. Later openings
     * find children already present and reuse them.
     */
    public void showScalePanel() {
        if (scalePanel.getVisibility() != View.VISIBLE) {
            if (menuGrid.getChildCount() == 0) {
                menuItemListener.onOpenItemMenu(menuGrid);
            }
            scalePanel.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right));
            scalePanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Paints the child at index white and all others grey, then copies its text to titleText and
     * notifies the title listener. If index is out of range, every button turns grey and no
     * callback fires.
     */
    public void selectTitle(int index) {
        ViewGroup channelContainer = this.titlePanel.findViewById(R.id.channel_container);
        for (int i = 0; i < channelContainer.getChildCount(); i++) {
            Button button = (Button) channelContainer.getChildAt(i);
            if (i != index) {
                button.setTextColor(Color.parseColor(Strings.decode("")));
            } else {
                button.setTextColor(Color.WHITE);
                String title = button.getText().toString();
                titleText.setText(title);
                if (titleSelectListener != null) {
                    titleSelectListener.onTitleSelected(title);
                }
            }
        }
    }

    /**
     * Recolors by child position, which equals the scale index because setupControls adds the
     * buttons in order.
     */
    public void selectScale(int scale) {
        FlexboxLayout scaleContainer = seekPanel.findViewById(R.id.scale_container);
        for (int i = 0; i < scaleContainer.getChildCount(); i++) {
            Button button = (Button) scaleContainer.getChildAt(i);
            if (i != scale) {
                button.setTextColor(Color.parseColor(Strings.decode("")));
            } else {
                button.setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * Matches on each button's tag, so only offered speeds can be highlighted. For example,
     * selectSpeed(0.75f) highlights nothing, because that slot carries the tag 0.5.
     */
    public void selectSpeed(float speed) {
        FlexboxLayout speedContainer = seekPanel.findViewById(R.id.speed_container);
        for (int i = 0; i < speedContainer.getChildCount(); i++) {
            Button button = (Button) speedContainer.getChildAt(i);
            if ((float) button.getTag() != speed) {
                button.setTextColor(Color.parseColor(Strings.decode("")));
            } else {
                button.setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * Stops any pending hint task. If the long-press speed is already in effect, it also schedules
     * the restore on the UI thread.
     */
    public void cancelSpeedTimer() {
        speedTimer.cancel();
        if (speedHintShown) {
            speedHintView.post(() -> resetSpeedHint());
        }
    }

    /**
     * Button positions follow the Set's iteration order, so a LinkedHashSet keeps insertion order
     * while a HashSet gives no fixed order. The button at index is highlighted and reported to the
     * listener at once; any previous buttons are removed first.
     */
    @SuppressLint("ResourceType")
    public void setTitles(Set<String> titles, OnTitleSelectListener listener, int index) {
        this.titleSelectListener = listener;
        titleText.setVisibility(VISIBLE);
        ViewGroup channelContainer = this.titlePanel.findViewById(R.id.channel_container);
        channelContainer.removeAllViews();
        int i = 0;
        for (String title : titles) {
            Button button = new Button(getContext());
            button.setBackgroundColor(Color.parseColor(Strings.decode("")));
            button.setText(title);
            button.setId(225588);
            button.setTag(i);
            button.setOnClickListener(this);
            if (i == index) {
                button.setTextColor(Color.WHITE);
                titleText.setText(title);
                listener.onTitleSelected(title);
            } else {
                button.setTextColor(Color.parseColor(Strings.decode("")));
            }
            i++;
            channelContainer.addView(button);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dk_layout_control_view;
    }

    public int getScale() {
        return scale;
    }

    public float getSpeed() {
        return speed;
    }

    public SwitchView getSwitchView() {
        return switchView;
    }

    /**
     * Pre-fills the seek inputs and records the values. Confirming without editing them closes the
     * panel without seeking.
     */
    public void setSeekTime(int minutes, int seconds, OnSeekListener listener) {
        this.seekMinutes = minutes;
        this.seekSeconds = seconds;
        this.seekListener = listener;
        this.minuteInput.setText(String.valueOf(minutes));
        this.secondInput.setText(String.valueOf(seconds));
    }

    /**
     * Has no effect before setupControls, while switchView is still null.
     */
    public void setSwitchClickListener(boolean visible, SwitchView.onClickCheckedListener listener) {
        if (visible && switchView != null) {
            switchView.setVisibility(VISIBLE);
            switchView.setOnClickCheckedListener(listener);
        } else if (!visible && switchView != null) {
            switchView.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only on GONE views; an INVISIBLE view stays as it is.
     */
    public void showView(View view) {
        if (view != null && view.getVisibility() == GONE) {
            view.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
            view.setVisibility(VISIBLE);
        }
    }

    /**
     * User landscape lets the sensor pick either landscape side. Returns false without acting when
     * there is no usable activity.
     */
    protected boolean requestLandscape() {
        if (mActivity == null || mActivity.isFinishing()) return false;
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        mControlWrapper.startFullScreen();
        return true;
    }

    /**
     * Routes by view id: the three numeric ids belong to generated title, scale and speed buttons,
     * and the R.id cases belong to layout and component views.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        long position;
        switch (id) {
            case 225588:
                // The tag is the button's position assigned in setTitles.
                titleIndex = (int) v.getTag();
                selectTitle(titleIndex);
                return;
            case 232345:
                // Choosing a scale also closes the title panel, applies the scale to the player
                // and then recolors the row.
                hideView(this.titlePanel);
                scale = (int) v.getTag();
                mControlWrapper.setScreenScaleType(scale);
                selectScale(scale);
                return;
            case 1212123:
                speed = (float) v.getTag();
                mControlWrapper.setSpeed(speed);
                selectSpeed(speed);
                return;
            case R.id.fullscreen:
                Configuration config = getContext().getResources().getConfiguration();
                if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    isLandscape = true;
                } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    isLandscape = false;
                }
                // Toggles full screen based on the player's current state rather than on
                // isLandscape.
                if (mControlWrapper.isFullScreen()) {
                    stopFullScreen();
                } else {
                    requestLandscape();
                }
                return;
            case R.id.next_play:
                if (nextListener != null) {
                    nextListener.onNextClick();
                }
                return;
            case R.id.open_menu:
                // The controls are hidden before the menu slides in so the two do not overlap.
                hide();
                showScalePanel();
                return;
            case R.id.scale:
                hideScalePanel();
                return;
            case R.id.lock:
                mControlWrapper.toggleLockState();
                return;
            case R.id.rotate:
                rotateListener.onRotate();
                return;
            case R.id.fast_rewind:
                // Steps back 30 s, clamped at the start. For example, 95000 ms goes to 65000, and
                // 12000 ms goes to 0.
                position = mControlWrapper.getCurrentPosition();
                if (position <= 30000) {
                    position = 0;
                } else {
                    position -= 30000;
                }
                mControlWrapper.seekTo(position);
                return;
            case R.id.fast_forward:
                // Compares the remaining time with 30 s. With a duration of 600000 ms and position
                // 580000, 20000 ms remain, so the seek goes to 600000. From position 100000 it
                // goes to 130000.
                position = mControlWrapper.getDuration() - mControlWrapper.getCurrentPosition();
                if (position <= 30000) {
                    position = mControlWrapper.getDuration();
                } else {
                    position = mControlWrapper.getCurrentPosition() + 30000;
                }
                mControlWrapper.seekTo(position);
                return;
            case R.id.title:
                // The seek panel is closed first so that at most one of the two panels is shown.
                hideView(this.seekPanel);
                if (this.titlePanel.getVisibility() == View.VISIBLE) {
                    hideView(this.titlePanel);
                } else {
                    showView(this.titlePanel);
                }
                return;
            case R.id.tiny:
                if (tinyListener != null) {
                    tinyListener.onTinyClick();
                }
                return;
            case R.id.seek_label:
                hide();
                // Clearing the guard lets the confirm button act once for this opening.
                seekSubmitted = false;
                seekPanel.startAnimation(
                        AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right));
                seekPanel.setVisibility(View.VISIBLE);
                return;
            case R.id.seek_confirm:
                // Repeated taps before the panel reopens are ignored.
                if (seekSubmitted) {
                    return;
                }
                seekSubmitted = true;
                String minuteText = minuteInput.getText().toString();
                String secondText = secondInput.getText().toString();
                // An empty field is replaced with a default string before parsing.
                if (TextUtils.isEmpty(minuteText)) {
                    minuteText = Strings.decode("");
                }
                if (TextUtils.isEmpty(secondText)) {
                    secondText = Strings.decode("");
                }
                int minutes = Integer.parseInt(minuteText);
                int seconds = Integer.parseInt(secondText);
                if (minutes != seekMinutes || seconds != seekSeconds) {
                    seekMinutes = minutes;
                    seekSeconds = seconds;
                    // Minutes and seconds become milliseconds; for example, 2 and 30 give (120 +
                    // 30) * 1000 = 150000. The listener is told before the player seeks.
                    int totalMs = (minutes * 60 + seconds) * 1000;
                    if (seekListener != null) {
                        seekListener.onSeek(totalMs);
                    }
                    mControlWrapper.seekTo(totalMs);
                }
                // The panel closes whether or not a seek happened.
                seekPanel.startAnimation(
                        AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right));
                seekPanel.setVisibility(View.GONE);
                return;
        }
    }

    /**
     * Double taps are ignored while the loading indicator is showing. The event is always reported
     * as handled.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (loadingIndicator.getVisibility() == GONE) {
            if (mControlWrapper.isPlaying()) {
                mControlWrapper.pause();
            } else {
                mControlWrapper.togglePlay();
            }
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches with more than one pointer are consumed here and never reach the base gesture
        // handling.
        if (event.getPointerCount() != 1) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                cancelSpeedTimer();
                break;
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX(0);
                downY = event.getY(0);
                // Holding a finger down switches to the long-press speed after a delay
                speedTimer = new Timer();
                speedTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (!isCompact && !mControlWrapper.isLocked()) {
                            speedHintView.post(() -> showSpeedHint());
                        }
                    }

                    private void showSpeedHint() {
                        speedHintShown = true;
                        originalSpeed = mControlWrapper.getSpeed();
                        mControlWrapper.setSpeed(longPressSpeed);
                        speedHintView.setText(String.valueOf(longPressSpeed));
                        speedHintView.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
                        speedHintView.setVisibility(View.VISIBLE);
                    }
                }, 500);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                moveX = event.getX(0);
                moveY = event.getY(0);
                // The slop is in raw pixels. A drag past it before the hint appears cancels the
                // hold; once the hint is shown, moving keeps the fast speed until the finger
                // lifts.
                float slop = 20;
                if ((Math.abs(moveX - downX) > slop || Math.abs(moveY - downY) > slop) && !speedHintShown) {
                    cancelSpeedTimer();
                }
                break;
            default:
                break;
        }
        // Single-pointer events always continue to the base class, so its gestures still run
        // alongside the speed timer.
        return super.onTouch(v, event);
    }

    /**
     * The lock button starts unselected, and its clicks go through onClick's R.id.lock case.
     */
    @Override
    protected void initView() {
        super.initView();
        lockButton = findViewById(R.id.lock);
        lockButton.setSelected(false);
        lockButton.setOnClickListener(this);
        loadingIndicator = findViewById(R.id.loading);
    }

    /**
     * Returns early in compact mode because menuButton is null there. The button appears only when
     * a menu listener is registered.
     */
    public void setOnMenuViewVisible(boolean visible) {
        if (isCompact) return;
        menuButton.setVisibility(visible && menuItemListener != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Registering a listener shows the next button at once, but onPlayerStateChanged hides it
     * again in normal mode.
     */
    public void setOnNextListener(OnNextListener listener) {
        nextListener = listener;
        setOnNextViewVisible(true);
    }

    public void setOnNextViewVisible(boolean visible) {
        if (isCompact) return;
        // Visible only when requested and a listener exists, so passing true without a listener
        // still hides it.
        nextButton.setVisibility((visible && nextListener != null) ? View.VISIBLE : View.GONE);
    }

    public void setOnOpenItemMenuListener(OpenItemMenuListener listener) {
        menuItemListener = listener;
        setOnMenuViewVisible(true);
    }

    public void setOnRotateScreenListener(OnRotateListener listener) {
        rotateListener = listener;
    }

    public void setOnTinyListener(OnTinyListener listener) {
        this.tinyListener = listener;
    }

    /**
     * Only stores the value. It affects button colors only if called before setupControls builds
     * the scale row, and the player's scale is not changed.
     */
    public void setScale(int scale) {
        this.scale = scale;
    }

    /**
     * Only stores the value. It affects which speed button is drawn white only if called before
     * setupControls, and the player's speed is not changed.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * Ignored before setupControls has found the title view.
     */
    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * The tiny button joins the controls only in full screen while unlocked.
     */
    @Override
    public void show() {
        super.show();
        if (!mControlWrapper.isLocked() && mControlWrapper.isFullScreen()) {
            showView(tinyButton);
        }
    }

    /**
     * Locking marks the button selected and hides every control. Unlocking shows the tiny button
     * regardless of screen mode.
     */
    @Override
    protected void onLockStateChanged(boolean isLocked) {
        super.onLockStateChanged(isLocked);
        if (isLocked) {
            lockButton.setSelected(true);
            hide();
        } else {
            lockButton.setSelected(false);
            showView(tinyButton);
        }
    }

    /**
     * IDLE clears the lock selection and then falls through to hide the loading indicator.
     * Completion also hides and deselects the lock button.
     */
    @Override
    protected void onPlayStateChanged(int playState) {
        super.onPlayStateChanged(playState);
        switch (playState) {
            case VideoView.STATE_IDLE:
                lockButton.setSelected(false);
                // falls through
            case VideoView.STATE_ERROR:
            case VideoView.STATE_PREPARED:
            case VideoView.STATE_PLAYING:
            case VideoView.STATE_PAUSED:
            case VideoView.STATE_BUFFERED:
                loadingIndicator.setVisibility(GONE);
                break;
            case VideoView.STATE_PREPARING:
            case VideoView.STATE_BUFFERING:
                loadingIndicator.setVisibility(VISIBLE);
                break;
            case VideoView.STATE_PLAYBACK_COMPLETED:
                loadingIndicator.setVisibility(GONE);
                lockButton.setVisibility(GONE);
                lockButton.setSelected(false);
                break;
            default:
                break;
        }
    }

    /**
     * Normal mode resets to match-parent size, hides the fullscreen-only controls, and closes the
     * panels; the scale panel closes instantly without animation. Full screen restores those
     * controls, and the lock button follows whether the controls are currently showing. On devices
     * with a cutout, the lock button gets 24 dp side margins, plus the cutout height in landscape.
     * Other orientations return without changing the margins.
     */
    @Override
    protected void onPlayerStateChanged(int screenState) {
        super.onPlayerStateChanged(screenState);
        switch (screenState) {
            case VideoView.PLAYER_NORMAL:
                setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                lockButton.setVisibility(GONE);
                if (!isCompact) {
                    setOnNextViewVisible(false);
                    setOnMenuViewVisible(false);
                    rewindButton.setVisibility(GONE);
                    forwardButton.setVisibility(GONE);
                }
                hideView(tinyButton);
                hideView(seekPanel);
                hideView(titlePanel);
                scalePanel.setVisibility(GONE);
                break;
            case VideoView.PLAYER_FULL_SCREEN:
                if (isShowing()) {
                    lockButton.setVisibility(VISIBLE);
                } else {
                    lockButton.setVisibility(GONE);
                }
                if (!isCompact) {
                    setOnNextViewVisible(true);
                    setOnMenuViewVisible(true);
                    rewindButton.setVisibility(VISIBLE);
                    forwardButton.setVisibility(VISIBLE);
                } else if (keepTitleVisible) {
                    titleText.setVisibility(VISIBLE);
                }

                if (mShowing) {
                    showView(tinyButton);
                }

                break;
            default:
                break;
        }
        if (this.mActivity != null && hasCutout()) {
            int orientation = mActivity.getRequestedOrientation();
            int space = xyz.doikki.videoplayer.util.PlayerUtils.dp2px(getContext(), 24.0F);
            int cutoutHeight = getCutoutHeight();
            FrameLayout.LayoutParams layoutParams;
            switch (orientation) {
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                    layoutParams = (FrameLayout.LayoutParams) lockButton.getLayoutParams();
                    space += cutoutHeight;
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                    layoutParams = (FrameLayout.LayoutParams) lockButton.getLayoutParams();
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                    layoutParams = (FrameLayout.LayoutParams) lockButton.getLayoutParams();
                    break;
                default:
                    return;
            }
            layoutParams.setMargins(space, 0, space, 0);
        }
    }

    /**
     * Receives the empty menu grid the first time the scale panel opens.
     */
    public interface OpenItemMenuListener {
        void onOpenItemMenu(GridLayout gridLayout);
    }

    public interface OnRotateListener {
        void onRotate();
    }

    public interface OnNextListener {
        void onNextClick();
    }

    /**
     * Receives the text of the title button that was selected.
     */
    public interface OnTitleSelectListener {
        void onTitleSelected(String title);
    }

    public interface OnTinyListener {
        void onTinyClick();
    }

    /**
     * Receives the target position in milliseconds, before the player seeks to it.
     */
    public interface OnSeekListener {
        void onSeek(int positionMs);
    }
}
