/*
 * Runs the player screen. initViews reads intent extras and preferences, builds the DKControlView
 * and picks a player factory, and onCreate then either shows the metered-network prompt or calls
 * loadPlayback. From there a URL is played directly through playOrPrompt and playStream, or a page
 * is fetched by WebPageLoader and its onResult supplies the media URL, or resolveStreamUrl
 * replaces the URL and playWithCache plays it through HlsDownloader and LocalFileHandler. Fields
 * such as url, pageUrl, sourceType, headers and the isLocal and fromProjection modes are shared
 * and rewritten by these callbacks, so each path reads whatever the previous step left. Service
 * binders, page results and episode requests travel over the default EventBus, and the render view
 * can move into a draggable overlay window and back.
 */
package dorralin.pro.Activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.duma.ld.mylibrary.SwitchView;
import com.google.android.flexbox.FlexboxLayout;
import com.kc.openset.e_2;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UnknownFormatFlagsException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dorralin.pro.APPAplication;
import dorralin.pro.R;
import dorralin.pro.Strings;
import dorralin.pro.Service.DownloadService;
import dorralin.pro.Service.ProjectionService;
import dorralin.pro.Utils.AdDialogHelper;
import dorralin.pro.Utils.FileUtils;
import dorralin.pro.Utils.HashUtils;
import dorralin.pro.Utils.ImageUtils;
import dorralin.pro.Utils.JniUtil;
import dorralin.pro.Utils.NetworkUtil;
import dorralin.pro.Utils.ScreenUtils;
import dorralin.pro.Widget.DKVideoPlayer.DKControlView;
import dorralin.pro.Widget.DKVideoPlayer.DKPlayerFactory;
import dorralin.pro.Widget.DKVideoPlayer.DKVideoView;
import dorralin.pro.Widget.Dlna.ui.UpnPActivity;
import dorralin.pro.Widget.SwipeView.SwipeForExitLayout;
import dorralin.pro.Widget.projection.ProjectionConnection;
import dorralin.pro.Widget.config.ObjectCallback;
import dorralin.pro.Widget.config.WebCodeManager;
import dorralin.pro.Widget.config.ConfigManager;
import dorralin.pro.Widget.fetch.WidgetLoader;
import dorralin.pro.Widget.download.DownloadRequest;
import dorralin.pro.Widget.download.FetchResult;
import dorralin.pro.Widget.download.WebPageLoader;
import dorralin.pro.Widget.fetch2.ResolveResult;
import dorralin.pro.Widget.fetch2.ResultCallback;
import dorralin.pro.Widget.fetch2.UrlFetcher;
import dorralin.pro.Widget.window.WindowHelper;
import dorralin.pro.colors.ColorTable;
import dorralin.pro.data.Bookmark;
import dorralin.pro.data.Item;
import dorralin.pro.data.ItemStore;
import dorralin.pro.data.ItemStoreV2;
import dorralin.pro.data.ItemV2;
import dorralin.pro.data.SubscriptionDao;
import dorralin.pro.data.Tag;
import dorralin.pro.data.TagDao;
import dorralin.pro.net.DownloadListener;
import dorralin.pro.net.ProxyServer;
import dorralin.pro.download.HlsDownloader;
import dorralin.pro.download.LocalFileHandler;
import dorralin.pro.webview.PageErrorEvent;
import dorralin.pro.webview.PageEvent;
import dorralin.pro.webview.WebLoader;

import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.player.VideoViewManager;

public class PlayerActivity extends BaseActivity implements DownloadListener, dorralin.pro.Widget.download.DownloadListener, VideoView.OnStateChangeListener,
        View.OnClickListener, View.OnLongClickListener, DKControlView.OnTitleSelectListener,
        DKControlView.OnSeekListener, SwitchView.onClickCheckedListener {

    private static final String LOG_TAG = Strings.decode("");
    private SwipeForExitLayout swipeLayout;
    private boolean finishing;
    private boolean isLandscape;
    public DKVideoView videoView;
    private DKControlView controller;
    private SwitchView switchView;
    private LinearLayout contentLayout;
    private LinearLayout loadingView;
    private LinearLayout promptLayout;
    private LinearLayout controlsLayout;
    private LinearLayout listContainer;
    private LinearLayout itemContainer;
    private FlexboxLayout labelContainer;
    private FrameLayout videoContainer;
    private View closeButton;
    private View landscapeControls;
    public TextView titleView;
    private TextView urlView;
    /**
     * url holds the address handed to the player and is overwritten by the local-file lookup,
     * fetchPlayUrl, onResult and resolveStreamUrl. pageUrl keeps the address the page loader works
     * from, and retryPlayback reloads the page only while the two differ.
     */
    public String title,url,pageUrl,episodeName,subTitle,sourceType;
    /**
     * Headers for videoView.setUrl. onResult and switchEpisode replace the map, playStream can
     * rebuild it from header JSON found in the URL and adds a host entry, and both record savers
     * store it as JSON text.
     */
    public Map<String, String> headers;
    /**
     * Start position in milliseconds for PlayProgressManager, and any nonzero value wins over
     * stored history. onClick() copies the current playback position here before a replay, while
     * switchEpisode and initPlayer reset it to 0.
     */
    public long position;
    public int sourceIndex;
    /**
     * Last seek target from onSeek, or the TagDao value stored for this title when featureEnabled
     * is set. It is the fallback start position and goes into the projection JSON, and initPlayer
     * splits it into hour and minute for the controller.
     */
    private int progress;
    /**
     * Intent flag. When set, bindPlayerListeners is not called, and playback completion clears the
     * lock button instead of posting the next-episode event.
     */
    private boolean skipResume;
    /**
     * isLocal and fromProjection are the two intent-driven modes. With either set, progress is not
     * saved, casting, sharing and downloading are refused, and retryPlayback picks different
     * factories.
     */
    private boolean isLocal;
    private boolean fromProjection;
    public String jsonData;
    /**
     * Number of advances made by playNextEpisode. On STATE_ERROR in projection mode the next
     * episode is tried only while this is below episodes.size() - 1.
     */
    private int playlistIndex;
    /**
     * Position of currentEpisode in the key order of episodes. onTitleSelected finds it by
     * counting keys, and playNextEpisode wraps it back to 0.
     */
    private int episodeIndex;
    /**
     * A LinkedHashMap keeps the JSON order, so counting keys gives the same index as the title
     * list handed to the controller.
     */
    private LinkedHashMap<String, EpisodeItem> episodes;
    private boolean autoPlay;
    /**
     * True only after resolveStreamUrl succeeded. Only then is downloadTask paused and resumed
     * along with playback, and resumeOrReplay clears it when plain playback resumes.
     */
    private boolean resolved;
    private String referer;
    private String origin;
    private String extraInfo;
    /**
     * Set on STATE_PLAYING. Once playback has started, retryPlayback reloads the page instead of
     * replaying the same url.
     */
    private boolean needsReload;
    private int theme;
    /**
     * Key in episodes of the selected entry, set only by onTitleSelected. playNextEpisode does
     * nothing while it is empty.
     */
    private String currentEpisode;
    /**
     * Copied from the intent and carried in every item-package EpisodeItem and MenuEvent posted on
     * the bus.
     */
    public String sessionId;
    /**
     * cacheTask serves the file HlsDownloader writes, streamTask is the proxy built for labelled
     * episodes, and downloadTask fills the cache. All three are stopped in onDestroy.
     */
    private LocalFileHandler cacheTask;
    private ProxyServer streamTask;
    private HlsDownloader downloadTask;
    private Intent downloadIntent;
    private WebPageLoader webPageLoader;
    private ConfigManager requestClient;
    private WebLoader webLoader;
    private SubscriptionDao historyDao;
    private TagDao progressDao;
    private UrlFetcher parseTask;
    /**
     * URL chosen in startProjectionService, kept so the projection binder that arrives later over
     * EventBus can send it.
     */
    private String castUrl;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    /**
     * True from the moment projection starts until onResume, so a STATE_PLAYING in between pauses
     * the local player.
     */
    private boolean projecting;
    /**
     * Two preference files opened under different decoded names. prefs supplies the theme index,
     * and settings holds the player, projection and feature flags.
     */
    private SharedPreferences prefs;
    private SharedPreferences settings;


    /**
     * Raw touch coordinates for the overlay gestures. The down positions detect a tap, which needs
     * no movement at all, and the last positions give the drag delta of each event.
     */
    private float lastY;
    private float lastX;
    private float downY;
    private float downX;
    /**
     * Finger distance at the previous pinch event. 0 means no pinch has been measured since the
     * last ACTION_UP.
     */
    private double pinchDistance;
    private boolean pinching;
    /**
     * Speed used while a long press is held on the overlay, read in enterFloatingWindow with a
     * default of 3.0. savedSpeed keeps the speed to restore afterwards.
     */
    private float boostSpeed;
    private float savedSpeed;
    private boolean speedBoosting;
    /**
     * Pending long-press and single-tap timers. A non-null singleTapTimer at ACTION_UP is what
     * marks a double tap.
     */
    private Timer longPressTimer;
    private Timer singleTapTimer;
    private WindowManager.LayoutParams floatParams;
    private WindowManager windowManager;
    private View floatingView;
    /**
     * True while the render view lives in the overlay window. onResume, onPause and playback
     * completion all branch on it.
     */
    private boolean floating;
    /**
     * Container the render view was taken from, so restoreFromFloating can put it back.
     */
    private ViewGroup parentView;
    /**
     * Smaller of the screen width and height. The overlay width is clamped between maxWidth / 2.5
     * and maxWidth.
     */
    private int maxWidth;
    private PlayProgressManager progressManager = new PlayProgressManager();
    /**
     * Set just before the code unchecks switchView itself, so the next onClick() from the switch
     * returns at once instead of replaying.
     */
    private boolean suppressClick = false;
    /**
     * Number of retries made by retryPlayback, which does nothing once this reaches 2.
     */
    private int retryCount;
    /**
     * Kept so onDestroy can stop DownloadService when the binder allows it and no tasks remain.
     */
    private DownloadService.TaskQueue downloadBinder;

    /**
     * Collects every view delivered by loadSuccess. The list is only ever appended to, so each
     * success re-adds all earlier views as well.
     */
    private List<View> adViews = new ArrayList<>();
    private LinearLayout adContainer;
    private e_2 adManager = e_2.u();
    private int adCount;
    /**
     * Read from remote config in initViews. When it is true and the application load did not fail,
     * startProjectionService shows the confirmation dialog instead of projecting.
     */
    private boolean adEnabled;
    /**
     * Starts true and is set false in initViews when two settings flags are both false. It then
     * blocks the next-episode request, the item menu, the tiny window and stream resolution, and
     * initPlayer ignores the stored progress.
     */
    private boolean featureEnabled = true;
    private ProjectionService.ProjectionController projectionBinder;

    /**
     * Resume-position store, keyed by the string title + subTitle + episodeName. A null part adds
     * the text "null" to that key.
     */
    class PlayProgressManager extends xyz.doikki.videoplayer.player.ProgressManager {
        /**
         * Chooses the start position in this order: a nonzero position field, then the history row
         * for the key, then progress. Example: position 0, no row and progress 90000 give 90000;
         * position 15000 gives 15000 without any lookup.
         */
        @Override
        public long getSavedProgress(String url) {
            if (PlayerActivity.this.position != 0) {
                return PlayerActivity.this.position;
            }
            Integer savedPosition = historyDao.findIdByColumn(title + subTitle + episodeName);
            return savedPosition != null ? savedPosition : progress;
        }

        /**
         * Upserts the history row, storing a nonzero position argument and otherwise the position
         * field. An existing row keeps its slot, and a new row gets count() + 1, so 4 rows give
         * slot 5. The long is narrowed to int, so only values up to Integer.MAX_VALUE milliseconds
         * keep their value.
         */
        @Override
        public void saveProgress(String url, long position) {
            Bookmark item = new Bookmark();
            item.setName(title + subTitle + episodeName);
            item.setBookId((int) (position > 0 ? position : PlayerActivity.this.position));
            Integer index = historyDao.findId(title + subTitle + episodeName);
            if (index != null) {
                item.setPosition(index);
                historyDao.update(item);
            } else {
                Integer maxIndex = historyDao.count();
                item.setPosition((maxIndex != null ? maxIndex : 0) + 1);
                historyDao.insert(item);
            }
        }
    }

    /**
     * 记住选择并使用DLNA投屏
     */
    private void rememberChoice(View view) {
        // Writes a true flag into settings before casting over DLNA. startProjectionOrPlay also
        // reads a settings flag to decide whether to go to DLNA without asking.
        SharedPreferences.Editor editor = this.settings.edit();
        editor.putBoolean(Strings.decode(""), true);
        editor.apply();
        castToDlna();
    }

    /**
     * 对话框确认监听器
     */
    private void onConfirmOk(boolean hasMe, DialogInterface dialog, int which) {
        // Positive button of the remember-choice dialog. It writes false to a flag in a preference
        // file opened by name, then starts projection with showDialog set.
        SharedPreferences prefs = this.getSharedPreferences(Strings.decode(""), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(Strings.decode(""), false);
        editor.apply();
        PlayerActivity.this.startProjectionOrPlay(hasMe, true);
    }


    /**
     * 对话框取消按钮监听器
     */
    private void onConfirmCancel(DialogInterface dialog, int which) {
        // Negative button of the resume dialog. It writes the same kind of false flag and then
        // resolves the stream anyway, so both buttons of that dialog end in resolveStreamUrl.
        SharedPreferences prefs = this.getSharedPreferences(Strings.decode(""), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(Strings.decode(""), false);
        editor.apply();
        PlayerActivity.this.resolveStreamUrl();
    }


    /**
     * 对话框取消监听器
     */
    private void onDialogCancel(DialogInterface dialog) {
        // Backing out of the resume dialog unchecks the switch, and suppressClick makes the
        // switch's resulting onClick() return without replaying.
        PlayerActivity.this.suppressClick = true;
        PlayerActivity.this.switchView.setChecked(false);
    }


    /**
     * 重试确认监听器
     */
    private void onRetryConfirmed(DialogInterface dialog, int which) {
        PlayerActivity.this.resolveStreamUrl();
    }


    private void loadAdViews(int width,int height,int count){
        // Reset before the request. loadSuccess later sets it to the size of the latest batch.
        this.adCount=0;
        this.adManager.y(this, width , height, Strings.decode(""),count, new com.kc.openset.f_2() {

            @Override
            public void b(String id, String data) {

            }

            // The c, e and onClose callbacks each remove the view they receive from adContainer.
            // The other callbacks leave the views alone.
            @Override
            public void c(View view, String id, String data) {
                PlayerActivity.this.adContainer.removeView(view);
            }

            @Override
            public void d(View view) {

            }

            @Override
            public void e(View view) {
                PlayerActivity.this.adContainer.removeView(view);
            }

            @Override
            public void loadSuccess(List<View> views) {
                // Views from every successful load pile up in adViews, and the container is
                // emptied and refilled with all of them.
                PlayerActivity.this.adViews.addAll(views);
                PlayerActivity.this.adCount=views.size();
                PlayerActivity.this.adContainer.removeAllViews();
                for(View v:PlayerActivity.this.adViews){
                    // A view that already has a parent cannot be added to another ViewGroup, so
                    // any previous parent is emptied first.
                    if(v.getParent()!=null){
                        ((ViewGroup)(v.getParent())).removeAllViews();
                    }
                    PlayerActivity.this.adContainer.addView(v);
                }
            }

            @Override
            public void onClick(View view) {

            }

            @Override
            public void onClose(View view) {
                PlayerActivity.this.adContainer.removeView(view);
            }

            @Override
            public void onError(String code, String message) {}

            @Override
            public void onShow(View view) {

            }
        });
    }

    /**
     * Order matters here: the render view must leave the window manager before parentView can take
     * it again. It goes back at index 0 with centred match-parent params, the parent gets the same
     * params, and the task is moved to the front together with its home stack.
     */
    private void restoreFromFloating() {
        // 退出悬浮窗：移出悬浮view
        windowManager.removeViewImmediate(floatingView);
        // 将view添加回原父布局中
        floatingView.setLayoutParams(PlayerActivity.this.fullscreenLayoutParams());
        parentView.addView(floatingView, 0);
        parentView.setLayoutParams(PlayerActivity.this.fullscreenLayoutParams());
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Strings.decode(""));
        activityManager.moveTaskToFront(this.getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
        floating = false;
    }

    /**
     * Shows a toast only for an incomplete result, and not once the activity is destroyed.
     * onComplete posts it to the UI thread through videoView.
     */
    private void notifyError(boolean complete) {
        if (!complete) {
            if(!this.isDestroyed())Toast.makeText(PlayerActivity.this, Strings.decode(""), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts an activity for the URI with a decoded action. When nothing can handle it, the
     * exception is swallowed and nothing is shown.
     */
    private void openUri(String url, DialogInterface dialog, int which) {
        try {
            Intent intent = new Intent();
            intent.setAction(Strings.decode(""));
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException ignored) {}
    }

    private void onLayoutClose() {
        // Swipe-to-close goes through exitActivity, so the exit animation and the finishing guard
        // apply.
        PlayerActivity.this.exitActivity();
    }

    private void saveUrlRecord(String url){
        // Updates the ItemStore record whose key is the title: its note becomes the URL, and its
        // url field becomes the headers as JSON text, or an empty string when there are no
        // headers. Without a matching record nothing is written.
        ItemStore dao=new ItemStore(PlayerActivity.this);

        Item item = dao.findByKey(PlayerActivity.this.title);
        if (item != null) {
            item.setNote(url);
            JSONObject header=null;
            if(headers!=null){
                header=new JSONObject(PlayerActivity.this.headers);
            }
            item.setUrl(header!=null?header.toString():"");
            dao.update(item, item.getId());
        }
    }

    private void saveEpisodeRecord(String url){
        // Same update as saveUrlRecord, made against ItemStoreV2.
        ItemStoreV2 dao=new ItemStoreV2(PlayerActivity.this);

        ItemV2 item = dao.findByKey(PlayerActivity.this.title);
        if (item != null) {
            item.setNote(url);
            JSONObject header=null;
            if(headers!=null){
                header=new JSONObject(PlayerActivity.this.headers);
            }
            item.setUrl(header!=null?header.toString():"");
            dao.update(item, item.getId());
        }
    }

    private void enterTinyWindow() {
        if(!featureEnabled){
            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
            return;
        }
        // Because of the &&, below API 23 the permission-screen branch is always taken. From API
        // 23 the overlay opens only when permission is already granted; otherwise the overlay
        // settings screen for this package opens and no overlay is created in this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
            enterFloatingWindow();
        } else {
            final String action = Strings.decode("");
            Intent intent = new Intent(action, Uri.parse(Strings.decode("") + getPackageName()));
            startActivity(intent);
            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
        }
    }

    private void onRotateClick() {
        // Turning off the controller's own orientation handling keeps it from overriding the
        // explicit choice made below.
        controller.setEnableOrientation(false);
        //点击以后根据屏幕方向确定将要切换的方向
        switch (this.getRequestedOrientation()) {
            // Any landscape request becomes portrait, and any portrait request becomes user
            // landscape. Other values, such as unspecified, match no case and change nothing.
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                break;
        }
    }


    /**
     * Ends the long-press boost and restores the speed saved when it began.
     */
    private void resetSpeed() {
        speedBoosting = false;
        videoView.setSpeed(savedSpeed);
    }

    /**
     * Gesture handler for the overlay: one finger drags, two fingers resize, a 500 ms press speeds
     * playback up, a single tap returns to the activity after 300 ms and a double tap toggles play
     * and pause. It returns true for every event, so the view keeps receiving the whole gesture.
     */
    private boolean onFloatTouch(View v, MotionEvent event) {
        // get the touch location
        int touchCount = event.getPointerCount();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // 手指按下，触发长按计时器
                downY = event.getRawY();
                downX = event.getRawX();
                lastY = downY;
                lastX = downX;
                // The speed boost is armed only for streams that are neither local nor from
                // projection.
                if (!isLocal && !fromProjection){
                    longPressTimer = new Timer();
                    longPressTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The TimerTask runs on the timer's own thread, so the speed change is
                            // posted to floatingView to run on the UI thread.
                            floatingView.post(() -> {
                                // 切换到长按加速模式
                                speedBoosting = true;
                                savedSpeed = videoView.getSpeed();
                                videoView.setSpeed(boostSpeed);
                            });
                            // Clearing the field once the timer has fired leaves later movement
                            // nothing to cancel.
                            longPressTimer = null;
                        }
                    }, 500);
                }

                break;
            }

            case MotionEvent.ACTION_MOVE:
                // 处于加速模式下，直接处理
                if (speedBoosting) {
                    // While boosted, movement is swallowed, so the window does not drift under the
                    // held finger.
                    return true;
                }

                // After a pinch, a single remaining finger does not drag until ACTION_UP clears
                // pinching.
                if (touchCount == 1){
                    // 当前正在进行双指缩放
                    if (pinching)
                        return true;
                    // 处在移动模式下，单指移动
                    float y = event.getRawY();
                    float x = event.getRawX();
                    float dy = y - lastY;
                    float dx = x - lastX;
                    // 如果手指发生移动就结束长按计时器
                    if ((dx != 0.0f || dy != 0.0f) && longPressTimer != null) {
                        longPressTimer.cancel();
                        longPressTimer = null;
                    }
                    // 更新悬浮窗位置
                    floatParams.y += dy;
                    // The compound assignment narrows the float sum to int, so the fractional part
                    // of each event's delta is dropped.
                    floatParams.x += dx;
                    windowManager.updateViewLayout(floatingView, floatParams);
                    lastY = y;
                    lastX = x;
                } else if (touchCount == 2) {
                    // 处在调整大小模式下,双指捏合
                    pinching = true;
                    if (longPressTimer != null) {
                        longPressTimer.cancel();
                        longPressTimer = null;
                    }

                    // These pointer coordinates are relative to the view, unlike the raw ones used
                    // for dragging. Only their difference is used.
                    float aY = event.getY(0);
                    float aX = event.getX(0);
                    float bY = event.getY(1);
                    float bX = event.getX(1);
                    double distance = Math.sqrt(Math.abs((aX - bX)*(aX - bX) + (aY - bY)*(aY - bY)));
                    // A zero distance means this is the first two-finger event, which only records
                    // the baseline.
                    if (pinchDistance == 0.0f) {
                        // 更新捏合距离
                        pinchDistance = distance;
                    } else {
                        // 更新大小
                        int nowWidth = (int)Math.round(floatParams.width + (distance - pinchDistance));
                        // The width is clamped between maxWidth / 2.5 and maxWidth, so 432 to 1080
                        // for a maxWidth of 1080. Clamped values reach the window through the
                        // updateViewLayout at ACTION_UP, not here.
                        if (nowWidth < maxWidth/2.5) {
                            floatParams.width = (int)(maxWidth/2.5);
                        } else if (nowWidth > maxWidth){
                            floatParams.width = maxWidth;
                        } else {
                            floatParams.width = nowWidth;
                            windowManager.updateViewLayout(floatingView, floatParams);
                        }
                        // The baseline moves with every event, so each step adds only the latest
                        // change.
                        pinchDistance = distance;
                    }
                }
                return true;

            case MotionEvent.ACTION_OUTSIDE:
                break;

            case MotionEvent.ACTION_UP: {
                // 手指抬起，复位各种模式
                pinching = false;
                pinchDistance = 0.0;
                // Also pushes any width left pending by a clamped pinch.
                windowManager.updateViewLayout(floatingView, floatParams);
                if (longPressTimer != null) {
                    longPressTimer.cancel();
                    longPressTimer = null;
                }

                // Lifting the finger after a boost only restores the speed and skips the tap
                // logic.
                if (speedBoosting) {
                    floatingView.post(() -> {
                        resetSpeed();
                    });
                    return true;
                }

                // Exact comparison: any movement between down and up, even a fraction of a pixel,
                // means the release is not a tap.
                if (downY != event.getRawY() || downX != event.getRawX())
                    break;

                // 检测是否双击
                if (singleTapTimer != null) {
                    // A second tap while the 300 ms timer is pending toggles playback and cancels
                    // the pending return to the activity.
                    if (videoView.isPlaying())
                        videoView.pause();
                    else
                        videoView.start();
                    singleTapTimer.cancel();
                    singleTapTimer = null;
                    break;
                }

                // On a first tap, if no second tap comes within 300 ms, the render view goes back
                // to the activity.
                singleTapTimer = new Timer();
                singleTapTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        singleTapTimer = null;
                        videoView.post(() -> {
                            restoreFromFloating();
                        });
                    }
                }, 300);
                break;
            }
        }
        return true;
    }

    private void postNextRequest(){
        // Posts an item-package EpisodeItem, not the inner class below, carrying the session id,
        // the current episode name and this activity on the default bus. With featureEnabled false
        // only a toast is shown.
        if(featureEnabled)EventBus.getDefault().post(new dorralin.pro.Activity.item.EpisodeItem(PlayerActivity.this.sessionId,PlayerActivity.this.episodeName,PlayerActivity.this));
        else Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
    }

    private void postOpenMenuRequest(GridLayout view){
        // Same gate for the item menu, which posts a MenuEvent carrying the grid view.
        if(featureEnabled)EventBus.getDefault().post(new dorralin.pro.Activity.item.MenuEvent(PlayerActivity.this.sessionId,view,PlayerActivity.this));
        else Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
    }

    private void replayCurrent(){
        // Plays the address served by cacheTask, so playWithCache must have created it first.
        playStream(cacheTask.getRootPath());
    }

    /**
     * Source-label click. Every label in labelContainer is reset to one colour and the clicked one
     * takes palette colour 1 of the theme. Its text is saved in settings, where buildEpisodeList
     * reads a settings string to pick the default label, and the page is loaded with the label's
     * tag as URL prefix.
     */
    public void apiLabelClickEvent(View view) {
        //设置选项颜色
        for (int i = 0; i < labelContainer.getChildCount(); i++) {
            TextView text = labelContainer.getChildAt(i).findViewById(R.id.options_label);
            text.setTextColor(Color.parseColor(Strings.decode("")));
        }
        TextView target= view.findViewById(R.id.options_label);
        target.setTextColor((Integer) ColorTable.palettes[theme][1]);
        SharedPreferences.Editor editor=this.settings.edit();
        editor.putString(Strings.decode(""), target.getText().toString());
        editor.apply();
        //播放视频
        playEpisodeUrl((String) view.getTag());
    }

    /**
     * Episode-picker callback, and title must be a key of episodes. Its position in key order
     * becomes episodeIndex and any running proxy is stopped. A local entry has its page fetched
     * through a fresh WebPageLoader, with the result arriving in onResult, while a direct entry
     * plays through playEntry. urlView's tag then takes the new URL for the open-link dialog.
     */
    @Override
    public void onTitleSelected(String title) {
        currentEpisode = title;
        int index = 0;
        for (String key : episodes.keySet()) {
            if (key.equals(currentEpisode)) {
                this.episodeIndex = index;
                break;
            }
            index++;
        }
        if(streamTask!=null)streamTask.stop();
        //处理任务
        EpisodeItem item = episodes.get(title);
        url = item.getUrl();

        if (item.isLocal()) {
            // 发起请求
            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
            // The item goes into the request so that onResult in projection mode can get it back
            // through getItem() and play it.
            DownloadRequest request = new DownloadRequest(PlayerActivity.this.autoPlay, PlayerActivity.this.title, PlayerActivity.this.subTitle, PlayerActivity.this.episodeName, PlayerActivity.this.url, PlayerActivity.this.referer, PlayerActivity.this.origin, PlayerActivity.this.extraInfo, item, PlayerActivity.this.sourceIndex);
            itemContainer = findViewById(R.id.main_container);
            webPageLoader = new WebPageLoader(this, this, itemContainer, theme);
            webPageLoader.setListener(this);
            webPageLoader.enqueue(request);
            sourceType = Strings.decode("");
            // The player stays hidden while the loader uses the container; onResult shows it
            // again.
            videoView.setVisibility(View.GONE);
        }else{
            sourceType = Strings.decode("");
            playEntry(item);
        }

        urlView.setTag(url);
    }

    /**
     * A labelled entry goes through a ProxyServer built from its url, label and progress, and the
     * player gets the server's origin URL. If start fails with IOException, a toast is shown and
     * nothing plays. An entry without a label plays its URL directly.
     */
    public void playEntry(EpisodeItem item){
        if (item.getLabel()!=null) {
            streamTask = new ProxyServer(item.getUrl(),item.getLabel(),item.getProgress());
            try {
                streamTask.start();
                playStream(streamTask.getOriginUrl());
            } catch (IOException e) {
                e.printStackTrace();
                Strings.decode("");
                Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
            }
        } else {
            playStream(item.getUrl());
        }
    }

    /**
     * Fills listContainer from the page JSON. Only entries whose time field is later than now are
     * shown, each formatted with a decoded pattern, and the first row added gets a bold date. A
     * JSONException stops the loop and keeps the rows added so far.
     */
    public void showDanmakuList(PageEvent event) {
        findViewById(R.id.danmaku_just_title).setVisibility(View.VISIBLE);
        findViewById(R.id.ad_link).setVisibility(View.GONE);
        String data = event.getContent();
        try {
            // Current time in whole seconds: keeping the first 10 digits of a 13-digit millisecond
            // value is the same as dividing by 1000.
            long now = Long.parseLong(String.valueOf(new Date().getTime()).substring(0, 10));
            listContainer.removeAllViews();
            JSONObject json = new JSONObject(data);
            JSONArray array = json.getJSONArray(Strings.decode(""));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                if (Long.parseLong(item.getString(Strings.decode(""))) > now) {
                    View view = getLayoutInflater().inflate(R.layout.item_danmu, listContainer, false);
                    TextView dateLabel = view.findViewById(R.id.danmu_date);
                    TextView contentLabel = view.findViewById(R.id.danmu_content);
                    // The entry's time has a decoded suffix appended before it is read as
                    // milliseconds for Date.
                    long date = Long.parseLong(item.getString(Strings.decode("")) + Strings.decode(""));
                    Date d = new Date(date);
                    dateLabel.setText(new SimpleDateFormat(Strings.decode(""), Locale.getDefault()).format(d));
                    contentLabel.setText(item.getString(Strings.decode("")));
                    listContainer.addView(view);
                    if (listContainer.getChildCount() == 1) {
                        dateLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to another episode of the same title. It releases the player, resets the start
     * position to 0, stores the names, URLs, type and headers, and lets resumeOrReplay choose
     * plain playback or the resolution dialog from the switch state. Grid entries are recoloured
     * so that only the one whose text equals title gets palette colour 1.
     */
    public void switchEpisode(String title, String originalUrl, String resolvedUrl, Map<String, String> headers, String type) {
        videoView.release();
        position = 0;
        episodeName = title;
        url = resolvedUrl;
        pageUrl = originalUrl;
        sourceType = type;
        // && binds tighter than ||. The switch is hidden when the type is neither of the two
        // decoded types, or whenever url starts with the decoded prefix whatever the type;
        // otherwise its click listener is attached.
        if(!sourceType.equals(Strings.decode(""))&&!sourceType.equals(Strings.decode(""))||url.startsWith(Strings.decode(""))) {
                switchView.setVisibility(View.GONE);
        }else{
            controller.setSwitchClickListener(true, this);
        }
        this.headers = headers;
        resumeOrReplay();
        GridLayout menuLayout = findViewById(R.id.container_flex);
        for (int i = 0; i < menuLayout.getChildCount(); i++) {
            TextView childText = menuLayout.getChildAt(i).findViewById(R.id.title_in_grid);
            childText.setBackgroundTintList(ColorStateList.valueOf(childText.getText().toString().equals(title)?(Integer) ColorTable.palettes[theme][1]:Color.GRAY));
        }

        controller.hideScalePanel();
    }

    /**
     * Builds a launcher shortcut that reopens this activity with the same mode flags. It carries
     * either the projection JSON or the title, episode, URL, subtitle and type.
     */
    public void createShortcut() {
        Intent shortcutIntent = new Intent(getApplicationContext(), PlayerActivity.class);
        shortcutIntent.putExtra(Strings.decode(""),sourceType);
        shortcutIntent.putExtra(Strings.decode(""), fromProjection);
        shortcutIntent.putExtra(Strings.decode(""), isLocal);
        if(fromProjection){
            shortcutIntent.putExtra(Strings.decode(""), jsonData);
        } else {
            shortcutIntent.putExtra(Strings.decode(""), title);
            shortcutIntent.putExtra(Strings.decode(""), episodeName);
            shortcutIntent.putExtra(Strings.decode(""), url);
            shortcutIntent.putExtra(Strings.decode(""), subTitle);
            shortcutIntent.putExtra(Strings.decode(""), sourceType);
            shortcutIntent.putExtra(Strings.decode(""), true);
        }

        // From API 26 a pinned shortcut is requested when the launcher supports pinning. Its id
        // and label are title + " " + episodeName, so the same pair gives the same id. Without
        // pinning support nothing happens, though onClick still shows its toast.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            ShortcutManager shortcutManager = (ShortcutManager) getApplicationContext().getSystemService(Strings.decode(""));
            if (shortcutManager.isRequestPinShortcutSupported()) {

                Intent intent = new Intent(getApplicationContext(), PlayerActivity.class);
                // putExtras(Intent) copies the extras of shortcutIntent into the intent the
                // shortcut launches.
                intent.putExtras(shortcutIntent);
                intent.setAction(Strings.decode(""));
                ShortcutInfo pinShortcutInfo =
                        new ShortcutInfo.Builder(getApplicationContext(), title+" "+episodeName).setIcon(Icon.createWithResource(getApplicationContext(),
                                R.drawable.logo)).setShortLabel(title+" "+episodeName)
                                .setIntent(intent)
                                .build();
                PendingIntent shortcutCallbackIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(getApplicationContext(), PlayerActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                shortcutManager.requestPinShortcut(pinShortcutInfo, shortcutCallbackIntent.getIntentSender());
            }
        }else{
            // Below API 26 the shortcut is requested through a broadcast carrying the name, a
            // no-duplicate flag, the icon resource and the launch intent.
            Intent addShortcutIntent = new Intent(Strings.decode(""));
            // 设置快捷方式的标题
            addShortcutIntent.putExtra(Strings.decode(""),title+" "+episodeName);
            // 不允许重复创建
            addShortcutIntent.putExtra(Strings.decode(""), false);
            Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.logo);
            addShortcutIntent.putExtra(Strings.decode(""), icon);
            shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            addShortcutIntent.putExtra(Strings.decode(""), shortcutIntent);
            sendBroadcast(addShortcutIntent);
        }
    }

    /**
     * Moves the player's render view into an overlay window, and is refused while the player is
     * idle. The default width is maxWidth reduced by 0.05 for each whole size from 6 to 14 that
     * the screen diagonal reaches: a diagonal of 6.5 gives 0.95, one below 6 keeps 1.0, and one of
     * 14 or more gives 0.55. After adding the view it starts an activity with a decoded action and
     * category and sets floating.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void enterFloatingWindow() {
        if(videoView.getCurrentPlayState()== VideoView.STATE_IDLE){
            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
            return;
        }

        //初始化加速速度
        SharedPreferences prefs = getSharedPreferences(Strings.decode(""), Context.MODE_PRIVATE);
        boostSpeed = prefs.getFloat(Strings.decode(""),3.0f);
        floatingView = videoView.getRenderView().getView();
        // The render view leaves its parent first, because a view that still has a parent cannot
        // be added to the window manager.
        parentView = (ViewGroup)floatingView.getParent();
        parentView.removeView(floatingView);
        maxWidth = ScreenUtils.getScreenWidth(this);
        int maxHeight = ScreenUtils.getScreenHeight(this);
        // Using the shorter side keeps the overlay no wider than the screen in either orientation.
        if (maxHeight < maxWidth)
            maxWidth = maxHeight;
        double defaultSize = ScreenUtils.getScreenDiagonal(this);
        double defaultScale = 1.0;
        for (int i = 6; i < 15; i++) {
            if (defaultSize < i){
                break;
            }
            defaultScale -= 0.05;
        }

        int defaultWidth = (int)(maxWidth*defaultScale);
        windowManager = (WindowManager) getSystemService(Strings.decode(""));
        floatParams = new WindowManager.LayoutParams();
        // 设置悬浮窗的类型和宽高
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            floatParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            floatParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        else
            floatParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        // The window type follows the API level: application overlay from 26, system alert from
        // 23, toast below that. The height wraps the content, so only the width is set.
        floatParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        floatParams.width = defaultWidth;
        // Not focusable leaves key events to other windows. Watch-outside delivers ACTION_OUTSIDE
        // events, which onFloatTouch ignores.
        floatParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

        // The tag ties the render view back to this activity.
        floatingView.setTag(this);
        floatingView.setOnTouchListener((v, event) -> onFloatTouch(v,event));

        // 将悬浮窗控件添加到WindowManager
        windowManager.addView(floatingView, floatParams);

        Intent intent = new Intent();
        intent.setAction(Strings.decode(""));
        intent.addCategory(Strings.decode(""));
        startActivity(intent);
        floating = true;
    }

    /**
     * Fallback when no configured address exists. If pageUrl does not match one decoded pattern
     * and a second pattern finds a group 1 in it, that group is used to look up the source list;
     * otherwise the page itself is loaded with no prefix.
     */
    public void resolveLocalUrl() {
        if (!pageUrl.matches(Strings.decode(""))) {
            Matcher matches = Pattern.compile(Strings.decode("")).matcher(pageUrl);
            if (matches.find()) {
                loadEpisodesFor(matches.group(1));
                return;
            }
        }

        playEpisodeUrl(null);
    }

    /**
     * Requests a decoded config from ConfigManager and looks up pageUrl as a key. An entry flagged
     * by a decoded boolean is decrypted with the app key, otherwise read as plain text, and the
     * result becomes both pageUrl and url before the page is loaded. A JSONException stops
     * silently; a missing key or a request error goes to resolveLocalUrl.
     */
    public void fetchPlayUrl() {
        //获取配置信息
        requestClient.requestConfig(Strings.decode(""),new ObjectCallback(){
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if(jsonObject.has(pageUrl)){
                    try {
                        JSONObject data = jsonObject.getJSONObject(pageUrl);
                        if (data.optBoolean(Strings.decode(""), false)) {
                            pageUrl = JniUtil.decrypt(APPAplication.appKey, data.getString(Strings.decode("")));
                        } else {
                            pageUrl = data.getString(Strings.decode(""));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    url = pageUrl;
                    playEpisodeUrl(null);
                } else {
                    resolveLocalUrl();
                }
            }

            @Override
            public void onError(String s) {
                resolveLocalUrl();
            }
        });
    }

    public void bindPlayerListeners() {
        // The next and item-menu buttons post bus events. initPlayer wires them only when
        // skipResume is false.
        controller.setOnNextListener(this::postNextRequest);
        controller.setOnOpenItemMenuListener(this::postOpenMenuRequest);
    }

    public void startProjectionOrPlay(boolean hasMe, boolean showDialog) {
        // With a settings flag set, casts over DLNA; otherwise starts the projection service with
        // one of two decoded URLs chosen by hasMe.
        if(settings.getBoolean(Strings.decode(""),false)) {
            castToDlna();
        }else{
            startProjectionService(Strings.decode(hasMe? "" : ""),showDialog);
        }
    }

    public void castToDlna(){
        // DLNA casting is refused for local and projection playback and for one decoded source
        // type. It also needs a positive duration while playing. UpnPActivity receives the title
        // (with subtitle and episode when non-null), the duration and the url.
        if (fromProjection || isLocal) {
            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
            return;
        }
        if (sourceType.equals(Strings.decode(""))){
            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
            return;
        }
        long duration = videoView.getDuration();
        String durationInfo = Strings.decode("") + duration;
        if (duration > 0 && videoView.isPlaying()){
            Intent intent = new Intent(this, UpnPActivity.class);
            intent.putExtra(Strings.decode(""), title+(subTitle==null?"":(" "+subTitle))+(episodeName==null?"":(" "+episodeName)));
            intent.putExtra(Strings.decode(""), duration);
            intent.putExtra(Strings.decode(""),url);
            startActivity(intent);
        } else {
            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
        }
    }

    public void playOrPrompt(String url) {
        // Plays url at once unless all of these hold: neither local nor projection mode,
        // sourceType is one of two decoded types, and a settings flag is true. In that case
        // switchView is checked instead, so the next resumeOrReplay goes to showResumeDialog
        // rather than to plain playback.
        if ((isLocal||fromProjection) || sourceType == null || (!sourceType.equals(Strings.decode("")) && !sourceType.equals(Strings.decode(""))) || !settings.getBoolean(Strings.decode(""), false)) {
            playStream(url);
        } else {
            switchView.setChecked(true);
        }
    }


    public void downloadVideo() {
        // Downloading is refused for URLs with a decoded prefix or substring, in local or
        // projection mode, and for one decoded type. Empty names are then filled with the current
        // time so the task always has names. The service starts with mode 4547670, and the binder
        // handler below accepts only a binder reporting that mode.
        if(url.startsWith(Strings.decode(""))||url.contains(Strings.decode(""))||isLocal||fromProjection||sourceType.equals(Strings.decode(""))) {
            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
            return;
        }

        if(title==null||title.equals("")){
            title=new SimpleDateFormat(Strings.decode(""), Locale.getDefault()).format(new Date());
        }

        if(subTitle==null||subTitle.equals("")){
            subTitle=new SimpleDateFormat(Strings.decode(""),Locale.getDefault()).format(new Date());
        }

        if(episodeName==null||episodeName.equals("")){
            episodeName= new SimpleDateFormat(Strings.decode(""), Locale.getDefault()).format(new Date());
        }

        downloadIntent = new Intent(this, DownloadService.class);
        downloadIntent.putExtra(Strings.decode(""), 4547670);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(downloadIntent);
        else
            startService(downloadIntent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downloadServiceBinderToThisMethod(DownloadService.TaskQueue binder){
        if(binder.getMode()!= 4547670)return;
        binder.addTask(sourceType,true,title,subTitle,episodeName,url,headers,null);
        downloadBinder=binder;
        Toast.makeText(this.getApplication(), Strings.decode(""), Toast.LENGTH_SHORT).show();
    }

    /**
     * castUrl is stored first because the binder handler reads it later. With ads enabled and the
     * application loaded, only the confirmation dialog is shown and no projection starts here.
     * Otherwise projecting is set, and either ProjectionActivity opens with the URL and JSON
     * (showDialog) or ProjectionService starts with mode 1929. A JSONException from building the
     * JSON skips both, after projecting was already set.
     */
    public void startProjectionService(String url,boolean showDialog){
        castUrl=url;
        if(adEnabled && !APPAplication.loadFailed) {
            AdDialogHelper.showConfirmDialog(this,theme, adContainer);
        }else{
            try {
                projecting=true;
                JSONObject param = buildProjectionJson();
                if (showDialog) {
                    Intent intent = new Intent(PlayerActivity.this, ProjectionActivity.class);
                    intent.putExtra(Strings.decode(""), url);
                    intent.putExtra(Strings.decode(""), param.toString());
                    startActivity(intent);
                }else{
                    Intent play=new Intent(this,ProjectionService.class);
                    play.putExtra(Strings.decode(""),1929);
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                        startForegroundService(play);
                    }else {
                        startService(play);
                    }
                }
            } catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void projectionBinderToThisMethod(ProjectionService.ProjectionController binder){
        if(binder.getMode()!= 1929)return;
        projectionBinder=binder;

        binder.connect(this, false, new ProjectionConnection.ConnectCallback() {
            @Override
            public void onConnectionStateChanged(ProjectionConnection.ConnectionState state) {
                switch (state){
                    case unconnected:{
                        Toast.makeText(PlayerActivity.this, Strings.decode(""), Toast.LENGTH_SHORT).show();
                        if(projectionBinder!=null) {
                            projectionBinder.stopService();
                            projectionBinder = null;
                        }
                        break;
                    }
                    default:{
                        break;
                    }
                }
            }
            @Override
            public void onStateUpdated(JSONObject state) {
                Toast.makeText(PlayerActivity.this, Strings.decode(""), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void showMessage(boolean error, String msg) {
                Toast.makeText(PlayerActivity.this, msg+error, Toast.LENGTH_SHORT).show();
            }
        });

        try {
            binder.sendParam(castUrl,buildProjectionJson());
        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * URLs with a decoded prefix cannot be projected. There are three cases. If the service is
     * running and a settings flag is false, projection starts without a dialog. If the service is
     * not running and a flag in a named preference file is true (its default), the remember-choice
     * dialog opens. Anything else projects with the dialog. A long press on the cast button passes
     * hasMe true.
     */
    public void onProjectionRequested(boolean hasMe) {
        if(url.startsWith(Strings.decode(""))){
            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
            return;
        }
        if (ProjectionService.isServiceRunning(this)&&!(settings.getBoolean(Strings.decode(""),true))){
            startProjectionOrPlay(hasMe,false);
        }else if (!ProjectionService.isServiceRunning(this)&& getSharedPreferences(Strings.decode(""), Context.MODE_PRIVATE).getBoolean(Strings.decode(""), true)) {
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_rememeber_choice, null);
            dialogView.findViewById(R.id.rememeber_project).setOnClickListener(v->this.onRememberAndProject(hasMe, v));
            dialogView.findViewById(R.id.rememeber_dlna).setOnClickListener(v->this.rememberChoice(v));

            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(Strings.decode(""));
            dialog.setView(dialogView);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, Strings.decode(""), (dialogInterface, i) -> this.onConfirmOk(hasMe,dialogInterface,i));
            dialog.show();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor((Integer) ColorTable.palettes[theme][1]);
        } else {
            startProjectionOrPlay(hasMe, true);
        }
    }

    /**
     * Writes false to a settings flag. With hasMe, the service starts directly; otherwise the
     * projection dialog opens. Each branch passes its own decoded URL.
     */
    private void onRememberAndProject(boolean hasMe, View view) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(Strings.decode(""), false);
        editor.apply();
        if(hasMe) {
            startProjectionService(Strings.decode(""),false);
        } else {
            startProjectionService(Strings.decode(""),true);
        }
    }


    /**
     * Click dispatcher for the screen's buttons and the source labels, each routed by view id to
     * its handler.
     */
    @Override
    @SuppressLint("NewApi")
    @RequiresApi(api = 25)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ad_link:{
                openAdUrl(v);
                break;
            }
            case R.id.title_url: {
                showOpenLinkDialog((String) v.getTag());
                break;
            }
            case R.id.options_label:
                apiLabelClickEvent(v);
                break;
            case R.id.action_download:
                downloadVideo();
                break;
            case R.id.action_shortcut:{
                createShortcut();
                Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
                break;
            }
            case R.id.ignore_connect_net:
                // meteredPromptEnabled is a static on the application class, so dismissing the
                // prompt once also skips it in later player screens of the same process.
                APPAplication.meteredPromptEnabled = false;
                promptLayout.setVisibility(View.GONE);
                loadPlayback();
                break;
            case R.id.bottom_close_btn:
                exitActivity();
                break;
            case R.id.action_cast:
                onProjectionRequested(false);
                break;
            case R.id.action_share:
                shareVideo();
                break;
            default:
                break;
        }
    }


    /**
     * Advances episodeIndex by one with wrap-around: with 3 episodes, index 2 becomes 3 and wraps
     * to 0. The controller then gets the full title list with that index. currentEpisode is not
     * changed here. playlistIndex counts the advances for the STATE_ERROR check, and nothing
     * happens with no episodes or none selected.
     */
    public void playNextEpisode() {
        if (episodes.isEmpty() || TextUtils.isEmpty(currentEpisode))
            return;
        // 获取下一集序号
        for (String key : episodes.keySet()) {
            // The increment sits inside the &&, so it runs only for the key equal to
            // currentEpisode.
            if (key.equals(currentEpisode) && ++episodeIndex == episodes.size()) {
                episodeIndex = 0;
            }
        }
        Toast.makeText(this,Strings.decode(""),Toast.LENGTH_SHORT).show();
        // 设置控制器
        controller.setTitles(episodes.keySet(), this, episodeIndex);
        playlistIndex++;
    }

    @Override
    public void onDownloadStarted() {
        // The loader's spinner is hidden once its download starts.
        loadingView.setVisibility(View.GONE);
    }


    /**
     * Stores the seek target in progress and upserts a TagDao row keyed by the title alone, not by
     * episode, with new rows placed at count() + 1. Without featureEnabled a toast appears, but
     * the value is still saved.
     */
    @Override
    public void onSeek(int time) {
        if(!featureEnabled)Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
        progress = time;
        Tag item = new Tag();
        item.setLabel(title);
        item.setBookId(time);
        Integer index = progressDao.findId(title);
        if (index != null) {
            item.setPosition(index);
            progressDao.update(item);
        } else {
            Integer maxIndex = progressDao.count();
            item.setPosition((maxIndex != null ? maxIndex : 0) + 1);
            progressDao.insert(item);
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        switch (playerState) {
            // Normal mode shows the details panel and hands orientation back to the user's
            // setting; fullscreen hides the panel.
            case VideoView.PLAYER_NORMAL:{
                contentLayout.setVisibility(View.VISIBLE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                break;
            }
            case VideoView.PLAYER_FULL_SCREEN:{
                contentLayout.setVisibility(View.GONE);
                break;
            }
        }
    }

    @Override
    public void onMessage(String result) {
        // Posting puts the replay on the UI thread whatever thread the callback came from; it
        // replays from cacheTask's root path.
        videoView.post(this::replayCurrent);
    }

    @Override
    public void onUrl(String result) {
        // In projection mode this moves on to the next episode; otherwise the text is shown as a
        // toast.
        if(fromProjection){
            playNextEpisode();
        } else {
            Toast.makeText(this,result,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Page-loader result. The media URL and type replace the current ones, the loader is released,
     * the switch is shown or hidden by the same type rule, the loader container gives way to the
     * player, and the headers are taken over. Projection mode plays the item carried in the
     * request; otherwise playOrPrompt runs and both record stores get the URL.
     */
    @Override
    public void onResult(FetchResult result) {
        if(isDestroyed())return;
        url=result.getMediaUrl();
        webPageLoader.release();
        sourceType = result.getSourceType();
        // Both branches need neither local nor projection mode, so in those modes the switch is
        // left untouched.
        if (!isLocal && !fromProjection && (sourceType.equals(Strings.decode("")) || sourceType.equals(Strings.decode(""))) && !url.startsWith(Strings.decode(""))){
            controller.setSwitchClickListener(true,this);
        } else if (!isLocal && !fromProjection) {
            switchView.setVisibility(View.GONE);
        }
        loadingView.setVisibility(View.GONE);
        itemContainer.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        headers = result.getHeaders();
        if(fromProjection){
            EpisodeItem item = (EpisodeItem) result.getItem();
            item.setUrl(url);
            // Clearing local means a later onTitleSelected for this entry plays it directly
            // instead of fetching the page again.
            item.local=false;
            playEntry(item);
        } else {
            playOrPrompt(url);
            saveEpisodeRecord(url);
            saveUrlRecord(url);
        }
        Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onComplete(boolean complete) {
        videoView.post(()->notifyError(complete));
    }

    @Override
    public void onProgress(float progress) {

    }

    /**
     * Switch-toggle callback. A pending suppressClick is consumed once. Otherwise the current
     * position is saved into position, so getSavedProgress resumes from there, and resumeOrReplay
     * acts on the new switch state.
     */
    @Override
    public void onClick() {
        if (suppressClick) {
            suppressClick = false;
            return;
        }
        if (videoView != null) {
            position = videoView.getCurrentPosition();
        }
        resumeOrReplay();
    }

    @Override
    public void onPlayStateChanged(int playState) {
        switch (playState){
            case VideoView.STATE_ERROR:{
                // 网络不可达时不处理
                if(!NetworkUtil.isNetworkAvailable(this)&&!url.startsWith(Strings.decode("")))break;

                // With 5 episodes, an error moves on only while playlistIndex is below 4; past
                // that, or outside projection mode, retryPlayback takes over.
                if(fromProjection && playlistIndex<this.episodes.size()-1){
                    //如果非最后一集，则进入自动播放下一集
                    playNextEpisode();
                }else {
                    //播放失败，自动重试播放
                    retryPlayback();
                }
                break;
            }
            case VideoView.STATE_PLAYING:{
                // Once playback has started, a later retry reloads the page rather than the same
                // URL.
                needsReload = true;
                // While projection is running, local playback is paused as soon as it starts.
                if (projecting)videoView.pause();
                // The controller's scale and speed are applied every time playback enters the
                // playing state. Speed is skipped for one decoded type.
                videoView.setScreenScaleType(controller.getScale());
                if(!sourceType.equals(Strings.decode("")))
                    videoView.setSpeed(controller.getSpeed());
                // The cache download follows the player only after a successful resolution: it
                // resumes on playing and pauses on pause.
                if(downloadTask!=null&&resolved)downloadTask.resumeDownload();
                break;
            }
            case VideoView.STATE_PAUSED:{
                if(downloadTask!=null&&resolved)downloadTask.pause();
                break;
            }
            case VideoView.STATE_PLAYBACK_COMPLETED:{
                // Completion inside the overlay first returns the render view to the activity.
                if(floating){
                    restoreFromFloating();
                }

                if (!skipResume){
                    //网络不可达
                    if(!NetworkUtil.isNetworkAvailable(this)&&!url.startsWith(Strings.decode(""))){
                        break;
                    }

                    // With skipResume false, completion requests the next episode over the bus,
                    // unless the network is down and the URL lacks the decoded prefix. With
                    // skipResume true only the lock button is cleared.
                    if (featureEnabled) {
                        EventBus.getDefault().post(new dorralin.pro.Activity.item.EpisodeItem(PlayerActivity.this.sessionId,PlayerActivity.this.episodeName,PlayerActivity.this));
                    } else {
                        Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    View childView=controller.findViewById(R.id.lock_screen);
                    if(childView.isSelected()){
                        childView.setSelected(false);
                    }
                }
                break;
            }
        }
    }

    /**
     * Allows at most two retries per screen, each switching to a factory chosen from the type in
     * VideoViewManager's global config. DK goes to Exo for local or projection playback and to the
     * Android player otherwise; Exo goes to Android or DK; Android goes to DK or Exo. Unknown
     * factory types are kept. It then reloads the page if playback had started and url differs
     * from pageUrl, resetting sourceType to a decoded value, and otherwise replays url.
     */
    public void retryPlayback() {
        if (retryCount >= 2) {
            return;
        }
        xyz.doikki.videoplayer.player.PlayerFactory current = VideoViewManager.getConfig().mPlayerFactory;
        xyz.doikki.videoplayer.player.PlayerFactory factory;
        if (current instanceof DKPlayerFactory) {
            if (fromProjection || isLocal) {
                factory = xyz.doikki.videoplayer.exo.ExoMediaPlayerFactory.create();
            } else {
                factory = xyz.doikki.videoplayer.player.AndroidMediaPlayerFactory.create();
            }
            videoView.setPlayerFactory(factory);
        } else if (current instanceof xyz.doikki.videoplayer.exo.ExoMediaPlayerFactory) {
            if (fromProjection || isLocal) {
                factory = xyz.doikki.videoplayer.player.AndroidMediaPlayerFactory.create();
            } else {
                factory = DKPlayerFactory.create();
            }
            videoView.setPlayerFactory(factory);
        } else if (current instanceof xyz.doikki.videoplayer.player.AndroidMediaPlayerFactory) {
            if (!fromProjection && !isLocal) {
                factory = xyz.doikki.videoplayer.exo.ExoMediaPlayerFactory.create();
            } else {
                factory = DKPlayerFactory.create();
            }
            videoView.setPlayerFactory(factory);
        }
        if (needsReload && !url.equals(pageUrl)) {
            sourceType = Strings.decode("");
            loadPlayback();
        } else {
            playOrPrompt(url);
        }
        // Counted after the attempt, so the calls made at counts 0 and 1 run and the third returns
        // at the top.
        retryCount++;
    }

    public ViewGroup.LayoutParams fullscreenLayoutParams() {
        // Centred match-parent FrameLayout params, used when the render view returns from the
        // overlay.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    public void shareVideo (){
        // Refused in projection mode and for one decoded type. Otherwise the url is copied to the
        // clipboard, then a share chooser titled with the app name offers the title, episode and
        // URL as text.
        if(fromProjection){
            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
            return;
        }

        if(sourceType.equals(Strings.decode(""))){
            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
            return;
        }
        ClipboardManager cmb = (ClipboardManager) getSystemService(Strings.decode(""));
        cmb.setPrimaryClip(ClipData.newPlainText(Strings.decode(""), url));

        Toast.makeText(this, Strings.decode(""),Toast.LENGTH_SHORT).show();

        Intent intent = new Intent();
        intent.setAction(Strings.decode(""));
        intent.setType(Strings.decode(""));
        intent.putExtra(Strings.decode(""), Strings.decode("") + title+" "+episodeName+"\n"+url);
        startActivity(Intent.createChooser(intent, getResources().getText(R.string.app_name)));

    }

    public void showOpenLinkDialog(String uri){
        // Asks before leaving the app. The red positive button opens the link through openUri, and
        // the negative button only closes the dialog.
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder=new androidx.appcompat.app.AlertDialog.Builder(PlayerActivity.this);
        dialogBuilder.setTitle(Strings.decode(""));
        dialogBuilder.setMessage(Strings.decode(""));
        dialogBuilder.setPositiveButton(Strings.decode(""), (dialog, which) -> openUri(uri, dialog, which));
        dialogBuilder.setNegativeButton(Strings.decode(""), (dialog, which) -> {});
        androidx.appcompat.app.AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.RED);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor((Integer) ColorTable.palettes[theme][2]);
    }

    public void showResumeDialog(){
        // Shown only while a flag in a named preference file is true (default true); otherwise it
        // goes straight to resolveStreamUrl. Both buttons resolve the stream, and the negative one
        // also writes a false flag. Cancelling unchecks the switch without replaying.
        SharedPreferences prefs = getSharedPreferences(Strings.decode(""), Context.MODE_PRIVATE);
        if(prefs.getBoolean(Strings.decode(""),true)) {
            AlertDialog dialog = new AlertDialog.Builder(PlayerActivity.this).create();
            dialog.setMessage(Strings.decode(""));
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, Strings.decode(""), (dialogInterface, i) -> this.onRetryConfirmed(dialogInterface,i));
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, Strings.decode(""), (dialogInterface, i) -> this.onConfirmCancel(dialogInterface,i));
            dialog.setOnCancelListener(dialogInterface -> this.onDialogCancel(dialogInterface));
            dialog.show();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor((Integer) ColorTable.palettes[theme][1]);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor((Integer) ColorTable.palettes[theme][2]);
        } else {
            resolveStreamUrl();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing projecting lets the next playing state continue. In overlay mode the render
        // view comes back instead of the player being resumed here.
        projecting = false;
        if (floating) {
            restoreFromFloating();
        } else {
            videoView.resume();
        }
    }

    /**
     * 恢复或重播
     */
    public void resumeOrReplay() {
        // A checked switch takes the resolution path through the dialog. An unchecked one plays
        // url plainly: the more panel is shown, resolved is cleared, the download is pointed at
        // url and cancelled, and the cache server is stopped.
        if (switchView.isChecked()) {
            showResumeDialog();
        } else {
            controller.findViewById(R.id.more_panel).setVisibility(View.VISIBLE);
            resolved=false;
            playStream(url);
            if(downloadTask!=null) {
                downloadTask.updateUrl(url);
                downloadTask.cancel();
            }
            if(cacheTask!=null)cacheTask.stop();
        }
    }

    public File cacheFileFor(String url) {
        // The cache file sits in a decoded subdirectory of the external cache, created if missing.
        // Its name is the hash of the URL, so the same URL always maps to the same file for both
        // the downloader and LocalFileHandler.
        File cacheDir = new File(getExternalCacheDir(), Strings.decode(""));
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        String cachePath = Strings.decode("") + HashUtils.hash(url);
        return new File(cacheDir, HashUtils.hash(url));
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Only ordinary streams save their position. When floating the player is not paused, so
        // the overlay keeps playing while the activity is in the background.
        if(fromProjection || isLocal){

        } else {
            progressManager.saveProgress(url, videoView.getCurrentPosition());
        }
        if(!floating)videoView.pause();
    }


    @Override
    public void onBackPressed() {
        // The activity's default back handling runs only when videoView.onBackPressed() returns
        // false.
        if (!videoView.onBackPressed())
            super.onBackPressed();
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Records the orientation and redoes the layout. initViews also calls this directly with
        // the starting configuration. Other orientation values leave isLandscape unchanged.
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                isLandscape = true;
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                isLandscape = false;
                break;
        }
        updateLayoutForOrientation();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The prompt appears only when all of these hold: a settings flag is false, the network is
        // metered, the app-wide prompt is enabled, the type is not one decoded value, and the URL
        // lacks a decoded prefix and substring. Otherwise loading starts at once; the prompt's
        // ignore button calls loadPlayback later.
        super.onCreate(savedInstanceState);
        initViews();
        if (!settings.getBoolean(Strings.decode(""), false) && NetworkUtil.isMeteredNetwork(this)
                && APPAplication.meteredPromptEnabled && !sourceType.equals(Strings.decode(""))
                && !url.startsWith(Strings.decode(""))
                && !url.contains(Strings.decode(""))) {
            promptLayout.setVisibility(View.VISIBLE);
        } else {
            loadPlayback();
        }
    }

    /**
     * 更新布局以适应方向
     */
    public void updateLayoutForOrientation() {
        // The video height is always width / 1.7777777, a 16:9 box. In portrait the video is full
        // width and the close area is 25% of the height, so a 1080 width gives 607. In landscape
        // the width is halved and the close area and video sit side by side, so 2400 becomes 1200
        // and gives 675. Portrait uses the full window only when a decoded intent flag is set.
        int screenHeight = ScreenUtils.getScreenHeight(this);
        int screenWidth = ScreenUtils.getScreenWidth(this);
        ViewGroup.LayoutParams buttonParams = this.closeButton.getLayoutParams();
        ViewGroup.LayoutParams videoParams = this.videoContainer.getLayoutParams();
        if (this.isLandscape) {
            // 横屏布局
            this.contentLayout.setBackgroundResource(R.drawable.gradient_dark);
            this.landscapeControls.setVisibility(View.VISIBLE);
            WindowHelper.applyDefaultWindow(this);
            this.controlsLayout.setOrientation(LinearLayout.HORIZONTAL);

            if (this.controller != null) {
                this.controller.setEnableOrientation(false);
            }

            this.swipeLayout.setDirection(SwipeForExitLayout.Direction.LEFT_RIGHT);
            screenWidth /= 2;
            buttonParams.width = screenWidth;
            buttonParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoParams.width = screenWidth;
        } else {
            // 竖屏布局
            this.contentLayout.setBackgroundResource(R.drawable.bg_top_rounded);
            this.landscapeControls.setVisibility(View.GONE);
            // 根据全屏标志设置窗口
            if (getIntent().getBooleanExtra(Strings.decode(""), false)) {
                WindowHelper.applyFullWindow(this);
            } else {
                WindowHelper.applyDefaultWindow(this);
            }

            this.controlsLayout.setOrientation(LinearLayout.VERTICAL);

            if (this.controller != null) {
                this.controller.setEnableOrientation(true);
            }

            this.swipeLayout.setDirection(SwipeForExitLayout.Direction.TOP_BOTTOM);
            buttonParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            buttonParams.height = (int) (screenHeight * 0.25);
            videoParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        videoParams.height = (int) (screenWidth / 1.7777777);
        this.closeButton.setLayoutParams(buttonParams);
        this.videoContainer.setLayoutParams(videoParams);
    }

    /**
     * 创建投屏操作返回数据
     */
    public JSONObject buildProjectionJson() throws JSONException {
        // The title joins only its non-null parts. putOpt leaves out null values, so url, referer,
        // origin and extraInfo may be missing. The local flag is true in either mode, and progress
        // is the last seek target.
        JSONObject param = new JSONObject();
        param.put(Strings.decode(""), title+(subTitle==null?"":(" "+subTitle))+(episodeName==null?"":(" "+episodeName)));
        param.putOpt(Strings.decode(""), url);
        param.put(Strings.decode(""), sourceType);
        param.put(Strings.decode(""),isLocal||fromProjection);
        param.put(Strings.decode(""), progress);
        param.putOpt(Strings.decode(""), referer);
        param.putOpt(Strings.decode(""), origin);
        param.putOpt(Strings.decode(""), extraInfo);
        param.putOpt(Strings.decode(""), autoPlay);
        return param;
    }

    /**
     * 退出Activity
     */
    public void exitActivity() {
        // finishing makes repeated back presses or swipes start only one exit animation. finish()
        // runs when the animation ends, and the animation is chosen by orientation.
        if(finishing)return;finishing=true;
        //退出动画
        Animation exitAnim= AnimationUtils.loadAnimation(this,(isLandscape?R.anim.activity_bottom_exit:R.anim.activity_bottom_out));
        exitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animIn) {
            }
            @Override
            public void onAnimationEnd(Animation animOut) {
                PlayerActivity.this.finish();
            }
            @Override
            public void onAnimationRepeat(Animation animRepeat) {}
        });
        swipeLayout.startAnimation(exitAnim);
    }
    /**
     * 播放流
     */

    @SuppressLint("")
    private void playStream(String streamUrl) {
        // Check if playing, stop if necessary
        if(videoView.getCurrentPlayState()!=VideoView.STATE_IDLE)videoView.release();
        // Starts playback of streamUrl after releasing any non-idle player and setting both
        // titles. Header JSON and prefixes found in the URL are stripped first, with the JSON
        // turned into headers, and a host header is added when a host can be extracted. Resume
        // positions are tracked only for ordinary streams.
        controller.setTitle(title + " " + episodeName);
        titleView.setText(title + " " + episodeName);
        String subTitle = Strings.decode("") +this.episodeName+ Strings.decode("") +streamUrl;
        // Process stream header
        if (streamUrl.matches(Strings.decode(""))) {
            // When the URL matches a decoded pattern, the group 1 text is removed from it and
            // group 2 is parsed as a JSON object whose pairs replace headers. A malformed group 2
            // is skipped after the URL has already been stripped.
            Matcher matcher = Pattern.compile(Strings.decode("")).matcher(streamUrl);
            if (matcher.find()) {
                // String.replace removes every occurrence of the matched text, not only the
                // matched span.
                streamUrl = streamUrl.replace(matcher.group(1), "");
                try {
                    JSONObject headerJson = new JSONObject(matcher.group(2));
                    headers = new HashMap<>();
                    for (Iterator<String> iterator = headerJson.keys(); iterator.hasNext();) {
                        String key = iterator.next();
                        headers.put(key, headerJson.getString(key));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (streamUrl.startsWith(Strings.decode(""))) {
            // After the decoded prefix check the first five characters are dropped, then up to two
            // more pattern-matched pieces are removed the same way.
            streamUrl = streamUrl.substring(5);
            if (streamUrl.matches(Strings.decode(""))) {
                Matcher matcher = Pattern.compile(Strings.decode("")).matcher(streamUrl);
                if (matcher.find()) {
                    streamUrl = streamUrl.replace(matcher.group(1), "");
                }
            }

            if (streamUrl.matches(Strings.decode(""))) {
                Matcher matcher2 = Pattern.compile(Strings.decode("")).matcher(streamUrl);
                if (matcher2.find()) {
                    streamUrl = streamUrl.replace(matcher2.group(1), "");
                }
            }
        }

        // When a host can be extracted, a header map is created if needed, and the host is added
        // under a decoded key unless that key is already present. Without a host or any headers,
        // the plain setUrl is used.
        String host= WidgetLoader.extractHost(streamUrl);
        if(host!=null){
            if(headers==null) headers=new HashMap<>();
        }
        if(headers!=null) {
            if(host!=null && !headers.containsKey(Strings.decode("")))headers.put(Strings.decode(""),host);
            videoView.setUrl(streamUrl,headers);
        }else{
            videoView.setUrl(streamUrl);
        }

        videoView.setOnStateChangeListener(this);
        if(!isLocal&&!fromProjection) videoView.setProgressManager(progressManager);
        videoView.start();
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        com.kc.openset.g.r().n();
        com.kc.openset.k.w().r();
        adManager.q();

        // downloadBinder is set only after downloadVideo created downloadIntent. The service stops
        // only when the binder allows it and no tasks remain, and a null task list counts as
        // empty.
        if(downloadBinder!=null&&downloadBinder.isStopAllowed() && (downloadBinder.getTaskList()==null || downloadBinder.getTaskList().size()==0)){
            stopService(downloadIntent);
        }
        if(fromProjection || isLocal) {

        } else {
            progressManager.saveProgress(url, videoView.getCurrentPosition());
        }
        videoView.release();
        if(streamTask!=null)streamTask.stop();
        if(cacheTask!=null)cacheTask.stop();
        if(downloadTask!=null){downloadTask.cancel();downloadTask.interrupt();}
        if(webPageLoader!=null)webPageLoader.release();
        if(parseTask!=null)parseTask.interrupt();
        //删除缓存文件
        FileUtils.deleteRecursively(new File(getExternalCacheDir(),Strings.decode("")));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetWebCodeFailure(PageErrorEvent event) {
        if (event.getTag() != this) {
            return;
        }
        Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetWebCodeSuccess(PageEvent event) {
        if (event.getTag() != this) {
            return;
        }
        showDanmakuList(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (controller.isLocked()) {
                Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
                return false;
            }
            if (videoView.isFullScreen()) {
                videoView.stopFullScreen();
            } else {
                exitActivity();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() != R.id.action_cast) {
            return false;
        }
        onProjectionRequested(true);
        return true;
    }

    public void loadPlayback(){
        // In projection mode the controller only receives the episode titles and current index,
        // and no URL is played here. Otherwise a downloaded file for the same names replaces url,
        // unless the URL has a decoded prefix. One decoded type needs a config lookup first, and
        // everything else is played and recorded.
        if(fromProjection){
            controller.setTitles(episodes.keySet(), this, episodeIndex);
        } else {
            //优先匹配本地视频
            String local = null;
            if (!url.startsWith(Strings.decode(""))) {
                local=FileUtils.resolveFilePath(PlayerActivity.this,title,subTitle,episodeName);
            }

            if(local!=null){
                //如果有可用本地视频，直接播放这个视频
                url=local;
                // sourceType becomes the file's suffix, starting at the last decoded separator and
                // including it.
                sourceType=local.substring(local.lastIndexOf(Strings.decode("")));
            }

            if(sourceType.equals(Strings.decode(""))){
                fetchPlayUrl();
            }else{
                playOrPrompt(url);
                saveEpisodeRecord(url);
                saveUrlRecord(url);
            }
        }
    }


    /**
     * Fills the projection-mode fields from jsonData: the title, an empty episode name, an
     * optional page load, and the ordered episode map. A JSONException stops parsing and keeps the
     * entries added so far; if it comes before the map is created, episodes stays null.
     */
    public void parseGroupJson(){
        try {
            JSONObject json = new JSONObject(this.jsonData);
            this.title=json.getString(Strings.decode(""));
            this.episodeName="";

            if(json.has(Strings.decode(""))){
                String url = json.getString(Strings.decode(""));
                SimpleDateFormat sdf=new SimpleDateFormat(Strings.decode(""), Locale.getDefault());
                Date curDate=new Date();
                String time=sdf.format(curDate);
                String key=Strings.decode("")+url+time;
                // The load key is a decoded prefix + url + the current time formatted by a decoded
                // pattern, so the key changes as the clock moves.
                webLoader.load(0, key);
            }

            episodes= new LinkedHashMap<>();
            JSONArray array=new JSONArray(json.getString(Strings.decode("")));
            for(int i=0;i<array.length();i++){
                JSONObject item=array.getJSONObject(i);
                // Each URL is decrypted with the app key when its decoded flag is true, and read
                // as plain text otherwise.
                String url=item.optBoolean(Strings.decode(""),false)?JniUtil.decrypt(APPAplication.appKey,item.getString(Strings.decode(""))):item.getString(Strings.decode(""));
                // An entry counts as local only when the key exists and is true. Label and
                // progress are set only when both keys are present.
                EpisodeItem episodeItem = new EpisodeItem(url,item.has(Strings.decode("")) && item.optBoolean(Strings.decode("")));
                if(item.has(Strings.decode("")) && item.has(Strings.decode(""))){
                    episodeItem.setLabelAndProgress(item.getString(Strings.decode("")),item.getInt(Strings.decode("")));
                }
                // Keyed by episode name. A repeated name replaces the earlier item but keeps the
                // earlier position in iteration order.
                this.episodes.put(item.getString(Strings.decode("")),episodeItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters. Views and both preference files must be ready before the intent fields are
     * read, those fields must be set before initPlayer, and onConfigurationChanged runs last
     * because it uses views assigned just before it. The enter transition is chosen by the current
     * orientation.
     */
    public void initViews(){
        Configuration configuration = getResources().getConfiguration();
        switch(configuration.orientation){
            case Configuration.ORIENTATION_LANDSCAPE:{
                overridePendingTransition(R.anim.activity_bottom_enter,R.anim.activity_bottom_exit);
                break;
            }
            case Configuration.ORIENTATION_PORTRAIT:{
                overridePendingTransition(R.anim.activity_bottom_in,R.anim.activity_bottom_out);
                break;
            }
        }
        setContentView(R.layout.activity_main);
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration imageConfiguration = ImageUtils.createConfiguration(this);
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        imageLoader.init(imageConfiguration);
        EventBus.getDefault().register(this);
        webLoader=new WebLoader(this,this);
        this.contentLayout=findViewById(R.id.main_controls);
        this.loadingView=findViewById(R.id.loading_view);
        this.promptLayout=findViewById(R.id.prompt_layout);
        this.listContainer=findViewById(R.id.danmu_list);
        this.labelContainer=findViewById(R.id.options_flex);
        this.urlView=findViewById(R.id.title_url);
        findViewById(R.id.action_cast).setOnLongClickListener(this);
        this.videoContainer=findViewById(R.id.video_container);
        this.closeButton =findViewById(R.id.bottom_close_btn);this.closeButton.setOnClickListener(this);
        this.controlsLayout=findViewById(R.id.my_ctrl);
        this.landscapeControls=findViewById(R.id.landscape_controls);

        this.prefs = this.getSharedPreferences(Strings.decode(""),Context.MODE_PRIVATE);
        this.settings = this.getSharedPreferences(Strings.decode(""),Context.MODE_PRIVATE);
        // Theme index, used as the row of ColorTable.palettes for every coloured element.
        this.theme = this.prefs.getInt(Strings.decode(""), 0);
        if(!APPAplication.loadFailed) {
            // featureEnabled turns false only when both flags are false, and both default to true.
            if (!(settings.getBoolean(Strings.decode(""), true))
                    && !(settings.getBoolean(Strings.decode(""), true))) featureEnabled = false;
            WebCodeManager.getInstance(this).request(Strings.decode(""), new ObjectCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // The remote config decides adEnabled and, together with a settings flag,
                    // whether ads are shown.
                    PlayerActivity.this.adEnabled = jsonObject.optBoolean(Strings.decode(""));
                    //获取配置后展示广告
                    if (jsonObject.optBoolean(Strings.decode(""))&&settings.getBoolean(Strings.decode(""),true)) {
                        PlayerActivity.this.adContainer = PlayerActivity.this.findViewById(R.id.tail_load_ad);
                        // Posting defers the request, so the container's width is read later
                        // rather than during onCreate. Ads are requested at that width with half
                        // of it as height, one at a time.
                        adContainer.post(this::showAdContainer);
                    }
                }

                private void showAdContainer(){
                    loadAdViews(PlayerActivity.this.adContainer.getWidth(), PlayerActivity.this.adContainer.getWidth()/2, 1);
                }

                @Override
                public void onError(String s) {

                }

            });
        }

        this.requestClient=ConfigManager.getInstance(getApplicationContext());
        historyDao=new SubscriptionDao(this);
        progressDao=new TagDao(this);
        //初始化数据
        Intent intent = getIntent();

        // Each extra is read only when present, so otherwise the field keeps its default.
        if(intent.hasExtra(Strings.decode(""))){
            sourceIndex=intent.getIntExtra(Strings.decode(""),0);
        }

        if (intent.hasExtra(Strings.decode(""))) {
            fromProjection = intent.getBooleanExtra(Strings.decode(""), false);
        }
        if (intent.hasExtra(Strings.decode(""))) {
            isLocal = intent.getBooleanExtra(Strings.decode(""), false);
        }

        if(intent.hasExtra(Strings.decode(""))){
            referer=intent.getStringExtra(Strings.decode(""));
        }

        if(intent.hasExtra(Strings.decode(""))){
            origin=intent.getStringExtra(Strings.decode(""));
        }

        if(intent.hasExtra(Strings.decode(""))){
            extraInfo=intent.getStringExtra(Strings.decode(""));
        }

        if(intent.hasExtra(Strings.decode(""))){
            autoPlay=intent.getBooleanExtra(Strings.decode(""),false);
        }

        if(intent.hasExtra(Strings.decode(""))){
            skipResume=intent.getBooleanExtra(Strings.decode(""),false);
        }

        if(intent.hasExtra(Strings.decode(""))){
            sessionId=intent.getStringExtra(Strings.decode(""));
        }

        // Read unconditionally, so sourceType is null when the extra is missing.
        sourceType = intent.getStringExtra(Strings.decode(""));

        if (fromProjection) {
            jsonData = intent.getStringExtra(Strings.decode(""));
            parseGroupJson();
        } else {
            title = intent.getStringExtra(Strings.decode(""));
            episodeName = intent.getStringExtra(Strings.decode(""));
            url = intent.getStringExtra(Strings.decode(""));
            subTitle = intent.getStringExtra(Strings.decode(""));
            // pageUrl starts out equal to url; later steps may change either.
            pageUrl = url;
            urlView.setTag(pageUrl);
        }
        // initPlayer relies on settings, the mode flags, sourceType and url, all set above.
        initPlayer();
        this.titleView=findViewById(R.id.title_sub);
        this.titleView.setText(title+" "+episodeName);
        this.titleView.setSelected(true);
        this.swipeLayout=findViewById(R.id.container);
        swipeLayout.setOnLayoutCloseListener(this::onLayoutClose);

        onConfigurationChanged(configuration);
    }


    public void initPlayer(){
        // Builds the controller and configures it from settings and the intent modes, restores the
        // saved seek time, attaches the controller to the player view, and swaps the global player
        // factory for the one named in settings when it differs.
        position=0;
        this.controller=new DKControlView(PlayerActivity.this);
        if(isLandscape)
            controller.setEnableOrientation(false);
        else
            controller.setEnableOrientation(this.settings.getBoolean(Strings.decode(""), true));
        // Local and projection playback keep the title bar; ordinary streams get the speed menu,
        // the switch and, unless skipResume is set, the next and menu buttons.
        if(fromProjection||isLocal){
            controller.reloadKeepTitle(true, fromProjection);
        }else {
            controller.reload(false);
            if(!skipResume) {
                bindPlayerListeners();
            }
            float speed=this.settings.getFloat(Strings.decode(""),1.0f);
            controller.setSpeed(speed);
            controller.selectSpeed(speed);
            // switchView is assigned only on this branch, for ordinary streams.
            this.switchView=controller.getSwitchView();
            if ((sourceType.equals(Strings.decode(""))||sourceType.equals(Strings.decode("")))&&!url.startsWith(Strings.decode(""))){
                controller.setSwitchClickListener(true, this);
            }

        }

        String scaleStr=this.settings.getString(Strings.decode(""), Strings.decode(""));
        // The saved scale label is matched against SCALE_LABELS, and its index is applied. With no
        // match the controller keeps its default scale.
        for (int i = 0; i < DKControlView.SCALE_LABELS.length; i++) {
            if (scaleStr.equals(DKControlView.SCALE_LABELS[i])) {
                controller.setScale(i);
                controller.selectScale(i);
            }
        }
        controller.setOnTinyListener(this::enterTinyWindow);
        controller.setOnRotateScreenListener(this::onRotateClick);
        //初始化进度
        Integer progress=progressDao.findIdByColumn(title);
        if(progress!=null&&featureEnabled){
            this.progress=progress;
        }
        SimpleDateFormat sdf1=new SimpleDateFormat(Strings.decode(""), Locale.getDefault());
        SimpleDateFormat sdf2=new SimpleDateFormat(Strings.decode(""),Locale.getDefault());
        // SimpleDateFormat.format given an Integer treats it as milliseconds since the epoch in
        // the default time zone. The two decoded patterns yield digits that are parsed as hour and
        // minute.
        int hour=Integer.parseInt(sdf1.format(this.progress));
        int minute=Integer.parseInt(sdf2.format(this.progress));
        controller.setSeekTime(hour,minute,this);
        //初始化播放器
        this.videoView=findViewById(R.id.player);
        videoView.setVideoController(controller);
        videoView.setVisibility(View.VISIBLE);
        // The player name comes from one of two settings keys, depending on the mode.
        String playerName=(this.fromProjection||this.isLocal)?this.settings.getString(Strings.decode(""),Strings.decode("")):this.settings.getString(Strings.decode(""),Strings.decode(""));
        // The factory is replaced only when the name differs from the global default. An
        // unrecognised name throws UnknownFormatFlagsException, which ends onCreate.
        if(differsFromDefaultPlayer(playerName)) {
            xyz.doikki.videoplayer.player.PlayerFactory factory;
            if (playerName.equals(Strings.decode(""))) {
                factory = DKPlayerFactory.create();
            } else if (playerName.equals(Strings.decode(""))) {
                factory = xyz.doikki.videoplayer.exo.ExoMediaPlayerFactory.create();
            } else if (playerName.equals(Strings.decode(""))) {
                factory = xyz.doikki.videoplayer.player.AndroidMediaPlayerFactory.create();
            } else {
                throw new UnknownFormatFlagsException(Strings.decode(""));
            }
            videoView.setPlayerFactory(factory);
        }
    }

    public boolean differsFromDefaultPlayer(String name){
        // Returns false only when the global factory's class matches the given name; every other
        // combination, including an unknown name, returns true.
        xyz.doikki.videoplayer.player.PlayerFactory factory=VideoViewManager.getConfig().mPlayerFactory;
        if(factory instanceof DKPlayerFactory&& name.equals(Strings.decode("")))return false;
        if(factory instanceof xyz.doikki.videoplayer.exo.ExoMediaPlayerFactory && name.equals(Strings.decode("")))return false;
        if(factory instanceof xyz.doikki.videoplayer.player.AndroidMediaPlayerFactory && name.equals(Strings.decode("")))return false;
        return true;
    }

    /**
      *解析和加载视频URL
      */
    public void resolveStreamUrl() {
        // Resolves url to a playable address in the background. It is refused without
        // featureEnabled or for URLs with a decoded prefix, and in both cases the switch is
        // unchecked with suppressClick set.
        if (!featureEnabled) {
            suppressClick = true;
            switchView.setChecked(false);
            Toast.makeText(PlayerActivity.this, Strings.decode(""), Toast.LENGTH_SHORT).show();
            return;
        }
        if (url.startsWith(Strings.decode(""))) {
            suppressClick = true;
            switchView.setChecked(false);
            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
            return;
        }
        // 如果当前视频正在解析中，则中断解析

        if (parseTask != null) {
            // Any earlier resolution is interrupted so that only the newest one reports.
            parseTask.interrupt();
        }
        parseTask = new UrlFetcher(url,new ResultCallback() {
            /**
             * 解析返回
             */
            @Override
            public void onSuccess(ResolveResult result) {
                // 更新URL并播放视频
                runOnUiThread(()->{
                    // Callbacks move to the UI thread before touching views. Only a decoded MIME
                    // type is accepted: resolved is set, url becomes the resolved address and
                    // cache playback starts with the fetch response. Any other type unchecks the
                    // switch.
                    if(result.getMimeType().equals(Strings.decode(""))){
                        resolved=true;
                        url = result.getUrl();
                        playWithCache(url,result.getResponse());
                        controller.findViewById(R.id.more_panel).setVisibility(View.VISIBLE);
                    }else {
                        suppressClick = true;
                        switchView.setChecked(false);
                        Toast.makeText(PlayerActivity.this, Strings.decode(""), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            /**
             * 解析错误
             */
            @Override
            public void onError(String message) {
                runOnUiThread(()->{
                    // A failed resolution unchecks the switch without triggering a replay and
                    // shows a toast on the application context.
                    suppressClick = true;
                    switchView.setChecked(false);
                    Toast.makeText(getApplication(), Strings.decode(""), Toast.LENGTH_SHORT).show();
                });
            }
        });
        parseTask.start();
    }

    /**
     * 带缓存播放视频
     */
    private void playWithCache(String url,Response response) {
        // Only the two decoded types of ordinary streams go through the cache; everything else
        // plays directly. The downloader starts from the fetch response when there is one and from
        // the URL otherwise, silent and limited by a settings value.
        if ( isLocal|| fromProjection || sourceType==null || !(sourceType.equals(Strings.decode("")) || sourceType.equals(Strings.decode("")))) {
            playStream(url);
            return;
        }
        // 取得缓存参数，默认为4
        int cacheCapacity = settings.getInt(Strings.decode(""), 4);
        // 准备执行下载操作
        if(response==null)
            downloadTask=new HlsDownloader(url,cacheFileFor(url));
        else
            downloadTask=new HlsDownloader(response, cacheFileFor(url));
        // Headers are forwarded only when the map is non-empty.
        if(headers!=null&&headers.size()!=0)downloadTask.setHeaders(headers);
        downloadTask.setLimit(cacheCapacity);
        downloadTask.setSilent(true);
        downloadTask.setListener(this);
        downloadTask.start();

        // LocalFileHandler gets the same file and downloader, so it serves what the downloader
        // writes. This branch does not start the player itself; onMessage does, through
        // replayCurrent.
        cacheTask=new LocalFileHandler(url,cacheFileFor(url), downloadTask);
        try {
            cacheTask.start();
        } catch (IOException e) {
            e.printStackTrace();
            Strings.decode("");
            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
        }
    }

    public void playEpisodeUrl(String prefix) {
        // The load target is prefix + pageUrl, so a null prefix loads pageUrl itself. The player
        // is released and hidden, the container is cleared and shown with the loading view, any
        // previous loader is released, and the new request's result arrives in onResult.
        prefix=prefix==null?"":prefix;
        String targetUrl = prefix+pageUrl;
        urlView.setTag(targetUrl);
        videoView.release();
        videoView.setVisibility(View.GONE);
        itemContainer=findViewById(R.id.main_container);
        itemContainer.removeAllViews();
        itemContainer.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        if(webPageLoader!=null)webPageLoader.release();
        //请求数据
        DownloadRequest request = new DownloadRequest(autoPlay,title,subTitle,episodeName,targetUrl,referer,origin,extraInfo,sourceIndex);
        webPageLoader =new WebPageLoader(this,this,itemContainer,theme);
        webPageLoader.setListener(this);
        webPageLoader.enqueue(request);
    }

    public void loadEpisodesFor(String episodeName) {
        //获取当前的选集信息
        requestClient.requestConfig(Strings.decode(""),new ObjectCallback(){
            @Override
            public void onError(String s) {
                Strings.decode("");
                Strings.decode("");
                playEpisodeUrl(null);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    buildEpisodeList(jsonObject, episodeName);
                } catch (JSONException e) {
                    e.printStackTrace();
                    playEpisodeUrl(null);
                }
            }
        });
    }

    /**
     * Builds one label per config key whose target array contains videoTitle. The label's tag is a
     * URL prefix, decrypted when flagged. The active label is coloured and its page loaded; with
     * no match the page loads without a prefix.
     */
    public void buildEpisodeList(JSONObject config, String videoTitle) throws JSONException {
        labelContainer.removeAllViews();
        findViewById(R.id.options_label_title).setVisibility(View.VISIBLE);
        findViewById(R.id.ad_link).setVisibility(View.GONE);
        // 加载源布局
        LayoutInflater inflater = getLayoutInflater();
        String activeLabel = settings.getString(Strings.decode(""), null);

        Iterator<String> iterator = config.keys();
        View activeView = null;
        while (iterator.hasNext()) {
            String key = iterator.next();
            JSONObject item = config.getJSONObject(key);
            JSONArray targets = item.getJSONArray(Strings.decode(""));
            for (int j = 0; j < targets.length(); j++) {
                // The break adds at most one view per key.
                if (targets.getString(j).equals(videoTitle)) {
                    View sourceView =inflater.inflate(R.layout.item_option, labelContainer, false);

                    // The first match is active unless a later key equals the saved label. With A,
                    // B and C matching and B saved, B wins; with no saved match, A stays.
                    if (activeView == null || key.equals(activeLabel)) {
                        activeView = sourceView;
                    }

                    TextView label = sourceView.findViewById(R.id.options_label);
                    label.setText(key);
                    label.setTextColor(Color.parseColor(Strings.decode("")));
                    sourceView.setTag(item.optBoolean(Strings.decode(""),false)? JniUtil.decrypt(APPAplication.appKey, item.getString(Strings.decode(""))):item.getString(Strings.decode("")));
                    sourceView.setOnClickListener(this);
                    labelContainer.addView(sourceView);
                    break;
                }
            }
        }
        if (activeView != null) {
            ((TextView) activeView.findViewById(R.id.options_label)).setTextColor((Integer) ColorTable.palettes[theme][1]);
            playEpisodeUrl((String) activeView.getTag());
        } else {
            playEpisodeUrl(null);
        }
    }

    public void openAdUrl(View view) {
        // Opens the URL in the view's tag with a decoded action, and shows a toast when no
        // activity can handle it.
        String url=(String)view.getTag();
        try {
            Intent intent = new Intent();
            intent.setAction(Strings.decode(""));
            intent.setData (Uri.parse (url));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inner episode entry. local means the page must be fetched first, and onResult clears it
     * directly. A label with progress makes playEntry go through ProxyServer.
     */
    public class EpisodeItem {
        String label;
        int progress;
        String url;
        boolean local;

        public EpisodeItem(String url, boolean local) {
            this.url = url;
            this.local = local;
        }

        public int getProgress() {
            return progress;
        }

        public String getLabel() {
            return label;
        }

        public String getUrl() {
            return url;
        }

        public boolean isLocal() {
            return local;
        }

        public void setLabelAndProgress(String label, int progress) {
            this.label = label;
            this.progress = progress;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

}
