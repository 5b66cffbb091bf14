/*
 * Builds the app's main screen and reacts to remote settings and scanned codes. initViews first
 * fills the parallel tabs and fragments lists and inflates one bottom-bar view per tab; the bar,
 * the pager and updateTabHighlight all index the same positions. Unless APPAplication.enabled is
 * set, onCreate then makes four remote requests whose callbacks show an update dialog, show an
 * announcement that chains into a daily prompt, sync subscriptions, and start web loaders. QR
 * scanning runs from a permission check through CaptureActivity to handleScannedText. That handler
 * may hold a pendingConnection until ProjectionService posts its controller over EventBus.
 */
package dorralin.pro.Activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.yzq.zxinglibrary.android.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dorralin.pro.APPAplication;
import dorralin.pro.R;
import dorralin.pro.Service.ProjectionService;
import dorralin.pro.Strings;
import dorralin.pro.Utils.AppInfoUtil;
import dorralin.pro.Utils.ScreenUtils;
import dorralin.pro.Widget.projection.ProjectionConnection;
import dorralin.pro.Widget.config.ConfigManager;
import dorralin.pro.Widget.config.JsonMerger;
import dorralin.pro.Widget.fetch.WidgetLoader;
import dorralin.pro.Widget.config.ArrayCallback;
import dorralin.pro.Widget.config.ObjectCallback;
import dorralin.pro.Widget.config.WebCodeManager;
import dorralin.pro.Widget.web.CookieWebPage;
import dorralin.pro.Widget.webpage.WebPageLoader;
import dorralin.pro.adapter.FragmentListPagerAdapter;
import dorralin.pro.colors.ColorTable;
import dorralin.pro.fragment.HomeFragment;
import dorralin.pro.fragment.MineFragment;
import dorralin.pro.fragment.TabFragment;
import dorralin.pro.fragment.VideoListFragment;
import dorralin.pro.Utils.TextCodec;

/**
 * Acts as the click listener for tab views, update-dialog rows and toolbar views, and as the
 * callback that ProjectionConnection reports connection state to.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, ProjectionConnection.ConnectCallback {
    private SharedPreferences settingsPrefs;
    private SharedPreferences flagPrefs;
    private SharedPreferences subscribePrefs;
    /**
     * Row index into ColorTable.palettes; column 1 colors highlights and positive buttons, column
     * 2 colors negative buttons.
     */
    private int themeIndex;
    /**
     * Kept parallel with fragments and with the children of tabLayout: entry n describes pager
     * page n and bar child n.
     */
    private ArrayList<TabItem> tabs;
    private ArrayList<Fragment> fragments;
    private WebCodeManager remoteConfig;
    private ConfigManager remoteList;
    /**
     * Armed by the first back press and cleared by a timer two seconds later.
     */
    private boolean exitPending;
    private ViewPager viewPager;
    private LinearLayout tabLayout;
    private static final String TAG = Strings.decode("");
    /**
     * Set only by projectionBinderToThisMethod and dropped when the connection reports
     * unconnected.
     */
    private ProjectionService.ProjectionController projectionBinder;
    /**
     * Holds a connection parsed from a scan until a controller exists to receive it, then is
     * handed over and cleared.
     */
    private ProjectionConnection pendingConnection;

    /**
     * Positive button of the announcement; it only moves on to the daily prompt, so the notice
     * shows again next launch.
     */
    private void ignoreDialog(DialogInterface dialogInterface, int i) {
        showDailyPrompt();
    }

    /**
     * Writes false under the prefix plus noticeId, the key that showAnnouncement reads with a
     * default of true, so this notice is skipped from then on; the prompt chain still continues.
     */
    private void dismissNoticeForever(String noticeId, DialogInterface dialogInterface, int i) {
        SharedPreferences prefs = getSharedPreferences(Strings.decode(""), MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(Strings.decode("") + noticeId, false);
        edit.apply();
        showDailyPrompt();
    }

    /**
     * finish() runs whether or not a handler exists for the URL, so accepting the update always
     * closes this screen; a missing handler only adds a toast first.
     */
    private void openUrlAndFinish(String url, DialogInterface dialogInterface, int i) {
        try {
            Intent intent = new Intent();
            intent.setAction(Strings.decode(""));
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    /**
     * Stores false under the prefix plus version, which showUpdateDialog reads with default true,
     * so this version is never offered again; the activity stays open.
     */
    private void hideUpdateForever(String version, DialogInterface dialogInterface, int i) {
        SharedPreferences prefs = getSharedPreferences(Strings.decode(""), MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(Strings.decode("") + version, false);
        edit.apply();
    }

    /**
     * Negative button of the non-optional update dialog; refusing it closes the activity.
     */
    private void closeDialog(DialogInterface dialogInterface, int i) {
        finish();
    }

    private void copyToClipboard(String text, DialogInterface dialogInterface, int i) {
        ((ClipboardManager) getSystemService(Strings.decode("")))
                .setPrimaryClip(ClipData.newPlainText(Strings.decode(""), text));
        Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
    }

    public void startCapture() {
        // Request code 1122 is the value onActivityResult checks before reading the scan result.
        startActivityForResult(new Intent(this, CaptureActivity.class), 1122);
    }

    /**
     * Each entry's type string resolves to 0, 1 or -1, and -1 entries are skipped. A type-0 entry
     * whose decrypted field contains the marker creates a CookieWebPage and moves on; other type-0
     * entries and all type-1 entries get a WebPageLoader. The loader receives a flag from a string
     * comparison, a string field, the URL with placeholders resolved, and a countdown. A
     * JSONException on any entry stops the whole remaining batch.
     */
    public void applyTabsFromJson(JSONArray entries) {
        try {
            for (int x = 0; x < entries.length(); x++) {
                JSONObject entry = entries.getJSONObject(x);
                String typeName = entry.getString(Strings.decode(""));
                // string switch over two encoded type names, compiled to hash codes
                int type = -1;
                int hashCode = typeName.hashCode();
                // The hash check only picks a candidate; the equals call confirms it, so a
                // different string with a colliding hash still ends up as -1.
                if (hashCode != -1407029277) {
                    if (hashCode == -668234577 && typeName.equals(Strings.decode(""))) {
                        type = 1;
                    }
                } else if (typeName.equals(Strings.decode(""))) {
                    type = 0;
                }
                // Example: type 1 skips the cookie test and falls through to the loader code; type
                // 0 without the marker does the same.
                if (type != 0) {
                    if (type != 1) {
                        continue;
                    }
                } else if (WidgetLoader.getDecryptedString(entry, Strings.decode("")).contains(Strings.decode(""))) {
                    new CookieWebPage(this);
                    continue;
                }
                Strings.decode("");
                // This is a return, not a continue, so an entry missing the key also stops every
                // entry after it.
                if (!entry.has(Strings.decode(""))) {
                    return;
                }
                String url = WidgetLoader.getDecryptedString(entry, Strings.decode(""));
                // A null decrypted URL skips only this entry.
                if (url != null) {
                    // optInt yields 0 when the key is absent.
                    int countDown = entry.optInt(Strings.decode(""));
                    new WebPageLoader(entry.getString(Strings.decode(""))
                            .equals(Strings.decode("")),
                            this, entry.getString(Strings.decode("")), WidgetLoader.resolvePlaceholders(this, url),
                            countDown);
                }
            }
        } catch (JSONException jSONException) {
            jSONException.printStackTrace();
        }
    }

    /**
     * Walks the bar children by index and reads tabs at the same index, so the two must stay the
     * same length. With the bar hidden, there are no children and nothing changes. Example:
     * position 2 of four tabs gives child 2 the selected icon and palette tint. Every other child
     * gets its plain icon.
     */
    public void updateTabHighlight(int position) {
        for (int i2 = 0; i2 < this.tabLayout.getChildCount(); i2++) {
            ImageView imageView = (ImageView) this.tabLayout.getChildAt(i2).findViewById(R.id.iv_icon);
            TabItem tabItem = this.tabs.get(i2);
            ColorStateList tint;
            if (i2 != position) {
                imageView.setBackgroundResource(tabItem.getIcon());
                // A null tint clears any tint left from the previously selected tab.
                tint = null;
            } else {
                imageView.setBackgroundResource(tabItem.getSelectedIcon());
                tint = ColorStateList.valueOf((Integer) ColorTable.palettes[this.themeIndex][1]);
            }
            imageView.setBackgroundTintList(tint);
        }
    }

    /**
     * A notice is skipped when its stored flag is false or its enabled field is false; either way
     * the chain goes straight to the daily prompt. When it is shown, the prompt runs only from one
     * of the two buttons. A cancel by back press or outside touch triggers neither button.
     */
    public void showAnnouncement(final JSONObject notice) {
        try {
            String noticeId = notice.getString(Strings.decode(""));
            if (!getSharedPreferences(Strings.decode(""), MODE_PRIVATE).getBoolean(Strings.decode("") + noticeId, true)) {
                showDailyPrompt();
                return;
            }
            String message = notice.getString(Strings.decode(""));
            String title = notice.getString(Strings.decode(""));
            boolean enabled = notice.optBoolean(Strings.decode(""));
            // Zero, including when the key is absent, means no lock: both buttons are usable at
            // once.
            int lockMillis = notice.optInt(Strings.decode(""));
            if (!enabled) {
                showDailyPrompt();
                return;
            }
            final AlertDialog create = new AlertDialog.Builder(this).create();
            create.setMessage(Html.fromHtml(message));
            create.setTitle(title);
            create.setButton(AlertDialog.BUTTON_POSITIVE, Strings.decode(""), (dialogInterface, i) -> ignoreDialog(dialogInterface, i));
            create.setButton(AlertDialog.BUTTON_NEGATIVE, Strings.decode(""), (dialogInterface, i) -> dismissNoticeForever(noticeId, dialogInterface, i));
            // The dialog buttons can be fetched for coloring only after show() has created them.
            create.show();
            final Button positiveButton = create.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setTextColor((Integer) ColorTable.palettes[themeIndex][1]);
            final Button negativeButton = create.getButton(AlertDialog.BUTTON_NEGATIVE);
            negativeButton.setTextColor((Integer) ColorTable.palettes[themeIndex][2]);
            if (lockMillis != 0) {
                // the notice must stay open for the given time before it can be closed
                negativeButton.setVisibility(View.GONE);
                positiveButton.setEnabled(false);
                create.setCanceledOnTouchOutside(false);
                create.setCancelable(false);
                // Example: with lockMillis 5000, ticks arrive about once a second and show
                // millisUntilFinished / 1000 using integer division, so 4999 displays as 4.
                // onFinish then restores cancelling, the positive button and the hidden negative
                // button.
                new CountDownTimer(lockMillis, 1000L) {
                    @Override
                    public void onFinish() {
                        create.setCancelable(true);
                        create.setCanceledOnTouchOutside(true);
                        positiveButton.setEnabled(true);
                        positiveButton.setText(Strings.decode(""));
                        negativeButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        positiveButton.setText(Strings.decode("") + (millisUntilFinished / 1000) + Strings.decode(""));
                    }
                }.start();
            }
        } catch (JSONException jSONException) {
            jSONException.printStackTrace();
        }
    }

    /**
     * Shows a dialog only when the version is not hidden, differs from the installed version name,
     * and the flag read at the if below is true. In both styles, the positive button opens the URL
     * and finishes. The optional style adds a dismiss-only button and a hide-forever button. The
     * required style shows a custom view whose shortcut rows go to onClick; it cannot be
     * cancelled, and its negative button closes the activity.
     */
    public void showUpdateDialog(final JSONObject update) {
        try {
            String version = update.getString(Strings.decode(""));
            if (getSharedPreferences(Strings.decode(""), MODE_PRIVATE).
                    getBoolean(Strings.decode("") + version, true)) {
                // A plain string comparison: "1.2" and "1.2.0" count as different, so a dialog
                // would appear.
                if (!version.equals(AppInfoUtil.getVersionName(this))) {
                    String message = update.getString(Strings.decode(""));
                    String url = update.getString(Strings.decode(""));
                    String title = update.getString(Strings.decode(""));
                    boolean optional = update.optBoolean(Strings.decode(""));
                    if (update.optBoolean(Strings.decode(""))) {
                        AlertDialog create = new AlertDialog.Builder(this).create();
                        create.setTitle(title);
                        create.setButton(AlertDialog.BUTTON_POSITIVE, Strings.decode(""), (dialogInterface, i) -> openUrlAndFinish(url, dialogInterface, i));
                        if (optional) {
                            create.setMessage(Html.fromHtml(message));
                            create.setButton(AlertDialog.BUTTON_NEGATIVE, Strings.decode(""), (dialogInterface, i) -> {
                            });
                            create.setButton(AlertDialog.BUTTON_NEUTRAL, Strings.decode(""), (dialogInterface, i) -> hideUpdateForever(version, dialogInterface, i));
                            create.show();
                            create.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor((Integer) ColorTable.palettes[this.themeIndex][1]);
                        } else {
                            // The rows wired below are handled in onClick and open their screens
                            // while the dialog stays up.
                            View inflate = getLayoutInflater().inflate(R.layout.widget_version_dialog, null);
                            ((TextView) inflate.findViewById(R.id.tv_content)).setText(Html.fromHtml(message));
                            inflate.findViewById(R.id.ll_history).setOnClickListener(this);
                            inflate.findViewById(R.id.ll_enshrine).setOnClickListener(this);
                            inflate.findViewById(R.id.ll_download).setOnClickListener(this);
                            inflate.findViewById(R.id.ll_subscribe).setOnClickListener(this);
                            create.setView(inflate);
                            create.setCanceledOnTouchOutside(false);
                            create.setCancelable(false);
                            create.setButton(AlertDialog.BUTTON_NEGATIVE, Strings.decode(""), (dialogInterface, i) -> closeDialog(dialogInterface, i));
                            create.show();
                        }
                        // Both branches have called show() by this point, so these buttons exist.
                        create.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor((Integer) ColorTable.palettes[this.themeIndex][1]);
                        create.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor((Integer) ColorTable.palettes[this.themeIndex][2]);
                    }
                }
            }
        } catch (JSONException jSONException) {
            jSONException.printStackTrace();
        }
    }

    /**
     * Passes through three gates: a local flag defaulting to true, a remote flag defaulting to
     * true, and a formatted date that must differ from the stored one. The date is stored only
     * after the dialog is shown, so an earlier error leaves the next call free to try again.
     */
    public void showDailyPrompt() {
        if (flagPrefs.getBoolean(Strings.decode(""), true)) {
            remoteConfig.request(Strings.decode(""), new ObjectCallback() {
                @Override
                public void onSuccess(JSONObject jSONObject) {
                    if (jSONObject.optBoolean(Strings.decode(""), true)) {
                        Date date3 = new Date();
                        SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat(Strings.decode(""), Locale.getDefault());
                        SharedPreferences sharedPreferences = getSharedPreferences(Strings.decode(""), 0);
                        String format = simpleDateFormat3.format(date3);
                        // shown at most once per day
                        if (sharedPreferences.getString(Strings.decode(""), "").equals(format))
                            return;
                        android.app.AlertDialog create = new android.app.AlertDialog.Builder(HomeActivity.this).create();
                        create.setTitle(Strings.decode(""));
                        create.setMessage(Strings.decode(""));
                        create.setButton(AlertDialog.BUTTON_POSITIVE, Strings.decode(""), (dialogInterface, i) -> {
                            // A static flag that the last page reads; the page switch on the next
                            // line makes that page visible.
                            MineFragment.pendingRewardAd = true;
                            // MineFragment is always added last in initViews, so fragments.size()
                            // - 1 is its page.
                            viewPager.setCurrentItem(fragments.size() - 1);
                        });
                        create.setButton(AlertDialog.BUTTON_NEGATIVE, Strings.decode(""), (dialogInterface, i) -> { });
                        create.show();
                        android.widget.Button button = create.getButton(AlertDialog.BUTTON_POSITIVE);
                        button.setTextColor((Integer) ColorTable.palettes[themeIndex][1]);
                        android.widget.Button button2 = create.getButton(AlertDialog.BUTTON_NEGATIVE);
                        button2.setTextColor((Integer) ColorTable.palettes[themeIndex][2]);
                        SharedPreferences.Editor edit = sharedPreferences.edit();
                        edit.putString(Strings.decode(""), format);
                        edit.apply();
                    }
                }

                @Override
                public void onError(String str) {
                    Strings.decode("");
                    String message = Strings.decode("") + str;
                }
            });
        }
    }

    /**
     * The extra 327 is the mode value that projectionBinderToThisMethod requires before it accepts
     * a controller. Android O and later require startForegroundService for a service started from
     * here.
     */
    public void startProjection() {
        Intent intent = new Intent(this, ProjectionService.class);
        intent.putExtra(Strings.decode(""), 327);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    @Override
    public void onConnectionStateChanged(ProjectionConnection.ConnectionState state) {
        String message = "";
        switch (state) {
            case unconnected:
                if (this.projectionBinder != null) {
                    this.projectionBinder.stopService();
                    this.projectionBinder = null;
                }
                break;
            case connecting:
                break;
            case connected:
                if (ProjectionService.isServiceRunning(this) && this.projectionBinder != null) {
                    this.projectionBinder.setProjection(this.pendingConnection);
                } else {
                    startProjection();
                }
                break;
            default:
                return;
        }
        Toast.makeText(this, Strings.decode(message), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStateUpdated(org.json.JSONObject data) {

    }

    @Override
    public void showMessage(boolean isConnected, String message) {

    }

    /**
     * Stops when the stored code equals the incoming code. Otherwise, either the four merge passes
     * run and the new code and map are saved, or the listed subscriptions are reconciled first.
     * Any JSONException abandons the run without saving the code, so the same config is processed
     * again next time.
     */
    public void syncSubscriptions(final JSONObject config) {
        try {
            String code = config.getString(Strings.decode(""));
            if (subscribePrefs.getString(Strings.decode(""), "").equals(code))
                return;
            JSONObject subscribeMap = new JSONObject(subscribePrefs.getString(Strings.decode(""), Strings
                    .decode("")));
            final JSONArray subscriptions = config.optJSONArray(Strings.decode(""));
            // With no list, the four rule passes feed into each other in this order before the
            // code and map are saved.
            if (subscriptions == null || subscriptions.length() <= 0) {
                subscribeMap = JsonMerger.applyRules(this, Strings.decode(""), config, subscribeMap);
                subscribeMap = JsonMerger.applyRules(this, Strings.decode(""), config, subscribeMap);
                subscribeMap = JsonMerger.applyRules(this, Strings.decode(""), config, subscribeMap);
                subscribeMap = JsonMerger.applyRules(this, Strings.decode(""), config, subscribeMap);
                SharedPreferences.Editor edit = subscribePrefs.edit();
                edit.putString(Strings.decode(""), code);
                edit.putString(Strings.decode(""), subscribeMap.toString());
                edit.apply();
            } else {
                boolean changed = false;
                JSONArray newSubscriptions = new JSONArray();
                for (int i = 0; i < subscriptions.length(); i++) {
                    JSONObject subscription = subscriptions.getJSONObject(i);
                    String name = subscription.getString(Strings.decode(""));
                    // Names not yet in the stored map are collected and sent to SubscribeActivity
                    // instead of being merged here.
                    if (!subscribeMap.has(name)) {
                        newSubscriptions.put(subscription);
                    } else {
                        // Decoding starts three characters past the marker: a marker at index 10
                        // starts at 13. Without the marker, indexOf gives -1, so it starts at
                        // index 2.
                        String linkCode = subscription.getString(Strings.decode
                                ("")).substring(subscription.getString(Strings.decode
                                ("")).indexOf(Strings.decode("")) + 3);
                        JSONObject linkConfig = new JSONObject(TextCodec.decode(linkCode));
                        JSONObject subscribeData = subscribeMap.getJSONObject(name);

                        // Compared as serialized text; only a differing link config rewrites the
                        // stored entry and marks the map for saving.
                        if (!subscribeData.getJSONObject(Strings.decode
                                ("")).toString().equals(linkConfig.toString())) {
                            subscribeData.putOpt(Strings.decode(""), linkConfig);
                            subscribeData.putOpt(Strings.decode(""), linkConfig.getString(Strings.decode("")));
                            subscribeMap.putOpt(name, subscribeData);
                            changed = true;
                        }
                    }
                }
                // Updates to known entries are saved even when the method leaves early below for
                // new subscriptions.
                if (changed) {
                    SharedPreferences.Editor edit = subscribePrefs.edit();
                    edit.putString(Strings.decode(""), subscribeMap.toString());
                    edit.apply();
                }
                // Returning here leaves the code unsaved and skips the rule passes, so the next
                // config with the same code repeats the whole sync.
                if (newSubscriptions.length() != 0) {
                    Intent intent = new Intent(this, SubscribeActivity.class);
                    intent.putExtra(Strings.decode(""), newSubscriptions.toString());
                    startActivity(intent);
                    return;
                }
                subscribeMap = JsonMerger.applyRules(this, Strings.decode(""), config, subscribeMap);
                subscribeMap = JsonMerger.applyRules(this, Strings.decode(""), config, subscribeMap);
                subscribeMap = JsonMerger.applyRules(this, Strings.decode(""), config, subscribeMap);
                subscribeMap = JsonMerger.applyRules(this, Strings.decode(""), config, subscribeMap);

                SharedPreferences.Editor edit = subscribePrefs.edit();
                edit.putString(Strings.decode(""), code);
                edit.putString(Strings.decode(""), subscribeMap.toString());
                edit.apply();
            }
        } catch (JSONException jSONException) {
            jSONException.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1122 && resultCode == RESULT_OK) {
            if (intent != null)
                handleScannedText(intent.getStringExtra(Strings.decode("")));
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.ll_history:
                intent = new Intent(this, HistoryActivity.class);
                intent.putExtra(Strings.decode(""), false);
                break;
            case R.id.tv_to_history:
                intent = new Intent(this, HistoryActivity.class);
                break;
            case R.id.ll_enshrine:
                intent = new Intent(this, EnshrineActivity.class);
                intent.putExtra(Strings.decode(""), false);
                break;
            case R.id.ll_download:
            case R.id.tv_to_download:
                intent = new Intent(this, DownloadActivity.class);
                break;
            case R.id.ll_subscribe:
                intent = new Intent(this, SubscribeActivity.class);
                break;
            case R.id.ll_item: {
                // The tag is the Integer index that initViews set on the tab view, so it matches
                // both the pager page and the tabs list.
                int position = (Integer) view.getTag();
                String label = Strings.decode("") + position;
                updateTabHighlight(position);
                viewPager.setCurrentItem(position);
                return;
            }
            case R.id.sw:
                startActivity(new Intent(this, SearchActivity.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return;
            case R.id.iv_scan:
                // Without permission, request code 1313 is sent; onRequestPermissionsResult checks
                // both permissions again before it starts the capture.
                if (hasCameraPermission()) {
                    startCapture();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Strings.decode("")
                            , Strings.decode("")}, 1313);
                }
                return;
            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        int screenWidth = ScreenUtils.getScreenWidth(this);
        int screenHeight = ScreenUtils.getScreenHeight(this);
        if (screenWidth > screenHeight) {
            layoutParams.width = screenHeight / tabs.size();
        } else {
            layoutParams.width = screenWidth / tabs.size();
        }
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            // All children share the same LayoutParams instance.
            tabLayout.getChildAt(i).setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_home);
        // Registered before anything else so a controller posted while the screen builds is not
        // missed; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // Must come before the requests, since their callbacks use themeIndex, flagPrefs,
        // viewPager and fragments.
        initViews();
        // Returns before remoteConfig and remoteList are created, which is why onDestroy
        // null-checks both.
        if (APPAplication.enabled)
            return;

        remoteConfig = WebCodeManager.getInstance(this);

        remoteConfig.request(Strings.decode(""), new ObjectCallback() {
            @Override
            public void onError(String str) {
            }

            @Override
            public void onSuccess(JSONObject update) {
                showUpdateDialog(update);
            }
        });

        remoteConfig.request(Strings.decode(""), new ObjectCallback() {
            @Override
            public void onError(String str) {
            }

            @Override
            public void onSuccess(JSONObject notice) {
                showAnnouncement(notice);
            }
        });

        remoteConfig.request(Strings.decode(""), new ObjectCallback() {
            @Override
            public void onError(String str) {
            }

            @Override
            public void onSuccess(JSONObject config) {
                syncSubscriptions(config);
            }
        });

        remoteList = ConfigManager.getInstance(getApplicationContext());
        remoteList.requestConfig(Strings.decode(""), new ArrayCallback() {
            @Override
            public void onError(String str) {

            }

            @Override
            public void onSuccess(JSONArray jsonArray) {
                applyTabsFromJson(jsonArray);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the request managers only if onCreate got far enough to create them.
        if (remoteConfig != null) remoteConfig.unregister();
        if (remoteList != null) remoteList.release();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (this.exitPending) {
            // On the second press the activity finishes, and the key is also passed to the default
            // handling.
            finish();
            return super.onKeyDown(keyCode, event);
        }
        // a second back press within two seconds exits
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                exitPending = false;
            }
        }, 2000);
        this.exitPending = true;
        Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the permissions again instead of reading grantResults, so both must be granted
        // before the capture starts.
        if (requestCode == 1313) {
            if (hasCameraPermission()) {
                startCapture();
            } else {
                Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starting a service that is already running delivers another start command with the mode
        // extra instead of creating a second instance.
        if (ProjectionService.isServiceRunning(this))
            startProjection();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void projectionBinderToThisMethod(ProjectionService.ProjectionController projectionController) {
        if (projectionController.getMode() != 327) {
            return;
        }
        this.projectionBinder = projectionController;
        if (this.pendingConnection != null) {
            this.projectionBinder.setProjection(this.pendingConnection);
            this.pendingConnection = null;
        } else {
            this.projectionBinder.connect(this, false, this);
        }
    }

    /**
     * Chooses among three paths by prefix. The subscribe prefix opens SubscribeActivity. Either of
     * two other prefixes opens the text as a URI and ignores a missing handler. Anything else is
     * tried as a projection JSON, and failing that is shown in a dialog with a copy button.
     */
    public void handleScannedText(String text) {
        if (text.startsWith(Strings.decode(""))) {
            Intent intent = new Intent(this, SubscribeActivity.class);
            intent.putExtra(Strings.decode(""), text);
            startActivity(intent);
        } else if (!text.startsWith(Strings.decode("")) && !text.startsWith(Strings.decode(""))) {
            // Text that fails the pattern, fails to parse, or has the flag false falls through to
            // the plain-text dialog below.
            if (text.matches(Strings.decode(""))) {
                try {
                    JSONObject jSONObject = new JSONObject(text);
                    if (jSONObject.optBoolean(Strings.decode(""))) {
                        // Kept until a controller arrives in projectionBinderToThisMethod or the
                        // connection reports connected.
                        this.pendingConnection = new ProjectionConnection(jSONObject, this, this);
                        SharedPreferences preferences = getSharedPreferences(Strings.decode(""), MODE_PRIVATE);
                        JSONObject jSONObject2 = new JSONObject(preferences.getString(Strings.decode(""), Strings.decode("")));
                        // Devices are stored in a map keyed by one field of the scan, so
                        // rescanning the same key replaces the entry. The scan is also saved
                        // separately as the latest one.
                        jSONObject2.putOpt(jSONObject.getString(Strings.decode("")), jSONObject);
                        SharedPreferences.Editor edit = preferences.edit();
                        edit.putString(Strings.decode(""), jSONObject2.toString());
                        edit.putString(Strings.decode(""), jSONObject.toString());
                        edit.apply();
                        // Skips the plain-text dialog for a handled projection code.
                        return;
                    }
                } catch (JSONException jSONException) {
                    jSONException.printStackTrace();
                }
            }
            AlertDialog create = new AlertDialog.Builder(this).create();
            create.setTitle(Strings.decode(""));
            create.setMessage(text);
            create.setButton(AlertDialog.BUTTON_POSITIVE, Strings.decode(""), (dialogInterface, i) -> copyToClipboard(text, dialogInterface, i));
            create.show();
            create.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor((Integer) ColorTable.palettes[this.themeIndex][1]);
        } else {
            try {
                Intent intent2 = new Intent();
                intent2.setAction(Strings.decode(""));
                intent2.setData(Uri.parse(text));
                startActivity(intent2);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    public boolean hasCameraPermission() {
        // Below API 23 permissions are granted at install, so this returns true. Otherwise the &&
        // binds tighter than ||, so both permissions must be granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this,
                Strings.decode("")) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                Strings.decode("")) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reads the three preference files and themeIndex before any view is colored. It then builds
     * up to four pages and sets the starting index i. Tracing shows TabFragment starts when
     * present: by default, pages are video, tab, home, mine with i 1; with the order flag, tab,
     * video, home, mine with i 0. With APPAplication.enabled, video, home, mine start at 0. With
     * video hidden, tab, home, mine start at 0.
     */
    public void initViews() {
        settingsPrefs = getSharedPreferences(Strings.decode(""), MODE_PRIVATE);
        flagPrefs = getSharedPreferences(Strings.decode(""), MODE_PRIVATE);
        subscribePrefs = getSharedPreferences(Strings.decode(""), MODE_PRIVATE);
        themeIndex = settingsPrefs.getInt(Strings.decode(""), 0);
        viewPager = findViewById(R.id.vp);
        viewPager.removeAllViews();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int i, float f, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                updateTabHighlight(i);
            }
        });
        tabs = new ArrayList<>();
        fragments = new ArrayList<>();
        boolean hideVideo = flagPrefs.getBoolean(Strings.decode(""), false);
        boolean hideHome = flagPrefs.getBoolean(Strings.decode(""), false);
        boolean hideTabs = flagPrefs.getBoolean(Strings.decode(""), false);
        Fragment videoFragment = new VideoListFragment();
        Fragment tabFragment = new TabFragment();
        HomeFragment homeFragment = new HomeFragment();
        TabItem videoItem = new TabItem(Strings.decode(""), R.drawable.channal_video,
                R.drawable.channal_video_highlight);
        TabItem tabItem = new TabItem(Strings.decode(""), R.drawable.channal_website,
                R.drawable.channal_website_highlight);
        TabItem homeItem = new TabItem(Strings.decode(""), R.drawable.channal_lurker,
                R.drawable.channal_lurker_highlight);
        int i;
        if (APPAplication.enabled) {
            tabFragment = null;
            tabItem = null;
            i = 0;
        } else {
            i = 1;
        }
        if (hideVideo) {
            videoFragment = null;
            videoItem = null;
            i = 0;
        }
        // Hiding the home page leaves i alone, because home always sits after the pages i can
        // point to.
        if (hideHome) {
            homeFragment = null;
            homeItem = null;
        }

        // the video page comes first unless the flag asks for the other order
        if (flagPrefs.getBoolean(Strings.decode(""), false) && videoFragment != null && tabFragment != null) {
            i = 0;
        } else {
            Fragment swapFragment = tabFragment;
            tabFragment = videoFragment;
            videoFragment = swapFragment;
            TabItem swapItem = tabItem;
            tabItem = videoItem;
            videoItem = swapItem;
        }
        if (tabFragment != null) {
            fragments.add(tabFragment);
            tabs.add(tabItem);
        }
        if (videoFragment != null) {
            fragments.add(videoFragment);
            tabs.add(videoItem);
        }
        if (homeFragment != null) {
            fragments.add(homeFragment);
            tabs.add(homeItem);
        }

        MineFragment mineFragment = new MineFragment();
        fragments.add(mineFragment);
        tabs.add(new TabItem(Strings.decode(""), R.drawable.channal_mine, R.drawable.channal_mine_highlight));
        FragmentManager supportFragmentManager = getSupportFragmentManager();

        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(supportFragmentManager
                , fragments);
        viewPager.setAdapter(adapter);
        tabLayout = findViewById(R.id.ll_bottom_tab_2);
        // A hidden bar has no children, so later highlight and rotation loops do nothing.
        if (hideTabs) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.removeAllViews();
            for (int i5 = 0; i5 < tabs.size(); i5++) {
                View tabView = getLayoutInflater().inflate(R.layout.channal_view, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                int screenWidth = ScreenUtils.getScreenWidth(this);
                int screenHeight = ScreenUtils.getScreenHeight(this);
                if (screenWidth > screenHeight) {
                    layoutParams.width = screenHeight / tabs.size();
                } else {
                    layoutParams.width = screenWidth / tabs.size();
                }
                tabView.setLayoutParams(layoutParams);
                LinearLayout linearLayout = tabView.findViewById(R.id.ll_item);
                ImageView imageView = tabView.findViewById(R.id.iv_icon);
                TextView textView = tabView.findViewById(R.id.tv_title);
                // onClick reads this index to select both the pager page and the highlight.
                linearLayout.setTag(Integer.valueOf(i5));
                linearLayout.setOnClickListener(this);

                imageView.setBackgroundResource((tabs.get(i5)).getIcon());
                textView.setText((tabs.get(i5)).getTitle());
                // The loop sets the starting highlight itself instead of relying on the
                // page-change listener, which only fires when the page actually changes.
                if (i5 == i) {
                    imageView.setBackgroundResource((tabs.get(i5)).getSelectedIcon());
                    imageView.setBackgroundTintList(ColorStateList.valueOf((Integer) ColorTable.palettes[this.themeIndex][1]));
                }
                this.tabLayout.addView(tabView);
            }
        }
        viewPager.setCurrentItem(i);
    }

    /**
     * Holds one tab's title and two drawable resource ids: the plain icon, and the icon shown with
     * the theme tint when the tab is selected.
     */
    class TabItem {
        private String title;
        private int icon;
        private int selectedIcon;

        public TabItem(String title, int icon, int selectedIcon) {
            this.title = title;
            this.icon = icon;
            this.selectedIcon = selectedIcon;
        }


        public int getIcon() {
            return this.icon;
        }

        public int getSelectedIcon() {
            return this.selectedIcon;
        }

        public String getTitle() {
            return this.title;
        }
    }
}
