/*
 * Shows a screen with two lists: media already downloaded and download tasks still running. The
 * downloaded media sits in a folder/series/episode directory tree under downloadRoot, and the
 * running tasks come from a TaskQueue that DownloadService posts over EventBus. onCreate calls
 * initViews, which registers with EventBus and starts the service;
 * downloadServiceBinderToThisMethod then stores the queue and builds both lists, so every method
 * that reads binder needs that event to have arrived first. Expanding a folder row and picking a
 * series calls showEpisodes, which sets currentEpisodeGrid. That grid is read by highlightEpisode,
 * OnPlayNextVideo and OnSetItemMenu. PlayerActivity is started with sessionId, and the
 * next-episode and menu events it sends back are handled only when their session id matches. The
 * last played series and episode per top-level folder are kept in recordStore and restored as
 * default selection and tint.
 */
package dorralin.pro.Activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dorralin.pro.APPAplication;
import dorralin.pro.R;
import dorralin.pro.Activity.item.EpisodeItem;
import dorralin.pro.Activity.item.MenuEvent;
import dorralin.pro.Service.DownloadService;
import dorralin.pro.Service.DownloadService.DownloadTask;
import dorralin.pro.Service.DownloadService.TaskQueue;
import dorralin.pro.Strings;
import dorralin.pro.Utils.AppInfoUtil;
import dorralin.pro.Utils.DensityUtils;
import dorralin.pro.Utils.FileUtils;
import dorralin.pro.Utils.ResourceDimenUtil;
import dorralin.pro.Utils.ScreenUtils;
import dorralin.pro.Widget.SwipeView.SwipeRefreshLayout;
import dorralin.pro.Widget.download.DownloadListener;
import dorralin.pro.Widget.download.DownloadRequest;
import dorralin.pro.Widget.download.FetchResult;
import dorralin.pro.Widget.download.WebPageLoader;
import dorralin.pro.colors.ColorTable;
import dorralin.pro.data.Book;
import dorralin.pro.data.GroupStore;
import dorralin.pro.download.HlsDownloader;
import dorralin.pro.download.LocalFileHandler;

public class DownloadActivity extends BaseActivity implements View.OnClickListener {

    private static final String prefsKey = Strings.decode("");

    /**
     * Play records keyed by top-level folder name; saveRecord stores the folder as title, the
     * series as author, the episode as cover and an insertion sequence as pages.
     */
    private GroupStore recordStore;


    /**
     * The spinner and emptyIcon are always toggled together in opposite states: while a fetch or
     * merge runs the spinner shows and the icon, which opens the add dialog from onClick, is
     * hidden.
     */
    private AVLoadingIndicatorView loadingView;
    private ImageView emptyIcon;


    /**
     * Holds one item_topic row per non-empty top-level folder; toggleFolderItems walks its
     * children to collapse every other open row.
     */
    private LinearLayout finishedContainer;
    /**
     * Holds one item_task_progress row per task in binder's task list, rebuilt by
     * refreshDownloadingList.
     */
    private LinearLayout downloadingContainer;
    private LinearLayout emptyView;
    private SwipeRefreshLayout refreshLayout;
    private TextView statusText;

    /**
     * Row index into ColorTable.palettes, read from settingsPrefs in initViews; column 1 is used
     * as the accent colour and column 2 as the secondary colour throughout.
     */
    private int themeIndex;
    private WebPageLoader fetchController;

    /**
     * Directory whose direct subfolders are the topic rows; resolved in initViews and used as the
     * base of every episode path.
     */
    private File downloadRoot;
    private SharedPreferences settingsPrefs;
    private SharedPreferences appPrefs;
    /**
     * Stays null until the service posts a TaskQueue with the matching mode, so task list
     * operations must not run before downloadServiceBinderToThisMethod.
     */
    private TaskQueue binder;
    private Intent serviceIntent;

    /**
     * The in-progress task, its HLS downloader and the local handler are set together by
     * playDownload and read back in onActivityResult for request 1001.
     */
    private HlsDownloader currentMediaTask;
    private DownloadTask currentItem;
    private LocalFileHandler currentDownloader;

    /**
     * 当前剧集所在的表格
     */
    private GridLayout currentEpisodeGrid;
    /**
     * 用于防止小概率出现的连续两端视频同时播放
     */
    private boolean playPending;
    /**
     * The last MenuEvent with this session's id, kept so a click on a menu entry can reach the
     * PlayerActivity that asked for the menu.
     */
    private MenuEvent pendingMenuEvent;
    /**
     * Both refresh methods return early when this is false, leaving the containers untouched.
     */
    private boolean listReady = true;
    /**
     * Episode passed to the latest saveRecord call; OnSetItemMenu tints the menu entry with this
     * title in the accent colour.
     */
    private String selectedEpisode;
    /**
     * Set once from the current time in initViews; sent to PlayerActivity and compared against
     * incoming events so events from another instance of this screen are ignored.
     */
    private String sessionId;

    /**
     * Reads the add dialog's four inputs, hands a request to fetchController and lets the listener
     * queue the resolved task on binder.
     */
    private void submitNewDownload(View v) {

        // The inputs are looked up as siblings of the submit button, so they must share the
        // button's parent in dialog_add_item.
        View parentView = (View) v.getParent();

        EditText urlInput = parentView.findViewById(R.id.urlInput);
        EditText topicInput = parentView.findViewById(R.id.topicInput);
        EditText headersInput = parentView.findViewById(R.id.headersInput);
        EditText episodeInput = parentView.findViewById(R.id.episodeInput);

        String url = urlInput.getText().toString();
        String topic = topicInput.getText().toString();
        String headers = headersInput.getText().toString();
        String episode = episodeInput.getText().toString();


        // An empty URL, or one matching the pattern, ends the submit silently and leaves the
        // dialog open; a URL without the required prefix shows a toast and also keeps the dialog.
        if (url.equals("") || url.matches(Strings.decode(""))) {
            return;
        }
        if (!url.startsWith(Strings.decode(""))) {

            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
            return;
        }

        // One Date instance feeds all three default values, so blank topic, headers and episode
        // fields get names formatted from the same instant.
        Date currentTime = new Date();
        if (topic.equals("") || topic.matches(Strings.decode(""))) {
            SimpleDateFormat formatter = new SimpleDateFormat(Strings.decode(""), Locale.getDefault());
            topic = formatter.format(currentTime);
        }
        if (headers.equals("") || headers.matches(Strings.decode(""))) {

            SimpleDateFormat formatter = new SimpleDateFormat(Strings.decode(""), Locale.getDefault());
            // 给时间格式化
            headers = formatter.format(currentTime);
        }

        if (episode.equals("") || episode.matches(Strings.decode(""))) {
            SimpleDateFormat formatter = new SimpleDateFormat(Strings.decode(""), Locale.getDefault());
            episode = formatter.format(currentTime);
        }

        // The listener is replaced on each submit and set before enqueue, so only the latest
        // submit's listener receives onResult or onUrl.
        fetchController.setListener(new DownloadListener() {
            @Override
            public void onDownloadStarted() {

            }

            @Override
            public void onResult(FetchResult ret) {
                // binder must already be set here; the task is persisted through the queue, the
                // service is started again and the folder list is rebuilt before the spinner is
                // hidden.
                binder.addTask(ret.getSourceType(), false, ret.getTitle(), ret.getSource(), ret.getEpisode(), ret.getMediaUrl(), ret.getHeaders(), null);
                startDownloadService();
                refreshFolderList();
                loadingView.setVisibility(View.GONE);
                emptyIcon.setVisibility(View.VISIBLE);
                Toast.makeText(DownloadActivity.this, Strings.decode(""), Toast.LENGTH_SHORT).show();


            }


            @Override
            public void onUrl(String url) {

                // onUrl only ends the loading state and shows the received string as a toast; no
                // task is added.
                loadingView.setVisibility(View.GONE);
                emptyIcon.setVisibility(View.VISIBLE);
                Toast.makeText(DownloadActivity.this, url, Toast.LENGTH_SHORT).show();
            }
        });

        fetchController.enqueue(new DownloadRequest(false, topic, headers, episode, url, null, null, null, 0));

        // The dialog to close travels as the submit button's tag, which createAddDialogView sets.
        loadingView.setVisibility(View.VISIBLE);
        emptyIcon.setVisibility(View.GONE);
        ((AlertDialog) v.getTag()).cancel();
    }

    /**
     * Pull-to-refresh only starts the service again; the lists are rebuilt, and the refresh
     * indicator stopped, when downloadServiceBinderToThisMethod receives a queue with the matching
     * mode.
     */
    private void onRefreshRequested() {
        startDownloadService();
    }

    private void onDownloadItemClick(View v) {
        playDownload((DownloadTask) v.getTag());
    }

    /**
     * Menu index follows dialogOptions: 0 removes the task with files, 1 and 2 cancel tasks by
     * state, 3 removes all, 4 removes the task but keeps its files by moving them, 5 copies its
     * URL. Any other index does nothing, and the service is started again in every case.
     */
    private void onItemMenuChoice(DownloadTask task, DialogInterface dialog, int menuIndex) {
        switch (menuIndex) {
            case 0:
                removeDownload(true, task);
                break;
            case 1:
                cancelDownloads(true);
                break;
            case 2:
                cancelDownloads(false);
                break;
            case 3:
                deleteAllDownloads();
                break;
            case 4:
                removeDownload(false, task);
                break;
            case 5:
                copyDownloadLink(task);
                break;
        }
        startDownloadService();
    }

    /**
     * The long-pressed row carries its DownloadTask as tag, set by bindView or the caller;
     * returning true consumes the long click so no normal click follows.
     */
    private boolean showItemMenu(View view) {
        DownloadTask task = (DownloadTask) view.getTag();
        AlertDialog.Builder builder = new AlertDialog.Builder(DownloadActivity.this);
        builder.setTitle(Strings.decode(""));



        builder.setItems(dialogOptions,(dialog, which)->{


            onItemMenuChoice(task,dialog,which);

        });

        builder.create().show();
        return true;
    }


    /**
     * Six labels whose order must match the case indexes in onItemMenuChoice.
     */
    private static final String[] dialogOptions = {Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode("")};



    /**
     * Runs FileUtils.decryptAndMerge on a new thread with the same folder as source and target,
     * showing the spinner until the callback reports a result string.
     */
    private void processFileInBackground(File file, DialogInterface dialogInterface, int i) {

        Toast.makeText(getApplicationContext(), Strings.decode(""), Toast.LENGTH_SHORT).show();

        loadingView.setVisibility(View.VISIBLE);
        emptyIcon.setVisibility(View.GONE);

        new Thread() {

            private void showResult(String str) {
                refreshFolderList();
                Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
                loadingView.setVisibility(View.GONE);
                emptyIcon.setVisibility(View.VISIBLE);
            }

            // The merge callback may run on the worker thread, so the result is posted to the UI
            // thread before views are touched or the list is rebuilt.
            private void postResult(final String str) {
                runOnUiThread(() -> showResult(str));
            }

            @Override
            public void run() {
                super.run();
                FileUtils.decryptAndMerge(file, file, result -> postResult(result));
            }
        }.start();
    }

    /**
     * The long-pressed view's tag is the File it stands for; isCompleted is true for episode cells
     * and false for folder and series rows, as passed from setItemLongClick.
     */
    private boolean showFileMenu(boolean isCompleted, View view) {
        File file = (File) view.getTag();
        // The extra neutral action and the shorter message are offered only for an episode cell
        // whose folder contains this named child file.
        File videoFile = new File(file, Strings.decode(""));
        boolean isVideoExist = videoFile.exists();
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        String message = isCompleted && isVideoExist ? Strings.decode("") :
                Strings.decode("") + file.getName() + Strings.decode("");


        dialog.setMessage(message);
        // 添加确定按钮
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, Strings.decode(""), (dialogInterface, which) -> deleteFileAndRefresh(file, dialogInterface, which));


        // 添加取消按钮.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, Strings.decode(""), (dialogInterface, which) -> {

        });
        if (isCompleted && isVideoExist) {
            // 添加强制刷新按钮
            dialog.setButton(AlertDialog.BUTTON_NEUTRAL, Strings.decode(""), (dialogInterface, which) -> processFileInBackground(file, dialogInterface, which));

        }
        // The button colours are set after show() because AlertDialog creates its button views
        // only when the dialog is shown.
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(((Integer) ColorTable.palettes[themeIndex][1]).intValue());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(((Integer) ColorTable.palettes[themeIndex][2]).intValue());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(((Integer) ColorTable.palettes[themeIndex][1]).intValue());
        return true;
    }

    /**
     * The folder list is rebuilt before updateEmptyState, because that method counts
     * finishedContainer's children.
     */
    private void deleteFileAndRefresh(File file, DialogInterface dialog, int which) {
        deleteFile(file);
        refreshFolderList();
        updateEmptyState();
    }


    /**
     * The toggle button's Boolean tag is the row's open state, initialised to false in
     * refreshFolderList, so the cast here always has a value.
     */
    private void toggleFolderItems(View parent) {
        TextView toggleBtn = parent.findViewById(R.id.toggle_button);


        if ((boolean) toggleBtn.getTag()) {
            toggleBtn.setTag(false);
            toggleBtn.setText(Strings.decode(""));
            parent.findViewById(R.id.scrollView2).setVisibility(View.GONE);
            ((LinearLayout) parent.findViewById(R.id.videos_layout)).removeAllViews();
            // Clearing currentEpisodeGrid makes onConfigurationChanged skip its redraw while no
            // series is shown.
            currentEpisodeGrid = null;

            return;
        }

        //循环检查其他展开的并且关闭
        for (int i = 0; i < finishedContainer.getChildCount(); i++) {


            // Only one topic row stays open: each other row's toggle is reset and its series list
            // emptied before this one expands.
            View finishedItem = finishedContainer.getChildAt(i);
            TextView tog = finishedItem.findViewById(R.id.toggle_button);
            //当前选中的view跳过

            if (tog.equals(toggleBtn)) continue;

            tog.setTag(false);
            tog.setText(Strings.decode(""));
            finishedItem.findViewById(R.id.scrollView2).setVisibility(View.GONE);
            ((LinearLayout) finishedItem.findViewById(R.id.videos_layout)).removeAllViews();
        }


        toggleBtn.setTag(true);
        toggleBtn.setText(Strings.decode(""));

        // 展开的状态将会把所有的剧集列举出来


        parent.findViewById(R.id.scrollView2).setVisibility(View.VISIBLE);

        String topicName = ((TextView) parent.findViewById(R.id.topic_name)).getText().toString();
        LinearLayout layout = parent.findViewById(R.id.videos_layout);
        // The videos_layout tag holds the series to preselect: the first listed subfolder,
        // replaced by the last played series from recordStore in refreshFolderList, or the series
        // chosen in selectEpisodeItem.
        String label = (String) layout.getTag();

        File[] episodes = new File(downloadRoot, topicName).listFiles();
        for (int i = 0; i < episodes.length; i++) {

            View itemListView = getLayoutInflater().inflate(R.layout.item_episode_opener, layout, false);

            TextView nameView = itemListView.findViewById(R.id.item_name);
            nameView.setText(episodes[i].getName());
            setFolderClick(nameView);
            // The tag is the series folder, used by the long-press delete menu.
            nameView.setTag(new File(downloadRoot, topicName + File.separator + episodes[i].getName()));
            setItemLongClick(nameView, false);

            layout.addView(itemListView);


            // Highlighting and showEpisodes run for the preselected series, so an expanded row
            // shows its episode grid without a further click.
            if (episodes[i].getName().equals(label)) {
                highlightItem(nameView);
                showEpisodes(nameView);
            }


        }

    }


    /**
     * Plays a downloaded episode cell by locating its entry file and starting PlayerActivity with
     * paths and the session id.
     */
    private void playVideoFile(View view) {

        TextView text = (TextView) view;
        String episode = text.getText().toString();
        // Five parent hops lead from the episode text up to the item_topic row, so changing the
        // nesting of item_episode, the grid or item_topic breaks this cast.
        LinearLayout root = (LinearLayout) view.getParent().getParent().getParent().getParent().getParent();


        text.setTextColor(((Integer) ColorTable.palettes[themeIndex][1]).intValue());

        String author = ((TextView) root.findViewById(R.id.topic_name)).getText().toString();
        String series = (String) root.findViewById(R.id.videos_layout).getTag();

        // The grid highlight and saved record are updated before the file lookup, so they change
        // even when no entry file is found.
        highlightEpisode(episode);
        saveRecord(author, series, episode);

        File[] candidate = new File(downloadRoot, author + File.separator + series + File.separator + episode).listFiles();


        String filPath = null;
        String fileName = null;

        // 遍历文件数组并查找入口文件

        for (File file : candidate) {
            String fileNameFound = file.getName();
            // The first file whose name contains the marker is taken as the entry file, and
            // fileName is the part of its absolute path after the last separator.
            if (fileNameFound.contains(Strings.decode(""))) {
                // 入口文件

                filPath = file.getAbsolutePath();
                // 使用 lastIndexOf 方法获取最后一个分隔符的索引
                int lastIndexName = filPath.lastIndexOf(Strings.decode(""));
                // 使用 substring 方法提取索引后面的所有字符
                fileName = filPath.substring(lastIndexName + 1);
                break;
            }
        }


        if (filPath == null) {

            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
            return;
        }
        /**
         * 如果文件路径没有携带前缀
         */
        if (!filPath.startsWith(Strings.decode(""))) {
            // The prefix is added only when missing, so a path that already carries it is passed
            // on unchanged.
            filPath = Strings.decode("") + filPath;

        }


        Intent intent = new Intent(this, PlayerActivity.class);

        intent.putExtra(Strings.decode(""), author);
        intent.putExtra(Strings.decode(""), episode);
        intent.putExtra(Strings.decode(""), series);
        intent.putExtra(Strings.decode(""), filPath);
        intent.putExtra(Strings.decode(""), false);
        // Passing sessionId lets the player's later EpisodeItem and MenuEvent events be matched by
        // OnPlayNextVideo and OnSetItemMenu.
        intent.putExtra(Strings.decode(""), sessionId);
        intent.putExtra(Strings.decode(""), fileName);







        startActivity(intent);


    }

    /**
     * 按状态筛选并移除下载任务
     */
    public void cancelDownloads(boolean isUnfinish) {
        // Matching tasks are gathered first because removeDownload removes from
        // binder.getTaskList(), and removing during the for-each over that list would throw
        // ConcurrentModificationException.
        ArrayList<DownloadTask> cancelTasks = new ArrayList<>();

        for (DownloadTask task : binder.getTaskList()) {

            int state = task.getState();
            if (isUnfinish) {
                // isUnfinish true selects the tasks whose state equals this constant; false
                // selects every other task, and each selected one is removed with its files.
                if (state == 1193046)
                    cancelTasks.add(task);

            } else {

                if (state != 1193046)
                    cancelTasks.add(task);

            }

        }
        for (DownloadTask cancelTask : cancelTasks) {
            removeDownload(true, cancelTask);
        }


    }

    /**
     * 打开播放器播放下载中的任务
     */
    public void playDownload(DownloadTask task) {
        // Only tasks with an HLS downloader can be watched while downloading; for others, or when
        // the local handler fails to start, the method falls through to the toast.
        HlsDownloader hlsDownloader = task.getHlsTask();
        if (hlsDownloader != null) {

            // 中断更新下载数据
            hlsDownloader.setSilent(true);


            String m3u8Url = hlsDownloader.getUrl();

            String path = task.getCategory();
            String series = task.getSeries();
            String fileName = task.getFileName();
            File fileDir = new File(getExternalFilesDir(Strings.decode("")), Strings.decode("") + path + Strings.decode("") + series + Strings.decode("") + fileName);

            if (currentDownloader != null)
                //切换前先暂停上一个下载器
                currentDownloader.stop();

            // A new handler serves the partial download from fileDir; the previous one is stopped
            // first so at most one handler runs.
            currentDownloader = new LocalFileHandler(m3u8Url, fileDir, hlsDownloader);
            try {
                currentDownloader.start();
                currentMediaTask = hlsDownloader;
                currentItem = task;
                Intent intent = new Intent(this, PlayerActivity.class);
                intent.putExtra(Strings.decode(""), task.getCategory());
                intent.putExtra(Strings.decode(""), "");
                intent.putExtra(Strings.decode(""), "");
                intent.putExtra(Strings.decode(""), currentDownloader.getRootPath());
                intent.putExtra(Strings.decode(""), true);
                intent.putExtra(Strings.decode(""), false);
                intent.putExtra(Strings.decode(""), Strings.decode(""));
                // The result code 1001 is what onActivityResult checks to restore progress updates
                // and stop this handler.
                startActivityForResult(intent, 1001);

                return;
            } catch (IOException e) {
                e.printStackTrace();
                Strings.decode("");
            }


        }
        Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();

    }

    /**
     * Looks up the task's saved record by URL, then rewrites the saved list, stops and drops the
     * task, and deletes or relocates its files.
     */
    public void removeDownload(boolean removeFiles, DownloadTask task) {


        //移除保存的记录
        JSONArray records = binder.getSavedTasks();

        int foundIndex = -1;

        for (int i = 0; i < records.length(); i++) {
            try {

                // An entry that fails to parse is skipped and the search goes on with the next
                // index.
                JSONObject obj = records.getJSONObject(i);
                if (obj.getString(Strings.decode("")).equals(task.getUrl())) {
                    foundIndex = i;
                    break;
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // When no saved record matches the task's URL nothing else happens: the task keeps running
        // and stays in the list.
        if (foundIndex != -1) {
            records.remove(foundIndex);
            SharedPreferences prefs = getSharedPreferences(Strings.decode(""), MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(Strings.decode(""), records.toString());
            // commit() writes synchronously, so the shortened list is stored before the task is
            // stopped.
            editor.commit();


            task.stop();

            binder.getTaskList().remove(task);


            if (removeFiles) {
                //移除文件
                deleteFile(task.getFile());
            } else {

                // The target is category/series/file name under the directory stored in
                // settingsPrefs, falling back to downloadRoot.
                File newDir = new File(new File(settingsPrefs.getString(Strings.decode(""), downloadRoot.toString())), task.getCategory() + File.separator + task.getSeries() + File.separator + task.getFileName());


                FileUtils.moveDirectory(task.getFile(), newDir);
            }


        }

    }

    /**
     * 取2个剧集中集数大着的一个
     */
    public View pickHigherEpisode(View left, View right) {

        // Returns the view whose episode label is higher; ties return right, so OnPlayNextVideo,
        // which passes the current cell as right, keeps it when neighbours compare equal.
        View ret = null;

        TextView leftEpisode = left.findViewById(R.id.text_number);
        TextView rightEpisode = right.findViewById(R.id.text_number);
        String leftNumber = leftEpisode.getText().toString();
        String rightNumber = rightEpisode.getText().toString();
        try {//根据数字大小判断大小
            int leftEp = Integer.parseInt(leftNumber);
            int rightEp = Integer.parseInt(rightNumber);

            // Both labels numeric: "10" against "9" gives 10 > 9, so left wins.
            ret = leftEp > rightEp ? left : right;

        } catch (NumberFormatException e) {
            //根据字符串比较
            ret = leftNumber.length() != rightNumber.length() ? (leftNumber.length() > rightNumber.length() ? left : right) : (leftNumber.compareTo(rightNumber) > 0 ? left : right);

        }

        return ret;

    }

    public View createAddDialogView(AlertDialog dialog) {


        // The dialog is stored as the submit button's tag so submitNewDownload can cancel it after
        // enqueuing.
        View root = getLayoutInflater().inflate(R.layout.dialog_add_item, null);
        Button submitButton = root.findViewById(R.id.submitButton);
        submitButton.setTag(dialog);
        submitButton.setTextColor(((Integer) ColorTable.palettes[themeIndex][1]).intValue());
        submitButton.setOnClickListener(this::submitNewDownload);

        return root;
    }


    /**
     * Order matters here: preferences are read before themeIndex and downloadRoot are used, the
     * containers are looked up before any list refresh can run, and the service is started last.
     */
    public void initViews() {
        sessionId = String.valueOf(System.currentTimeMillis());
        // Registering early lets the service's TaskQueue event reach
        // downloadServiceBinderToThisMethod once it is posted.
        EventBus.getDefault().register(this);
        recordStore = new GroupStore(this);
        fetchController = new WebPageLoader(this, this, new LinearLayout(this), themeIndex);
        LinearLayout customInputZone = findViewById(R.id.cusomInputZone);
        customInputZone.setPadding(0, (int) ResourceDimenUtil.getStatusBarHeight(this), 0, 0);


        TextView appTitle = findViewById(R.id.appTitle);
        appTitle.setText(Strings.decode(""));
        settingsPrefs = getSharedPreferences(Strings.decode(""), MODE_PRIVATE);

        appPrefs = getSharedPreferences(Strings.decode(""), MODE_PRIVATE);
        themeIndex = settingsPrefs.getInt(Strings.decode(""), 0);

        // The lists are built when the application flagged a failed load or either of the two
        // flags is true, each defaulting to true.
        listReady = APPAplication.loadFailed || appPrefs.getBoolean(Strings.decode(""), true) || appPrefs.getBoolean(Strings.decode(""), true);


        downloadRoot = getExternalFilesDir(Strings.decode(""));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // With the runtime permission granted, the root becomes the path stored in appPrefs,
            // defaulting to the app-specific directory, and is created if missing.
            if (ContextCompat.checkSelfPermission(this, Strings.decode("")) == PackageManager.PERMISSION_GRANTED) {
                downloadRoot = new File(appPrefs.getString(Strings.decode(""), downloadRoot.getAbsolutePath()));
                if (!downloadRoot.exists()) {
                    downloadRoot.mkdirs();
                }

            }
        }
        emptyView = findViewById(R.id.emptyView);

        loadingView = findViewById(R.id.loing);
        loadingView.setIndicatorColor(((Integer) ColorTable.palettes[themeIndex][1]).intValue());

        emptyIcon = findViewById(R.id.emptyIcon);
        TextView downloadPathView = findViewById(R.id.download_path);


        // The label shows the stored download path, defaulting to downloadRoot, with the given
        // substring removed.
        downloadPathView.setText(settingsPrefs.getString(Strings.decode(""), downloadRoot.toString()).replace(Strings.decode(""), ""));

        refreshLayout = findViewById(R.id.swipeRefresh);


        refreshLayout.setMode(SwipeRefreshLayout.RefreshMode.PULL_FROM_START);

        //设置下拉刷新颜色
        refreshLayout.setColorSchemeColors(((Integer) ColorTable.palettes[themeIndex][2]).intValue(), (Integer) ColorTable.palettes[themeIndex][1], (Integer) ColorTable.palettes[themeIndex][2], (Integer) ColorTable.palettes[themeIndex][1]);
        refreshLayout.setOnRefreshListener(this::onRefreshRequested);
        // The refresh indicator stays on until downloadServiceBinderToThisMethod clears it after
        // the first queue arrives.
        refreshLayout.setRefreshing(true);

        // statusText points at the same download_path view as the label above, so updateEmptyState
        // hides the path when both lists are empty.
        statusText = findViewById(R.id.download_path);

        finishedContainer = findViewById(R.id.finished);

        downloadingContainer = findViewById(R.id.downloading);
        serviceIntent = new Intent(this, DownloadService.class);
        // downloadServiceBinderToThisMethod accepts only a TaskQueue whose getMode returns this
        // same value.
        serviceIntent.putExtra(Strings.decode(""), 7903113);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(serviceIntent);
        } else {
            startService(serviceIntent);
        }


    }

    /**
     * 在下载保存目录刷新列表
     */
    public void refreshFolderList() {
        if (!listReady) return;
        finishedContainer.removeAllViews();

        File[] authorFolders = downloadRoot.listFiles();

        for (File authorFolder : authorFolders) {
            if (!authorFolder.isDirectory()) continue;

            View itemView = getLayoutInflater().inflate(R.layout.item_topic, finishedContainer, false);
            int size = 0;


            File[] episodes = authorFolder.listFiles();

            for (File episode : episodes) {
                // count is the number of entries inside one series folder, and size adds them up
                // over all series of the folder.
                int count = episode.listFiles().length;
                if (count <= 0) {
                    //直接删除文件夹
                    deleteFile(episode);
                } else {
                    size += count;
                }

            }

            // Example: series S1 with 3 entries and S2 with none: S2 is deleted, size is 3, and
            // the row later reports 3 entries and 1 series, because list() runs after the
            // deletion.
            if (size <= 0) {

                // Deleting through deleteFile also removes the folder's play record, since the
                // folder sits directly under downloadRoot.
                deleteFile(authorFolder);

            } else {


                // 设置默认显示的系列

                if (authorFolder.list().length > 0)
                    itemView.findViewById(R.id.videos_layout).setTag(authorFolder.listFiles()[0].getName());

                // A saved record overrides the default series with the last played one, so
                // expanding the row preselects it.
                Book book = recordStore.findByKey(authorFolder.getName());
                if (book != null) {
                    itemView.findViewById(R.id.videos_layout).setTag(book.getAuthor());
                }

                TextView authorTextView = itemView.findViewById(R.id.topic_name);
                TextView seriesTextView = itemView.findViewById(R.id.total_nums);
                TextView totalTextView = itemView.findViewById(R.id.episode_nums);
                ImageView iconImageView = itemView.findViewById(R.id.imageView3);
                TextView openButton = itemView.findViewById(R.id.toggle_button);

                itemView.setTag(new File(downloadRoot, authorFolder.getName()));
                setItemLongClick(itemView, false);
                totalTextView.setText(Strings.decode("") + size);

                openButton.setTag(false);
                setOpenAllButtonOnClickListener(itemView);
                authorTextView.setText(authorFolder.getName());
                seriesTextView.setText(Strings.decode("") + authorFolder.list().length);
                iconImageView.setBackgroundTintList(ColorStateList.valueOf((Integer) ColorTable.palettes[themeIndex][1]));
                finishedContainer.addView(itemView);
            }
        }
        // The section and its heading are hidden together when no folder produced a row.
        if (finishedContainer.getChildCount() == 0) {
            finishedContainer.setVisibility(View.GONE);
            findViewById(R.id.finish_num).setVisibility(View.GONE);
        } else {
            finishedContainer.setVisibility(View.VISIBLE);
            findViewById(R.id.finish_num).setVisibility(View.VISIBLE);
        }

    }

    /**
     * 当请求播放下一剧集的时候，通知正在使用的PlayerActivity可以去触发了
     * 读取目录结构
     */
    @Subscribe(threadMode = ThreadMode.MAIN)

    public void OnPlayNextVideo(EpisodeItem episode) {


        if (episode.getSessionId().equals(sessionId)) {
            //会话匹配
            if (playPending) {

                Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();

                return;
            } else {
                // playPending blocks a second request until playEpisodeInPlayer, or the no-next
                // branch below, clears it.
                playPending = true;
            }


            int count = currentEpisodeGrid.getChildCount();
            int offset = 0;
            int base = 0;
            View currentEpisodeView = null;
            View nextEpisodeView = null;
            View prevEpisodeView = null;

            for (int i = 0; i < count; i++) {


                View child = currentEpisodeGrid.getChildAt(i);

                TextView episodeTitle = child.findViewById(R.id.text_number);
                //先复原

                episodeTitle.setTextColor(Color.parseColor(Strings.decode("")));
                // Every cell is reset to the default colour while searching; base keeps the index
                // of the cell whose title matches the event.
                if (episodeTitle.getText().toString().equals(episode.getTitle())) {
                    currentEpisodeView = child;

                    //就近找到前一个和后一个的情况
                    base = i;
                }

            }

            //确定前一个和后一个剧集所在的view

            offset = base - 1;
            if (offset >= 0)
                prevEpisodeView = currentEpisodeGrid.getChildAt(offset);
            offset = base + 1;
            if (offset < count)
                nextEpisodeView = currentEpisodeGrid.getChildAt(offset);


            // Because showEpisodes sorts the grid ascending, the next neighbour normally wins.
            // Grid 1,2,3 with current "2": prev "1" loses to "2", then next "3" beats "2", so "3"
            // plays.
            if (prevEpisodeView != null)
                currentEpisodeView = pickHigherEpisode(prevEpisodeView, currentEpisodeView);
            if (nextEpisodeView != null)
                currentEpisodeView = pickHigherEpisode(nextEpisodeView, currentEpisodeView);

            TextView episodeTitle = currentEpisodeView.findViewById(R.id.text_number);
            // For the last cell, e.g. "3" in 1,2,3, no neighbour beats it, the title still
            // matches, and the flag is cleared with a toast instead.
            if (episodeTitle.getText().toString().equals(episode.getTitle())) {
                //之后没有可以播放的列表

                Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
                playPending = false;
                return;
            }

            episodeTitle.setTextColor(((Integer) ColorTable.palettes[themeIndex][1]).intValue());
            // The chosen cell is tinted and its file is handed to the player instance carried by
            // the event.
            playEpisodeInPlayer(episodeTitle, episode.getActivity());


        }
    }

    /**
     * 为播放器填充剧集选择菜单
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnSetItemMenu(MenuEvent menuEvent) {
        if (menuEvent.getSessionId().equals(sessionId)) {

            // Stored so onClick can reach the player when one of these entries is tapped.
            this.pendingMenuEvent = menuEvent;
            GridLayout menuContainer = menuEvent.getGrid();
            int count = currentEpisodeGrid.getChildCount();
            for (int i = 0; i < count; i++) {

                View episodeItem = currentEpisodeGrid.getChildAt(i);
                TextView episodeTitle = episodeItem.findViewById(R.id.text_number);
                String title = episodeTitle.getText().toString();

                View menuItemView = getLayoutInflater().inflate(R.layout.item_episode_opt, menuContainer, false);
                TextView menuItem = menuItemView.findViewById(R.id.item_title);
                menuItem.setText(title);
                menuItem.setOnClickListener(this);
                menuItem.setBackgroundTintList(ColorStateList.valueOf(title.equals(selectedEpisode) ? ((Integer) ColorTable.palettes[themeIndex][1]).intValue() : Color.GRAY));
                // Each entry keeps the matching TextView of this activity's grid as tag; onClick
                // passes it to playEpisodeInPlayer to resolve author and series from its parent
                // rows.
                menuItem.setTag(episodeTitle);
                menuContainer.addView(menuItemView);

            }

        }
    }

    /**
     * 服务通知过来的设置binder
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downloadServiceBinderToThisMethod(TaskQueue binder) {

        if (binder.getMode() != 7903113) return;
        this.binder = binder;
        refreshDownloadingList();

        refreshFolderList();
        refreshLayout.setRefreshing(false);
        updateEmptyState();

    }

    /**
     * 使用已经打开的播放activity去播放本地文件
     */
    public void playEpisodeInPlayer(TextView episodeView, PlayerActivity activity) {


        // 找到剧集标题所对应的文件变量


        LinearLayout authorLayout = (LinearLayout) episodeView.getParent().getParent().getParent().getParent().getParent();
        String author = ((TextView) authorLayout.findViewById(R.id.topic_name)).getText().toString();
        String series = (String) authorLayout.findViewById(R.id.videos_layout).getTag();
        String episode = episodeView.getText().toString();

        // The episode folder is author/series/episode, with series taken from the videos_layout
        // tag that selectEpisodeItem keeps current.
        File[] candidate = new File(downloadRoot, author + File.separator + series + File.separator + episode).listFiles();

        String filePath = null;
        String fileName = null;

        for (File file : candidate) {

            String name = file.getName();
            if (name.contains(Strings.decode(""))) {

                filePath = file.getAbsolutePath();
                int lastIndexName = filePath.lastIndexOf(Strings.decode(""));
                // 使用 substring 方法提取索引后面的所有字符
                fileName = filePath.substring(lastIndexName + 1);


                break;
            }

        }

        if (filePath == null) {
            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
            return;
        }
        /**
         * 如果文件路径没有携带前缀
         */
        if (!filePath.startsWith(Strings.decode(""))) {
            filePath = Strings.decode("") + filePath;

        }

        // playPending is cleared only after the switch, ending the guard taken in OnPlayNextVideo.
        activity.switchEpisode(episode, filePath, filePath, null, fileName);
        playPending = false;

        saveRecord(author, series, episode);

    }


    /**
     * On Android 8.0 and later the service is started as a foreground service, which obliges it to
     * call startForeground shortly after.
     */
    public void startDownloadService() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(serviceIntent);
        } else {
            startService(serviceIntent);
        }

    }

    /**
     * 重置剧集item的显示效果
     */
    public void resetItemStyle(TextView text) {
        text.setTextColor(Color.BLACK);
        text.setBackground(null);
    }

    /**
     * Draws a 2px black outline with a corner radius of half the view's layout height, so a
     * 40px-high item gets radius 20 and pill-shaped ends.
     */
    public void highlightItem(TextView text) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(text.getLayoutParams().height / 2);
        shape.setStroke(2, Color.BLACK);
        text.setBackground(shape);

    }

    /**
     * Rebuilds one progress row per queued task and keeps the screen on while any task exists.
     */
    public void refreshDownloadingList() {

        if (!listReady) return;

        downloadingContainer.removeAllViews();
        ArrayList<DownloadTask> downloadingList = binder.getTaskList();

        String total = Strings.decode("") + downloadingList.size();

        if (downloadingList.size() == 0) {
            //如果没有正在下载的任务，将保持屏幕常亮标记去掉
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            downloadingContainer.setVisibility(View.GONE);
            findViewById(R.id.downloadingnum).setVisibility(View.GONE);
            return;
        } else {
            // FLAG_KEEP_SCREEN_ON stays set while tasks exist and is cleared here or in onDestroy
            // when none remain.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            downloadingContainer.setVisibility(View.VISIBLE);

            findViewById(R.id.downloadingnum).setVisibility(View.VISIBLE);
        }


        for (DownloadTask task : downloadingList) {
            View itemView = getLayoutInflater().inflate(R.layout.item_task_progress, downloadingContainer, false);
            TextView categoryView = itemView.findViewById(R.id.category);
            TextView pageNum = itemView.findViewById(R.id.pageNum);
            TextView pageSize = itemView.findViewById(R.id.pageSize);
            itemView.findViewById(R.id.pageCount).setBackgroundTintList(ColorStateList.valueOf((Integer) ColorTable.palettes[themeIndex][2]));
            categoryView.setText(task.getCategory());
            pageNum.setText(Strings.decode("") + task.getSeries());
            pageSize.setText(Strings.decode("") + task.getFileName());
            highlightItem(itemView.findViewById(R.id.state));


            downloadingContainer.addView(itemView);
            //新任务的监听器
            task.addListener(task);

            task.bindView(itemView);

            // A tap plays the partial download through playDownload; a long press opens the task
            // menu, and both read the task from the row's tag.
            itemView.setOnClickListener(this::onDownloadItemClick);
            itemView.setOnLongClickListener(this::showItemMenu);

        }


    }

    /**
     * 设置集数列表
     */
    public void showEpisodes(TextView downloadView) {
        LinearLayout authorLayout = (LinearLayout) downloadView.getParent().getParent().getParent().getParent().getParent();
        GridLayout episodeLayout = authorLayout.findViewById(R.id.episode_layout);
        episodeLayout.removeAllViews();

        // The series view is kept as the grid's tag so onConfigurationChanged can rebuild the same
        // grid.
        episodeLayout.setTag(downloadView);
        currentEpisodeGrid = episodeLayout;
        // Columns are the screen width divided by 88dp: a 1080px screen at density 3 gives 1080 /
        // 264 = 4 columns, each cell 1080 / 4 = 270px wide.
        int columnCount = ScreenUtils.getScreenWidth(this) / DensityUtils.dpToPx(this, 88.0F);
        episodeLayout.setColumnCount(columnCount);

        String author = ((TextView) authorLayout.findViewById(R.id.topic_name)).getText().toString();
        String series = downloadView.getText().toString();
        //列出该系列下的所有剧集
        File[] files = new File(downloadRoot, author + File.separator + series).listFiles();

        // Arrays.asList is backed by the array, so sorting the list reorders files in place.
        // Numeric names sort numerically ("2" before "10"); otherwise shorter names come first, so
        // "a2" precedes "a10", and "2" precedes "ep1".
        Collections.sort(Arrays.asList(files), (file1, file2) -> {
            String num1 = file1.getName();
            String num2 = file2.getName();

            try {//根据数字大小判断大小
                int episode1 = Integer.parseInt(num1);
                int episode2 = Integer.parseInt(num2);
                return Integer.compare(episode1, episode2);
            } catch (NumberFormatException e) {
                //较短的名称在前，等长时按字符串比较
                return num1.length() != num2.length() ? Integer.compare(num1.length(), num2.length()) : num1.compareTo(num2);
            }
        });

        // A saved record marks the last played episode of this folder in the accent colour.
        Book book = recordStore.findByKey(author);

        for (int i = 0; i < files.length; i++) {
            View episodeItemView = getLayoutInflater().inflate(R.layout.item_episode, episodeLayout, false);

            ViewGroup.LayoutParams layoutParams = episodeItemView.getLayoutParams();

            layoutParams.width = ScreenUtils.getScreenWidth(this) / episodeLayout.getColumnCount();


            episodeItemView.setLayoutParams(layoutParams);
            TextView episodeTitle = episodeItemView.findViewById(R.id.text_number);
            if (book != null) {

                if (book.getCover().equals(files[i].getName())) {
                    episodeTitle.setTextColor(((Integer) ColorTable.palettes[themeIndex][1]).intValue());
                }
            }


            episodeTitle.setText(files[i].getName());
            // The episode folder becomes the cell's tag for the long-press delete menu; playback
            // resolves its path again from the row.
            episodeTitle.setTag(new File(downloadRoot, author + File.separator + series + File.separator + files[i].getName()));
            setItemLongClick(episodeTitle, true);
            setItemClick(episodeTitle);
            episodeLayout.addView(episodeItemView);


        }

    }

    /**
     * isChild is passed on as isCompleted, enabling the extra neutral action in showFileMenu only
     * for episode cells.
     */
    public void setItemLongClick(View textNumber, boolean isChild) {

        textNumber.setOnLongClickListener(view -> showFileMenu(isChild, view));
    }

    public void setItemClick(TextView textNumber) {
        // 设置点击事件监听器

        textNumber.setOnClickListener(view -> playVideoFile(view));
    }

    public void setFolderClick(TextView nameTextView) {
        nameTextView.setOnClickListener(view -> selectEpisodeItem(view));
    }

    /**
     * 选中剧集文件
     */
    public void selectEpisodeItem(View view) {


        LinearLayout authors = (LinearLayout) view.getParent().getParent();
        final int size = authors.getChildCount();
        for (int i = 0; i < size; i++) {
            View v = authors.getChildAt(i);
            TextView itemText = v.findViewById(R.id.item_name);
            if (view == itemText) {
                //设置选中效果，并且刷新集数列表
                highlightItem(itemText);

                //同时通过设置tag告知选定的剧集文件
                authors.setTag(itemText.getText().toString());
                // The series name stored as tag above is what playVideoFile and
                // playEpisodeInPlayer read as the series of the shown grid.
                showEpisodes(itemText);

            } else {
                resetItemStyle(itemText);
            }
        }


    }

    /**
     * 保存最后一次加载的记录名称
     */
    public void saveRecord(String author, String series, String episode) {

        selectedEpisode = episode;
        // 查询数据库是否已经存在该记录
        Book book = recordStore.findByKey(author);

        if (book == null) {
            //插入


            book = new Book();
            book.setTitle(author);
            book.setAuthor(series);
            book.setCover(episode);

            book.setPages(recordStore.count() + 1);
            recordStore.insert(book);
        } else {

            //更新

            book.setAuthor(series);
            book.setCover(episode);
            recordStore.update(book);
        }


    }

    /**
     * Returns from a player started by playDownload: progress updates resume, a task finished
     * meanwhile is reported complete, and the local handler is stopped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            currentMediaTask.setSilent(false);
            if (currentMediaTask.isFinished()) {
                currentItem.onComplete(true);
            }
            currentDownloader.stop();
        }


    }

    /**
     * Handles the home button, the add icon and the player's menu entries, which OnSetItemMenu
     * registers with this listener.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // HomeActivity is started only when the check by class name finds it not running, and
            // this screen finishes in both cases.
            case R.id.homeButton:
                // 获取正在运行的进程信息列表
                if (!AppInfoUtil.activityIsRunning(this, getPackageName() +
                        Strings.decode(""))) {
                    startActivity(new Intent(this, HomeActivity.class));

                }


                finish();
                break;

            case R.id.emptyIcon:
                // 显示添加自定义下载对话框
                showAddDialog();
                break;

            case R.id.item_title:
                String episodeTitle = ((TextView) view).getText().toString();
                highlightEpisode(episodeTitle);

                //提取视频文件并通知播放器去加载播放
                playEpisodeInPlayer((TextView) view.getTag(), pendingMenuEvent.getActivity());
                break;


        }


    }

    /**
     * Column count and cell width depend on screen width, so the current grid is rebuilt from the
     * series view stored as its tag.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //重绘剧集表格
        if (currentEpisodeGrid != null)
            showEpisodes((TextView) currentEpisodeGrid.getTag());

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_download);
        initViews();


    }

    /**
     * The service is stopped only when the queue allows it and has no tasks or none active;
     * unregistering from EventBus drops the bus's reference to this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (binder != null && binder.isStopAllowed()) {

            if (binder.getTaskList() == null || binder.getTaskList().size() == 0 || binder.getActiveCount() == 0)
                stopService(serviceIntent);
        }
        fetchController.release();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Back behaves like the home button: it opens HomeActivity when not running, finishes, and
     * consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!AppInfoUtil.activityIsRunning(this, getPackageName() +
                    Strings.decode("")))
                startActivity(new Intent(this, HomeActivity.class));
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The whole topic row acts as the toggle; the row view itself is passed as parent to
     * toggleFolderItems.
     */
    public void setOpenAllButtonOnClickListener(View itemListTopic) {


        itemListTopic.setOnClickListener(view -> toggleFolderItems(view));


    }

    /**
     * 显示添加自定义下载对话框
     */
    public void showAddDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(Strings.decode(""));
        dialog.setView(createAddDialogView(dialog));
        dialog.show();
    }

    /**
     * Tints the cell whose title matches in the accent colour and every other cell in the default
     * colour; currentEpisodeGrid must be set.
     */
    public void highlightEpisode(String episodeTitle) {
        int count = currentEpisodeGrid.getChildCount();
        for (int i = 0; i < count; i++) {

            View child = currentEpisodeGrid.getChildAt(i);
            TextView episodeView = child.findViewById(R.id.text_number);

            episodeView.setTextColor(episodeView.getText().toString().equals(episodeTitle) ? ((Integer) ColorTable.palettes[themeIndex][1]).intValue() : Color.parseColor(Strings.decode("")));
        }
    }

    /**
     * The empty view shows only when both containers have no children; the download path label is
     * hidden with it.
     */
    public void updateEmptyState() {
        if (downloadingContainer.getChildCount() == 0 && finishedContainer.getChildCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);

            statusText.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);

            statusText.setVisibility(View.VISIBLE);

        }
    }

    public void copyDownloadLink(DownloadTask task) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Strings.decode(""));
        ClipData clip = ClipData.newPlainText(Strings.decode(""), task.getUrl());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
    }

    /**
     * Tasks are copied to a separate list first because removeDownload removes each one from
     * binder.getTaskList() while the loop runs.
     */
    public void deleteAllDownloads() {
        ArrayList<DownloadTask> downloadTasks = new ArrayList<>();

        for (DownloadTask task : binder.getTaskList()) {

            downloadTasks.add(task);
        }
        for (DownloadTask task : downloadTasks) {
            removeDownload(true, task);
        }
    }


    /**
     * A folder directly under downloadRoot also loses its play record; deeper series or episode
     * folders leave the record in place.
     */
    public void deleteFile(File file) {


        // File.equals compares path strings, so the record is dropped only when the parent's path
        // has the same form as downloadRoot.
        if (file.getParentFile().equals(downloadRoot)) {
            String author = file.getName();
            Book book = recordStore.findByKey(author);
            if (book != null) {
                recordStore.delete(author);

            }
        }
        FileUtils.deleteRecursively(file);

    }


}
