/*
 * Runs a search screen where a SearchView's typed text requests word suggestions and submitted
 * text is handed to two paged fragments and saved to a history store. WebLoader requests come back
 * as EventBus PageEvent or PageErrorEvent events tagged with this activity, and the event code
 * picks the handler. Code 0, sent at startup and on pull-to-refresh, fills the chip flow. Code 1,
 * sent on each text change, rebuilds the word list. initViews must run before any request, because
 * it registers for events and creates the loader and views the handlers use. A query submitted
 * before both fragments have posted themselves is held until they do.
 */
package dorralin.pro.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;
import com.kc.openset.h;
import dorralin.pro.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dorralin.pro.APPAplication;
import dorralin.pro.Strings;
import dorralin.pro.Utils.AppInfoUtil;
import dorralin.pro.Utils.NetworkUtil;
import dorralin.pro.Utils.ResourceDimenUtil;
import dorralin.pro.Utils.ScreenUtils;
import dorralin.pro.Utils.ImageUtils;
import dorralin.pro.Widget.SwipeView.SwipeRefreshLayout;
import dorralin.pro.Widget.config.ObjectCallback;
import dorralin.pro.Widget.config.WebCodeManager;
import dorralin.pro.adapter.FragmentListPagerAdapter;
import dorralin.pro.colors.ColorTable;
import dorralin.pro.data.Chapter;
import dorralin.pro.data.ChapterDao;
import dorralin.pro.fragment.FeedFragment;
import dorralin.pro.fragment.ResultFragment;
import dorralin.pro.webview.PageErrorEvent;
import dorralin.pro.webview.PageEvent;
import dorralin.pro.webview.WebLoader;

/**
 * Implements OnQueryTextListener so typing and submitting in the SearchView drive requests and
 * searches. It also subscribes to EventBus for page results and for fragment instances.
 */
public class SearchActivity extends BaseActivity implements SearchView.OnQueryTextListener {

    private LinearLayout resultsContainer;
    private LinearLayout historyPanel;
    private FlexboxLayout suggestionFlow;
    private ScrollView suggestionScroll;
    private LinearLayout hotWordsContainer;
    private LinearLayout contentLayout;
    private LinearLayout historyList;
    private FrameLayout adContainer;
    /**
     * Row index into ColorTable.palettes, read from preferences in initViews. Columns 1 and 2 of
     * that row are used as colors throughout.
     */
    private int themeIndex;
    /**
     * Cursor into gradientColors. setItemBackground advances it once per chip and wraps it to 0,
     * refresh resets it to 0, and initViews gives it a random start.
     */
    private int colorIndex;
    private boolean useCustomColors;
    /**
     * Set from the remote JSON in onCreate's callback, so it stays false until that callback runs.
     */
    private boolean adAllowed;
    private SharedPreferences prefs;
    private WebLoader requestManager;
    private SwipeRefreshLayout refreshLayout;
    /**
     * True while a code-0 request is outstanding. parseSuggestions clears it, and so does a code-0
     * failure; refresh checks it to avoid overlapping loads.
     */
    private boolean loading;
    private ChapterDao historyStore;
    /**
     * Parallel to suggestionIds: the entries at index i of both lists come from the same JSON
     * element.
     */
    private ArrayList<String> suggestions;
    private ArrayList<String> suggestionIds;
    private ArrayList<Chapter> historyItems;
    private SearchView searchView;
    /**
     * Null until the first code-1 response is parsed. populateHotWords runs only after
     * parseHotWords has set it.
     */
    private String[] hotWords;
    private ImageLoader imageLoader;
    /**
     * Pull-to-refresh listener. It does nothing while a code-0 load is pending. It clears the
     * chips first because showSuggestions only appends, and it resets colorIndex so chip colors
     * restart at the first pair.
     */
    private void refresh() {
        if (!loading) {
            colorIndex = 0;
            refreshLayout.setRefreshing(true);
            suggestionFlow.removeAllViews();
            loading = true;
            requestManager.load(0, Strings.decode(""));
        }
    }
    /**
     * Positive-button handler of the clear dialog; both parameters are ignored. It reads every
     * stored row, collects the ids and deletes them in one call. refreshHistory then re-reads the
     * empty store and hides the panel.
     */
    private void clearHistory(DialogInterface dialog, int which) {
        int historyCount = historyStore.countAll();
        historyItems = historyStore.queryRange(0, historyCount);
        Integer[] ids = new Integer[historyItems.size()];
        for (int i = 0; i < historyItems.size(); i++) {
            ids[i] = historyItems.get(i).getId();
        }
        historyStore.deleteByIds(ids);
        historyItems = new ArrayList<>();
        refreshHistory();
    }
    /**
     * Adds one row per word. The item_container tag holds the word's index, which onClick uses to
     * look the word up in hotWords.
     */
    private void populateHotWords() {
        for (int i = 0; i < hotWords.length; i++) {
            View itemView = getLayoutInflater().inflate(R.layout.item_hot_search, null);
            ((TextView) itemView.findViewById(R.id.hot_search_text)).setText(hotWords[i]);
            itemView.findViewById(R.id.item_container).setTag(i);
            ImageView icon = itemView.findViewById(R.id.hot_search_icon);
            // Tints the icon with palette column 2, the same color used as the first gradient stop
            // in theme mode.
            icon.setImageTintList(ColorStateList.valueOf((Integer) ColorTable.palettes[themeIndex][2]));
            hotWordsContainer.addView(itemView);
        }
        // Splitting empty text yields a single empty word, so this hides the list in that case.
        // The empty row has still been added above.
        if (hotWords[0].equals("")) {
            suggestionScroll.setVisibility(View.GONE);
        }
    }
    private void loadBannerAd(){
        com.kc.openset.a_2.s().u(0.15625);
        // adContainer must be set before this call; onCreate looks it up just before calling this
        // method. The callback's methods do nothing with the outcome.
        com.kc.openset.a_2.s().v(this, Strings.decode(""), adContainer, new h() {
            @Override
            public void onShow() {
            }

            @Override
            public void b(String s, String s1) {
            }

            @Override
            public void onError(String s, String s1) {
                String TAG = Strings.decode("");
                String msg = Strings.decode("") + s + Strings.decode("") + s1;
            }

            @Override
            public void onClick() {
            }

            @Override
            public void onClose() {
            }
        });
    }

    private static final String tag = Strings.decode("");
    /**
     * Confirms before clearing all history. The negative button only dismisses the dialog.
     */
    public void showClearDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setMessage(Strings.decode(""));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, Strings.decode(""), (d, which) -> clearHistory(d, which));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, Strings.decode(""), (d, which) -> {});
        dialog.show();
        // Button colors are applied after show(), because AlertDialog creates its buttons only
        // when it is shown and getButton would return null before that.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor((Integer) ColorTable.palettes[themeIndex][1]);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor((Integer) ColorTable.palettes[themeIndex][2]);
    }
    /**
     * text is the delete button's tag, which refreshHistory sets to the entry's name. When no row
     * has that name, nothing is deleted or redrawn.
     */
    public void removeHistory(String text) {
        Integer id = historyStore.findId(text);
        if (id != null) {
            historyStore.deleteByIds(new Integer[]{id});
            refreshHistory();
        }
    }
    public boolean isAdAllowed() {
        return adAllowed;
    }
    /**
     * Appends one chip per suggestion without clearing first, so callers start from an empty flow.
     * Each chip takes the next gradient from setItemBackground, so colors cycle across the chips.
     */
    public void showSuggestions() {
        for (int i = 0; i < suggestions.size(); i++) {
            View itemView = getLayoutInflater().inflate(R.layout.item_suggest, suggestionFlow, false);
            TextView suggestionText = itemView.findViewById(R.id.suggestion_item);
            suggestionText.setText(suggestions.get(i));
            setItemBackground(suggestionText);
            suggestionFlow.addView(itemView);
        }
    }
    /**
     * Removes the old rows now, then queues populateHotWords on the container's message queue so
     * the new rows are added on a later UI pass.
     */
    public void refreshHotWords() {
        hotWordsContainer.removeAllViews();
        hotWordsContainer.post(this::populateHotWords);
    }
    /**
     * Re-reads all rows into historyItems and redraws the list. When the store is empty, it hides
     * the panel and returns before clearing the list, so the old rows stay hidden inside it.
     */
    public void refreshHistory() {
        int count = historyStore.count();
        historyItems = historyStore.queryRange(0, count);
        // newest entries first
        Collections.reverse(historyItems);
        if (historyItems.size() <= 0) {
            historyPanel.setVisibility(View.GONE);
            return;
        }
        historyPanel.setVisibility(View.VISIBLE);
        historyList.removeAllViews();
        for (int i = 0; i < historyItems.size(); i++) {
            View itemView = getLayoutInflater().inflate(R.layout.item_history, null);
            ((TextView) itemView.findViewById(R.id.title)).setText(historyItems.get(i).getName());
            // The tag carries the name so removeHistory can find the row by its text.
            itemView.findViewById(R.id.delete_button).setTag(historyItems.get(i).getName());
            historyList.addView(itemView);
        }
    }
    /**
     * Dispatches clicks by view id. The item_container case only fills the query box (submit
     * false), while the word text, suggestion and history cases pass true, which makes SearchView
     * call onQueryTextSubmit.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_container:
                int index = ((Integer) view.getTag()).intValue();
                searchView.setQuery(hotWords[index], false);
                break;
            case R.id.hot_search_text:
                String hotWordText = ((TextView) view).getText().toString();
                searchView.setQuery(hotWordText, true);
                break;
            case R.id.suggestion_item:
                String suggestionText = ((TextView) view).getText().toString();
                searchView.setQuery(suggestionText, true);
                break;
            case R.id.history_item:
                String historyText = ((TextView)view.findViewById(R.id.title)).getText().toString();
                searchView.setQuery(historyText, true);
                break;
            case R.id.delete_button:
                removeHistory((String) view.getTag());
                break;
            case R.id.search_button:
                // Submits the box's current text directly, going through the same empty and
                // pattern checks as a keyboard submit.
                onQueryTextSubmit(searchView.getQuery().toString());
                break;
            case R.id.clear_history:
                showClearDialog();
                break;
            case R.id.back_button:
                // Same path as the back key in onKeyDown: HomeActivity is started when the named
                // activity is not running, then this activity finishes.
                String activityName = getPackageName() + Strings.decode("");
                if (!AppInfoUtil.activityIsRunning(this, activityName)) {
                    startActivity(new Intent(this, HomeActivity.class));
                }
                finish();
                break;
        }
    }
    /**
     * Also called from initViews with the current configuration, so the layout matches the
     * orientation at startup. Orientations other than landscape and portrait leave the layout
     * unchanged.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);
            // One eighth of the screen width is used as padding on each side. For example, a 1600
            // px wide screen gets 200 px on the left and 200 px on the right.
            int padding = ScreenUtils.getScreenWidth(this) / 8;
            contentLayout.setPadding(padding, 0, padding, 0);
            suggestionFlow.setJustifyContent(JustifyContent.FLEX_END);
            ((TextView)findViewById(R.id.content)).setGravity(Gravity.RIGHT);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setPadding(0, 0, 0, 0);
            suggestionFlow.setJustifyContent(JustifyContent.FLEX_START);
            ((TextView)findViewById(R.id.content)).setGravity(Gravity.LEFT);
        } else {
            return;
        }
    }
    /**
     * Sets up the remote config request, initializes the views, then sends the first code-0
     * request. initViews must come before requestManager.load, because it creates requestManager
     * and registers this activity for the result events.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // The remote request is made only when APPAplication.loadFailed is false. Otherwise
        // adAllowed stays false and no banner is loaded.
        if (!APPAplication.loadFailed) {
            WebCodeManager.getInstance(getApplicationContext()).request(Strings.decode(""), new ObjectCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    adAllowed = json.optBoolean(Strings.decode(""));
                    // The banner loads only when the JSON flag is true and the stored preference
                    // is true; a missing preference counts as true.
                    if (json.optBoolean(Strings.decode("")) && getSharedPreferences(Strings.decode(""), MODE_PRIVATE).getBoolean(Strings.decode(""), true)) {
                        adContainer = findViewById(R.id.adContainer);
                        loadBannerAd();
                    }
                }
                @Override
                public void onError(String msg) {
                }
            });
        }
        initViews();
        refreshLayout.setRefreshing(true);
        loading = true;
        requestManager.load(0, Strings.decode(""));
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops this destroyed activity from receiving further page or fragment
        // events.
        EventBus.getDefault().unregister(this);
        com.kc.openset.a_2.s().o();
        com.kc.openset.k.w().r();
    }
    /**
     * Events from other pages' loaders are skipped by comparing their tag with this activity. A
     * toast is shown only when the network is up.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetWebCodeFailure(PageErrorEvent event) {
        if (event.getTag() != this) {
            return;
        }
        if (NetworkUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show();
        }
        // Only a code-0 failure stops the spinner and clears loading. A code-1 failure leaves both
        // unchanged, because text-change requests never set them.
        if (event.getCode() == 0) {
            refreshLayout.setRefreshing(false);
            loading = false;
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetWebCodeSuccess(PageEvent event) {
        if (event.getTag() != this) {
            return;
        }
        // Code 0 goes to the chip parser and code 1 to the word-list parser; any other code is
        // ignored.
        switch (event.getCode()) {
            case 0:
                parseSuggestions(event);
                break;
            case 1:
                parseHotWords(event);
                break;
        }
    }
    /**
     * Intercepts only the back key and hands other keys to the superclass. Returning true marks
     * the back press as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        String activityName = getPackageName() + Strings.decode("");
        if (!AppInfoUtil.activityIsRunning(this, activityName)) {
            startActivity(new Intent(this, HomeActivity.class));
        }
        finish();
        return true;
    }
    @Override
    public boolean onQueryTextChange(String newText) {
        // Non-empty text that matches the pattern is ignored and returns false. Other text is
        // URL-encoded, requested as code 1, and the word list is made visible.
        if (newText.length() > 0) {
            if (newText.matches(Strings.decode(""))) {
                return false;
            }
            try {
                String encoded = URLEncoder.encode(newText, Strings.decode(""));
                // The current time in milliseconds is appended, so two requests for the same text
                // get different URLs.
                requestManager.load(1, Strings.decode("") + encoded + Strings.decode("") + System.currentTimeMillis());
                suggestionScroll.setVisibility(View.VISIBLE);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // Clearing the box returns to the start state: the pager and word list are hidden, and
            // the refresh area and reloaded history are shown.
            refreshLayout.setVisibility(View.VISIBLE);
            suggestionScroll.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            refreshHistory();
        }
        return true;
    }
    /**
     * Read from the intent in initViews. When true, dispatchPendingQuery switches the pager to
     * page 1, the FeedFragment.
     */
    private boolean showSourcePage;
    private ViewPager viewPager;
    /**
     * Holds only the latest query submitted before both fragments are known; a later submit
     * overwrites it.
     */
    private String pendingQuery;
    /**
     * Stays null until the fragment posts itself on the EventBus.
     */
    private FeedFragment sourceFragment;
    private ResultFragment sogouFragment;
    public View getAdContainer(){
        return adContainer;
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSogouFragmentStart(ResultFragment fragment) {
        sogouFragment = fragment;
        dispatchPendingQuery();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSourceFragmentStart(FeedFragment fragment) {
        sourceFragment = fragment;
        dispatchPendingQuery();
    }
    /**
     * Returns false for empty text or text matching the pattern. Otherwise it searches now or
     * defers the query, switches the view to the pager, records the query in history and drops
     * focus from the box.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        if (query.equals("") || query.matches(Strings.decode(""))) {
            return false;
        }
        // fragments not started yet: keep the query until both are ready
        if (sourceFragment == null || sogouFragment == null) {
            pendingQuery = query;
        } else {
            sogouFragment.search(query);
            sourceFragment.loadChannel(query);
        }
        suggestionScroll.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        addHistory(query);
        searchView.clearFocus();
        // Making the SearchView unfocusable after clearFocus stops it from taking focus back
        // straight away.
        searchView.setFocusable(false);
        return true;
    }
    /**
     * Ten pairs of color strings parsed by Color.parseColor in setItemBackground. Element 1 of a
     * pair is the first gradient stop and element 0 is the second.
     */
    private String[][] gradientColors = {{Strings.decode(""), Strings.decode("")}, {Strings.decode(""), Strings.decode("")}, {Strings.decode(""), Strings.decode("")}, {Strings.decode(""), Strings.decode("")}, {Strings.decode(""), Strings.decode("")}, {Strings.decode(""), Strings.decode("")}, {Strings.decode(""), Strings.decode("")}, {Strings.decode(""), Strings.decode("")}, {Strings.decode(""), Strings.decode("")}, {Strings.decode(""), Strings.decode("")}};
    /**
     * Holds the random start index chosen in initViews.
     */
    private int randomStart;
    /**
     * Wraps colorIndex before using it. For example, index 9 uses the last pair and becomes 10,
     * and the next call wraps back to pair 0. Theme mode uses palette columns 2 and 1, fully
     * opaque; custom mode uses the pair at alpha 200 of 255.
     */
    public void setItemBackground(View view) {
        int alpha;
        if (colorIndex >= gradientColors.length) {
            colorIndex = 0;
        }
        int[] colors;
        if (!useCustomColors) {
            colors = new int[]{(int) ColorTable.palettes[themeIndex][2], (int) ColorTable.palettes[themeIndex][1]};
            alpha = 255;
        } else {
            colors = new int[]{Color.parseColor(gradientColors[colorIndex][1]), Color.parseColor(gradientColors[colorIndex][0])};
            alpha = 200;
        }
        // The gradient runs from top-right to bottom-left with 15 px rounded corners.
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TR_BL, colors);
        gradient.setCornerRadius(15F);
        gradient.setAlpha(alpha);
        view.setBackground(gradient);
        colorIndex++;
    }
    /**
     * Deletes any row with the same text first, so a repeated query is stored once. The new row's
     * id is one above the largest stored id: rows with ids 3 and 7 give 8, and an empty store
     * gives 1.
     */
    public void addHistory(String query) {
        Integer existingId = historyStore.findId(query);
        if (existingId != null) {
            historyStore.deleteByIds(new Integer[]{existingId});
        }
        Chapter newChapter = new Chapter();
        int maxId = 0;
        for (Chapter chapter : historyStore.queryRange(0, historyStore.countAll())) {
            maxId = Math.max(maxId, chapter.getId());
        }
        newChapter.setId(maxId + 1);
        newChapter.setName(query);
        historyStore.insert(newChapter);
    }
    /**
     * Does nothing until both fragments are known. Then it sends the pending query to both and
     * nulls it so the query runs only once. The page switch happens on every call where both
     * fragments are set and showSourcePage is true.
     */
    public void dispatchPendingQuery() {
        if (sourceFragment != null && sogouFragment != null) {
            if (pendingQuery != null) {
                sogouFragment.search(pendingQuery);
                sourceFragment.loadChannel(pendingQuery);
                pendingQuery = null;
            }
            if (showSourcePage) {
                viewPager.setCurrentItem(1);
            }
        }
    }
    /**
     * Strips one pattern from the page and parses group 1 of the first match of another pattern as
     * JSON. It walks two nested objects down to an array, and each element yields a text and an
     * id.
     */
    public void parseSuggestions(PageEvent event) {
        String content = event.getContent().replaceAll(Strings.decode(""), Strings.decode(""));
        Pattern pattern = Pattern.compile(Strings.decode(""));
        Matcher matcher = pattern.matcher(content);
        // Without a match, the previous lists and chips stay as they are. Either way, the spinner
        // and loading flag are cleared at the end, so refresh can run again.
        if (matcher.find()) {
            suggestions = new ArrayList<>();
            suggestionIds = new ArrayList<>();
            String jsonString = matcher.group(1);
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONObject jaVal = jsonObject.getJSONObject(Strings.decode(""));
                JSONObject ja = jaVal.getJSONObject(Strings.decode(""));
                JSONArray jsonArray = ja.getJSONArray(Strings.decode(""));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject suggestionObject = jsonArray.getJSONObject(i);
                    String suggestion = suggestionObject.getString(Strings.decode(""));
                    String id = suggestionObject.getString(Strings.decode(""));
                    suggestions.add(suggestion);
                    suggestionIds.add(id);
                }
                showSuggestions();
                resultsContainer.setVisibility(View.VISIBLE);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        refreshLayout.setRefreshing(false);
        loading = false;
    }
    public void parseHotWords(PageEvent event) {
        String fullText = event.getContent();
        // The text is taken from two characters past where the start marker begins up to where the
        // end marker begins. It is then cleaned by a pattern and split into words.
        int startIndex = fullText.indexOf(Strings.decode("")) + 2;
        int endIndex = fullText.indexOf(Strings.decode(""));
        String hotWordsText = fullText.substring(startIndex, endIndex);
        hotWordsText = hotWordsText.replaceAll(Strings.decode(""), "");
        hotWords = hotWordsText.split(Strings.decode(""));
        refreshHotWords();
    }
    /**
     * Registers for events first, so results from requests made later reach this activity. It then
     * reads theme preferences, binds views and builds the pager, with ResultFragment at index 0
     * and FeedFragment at index 1.
     */
    public void initViews() {
        EventBus.getDefault().register(this);
        requestManager = new WebLoader(this, this);
        prefs = getSharedPreferences(Strings.decode(""), MODE_PRIVATE);
        themeIndex = prefs.getInt(Strings.decode(""), 0);
        useCustomColors = prefs.getBoolean(Strings.decode(""), true);
        LinearLayout headerLayout = findViewById(R.id.header_layout);
        // The header is padded by the status bar height so its content starts below the bar.
        headerLayout.setPadding(0, (int) ResourceDimenUtil.getStatusBarHeight(this), 0, 0);
        historyStore = new ChapterDao(this);
        suggestions = new ArrayList<>();
        suggestionIds = new ArrayList<>();
        ImageLoaderConfiguration imageLoaderConfig = ImageUtils.createConfiguration(this);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(imageLoaderConfig);
        contentLayout = findViewById(R.id.content_layout);
        resultsContainer = findViewById(R.id.results_container);
        historyPanel = findViewById(R.id.history_layout);
        suggestionFlow = findViewById(R.id.suggest_layout);
        refreshLayout = findViewById(R.id.result_layout);
        searchView = findViewById(R.id.search_view);
        suggestionScroll = findViewById(R.id.suggestion_layout);
        hotWordsContainer = findViewById(R.id.hot_search_container);
        historyList = findViewById(R.id.history_list);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(Strings.decode(""));
        GradientDrawable searchBackground = new GradientDrawable();
        // The corner radius is half the SearchView's layout height, which gives pill-shaped ends.
        // For example, a height of 80 gives a radius of 40.
        searchBackground.setCornerRadius(searchView.getLayoutParams().height / 2);
        searchBackground.setColor(Color.parseColor(Strings.decode("")));
        searchView.setBackground(searchBackground);
        SearchView.SearchAutoComplete searchInput = searchView.findViewById(R.id.search_src_text);
        searchInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        searchView.findViewById(R.id.search_plate).setBackgroundColor(Color.parseColor(Strings.decode("")));
        viewPager = findViewById(R.id.view_pager);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new ResultFragment());
        fragments.add(new FeedFragment());
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentListPagerAdapter pagerAdapter = new FragmentListPagerAdapter(fragmentManager, fragments);
        viewPager.setAdapter(pagerAdapter);
        refreshLayout.setMode(SwipeRefreshLayout.RefreshMode.PULL_FROM_START);
        refreshLayout.setColorSchemeColors((int) ColorTable.palettes[themeIndex][2], (int) ColorTable.palettes[themeIndex][1], (int) ColorTable.palettes[themeIndex][2], (int) ColorTable.palettes[themeIndex][1]);
        refreshLayout.setOnRefreshListener(this::refresh);
        // Starts the chip colors at a random pair, from 0 to the number of pairs minus one.
        colorIndex = randomStart = (int) (Math.random() * gradientColors.length);
        refreshHistory();
        Intent intent = getIntent();
        if (intent.hasExtra(Strings.decode(""))) {
            showSourcePage = intent.getBooleanExtra(Strings.decode(""), false);
        }
        if (intent.hasExtra(Strings.decode(""))) {
            String query = intent.getStringExtra(Strings.decode(""));
            // Submitting here runs onQueryTextSubmit before either fragment has posted itself, so
            // the query is usually kept in pendingQuery.
            searchView.setQuery(query, true);
        }
        // Applies the orientation-specific layout once at startup.
        onConfigurationChanged(getResources().getConfiguration());
    }
}
