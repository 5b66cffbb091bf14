/*
 * Shows a list of video cards taken from web pages, with a row of tag buttons above it that come
 * from a remote config. load clears both layouts, asks ConfigManager for the tags and, unless
 * auto-loading is off in preferences, fetches a list page whose matched links fill videoUrls. One
 * link is picked at random and fetched, and parseVideoPage turns that page into a header plus
 * cards. Page replies arrive as EventBus events and are routed by tag and request code, while the
 * loading, canRetry and shouldClearCache flags carry state between these asynchronous steps.
 * Clicks on tags, cards and the header open PlayerActivity or an external viewer.
 */
package dorralin.pro.fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;

import java.util.LinkedList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import dorralin.pro.APPAplication;
import dorralin.pro.Activity.PlayerActivity;
import dorralin.pro.R;
import dorralin.pro.Strings;
import dorralin.pro.colors.ColorTable;
import dorralin.pro.Utils.JniUtil;
import dorralin.pro.Utils.NetworkUtil;
import dorralin.pro.Utils.ResourceDimenUtil;
import dorralin.pro.Utils.ScreenUtils;
import dorralin.pro.Utils.ImageUtils;
import dorralin.pro.Widget.SwipeView.SwipeRefreshLayout;
import dorralin.pro.Widget.fetch.WidgetLoader;
import dorralin.pro.Widget.webpage.WebPageLoader;
import dorralin.pro.Widget.config.ArrayCallback;
import dorralin.pro.Widget.config.ConfigManager;
import dorralin.pro.webview.PageErrorEvent;
import dorralin.pro.webview.PageEvent;
import dorralin.pro.webview.WebLoader;

public class VideoListFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = Strings.decode("");

    private LinearLayout toolbar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout errorLayout;
    private FlexboxLayout tagsLayout;
    private LinearLayout listLayout;
    private LinearLayout contentLayout;
    private View moreView;
    private View headerView;
    /**
     * Allows one retry with another random page after an unusable or failed page; it is cleared
     * when the retry is spent and set again once a page yields at least one card.
     */
    private boolean canRetry = true;
    /**
     * Allows a single reset of the stored user, either when no video links were found or when a
     * matching request failed; it is consumed on first use and not set back anywhere in this
     * class.
     */
    private boolean shouldClearCache = true;
    /**
     * Page that last produced cards: reload fetches it again, the random pick tries to avoid it,
     * and the header's watch-now button opens it.
     */
    private String currentUrl;
    /**
     * Re-entry guard for load; every path that ends a load must clear it, or later calls to load
     * return immediately.
     */
    private boolean loading;
    /**
     * Links matched from the list page; null until the first list page is parsed, and
     * requestVideoPage reads its size, so it must be set before that call.
     */
    private LinkedList<String> videoUrls;
    private ImageLoader imageLoader;
    private WebLoader webRequester;
    private SharedPreferences userPrefs;
    private SharedPreferences prefs;
    private SharedPreferences statePrefs;
    /**
     * Row of ColorTable.palettes used for theme colors; entries 1 and 2 of the row are the two
     * colors read throughout.
     */
    private int themeIndex;
    private boolean useGradient;
    private boolean visibleToUser = false;
    /**
     * When true, load stops after requesting the tags unless it is given a URL, and
     * hideLoadingIfReady stops the spinner without waiting for cards.
     */
    private boolean noAutoLoad;
    /**
     * startIndex is drawn once; each load resets gradientIndex to it, so the tags get the same
     * colors after every refresh.
     */
    private int startIndex;
    private int gradientIndex;
    /**
     * Each row is a color pair for one tag background; applyGradientBackground puts entry 1 at the
     * top-right end and entry 0 at the bottom-left end.
     */
    private String[][] gradientColors = {
            {Strings.decode(""), Strings.decode("")},
            {Strings.decode(""), Strings.decode("")},
            {Strings.decode(""), Strings.decode("")},
            {Strings.decode(""), Strings.decode("")},
            {Strings.decode(""), Strings.decode("")},
            {Strings.decode(""), Strings.decode("")},
            {Strings.decode(""), Strings.decode("")},
            {Strings.decode(""), Strings.decode("")},
            {Strings.decode(""), Strings.decode("")},
            {Strings.decode(""), Strings.decode("")}
    };

    /**
     * Kept across onCreateView calls so the views, EventBus registration and first load are set up
     * only once per instance.
     */
    private View rootView;

    /**
     * Parses the input as a body fragment and returns the re-serialized body HTML, so the regex in
     * parseVideoList runs on normalized markup; if parsing throws, the input is returned
     * unchanged.
     */
    public static String cleanHtml(String dirtyHTML) {
        String cleanHTML;
        try {
            Document document = Jsoup.parseBodyFragment(dirtyHTML);     // 整个文档用body来包裹起来
            cleanHTML = document.body().html();
        } catch (Exception ex) {
            cleanHTML = dirtyHTML;
            ex.printStackTrace();
        }

        return cleanHTML;
    }

    /**
     * Fetches the page currently shown; when nothing has been shown yet, currentUrl is null and
     * load starts over from the stored-user check.
     */
    private void reload() {
        load(currentUrl);
    }

    /**
     * Receives the result of the WebPageLoader check started in load; when that check fails, no
     * request follows, so the refresh state must be ended here.
     */
    private void onNetworkChecked(boolean available) {
        if (available) {
            requestFirstPage();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            loading = false;
            if (visibleToUser) {
                Toast.makeText(getContext(), Strings.decode(""), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Rebuilds videoUrls from scratch out of capture group 1 of every regex match, then lets
     * requestVideoPage pick one; with zero matches, the empty-list branch of requestVideoPage
     * handles the reset or the error.
     */
    public void parseVideoList(PageEvent event) {
        String videoListHtml = cleanHtml(event.getContent());
        Pattern videoListPattern = Pattern.compile(Strings.decode(""));
        videoUrls = new LinkedList<>();
        Matcher matcher = videoListPattern.matcher(videoListHtml);
        while (matcher.find()) {
            videoUrls.add(matcher.group(1));
        }
        requestVideoPage(null);
    }

    /**
     * && binds tighter than ||, so the spinner stops when auto-load is off, or once both the tags
     * and the list have children; with tags present and an empty list it keeps spinning until
     * parseVideoPage ends the load.
     */
    public void hideLoadingIfReady() {
        if (noAutoLoad || tagsLayout.getChildCount() != 0 && listLayout.getChildCount() != 0) {
            swipeRefreshLayout.setRefreshing(false);
            loading = false;
        }
    }

    /**
     * Removes the stored user and starts over; loading is cleared first because load returns early
     * while it is set, and with no user load goes through the WebPageLoader check again.
     */
    public void clearStoredUser() {
        SharedPreferences.Editor editor = userPrefs.edit();
        editor.remove(Strings.decode(""));
        editor.apply();
        loading = false;
        load(null);
    }

    /**
     * With a null url a random link is chosen; the query adds the user segment only when a stored
     * user exists. With no links and the network up, the first call resets the user and reloads,
     * and a later call shows the error.
     */
    public void requestVideoPage(String url) {
        if (!(videoUrls.size() == 0)) {
            if (url == null) {
                Random rand = new Random();
                // Pick a random page other than the current one, if there is another
                do {
                    url = videoUrls.get(rand.nextInt(videoUrls.size()));
                } while (url.equals(currentUrl) && videoUrls.size() > 1);
            }
            String user = getStoredUser();
            // Request code 571548177 is matched in onGetWebCodeSuccess to send the reply to
            // parseVideoPage.
            webRequester.load(571548177, WidgetLoader.resolvePlaceholders(getContext(), url + Strings.decode("") + (TextUtils.isEmpty(user) ? "" : Strings.decode("") + user + Strings.decode("")) + Strings.decode("")));
        } else if (NetworkUtil.isNetworkAvailable(getContext())) {
            if (shouldClearCache) {
                shouldClearCache = false;
                clearStoredUser();
            } else {
                if (visibleToUser) {
                    Toast.makeText(getContext(), Strings.decode(""), Toast.LENGTH_LONG).show();
                    errorLayout.setVisibility(View.VISIBLE);
                }
                swipeRefreshLayout.setRefreshing(false);
                loading = false;
            }
        }
    }

    /**
     * Must run before any load, since load uses the layouts, swipeRefreshLayout and webRequester
     * set up here; it finishes by starting the first load.
     */
    protected void initViews(View rootView) {
        // Paired with the unregister call in onDestroy; because onCreateView calls this only while
        // rootView is null, registration happens once per instance.
        EventBus.getDefault().register(this);
        webRequester = new WebLoader(this, getContext());
        prefs = getActivity().getSharedPreferences(Strings.decode(""), Context.MODE_PRIVATE);
        statePrefs = getActivity().getSharedPreferences(Strings.decode(""), Context.MODE_PRIVATE);
        userPrefs = getActivity().getSharedPreferences(Strings.decode(""), Context.MODE_PRIVATE);
        themeIndex = prefs.getInt(Strings.decode(""), 0);
        useGradient = prefs.getBoolean(Strings.decode(""), true);
        noAutoLoad = statePrefs.getBoolean(Strings.decode(""), false);
        ImageLoaderConfiguration imageOptions = ImageUtils.createConfiguration(getContext());
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(imageOptions);
        toolbar = rootView.findViewById(R.id.videolist_title);
        // Top padding equal to the status bar height keeps the toolbar content below the status
        // bar.
        toolbar.setPadding(0, (int) ResourceDimenUtil.getStatusBarHeight(getContext()), 0, 0);
        toolbar.setBackgroundColor(Color.parseColor(Strings.decode("")));
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(Strings.decode(""));
        contentLayout = rootView.findViewById(R.id.RootLinearLayout);
        listLayout = rootView.findViewById(R.id.videoList);
        tagsLayout = rootView.findViewById(R.id.labelList);
        // The header and more views are inflated once and added again on every page; load's
        // removeAllViews detaches them first, since adding a view that still has a parent throws
        // IllegalStateException.
        moreView = getLayoutInflater().inflate(R.layout.page_list_more, listLayout, false);
        moreView.setOnClickListener(this);
        ImageView more = moreView.findViewById(R.id.load_more_icon);
        more.setColorFilter((Integer) ColorTable.palettes[themeIndex][1]);
        headerView = getLayoutInflater().inflate(R.layout.page_header, listLayout, false);
        errorLayout = rootView.findViewById(R.id.video_load_error);
        swipeRefreshLayout = rootView.findViewById(R.id.videoListLoader);
        swipeRefreshLayout.setMode(SwipeRefreshLayout.RefreshMode.PULL_FROM_START);
        swipeRefreshLayout.setColorSchemeColors((Integer) ColorTable.palettes[themeIndex][2], (Integer) ColorTable.palettes[themeIndex][1], (Integer) ColorTable.palettes[themeIndex][2], (Integer) ColorTable.palettes[themeIndex][1]);
        // Pull-to-refresh refetches the current page instead of picking a new one.
        swipeRefreshLayout.setOnRefreshListener(() -> reload());
        // Math.random() is below 1, so with 10 rows the start index falls in 0 to 9.
        startIndex = gradientIndex = (int) (Math.random() * gradientColors.length);
        load(null);
    }

    /**
     * A page without the marker text gets one retry with another random page, and after that the
     * error view; otherwise the page becomes a header followed by one card per item and the more
     * view.
     */
    public void parseVideoPage(PageEvent event) {
        Document videoHtml = Jsoup.parse(event.getContent());
        if (!videoHtml.toString().contains(Strings.decode(""))) {
            if (canRetry) {
                requestVideoPage(null);
                // The flag is cleared after the new request is sent, and the reply arrives later
                // as an event, so the next unusable page reaches the error branch.
                canRetry = false;
            } else {
                if (visibleToUser) {
                    Toast.makeText(getContext(), Strings.decode(""), Toast.LENGTH_SHORT).show();
                }
                showError();
            }
            return;
        }
        // Each get(n) in this method requires that element to exist; a page lacking one ends the
        // handler with an exception before any flag is reset.
        String headerTitle = videoHtml.getElementsByClass(Strings.decode("")).get(0).ownText();
        String headerImage = videoHtml.getElementsByClass(Strings.decode("")).get(0).attr(Strings.decode(""));
        // Keeps the text from the first occurrence of one marker up to, but not including, the
        // last occurrence of the other; for example, positions 4 and 20 keep characters 4 through
        // 19.
        headerImage = headerImage.substring(headerImage.indexOf(Strings.decode("")), headerImage.lastIndexOf(Strings.decode("")));
        bindHeader(headerTitle, headerImage, event.getUrl());
        // Added before the loop so the header is the first child of the list.
        listLayout.addView(headerView);
        for (Element item : videoHtml.getElementsByClass(Strings.decode(""))) {
            // Items whose markup contains the marker text are left out of the list.
            if (item.toString().contains(Strings.decode(""))) {
                continue;
            }
            // The link comes from the second matching tag (index 1) and is stored as the card's
            // tag for onClick.
            String link = item.getElementsByTag(Strings.decode("")).get(1).attr(Strings.decode(""));
            String fullTitle = item.getElementsByClass(Strings.decode("")).get(0).ownText();
            // The display title is cut out between the first pair of markers found,
            // first in the title text, then in the info text
            String title = null;
            // The +1 skips a one-character opening marker and the end index stops before the
            // closing one; an opener at index 4 and a closer at 9 give characters 5 through 8.
            if (fullTitle.contains(Strings.decode("")) && fullTitle.contains(Strings.decode(""))) {
                title = fullTitle.substring(fullTitle.indexOf(Strings.decode("")) + 1, fullTitle.indexOf(Strings.decode("")));
            }
            if (title == null && fullTitle.contains(Strings.decode("")) && fullTitle.contains(Strings.decode(""))) {
                title = fullTitle.substring(fullTitle.indexOf(Strings.decode("")) + 1, fullTitle.indexOf(Strings.decode("")));
            }
            Element img = item.getElementsByTag(Strings.decode("")).get(0);
            // Attribute holding the image address, depending on which one the element has
            String imgAttr = "";
            if (!img.hasAttr(Strings.decode(""))) {
                imgAttr = "";
            }
            String imgSrc = img.attr(Strings.decode(imgAttr));
            String tags = item.getElementsByClass(Strings.decode("")).get(0).ownText();
            String spanContent = item.getElementsByClass(Strings.decode("")).get(0).ownText();
            // The fallbacks are tried in order, and each one checks title == null, so the first
            // pair of markers found sets the title and the rest are skipped.
            if (title == null && spanContent.contains(Strings.decode(""))
                    && spanContent.contains(Strings.decode(""))) {
                title = spanContent.substring(spanContent.indexOf(Strings.decode("")) + 1, spanContent.indexOf(Strings.decode("")));
            }
            if (title == null && spanContent.contains(Strings.decode(""))
                    && spanContent.contains(Strings.decode(""))) {
                title = spanContent.substring(spanContent.indexOf(Strings.decode("")) + 1, spanContent.indexOf(Strings.decode("")));
            }
            if (title == null && spanContent.contains(Strings.decode("")) && spanContent.contains(" ")) {
                title = spanContent.substring(spanContent.indexOf(Strings.decode("")) + 1, spanContent.indexOf(" "));
            }
            if (title == null && spanContent.contains(Strings.decode("")) && spanContent.contains(Strings.decode(""))) {
                title = spanContent.substring(spanContent.indexOf(Strings.decode("")) + 1, spanContent.indexOf(Strings.decode("")));
            }
            if (title == null && spanContent.contains(Strings.decode("")) && spanContent.contains(Strings.decode(""))) {
                title = spanContent.substring(spanContent.indexOf(Strings.decode("")) + 1, spanContent.indexOf(Strings.decode("")));
            }
            if (title == null && spanContent.contains(Strings.decode("")) && spanContent.contains(Strings.decode(""))) {
                title = spanContent.substring(spanContent.indexOf(Strings.decode("")) + 1, spanContent.indexOf(Strings.decode("")));
            }
            // The closing marker is searched from the opener's position onward, so a closer that
            // appears earlier in the text is ignored.
            if (title == null && spanContent.contains(Strings.decode("")) && spanContent.indexOf(Strings.decode(""), spanContent.indexOf(Strings.decode(""))) != -1) {
                title = spanContent.substring(spanContent.indexOf(Strings.decode("")) + 1, spanContent.indexOf(Strings.decode(""), spanContent.indexOf(Strings.decode(""))));
            }
            // The last bracket fallback accepts a missing closer: with an opener at 3 and no
            // closer, the title is everything from index 4 to the end.
            int open = spanContent.indexOf(Strings.decode(""));
            int close = spanContent.indexOf(Strings.decode(""), open + 1);
            if (title == null && open != -1) {
                title = close != -1 ? spanContent.substring(open + 1, close) : spanContent.substring(open + 1);
            }
            // With no marker pair at all, the title is fullTitle cut before the first occurrence
            // of each of up to four markers, applied one after another.
            if (title == null) {
                if (fullTitle.contains(Strings.decode(""))) {
                    fullTitle = fullTitle.substring(0, fullTitle.indexOf(Strings.decode("")));
                }
                if (fullTitle.contains(Strings.decode(""))) {
                    fullTitle = fullTitle.substring(0, fullTitle.indexOf(Strings.decode("")));
                }
                title = fullTitle.contains(Strings.decode("")) ?
                        fullTitle.substring(0, fullTitle.indexOf(Strings.decode(""))) : fullTitle;
                if (title.contains(Strings.decode(""))) {
                    title = title.substring(0, title.indexOf(Strings.decode("")));
                }
            }
            // The date line keeps the text before the first occurrence of one marker, then only
            // the part after the first occurrence of another.
            if (spanContent.contains(Strings.decode(""))) {
                spanContent = spanContent.substring(0, spanContent.indexOf(Strings.decode("")));
            }
            if (spanContent.contains(Strings.decode(""))) {
                spanContent = spanContent.substring(spanContent.indexOf(Strings.decode("")) + 1);
            }
            // Inflated with listLayout's layout params but not attached; it joins the list only
            // through addView below.
            View videoCard = getLayoutInflater().inflate(R.layout.page_list, listLayout, false);
            videoCard.setOnClickListener(this);
            ImageView videoImg = videoCard.findViewById(R.id.videoimg);
            TextView videoTitle = videoCard.findViewById(R.id.videotitle);
            TextView videoStars = videoCard.findViewById(R.id.videostars);
            TextView videoDate = videoCard.findViewById(R.id.videodate);
            imageLoader.displayImage(imgSrc, videoImg, ImageUtils.displayOptions(ImageUtils.ImageAlignment.HORIZONTAL, 5));
            videoTitle.setText(title);
            videoTitle.setEllipsize(TextUtils.TruncateAt.END); // 一行超出连接显示省略号
            videoCard.setTag(link);
            videoStars.setText(Strings.decode("") + tags);
            videoDate.setText(Strings.decode("") + spanContent);
            listLayout.addView(videoCard);
            // Both are set inside the loop, so a page that yields no cards leaves currentUrl and
            // the retry flag as they were.
            currentUrl = event.getUrl();
            canRetry = true;
        }
        // The more view goes last, after every card, and then the load is marked finished.
        listLayout.addView(moreView);
        swipeRefreshLayout.setRefreshing(false);
        loading = false;
    }

    public void showError() {
        swipeRefreshLayout.setRefreshing(false);
        loading = false;
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns an empty string when no user is stored; callers test the result with
     * TextUtils.isEmpty.
     */
    public String getStoredUser() {
        return userPrefs.getString(Strings.decode(""), "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tag_item:
                // toString on the stored JSONObject yields its JSON text, which is parsed again
                // here.
                String tagUrl = v.getTag().toString();
                try {
                    JSONObject entry = new JSONObject(tagUrl);
                    String urlToPlay;
                    boolean is_encoded = entry.optBoolean(Strings.decode(""), false);
                    // When the entry's flag is true, the address field is decrypted by JniUtil
                    // with the app key; otherwise it is used as it is.
                    if (is_encoded) {
                        urlToPlay = JniUtil.decrypt(APPAplication.appKey, entry.getString(Strings.decode("")));
                    } else {
                        urlToPlay = entry.getString(Strings.decode(""));
                    }
                    Intent player = new Intent(getActivity(), PlayerActivity.class);
                    player.putExtra(Strings.decode(""), entry.getString(Strings.decode("")));
                    player.putExtra(Strings.decode(""), "");
                    player.putExtra(Strings.decode(""), "");
                    player.putExtra(Strings.decode(""), urlToPlay);
                    player.putExtra(Strings.decode(""), entry.optString(Strings.decode(""), Strings.decode("")));
                    player.putExtra(Strings.decode(""), entry.optBoolean(Strings.decode("")));
                    player.putExtra(Strings.decode(""), true);
                    player.putExtra(Strings.decode(""), false);
                    startActivity(player);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.watch_now:
                try {
                    // Opens currentUrl in whichever activity handles the action; when no handler
                    // exists, the exception is swallowed and nothing happens.
                    Intent view = new Intent();
                    view.setAction(Strings.decode(""));
                    view.setData(Uri.parse(currentUrl));
                    startActivity(view);
                } catch (ActivityNotFoundException ignored) {
                }
                break;
            case R.id.load_more_video:
                // Starts a fresh load; when links are already known, requestFirstPage reuses them
                // and picks another random page.
                load(null);
                break;
            case R.id.video_item:
                // The title is read back from the card's own TextView rather than kept separately.
                String videoTitle = ((TextView) v.findViewById(R.id.videotitle)).getText().toString();
                String videoUrl = (String) v.getTag();
                Intent videoPlayer = new Intent(getContext(), PlayerActivity.class);
                videoPlayer.putExtra(Strings.decode(""), videoTitle);
                videoPlayer.putExtra(Strings.decode(""), "");
                videoPlayer.putExtra(Strings.decode(""), "");
                videoPlayer.putExtra(Strings.decode(""), videoUrl);
                videoPlayer.putExtra(Strings.decode(""), true);
                videoPlayer.putExtra(Strings.decode(""), false);
                videoPlayer.putExtra(Strings.decode(""), Strings.decode(""));
                startActivity(videoPlayer);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This can run before the views exist, for example from setUserVisibleHint before
        // onCreateView, so it returns early while contentLayout is null.
        if (contentLayout == null)
            return;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Side padding is one eighth of the screen width on each side; a width of 1920 gives
            // 240 per side.
            int dp = ScreenUtils.getScreenWidth(getContext()) / 8;
            contentLayout.setPadding(dp, 0, dp, 0);
            tagsLayout.setJustifyContent(JustifyContent.FLEX_END);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setPadding(0, 0, 0, 0);
            tagsLayout.setJustifyContent(JustifyContent.FLEX_START);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cached root is returned on later calls, so initViews, which registers EventBus and
        // starts a load, runs once per instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_video_list, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetWebCodeFailure(PageErrorEvent event) {
        if (event.getTag() != this) {
            return;
        }
        if (NetworkUtil.isNetworkAvailable(getContext())) {
            if (event.getUrl().contains(Strings.decode("")) && canRetry) {
                canRetry = false;
                requestVideoPage(null);
                return;
            }
            if (event.getUrl().contains(Strings.decode("")) && shouldClearCache) {
                shouldClearCache = false;
                clearStoredUser();
                return;
            }
        }
        showError();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetWebCodeSuccess(PageEvent event) {
        if (event.getTag() != this) {
            return;
        }
        switch (event.getCode()) {
            case 287445282:
                parseVideoList(event);
                break;
            case 571548177:
                parseVideoPage(event);
                break;
        }
    }

    /**
     * Does nothing while a load runs. Otherwise it resets the tag colors, clears both layouts,
     * requests the tags, then fetches the given url or, unless auto-load is off, checks for a
     * stored user first.
     */
    public void load(String url) {
        if (loading) {
            return;
        }
        gradientIndex = startIndex;
        swipeRefreshLayout.setRefreshing(true);
        loading = true;
        errorLayout.setVisibility(View.GONE);
        listLayout.removeAllViews();
        tagsLayout.removeAllViews();
        loadTagsFromCache();
        if (url != null) {
            requestVideoPage(url);
            return;
        }
        if (noAutoLoad) {
            return;
        }
        if (TextUtils.isEmpty(getStoredUser())) {
            // With no stored user, WebPageLoader runs first and passes its boolean result to
            // onNetworkChecked.
            new WebPageLoader(false, getActivity(), Strings.decode(""), Strings.decode(""), 0, success -> {
                onNetworkChecked(success);
            });
        } else {
            requestFirstPage();
        }
    }

    /**
     * Reuses the known links when there are any; otherwise it fetches a list page, and
     * parseVideoList then requests a video page.
     */
    public void requestFirstPage() {
        if (videoUrls != null && !videoUrls.isEmpty()) {
            requestVideoPage(null);
        } else {
            // nextInt(76) yields a value from 0 to 75 inclusive, which is placed in the list URL.
            int topN = new Random().nextInt(76);
            String user = getStoredUser();
            String url = Strings.decode("") + (topN) + Strings.decode("") + (TextUtils.isEmpty(user) ? "" : Strings.decode("") + user + Strings.decode("")) + Strings.decode("");
            webRequester.load(287445282, url);
        }
    }

    /**
     * Turns each config entry into a tag button holding its JSONObject; an entry that fails to
     * parse is skipped. An empty array returns before hideLoadingIfReady, so the page path has to
     * stop the spinner.
     */
    public void showTags(JSONArray data) {
        if (data.length() == 0) {
            return;
        }
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject entry = data.getJSONObject(i);
                View item = getLayoutInflater().inflate(R.layout.page_item, tagsLayout, false);
                TextView text = item.findViewById(R.id.tag_item);
                text.setText(entry.getString(Strings.decode("")));
                applyGradientBackground(text);
                text.setTag(entry);
                text.setOnClickListener(this);
                tagsLayout.addView(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        hideLoadingIfReady();
    }

    public void loadTagsFromCache() {
        // Both callbacks end in hideLoadingIfReady, on success through showTags when the array is
        // not empty.
        ConfigManager.getInstance(getContext().getApplicationContext()).requestConfig(Strings.decode(""), new ArrayCallback() {
            @Override
            public void onSuccess(JSONArray config) {
                showTags(config);
            }

            @Override
            public void onError(String errorMessage) {
                hideLoadingIfReady();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            visibleToUser = true;
            onConfigurationChanged(getActivity().getResources().getConfiguration());
        } else {
            visibleToUser = false;
        }
    }

    /**
     * Fills the shared header view; the watch-now button opens currentUrl through onClick.
     */
    public void bindHeader(String headerTitle, String headerImage, String url) {
        TextView userTitle = headerView.findViewById(R.id.user_title);
        TextView watchNow = headerView.findViewById(R.id.watch_now);
        ImageView userAvatar = headerView.findViewById(R.id.user_avatar);
        ImageView userHeader = headerView.findViewById(R.id.user_header);
        userTitle.setText(headerTitle);
        userTitle.setTextColor(((Integer) ColorTable.palettes[themeIndex][1]));
        watchNow.setText(Strings.decode(""));
        watchNow.setOnClickListener(this);
        imageLoader.displayImage(headerImage, userAvatar, ImageUtils.displayOptions(ImageUtils.ImageAlignment.VERTICAL, 0));
        applyHeaderBackground(userAvatar);
        userHeader.setColorFilter((Integer) ColorTable.palettes[themeIndex][1]);
    }

    /**
     * Each call colors one view and advances gradientIndex, so consecutive tags walk through the
     * rows and wrap; with a start of 8 and 10 rows, the tags get rows 8, 9, 0, 1 and so on.
     */
    public void applyGradientBackground(View view) {
        int color_id_last = (Integer) ColorTable.palettes[themeIndex][1];
        int color_id_first = (Integer) ColorTable.palettes[themeIndex][2];
        int[] colors;
        int alpha;
        if (gradientIndex >= gradientColors.length) {
            gradientIndex = 0;
        }
        // Without gradients, every tag gets the opaque theme pair; gradient rows are drawn at
        // alpha 200 of 255.
        if (!useGradient) {
            colors = new int[]{color_id_first, color_id_last};
            alpha = 255;
        } else {
            colors = new int[]{Color.parseColor(gradientColors[gradientIndex][1]), Color.parseColor(gradientColors[gradientIndex][0])};
            alpha = 200;
        }
        GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.TR_BL, colors);
        bg.setCornerRadius(15f);
        bg.setAlpha(alpha);
        view.setBackground(bg);
        gradientIndex++;
    }

    public void applyHeaderBackground(View view) {
        int color_id_last = (Integer) ColorTable.palettes[themeIndex][1];
        int color_id_first = (Integer) ColorTable.palettes[themeIndex][2];
        // A corner radius of half the layout height gives fully rounded ends, and a circle when
        // the view is square.
        int r = view.getLayoutParams().height / 2;
        GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.TR_BL, new int[]{color_id_first, color_id_last});
        bg.setCornerRadius(r);
        view.setBackground(bg);
    }
}
