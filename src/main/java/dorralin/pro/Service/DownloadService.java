/*
 * Runs a started service that owns every download task, keeps one on-screen notification alive,
 * and saves each task's description as a JSON array in SharedPreferences so onCreate can rebuild
 * the queue. Other components reach it through EventBus: onStartCommand posts the shared
 * TaskQueue, and callers use it to add tasks or read the list and counters. Each DownloadTask
 * wraps either an HlsDownloader or a Downloader and listens to it. It drives its row's button and
 * progress bar. When it finishes, it moves the files into downloadDir, drops its saved entry and
 * starts the next waiting task. The runningCount field is shared by all tasks: start and resume
 * raise it, while pause, stop and completion lower it, and maxConcurrent limits how many tasks
 * start automatically.
 */
package dorralin.pro.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import dorralin.pro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dorralin.pro.APPAplication;
import dorralin.pro.Activity.DownloadActivity;
import dorralin.pro.Strings;
import dorralin.pro.Utils.FileUtils;
import dorralin.pro.Utils.HashUtils;
import dorralin.pro.Utils.NetworkUtil;
import dorralin.pro.net.DownloadListener;
import dorralin.pro.net.Downloader;
import dorralin.pro.download.CacheEntry;
import dorralin.pro.download.HlsDownloader;
import dorralin.pro.Widget.fetch2.ResolveResult;
import dorralin.pro.Widget.fetch2.ResultCallback;
import dorralin.pro.Widget.fetch2.UrlFetcher;

public class DownloadService extends Service {
    private static final String prefsName = Strings.decode("");
    /**
     * Holds every task, whether waiting, paused or running, in insertion order. It is created in
     * onCreate, handed out live by TaskQueue.getTaskList, and walked in order when a finished task
     * picks its successor.
     */
    private ArrayList<DownloadTask> taskList;
    /**
     * Mirrors the saved queue, one object per task with mime, series, category, name, url and
     * optional headers. Changes are made inside a lock on this array, and the whole array is
     * written back to preferences after each change.
     */
    private JSONArray savedTasks;
    /**
     * When true, a finished task's folder goes through FileUtils.decryptAndMerge; otherwise it
     * goes through FileUtils.moveDirectory.
     */
    private boolean moveFiles;
    private DownloadService instance;
    private final String channelId = Strings.decode(""), channelName = Strings.decode(""), subText = Strings.decode(""), title = Strings.decode(""), contentText = Strings.decode("");
    /**
     * One TaskQueue instance is reused for every EventBus post. Its mode is overwritten before
     * each post, so a subscriber only ever sees the latest mode.
     */
    private TaskQueue controller = new TaskQueue();
    /**
     * Defaults to 2 and can be overridden from preferences in onCreate. It is compared with
     * runningCount in enqueue, startPending and onClick.
     */
    private int maxConcurrent = 2;
    private int threadCount = 12;
    /**
     * Raised by start and resume, and lowered by pause, by stop, and by onComplete when the task
     * is in the state that start sets.
     */
    private int runningCount = 0;
    /**
     * Cleared while a url is being resolved in addTask, so that onStartCommand and onComplete do
     * not call stopSelf while a task is about to arrive.
     */
    private boolean allowStop = true;
    /**
     * Set to false only in onCreate; while false, addTask ignores every request.
     */
    private boolean autoDownload = true;
    /**
     * Final destination for finished downloads. It starts as the app's external files folder and
     * may be replaced in onCreate by a path stored in preferences.
     */
    private File downloadDir;

    /**
     * Builds the working folder from category, series and name, and copies in any cache folder
     * named by the url's short hash. It then wraps an HlsDownloader or a Downloader in a new task
     * and appends it to taskList. An existing Response, when given, seeds the downloader instead
     * of the url. It does not save anything itself; addTask does that before calling here.
     * Example: with maxConcurrent 2 and runningCount 2, the task is only queued and waits in its
     * initial state.
     */
    private void enqueue(String mime, boolean allowStartTask, String category, String series, String name, String url, Map<String, String> headers, Response response) {
        File parentFile = new File(getExternalFilesDir(Strings.decode("")), Strings.decode("") + category + Strings.decode("") + series + Strings.decode("") + name);
        // The downloaders and copyDirectory both need the folder to exist.
        if (!parentFile.exists())
            parentFile.mkdirs();
        // Reuse any partially cached data for this url
        File cacheFile = new File(getExternalCacheDir(), Strings.decode("") + File.separator + HashUtils.shortHash(url));
        if (cacheFile.exists())
            FileUtils.copyDirectory(cacheFile, parentFile);
        String targetPath = Strings.decode("") + parentFile.getAbsolutePath();
        DownloadTask task;
        if (mime.equals(Strings.decode(""))) {
            HlsDownloader hls;
            if (response == null)
                hls = new HlsDownloader(url, parentFile);
            else
                hls = new HlsDownloader(response, parentFile);
            if (headers != null)
                hls.setHeaders(headers);
            hls.setThreadCount(threadCount);
            hls.setRetryOnIdle(true);
            task = new DownloadTask(hls, series, category, name, url, mime, parentFile);
            taskList.add(task);
        } else {
            Downloader downloader;
            if (response == null)
                downloader = new Downloader(url, parentFile, Strings.decode("") + mime);
            else
                downloader = new Downloader(response, url, parentFile, Strings.decode("") + mime);
            if (headers != null)
                downloader.setHeaders(headers);
            downloader.setThreadCount(threadCount);
            task = new DownloadTask(downloader, series, category, name, url, mime, parentFile);
            taskList.add(task);
        }
        // onCreate passes false here, so tasks restored from preferences never start on their own.
        if (allowStartTask && runningCount < maxConcurrent) {
            task.start();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addDownloadTask(final DownloadTask task) {
        taskList.add(task);
        if (taskList.size() == maxConcurrent) {
            Strings.decode("");
            task.start();

        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients talk to the service through EventBus and start
        // intents.
        return null;
    }

    @Override
    public void onCreate() {
        if (instance != null)
            return;
        super.onCreate();
        instance = this;
        Strings.decode("");
        // Registration lets addDownloadTask receive posted tasks; onDestroy undoes it.
        EventBus.getDefault().register(this);
        Intent notificationIntent = new Intent(this, DownloadActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 1, so tapping
        // the notification opens DownloadActivity, and SINGLE_TOP reuses that activity when it is
        // already on top.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Strings.decode(""));
        // From Android O onward, a channel must exist before startForeground can show notification
        // 123. Older versions instead post a plain ongoing notification under the app_name id,
        // which onDestroy cancels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH));

            startForeground(123, new android.app.Notification.Builder(this, channelId)
                    .setSmallIcon(R.drawable.logo)
                    .setContentText(contentText)
                    .setSubText(subText)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.logo))
                    .setContentTitle(title)
                    .setContentIntent(pendingIntent)
                    .build());
        } else {
            NotificationManager manager = (NotificationManager) getSystemService(Strings.decode(""));
            Notification notif = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.logo)
                    .setContentText(contentText)
                    .setSubText(subText)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.logo))
                    .setContentTitle(title)
                    .setContentIntent(pendingIntent)
                    .build();
            // The ongoing flag stops the user from swiping the notification away.
            notif.flags = Notification.FLAG_ONGOING_EVENT;
            manager.notify(R.string.app_name, notif);
        }
        SharedPreferences prefs = getSharedPreferences(Strings.decode(""), MODE_PRIVATE);
        // Keys missing from preferences leave the defaults of 12 threads and 2 concurrent tasks.
        threadCount = prefs.getInt(Strings.decode(""), threadCount);
        maxConcurrent = prefs.getInt(Strings.decode(""), maxConcurrent);
        moveFiles = prefs.getBoolean(Strings.decode(""), false);
        // Both flags default to true, so automatic downloading is switched off only when both are
        // stored as false and app loading did not fail. Restored tasks below are still queued
        // either way.
        if (!APPAplication.loadFailed && !prefs.getBoolean(Strings.decode(""), true) && !prefs.getBoolean(Strings.decode(""), true)) {
            autoDownload = false;
            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
        }
        downloadDir = getExternalFilesDir(Strings.decode(""));
        // A custom folder from preferences is used only on API 23 and later, and only while the
        // checked permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Strings.decode("")) == PackageManager.PERMISSION_GRANTED) {
            downloadDir = new File(prefs.getString(Strings.decode(""), downloadDir.getAbsolutePath()));
            if (!downloadDir.exists())
                downloadDir.mkdirs();
        }
        // Unparseable saved data is replaced by an empty array, so the next save overwrites the
        // old entry.
        String jsonArrayString = getSharedPreferences(Strings.decode(""), MODE_PRIVATE).getString(Strings.decode(""), null);
        if (jsonArrayString != null) {
            try {
                this.savedTasks = new JSONArray(jsonArrayString);
            } catch (JSONException e) {
                e.printStackTrace();
                this.savedTasks = new JSONArray();
            }
        } else
            this.savedTasks = new JSONArray();
        taskList = new ArrayList<>();
        // An entry missing a required key is skipped. A bad headers string leaves headers null or
        // partly filled, but the task is still restored.
        if (this.savedTasks.length() > 0) {
            for (int index = 0; index < this.savedTasks.length(); index++) {
                try {
                    JSONObject jsonObject = this.savedTasks.getJSONObject(index);
                    Map<String, String> headers = null;
                    if (jsonObject.has(Strings.decode(""))) {
                        String headersJson = jsonObject.getString(Strings.decode(""));
                        try {
                            JSONObject json = new JSONObject(headersJson);
                            Iterator<String> keys = json.keys();
                            headers = new HashMap<>();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                String value = json.getString(key);
                                headers.put(key, value);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    enqueue(jsonObject.getString(Strings.decode("")), false, jsonObject.getString(Strings.decode("")), jsonObject.getString(Strings.decode("")), jsonObject.getString(Strings.decode("")), jsonObject.getString(Strings.decode("")), headers, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Remove download folders that hold no files
        for (File file : getExternalFilesDir(Strings.decode("")).listFiles()) {
            if (!file.isDirectory())
                continue;
            // Sums the entries inside each direct child. A folder whose children are all empty
            // folders gets a total of 0 and is deleted.
            int entries = 0;
            for (File child : file.listFiles()) {
                entries += child.list().length;
            }
            if (entries <= 0)
                FileUtils.deleteRecursively(file);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Strings.decode(""));
            mNotificationManager.cancel(R.string.app_name);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(Strings.decode(""))) {
            int mode = intent.getIntExtra(Strings.decode(""), 0);
            controller.setMode(mode);
            EventBus.getDefault().post(controller);
            if (mode == 7903113 && taskList.size() == 0 && allowStop) {
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Handle passed to EventBus subscribers. As an inner class it reads and changes the service's
     * own fields directly.
     */
    public class TaskQueue {

        private int mode = 0;


        /**
         * Returns early when automatic downloading is off or a task with the same url is already
         * listed. For one particular mime value without a Response, it first resolves the url with
         * UrlFetcher, then calls itself again with the resolved mime, url and Response, which
         * repeats the duplicate check on the new url. Other requests are saved and then queued.
         */
        public void addTask(String mime, boolean allowStartTask, String category, String series, String name, String url, Map<String, String> headers, Response response) {
            if (!autoDownload)
                return;
            for (DownloadTask task : taskList) {
                if (task.getUrl().equals(url)) {
                    return;
                }
            }
            if (response == null && mime.equals(Strings.decode(""))) {
                DownloadService.this.allowStop = false;
                new UrlFetcher(url, new ResultCallback() {
                    @Override
                    public void onSuccess(ResolveResult fetchResult) {
                        if (fetchResult.getResponse() == null)
                            addTask(fetchResult.getMimeType(), allowStartTask, category, series, name, fetchResult.getUrl(), headers, null);
                        else
                            addTask(fetchResult.getMimeType(), allowStartTask, category, series, name, fetchResult.getUrl(), headers, fetchResult.getResponse());
                        // Both callback outcomes restore allowStop, so the service can stop again
                        // once resolution ends.
                        DownloadService.this.allowStop = true;
                    }

                    @Override
                    public void onError(String error) {
                        // The callback's thread is not fixed, so the toast is posted to the main
                        // looper.
                        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(DownloadService.this.getApplication(), error, Toast.LENGTH_SHORT).show());
                        DownloadService.this.allowStop = true;
                    }
                }).start();
                return;
            }
            // Each entry is saved before it is queued, so the task is restored on the next
            // onCreate until onComplete removes it.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(Strings.decode(""), mime);
                jsonObject.put(Strings.decode(""), series);
                jsonObject.put(Strings.decode(""), category);
                jsonObject.put(Strings.decode(""), name);
                jsonObject.put(Strings.decode(""), url);
                if (headers != null)
                    jsonObject.put(Strings.decode(""), new JSONObject(headers));
                // onComplete also changes this array, so each change is made under the same lock;
                // commit writes to disk synchronously.
                synchronized (savedTasks) {
                    savedTasks.put(jsonObject);
                }
                SharedPreferences.Editor editor = getSharedPreferences(Strings.decode(""), MODE_PRIVATE).edit();
                editor.putString(Strings.decode(""), savedTasks.toString());
                editor.commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Queued even if building the JSON entry failed.
            enqueue(mime, allowStartTask, category, series, name, url, headers, response);
        }

        public boolean isStopAllowed() {
            return allowStop;
        }

        public int getActiveCount() {
            return runningCount;
        }

        /**
         * Returns the service's own list, so any change a caller makes alters the queue.
         */
        public ArrayList<DownloadTask> getTaskList() {
            return taskList;
        }

        public JSONArray getSavedTasks() {
            return savedTasks;
        }

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        /**
         * Walks the list in order and starts tasks still in their initial state until runningCount
         * reaches maxConcurrent. Example: with a limit of 2, 1 running and three waiting, only the
         * first waiting task starts. Paused tasks are left alone.
         */
        public void startPending() {
            for (DownloadTask task : taskList)
                if (runningCount < maxConcurrent) {
                    if (task.getState() == 4548489)
                        task.start();
                } else
                    break;
        }

    }

    /**
     * Exactly one of hlsTask and fileTask is in use, chosen by useHls. The state starts at 4548489
     * and returns to it after recreate. start and resume set 1193046, pause sets 1193865, and stop
     * and onComplete set 4546851.
     */
    public class DownloadTask implements DownloadListener, View.OnClickListener {

        private int state = 4548489;
        private String series, category, url, mime, fileName;
        private File file;
        /**
         * Last value reported while running. It is kept so a rebound view and the button text can
         * show it.
         */
        private float progress = 0;
        private HlsDownloader hlsTask;
        private Downloader fileTask;
        private boolean useHls;
        /**
         * Null until bindView runs; every UI update is skipped while it is null. A later bind
         * replaces the view.
         */
        private View rootView;

        public DownloadTask(Downloader downloader, String series, String category, String fileName, String url, String mime, File parentFile) {
            this.fileTask = downloader;
            this.category = category;
            this.fileName = fileName;
            this.series = series;
            this.url = url;
            this.mime = mime;
            this.file = parentFile;
            this.useHls = false;
            downloader.setListener(this);
        }

        public DownloadTask(HlsDownloader downloader, String series, String category, String fileName, String url, String mime, File parentFile) {
            this.hlsTask = downloader;
            this.category = category;
            this.fileName = fileName;
            this.series = series;
            this.url = url;
            this.mime = mime;
            this.file = parentFile;
            this.useHls = true;
            downloader.setListener(this);
        }

        /**
         * The view's tag points back to this task. The button and bar are redrawn from the current
         * state, and a task in state 4546851 gets no redraw.
         */
        public void bindView(View rootView) {
            this.rootView = rootView;
            rootView.setTag(this);
            Button button = rootView.findViewById(R.id.button);
            button.setOnClickListener(this);
            switch (state) {
                case 1193046:
                    updateProgress(rootView.findViewById(R.id.progress), (int) progress);
                    setButtonText(button, String.valueOf(progress));
                    return;
                case 1193865:
                    setButtonText(button, Strings.decode(""));

                    return;
                case 4548489:
                    setButtonText(button, Strings.decode(""));
                    return;
            }
        }

        /**
         * Posting to the view runs the change on the UI thread, because downloader callbacks call
         * this too.
         */
        public void setButtonText(Button button, String text) {
            if (button == null)
                return;
            button.post(() -> button.setText(text));
        }

        /**
         * Reads hlsTask, so it only applies to tasks built with the HLS constructor, which is the
         * only case where onComplete calls it. Returns false at the first segment file missing
         * from the working folder; an empty segment list counts as complete.
         */
        public boolean isComplete() {
            if (this.rootView != null) {
                setButtonText(rootView.findViewById(R.id.button), Strings.decode(""));
            }
            ArrayList<CacheEntry> segments = hlsTask.getSegments();
            for (int index = 0; index < segments.size(); index++) {
                File file = new File(this.file, segments.get(index).getFileName());
                if (!file.exists())
                    return false;
            }
            return true;
        }

        public int getState() {
            return this.state;
        }

        public File getFile() {
            return file;
        }

        @Override
        public void onMessage(String msg) {
        }

        public String getFileName() {
            return fileName;
        }

        public HlsDownloader getHlsTask() {
            return hlsTask;
        }

        public String getCategory() {
            return category;
        }

        public String getSeries() {
            return series;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public synchronized void onComplete(boolean completed) {
            // Only a task in its started state is counted, so a paused task, which pause has
            // already uncounted, is not counted twice.
            if (state == 1193046)
                --runningCount;
            this.state = 4546851;
            if (!completed || (completed && !NetworkUtil.isNetworkAvailable(getApplicationContext()))) {
                recreate();
                if (this.rootView != null) {
                    setButtonText(rootView.findViewById(R.id.button), Strings.decode(""));
                }
                return;
            }

            if (useHls) {
                if (!isComplete()) {
                    recreate();
                    if (this.rootView != null) {
                        setButtonText(rootView.findViewById(R.id.button), Strings.decode(""));
                    }
                    return;
                }
            }
            if (this.rootView != null)
                setButtonText(rootView.findViewById(R.id.button), Strings.decode(""));
            // Uses the same category, series and name layout as the working folder, but under
            // downloadDir.
            File parent = new File(downloadDir, category + Strings.decode("") + series + Strings.decode("") + fileName);
            // Moving or merging runs off the calling thread. Afterwards, mode 7903113 is posted
            // only when someone subscribes to TaskQueue, so listeners can refresh.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    if (moveFiles)
                        FileUtils.decryptAndMerge(file, parent, null);
                    else
                        FileUtils.moveDirectory(file, parent);
                    if (EventBus.getDefault().hasSubscriberForEvent(controller.getClass())) {
                        controller.setMode(7903113);
                        EventBus.getDefault().post(controller);
                    }
                }
            }.start();
            // The state is already 4546851, so stop cancels the downloader without lowering
            // runningCount again.
            this.stop();
            // Only the first saved entry whose url matches is removed; if none matches, the
            // preferences are left unchanged.
            int indexFound = -1;
            try {
                for (int index = 0; index < savedTasks.length(); index++) {
                    JSONObject jsonObject = savedTasks.getJSONObject(index);
                    if (jsonObject.getString(Strings.decode("")).equals(url)) {
                        indexFound = index;
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (indexFound != -1) {
                synchronized (savedTasks) {
                    savedTasks.remove(indexFound);
                }
                SharedPreferences.Editor editor = getSharedPreferences(Strings.decode(""), MODE_PRIVATE).edit();
                editor.putString(Strings.decode(""), savedTasks.toString());
                editor.commit();
            }
            // Frees this task's slot for one successor: the first waiting task is started, or else
            // the first paused one is resumed. The service stops only when the list is empty and
            // no url is being resolved.
            DownloadService.this.taskList.remove(this);
            for (DownloadTask task : taskList) {
                if (task.getState() == 4548489) {
                    task.start();
                    return;
                }
            }
            for (DownloadTask task : taskList) {
                if (task.getState() == 1193865) {
                    task.resume();
                    return;
                }
            }
            if (taskList.size() == 0 && allowStop)
                stopSelf();

        }

        @Override
        public void onClick(View v) {
            switch (state) {
                case 1193046:
                    pause();
                    setButtonText((Button) v, Strings.decode(""));
                    return;
                case 1193865:
                    if (runningCount == maxConcurrent) {
                        Toast.makeText(getApplication(), Strings.decode(""), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    resume();
                    setButtonText((Button) v, String.valueOf(progress));
                    return;
                case 4548489:
                    if (runningCount == maxConcurrent) {
                        Toast.makeText(getApplication(), Strings.decode(""), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    start();
                    setButtonText((Button) v, String.valueOf(progress));

            }
        }

        @Override
        public void onProgress(float progress) {
            if (this.rootView == null)
                return;
            if (state != 1193046)
                return;
            this.progress = progress;
            updateProgress(rootView.findViewById(R.id.progress), (int) progress);
            setButtonText(rootView.findViewById(R.id.button), String.valueOf(progress));
        }

        /**
         * Lowers runningCount without checking the state, so it must only be called on a started
         * task, as onClick does.
         */
        public void pause() {
            state = 1193865;
            --runningCount;
            if (this.useHls)
                this.hlsTask.pause();
            else
                this.fileTask.pause();
        }

        /**
         * Stops the old downloader and builds a new one from the url, keeping its headers, the
         * thread count and this listener. Any original Response is not reused. The task is left in
         * its initial state for start to pick up, and the existing working folder is reused.
         */
        public void recreate() {
            if (this.useHls) {
                if (this.hlsTask != null)
                    this.hlsTask.cancel();
                Map<String, String> headers = this.hlsTask.getHeaders();
                this.hlsTask = new HlsDownloader(getUrl(), getFile());
                this.hlsTask.setHeaders(headers);
                this.hlsTask.setThreadCount(threadCount);
                this.hlsTask.setRetryOnIdle(true);
                this.hlsTask.setListener(this);
            } else {
                if (this.fileTask != null)
                    this.fileTask.stop();
                Map<String, String> headers = this.fileTask.getHeaders();
                this.fileTask = new Downloader(getUrl(), getFile(), Strings.decode("") + mime);
                this.fileTask.setHeaders(headers);
                this.fileTask.setThreadCount(threadCount);
                this.fileTask.setListener(this);
            }
            this.state = 4548489;
        }

        /**
         * Sends the current downloader's callbacks to another task. recreate later sets the
         * listener back to this task.
         */
        public void addListener(DownloadTask listener) {
            if (this.useHls)
                this.hlsTask.setListener(listener);
            else
                this.fileTask.setListener(listener);
        }

        public void updateProgress(ProgressBar pb, int progress) {
            if (pb == null)
                return;
            pb.post(() -> pb.setProgress(progress));
        }

        /**
         * Does not check maxConcurrent; enqueue, startPending and onClick compare against it
         * before calling.
         */
        public void start() {
            state = 1193046;
            ++runningCount;
            if (this.useHls)
                this.hlsTask.start();
            else
                this.fileTask.start();
        }

        /**
         * Lowers runningCount only when the task was started, so repeated stops or a stop after
         * onComplete do not double-count. The HLS downloader is cancelled, while a plain
         * downloader is stopped.
         */
        public void stop() {
            if (state == 1193046)
                --runningCount;
            state = 4546851;
            if (this.useHls) {
                this.hlsTask.cancel();
            } else
                this.fileTask.stop();
        }

        /**
         * Counted like start, but it calls the downloader's resume method instead of its start
         * method.
         */
        public void resume() {
            state = 1193046;
            ++runningCount;
            if (this.useHls)
                this.hlsTask.resumeDownload();
            else
                this.fileTask.resume();
        }

    }
}
