/*
 * Runs a full-screen TV player driven by a remote-control server and the D-pad. Its state lives in
 * one JSON object holding a queue array, the current item, and settings such as scale and speed.
 * playItem either opens a web-page loader whose result comes back through onResult, or for some
 * sources resolves the URL with UrlFetcher; some resolved streams go through HlsDownloader and
 * LocalFileHandler before playUrl hands a URL and headers to the video view. Player callbacks play
 * the next queued item when one finishes and retry with another player factory on error. The state
 * is restored from preferences in onCreate and written back in onDestroy through getPlaylist.
 */
package dorralin.pro.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dorralin.pro.R;
import dorralin.pro.Strings;
import dorralin.pro.Utils.FileUtils;
import dorralin.pro.Utils.HashUtils;
import dorralin.pro.Utils.NetworkUtil;
import dorralin.pro.Utils.ScreenUtils;
import dorralin.pro.Widget.DKVideoPlayer.DKPlayerFactory;
import dorralin.pro.Widget.DKVideoPlayer.DKVideoView;
import dorralin.pro.Widget.remote.RemoteControlServer;
import dorralin.pro.Widget.download.DownloadRequest;
import dorralin.pro.Widget.download.FetchResult;
import dorralin.pro.Widget.download.WebPageLoader;
import dorralin.pro.Widget.fetch.WidgetLoader;
import dorralin.pro.Widget.fetch2.ResolveResult;
import dorralin.pro.Widget.fetch2.ResultCallback;
import dorralin.pro.Widget.fetch2.UrlFetcher;
import dorralin.pro.download.HlsDownloader;
import dorralin.pro.download.LocalFileHandler;
import dorralin.pro.net.DownloadListener;

import xyz.doikki.videoplayer.player.AndroidMediaPlayerFactory;
import xyz.doikki.videoplayer.player.PlayerFactory;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.player.VideoViewManager;
import xyz.doikki.videoplayer.exo.ExoMediaPlayerFactory;

/**
 * Acts as listener for the remote-control server, the video view's state changes and both download
 * listener interfaces, so most overridden methods here are callbacks from those components.
 */
public class TvModelActivity extends Activity implements RemoteControlServer.Listener, VideoView.OnStateChangeListener, dorralin.pro.Widget.download.DownloadListener, DownloadListener {

    private static final String logTag = Strings.decode("");

    private DKVideoView videoView;
    private LinearLayout loadingView;
    private LinearLayout listContainer;
    /**
     * Holds all persisted state: the queue array, the current item, screen scale, speed and the
     * boolean written by saveFlag, each under its own key. onCreate replaces it with the parsed
     * preference string; the empty object stays only if that parse fails.
     */
    private JSONObject playlistJson = new JSONObject();
    private RemoteControlServer remoteControlServer;
    private SharedPreferences settingsPrefs;
    private LocalFileHandler segmenter;
    private HlsDownloader downloader;
    /**
     * True only after resolveUrl succeeded; onPlayStateChanged pauses or resumes the downloader
     * only while this is set, and onSwitchSource clears it.
     */
    private boolean parsed;
    private FrameLayout controlsLayout;
    /**
     * Web-page loader for items that need extraction; released before a new one is built, in
     * onResult and in onDestroy.
     */
    private WebPageLoader playerPanel;
    private int screenType;
    private Map<String, String> headers;
    private xyz.doikki.videocontroller.StandardVideoController videoController;
    /**
     * The item being played; null means nothing is playing, and most remote callbacks return early
     * on null.
     */
    private JSONObject currentItem;
    /**
     * Position captured by onFullscreen before a source switch; when non-zero the progress manager
     * returns it ahead of the item's stored progress. playItem resets it to 0, but onSwitchSource
     * goes straight to playUrl, so the value survives a switch.
     */
    private long savedPosition;
    private SharedPreferences prefs;
    /**
     * Holds the value playItem passed to playUrl; retryPlayback compares it with the item's
     * current URL to tell whether the item was rewritten since then.
     */
    private String lastUrl;
    /**
     * Set once playback reaches the playing state; retryPlayback uses it to decide between
     * re-extracting and replaying.
     */
    private boolean fromPlayback;
    private LinearLayout errorLayout;
    private SharedPreferences statePrefs;

    /**
     * Writes two booleans to a preference file, then opens HomeActivity and finishes, so onDestroy
     * runs and persists the state.
     */
    private void goHome(View v) {
        SharedPreferences sp=getSharedPreferences(Strings.decode(""),MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putBoolean(Strings.decode(""), true);
        editor.putBoolean(Strings.decode(""), false);
        editor.apply();
        Intent intent=new Intent(this,HomeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void showError(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Compares the action against three decoded values: the first marks the item and pauses, the
     * second marks it and resumes, the third stops playback and shows the controls. Any other
     * action is ignored, as is every action when nothing is playing.
     */
    @Override
    public void handleKey(String keyAction) {
        if (currentItem == null) return;
        try {
            if (keyAction.equals(Strings.decode(""))) {
                currentItem.putOpt(Strings.decode(""), Strings.decode(""));
                videoView.pause();
            } else if (keyAction.equals(Strings.decode(""))) {
                currentItem.putOpt(Strings.decode(""), Strings.decode(""));
                videoView.resume();
            } else if (keyAction.equals(Strings.decode(""))) {
                videoView.release();
                currentItem = null;
                playlistJson.remove(Strings.decode(""));
                videoView.setVisibility(View.GONE);
                controlsLayout.setVisibility(View.VISIBLE);
            }
        }  catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUrl(String url) {
        Toast.makeText(this, url, Toast.LENGTH_SHORT).show();
    }

    /**
     * Jumps 30 seconds, clamped to the start and to the duration. Example: duration 100000 ms at
     * position 80000, forward: only 20000 remain, so it seeks to 100000; backward from 50000 it
     * seeks to 20000. Does nothing when the player is idle or the item is live.
     */
    @Override
    public void seekBy(boolean forward){
        if(videoView.getCurrentPlayState()==VideoView.STATE_IDLE) return;
        boolean isLive = currentItem.optBoolean(Strings.decode(""), false);
        if (isLive) return;
        long jumpPosition;
        if (forward) {
            if (videoView.getDuration() - videoView.getCurrentPosition() <= 30000) {
                jumpPosition = videoView.getDuration();
            } else {
                jumpPosition = videoView.getCurrentPosition() + 30000;
            }
        } else {
            if (videoView.getCurrentPosition() <= 30000) {
                jumpPosition = 0;
            } else {
                jumpPosition = videoView.getCurrentPosition() - 30000;
            }
        }
        videoView.seekTo(jumpPosition);
    }

    /**
     * Steps the music stream one notch up or down, showing the system volume UI and playing the
     * feedback sound.
     */
    @Override
    public void adjustVolume(boolean up) {
        AudioManager audioManager = (AudioManager) getSystemService(Strings.decode(""));
        int direction = up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER;
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
    }

    @Override
    public void onPlayerStateChanged(int playerState) {

    }

    /**
     * Completion advances the queue; pause records the state, pauses a resolved download and shows
     * the controls; playing reapplies stored settings and resumes the download; errors lead to a
     * retry.
     */
    @Override
    public void onPlayStateChanged(int playState) {
        switch (playState) {
            case VideoView.STATE_PLAYBACK_COMPLETED:
                playNext();
                break;
            case VideoView.STATE_PAUSED:
                try {
                    currentItem.putOpt(Strings.decode(""), Strings.decode(""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (downloader != null && parsed) downloader.pause();
                controlsLayout.setVisibility(View.VISIBLE);
                break;
            case VideoView.STATE_PLAYING:
                // fromPlayback becomes true here, so any later error of this item counts as having
                // played once in retryPlayback.
                if (controlsLayout.getVisibility() == View.VISIBLE) controlsLayout.setVisibility(View.GONE);
                fromPlayback=true;
                remoteControlServer.notifyStateChanged();
                try {
                    currentItem.putOpt(Strings.decode(""), Strings.decode(""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Scale comes from the stored state with optInt, so a missing key gives scale type
                // 0.
                videoView.setScreenScaleType(playlistJson.optInt(Strings.decode("")));
                if (!currentItem.optBoolean(Strings.decode(""))) {
                    String speed = playlistJson.optString(Strings.decode(""), Strings.decode(""));
                    // setSpeed stores the speed as text, for example "1.5", so it is parsed back
                    // to a float here; live items keep the 1.0 that playUrl sets.
                    videoView.setSpeed(Float.parseFloat(speed + Strings.decode("")));
                }
                if (downloader != null && parsed) downloader.resumeDownload();
                break;
            case VideoView.STATE_ERROR:
                // While offline the error is left as it is, so no retry is spent on a missing
                // network.
                if (!NetworkUtil.isNetworkAvailable(this)) return;
                videoView.release();
                retryPlayback();
                break;
        }
    }

    @Override
    public void onProgress(float progress) {

    }

    @Override
    public void onMessage(String message) {
        // The reload is posted through the view so that playUrl runs on the UI thread.
        videoView.post(this::reloadCurrent);
    }

    @Override
    public void onComplete(boolean completed) {
        // Posted to the UI thread; toastIfAlive shows the message only for an unfinished download.
        videoView.post(() -> toastIfAlive(completed));
    }

    @Override
    public void onDownloadStarted() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Skips the toast when the download completed or the activity is already destroyed.
     */
    private void toastIfAlive(boolean completed) {
        if (completed) return;
        if (isDestroyed()) return;
        Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
    }

    /**
     * Plays the local handler's root path as a non-live stream; segmenter must already have been
     * created by playResolved.
     */
    private void reloadCurrent() {
        playUrl(segmenter.getRootPath(), false);
    }

    /**
     * Plays the URL directly when the item is live or its extension is neither of two values.
     * Otherwise it stops any previous downloader and handler, starts a four-thread silent
     * downloader into the URL's cache file, and serves it through a LocalFileHandler. That path
     * reaches the player only later, through onMessage and reloadCurrent.
     */
    private void playResolved(String url, Response response) {
        String extension = currentItem.optString(Strings.decode(""));
        boolean isLive = currentItem.optBoolean(Strings.decode(""));
        boolean direct = isLive || !(extension.equals(Strings.decode("")) || extension.equals(Strings.decode("")));
        if (direct) {
            playUrl(url, isLive);
        } else {
            if (downloader != null) downloader.cancel();
            if (segmenter != null) segmenter.stop();
            // When the resolver returned a response, the downloader is built from that response
            // instead of from the URL.
            if (response == null) downloader = new HlsDownloader(url, getCacheFile(url));
            else downloader = new HlsDownloader(response, getCacheFile(url));
            // Headers are passed on only when a non-empty map exists from an earlier playUrl or
            // onResult.
            if (headers != null && headers.size() != 0) downloader.setHeaders(headers);
            downloader.setThreadCount(4);
            downloader.setSilent(true);
            downloader.setListener(this);
            downloader.start();
            // Handler and downloader share the same cache file, since getCacheFile maps equal URLs
            // to equal names.
            segmenter = new LocalFileHandler(url, getCacheFile(url), downloader);
            try {
                segmenter.start();
            } catch (IOException e) {
                e.printStackTrace();
                String msg = Strings.decode("");
                Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Linear search of the queue by each entry's URL; returns the first match, so with duplicates
     * only the earliest index is found. Returns -1 when there is no queue or no match, and throws
     * if an entry lacks the URL key.
     */
    public int indexOfItem(String targetUrl) throws JSONException {
        JSONArray playlist;
        if (!playlistJson.has(Strings.decode(""))) return -1;
        playlist = playlistJson.getJSONArray(Strings.decode(""));
        for (int i = 0; i < playlist.length(); i++) {
            JSONObject item = playlist.getJSONObject(i);
            String itemUrl = item.getString(Strings.decode(""));
            if (itemUrl.equals(targetUrl)) return i;
        }
        return -1;
    }

    /**
     * Prepares the URL in stages: optional inline headers, prefix stripping, a host header, then
     * the player's URL, state listener and progress manager, and finally start.
     */
    public void playUrl(String url,boolean isLive) {
        videoView.setVisibility(View.VISIBLE);
        if(isLive){
            try {
                // Live streams clear a stored flag, store a fixed speed value and play at 1.0.
                playlistJson.putOpt(Strings.decode(""),false);
                playlistJson.putOpt(Strings.decode(""),Strings.decode(""));
                videoView.setSpeed(1.0f);
            }  catch (JSONException e) {
                e.printStackTrace();
            }
            // 解析url
        }

        // When the URL matches, group 1 is removed from the URL text and group 2 is parsed as a
        // JSON object of headers that replaces the map. If group 2 is not valid JSON, the previous
        // headers are kept.
        if (url.matches(Strings.decode(""))) {
            Pattern pattern = Pattern.compile(Strings.decode(""));
            Matcher matcher = pattern.matcher(url);
            if(matcher.find()){
                url = url.replace(matcher.group(1),"");
                try {
                    JSONObject headersJson = new JSONObject(matcher.group(2));
                    headers = new HashMap<>();
                    Iterator<String> keys = headersJson.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        headers.put(key,headersJson.getString(key));
                    }
                }  catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (url.startsWith(Strings.decode(""))) {
            // Drops the first five characters once the prefix check passed, then removes up to two
            // more matched sections.
            url = url.substring(5);
            if (url.matches(Strings.decode(""))) {
                Pattern pattern = Pattern.compile(Strings.decode(""));
                Matcher matcher = pattern.matcher(url);
                if(matcher.find()){
                    url = url.replace(matcher.group(1),"");
                }
            }
            if (url.matches(Strings.decode(""))) {
                Pattern pattern = Pattern.compile(Strings.decode(""));
                Matcher matcher = pattern.matcher(url);
                if(matcher.find()){
                    url = url.replace(matcher.group(1),"");
                }
            }
        }

        // headers is a field kept between calls and replaced only here and in onResult. The host
        // goes in only when that key is absent, so a host sent with the URL takes precedence.
        String host = WidgetLoader.extractHost(url);
        if(host!=null && headers==null ) headers = new HashMap<>();
        if (headers!=null) {
            if(host!=null && !headers.containsKey(Strings.decode(""))) headers.put(Strings.decode(""),host);
            videoView.setUrl(url, headers);
        }else{
            videoView.setUrl(url);
        }
        videoView.setOnStateChangeListener(this);

        if(!isLive){
            // Live streams get no progress manager. For others, resume order is savedPosition if
            // non-zero, then the item's stored progress, then 0. Saved progress is written into
            // the item, which getPlaylist later persists.
            videoView.setProgressManager(new xyz.doikki.videoplayer.player.ProgressManager(){
                @Override
                public long getSavedProgress(String url) {
                    if(savedPosition!=0) return savedPosition;
                    if(currentItem==null) return 0;
                    return currentItem.optLong(Strings.decode(""));
                }

                @Override
                public void saveProgress(String url, long progress) {
                    try {
                        currentItem.putOpt(Strings.decode(""), progress);
                    }  catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        videoView.start();
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Returns a file in a subfolder of the external cache, created on demand and named by a short
     * hash of the URL, so the same URL always maps to the same file. onDestroy deletes a cache
     * subfolder recursively.
     */
    public File getCacheFile(String url) {
        File cacheRoot = new File(getExternalCacheDir(), Strings.decode(""));
        if (!cacheRoot.exists()) cacheRoot.mkdirs();
        String cacheName = Strings.decode("") + HashUtils.shortHash(url);
        return new File(cacheRoot, HashUtils.shortHash(url));
    }

    /**
     * Must run before anything that reads preferences or views; onCreate calls it first. The
     * screen type read here, 0 by default, is passed to every WebPageLoader.
     */
    public void initViews() {
        prefs = getSharedPreferences(Strings.decode(""), MODE_PRIVATE);
        screenType = prefs.getInt(Strings.decode(""), 0);

        settingsPrefs = getSharedPreferences(Strings.decode(""), MODE_PRIVATE);
        statePrefs = getSharedPreferences(Strings.decode(""), MODE_PRIVATE);

        videoView = findViewById(R.id.video_view);
        loadingView = findViewById(R.id.loading_msg);
        listContainer=findViewById(R.id.playerPanel);
        controlsLayout = findViewById(R.id.controlsLayout);
        errorLayout=findViewById(R.id.errorGroup);
        View backBtn=findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this::goHome);
    }

    /**
     * Stops the current item and takes the first queued entry whose URL differs from a skipped
     * value. Example: with three entries whose first URL equals that value, index 1 is removed and
     * played and index 0 stays. If there is no queue or no entry qualifies, the remote is notified
     * and the controls are shown.
     */
    public void playNext() {
        videoView.release();
        currentItem = null;
        JSONArray playlist = playlistJson.optJSONArray(Strings.decode(""));
        if (playlist != null && playlist.length()>0) {
            JSONObject nextObj = null;
            int index = 0;
            for (index = 0; index < playlist.length(); index++) {
                JSONObject next =playlist.optJSONObject(index);
                String nextUrl = next.optString(Strings.decode(""));
                if(!nextUrl.equals(Strings.decode(""))) {
                    nextObj=next;
                    break;
                }
            }
            if(nextObj!=null) {
                // Resets the retry counter and picks the factory by the entry's live flag before
                // playing.
                switchPlayerFactory(nextObj.optBoolean(Strings.decode("")));
                playlist.remove(index);
                playItem(nextObj);
                return;
            }
        }else{
            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
        }

        remoteControlServer.notifyStateChanged();
        videoView.setVisibility(View.GONE);
        controlsLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Removes the entry at the index and stores the array back; throws when the state has no
     * queue.
     */
    public void removeFromPlaylist(int index) throws JSONException {
        JSONArray playlist = playlistJson.getJSONArray(Strings.decode(""));
        playlist.remove(index);
        playlistJson.putOpt(Strings.decode(""),playlist);
    }

    /**
     * Live items use DKPlayerFactory and others ExoMediaPlayerFactory. The early return compares
     * against the factory in VideoViewManager's global config. The retry counter is reset either
     * way, so each new item gets two fresh retries.
     */
    public void switchPlayerFactory(boolean isLive) {
        retryCount=0;
        if(isLive){
            if(VideoViewManager.getConfig().mPlayerFactory instanceof DKPlayerFactory){
                return;
            }
            videoView.setPlayerFactory(DKPlayerFactory.create());
        }else {
            if(VideoViewManager.getConfig().mPlayerFactory instanceof ExoMediaPlayerFactory){
                return;
            }
            videoView.setPlayerFactory(ExoMediaPlayerFactory.create());
        }
    }

    /**
     * Live requests go through resolveUrl. Otherwise the flag is cleared, the controller's loading
     * view shown, and the item's URL played directly before any downloader cache and handler are
     * discarded.
     */
    public void onSwitchSource(boolean isLive){
        if (videoView.getCurrentPlayState() != VideoView.STATE_IDLE) videoView.release();
        if (isLive) {
            resolveUrl();
        } else {
            saveFlag(false);
            View msg = videoController.findViewById(R.id.loading);
            msg.setVisibility(View.VISIBLE);
            parsed = false;
            String url = currentItem.optString(Strings.decode(""));
            playUrl(url, currentItem.optBoolean(Strings.decode("")));
            if (downloader != null) {
                downloader.clearCache(url);
                downloader.cancel();
            }
            if (segmenter != null) {
                segmenter.stop();
            }
        }
    }

    /**
     * Appends without deduplication and creates the queue when missing; callers such as
     * onItemAdded and retryPlayback remove an earlier copy first. A null item is ignored.
     */
    public void addToPlaylist(JSONObject item) throws JSONException {
        if(item==null) return;

        JSONArray playlist;
        if(playlistJson.has(Strings.decode(""))){
            playlist = playlistJson.getJSONArray(Strings.decode(""));
        }else{
            playlist=new JSONArray();
        }
        playlist.put(item);
        playlistJson.putOpt(Strings.decode(""),playlist);
    }

    /**
     * Shows a QR code holding a flag, the local IP, the server port and the device name, sized to
     * half the screen height with the app icon as logo. If the IP lacks the expected prefix, it
     * reports a failure and shows the error layout instead. onCreate calls it after initViews,
     * which onPlayFailed needs.
     */
    public void showQrCode(){
        try {
            String ip= NetworkUtil.getLocalIpAddress();
            if(!ip.startsWith(Strings.decode(""))){
                onPlayFailed(Strings.decode(""));
                errorLayout.setVisibility(View.VISIBLE);
                return;
            }
            String deviceName= Build.MANUFACTURER + " " + Build.MODEL;

            JSONObject qrJson=new JSONObject();
            qrJson.put(Strings.decode(""),true);
            qrJson.put(Strings.decode(""),ip);
            qrJson.put(Strings.decode(""),RemoteControlServer.PORT);
            qrJson.put(Strings.decode(""),deviceName);

            int qrSize=ScreenUtils.getScreenHeight(this)/2;
            final Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            Bitmap bm = com.yzq.zxinglibrary.encode.CodeCreator.createQRCode(qrJson.toString(), qrSize, qrSize,logo);

            ImageView qrImage=findViewById(R.id.qrImage);
            qrImage.setImageBitmap(bm);
        }  catch (SocketException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the boolean under one key of the state; resolveUrl sets it true and onError and
     * onSwitchSource set it false.
     */
    public void saveFlag(boolean flag){
        try {
            playlistJson.putOpt(Strings.decode(""),flag);
        }  catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops video, clears and shows the panel with the loading message, and queues a request built
     * from the item's fields for a new WebPageLoader. This activity is its listener; onResult
     * replays the item with the extracted media URL.
     */
    public void showDetail(JSONObject item) {
        videoView.release();
        videoView.setVisibility(View.GONE);

        listContainer = findViewById(R.id.playerPanel);
        listContainer.removeAllViews();
        listContainer.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        if(playerPanel!=null) playerPanel.release();
        DownloadRequest request =new DownloadRequest(
                item.optBoolean(Strings.decode("")),
                null,
                null,
                item.optString(Strings.decode("")),
                item.optString(Strings.decode("")),
                item.optString(Strings.decode("")),
                item.optString(Strings.decode("")),
                item.optString(Strings.decode("")),
                item.optInt(Strings.decode(""))
        );
        playerPanel=new WebPageLoader(this, this, listContainer,screenType);
        playerPanel.setListener(this);
        playerPanel.enqueue(request);
    }

    /**
     * Sets the flag, then fetches the item's URL. Success is handled on the UI thread: a matching
     * MIME type sets parsed and plays through playResolved, any other type only shows a toast.
     * Errors clear the flag.
     */
    public void resolveUrl() {
        saveFlag(true);
        UrlFetcher fetcher=new UrlFetcher(currentItem.optString(Strings.decode("")), new ResultCallback() {
            @Override
            public void onSuccess(ResolveResult result) {
                runOnUiThread(() ->handleResult(result));
            }
            @Override
            public void onError(String message) {
                saveFlag(false);
                Toast.makeText(getApplication(), Strings.decode(""), Toast.LENGTH_SHORT).show();
            }
            private void handleResult(ResolveResult result) {
                if (result.getMimeType().equals(Strings.decode(""))) {
                    parsed = true;
                    playResolved(result.getUrl(), result.getResponse());
                    // Shown after playResolved; on the downloader path onDownloadStarted hides it
                    // again.
                    loadingView.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(TvModelActivity.this, Strings.decode(""), Toast.LENGTH_SHORT).show();
                }
            }
        }
        );
        fetcher.start();
    }

    /**
     * Static, so it is shared by all instances of this activity in the process.
     * switchPlayerFactory resets it, and while it is non-zero playItem skips its same-URL check so
     * a retry can replay the current item.
     */
    static private int retryCount = 0;

    /**
     * Retries rotate the player factory and replay; once two retries are spent, the item goes back
     * to the end of the queue. Example: switchPlayerFactory sets 0, the first error makes it 1,
     * the second 2, and the third error gives up.
     */
    public void retryPlayback() {
        String url = currentItem.optString(Strings.decode(""));

        if (retryCount >= 2) {
            try {
                currentItem.putOpt(Strings.decode(""),Strings.decode(""));
                // If the item's URL no longer equals the one last played, two keys are rewritten
                // so that the stored URL is lastUrl again.
                if(!url.equals(lastUrl)) {
                    currentItem.putOpt(Strings.decode(""),Strings.decode(""));
                    currentItem.putOpt(Strings.decode(""),lastUrl);
                }
                // Removing by this value and appending moves the failed item to the end of the
                // queue.
                removeItem(currentItem.getString(Strings.decode("")));
                addToPlaylist(currentItem);
                currentItem = null;
                videoView.setVisibility(View.GONE);
                controlsLayout.setVisibility(View.VISIBLE);
                String msg = Strings.decode("");
                Toast.makeText(TvModelActivity.this, msg, Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            boolean isLive = currentItem.optBoolean(Strings.decode(""));

            // Rotation depends on the global factory and the live flag: DK to Exo (live) or
            // Android; Exo to Android (live) or DK; Android to DK (live) or Exo. Any other factory
            // type is left unchanged.
            PlayerFactory factory = VideoViewManager.getConfig().mPlayerFactory;
            if(factory instanceof DKPlayerFactory){
                if(isLive){
                    videoView.setPlayerFactory(ExoMediaPlayerFactory.create());
                }else {
                    videoView.setPlayerFactory(AndroidMediaPlayerFactory.create());
                }
            }
            else if(factory instanceof ExoMediaPlayerFactory){
                if(isLive){
                    videoView.setPlayerFactory(AndroidMediaPlayerFactory.create());
                }else {
                    videoView.setPlayerFactory(DKPlayerFactory.create());
                }
            }
            else if(factory instanceof AndroidMediaPlayerFactory){
                if(isLive){
                    videoView.setPlayerFactory(DKPlayerFactory.create());
                }else {
                    videoView.setPlayerFactory(ExoMediaPlayerFactory.create());
                }
            }
            retryCount++;
            // After the item had played once and its URL changed, lastUrl is put back and the item
            // is sent through showDetail for a fresh extraction instead of replaying the same URL.
            if(fromPlayback && !url.equals(lastUrl)){
                try {
                    currentItem.putOpt(Strings.decode(""),Strings.decode(""));
                    currentItem.putOpt(Strings.decode(""),lastUrl);
                    showDetail(currentItem);
                }  catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }
            playItem(currentItem);
        }
    }


    /**
     * Does nothing without a queue; otherwise removes the first entry with this URL.
     */
    public void removeItem(String item) throws JSONException {
        if(!playlistJson.has(Strings.decode(""))) return;
        int index=indexOfItem(item);
        if(index!=-1){
            removeFromPlaylist(index);
        }
    }

    /**
     * Replays nothing when the item equals the current one with no retry pending. Otherwise it
     * removes the item from the queue, requeues a different current item, sets up a fresh
     * controller, and chooses between extraction, resolving and direct playback.
     */
    @Override
    public void playItem(JSONObject item) {
        String url =null;
        try {
            // If the item lacks this key, getString throws, the rest of this block is skipped, and
            // the setup below still runs.
            url=item.getString(Strings.decode(""));
            boolean isSame=false;
            if(retryCount==0 && currentItem!=null){
                isSame = url.equals(currentItem.getString(Strings.decode("")));
            }
            if (isSame) return;

            int index=indexOfItem(url);
            if(index!=-1) removeFromPlaylist(index);

            // A displaced item is marked and appended to the queue; its position is kept only when
            // the player is in the buffered state.
            if(videoView.getCurrentPlayState()!= VideoView.STATE_IDLE) {
                if (currentItem!=null && !url.equals(currentItem.getString(Strings.decode("")))) {
                    try {
                        currentItem.putOpt(Strings.decode(""),Strings.decode(""));
                        if(videoView.getCurrentPlayState()==VideoView.STATE_BUFFERED) {
                            currentItem.putOpt(Strings.decode(""),videoView.getCurrentPosition());
                        }
                        addToPlaylist(currentItem);
                    }  catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                videoView.release();
            }

        }  catch (JSONException e) {
            e.printStackTrace();
        }

        if(controlsLayout.getVisibility()==View.VISIBLE) controlsLayout.setVisibility(View.GONE);

        // Cleared so that a new item resumes from its own stored progress, not from a position
        // saved for another item.
        savedPosition=0L;

        String sourceSite=item.optString(Strings.decode(""),Strings.decode(""));
        boolean isLive=item.optBoolean(Strings.decode(""));
        String title = item.optString(Strings.decode(""));
        String urlHash = item.optString(Strings.decode(""));
        currentItem=item;
        lastUrl=urlHash;
        videoController = new xyz.doikki.videocontroller.StandardVideoController(this);
        videoController.addDefaultControlComponent(title,isLive);
        videoView.setVideoController(videoController);

        // Items from one source value go to the web-page loader. The others play directly, except
        // that with the stored continuous flag set, non-live items from two source values are
        // resolved first.
        if (sourceSite.equals(Strings.decode(""))) {
            showDetail(item);
        } else {
            boolean isContinuousPlay = playlistJson.optBoolean(Strings.decode(""),false);
            if (isContinuousPlay) {
                if (downloader != null) {
                    downloader.clearCache(downloader.getUrl());
                    downloader.cancel();
                }
                if (segmenter != null) {
                    segmenter.stop();
                }
                // 需要解析
                if (!isLive && (sourceSite.equals(Strings.decode("")) || sourceSite.equals(Strings.decode("")))) {
                    resolveUrl();
                    return;
                }
            }
            playUrl(urlHash, isLive);

        }

    }

    /**
     * Stores the scale in the state and applies it; onPlayStateChanged applies it again each time
     * playback starts.
     */
    @Override
    public void setScreenScale(int screenScaleType) {
        try {
            playlistJson.putOpt(Strings.decode(""), screenScaleType);
            videoView.setScreenScaleType(screenScaleType);
        }  catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * While playing, copies position and duration into the current item, then stores the item
     * under its key or removes the key when nothing plays. Returns the field itself, which
     * onDestroy serializes.
     */
    @Override
    public JSONObject getPlaylist() {
        try {
            if(videoView != null && videoView.getCurrentPlayState()==VideoView.STATE_PLAYING) {
                currentItem.putOpt(Strings.decode(""), videoView.getCurrentPosition());
                currentItem.putOpt(Strings.decode(""), videoView.getDuration());
            }
            if(currentItem!=null){
                playlistJson.putOpt(Strings.decode(""),currentItem);
            }else{
                if(playlistJson.has(Strings.decode(""))) playlistJson.remove(Strings.decode(""));
            }

        }  catch (JSONException e) {
            e.printStackTrace();
        }
        return playlistJson;
    }

    /**
     * Clears the settings file first, so keys absent from the new settings are dropped; every
     * value is stored as text through optString.
     */
    @Override
    public void saveSettings(JSONObject settings) {
        SharedPreferences.Editor editor= settingsPrefs.edit();
        editor.clear();
        Iterator<String> keys=settings.keys();
        while (keys.hasNext()){
            String key=keys.next();
            String value=settings.optString(key);
            editor.putString(key,value);
        }
        editor.apply();
    }

    /**
     * Ignored for live items; the speed is stored as text for onPlayStateChanged to reapply.
     */
    @Override
    public void setSpeed(float speed) {
        boolean isLive = currentItem != null && currentItem.optBoolean(Strings.decode(""), false);
        if (isLive) return;
        try {
            playlistJson.putOpt(Strings.decode(""), String.valueOf(speed));
            videoView.setSpeed(speed);
        }  catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the message, stops playback, removes the current item from the state, and shows both
     * the controls and the error layout.
     */
    @Override
    public void onPlayFailed(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        videoView.release();
        currentItem =null;
        playlistJson.remove(Strings.decode(""));
        videoView.setVisibility(View.GONE);
        controlsLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.VISIBLE);
    }


    @Override
    public void showMessage(String message) {
        Toast.makeText(TvModelActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Ignores the URL being played. Otherwise an earlier queued copy is removed and the item
     * appended, so adding it again moves it to the end. When nothing plays, playNext starts the
     * first qualifying entry, which need not be this item.
     */
    @Override
    public void onItemAdded(JSONObject item) {
        try {
            String itemUrl=item.getString(Strings.decode(""));
            if(currentItem!=null){
                String url = currentItem.getString(Strings.decode(""));
                if(url.equals(itemUrl)) return;
            }
            removeItem(itemUrl);
            addToPlaylist(item);
            if(currentItem==null) playNext();
        }  catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the queue array as a whole.
     */
    @Override
    public void savePlaylist(JSONArray jsonArray) {
        try {
            playlistJson.putOpt(Strings.decode(""),jsonArray);
        }  catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignored when nothing plays, the player is idle or the item is live; the target is stored in
     * the item and then used to seek.
     */
    @Override
    public void onSeek(long timePosition) {
        if(currentItem==null) return;
        if(videoView.getCurrentPlayState() == VideoView.STATE_IDLE) return;
        boolean isLive = currentItem.optBoolean(Strings.decode(""), false);
        if (isLive) return;
        try {
            currentItem.putOpt(Strings.decode(""), timePosition);
            videoView.seekTo(timePosition);
        }  catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter decides the new source, while the current item's own live flag blocks the
     * call. The captured position makes the progress manager resume there after the switch.
     */
    @Override
    public void onFullscreen(boolean isLive){
        if(currentItem==null) return;
        boolean currentIsLive = currentItem.optBoolean(Strings.decode(""), false);
        if (currentIsLive) return;
        // 保存当前视频播放进度
        if(videoView!=null && videoView.getCurrentPlayState()!=VideoView.STATE_IDLE) savedPosition=videoView.getCurrentPosition();
        onSwitchSource(isLive);
    }

    /**
     * Copies the current item by reparsing its text, so the original is not changed, and writes
     * the media URL and source type into two keys. currentItem is cleared before playItem so its
     * same-URL check and requeueing are skipped. The result's headers replace the field for
     * playUrl.
     */
    @Override
    public void onResult(FetchResult result) {
        if(isDestroyed()) return;
        try {
            String playUrl=result.getMediaUrl();
            String playerOverride=result.getSourceType();
            JSONObject item=new JSONObject(currentItem.toString());
            item.putOpt(Strings.decode(""),playUrl);
            item.putOpt(Strings.decode(""),playerOverride);
            currentItem =null;
            playerPanel.release();
            loadingView.setVisibility(View.GONE);
            listContainer.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            headers=result.getHeaders();
            playItem(item);
            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
        }  catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Order matters: initViews loads prefs and views, showQrCode needs them, and the server starts
     * before the saved state is parsed. If the state has a current item it is replayed.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tvmodel);
        initViews();
        showQrCode();
        remoteControlServer=new RemoteControlServer(this,this);
        remoteControlServer.start();
        // 恢复播放列表
        try {
            playlistJson= new JSONObject(statePrefs.getString(Strings.decode(""), Strings.decode("")));
            if(playlistJson.has(Strings.decode(""))){
                playItem(playlistJson.getJSONObject(Strings.decode("")));
            }
        }  catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        remoteControlServer.shutdown();
        // The position is written into the item first so that getPlaylist persists it; live items
        // are skipped.
        if(videoView.getCurrentPlayState()!=VideoView.STATE_IDLE && currentItem!=null && !currentItem.optBoolean(Strings.decode(""))) {
            try {
                currentItem.putOpt(Strings.decode(""), videoView.getCurrentPosition());
            }  catch (JSONException e) {
                e.printStackTrace();
            }
        }
        SharedPreferences.Editor editor= statePrefs.edit();
        // getPlaylist runs before release because it reads the player's state.
        editor.putString(Strings.decode(""), getPlaylist().toString());
        editor.apply();
        videoView.release();
        if(segmenter!=null) segmenter.stop();
        if (downloader != null) {
            downloader.cancel();
            downloader.interrupt();
        }
        if (playerPanel!=null) playerPanel.release();
        FileUtils.deleteRecursively(new File(this.getExternalCacheDir(), Strings.decode("")));
        super.onDestroy();

    }

    /**
     * Down plays the next item; right and left seek 30 seconds; menu toggles the controls but
     * never hides them while nothing plays; up sends one key action. Cases that break still reach
     * super so the system sees the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                playNext();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                seekBy(true);
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                seekBy(false);
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                int state=videoView.getCurrentPlayState();
                if (state==VideoView.STATE_PLAYING) {
                    videoView.pause();
                    return true;
                } else if (state==VideoView.STATE_PAUSED) {
                    videoView.resume();
                    return true;
                }
                // otherwise toggles the controls like the menu key
            case KeyEvent.KEYCODE_MENU:
                if (controlsLayout.getVisibility() == View.VISIBLE) {
                    if(currentItem!=null) controlsLayout.setVisibility(View.GONE);
                }else {
                    controlsLayout.setVisibility(View.VISIBLE);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                handleKey(Strings.decode(""));
                break;
        }
        return super.onKeyDown(keyCode, event);

    }

}
