/*
 * Starts app-wide services in the process whose name matches a configured value. onCreate checks
 * the process name, then initSdk loads the native key, reads saved preferences and installs the
 * chosen video player engine, the crash handler and Umeng analytics. The results land in public
 * static fields that other screens read, such as appKey, launchCount and loadFailed. The class
 * also registers itself for activity lifecycle callbacks, so each started activity is passed to
 * native code and each resume triggers a storage sweep.
 */
package dorralin.pro;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.kc.openset.l;
import com.kc.openset.z.a_2;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UnknownFormatFlagsException;

import dorralin.pro.Utils.AppInfoUtil;
import dorralin.pro.Utils.JniUtil;
import dorralin.pro.Utils.CrashHandler;
import dorralin.pro.Widget.DKVideoPlayer.DKPlayerFactory;

import xyz.doikki.videoplayer.player.AndroidMediaPlayerFactory;
import xyz.doikki.videoplayer.player.PlayerFactory;
import xyz.doikki.videoplayer.player.VideoViewConfig;
import xyz.doikki.videoplayer.player.VideoViewManager;

public class APPAplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
    private static final String storageKey = Strings.decode("");
    /**
     * Launch counter read from preferences in initSdk; it stays 0 when the key is absent or
     * initSdk never runs.
     */
    public static int launchCount;
    private SharedPreferences prefs;
    public static String appKey;
    public static boolean enabled = false;
    public static boolean meteredPromptEnabled = true;
    public static String userAgent = Strings.decode("");
    public static int retryLimit = 5;
    public static boolean sdkReady = false;
    /**
     * Set by the loader's onError callback or when the saved date equals today's date; nothing in
     * this class sets it back to false.
     */
    public static boolean loadFailed = false;

    /**
     * Deletes plain files, not folders, directly inside dir whose names end in the configured
     * suffix; subfolders are not searched. If dir cannot be listed, listFiles returns null and the
     * loop throws NullPointerException, which cleanStorage catches.
     */
    private void deleteMatchingFiles(File dir) {
        File[] files = dir.listFiles();
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(Strings.decode(""))) {
                file.delete();
            }
        }
    }

    // Current time in milliseconds followed by eight random lowercase letters
    public static String generateId() {
        long timestamp = System.currentTimeMillis();
        String randomLetters = "";
        for (int i = 0; i < 8; i++) {
            // Math.random() lies in [0,1), so 97 + r*26 truncates to 97..122, which is 'a' to 'z';
            // for example r = 0.5 gives 110, 'n'.
            randomLetters += (char) (97 + Math.random() * 26);
        }
        return timestamp + randomLetters;
    }

    /**
     * Matches this process's pid against the running app processes and returns that entry's name,
     * or null when no entry matches.
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Strings.decode(""));
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }

    // Deletes files with the configured suffix from several storage locations (Android 11+)
    public void cleanStorage() {
        try {
            // Environment.getStorageDirectory exists only from API 30, so older devices skip the
            // sweep entirely.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                deleteMatchingFiles(Environment.getStorageDirectory());
                deleteMatchingFiles(new File(Strings.decode("") + getPackageName()));
                deleteMatchingFiles(new File(Strings.decode("") + getPackageName() + Strings.decode("")));
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    public void initSdk() {
        // The native library must be initialised before getAppKey, which derives the key from the
        // file length reported by AppInfoUtil.
        JniUtil.init();
        appKey = JniUtil.getAppKey(AppInfoUtil.getFileLength(this));
        registerActivityLifecycleCallbacks(this);
        prefs = getSharedPreferences(Strings.decode(""), MODE_PRIVATE);
        launchCount = prefs.getInt(Strings.decode(""), 0);
        MultiDex.install(this);
        // Success is ignored; only a load error is recorded, through loadFailed.
        l.e().f(this, Strings.decode(""), new a_2() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(String s) {
                loadFailed = true;
            }
        });
        AppConfig.sessionId = generateId();
        Strings.decode("");
        String mark = Strings.decode("") + Build.VERSION.SDK_INT + Strings.decode("") + "";
        Date date = new Date();
        // Today's date in the configured pattern; a string saved earlier in the same format that
        // equals it marks this launch as failed.
        SimpleDateFormat formatter = new SimpleDateFormat(Strings.decode(""), Locale.getDefault());
        String formattedDate = formatter.format(date);
        if (prefs.getString(Strings.decode(""), "").equals(formattedDate)) {
            loadFailed = true;
        }
        // Pick the player engine from the saved setting
        PlayerFactory playerFactory;
        String mode = prefs.getString(Strings.decode(""), Strings.decode(""));
        if (mode.equals(Strings.decode(""))) {
            playerFactory = DKPlayerFactory.create();
        } else if (mode.equals(Strings.decode(""))) {
            playerFactory = xyz.doikki.videoplayer.exo.ExoMediaPlayerFactory.create();
        } else if (mode.equals(Strings.decode(""))) {
            playerFactory = AndroidMediaPlayerFactory.create();
        } else {
            // Any saved value other than the three known modes throws here, before the crash
            // handler below is installed, which aborts start-up.
            throw new UnknownFormatFlagsException(Strings.decode(""));
        }
        VideoViewManager.setConfig(VideoViewConfig.newBuilder().setPlayerFactory(playerFactory).build());
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
        UMConfigure.init(this, Strings.decode(""), Strings.decode(""), UMConfigure.DEVICE_TYPE_PHONE, "");
        // AUTO lets Umeng record page views itself, so activities need no manual page calls.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Each time any activity becomes visible, its instance and class name are handed to native
        // code.
        JniUtil.bindActivity(activity, activity.getClass().getName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The storage sweep runs again on every resume of every activity, not only once.
        cleanStorage();
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialise only in the expected process
        String processName = getProcessName(this);
        // In any other process initSdk is skipped, so appKey, AppConfig.sessionId and the player
        // config keep their defaults there.
        if (!TextUtils.isEmpty(processName) && processName.equals(Strings.decode(""))) {
            initSdk();
        }
    }
}
