/*
 * Shows one title's detail page, built from the link, title, cover and optional page id passed in
 * the launching intent. initViews wires the views and preferences, then refreshPage asks WebLoader
 * for the page; the PageEvent comes back over EventBus to applyPageData, which fills the synopsis,
 * info lines, cast and recommendations. Sources come either from WidgetLoader over the network
 * (onItem, onResult, onComplete, onFinish) or, in offline mode, from the cached page JSON through
 * parseSections and parseEpisodeList. Both paths end in addSource and addTab, which fill
 * sourceTabMap and the tab strip. A tapped episode is resolved through pageLoader.dispatchAction
 * and then opened in PlayerActivity, sent to the projection service, or queued for download. Most
 * handlers share currentTab, sourceAdapter, currentSource, currentEpisode, isOfflineMode and
 * loadingBusy.
 */
package dorralin.pro.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.kc.openset.a_2;
import com.kc.openset.h;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import dorralin.pro.Activity.item.EpisodeItem;
import dorralin.pro.Activity.item.MenuEvent;
import dorralin.pro.colors.ColorTable;
import dorralin.pro.data.Item;
import dorralin.pro.data.ItemStore;
import dorralin.pro.data.ItemStoreV2;
import dorralin.pro.data.ItemV2;
import dorralin.pro.data.TagDao;
import dorralin.pro.Utils.AdDialogHelper;
import dorralin.pro.Utils.AppInfoUtil;
import dorralin.pro.Utils.AssetUtil;
import dorralin.pro.Utils.BlurUtil;
import dorralin.pro.Utils.DensityUtils;
import dorralin.pro.Utils.FileUtils;
import dorralin.pro.Utils.ImageUtils;
import dorralin.pro.Utils.JniUtil;
import dorralin.pro.Utils.NetworkUtil;
import dorralin.pro.Utils.ResourceDimenUtil;
import dorralin.pro.Utils.ScreenUtils;
import dorralin.pro.Utils.SourceType;
import dorralin.pro.Widget.SwipeView.SwipeRefreshLayout;
import dorralin.pro.Widget.projection.ProjectionConnection.ConnectCallback;
import dorralin.pro.Widget.projection.ProjectionConnection.ConnectionState;
import dorralin.pro.Widget.window.WindowHelper;
import dorralin.pro.Widget.download.DownloadListener;
import dorralin.pro.Widget.download.DownloadRequest;
import dorralin.pro.Widget.download.FetchResult;
import dorralin.pro.Widget.download.WebPageLoader;
import dorralin.pro.Widget.e.MatchCandidate;
import dorralin.pro.Widget.fetch.EntryConfig;
import dorralin.pro.Widget.fetch.ItemCallback;
import dorralin.pro.Widget.fetch.ParsedPage;
import dorralin.pro.Widget.fetch.ProgressListener;
import dorralin.pro.Widget.fetch.ResultCallback;
import dorralin.pro.Widget.fetch.WidgetLoader;
import dorralin.pro.Widget.request.TaskRequest;
import dorralin.pro.Widget.fetch2.UrlFetcher;
import dorralin.pro.Widget.config.ObjectCallback;
import dorralin.pro.Widget.config.ConfigManager;
import dorralin.pro.Widget.config.WebCodeManager;
import dorralin.pro.webview.PageErrorEvent;
import dorralin.pro.webview.PageEvent;
import dorralin.pro.webview.WebLoader;

/**
 * WidgetLoader reports back through ResultCallback and ItemCallback: onItem for each discovered
 * source, onResult for a parsed episode list, and onError, onComplete and onFinish. The same
 * instance is the click and long-click listener for the tabs, episode cells and toolbar buttons it
 * inflates, so onClick and onLongClick dispatch on the view id.
 */
public class PresentationActivity extends BaseActivity implements ResultCallback, View.OnClickListener, View.OnLongClickListener, ItemCallback{
    private boolean isLandscape;
    private boolean castEnabled;
    private boolean askBeforeCast;
    private TextView tvHeaderUrl;
    private TextView tvHeaderTitle;
    private TextView tvEpisodeCount;
    private ScrollView portraitScroll;
    private LinearLayout mainLayout;
    private GridLayout episodeGrid;
    private GridLayout recommendGrid;
    private ImageView ivCover;
    private TextView tvToolbarTitle; // 显示视频标题
    private ScrollView mainScroll;
    private SharedPreferences prefsSettings, prefsFlags; // 这两个读取设置项
    private FrameLayout adContainer;
    private SwipeRefreshLayout swipeRefresh;
    private boolean recordEnabled;
    private boolean downloadSelectMode;
    /**
     * Set to false in initViews only when both stored flags are off; while false, the scroll
     * buttons, cast search and shortcut creation are refused.
     */
    private boolean featureAllowed=true;
    private LinearLayout toolbarLayout;
    private TextView tvSynopsis;
    private TextView tvDownloadBadge;
    private ImageLoader imageLoader; //加载图片
    private WebLoader webLoader;
    /**
     * Mirrors whether the toolbar title is hidden (scrollY under 70). It is passed to the player
     * in openPlayer.
     */
    private boolean titleHidden=true;
    private WidgetLoader pageLoader;
    /**
     * Set while a page or source load is running. reloadContent returns early while it is set, and
     * the download button refuses to enter selection mode.
     */
    private boolean loadingBusy; // 防止重复加载
    /**
     * Maps each source's hint to its MatchCandidate in insertion order. Tab labels are looked up
     * here by their text, so a label and its key must stay identical.
     */
    private LinkedHashMap<String, MatchCandidate> sourceTabMap;
    private TagDao progressDao;
    private ItemStoreV2 localHistoryDb; //用于保存记录
    private ItemStore playRecordDb;
    private String sourceLink;
    private String pageId;
    private String coverUrl;
    private String pageUrl;
    /**
     * Computed once in initViews from stored preferences against the bundled asset. loadFromCache
     * only parses the cached page when this is true.
     */
    private boolean hasRemoteChange=false;
    /**
     * Filled by loadRemoteConfig. castEpisode searches it for a prefix whose code list contains
     * the code captured from the play URL.
     */
    private JSONObject remoteConfigJson;
    /**
     * Second config object from loadRemoteConfig, keyed by play URL. castEpisode replaces a
     * matching URL with its entry.
     */
    private JSONObject remoteSourceJson;
    private boolean adEnabled;
    private String videoTitle;
    private String sourceType;
    private String currentSource;
    /**
     * Holds a source hint, not an episode title. addTab preselects and scrolls to the tab with
     * this hint. It is seeded by the first source added, restored from history in clearViews, and
     * set to currentSource whenever playback starts.
     */
    private String firstEpisode;
    /**
     * Title of the episode last played or restored from a record. populateEpisodes,
     * highlightEpisode and the player menu use it to highlight the matching cell.
     */
    private String currentEpisode;
    /**
     * Created once per activity instance. EpisodeItem and MenuEvent events whose session id
     * differs are ignored, so only the player launched from here can drive this page.
     */
    private String sessionId=String.valueOf(System.currentTimeMillis());
    /**
     * Grid cell scrolled to by the go-to-selection button. It is set when a cell is highlighted or
     * clicked and stays null until then.
     */
    private View selectedEpisodeView;

    /**
     * Read from preferences at start, then flipped by reloadFromNetwork and loadFromCache. It
     * decides which MatchCandidate kinds addSource accepts and whether currentSourceInfo is
     * available.
     */
    private boolean isOfflineMode=false;
    /**
     * The data object applyPageData extracted last. loadFromCache needs it and returns early while
     * it is null.
     */
    private JSONObject pageJson;
    /**
     * Requests picked while download selection mode is on. A new list is created each time the
     * mode is entered.
     */
    private ArrayList<DownloadRequest> selectedDownloads;
    /**
     * Last menu event from the player. Its activity receives the episode chosen from the menu.
     */
    private MenuEvent episodeMenuEvent;
    /**
     * Parsed episode list of the source now shown. It is replaced by populateEpisodes, and its
     * episode map is the lookup used by every click, long click and download.
     */
    private ParsedPage sourceAdapter;
    /**
     * Source whose episodes are being loaded or shown. Many handlers read its hint, so it must be
     * set by showTabContent before any of them run.
     */
    private MatchCandidate currentTab;
    /**
     * Per-source loading settings from pageLoader. It stays null in offline mode, which is why the
     * DownloadRequest builders branch on isOfflineMode before reading it.
     */
    private EntryConfig currentSourceInfo;
    private LinearLayout tabContainer;
    private LinearLayout infoContainer;
    private LinearLayout castContainer;
    private LinearLayout recommendContainer;
    private View recommendHeader;
    private View descriptionPanel;
    private View descContainerAlt;
    private View ivOverlay;
    private LinearLayout detailContainer;
    private LinearLayout landscapeContainer;
    private LinearLayout portraitContainer;
    /**
     * Media results waiting to be handed to the download service. loadPlaybackSources creates the
     * list lazily and downloadServiceBinderToThisMethod empties it.
     */
    private LinkedList<FetchResult> fetchResults;
    /**
     * Page loader used to sniff media for downloads. It is recreated when missing or stopped, and
     * its pending count drives the badge and the exit dialog.
     */
    private WebPageLoader downloadDialogHelper;
    private int themeIndex;
    /**
     * Full line count of the synopsis. The expand toggle restores this count and the collapse
     * clamps to three.
     */
    private int synopsisLineCount;
    /**
     * True from startSelectedDownloads until the download service has taken the tasks. Meanwhile
     * back asks for confirmation and a new selection is refused.
     */
    private boolean downloadQueued;
    private boolean descriptionExpanded;
    private AVLoadingIndicatorView loadingIndicator;
    private ImageView ivFavorite, ivSettings, ivDownload, ivBack;
    private static final String defaultPrefix = Strings.decode("");
    private Intent downloadIntent;
    /**
     * Set when a projection controller in mode 1110 arrives and cleared when the connection drops.
     * isProjecting checks that it is non-null.
     */
    private ProjectionService.ProjectionController projectionBinder;
    /**
     * Stops a second play-next request while one is resolving. Every completion and error path of
     * playEpisode clears it, as does the last-episode case in OnPlayNextVideo.
     */
    private boolean playNextBusy;

    /**
     * Removes every match of the decoded pattern, then trims the result. parseEpisodeList passes
     * each episode key through here before storing it.
     */
    public static String stripTags(String text)
    {
        return Pattern.compile(Strings.decode("")).matcher(text).replaceAll("").trim();
    }

    /**
     * Load code 0 makes the page event land in applyPageData. The network source reload starts
     * here only when a page id is already known; otherwise applyPageData starts it once it reads
     * the id from the page.
     */
    private void refreshPage(){
        webLoader.load(0,sourceLink);
        if(!isOfflineMode&&!TextUtils.isEmpty(pageId)){
            reloadFromNetwork();
        }
    }

    /**
     * Runs from the remote-code success callback in initViews, right after adContainer is looked
     * up, because the banner is placed into that container.
     */
    private void showBannerAd() {
        a_2.s().u(25.0f / 160.0f);
        a_2.s().v(this, Strings.decode(""), adContainer, new h() {
            @Override
            public void onShow() {
            }

            @Override
            public void onError(String code, String message) {
                String tag = Strings.decode("");
                String logMsg = Strings.decode("") + code + Strings.decode("") + message;
            }

            @Override
            public void onClick() {
            }

            @Override
            public void onClose() {
            }

            @Override
            public void b(String s, String appName) {
            }
        });
    }

    private void showInterstitialAd() {
        com.kc.openset.g.r().s(this, Strings.decode(""), new h() {
            @Override
            public void onShow() {
            }

            @Override
            public void onError(String code, String message) {
                String tag = Strings.decode("");
                String logMsg = Strings.decode("") + code + Strings.decode("") + message;
            }

            @Override
            public void onClick() {
                com.kc.openset.g.r().n();
            }

            @Override
            public void onClose() {
            }

            @Override
            public void b(String s, String appName) {
            }
        });
    }

    private void addSource(MatchCandidate item){
        // Offline mode accepts only TaskRequest items, which parseEpisodeList builds from cached
        // JSON. Online mode accepts only the other kinds, which pageLoader delivers, so a stray
        // result from the other path never becomes a tab. A repeated hint replaces the map entry
        // but still adds another tab view.
        if(isOfflineMode&&item instanceof TaskRequest||!isOfflineMode&&!(item instanceof TaskRequest)) {
            sourceTabMap.put(item.getHint(), item);
            if (firstEpisode == null)
                firstEpisode = item.getHint();
            addTab(item.getHint());
        }
    }

    /**
     * Opens the current source's URL with the decoded intent action. If no activity can handle it,
     * the exception is swallowed and nothing happens.
     */
    private void openExternalLink(DialogInterface dialog, int which) {
        try {
            Intent intent = new Intent();
            intent.setAction(Strings.decode(""));
            intent.setData(Uri.parse(sourceAdapter.getUrl()));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Pull-to-refresh handler. Refreshing is refused while download selection is active, so
     * selections are not lost; the spinner is stopped by hand because no load will end it.
     */
    private void reloadContent(){
        if(loadingBusy){
            return;
        }
        if (downloadSelectMode) {
            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
            swipeRefresh.setRefreshing(false);
            return;
        }
        loadingBusy=true;
        ((TextView)findViewById(R.id.tvGoDetailPage)).setText(Strings.decode(""));
        // Lines set to -1 and the ellipsis removed clear the earlier three-line clamp before new
        // text arrives.
        tvSynopsis.setLines(-1);
        tvSynopsis.setEllipsize(null);
        tvSynopsis.setText("");
        tvHeaderUrl.setVisibility(View.GONE);
        descContainerAlt.setVisibility(View.GONE);
        recommendGrid.setVisibility(View.GONE);
        // The cover is shown again and the blurred background rebuilt from the same URL before the
        // page reloads.
        imageLoader.displayImage(coverUrl,(ImageView) findViewById(R.id.ivCover),ImageUtils.displayOptions(ImageUtils.ImageAlignment.VERTICAL, 5));
        loadRoundedImage(ivCover,coverUrl);
        refreshPage();
    }
    private void updateToolbarAlpha(View v,int scrollX,int scrollY,int oldScrollX,int oldScrollY) {
        // Alpha follows scrollY within 0..255; a negative scroll gives 0 and anything past 255 is
        // capped at 255. For example, scrollY 100 gives alpha 100.
        int alpha=scrollY<=255&&scrollY>=0?scrollY:0;

        if(scrollY>255){
            alpha=255;
        }
        // Under 70 px of scroll the toolbar title is hidden. In portrait the status bar also
        // switches to the light style used over the cover.
        if(scrollY<70){
            if(!isLandscape){
                WindowHelper.useLightStatusBar(this);
            }

            titleHidden = true;
            tvToolbarTitle.setVisibility(View.INVISIBLE);
        }else{
            WindowHelper.useDarkStatusBar(this);
            titleHidden = false;
            tvToolbarTitle.setVisibility(View.VISIBLE);
        }

        // The icon gray is the inverse of alpha written as a hex channel and repeated three times.
        // Alpha 100 gives 155, which is "9b", so the gray is "9b9b9b".
        String channel= Integer.toHexString(255-alpha);
        String gray= channel + channel + channel;
        // A single hex digit would give only three characters, so the string is doubled to six.
        // Alpha 250 gives 5, which becomes "555" and then "555555".
        if(gray.length()==3){
            gray += gray;
        }
        ColorStateList iconTint =ColorStateList.valueOf(Color.parseColor(Strings.decode("")+gray));
        ivBack.setBackgroundTintList(iconTint);
        ivFavorite.setBackgroundTintList(iconTint);
        ivDownload.setBackgroundTintList(iconTint);
        ivSettings.setBackgroundTintList(iconTint);
        tvToolbarTitle.setTextColor(Color.parseColor(Strings.decode("")+gray));

        // As the toolbar fades in, the header title fades out by the same amount, so the two
        // always add up to 255.
        toolbarLayout.getBackground().setAlpha(alpha);
        tvToolbarTitle.setAlpha(alpha);
        ivOverlay.setAlpha(alpha);
        tvHeaderTitle.setAlpha(255-alpha);
    }

    private void scrollToSelectedEpisode(){
        // The cell's top is used directly as the scroll offset. onClick posts this call so the
        // layout values are current.
        mainScroll.smoothScrollTo(0,selectedEpisodeView.getTop());
    }



    /**
     * which matches the three options built in onSourceLongClickEvent. Each choice appends
     * sourceId to a stored list under a key built from videoTitle, sourceType and pageId, with a
     * list type that differs per option. Option 0 then removes only the pressed tab; option 1
     * removes every tab containing sourceTitle except the pressed one; option 2 removes every tab
     * containing sourceTitle.
     */
    private void onSourceMenuClick(String sourceId,View view,String sourceTitle,DialogInterface dialog,int which){
        switch(which){
            case 0:
                saveHistory(Strings.decode(""),videoTitle+ Strings.decode("")+sourceType+Strings.decode("")+pageId,Strings.decode(""),sourceId,false);
                tabContainer.removeView(view);
                selectFirstTabIfCurrent(view);
                break;
            case 1:
                saveHistory(Strings.decode(""),videoTitle+Strings.decode("")+sourceType+Strings.decode("")+pageId,Strings.decode(""),sourceId,false);
                removeMatchingViews(sourceTitle,sourceId);
                break;
            case 2:
                saveHistory(Strings.decode(""),videoTitle+Strings.decode("")+sourceType+Strings.decode("")+pageId,Strings.decode(""),sourceId,false);
                removeMatchingViews(sourceTitle,null);
                break;
        }

    }

    /**
     * Opens a new instance of this activity for a recommendation. Only the URL, title and cover go
     * along, so the new page looks up its own page id.
     */
    private void relaunchWithExtras(String url,String title,String cover, View view){
        Intent intent=new Intent(PresentationActivity.this,PresentationActivity.class);
        intent.putExtra(Strings.decode(""),url);
        intent.putExtra(Strings.decode(""),title);
        intent.putExtra(Strings.decode(""),cover);
        startActivity(intent);
    }

    /**
     * Releasing the helper before finishing ends the pending page loads that the exit dialog
     * warned about.
     */
    private void stopAndFinish(DialogInterface dialog, int which) {
        downloadDialogHelper.release();
        finish();
    }

    /**
     * The checks run in order and the first failure wins: empty input, input matching the decoded
     * pattern, then input lacking the required prefix. A valid URL replaces (isReplace true) the
     * stored value under tabTitle, which here is the targetUrl that showInputDialog was given.
     */
    private void onInputConfirmed(EditText input,String tabTitle,DialogInterface dialog,int which){
        String url=input.getText().toString();
        String error=null;
        if (url.equals("")){
            error= Strings.decode("");
        }else if(url.matches(Strings.decode(""))){
            error= Strings.decode("");
        }else if(!url.startsWith(Strings.decode(""))){
            error= Strings.decode("");
        }
        if(error!=null){
            Toast.makeText(getApplication(),error, Toast.LENGTH_SHORT).show();
            return;
        }

        saveHistory(Strings.decode(""),tabTitle,Strings.decode(""),url,true);
    }

    public String cleanText(String input) {
        // Empty input maps to a fixed decoded string. Otherwise every match of the pattern becomes
        // a single space, which keeps the one-line info rows readable.
        if (input.equals("")) {
            return Strings.decode("");
        }
        return input.replaceAll(Strings.decode(""), " ");
    }

    /**
     * Finds the first match of the script pattern in the page content, parses capture group 1 as
     * JSON and descends two objects to the data record. Without a match nothing changes. A
     * JSONException stops the remaining steps, so pageJson is then left as it was.
     */
    public void applyPageData(PageEvent pe){
        String jsonData = pe.getContent();

        Pattern pattern = Pattern.compile(Strings.decode(""));
        Matcher matcher = pattern.matcher(jsonData);

        if (!matcher.find()) return;

        try {
            String scriptJson = matcher.group(1);
            JSONObject data = new JSONObject(scriptJson)
                    .getJSONObject(Strings.decode(""))
                    .getJSONObject(Strings.decode(""));

            // pageUrl is later inserted into the episode URLs that parseEpisodeList builds.
            if (data.has(Strings.decode(""))) {
                pageUrl = data.getString(Strings.decode(""));
            }

            if (data.has(Strings.decode(""))) {
                String title = data.getString(Strings.decode(""));
                tvSynopsis.setText(buildColoredTitle(Strings.decode("") + title));
                synopsisLineCount = tvSynopsis.getLineCount();
                // Three lines or more are clamped to three with an end ellipsis. synopsisLineCount
                // keeps the full count so the expand toggle can restore it, and
                // descriptionExpanded resets to collapsed.
                if (synopsisLineCount >= 3) {
                    tvSynopsis.setLines(3);
                }
                tvSynopsis.setEllipsize(TextUtils.TruncateAt.END);
                descriptionExpanded = false;
                tvHeaderUrl.setVisibility(View.VISIBLE);
            }


            // Cleared first so a reload does not stack a second set of info rows.
            infoContainer.removeAllViews();
            // When the intent carried no page id, it is taken from the page and passed to
            // pageLoader before the network reload. This is the only place a load starts for pages
            // opened without an id.
            if (TextUtils.isEmpty(pageId)){
                pageId=data.getString(Strings.decode(""));
                pageLoader.setVariant(pageId);
                if(!isOfflineMode) reloadFromNetwork();
            }
            if (data.has(Strings.decode("")))
                addInfoLine(Strings.decode("") + cleanText(data.getString(Strings.decode(""))));
            if (data.has(Strings.decode("")))
                addInfoLine(Strings.decode("") + cleanText(data.getString(Strings.decode(""))));
            if (data.has(Strings.decode("")))
                addInfoLine(Strings.decode("") + cleanText(data.getString(Strings.decode(""))));
            if (data.has(Strings.decode("")))
                addInfoLine(Strings.decode("") + cleanText(data.getString(Strings.decode(""))));
            if (data.has(Strings.decode("")))
                addInfoLine(Strings.decode("") + cleanText(data.getString(Strings.decode(""))));
            if (data.has(Strings.decode("")))
                addInfoLine(Strings.decode("") + cleanText(data.getString(Strings.decode(""))));
            if (data.has(Strings.decode("")))
                addInfoLine(Strings.decode("") + cleanText(data.getString(Strings.decode(""))));
            if (data.has(Strings.decode("")))
                addInfoLine(Strings.decode("") + cleanText(data.getString(Strings.decode(""))));
            // Unlike the rows above, this row also gets a decoded suffix appended after the
            // cleaned value.
            if (data.has(Strings.decode("")))
                addInfoLine(Strings.decode("") + cleanText(data.getString(Strings.decode(""))) + Strings.decode(""));

            if (data.has(Strings.decode(""))) {
                castContainer.setVisibility(View.VISIBLE);
                // Cast cells are rebuilt from scratch each time, one inflated cell per person in
                // array order.
                castContainer.removeAllViews();
                JSONArray persons = data.getJSONArray(Strings.decode(""));
                for (int i = 0; i < persons.length(); i++) {
                    JSONObject person = persons.getJSONObject(i);
                    View castView = getLayoutInflater().inflate(R.layout.layout_cast_cell, castContainer, false);

                    ImageView avatar = castView.findViewById(R.id.ivCastAvatar);
                    TextView nameText = castView.findViewById(R.id.tvCastName);
                    TextView roleText = castView.findViewById(R.id.tvCastRole);

                    imageLoader.displayImage(
                            person.getString(Strings.decode("")), avatar,
                            ImageUtils.displayOptions(ImageUtils.ImageAlignment.CIRCLE, 0));
                    nameText.setText(person.getString(Strings.decode("")));
                    String roleDesc;
                    // When one field equals a fixed value, a fixed label is shown. Otherwise the
                    // other field is shown, with a fixed fallback when it is empty.
                    if (person.getString(Strings.decode("")).equals(Strings.decode(""))) {
                        roleDesc = Strings.decode("");
                    } else {
                        roleDesc = person.getString(Strings.decode(""));
                        if (roleDesc.equals("")) roleDesc = Strings.decode("");
                    }
                    roleText.setText(roleDesc);

                    castContainer.addView(castView);
                }
            }

            if (data.has(Strings.decode(""))) {
                populateRecommendations(data.getJSONArray(Strings.decode("")));
            }

            // Stored last, so loadFromCache never parses half-filled data. In offline mode the
            // cached sources are built right away, because this is the point where pageJson first
            // exists.
            pageJson = data;
            if (isOfflineMode) loadFromCache();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void selectFirstTabIfCurrent(View view) {
        // Run after a tab view has been removed from tabContainer. The view's label still tells
        // whether it was the current source; if so, the new first tab is highlighted and loaded.
        // With no tabs left it returns without selecting anything.
        TextView siteName = view.findViewById(R.id.tvSiteType);
        if (siteName.getText().toString().equals(currentTab.getHint())) {
            view = tabContainer.getChildAt(0);
            if (view == null) return;
            siteName = view.findViewById(R.id.tvSiteType);
            String hint = siteName.getText().toString();
            highlightSelectedTab(siteName);
            showTabContent(hint);
        }
    }

    public void playOrProject(String name, JSONObject obj){
        // While ads are enabled and the ad runtime loaded, a dialog is shown instead and playback
        // does not start.
        if (adEnabled&&APPAplication.loadFailed==false) {
            AdDialogHelper.showConfirmDialog(this,themeIndex,adContainer);
            return;
        }
        // A connected projection takes the request directly when the user asked not to be
        // prompted, or when name equals the decoded constant. Otherwise ProjectionActivity
        // receives the name and the parameters as a JSON string.
        if (isProjecting()&&(askBeforeCast==false||name.equals(Strings.decode("")))) {
            projectionBinder.sendParam(name, obj);
            return;
        }
        Intent intent=new Intent(PresentationActivity.this,ProjectionActivity.class);
        intent.putExtra(Strings.decode(""), name);
        intent.putExtra(Strings.decode(""), obj.toString());
        startActivity(intent);
    }

    // 移除名称包含关键字的源标签，可保留一个指定的源
    public void removeMatchingViews(String keyword, String keepName) {
        // Matches are collected first and removed afterwards, because removing inside the index
        // loop would shift later children and skip some of them.
        List<View> matched = new LinkedList<>();
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            View child = tabContainer.getChildAt(i);
            String name = ((TextView) child.findViewById(R.id.tvSiteType)).getText().toString();
            // A null keepName removes every tab containing the keyword. A non-null keepName spares
            // only the tab whose label equals it exactly.
            if (name.contains(keyword) && (keepName == null || !name.equals(keepName))) {
                matched.add(child);
            }
        }
        for (View view : matched) {
            tabContainer.removeView(view);
            // Called after each removal so that, if the removed tab was the current source, the
            // first remaining tab is selected.
            selectFirstTabIfCurrent(view);
        }
    }

    @SuppressLint("Range")
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void initViews() {
        // Registered before any load starts, so the PageEvent from refreshPage in onCreate has a
        // subscriber.
        EventBus.getDefault().register(this);

        WebCodeManager webcode = WebCodeManager.getInstance(getApplicationContext());

        Intent intent = getIntent();
        if (intent.hasExtra(Strings.decode(""))) {
            pageId = intent.getStringExtra(Strings.decode(""));
        }
        sourceLink = intent.getStringExtra(Strings.decode(""));
        coverUrl = intent.getStringExtra(Strings.decode(""));
        videoTitle = intent.getStringExtra(Strings.decode(""));

        // sourceType picks which JSON layout parseSections and parseEpisodeList expect.
        sourceType = SourceType.typeOf(sourceLink);

        webLoader = new WebLoader(this, this);
        // The loader is bound to this title, source type and page id. A page id learned later is
        // passed on through setVariant in applyPageData.
        pageLoader = new WidgetLoader(this, videoTitle, sourceType, pageId, true, this);
        localHistoryDb = new ItemStoreV2(this);
        playRecordDb = new ItemStore(this);
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration imageOpts = ImageUtils.createConfiguration(this);

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(imageOpts);

        prefsSettings = getSharedPreferences(Strings.decode(""), Context.MODE_PRIVATE);
        prefsFlags = getSharedPreferences(Strings.decode(""), Context.MODE_PRIVATE);

        themeIndex = prefsSettings.getInt(Strings.decode(""), 0);
        isOfflineMode = prefsFlags.getBoolean(Strings.decode(""), false);
        castEnabled = prefsFlags.getBoolean(Strings.decode(""), false);
        askBeforeCast = prefsFlags.getBoolean(Strings.decode(""), true);

        // Ad-related setup and the remote code request run only when the ad runtime loaded. The
        // callbacks set adEnabled and may show ads once the request succeeds.
        if (APPAplication.loadFailed == false) {
            boolean featureAllowed = prefsFlags.getBoolean(Strings.decode(""), true);
            boolean adAllowed = prefsFlags.getBoolean(Strings.decode(""), true);

            // The features are locked only when both stored flags are false; either one being true
            // keeps them available.
            if (!featureAllowed && !adAllowed) {
                this.featureAllowed = false;
            }

            webcode.request(Strings.decode(""), new ObjectCallback() {

                @Override
                public void onError(String err) {
                }

                @Override
                public void onSuccess(JSONObject result) {
                    adEnabled = result.optBoolean(Strings.decode(""));
                    if (result.optBoolean(Strings.decode("")) && prefsFlags.getBoolean(Strings.decode(""), true)) {
                        showInterstitialAd();
                    }

                    if (result.optBoolean(Strings.decode("")) && prefsFlags.getBoolean(Strings.decode(""), true)) {
                        adContainer = findViewById(R.id.adContainer);
                        showBannerAd();
                    }
                }
            });
        }

        SharedPreferences prefs = getSharedPreferences(Strings.decode(""), Context.MODE_PRIVATE);
        String currentConfig = AssetUtil.readAsset(this, Strings.decode(""));

        String storedFlag = prefs.getString(Strings.decode(""), Strings.decode(""));
        // The stored config defaults to the bundled asset, so a missing key counts as unchanged.
        // Only a differing flag or a differing stored config makes hasRemoteChange true.
        String configStored = prefs.getString(Strings.decode(""), currentConfig);
        hasRemoteChange = !storedFlag.equals(Strings.decode("")) || !configStored.equals(currentConfig);

        ((TextView) findViewById(R.id.tvGoDetailPage)).setTextColor((int) ColorTable.palettes[themeIndex][1]);


        sourceTabMap = new LinkedHashMap<>();

        ImageView coverImage = findViewById(R.id.ivCover);
        imageLoader.displayImage(coverUrl, coverImage, ImageUtils.displayOptions(ImageUtils.ImageAlignment.VERTICAL, 5));

        tvHeaderTitle = findViewById(R.id.tvHeaderTitle);
        tvHeaderTitle.setText(videoTitle);

        coverImage.setOnLongClickListener(this);
        tvHeaderTitle.setOnLongClickListener(this);

        tvSynopsis = findViewById(R.id.tvSynopsis);
        tabContainer = findViewById(R.id.tabContainer);
        tvEpisodeCount = findViewById(R.id.tvEpisodeCount);
        infoContainer = findViewById(R.id.infoContainer);
        castContainer = findViewById(R.id.castContainer);
        recommendContainer = findViewById(R.id.recommendContainer);

        loadingIndicator = findViewById(R.id.avLoadingIndicatorView);
        loadingIndicator.setIndicatorColor((int) ColorTable.palettes[themeIndex][1]);

        tvHeaderUrl = findViewById(R.id.tvHeaderUrl);
        tvHeaderUrl.setText(buildColoredTitle(Strings.decode("") + sourceLink));

        toolbarLayout = findViewById(R.id.topBar);
        toolbarLayout.setPadding(0, (int) ResourceDimenUtil.getStatusBarHeight(this), 0, 0);

        int topMargin = (int) ResourceDimenUtil.getStatusBarHeight(this) + DensityUtils.dpToPx(this, 60);
        findViewById(R.id.contentLayout).setPadding(
                DensityUtils.dpToPx(this, 10), topMargin,
                DensityUtils.dpToPx(this, 10), DensityUtils.dpToPx(this, 10));

        toolbarLayout.getBackground().setAlpha(0);
        ivBack = findViewById(R.id.ivBack);
        ivBack.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        ivDownload = findViewById(R.id.ivDownload);
        ivDownload.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        ivFavorite = findViewById(R.id.ivFavorite);
        ivFavorite.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        ivSettings = findViewById(R.id.ivSettings);
        ivSettings.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        tvToolbarTitle.setSelected(true);
        tvToolbarTitle.setTextColor(Color.WHITE);
        tvToolbarTitle.setText(videoTitle);
        tvToolbarTitle.setAlpha(0);
        ivOverlay = findViewById(R.id.viewMask);
        ivOverlay.setAlpha(0);

        tvDownloadBadge = findViewById(R.id.tvDownloadCount);
        tvDownloadBadge.setBackgroundTintList(ColorStateList.valueOf((int) ColorTable.palettes[themeIndex][1]));

        // An existing record for this title restores the favorite state, plus the source and
        // episode to highlight when the list loads.
        Item existingRecord = playRecordDb.findByKey(videoTitle);
        if (existingRecord != null) {
            recordEnabled = true;
            currentSource = existingRecord.getType();
            currentEpisode = existingRecord.getValue();
            ivFavorite.setBackgroundResource(R.drawable.ic_remove_24dp);
        }

        // ivCover here is the background view that loadRoundedImage fills with a blurred copy of
        // the cover. The sharp cover is the separate R.id.ivCover image.
        ivCover = findViewById(R.id.ivBackground);
        loadRoundedImage(ivCover, coverUrl);
        episodeGrid = findViewById(R.id.episodeGrid);

        // Columns are the screen width divided by an 88 dp cell. At 1080 px and density 3 that is
        // 1080 / 264, so 4 columns. The 116 dp recommendation cell below gives 1080 / 348, so 3
        // columns.
        int contentWidth = ScreenUtils.getScreenWidth(this);
        int itemWidth = DensityUtils.dpToPx(this, 88);
        episodeGrid.setColumnCount(contentWidth / itemWidth);

        recommendGrid = findViewById(R.id.recommendGrid);

        int recommendContentWidth = ScreenUtils.getScreenWidth(this);
        int recommendItemWidth = DensityUtils.dpToPx(this, 116);
        recommendGrid.setColumnCount(recommendContentWidth / recommendItemWidth);


        mainLayout = findViewById(R.id.mainContainer);
        detailContainer = findViewById(R.id.detailContainer);
        landscapeContainer = findViewById(R.id.landscapeContainer);
        portraitContainer = findViewById(R.id.portraitContainer);
        descContainerAlt = findViewById(R.id.descContainerAlt);
        recommendHeader = findViewById(R.id.tvRecommendTitle);
        descriptionPanel = findViewById(R.id.tvDescription);

        portraitScroll = findViewById(R.id.scrollView2);
        portraitScroll.setPadding(0, (int) ResourceDimenUtil.getStatusBarHeight(this), 0, 0);

        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setMode(SwipeRefreshLayout.RefreshMode.PULL_FROM_START);
        swipeRefresh.setColorSchemeColors((int) ColorTable.palettes[themeIndex][2],
                (int) ColorTable.palettes[themeIndex][1],
                (int) ColorTable.palettes[themeIndex][2],
                (int) ColorTable.palettes[themeIndex][1]);
        swipeRefresh.setOnRefreshListener(() -> this.reloadContent());

        mainScroll = findViewById(R.id.rootScroll);
        mainScroll.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            updateToolbarAlpha(v, scrollX, scrollY, oldScrollX, oldScrollY);
        });

        // Applies the orientation layout with the current configuration. It must come last because
        // it moves and resizes the views looked up above.
        onConfigurationChanged(getResources().getConfiguration());
    }

    /**
     * Empties the tabs and the episode grid before either load path refills them. The local
     * history entry restores the last episode and, from its type, the preferred source hint that
     * addTab selects.
     */
    public void clearViews(){
        tabContainer.removeAllViews();
        episodeGrid.removeAllViews();
        ItemV2 item = localHistoryDb.findByKey(videoTitle);
        if (item != null) {
            currentEpisode = item.getValue();
            firstEpisode = item.getType();
        }

    }
    @Override
    public void onItem(MatchCandidate item) {
        addSource(item);
    }
    @Override
    public void onComplete() {
        String message=currentTab.getHint()+ Strings.decode("");
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        loadingIndicator.setVisibility(View.GONE);
        View tabView=null;
        TextView textView;
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            View view = tabContainer.getChildAt(i);
            textView = view.findViewById(R.id.tvSiteType);
            if (textView.getText().toString().equals(currentTab.getHint())) {
                tabView=view;
            }
            resetTabStyle(textView);
        }
        if(tabView!=null){
            tabContainer.removeView(tabView);
            sourceTabMap.remove(currentTab.getHint());
        }
        if (tabContainer.getChildCount() > 0) {
            View firstTab = tabContainer.getChildAt(0);
            TextView tabTitle = firstTab.findViewById(R.id.tvSiteType);
            highlightSelectedTab(tabTitle);
            String title=tabTitle.getText().toString();
            showTabContent(title);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        String message;
        switch (v.getId()){
            case R.id.btnBack:
                finish();
                break;
            // In download selection mode a tap on an episode toggles its download flag instead of
            // playing it.
            case R.id.tvEpisodeId:
                if(downloadSelectMode){
                    selectItemForDownloadEvent(v);
                }else{
                    playClickedEpisode((TextView) v);
                }
                break;
            // Menu rows come from OnSetItemMenu inside the player, so the episode is switched in
            // that player through playEpisode rather than by opening a new one.
            case R.id.menutext:
                String menuTitle=((TextView) v).getText().toString();
                playEpisode(menuTitle,sourceAdapter.getEpisodes().get(menuTitle),episodeMenuEvent.getActivity());
                highlightEpisode(menuTitle);
                break;
            case R.id.castItem:
                if(!featureAllowed){
                    Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent=new Intent(PresentationActivity.this,SearchActivity.class);
                intent.putExtra(Strings.decode(""), ((TextView) v.findViewById(R.id.tvCastName)).getText().toString());
                startActivity(intent);
                break;
            case R.id.siteCell:
                if(downloadSelectMode){
                    Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
                }else{
                    TextView siteType = v.findViewById(R.id.tvSiteType);
                    // A tap on the tab already shown, whose list has loaded, reverses the episode
                    // order in place. For example, {1,2,3} becomes {3,2,1}. The grid is then
                    // cleared so onResult's empty-grid check lets it redraw.
                    if (siteType.getText().toString().equals(currentTab.getHint())&&sourceAdapter != null && sourceAdapter.getSource().equals(currentTab.getHint())) {
                        LinkedHashMap<String, String> wrap = sourceAdapter.getEpisodes();
                        LinkedHashMap< String, String> reversed = new LinkedHashMap<>();
                        ListIterator<Map.Entry<String, String>>
                                it = new ArrayList<>(wrap.entrySet()).listIterator(wrap.size());
                        while (it.hasPrevious()) {
                            Map.Entry<String, String> entry = it.previous();
                            reversed.put(entry.getKey(), entry.getValue());
                        }
                        // clear and putAll mutate the adapter's own map, so later lookups by title
                        // and the player menu see the reversed order too.
                        wrap.clear();
                        wrap .putAll(reversed);
                        episodeGrid.removeAllViews();
                        onResult(sourceAdapter);
                    }else{
                        for (int i = 0; i < tabContainer.getChildCount(); i++) {
                            View view = tabContainer.getChildAt(i);
                            TextView textView = view.findViewById(R.id.tvSiteType);
                            resetTabStyle(textView);
                        }
                        highlightSelectedTab(siteType);
                        showTabContent(siteType.getText().toString());
                    }
                }
                break;
            case R.id.btnDownload:
                // The second press leaves selection mode and starts the downloads, but only if
                // something was selected. Entering the mode is refused while a load is running or
                // an earlier download batch is still queued.
                if(downloadSelectMode){
                    downloadSelectMode=false;
                    ((ImageView)v.findViewById(R.id.ivDownload)).setBackgroundResource(R.drawable.ic_download_24dp);
                    if(selectedDownloads.size()!=0){
                        startSelectedDownloads();
                    }
                }else if(loadingBusy){
                    Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
                }else if(downloadQueued){
                    Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
                }else{
                    selectedDownloads=new ArrayList<>();
                    downloadSelectMode=true;
                    ((ImageView)v.findViewById(R.id.ivDownload)).setBackgroundResource(R.drawable.ic_done_24dp);
                    tvDownloadBadge.setVisibility(View.GONE);
                    message= Strings.decode("");
                    Toast.makeText(this, message,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnFavorite:
                // Toggles the favorite record: saved with the current source and episode, or
                // deleted by title.
                if(!recordEnabled){
                    recordEnabled=true;
                    ivFavorite.setBackgroundResource(R.drawable.ic_remove_24dp);
                    saveLocalRecord(null);
                }else {
                    recordEnabled=false;
                    ivFavorite.setBackgroundResource(R.drawable.ic_add_24dp);
                    playRecordDb.deleteByKey(videoTitle);
                }
                break;
            case R.id.tvGoDetailPage:
                TextView tv =(TextView) v;
                // Toggles between the full synopsis (the stored line count, no ellipsis) and the
                // three-line clamp used by applyPageData.
                if (!descriptionExpanded) {
                    tv.setText(Strings.decode(""));
                    tvSynopsis.setLines(synopsisLineCount);
                    tvSynopsis.setEllipsize(null);
                    descriptionExpanded = true;
                }else{
                    tv.setText(Strings.decode(""));
                    if(synopsisLineCount >= 3){
                        tvSynopsis.setLines(3);
                    }
                    tvSynopsis.setEllipsize(TextUtils.TruncateAt.END);
                    descriptionExpanded = false;
                }
                break;
            case R.id.btnGoBottom:
                if(!featureAllowed){
                    Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
                    return;
                }
                mainScroll.fullScroll(ScrollView.FOCUS_DOWN);

                break;
            case R.id.btnGoSelection:
                if(!featureAllowed){
                    Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(selectedEpisodeView==null) return;
                // Posted so the scroll happens after any pending layout gives the cell its
                // position.
                mainScroll.post(()->{scrollToSelectedEpisode();});
                break;
            case R.id.btnGoTop:
                if(!featureAllowed){
                    Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
                    return;
                }
                mainScroll.fullScroll(ScrollView.FOCUS_UP);
                break;
            case R.id.tvHeaderUrl:
                try {
                    Intent browserIntent = new Intent();
                    browserIntent.setAction(Strings.decode(""));
                    browserIntent.setData(Uri.parse(sourceLink));
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                }
                break;
            case R.id.btnSettings:
                createShortcut();
                break;
            case R.id.btnRefresh:
                if(downloadSelectMode){
                    message=Strings.decode("");
                }else{
                    // The button switches mode: offline switches to the network, and online
                    // switches to the cached page data.
                    if(isOfflineMode){
                        reloadFromNetwork();
                    }else{
                        loadFromCache();
                    }
                    message=Strings.decode("")+ Strings.decode(isOfflineMode?"":"");
                }
                Toast.makeText(this, message,
                        Toast.LENGTH_SHORT).show();
                break;
            case R.id.tvEpisodeCount:
                showDownloadConfirm();
                break;
        }
    }
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
            WindowHelper.useDarkStatusBar(this);
            mainLayout.setOrientation(LinearLayout.HORIZONTAL);
            ((LinearLayout) detailContainer.getParent()).removeView(detailContainer);
            landscapeContainer.addView(detailContainer);
            portraitScroll.setVisibility(View.VISIBLE);
            descContainerAlt.setVisibility(View.GONE);
            recommendHeader.setVisibility(View.GONE);
            ivOverlay.setVisibility(View.GONE);
            recommendContainer.setVisibility(View.GONE);
            descriptionPanel.setVisibility(View.VISIBLE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;
            WindowHelper.useLightStatusBar(this);
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            ((LinearLayout) detailContainer.getParent()).removeView(detailContainer);
            portraitContainer.addView(detailContainer);
            portraitScroll.setVisibility(View.GONE);
            // The alternate description block returns in portrait only if recommendations were
            // shown.
            if(recommendGrid.getChildCount()!=0){
                descContainerAlt.setVisibility(View.VISIBLE);
            }
            recommendHeader.setVisibility(View.VISIBLE);
            ivOverlay.setVisibility(View.VISIBLE);
            // The recommendation container in portrait depends on the list having more than 80
            // episodes, matching populateEpisodes.
            if (sourceAdapter != null&&sourceAdapter.getEpisodes().size()>80) {
                recommendContainer.setVisibility(View.VISIBLE);
            }
            descriptionPanel.setVisibility(View.GONE);
        }
        int effectiveWidth = ScreenUtils.getScreenWidth(this);
        if (isLandscape) {
            effectiveWidth /= 2;
        }
        episodeGrid.removeAllViews();
        int cellMinWidth = DensityUtils.dpToPx(this, 88);
        episodeGrid.setColumnCount(effectiveWidth / cellMinWidth);
        if (sourceAdapter != null) {
            // Redraws with currentSource, so that source's hint must still be in sourceTabMap.
            populateEpisodes(currentSource, sourceAdapter);
        }

        recommendGrid.removeAllViews();
        int recommendCellWidth = DensityUtils.dpToPx(this, 116);
        recommendGrid.setColumnCount(effectiveWidth / recommendCellWidth);
        // A null tag, for example on the first call from initViews, makes populateRecommendations
        // hide the section.
        populateRecommendations((JSONArray)recommendGrid.getTag());
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up views. loadingBusy is set before
        // refreshPage so a swipe refresh cannot start a second load meanwhile.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_0);
        initViews();
        swipeRefresh.setRefreshing(true);
        loadingBusy=true;
        refreshPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loader is released and the EventBus subscription dropped so no callbacks or events
        // reach the destroyed activity. The download helper is released only if it is still
        // running.
        pageLoader.release();
        EventBus.getDefault().unregister(this);
        if(downloadDialogHelper!=null&&!downloadDialogHelper.isStopped()){
            downloadDialogHelper.release();
        }
        a_2.s().o();
        com.kc.openset.g.r().n();
        com.kc.openset.k.w().r();
    }

    @Override
    public void onFinish() {
        if (tabContainer.getChildCount() == 0) {
            if(!prefsFlags.getBoolean(Strings.decode(""),false)){
                Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
                loadFromCache();
            }else{
                Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
                loadingIndicator.setVisibility(View.GONE);
                tvEpisodeCount.setVisibility(View.GONE);
            }
        }
        swipeRefresh.setRefreshing(false);
        loadingBusy=false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetWebCodeFailure(PageErrorEvent event) {
        // Events carry the WebLoader's owner as their tag. Events for other instances of this
        // activity are ignored.
        if(event.getTag()!=this){
            return;
        }
        String errorMsg;
        // The message tells a network-unavailable failure apart from a page failure.
        if(NetworkUtil.isNetworkAvailable(this)){
            errorMsg=Strings.decode("");
        }else{
            errorMsg=Strings.decode("");
        }
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
        loadingIndicator.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        loadingBusy=false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetWebCodeSuccess(PageEvent event) {
        if(event.getTag()!=this){
            return;
        }
        // Code 0 is the detail page requested by refreshPage. Code 1 is an episode page loaded
        // from onLongClick, whose extra is the episode title.
        switch (event.getCode()){
            case 0:
                applyPageData(event);
                break;
            case 1:
                String execCode = event.getContent(), videoCode;
                String keyword = Strings.decode("");
                // If the content holds the marker, the text from just after it up to the next
                // terminator is used. For example, a marker of length 5 at index 10 and a
                // terminator at 27 give characters 15 to 26. Without the marker, the event URL is
                // used.
                if (execCode.contains(keyword)) {
                    int start = execCode.indexOf(keyword) + keyword.length(),
                            end = execCode.indexOf(Strings.decode(""), start);
                    videoCode = execCode.substring(start, end);
                } else {
                    videoCode = event.getUrl();
                }
                if (isProjecting()&&castEnabled) {
                    castEpisode(Strings.decode(""), (String)event.getExtra(), videoCode, null);
                } else {
                    showInputDialog(videoCode);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        // A helper counts as active only if it exists and has not been stopped.
        final boolean uninitialized=downloadDialogHelper==null||downloadDialogHelper.isStopped();
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                // Back with active sniffing and a queued batch asks before leaving. Otherwise the
                // case falls through to the default branch and back works as usual.
                if(!uninitialized&&downloadQueued){
                    showExitDialog();
                    return true;
                }
            default:return super.onKeyDown(keyCode,event);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch(v.getId()){
            case R.id.siteCell:
                // Source-management options are offered only for network sources.
                if(!isOfflineMode){
                    onSourceLongClickEvent(v);
                }
                break;
            case R.id.tvEpisodeId:
                // The long-pressed episode is highlighted and resolved, but not opened in the
                // player.
                String tabTitle=((TextView)v).getText().toString();
                String tabData=sourceAdapter.getEpisodes().get(tabTitle);
                highlightEpisode(tabTitle);
                pageLoader.dispatchAction(currentTab,sourceAdapter,tabData, new ProgressListener() {
                    @Override
                    public void onProgress(String episodeUrl, Object episodeExtra) {
                        // A URL containing both markers is loaded as a page (code 1) and handled
                        // in onGetWebCodeSuccess with tabTitle as the extra. Otherwise it is cast
                        // when a projection is connected, or offered in the input dialog for the
                        // matching parse type.
                        if(episodeUrl.contains(Strings.decode(""))&&episodeUrl.contains(Strings.decode(""))){
                            webLoader.load(1,episodeUrl,tabTitle);
                            Toast.makeText(PresentationActivity.this, Strings.decode(""), Toast.LENGTH_LONG).show();
                        }else if(isProjecting()&&castEnabled){
                            castEpisode(Strings.decode(""),tabTitle,episodeUrl,episodeExtra);
                        }else if(sourceAdapter.getParseType().equals(Strings.decode(""))){
                            showInputDialog(episodeUrl);
                        }else{
                            Toast.makeText(PresentationActivity.this, Strings.decode(""), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        Toast.makeText(PresentationActivity.this,e.getMessage(),Toast.LENGTH_LONG).show();
                    }
                });
                break;
            case R.id.tvHeaderTitle:
                // Copying the link and the cover file part happens only in debuggable builds.
                if(AppInfoUtil.isApkDebugable(this)){
                    copyToClipboard(sourceLink);
                }
                break;
            case R.id.ivCover:
                try {
                    if(AppInfoUtil.isApkDebugable(this)){
                        // Takes the cover URL from its last marker onward and URL-decodes it with
                        // the decoded charset name.
                        copyToClipboard(URLDecoder.decode(coverUrl.substring(coverUrl.lastIndexOf(Strings.decode(""))), Strings.decode("")));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
        }
        // Always returns true, so the press is consumed even for ids not handled here.
        return true;
    }
    @Override
    protected void onResume() {
        super.onResume();
        if(APPAplication.loadFailed&&adContainer!=null){
            adContainer.setVisibility(View.GONE);
        }
        // Runs on every resume. After both configs have loaded, it only starts the projection
        // service.
        loadRemoteConfig();
    }

    public void onSourceLongClickEvent(View view){
        String tabTitle=((TextView) view.findViewById(R.id.tvSiteType)).getText().toString();
        String baseTitle;
        // When the label matches the pattern, the matched part is stripped to get the base name
        // used by the bulk-removal options.
        if(tabTitle.matches(Strings.decode(""))){
            baseTitle=Pattern.compile(Strings.decode("")).matcher(tabTitle).replaceAll("").trim();
        }else{
            baseTitle=tabTitle;
        }
        String[] options={Strings.decode("")+baseTitle+Strings.decode("")+tabTitle+Strings.decode(""), Strings.decode("")+baseTitle+Strings.decode("")+tabTitle+Strings.decode(""), Strings.decode("")+baseTitle+Strings.decode("")};
        AlertDialog.Builder listDialog = new AlertDialog.Builder(this);
        listDialog.setTitle(Strings.decode(""));
        // tabTitle, the pressed view and baseTitle are captured for onSourceMenuClick, where the
        // option index decides what gets removed.
        listDialog.setItems(options, (dialog,which) -> onSourceMenuClick(tabTitle,view,baseTitle,dialog,which));
        listDialog.create().show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void projectionBinderToThisMethod(ProjectionService.ProjectionController controller) {
        // Only controllers in mode 1110 are used, the same value startProjectionService puts in
        // its intent.
        if(controller.getMode()!=1110){
            return;
        }
        projectionBinder=controller;
        projectionBinder.connect(this, false, new ConnectCallback() {
            @Override
            public void showMessage(boolean isError, String str) {
                Toast.makeText(PresentationActivity.this,str+isError,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onConnectionStateChanged(ConnectionState state) {
                switch(state){
                    // A lost connection stops the service and clears the binder, so isProjecting
                    // turns false and playback goes to the local player.
                    case unconnected:
                        Toast.makeText(PresentationActivity.this,Strings.decode(""), Toast.LENGTH_SHORT).show();
                        if(projectionBinder!=null){
                            projectionBinder.stopService();
                            projectionBinder=null;
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onStateUpdated(JSONObject newConfig) {
                Toast.makeText(PresentationActivity.this,Strings.decode(""), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResult(ParsedPage adapter) {
        String hint = currentTab.getHint(),source=adapter.getSource();
        // A result is drawn only if it belongs to the tab now selected and the grid is still
        // empty. This drops late results from a tab the user already left, and repeated
        // deliveries.
        if(hint.equals(source)&&episodeGrid.getChildCount()==0){
            populateEpisodes(currentTab.getHint(),adapter);
            loadingIndicator.setVisibility(View.GONE);
        }
    }

    public void resetTabStyle(TextView tabTitle){
        tabTitle.setTextColor(Color.BLACK);
        tabTitle.setBackground(null);
    }

    public void loadRoundedImage(ImageView ivImage,String url){
        // These static blur settings are shared by every caller of BlurUtil, so they are set again
        // on each call before blurring.
        BlurUtil.cropToTwoThirds = false;
        BlurUtil.radiusX = 5.0F;
        BlurUtil.radiusY = 5.0F;
        BlurUtil.iterations = 8;
        imageLoader.loadImage(url, ImageUtils.displayOptions(ImageUtils.ImageAlignment.VERTICAL, 0), new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @SuppressLint("HandlerLeak")
            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if(bitmap!=null){
                    BlurUtil.blur(bitmap, new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // The blur result arrives as a Drawable in the message. The source
                            // bitmap is recycled only after the drawable is set.
                            Drawable blurred = (Drawable) msg.obj;
                            ivImage.setImageDrawable(blurred);
                            bitmap.recycle();
                        }
                    });
                }
            }
            @Override
            public void onLoadingStarted(String s, View view) {
            }
            @Override
            public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
            }
            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
    }

    public void highlightSelectedTab(TextView tabTitle){
        GradientDrawable gd = new GradientDrawable();
        // The corner radius is half the layout-param height, which gives a pill shape. For
        // example, a 32 px height gives a radius of 16.
        gd.setCornerRadius(tabTitle.getLayoutParams().height/2);
        gd.setColor((int) ColorTable.palettes[themeIndex][1]);
        tabTitle.setTextColor(Color.WHITE);
        tabTitle.setBackground(gd);
    }

    public void populateRecommendations(JSONArray recommendations) {
        try {
            if(recommendations!=null&&recommendations.length() > 0) {
                recommendGrid.removeAllViews();

                // The array is kept in the grid's tag so onConfigurationChanged can rebuild the
                // cells after a rotation.
                recommendGrid.setTag(recommendations);

                // At most 12 recommendations are shown, whatever the array length.
                for (int i = 0; i < (recommendations.length() > 12 ? 12 : recommendations.length()); i++) {
                    JSONObject item = recommendations.getJSONObject(i);

                    View recommendationView = getLayoutInflater().inflate(R.layout.layout_recommendation_cell, recommendGrid, false);

                    int availableWidth = ScreenUtils.getScreenWidth(this);
                    if(isLandscape) availableWidth /= 2;
                    // Each cell takes an equal share of the available width. For example, 1080 px
                    // over 3 columns gives 360 px; landscape halves the width first.
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(availableWidth / recommendGrid.getColumnCount(), ViewGroup.LayoutParams.MATCH_PARENT);

                    recommendationView.setLayoutParams(layoutParams);

                    ImageView coverImage = recommendationView.findViewById(R.id.recommendImage);
                    TextView titleText = recommendationView.findViewById(R.id.recommendTitle);
                    TextView ratingText = recommendationView.findViewById(R.id.recommendScore);

                    String cover = item.getString(Strings.decode(""));
                    String title = item.getString(Strings.decode(""));
                    String rating = item.getString(Strings.decode(""));
                    if(rating.equals("")) rating= Strings.decode("");
                    // The relaunch URL is a decoded prefix followed by the item's link field. A
                    // click opens a new instance of this activity.
                    String url = Strings.decode("")+item.getString(Strings.decode(""));

                    imageLoader.displayImage(cover, coverImage, ImageUtils.displayOptions(ImageUtils.ImageAlignment.VERTICAL, 5));
                    titleText.setText(title);
                    ratingText.setText(rating);

                    recommendationView.setOnClickListener(v ->
                            relaunchWithExtras(url, title, cover, v));

                    recommendGrid.addView(recommendationView);
                }
                if(!isLandscape) descContainerAlt.setVisibility(View.VISIBLE);
                recommendGrid.setVisibility(View.VISIBLE);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached when the array is null or empty, or after a JSON error. Both recommendation
        // areas are hidden.
        descContainerAlt.setVisibility(View.GONE);
        recommendGrid.setVisibility(View.GONE);
    }

    public void populateEpisodes(String sourceTitle,ParsedPage adapter) {
        // Sets the shared source state that every click handler reads, before any cell exists.
        currentSource=sourceTitle;
        sourceAdapter=adapter;
        for (Map.Entry<String, String> entry :adapter.getEpisodes().entrySet()) {
            String episodeTitle = entry.getKey();
            View layout = getLayoutInflater().inflate(R.layout.layout_grid_cell, episodeGrid, false);
            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
            int contentWidth = ScreenUtils.getScreenWidth(this);
            if(isLandscape) contentWidth /= 2;
            // Cell width follows the same split as the column count, so the cells fill the row:
            // 1080 / 4 gives 270 px.
            layoutParams.width = contentWidth / episodeGrid.getColumnCount();
            layout.setLayoutParams(layoutParams);
            TextView episodeText = layout.findViewById(R.id.tvEpisodeId);
            episodeText.setText(episodeTitle);
            episodeText.setOnLongClickListener(this);
            // Only the episode equal to currentEpisode is styled and remembered for the
            // go-to-selection button.
            if (currentEpisode != null&&currentEpisode.equals(episodeTitle)) {
                episodeText.setTextColor((int) ColorTable.palettes[themeIndex][1]);
                episodeText.setTypeface(Typeface.DEFAULT_BOLD);
                selectedEpisodeView = layout;
            }
            episodeGrid.addView(layout);
        }
        // Needs a map entry for sourceTitle; its normalized title fills the episode count label.
        String title=sourceTabMap.get(sourceTitle).getNormalizedTitle();
        tvEpisodeCount.setVisibility(View.VISIBLE);
        tvEpisodeCount.setText(Strings.decode("")+title+ Strings.decode(""));
        if (adapter.getEpisodes().size() > 80) {
            if(!isLandscape){
                recommendContainer.setVisibility(View.VISIBLE);
            }
        } else {
            recommendContainer.setVisibility(View.GONE);
        }
    }

    public void parseEpisodeList(String siteId,JSONArray sources) throws JSONException {
        // Builds the episode map for one site in one of three JSON layouts chosen by sourceType.
        // The map is wrapped as a TaskRequest, so addSource only accepts it in offline mode. Keys
        // pass through stripTags, and a repeated key keeps its first position but takes the latest
        // URL.
        LinkedHashMap<String,String> sourceMap = new LinkedHashMap<>();
        if(sourceType.equals(Strings.decode(""))){
            for (int episodeIndex = 0; episodeIndex < sources.length(); episodeIndex++) {
                JSONObject model = sources.getJSONObject(episodeIndex);
                // Models for other sites are skipped; parseSections may pass the whole list for
                // every site id.
                if (!model.getString(Strings.decode("")).equals(siteId)) continue;

                JSONArray types = model.getJSONArray(Strings.decode(""));
                for (int typeIndex = 0; typeIndex < types.length(); typeIndex++) {
                    JSONObject type = types.getJSONObject(typeIndex);
                    String prefix = type.getString(Strings.decode(""));
                    String suffix = type.getString(Strings.decode("")),id=type.getString(Strings.decode(""));
                    // The id string has two patterns removed and is then split into single ids.
                    // Each id is parsed as an integer and formatted with the decoded number
                    // pattern after prefix and suffix.
                    String[] episodeIds = id.replaceAll(Strings.decode(""), "").replaceAll(Strings.decode(""), "").split(Strings.decode(""));
                    for (String episodeId : episodeIds) {
                        String seasonTitle=prefix+suffix+new DecimalFormat(Strings.decode("")).format(Integer.parseInt(episodeId));
                        // The base is sourceLink up to the first marker found at or after index
                        // 10, past the start of the link. Encoded title, the season title twice,
                        // pageUrl and siteId are then appended.
                        final String episodeUrl=sourceLink.substring(0,sourceLink.indexOf(Strings.decode(""),10))+Strings.decode("")+URLEncoder.encode(videoTitle) +Strings.decode("")+seasonTitle+Strings.decode("")+seasonTitle+Strings.decode("")+pageUrl+Strings.decode("")+siteId;
                        sourceMap.put(stripTags(seasonTitle),episodeUrl);
                    }
                }

            }
        }else if(sourceType.equals(Strings.decode(""))){
            for (int episodeIndex = 0; episodeIndex < sources.length(); episodeIndex++) {
                JSONObject model = sources.getJSONObject(episodeIndex);
                if (!model.getString(Strings.decode("")).equals(siteId)) continue;

                // The decoded default is used when the model has no id field, and also when the
                // field is empty.
                String episodeId=Strings.decode("");
                if (model.has(Strings.decode(""))) {
                    episodeId = model.getString(Strings.decode(""));
                    if(episodeId.equals(""))
                        episodeId=Strings.decode("");
                }
                String episodeUrl=model.getString(Strings.decode(""));
                sourceMap.put(stripTags(episodeId),episodeUrl);
            }

        }else{
            // This layout does not filter by siteId: each model's integer id becomes the key, one
            // decoded value is skipped, and the URL is the link base plus the model's path field.
            for (int episodeIndex = 0; episodeIndex < sources.length(); episodeIndex++) {
                JSONObject model = sources.getJSONObject(episodeIndex);
                int episodeId = model.getInt(Strings.decode(""));
                String episodeKey=String.valueOf(episodeId);
                if (episodeKey.equals(Strings.decode(""))) continue;
                final String episodeUrl=sourceLink.substring(0,sourceLink.indexOf(Strings.decode(""),10))+model.getString(Strings.decode(""));
                sourceMap.put(stripTags(episodeKey),episodeUrl);
            }
        }
        TaskRequest item=new TaskRequest(videoTitle);
        item.setHint(siteId);
        item.setTask(new ParsedPage(sourceLink,Strings.decode(""),siteId,sourceMap, Strings.decode("")));
        addSource(item);
    }
    public void addTab(String hint){
        // Each new tab becomes the selection when it is the first one or matches the preferred
        // hint. In that case the others are unstyled and its episodes start loading. A later tab
        // matching firstEpisode takes over the selection from tab one.
        View categoryView = getLayoutInflater().inflate(R.layout.layout_site_cell, tabContainer,false);
        categoryView.setOnLongClickListener(this);
        TextView tabTitle = categoryView.findViewById(R.id.tvSiteType);
        if(tabContainer.getChildCount()==0||hint.equals(firstEpisode)){
            for(int i=0;i<tabContainer.getChildCount();i++){
                View child=tabContainer.getChildAt(i);
                resetTabStyle(child.findViewById(R.id.tvSiteType));
            }
            highlightSelectedTab(tabTitle);
            showTabContent(hint);
        }
        tabTitle.setText(hint);
        tabContainer.addView(categoryView);
        if(hint.equals(firstEpisode)){
            // The strip is expected to sit two levels inside a HorizontalScrollView. The scroll is
            // posted because the tab's left edge is known only after layout.
            View parent=(View) tabContainer.getParent();
            HorizontalScrollView hsv= (HorizontalScrollView) parent.getParent();
            hsv.post(() -> hsv.smoothScrollTo(categoryView.getLeft(),0));
        }
    }

    public void startProjectionService(){
        // Only a service that is already running gets the 1110 request. Android O and later
        // require startForegroundService for this.
        if(ProjectionService.isServiceRunning(this)){
            Intent intent = new Intent(this, ProjectionService.class);
            intent.putExtra(Strings.decode(""), 1110);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else
                startService(intent);
        }
    }

    public void addInfoLine(String text) {
        TextView infoText = new TextView(this);
        infoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

        infoText.setLines(1);
        infoText.setEllipsize(TextUtils.TruncateAt.END);
        infoText.setTextColor(Color.WHITE);

        infoText.setText(text);

        infoContainer.addView(infoText);
    }

    public void showExitDialog(){
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(Strings.decode(""));
        // The count shown is the helper's pending count plus one.
        dialog.setMessage(Strings.decode("")+(downloadDialogHelper.getPendingCount()+1)+Strings.decode(""));
        dialog.setButton(AlertDialog.BUTTON_POSITIVE,Strings.decode(""),(dialogInterface,which)->stopAndFinish(dialogInterface,which));
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE,Strings.decode(""),(dialogInterface,which)->{});
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor((int) ColorTable.palettes[themeIndex][1]);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor((int) ColorTable.palettes[themeIndex][2]);
    }
    public void saveHistory(String category,String key,String keyType,String inputData,boolean isReplace){
        // Reads the stored JSON, updates category, then key, then keyType, and writes it back. A
        // missing category makes getJSONObject throw, so nothing is saved.
        SharedPreferences sp=getSharedPreferences(Strings.decode(""),Context.MODE_PRIVATE);
        try{
            JSONObject historyData=new JSONObject(sp.getString(Strings.decode(""), Strings.decode("")));
            JSONObject categoryObj=historyData.getJSONObject(category);
            JSONObject keyObj;
            if(categoryObj.has(key)){
                keyObj=categoryObj.getJSONObject(key);
            }else{
                keyObj=new JSONObject();
            }
            String history=inputData;
            if(!isReplace){
                String previous=keyObj.has(keyType)?keyObj.getString(keyType):"";
                // Append mode joins the old value and the new one with a decoded separator: "a"
                // then "b" gives "a", the separator, and "b". An empty old value gives just the
                // new one.
                history=TextUtils.isEmpty(previous)?previous+inputData:previous+Strings.decode("")+inputData;
            }
            keyObj.putOpt(keyType,history);
            categoryObj.putOpt(key,keyObj);
            historyData.putOpt(category,categoryObj);
            SharedPreferences.Editor editor=sp.edit();
            editor.putString(Strings.decode(""), historyData.toString());
            editor.apply();
            // The loader's store is reset after every successful save.
            pageLoader.resetStore();
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnPlayNextVideo(EpisodeItem episodeItem){
        // Sent by the player when it wants the next episode. The session check keeps events from
        // other detail pages out.
        if(!episodeItem.getSessionId().equals(sessionId))return;

        if(playNextBusy){
            Toast.makeText(PresentationActivity.this,Strings.decode(""), Toast.LENGTH_SHORT).show();
            return;
        }
        playNextBusy=true;
        int wrapCount=episodeGrid.getChildCount(),currentEpisodeWrapIndex=0;
        View previousEpisode=null,nextEpisode=null,currentEpisodeWrap = null;
        TextView episodeText;
        // Every cell is set to the plain color, and the position of the cell whose title matches
        // the playing episode is recorded.
        for(int i=0;i<wrapCount;i++){
            View child=episodeGrid.getChildAt(i);
            episodeText=child.findViewById(R.id.tvEpisodeId);
            episodeText.setTextColor(Color.parseColor(Strings.decode("")));
            if(episodeText.getText().toString().equals(episodeItem.getTitle())){
                currentEpisodeWrapIndex=i;
                currentEpisodeWrap=child;
            }
        }
        int previousIndex=currentEpisodeWrapIndex-1;
        if(previousIndex>=0){
            previousEpisode=episodeGrid.getChildAt(previousIndex);
        }
        int nextIndex=currentEpisodeWrapIndex+1;
        if(nextIndex<wrapCount){
            nextEpisode=episodeGrid.getChildAt(nextIndex);
        }

        // The larger of previous and current is compared with next, so the numerically later
        // neighbor wins whatever the grid order. With 01,02,03 playing 02: 01 vs 02 gives 02, then
        // 03 vs 02 gives 03. Reversed (03,02,01), the result is 03 as well.
        if(previousEpisode!=null){
            currentEpisodeWrap=pickLaterView(previousEpisode,currentEpisodeWrap);
        }
        if(nextEpisode!=null){
            currentEpisodeWrap=pickLaterView(nextEpisode,currentEpisodeWrap);
        }
        episodeText=currentEpisodeWrap.findViewById(R.id.tvEpisodeId);
        // If no neighbor is later than the playing one, it is the last episode; the busy flag is
        // released and nothing plays.
        if(episodeText.getText().toString().equals(episodeItem.getTitle())){
            Toast.makeText(PresentationActivity.this,Strings.decode(""), Toast.LENGTH_SHORT).show();
            playNextBusy=false;
            return;
        }
        episodeText.setTextColor((int) ColorTable.palettes[themeIndex][1]);
        String option=episodeText.getText().toString();
        playEpisode(option,sourceAdapter.getEpisodes().get(option),episodeItem.getActivity());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnSetItemMenu(MenuEvent event){
        // Fills the player's menu grid with this source's episodes, tinting the current one. A row
        // tap reaches onClick through menutext.
        if(event.getSessionId().equals(sessionId)){
            episodeMenuEvent=event;
            GridLayout gridLayout=event.getGrid();
            for (Map.Entry<String, String> entry : sourceAdapter.getEpisodes().entrySet()) {
                String episodeTitle = entry.getKey();
                View listItem = getLayoutInflater().inflate(R.layout.layout_item_linear, gridLayout, false);
                TextView text = listItem.findViewById(R.id.menutext);
                text.setText(episodeTitle);
                text.setOnClickListener(this);
                text.setBackgroundTintList(ColorStateList.valueOf(episodeTitle.equals(currentEpisode)?(int) ColorTable.palettes[themeIndex][1]:Color.GRAY));
                gridLayout.addView(listItem);
            }
        }
    }

    public void showInputDialog(String targetUrl) {
        EditText input = new EditText(this);
        input.setLines(1);
        input.setBackgroundResource(R.drawable.shape_edit_text);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setTextSize(14);
        input.setHint(Strings.decode(""));

        androidx.appcompat.app.AlertDialog.Builder inputDialog
                = new androidx.appcompat.app.AlertDialog.Builder(this);
        inputDialog.setTitle(Strings.decode(""));
        inputDialog.setView(input);
        // targetUrl is passed on as the key under which onInputConfirmed stores the typed URL.
        inputDialog.setPositiveButton(Strings.decode(""), (dialog, which) -> onInputConfirmed(input, targetUrl, dialog, which));
        androidx.appcompat.app.AlertDialog dialog = inputDialog.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor((int) ColorTable.palettes[themeIndex][1]);
        // The margins and padding are applied after show, once the dialog has placed the input.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int margin = DensityUtils.dpToPx(this, 25);
        params.setMargins(margin, margin, margin, margin);
        input.setLayoutParams(params);
        int padding= DensityUtils.dpToPx(this,10);
        input.setPadding(padding, padding, padding, padding);
    }
    public void parseSections(JSONObject data)  throws JSONException {
        // Clears the tabs, picks the section, list and per-source episode keys for sourceType, and
        // calls parseEpisodeList for each source. Layouts without a per-source episode key pass
        // the whole list, and parseEpisodeList filters it by site id.
        if(data==null){
            return;
        }
        tabContainer.removeAllViews();
        String sectionKey = null;
        String listKey;
        String episodesKey;
        // 不同站点类型的 JSON 结构不同：先取分区对象，再取源列表，部分类型的分集在每个源下
        if(sourceType.equals(Strings.decode(""))){
            sectionKey=Strings.decode("");
            listKey=Strings.decode("");
            episodesKey=null;
        }else if(sourceType.equals(Strings.decode(""))||sourceType.equals(Strings.decode(""))){
            sectionKey=Strings.decode("");
            listKey=Strings.decode("");
            episodesKey=Strings.decode("");
        }else if(sourceType.equals(Strings.decode(""))){
            sectionKey=Strings.decode("");
            listKey=Strings.decode("");
            episodesKey=null;
        }else{
            listKey=null;
            episodesKey=null;
        }
        JSONArray sources=data.getJSONObject(sectionKey).getJSONArray(listKey);
        for(int i=0;i<sources.length();i++){
            JSONObject model=sources.getJSONObject(i);
            parseEpisodeList(model.getString(Strings.decode("")),episodesKey!=null?model.getJSONArray(episodesKey):sources);
        }
    }
    public void startSelectedDownloads(){
        // Set first so the selection button and back key see the batch as queued. Pages of the
        // matching parse type go through the page loader; the rest go straight to the service.
        downloadQueued=true;
        if(sourceAdapter.getParseType().equals(Strings.decode(""))){
            loadPlaybackSources();
        }else{
            startDownloadService();
        }
        View cell;
        for(int i=0;i<episodeGrid.getChildCount();i++){
            cell=episodeGrid.getChildAt(i);
            // Selection flags are cleared because the selection has been handed off.
            cell.findViewById(R.id.tvDownloadFlag).setVisibility(View.GONE);
        }
    }
    public void createShortcut(){
        String message;
        if(!featureAllowed){
            message="";
        }else{
            // The shortcut intent carries the page id too, so initViews reads it from the extras
            // and applyPageData does not need to look it up.
            Intent intent=new Intent(this,PresentationActivity.class);
            intent.putExtra(Strings.decode(""),sourceLink);
            intent.putExtra(Strings.decode(""),videoTitle);
            intent.putExtra(Strings.decode(""),coverUrl);
            intent.putExtra(Strings.decode(""),pageId);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                ShortcutManager shortcutManager=(ShortcutManager) getApplicationContext().getSystemService(Strings.decode(""));
                // On Android O and later, a pinned shortcut is requested only where the launcher
                // supports it. Older systems get the install broadcast instead.
                if(shortcutManager.isRequestPinShortcutSupported()){
                    Intent shortcutIntent=new Intent(getApplicationContext(),PresentationActivity.class);
                    shortcutIntent.putExtras(intent);
                    shortcutIntent.setAction(Strings.decode(""));
                    shortcutManager.requestPinShortcut(new ShortcutInfo.Builder(getApplicationContext(),videoTitle)
                                    .setIcon(Icon.createWithResource(getApplicationContext(),R.drawable.ic_shortcut)).setShortLabel(videoTitle)
                                    .setIntent(shortcutIntent).build(),
                            PendingIntent.getBroadcast(getApplicationContext(),0,
                                    new Intent(getApplicationContext(),PresentationActivity.class),PendingIntent.FLAG_UPDATE_CURRENT)
                                    .getIntentSender());
                }
            }else{
                // 旧系统通过广播创建桌面快捷方式
                Intent shortcutIntent=new Intent(Strings.decode(""));
                shortcutIntent.putExtra(Strings.decode(""),videoTitle);
                shortcutIntent.putExtra(Strings.decode(""),false);
                Intent.ShortcutIconResource resource=Intent.ShortcutIconResource.fromContext(this,R.drawable.ic_shortcut);
                shortcutIntent.putExtra(Strings.decode(""),resource);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                shortcutIntent.putExtra(Strings.decode(""),intent);
                sendBroadcast(shortcutIntent);
            }
            message="";
        }
        Toast.makeText(this,Strings.decode(message),Toast.LENGTH_SHORT).show();
    }
    public void startDownloadService(){
        downloadIntent=new Intent(this, DownloadService.class);
        // Mode 1192227 is the value downloadServiceBinderToThisMethod accepts, so the queue it
        // receives belongs to this request.
        downloadIntent.putExtra(Strings.decode(""),1192227);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            startForegroundService(downloadIntent);
        }else{
            startService(downloadIntent);
        }
    }
    public void showTabContent(String hint){
        // Clearing the grid first lets onResult's empty-grid check accept the new list. Source
        // info is read only online; onResult, onError and onComplete report back.
        episodeGrid.removeAllViews();
        loadingIndicator.setVisibility(View.VISIBLE);
        tvEpisodeCount.setText(Strings.decode(""));
        currentTab=sourceTabMap.get(hint);
        currentSourceInfo=isOfflineMode?null:pageLoader.getWidget(hint);
        pageLoader.startLoading(currentTab,this);
    }

    public void loadPlaybackSources(){
        // The result list and helper are created lazily. A stopped helper is replaced, so every
        // batch gets a running one.
        if(fetchResults==null){
            fetchResults=new LinkedList<FetchResult>();
        }
        if(downloadDialogHelper==null||downloadDialogHelper.isStopped()){
            downloadDialogHelper=new WebPageLoader(this,this,new LinearLayout(this),themeIndex);
            downloadDialogHelper.setListener(new DownloadListener() {
                @Override
                public void onDownloadStarted() {

                }

                @Override
                public void onUrl(String message) {
                    Toast.makeText(PresentationActivity.this, message, Toast.LENGTH_SHORT).show();
                    updateDownloadBadge();
                }

                @Override
                public void onResult(FetchResult mediaResult) {
                    fetchResults.add(mediaResult);
                    updateDownloadBadge();
                }
            });
        }
        if(selectedDownloads.size()==0){
            return;
        }


        for(DownloadRequest request:selectedDownloads){
            pageLoader.dispatchAction(currentTab,sourceAdapter,request.getPageUrl(),new ProgressListener(){
                @Override
                public void onProgress(String playableUrl, Object extraData) {
                    String sourceName=getSourceName(playableUrl,extraData);
                    // For the matching source name, the resolved URL becomes the request's page
                    // and is queued for sniffing. Otherwise it is already playable and becomes a
                    // FetchResult directly.
                    if(sourceName.equals(Strings.decode(""))){
                        request.setPageUrl(playableUrl);
                        downloadDialogHelper.enqueue(request);
                    }else{
                        FetchResult result=new FetchResult(request.getTitle(),request.getSource(),request.getEpisode(),playableUrl,null,sourceName,playableUrl,null,null);
                        fetchResults.add(result);
                    }
                    updateDownloadBadge();
                }

                @Override
                public void onError(Exception e) {
                    Toast.makeText(PresentationActivity.this,request.getEpisode()+ Strings.decode(""), Toast.LENGTH_SHORT).show();
                    updateDownloadBadge();
                }
            });
        }
    }

    public void reloadFromNetwork(){
        // Reloads sources over the network: it clears the views, leaves offline mode and sets the
        // busy state before pageLoader.refresh. Sources then arrive through onItem.
        clearViews();
        isOfflineMode = false;
        loadingBusy=true;
        swipeRefresh.setRefreshing(true);
        pageLoader.refresh();
    }

    public boolean isProjecting(){
        // True only when the service is running, a controller has arrived, and that controller
        // reports a connection.
        return ProjectionService.isServiceRunning(this)&&projectionBinder!=null&&projectionBinder.isConnected();
    }
    public void loadFromCache(){
        // Switches to cached sources and cancels the loader's running tasks so no network results
        // are mixed in. With no pageJson yet it returns with the busy state still on;
        // applyPageData calls this again once the page arrives.
        clearViews();
        isOfflineMode = true;
        loadingBusy=true;
        swipeRefresh.setRefreshing(true);
        pageLoader.cancelTasks();
        if(pageJson==null)return;
        // Without a remote change, the cached layout is not parsed, and the load ends with a
        // notice.
        if(!hasRemoteChange){
            Toast.makeText(this,Strings.decode(""), Toast.LENGTH_LONG).show();
            swipeRefresh.setRefreshing(false);
            loadingBusy=false;
            loadingIndicator.setVisibility(View.GONE);
            return;
        }
        try{
            parseSections(pageJson);
        }catch(JSONException e){
            e.printStackTrace();
            // A parse error with no tabs falls back to the network when the stored flag allows it;
            // otherwise the empty list is reported.
            if(tabContainer.getChildCount()==0){
                if(prefsFlags.getBoolean(Strings.decode(""),false)){
                    Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
                    reloadFromNetwork();
                }else{
                    Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
                    loadingIndicator.setVisibility(View.GONE);
                    tvEpisodeCount.setVisibility(View.GONE);
                }
            }
        }
        swipeRefresh.setRefreshing(false);
        loadingBusy=false;
    }

    public void highlightEpisode(String strVal) {
        // The matching cell is styled and remembered, and all other cells are reset to the plain
        // style.
        for (int i = 0; i < episodeGrid.getChildCount(); i++) {
            TextView tv=episodeGrid.getChildAt(i).findViewById(R.id.tvEpisodeId);
            if (tv.getText().toString().equals(strVal)) {
                tv.setTextColor((int) ColorTable.palettes[themeIndex][1]);
                tv.setTypeface(Typeface.DEFAULT_BOLD);
                selectedEpisodeView = episodeGrid.getChildAt(i);
            } else {
                tv.setTextColor(Color.parseColor(Strings.decode("")));
                tv.setTypeface(Typeface.DEFAULT);
            }
        }
    }

    public void openPlayer(String pageTitle, String playUrl,Object extraData){
        // Recording the source as firstEpisode makes the next reload preselect this source's tab.
        // Both stores are updated before PlayerActivity starts.
        currentEpisode=pageTitle;
        firstEpisode=currentSource;
        saveWatchHistory(null);
        if(recordEnabled)saveLocalRecord(null);
        Intent intent = new Intent(PresentationActivity.this, PlayerActivity.class);
        intent.putExtra(Strings.decode(""), this.videoTitle);
        intent.putExtra(Strings.decode(""), pageTitle);
        intent.putExtra(Strings.decode(""), playUrl);
        intent.putExtra(Strings.decode(""), currentSource);
        intent.putExtra(Strings.decode(""), titleHidden);
        intent.putExtra(Strings.decode(""), sessionId);
        // Source loading settings go along only online; offline there is no source info.
        if(currentSourceInfo!=null){
            intent.putExtra(Strings.decode(""), currentSourceInfo.getSniffPattern());
            intent.putExtra(Strings.decode(""), currentSourceInfo.getIgnorePattern());
            intent.putExtra(Strings.decode(""), currentSourceInfo.getEnding());
            intent.putExtra(Strings.decode(""), currentSourceInfo.getType().equals(Strings.decode("")));
        }

        intent.putExtra(Strings.decode(""), getSourceName(playUrl,extraData));
        startActivity(intent);
    }
    public void copyToClipboard(String text) {
        ClipboardManager cm=(ClipboardManager) getSystemService(Strings.decode(""));
        ClipData mClipData = ClipData.newPlainText(Strings.decode(""), text);
        cm.setPrimaryClip(mClipData);
        Toast.makeText(this,Strings.decode(""), Toast.LENGTH_LONG).show();
    }
    public void castEpisode(String sourceType,String pageTitle,String playUrl,Object extraData){
        // Like openPlayer, it records the episode first, then builds the projection parameters.
        // progressDao must exist, which loadRemoteConfig in onResume ensures.
        currentEpisode=pageTitle;
        firstEpisode=currentSource;
        String prefix=null;
        saveWatchHistory(null);
        if(recordEnabled){
            saveLocalRecord(null);
        }
        try{
            JSONObject param=new JSONObject();
            param.put(Strings.decode(""), this.videoTitle +" "+currentSource+" "+pageTitle);
            param.put(Strings.decode(""), getSourceName(playUrl,extraData));
            param.put(Strings.decode(""), false);
            if(currentSourceInfo!=null){
                param.put(Strings.decode(""), currentSourceInfo.getSniffPattern());
                param.put(Strings.decode(""), currentSourceInfo.getIgnorePattern());
                param.put(Strings.decode(""), currentSourceInfo.getEnding());
                param.put(Strings.decode(""), currentSourceInfo.getType().equals(Strings.decode("")));
            }
            Integer progress=progressDao.findIdByColumn(this.videoTitle);
            if(progress!=null){
                param.put(Strings.decode(""), progress);
            }
            // URLs whose source name differs from the decoded constant are sent unchanged.
            if(!getSourceName(playUrl,extraData).equals(Strings.decode(""))){
                param.put(Strings.decode(""), playUrl);
                playOrProject(sourceType,param);
                return;
            }
            // A URL listed in remoteSourceJson is replaced by its entry's value, decrypted with
            // the app key when the entry is flagged.
            if(remoteSourceJson!=null&&remoteSourceJson.has(playUrl)){
                JSONObject json=remoteSourceJson.getJSONObject(playUrl);
                boolean encrypted=json.optBoolean(Strings.decode(""),false);
                playUrl=encrypted?JniUtil.decrypt(APPAplication.appKey,json.getString(Strings.decode(""))):json.getString(Strings.decode(""));
            }else{
                // 按远程配置中的代码查找要拼接在地址前的前缀
                Pattern p=Pattern.compile(Strings.decode(""));
                Matcher m=p.matcher(playUrl);
                SharedPreferences sp=getSharedPreferences(Strings.decode(""), MODE_PRIVATE);
                String sName=sp.getString(Strings.decode(""), null);
                boolean noSavedName=sName==null;
                if(!playUrl.matches(Strings.decode(""))&&remoteConfigJson!=null&&m.find()){
                    String code=m.group(1);
                    Iterator<String> keys=remoteConfigJson.keys();
                    while(keys.hasNext()){
                        String key=keys.next();
                        // After the first prefix is found, later keys are skipped unless a key
                        // equals the saved name, which then overrides it. With keys A and B both
                        // listing the code and saved name B, B's prefix wins. Without a saved name
                        // the loop stops at A.
                        if(prefix!=null&&!key.equals(sName))continue;
                        JSONObject json=remoteConfigJson.getJSONObject(key);
                        JSONArray configArray=json.getJSONArray(Strings.decode(""));
                        for(int i=0;i<configArray.length();i++){
                            if(configArray.getString(i).equals(code)){
                                boolean encrypted=json.optBoolean(Strings.decode(""),false);
                                prefix=encrypted?JniUtil.decrypt(APPAplication.appKey,json.getString(Strings.decode(""))):json.getString(Strings.decode(""));
                                break;
                            }
                        }
                        if(noSavedName&&prefix!=null)break;
                    }
                }
            }
            // The prefix, when found, is put in front of the URL sent to the player or projection.
            param.put(Strings.decode(""), prefix!=null?prefix+playUrl:playUrl);
            playOrProject(sourceType,param);
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * Returns the view whose episode label is later. Labels are compared as integers when both
     * parse, so "2" vs "10" gives "10".
     */
    public View pickLaterView(View a,View b){
        TextView ta=a.findViewById(R.id.tvEpisodeId);
        TextView tb=b.findViewById(R.id.tvEpisodeId);
        String sa=ta.getText().toString();
        String sb=tb.getText().toString();
        try{
            long na=Integer.parseInt(sa);
            long nb=Integer.parseInt(sb);
            return na>nb?a:b;
        }catch(NumberFormatException e){
            // Otherwise b wins only if its text sorts after a and is not shorter. "EP2" vs "EP3"
            // gives "EP3", but "EP9" vs "EP10" gives "EP9", because '9' sorts after '1'.
            if(sa.compareTo(sb)<0&&sb.length()>=sa.length()){
                return b;
            }else{
                return a;
            }
        }
    }
    public void saveLocalRecord(String jsonData){
        // The old record is deleted first so each title has one record. The new id is one above
        // the current maximum.
        Integer index=playRecordDb.findIdByKey(videoTitle);
        if(index!=null){
            playRecordDb.deleteByIds(new Integer[]{index});
        }
        Item item = new Item();
        item.setId(playRecordDb.getMaxId()+1);
        item.setLabel(videoTitle);
        item.setName(sourceLink);
        item.setExtra(pageId);
        item.setCode(coverUrl);
        item.setType(currentSource);
        item.setValue(currentEpisode);
        // jsonData is stored as the note; callers pass the media URL or local path, or null for an
        // empty note.
        item.setNote(jsonData!=null?jsonData:"");
        item.setUrl("");
        playRecordDb.insert(item);
    }

    public String getSourceName(String videoUrl, Object extraData){
        // Offline always returns the decoded constant. Online starts from the adapter's parse
        // type, which a name found in the URL may replace.
        if(isOfflineMode){
            return Strings.decode("");
        }
        String body=sourceAdapter.getParseType();
        if(body.equals(Strings.decode(""))){
            String parsed=UrlFetcher.parseUrlPart(videoUrl);
            if(parsed!=null)return parsed;
        }
        // A String extra overrides the parse type. Two decoded values map to one constant and a
        // third maps to another.
        if(extraData instanceof String){
            body=(String)extraData;
            if(body.equals(Strings.decode(""))||body.equals(Strings.decode("")))return Strings.decode("");
            if(body.equals(Strings.decode("")))return Strings.decode("");

        }
        return body;
    }

    public void saveWatchHistory(String playUrl){
        // Same replace-by-title scheme as saveLocalRecord, written to the local history store that
        // clearViews reads.
        Integer index=localHistoryDb.findIdByKey(videoTitle);
        if(index!=null){
            localHistoryDb.deleteByIds(new Integer[]{index});
        }
        ItemV2 item = new ItemV2();
        item.setId(localHistoryDb.getMaxId()+1);
        item.setLabel(videoTitle);
        item.setName(sourceLink);
        item.setExtra(pageId);
        item.setCode(coverUrl);
        item.setType(currentSource);
        item.setValue(currentEpisode);
        item.setNote(playUrl!=null?playUrl:"");
        item.setUrl("");
        localHistoryDb.insert(item);
    }

    public void playEpisode(String episodeTitle,String episodeUrl,PlayerActivity activity){
        // Used by the player's menu and play-next. The result goes to the given PlayerActivity
        // through switchEpisode instead of opening a new player.
        currentEpisode=episodeTitle;
        // 已下载到本地的分集直接播放本地文件
        String localPath=FileUtils.resolveFilePath(this,videoTitle,currentSource,episodeTitle);
        if(localPath!=null){
            activity.switchEpisode(currentEpisode,localPath,localPath,null,localPath.substring(localPath.lastIndexOf(Strings.decode(""))));
            playNextBusy=false;
            saveWatchHistory(localPath);
            if(recordEnabled){
                saveLocalRecord(localPath);
            }
            return;
        }
        saveWatchHistory(null);
        if(recordEnabled){
            saveLocalRecord(null);
        }
        pageLoader.dispatchAction(currentTab,sourceAdapter,episodeUrl,new ProgressListener(){
            @Override
            public void onProgress(String playableUrl, Object extraData) {
                String message=Strings.decode("");
                // For this parse type a fresh WebPageLoader sniffs the media URL. It is released
                // on success and on error, and each path clears playNextBusy and records history.
                if(sourceAdapter.getParseType().equals(Strings.decode(""))){
                    message=Strings.decode("");
                    WebPageLoader loader=new WebPageLoader(PresentationActivity.this,PresentationActivity.this,
                            new LinearLayout(PresentationActivity.this),themeIndex);
                    loader.setListener(new DownloadListener() {
                        @Override
                        public void onDownloadStarted() {
                        }

                        @Override
                        public void onResult(FetchResult result) {
                            activity.switchEpisode(result.getEpisode(),result.getPlayUrl(),result.getMediaUrl(),result.getHeaders(),getSourceName(result.getMediaUrl(),extraData));
                            loader.release();
                            playNextBusy=false;
                            saveWatchHistory(result.getMediaUrl());
                            if(recordEnabled){
                                saveLocalRecord(result.getMediaUrl());
                            }
                        }

                        @Override
                        public void onUrl(String error) {
                            loader.release();
                            playNextBusy=false;
                            Toast.makeText(PresentationActivity.this,error,Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Offline requests carry no source patterns; online ones take type, patterns,
                    // ending and delay from currentSourceInfo.
                    loader.enqueue(isOfflineMode
                            ?new DownloadRequest(false,videoTitle,currentSource,episodeTitle,playableUrl,null,null,null,getStartIndex())
                            :new DownloadRequest(currentSourceInfo.getType().equals(Strings.decode("")),videoTitle,currentSource,episodeTitle,playableUrl,
                            currentSourceInfo.getSniffPattern(),currentSourceInfo.getIgnorePattern(),currentSourceInfo.getEnding(),getStartIndex()));
                }else{
                    activity.switchEpisode(episodeTitle,episodeUrl,playableUrl,null,getSourceName(playableUrl,extraData));
                    playNextBusy=false;
                    saveWatchHistory(playableUrl);
                    if(recordEnabled){
                        saveLocalRecord(playableUrl);
                    }
                }
                Toast.makeText(PresentationActivity.this,message,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception e) {
                playNextBusy=false;
                Toast.makeText(PresentationActivity.this,Strings.decode(""),Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void updateDownloadBadge() {
        // Zero pending starts the download service, which then collects fetchResults. Any other
        // count shows it on the badge.
        int count=downloadDialogHelper.getPendingCount();
        if(count==0){
            startDownloadService();
        }else{
            if(tvDownloadBadge.getVisibility()==View.GONE){
                tvDownloadBadge.setVisibility(View.VISIBLE);
            }
            tvDownloadBadge.setText(String.valueOf(count));
        }
    }

    public SpannableString buildColoredTitle(String text) {
        // Colors the text from index 0 through the first marker, inclusive. With the marker at
        // index 4, characters 0 to 4 are colored.
        SpannableString spannable = new SpannableString(text);
        int color = (int) ColorTable.palettes[themeIndex][1];
        int indexOfColon = text.indexOf(Strings.decode(""));
        spannable.setSpan(new ForegroundColorSpan(color), 0, indexOfColon + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public void loadRemoteConfig(){
        // Both configs are fetched once per activity. Later resumes only start the projection
        // service.
        if(remoteConfigJson!=null&&remoteSourceJson!=null){
            startProjectionService();
            return;
        }
        if(progressDao ==null){
            progressDao =new TagDao(this);
        }
        ConfigManager configManager=ConfigManager.getInstance(getApplicationContext());
        configManager.requestConfig(Strings.decode(""), new ObjectCallback() {
            @Override
            public void onSuccess(JSONObject data){
                remoteConfigJson=data;
                // The source config is requested only after the first config succeeds. Every
                // outcome ends in startProjectionService.
                configManager.requestConfig(Strings.decode(""), new ObjectCallback() {
                    @Override
                    public void onError(String err) {
                        startProjectionService();
                        Toast.makeText(PresentationActivity.this, err, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        remoteSourceJson=result;
                        startProjectionService();
                    }
                });
            }
            @Override
            public void onError(String err){
                startProjectionService();
                Toast.makeText(PresentationActivity.this, err, Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    public void onError(Exception e) {
        // The current source failed to load. The user is told which one and the indicator is
        // hidden, but its tab stays.
        Toast.makeText(this, currentTab.getHint()+ Strings.decode(""), Toast.LENGTH_SHORT).show();
        loadingIndicator.setVisibility(View.GONE);
    }

    public int getStartIndex() {
        // The source's delay sets the start index; with no source info, as offline, it is 0.
        return currentSourceInfo==null?0:currentSourceInfo.getDelay();
    }

    public void showDownloadConfirm(){
        androidx.appcompat.app.AlertDialog.Builder dialog=new androidx.appcompat.app.AlertDialog.Builder(this);
        dialog.setTitle(Strings.decode(""));
        dialog.setMessage(Strings.decode(""));
        // Confirming opens the current source's URL outside the app through openExternalLink.
        dialog.setPositiveButton(Strings.decode(""), (dialogInterface,which) ->openExternalLink(dialogInterface,which));
        dialog.setNegativeButton(Strings.decode(""), (click,which) -> {});
        androidx.appcompat.app.AlertDialog srcJumpDialog=dialog.create();
        srcJumpDialog.show();
        srcJumpDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.RED);
        srcJumpDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor((int) ColorTable.palettes[themeIndex][2]);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downloadServiceBinderToThisMethod(DownloadService.TaskQueue manager){
        // Only a queue sent for mode 1192227 is used.
        if(manager.getMode()!=1192227){
            return;
        }
        // Sniffed results already hold media URLs and headers, so they are added as tasks,
        // cleared, and started. The badge is hidden and the helper released.
        if(sourceAdapter.getParseType().equals(Strings.decode(""))){
            for(FetchResult result:fetchResults){
                manager.addTask(result.getSourceType(),false,result.getTitle(),result.getSource(),result.getEpisode(),result.getMediaUrl(),result.getHeaders(),result.getResponse());
            }
            fetchResults.clear();
            tvDownloadBadge.setVisibility(View.GONE);
            manager.startPending();
            downloadDialogHelper.release();
        }else{
            for(DownloadRequest request:selectedDownloads){
                pageLoader.dispatchAction(currentTab,sourceAdapter,request.getPageUrl(),new ProgressListener(){
                    @Override
                    public void onProgress(String playableUrl, Object extraData) {
                        // Otherwise each selected page is resolved now. The task type comes from
                        // the URL when it names one, else from the parse type.
                        String tempName=UrlFetcher.parseUrlPart(playableUrl);
                        manager.addTask(tempName==null?sourceAdapter.getParseType():tempName,true,request.getTitle(),request.getSource(),request.getEpisode(),playableUrl,null,null);
                    }

                    @Override
                    public void onError(Exception e) {
                        Toast.makeText(PresentationActivity.this,Strings.decode(""), Toast.LENGTH_SHORT).show();
                    }
                });

            }
        }
        // Clearing the queued state lets a new selection and a plain back press happen again.
        downloadQueued=false;
        Toast.makeText(PresentationActivity.this,Strings.decode(""), Toast.LENGTH_SHORT).show();
    }

    public void selectItemForDownloadEvent(View view){
        // The flag sits two levels up in the cell, and its visibility doubles as the selected
        // state.
        ImageView flag=((ViewGroup) view.getParent().getParent()).findViewById(R.id.tvDownloadFlag);
        String episodeTitle=((TextView) view).getText().toString();
        String episodeUrl=sourceAdapter.getEpisodes().get(episodeTitle);
        if(flag.getVisibility()==View.VISIBLE){
            flag.setVisibility(View.GONE);
            for(DownloadRequest request:selectedDownloads){
                if(request.getEpisode().equals(episodeTitle)){
                    // It returns right after remove, so the loop never continues over the modified
                    // list.
                    selectedDownloads.remove(request);
                    return;
                }
            }
            return;
        }
        flag.setVisibility(View.VISIBLE);
        // Offline requests carry no patterns; online ones copy currentSourceInfo, which must be
        // set for the current tab.
        DownloadRequest request=isOfflineMode
                ?new DownloadRequest(false,videoTitle,currentSource,episodeTitle,episodeUrl,null,null,null,getStartIndex())
                :new DownloadRequest(currentSourceInfo.getType().equals(Strings.decode("")),videoTitle,currentSource,episodeTitle,episodeUrl,
                currentSourceInfo.getSniffPattern(),currentSourceInfo.getIgnorePattern(),currentSourceInfo.getEnding(),getStartIndex());
        selectedDownloads.add(request);
    }

    public void playClickedEpisode(TextView view){
        highlightEpisode(view.getText().toString());
        String episodeTitle=view.getText().toString();
        String episodeUrl=sourceAdapter.getEpisodes().get(episodeTitle);
        // The tapped URL is resolved, then cast when a projection is connected and casting is on,
        // or opened in PlayerActivity.
        pageLoader.dispatchAction(currentTab,sourceAdapter,episodeUrl,new ProgressListener(){
            @Override
            public void onProgress(String playableUrl, Object extraData) {
                if(isProjecting()&&castEnabled){
                    castEpisode(Strings.decode(""),episodeTitle,playableUrl,extraData);
                }else{
                    openPlayer(episodeTitle,playableUrl,extraData);
                }
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(PresentationActivity.this,Strings.decode(""),Toast.LENGTH_SHORT).show();
            }
        });
        // The clicked cell is remembered for go-to-selection right away, before the URL resolves.
        selectedEpisodeView=(ViewGroup) view.getParent().getParent();
    }
}
