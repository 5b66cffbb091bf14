/*
 * Shows a grid of image cards built from web page data, with a filter panel of tag rows, a
 * recommendation row and a banner added as list headers. Requests go out through WebLoader with a
 * numeric code. Results come back as EventBus events on the main thread: onGetWebCodeSuccess sends
 * code 1193046 to onFilterResult, which reads filter params, items and tabs, and sends 140084 to
 * onQueryResult, which appends the next page. The isRequesting and isLoadingMore flags are shared
 * guards: each entry point that starts a request returns early while either is set, and the
 * success and failure handlers clear both. Card data lives in five parallel lists that resetLists
 * replaces together and parseItems appends to in step. initViews must run before onFirstVisible,
 * which fetches a cached object and only then asks for the first page.
 */
package dorralin.pro.fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import android.annotation.SuppressLint;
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
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dorralin.pro.R;
import dorralin.pro.Strings;
import dorralin.pro.Utils.DensityUtils;
import dorralin.pro.Utils.ImageUtils;
import dorralin.pro.Utils.ScreenUtils;
import dorralin.pro.Utils.SourceType;
import dorralin.pro.Widget.SwipeView.SwipeRefreshLayout;
import dorralin.pro.Widget.WrapRecyclerView;
import dorralin.pro.Widget.config.ObjectCallback;
import dorralin.pro.Widget.config.WebCodeManager;
import dorralin.pro.adapter.ImageCardAdapter;
import dorralin.pro.colors.ColorTable;
import dorralin.pro.webview.PageErrorEvent;
import dorralin.pro.webview.PageEvent;
import dorralin.pro.webview.WebLoader;

@SuppressLint("ValidFragment")
public class ListingFragment extends BaseFragment {

    private static final String sourceTag = Strings.decode("");
    private WebLoader webLoader;
    private ImageLoader imageLoader;
    private ImageCardAdapter adapter;
    private WrapRecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    /**
     * Current filter value per category. Each filter-page response replaces it, and every query
     * string is rebuilt from it, so keys dropped here disappear from later requests.
     */
    private JSONObject filterParams;
    private SharedPreferences prefs;
    /**
     * Set when the user drags the list to position 0, so the onScrolled handler does not snap back
     * past the headers until the list has left positions 0 and 1.
     */
    private boolean wasAtTop;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * True from the start of a full page request until its success or failure event; blocks
     * filter, recommend, retry, reload and load-more actions meanwhile.
     */
    private boolean isRequesting;
    /**
     * True while a next-page request is in flight; checked with isRequesting so only one request
     * runs at a time.
     */
    private boolean isLoadingMore;
    /**
     * Row index into ColorTable.palettes; entries 1 and 2 of that row are used as colours
     * throughout.
     */
    private int themeIndex;
    private boolean useGradient;
    /**
     * Row of gradientColors that applyGradient uses next; it grows by one per card and wraps to 0.
     */
    private int gradientIndex;
    private boolean isPortrait = true;
    /**
     * Colour string pairs parsed with Color.parseColor; element 0 goes to the colorTopLeft
     * variable and element 1 to the colorBottomRight variable and the text colour in
     * applyGradient.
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
     * The five lists are parallel: index i in each describes the same card, so they must only be
     * added to together, as parseItems does.
     */
    private ArrayList<String> itemNames;
    private ArrayList<String> itemUrls;
    private ArrayList<String> itemCovers;
    private ArrayList<String> itemTags;
    private ArrayList<String> itemIds;
    /**
     * Set from the fragment arguments, then rebuilt by filter and recommend clicks; reloadPage and
     * loadInitialData resend it as it stands.
     */
    private String queryString;
    private LinearLayout recommendLayout;
    private LinearLayout tabsContainer;
    /**
     * Object from the data manager, keyed by item name. parseItems reads it for every item, and
     * onRetryClick uses null to tell that the first fetch never succeeded.
     */
    private JSONObject cachedResponse;
    private WebCodeManager dataManager;
    /**
     * Count of items the server sent but parseItems skipped. loadMore adds it to the list size so
     * the paging offset counts every item already received.
     */
    private int extraCount;
    private LinearLayout refreshButton;
    private View filterPanel;
    /**
     * Whether a finger is on the list, kept by onRecyclerTouch and read in onScrolled.
     */
    private boolean isTouching;
    /**
     * Banner text and link from the arguments; never null after onFirstVisible, since a parse
     * failure falls back to an empty object.
     */
    private JSONObject bannerJson;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_listing;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Columns = screen width / 116 dp, using integer division. For example, 1080 px at density
        // 3 gives 116 dp = 348 px, and 1080 / 348 = 3 columns.
        int width = ScreenUtils.getScreenWidth(getContext());
        int dp116 = DensityUtils.dpToPx(getContext(), 116.0F);
        layoutManager.setSpanCount(width / dp116);

        // Orientations other than landscape or portrait leave isPortrait as it was.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        }
    }

    @Override
    public void initViews(View rootView) {
        // Must be paired with the unregister in onDestroy, or events keep reaching a destroyed
        // fragment.
        EventBus.getDefault().register(this);

        // 网页加载
        webLoader = new WebLoader(this, getContext());
        dataManager = WebCodeManager.getInstance(getContext());

        // 用户系统 获取偏好想
        // 获取应用 SharedPreferences 管理器
        prefs = getContext().getSharedPreferences(Strings.decode(""), Context.MODE_PRIVATE);
        // Theme row defaults to 0 and the gradient flag defaults to true when nothing is stored.
        themeIndex = prefs.getInt(Strings.decode(""), 0);
        useGradient = prefs.getBoolean(Strings.decode(""), true);
        // Creates the lists now so that parseItems and setupAdapter never see null before the
        // first response.
        resetLists();

        // 构建管理器
        ImageLoaderConfiguration imgConfig = ImageUtils.createConfiguration(getContext());
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(imgConfig);

        // 推荐标签
        recommendLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int px5 = DensityUtils.dpToPx(getContext(), 5.0F);
        lp.setMargins(px5, px5, px5, px5);
        recommendLayout.setLayoutParams(lp);
        recommendLayout.setOrientation(LinearLayout.HORIZONTAL);
        recommendLayout.setBackgroundResource(R.drawable.selector_ripple);
        // Stays hidden until buildRecommendRow fills it.
        recommendLayout.setVisibility(View.GONE);

        // 过滤器
        filterPanel = getLayoutInflater().inflate(R.layout.pannel_filter, null);
        // Stays hidden until buildTabs adds at least one row.
        filterPanel.setVisibility(View.GONE);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        // 创建Item的动画
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // 创建一个网格布局管理器
        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        int dp = DensityUtils.dpToPx(getContext(), 116.0F);
        // Same column formula as onConfigurationChanged; it is applied again at the end of this
        // method.
        layoutManager = new GridLayoutManager(getContext(), screenWidth / dp);
        recyclerView.setLayoutManager(layoutManager);

        // 设置重新加载按钮
        refreshButton = rootView.findViewById(R.id.ll_load_refresh_view);
        refreshButton.setOnClickListener(this::onRetryClick);

        swipeRefresh = rootView.findViewById(R.id.swipe_layout);
        // Enables both pull-to-refresh (onRefresh) and pull-up loading (onLoadMoreRequested).
        swipeRefresh.setMode(SwipeRefreshLayout.RefreshMode.BOTH);
        // Alternates palette entries 2 and 1 for the spinner colours.
        swipeRefresh.setColorSchemeColors(
                (Integer) ColorTable.palettes[themeIndex][2],
                (Integer) ColorTable.palettes[themeIndex][1],
                (Integer) ColorTable.palettes[themeIndex][2],
                (Integer) ColorTable.palettes[themeIndex][1]);


        // 下拉刷新事件
        swipeRefresh.setOnRefreshListener(this::onRefresh);
        swipeRefresh.setOnLoadListener(this::onLoadMoreRequested);
        // Starting as true keeps the first scroll events near the top from snapping the list past
        // the headers.
        wasAtTop = true;
        // 随机数起始色
        gradientIndex = new Random().nextInt(gradientColors.length);

        // 初始化页面
        onConfigurationChanged(getActivity().getResources().getConfiguration());
    }

    /**
     * Adds the tapped recommendation word to filterParams under the recommend row's category,
     * reloads the first page, and highlights and scrolls to the matching tab.
     */
    private void onRecommendClick(View v){
        // 列表进入加载状态时不可切换
        if (isLoadingMore || isRequesting){
            return;
        }
        isRequesting = true;
        swipeRefresh.setRefreshing(true);

        // buildRecommendRow stores the category as this layout's tag.
        String category = (String) recommendLayout.getTag();
        String filter = ((TextView)v.findViewById(R.id.recom_word)).getText().toString();
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append(Strings.decode(""));
        try {
            // put replaces any earlier value for this category, so only one value per category is
            // sent.
            filterParams.put(category, filter);
            Iterator<String> keys = filterParams.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = filterParams.getString(key);
                // Values starting with this prefix are parsed as a JSON array, and only the first
                // element is sent.
                if (value.startsWith(Strings.decode(""))) {
                    // 有多个值----数组
                    JSONArray arr = new JSONArray(value);
                    value = arr.get(0).toString();
                }
                queryBuilder.append(key+Strings.decode("")+ URLEncoder.encode(value,Strings.decode("")));
                // The separator is added only between pairs, so the query never ends with one.
                if (keys.hasNext()) {
                    queryBuilder.append(Strings.decode(""));
                }
            }
        } catch (JSONException e) {
            // On an exception the query keeps the pairs appended so far and is still sent.
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 重置列表
        resetLists();
        // The lists were reset just before this line, so the response replaces the cards instead
        // of adding to them.
        queryString = queryBuilder.toString();
        // Code 1193046 routes the reply to onFilterResult.
        webLoader.load(1193046, queryString);

        // 点亮标签
        LinearLayout tabLayout = filterPanel.findViewWithTag(category);
        // The row tagged with this category in buildTabs; its buttons are restyled so only the
        // word that matches is highlighted.
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            Button btn = tabLayout.getChildAt(i).findViewById(R.id.filter_term);
            if (btn.getText().toString().equals(filter)) {
                // 选中了
                selectButton(btn);
                //滚动到选中项
                HorizontalScrollView tab = (HorizontalScrollView) tabLayout.getParent();
                // Posted so the scroll happens after layout, when getLeft of the item holds its
                // real position.
                tab.post(() -> {
                    View itemLayout = (View) btn.getParent();
                    tab.smoothScrollTo(itemLayout.getLeft(), 0);
                });
            } else {
                deselectButton(btn);
            }
        }

        // 点了推荐 把标签拖上来
        if (isPortrait){
            // In portrait, jumps to adapter position 1 with no offset.
            layoutManager.scrollToPositionWithOffset(1, 0);
        }
    }

    private void onRefresh() {
        reloadPage();
    }

    private void onLoadMoreRequested() {
        loadMore();
    }

    /**
     * Applies one tab button: it highlights that button alone in its row, updates filterParams and
     * reloads the first page with the new query.
     */
    private void onFilterButtonClick(Button button, View v) {
        // 列表进入加载状态时不可切换
        if (isLoadingMore || isRequesting){
            return;
        }
        isRequesting = true;
        swipeRefresh.setRefreshing(true);
        // The button sits inside an inflated item layout whose parent is the tag row built in
        // buildTabs, so two getParent calls reach the row and its category tag.
        LinearLayout tagRow = (LinearLayout) button.getParent().getParent();
        String category = (String) tagRow.getTag();
        Button currButton;
        // Clears every button in the row first, so exactly one stays highlighted.
        for(int i=0; i<tagRow.getChildCount(); ++i){
            currButton = tagRow.getChildAt(i).findViewById(R.id.filter_term);
            deselectButton(currButton);
        }
        selectButton(v.findViewById(R.id.filter_term));
        resetLists();
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append(Strings.decode(""));
        String filter = ((Button) v).getText().toString();
        // The button text is mapped to other values before it is stored or compared.
        if (filter.equals(Strings.decode("")))
            filter=Strings.decode("");
        if (filter.equals(Strings.decode("")))
            filter=Strings.decode("");
        // When the category already exists and this flag is true, the category is removed instead
        // of set, so the request goes out without it.
        boolean format = filter.equals(Strings.decode(""));
        try {
            // 如果已经有了 且是该值 说明要去掉
            if (filterParams.has(category) && format) {
                filterParams.remove(category);
            } else {
                filterParams.put(category, filter);
            }
            Iterator<String> keys = filterParams.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = filterParams.getString(key);
                if (value.startsWith(Strings.decode(""))) {
                    // 有多个值----数组
                    JSONArray arr = new JSONArray(value);
                    value = arr.get(0).toString();
                }
                queryBuilder.append(key+Strings.decode("")+ URLEncoder.encode(value,Strings.decode("")));
                if (keys.hasNext()) {
                    queryBuilder.append(Strings.decode(""));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        queryString = queryBuilder.toString();
        // The same code as onRecommendClick, so the reply also goes through onFilterResult.
        webLoader.load(1193046, queryString);
    }

    /**
     * Returns false so the RecyclerView still handles every touch; this only records whether a
     * finger is down.
     */
    private boolean onRecyclerTouch(final View v, MotionEvent event){
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                break;
            case MotionEvent.ACTION_UP:
                isTouching = false;
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Starts an activity with the given URI and the decoded action; if no activity handles it, a
     * short toast is shown instead of a crash.
     */
    private void openUrl(String uri, View view){
        try {
            Intent intent = new Intent();
            intent.setAction(Strings.decode(""));
            intent.setData(Uri.parse(uri));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), Strings.decode(""), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * With no cached object the first fetch never succeeded, so the whole start sequence is
     * retried; otherwise the current query is simply reloaded.
     */
    private void onRetryClick(View v) {
        // 列表进入加载状态时不可切换
        if (isLoadingMore || isRequesting){
            return;
        }
        // 有缓存
        if (cachedResponse == null){
            loadInitialData();
        }
        else {
            reloadPage();
        }
    }

    /**
     * 刷新
     */
    public void reloadPage() {
        // 列表进入加载状态时不可切换
        if (isLoadingMore || isRequesting){
            // Skipped while any request is running, so reloads never overlap.
            return;
        }
        isRequesting = true;
        // The cards are cleared before the request, so the response fills a fresh list.
        resetLists();
        refreshButton.setVisibility(View.GONE);
        // The current query is sent again with code 1193046 in LOCAL_RETURN_AND_NET_REFRESH mode.
        webLoader.load(1193046, queryString,
                WebLoader.LoadMode.LOCAL_RETURN_AND_NET_REFRESH, null, 0);

        if (isPortrait){
            layoutManager.scrollToPositionWithOffset(1, 0);
        }
    }

    /**
     * 取消选中
     * @param btn 标签
     */
    public void deselectButton(Button btn) {

        // Undoes selectButton: black text and no background drawable.
        btn.setTextColor(Color.BLACK);
        btn.setBackground(null);
    }

    /**
     * 选中了标签
     * @param btn 要选中的按钮
     */
    public void selectButton(Button btn) {
        // Builds a pill background: the corner radius is half the layout height, for example
        // height 60 px gives radius 30 px, filled with palette entry 1 and with white text.
        final GradientDrawable btnSelected = new GradientDrawable();
        // 设置按钮圆角
        btnSelected.setCornerRadius(btn.getLayoutParams().height / 2);
        int colorPrimary = (Integer) ColorTable.palettes[themeIndex][1];
        btnSelected.setColor(colorPrimary);
        btn.setTextColor(Color.WHITE);
        btn.setBackground(btnSelected);
    }

    public void bindButtonClick(final Button btn){
        // Each tab button goes through onFilterButtonClick.
        btn.setOnClickListener(v -> onFilterButtonClick(btn, v));
    }

    /**
     * 创建过滤器下面的各个标签排
     * @param filters
     */
    public void buildTabs(JSONArray filters) throws JSONException {
        // A null or empty array leaves the panel unchanged and hidden.
        if(filters == null || filters.length() == 0)
            return;

        // 总容器
        tabsContainer = filterPanel.findViewById(R.id.av_tabs_container);
        // Rows are built only once; later filter responses reach this point and return, so rows
        // are never duplicated.
        if (tabsContainer.getChildCount()!=0){
            return;
        }
        for(int i = 0; i<filters.length(); i++){
            JSONObject content = filters.getJSONObject(i);
            // 单独的滑动
            JSONArray options =  content.getJSONArray(Strings.decode(""));
            // selected is an index into options; -1 highlights the leading button. For options [a,
            // b, c] and selected 1, "b" is highlighted, and a value outside -1..2 highlights
            // nothing.
            int selected = Integer.parseInt(content.getString(Strings.decode("")));
            String category =  content.getString(Strings.decode(""));

            // One category also feeds the recommendation cards; it still gets its own tab row
            // below.
            if (category.equals(Strings.decode(""))){
                buildRecommendRow(category, options);
            }

            // 创建新的横向滑动
            HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
            scrollView.setHorizontalScrollBarEnabled(false);
            // 标签容器--标题加进去
            LinearLayout tagRow = new LinearLayout(getContext());
            // The tag lets onFilterButtonClick and onRecommendClick find the category for this
            // row.
            tagRow.setTag(category);

            // 切换到全部
            View button = LayoutInflater.from(getContext()).inflate(R.layout.item_filter, tagRow, false);
            // The leading button is added before the options, so child 0 of each row is this
            // button and option j is child j+1.
            Button btn = button.findViewById(R.id.filter_term);
            btn.setText(Strings.decode(""));
            btn.setTextSize(TypedValue.COMPLEX_UNIT_SP,11);
            btn.setBackgroundColor(Color.parseColor(Strings.decode("")));
            bindButtonClick(btn);
            tagRow.addView(button);
            if (selected == -1){
                selectButton(btn);
            }

            // --加各个选项
            for(int j=0; j<options.length(); ++j){
                String term = options.getString(j);
                View termLayout = LayoutInflater.from(getContext()).inflate(R.layout.item_filter, tagRow, false);
                Button termBtn = termLayout.findViewById(R.id.filter_term);
                termBtn.setText(term);
                termBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP,11);
                termBtn.setBackgroundColor(Color.parseColor(Strings.decode("")));
                bindButtonClick(termBtn);
                tagRow.addView(termLayout);
                if (j == selected){
                    selectButton(termBtn);
                }
            }

            // Each row scrolls horizontally on its own inside the shared container.
            scrollView.addView(tagRow);
            tabsContainer.addView(scrollView);
        }

        // 放到画布上
        filterPanel.setVisibility(View.VISIBLE);
    }

    /**
     * 给控件设置渐变
     * @param card 设置起始色和末尾色
     */
    public void applyGradient(View card){
        // Colours one card and advances gradientIndex, so cards built in a row get different
        // gradient pairs.
        final GradientDrawable cardBg;
        // Wraps the index. With 10 pairs, a call at index 9 uses pair 9 and leaves the index at
        // 10, and the next call resets it to 0.
        if (gradientIndex>=gradientColors.length){
            gradientIndex=0;
        }
        final TextView tv =  card.findViewById(R.id.card_word);
        final int colorBottomRight, colorTopLeft, tvColor;
        // Without gradients every card uses the theme: palette entries 2 and 1 for the fill and
        // entry 2 for the text.
        if (!useGradient) {
            // 公用字色  相反填充色
            colorBottomRight = (Integer) ColorTable.palettes[themeIndex][2];
            colorTopLeft = (Integer) ColorTable.palettes[themeIndex][1];
            tvColor = (Integer) ColorTable.palettes[themeIndex][2];
        }
        else {
            colorBottomRight = Color.parseColor(gradientColors[gradientIndex][1]);
            colorTopLeft = Color.parseColor(gradientColors[gradientIndex][0]);
            tvColor = Color.parseColor(gradientColors[gradientIndex][1]);
        }

        // 两种颜色由右上向左下渐变
        cardBg = new GradientDrawable(GradientDrawable.Orientation.TR_BL,
                // 颜色控制 从右上到左下的颜色变化
                new int[]{colorBottomRight
                        ,
                        colorTopLeft});
        // In TR_BL order the first array colour is drawn at the top-right and the second at the
        // bottom-left.
        tv.setTextColor(tvColor);
        cardBg.setCornerRadius(15f);

        card.setBackground(cardBg);
        // Incremented after use, so the next card takes the next pair.
        gradientIndex++;

    }

    public void bindRecommendClick(View v){
        v.setOnClickListener(view -> onRecommendClick(view));
    }

    /**
     * 给推荐的row建立额外连接
     * @param category
     * @param recommendWords
     */
    public void buildRecommendRow(String category, JSONArray recommendWords) throws JSONException {
        // Stored so onRecommendClick knows which category a tapped word belongs to.
        recommendLayout.setTag(category);

        // Picks a random start so four words in a row stay in bounds: for 10 words, pos is 0..6
        // and the last read index is at most 9.
        int pos =  (int)(Math.random()*(recommendWords.length()-3));
        for(int i =0; i<4;++i){
            String word = recommendWords.getString(pos++);
            // 构建单个推荐内容控件
            View recommendCard = getLayoutInflater().inflate(R.layout.item_more, recommendLayout, false);

            // Weight 1 gives each of the four cards an equal share of the row width.
            recommendCard.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                    , LinearLayout.LayoutParams.MATCH_PARENT, 1f));
            TextView recommWord = recommendCard.findViewById(R.id.recom_word);
            TextView firstChar = recommendCard.findViewById(R.id.card_word);
            recommWord.setText(word);
            // The card face shows only the first character of the word.
            firstChar.setText(word.substring(0,1));
            // The tag is the tab button with the same text found so far, or null when none
            // matches.
            recommendCard.setTag(findButtonByText(word));
            applyGradient(recommendCard.findViewById(R.id.recom_card));
            bindRecommendClick(recommendCard);
            recommendLayout.addView(recommendCard);
        }
        // 放到画布上
        recommendLayout.setVisibility(View.VISIBLE);
    }


    /**
     * 建立适配器
     */
    @SuppressLint("ClickableViewAccessibility")
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void setupAdapter()
    {

        // After the first call only the data changes: the current list references go to the
        // adapter, and listeners and headers are not added twice.
        if (adapter != null){
            // 追加数据
            adapter.setData(itemNames, itemUrls, itemCovers,itemTags, itemIds);
            recyclerView.refreshAdapter();
            return;
        }
        //Adapter
        adapter = new ImageCardAdapter(getContext(), itemNames, itemUrls, itemCovers, itemTags, itemIds);
        recyclerView.setAdapter(adapter);

        // 设置滚动监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch(newState){
                    // When scrolling stops with nothing in flight, it checks whether the last item
                    // is showing and pages if so.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if(!isLoadingMore && !isRequesting) {
                            loadMoreIfAtEnd();
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Strings.decode("");
                String scrollInfo = Strings.decode("") + dx + " " + dy;
                // The snap-back logic below is driven by the first visible position together with
                // wasAtTop and isTouching.
                int pos = layoutManager.findFirstVisibleItemPosition();
                // 上一条滚动消息说的是上限位 这次说还是上限位
                if (wasAtTop){
                    // 还受手部控制
                    if (pos<=1){
                        // After a drag to the top, it stays put while the first visible position
                        // is 0 or 1.
                        return;
                    }
                    // 已经离开上限位了
                    wasAtTop = false;
                }
                // 自由状态下 滚动到了上限位
                if (!isTouching){
                    // A fling that reaches position 0 without a finger down, in portrait, snaps to
                    // position 1.
                    if (isPortrait && pos==0){
                        // 掠过过滤器tag
                        layoutManager.scrollToPositionWithOffset(1, 0);
                    }
                } else {
                    // 受手部控制 且滚动到了上限位
                    if (pos==0){
                        // Reaching 0 by dragging marks the top as chosen by the user, so the list
                        // is not snapped away.
                        wasAtTop = true;
                    }
                }

            }
        });

        // 记录触摸状态
        recyclerView.setOnTouchListener(this::onRecyclerTouch);


        // 自带增加头
        recyclerView.addHeaderView(
                filterPanel
        );

        // Headers and footers span the full width; each card takes one column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 头和脚占满屏幕
                boolean isMatchParent = recyclerView.isHeaderPosition(position) || recyclerView.isFooterPosition(position);
                return isMatchParent ? layoutManager.getSpanCount() : 1;
            }
        });


        //竖屏上 掠过横幅后滚到滚去上面就固定着
        if (isPortrait) {
            // In portrait the list starts at position 1 with no offset.
            layoutManager.scrollToPositionWithOffset(1, 0);
        }


        // 推荐标签
        recyclerView.addHeaderView(
                recommendLayout
        );

        // 横幅
        recyclerView.addHeaderView(createHeaderView());

    }

    /**
     * 将JSON数组种的条目更新
     * @param contentArray 加入总列表
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void parseItems(JSONArray contentArray) throws JSONException {
        // Appends each entry to the five lists unless it matches the cached object; cachedResponse
        // must already be set, which loadInitialData does before the first page request.
        for(int i = 0; i<contentArray.length(); ++i){
            JSONObject jObj = contentArray.getJSONObject(i);
            String cover = jObj.getString(Strings.decode(""));
            // Covers matching this pattern are replaced by the URL-decoded text from the last
            // separator onward, separator included.
            if (cover.matches(Strings.decode(""))){
                cover = decodeUrl(cover.substring(cover.lastIndexOf(Strings.decode(""))));
            }
            String name = jObj.getString(Strings.decode(""));
            String url =  Strings.decode("") + jObj.getString(Strings.decode(""));
            String tag = resolveSubtitle(jObj);
            String id = jObj.getString(Strings.decode(""));
            // 内存中也寻找缓存 如果新的和旧的一样 跳过加载
            JSONObject old;
            // An entry is skipped when the cache holds an object under the same name with the same
            // id and the same source type as this URL.
            if (cachedResponse.has(name)
                    && (old=cachedResponse.getJSONObject(name)).getString(Strings.decode("")).equals(id)
                    && old.getString(Strings.decode("")).equals(
                            SourceType.typeOf(url)
            )){
                // ids匹配 说明就是一样的 跳过
                extraCount++;
            }
            else{
                // All five lists are added to together to keep their indices aligned.
                itemUrls.add(url);
                itemNames.add(name);
                itemCovers.add(cover);
                itemTags.add(tag);
                itemIds.add(id);
            }
        }
    }

    /**
     * 列表下拉到底的加载
     */
    public void loadMore(){
        // 列表进入加载状态时不可切换
        if (isLoadingMore || isRequesting){
            // Starts the next-page request; loadMoreIfAtEnd shows the loading indicator after
            // calling this.
            return;
        }
        // 下拉分页
        isLoadingMore = true;
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append(Strings.decode(""));
        Iterator<String> keys = filterParams.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // One key is left out of the next-page query.
            if (key.equals(Strings.decode("")))
                continue;
            try {
                String value = filterParams.getString(key);
                if (value.startsWith(Strings.decode(""))) {
                    // 有多个值----数组
                    JSONArray arr = new JSONArray(value);
                    value = arr.get(0).toString();
                }
                queryBuilder.append(key+Strings.decode("")+ URLEncoder.encode(value,Strings.decode("")));
                if (keys.hasNext()) {
                    queryBuilder.append(Strings.decode(""));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // The first match in the built query is replaced with a prefix plus the offset. For
        // example, 40 cards shown and 8 skipped gives 48, the number of items already received.
        Pattern p = Pattern.compile(Strings.decode(""));
        Matcher m = p.matcher(queryBuilder.toString());
        // Code 140084 routes the reply to onQueryResult.
        webLoader.load(140084, m.replaceFirst(
                Strings.decode("")+(itemNames.size() + extraCount)));
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onQueryResult(PageEvent event) {
        try {
            // The event content is parsed as JSON, and its item array is appended to the current
            // cards.
            JSONObject html = new JSONObject(event.getContent());
            JSONObject root = html.getJSONObject(Strings.decode(""));

            JSONArray contentArray = root.getJSONArray(Strings.decode(""));
            parseItems(contentArray);
            setupAdapter();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Cleared even after a parse error, so paging can be tried again.
        isLoadingMore = false;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onFilterResult(PageEvent event) {
        String html = event.getContent();
        // Only the first capture group of the first match is parsed as JSON; with no match nothing
        // changes but the flag.
        Pattern p = Pattern.compile(Strings.decode(""));
        Matcher m = p.matcher(html);
        if (m.find()) { // 找到网页信息
            try {
                JSONObject jObj = new JSONObject(m.group(1));
                JSONObject dataObj = jObj.getJSONObject(Strings.decode(""));
                JSONObject listingData = dataObj.getJSONObject(Strings.decode(""));
                // Replaces the filter values with the server's view of the current filters.
                filterParams = listingData.getJSONObject(Strings.decode(""));
                parseItems(listingData.getJSONArray(Strings.decode("")));
                setupAdapter();
                // Tabs come last, after the adapter exists, and are built only on the first
                // response because buildTabs returns once rows exist.
                buildTabs(listingData.getJSONObject(Strings.decode("")).getJSONArray(Strings.decode("")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Cleared on every path, including parse errors.
        isRequesting = false;
    }

    /**
     * 过滤器加载失败时跳到这里
     */
    public void onRequestFailed() {
        // Shared failure path for page errors and cache errors: it stops both spinners, frees both
        // guards and shows the retry button.
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setLoading(false);
        isRequesting = false;
        isLoadingMore = false;
        refreshButton.setVisibility(View.VISIBLE);
    }

    /**
     * 延迟加载的额外项
     */
    @Override
    protected void onFirstVisible() {
        Bundle bundle = getArguments();
        // Reads the initial query and banner JSON from the fragment arguments.
        queryString = bundle.getString(Strings.decode(""));
        try {
            bannerJson = new JSONObject(
                    bundle.getString(Strings.decode("")));
        } catch (JSONException e) {
            e.printStackTrace();
            // The empty fallback lets createHeaderView call optString without a null check.
            bannerJson = new JSONObject();
        }
        // Starts the cache-then-page sequence.
        loadInitialData();
    }

    /**
     * 加载缓存后请求初始页面
     */
    public void loadInitialData() {
        swipeRefresh.setRefreshing(true);
        // Set before the cache call so user actions are blocked until the page event clears it.
        isRequesting = true;
        dataManager.requestCached(Strings.decode(""), true, new ObjectCallback() {
            @Override
            public void onError(String errorMsg) {
                // A cache error goes through the same failure path as a page error, which shows
                // the retry button.
                onRequestFailed();
            }

            @Override
            public void onSuccess(JSONObject object) {
                // Stored before any page request, so parseItems can always read it.
                cachedResponse = object;
                // 当页面还是空的 才要求
                if (recyclerView.getChildCount() == 0){
                    // 加载初始页面
                    webLoader.load(1193046, queryString,
                            WebLoader.LoadMode.LOCAL_RETURN_AND_NET_REFRESH, null, 0);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initViews.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 特定类型事件范型
     * @param event
     */
    @Subscribe(threadMode= ThreadMode.MAIN)
    public void onGetWebCodeFailure(PageErrorEvent event) {
        // Events are shared by all fragments; only those tagged with this instance are handled.
        if (event.getTag()!=this) {// 不是发到本页面的消息 统统忽略
            return;
        }
        onRequestFailed();
    }

    @Subscribe(threadMode= ThreadMode.MAIN)
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onGetWebCodeSuccess(PageEvent event) {
        if (event.getTag()!=this) {// 不是发到本页面的消息 统统忽略
            return;
        }
        // Code 1193046 marks a full filter page and 140084 a next page.
        int code = event.getCode();
        switch(code) {
            case 1193046:
                onFilterResult(event);
                break;
            case 140084:
                onQueryResult(event);
                break;
        }
        // Runs for every code, so spinners stop and guards clear even for codes not listed above.
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setLoading(false);
        isRequesting = false;
        isLoadingMore = false;
    }

    /**
     * 对网址解码
     * @param url
     * @return 解码后的网址
     */
    public String decodeUrl(String url){
        try {
            // Returns the decoded string, or null if the charset is not supported.
            return URLDecoder.decode(url, Strings.decode(""));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 判断列表数据是否达到底部
     */
    public void loadMoreIfAtEnd()
    {
        if (adapter == null)
            return;
        // itemUrls stands for all five lists, since they always have the same size.
        int nArrayLen = itemUrls.size();

        int lastVisibleItemPos = layoutManager.findLastVisibleItemPosition();

        //获取列表的adapter中的数据量
        int totalCount = recyclerView.getHeaderCount() + nArrayLen +recyclerView.getFooterCount();
        // The end is reached when the last visible position is the final adapter slot. With 3
        // headers, 40 cards and 1 footer the total is 44, so position 43 triggers paging.
        if (lastVisibleItemPos+1 != totalCount) return;//不是页面底部，不予处理

        //加载更多
        loadMore();
        // loadMore does not touch the spinner, so the loading indicator is shown here.
        swipeRefresh.setLoading(true);
    }

    /**
     *
     * @param text
     * @return 找出该标签
     */
    public Button findButtonByText(String text){
        LinearLayout tabs;
        Button btn;
        // Searches each tab row in order, reaching it as the first child of its scroll view, and
        // returns the first button whose text equals the given text, or null.
        for (int i=0; i<tabsContainer.getChildCount(); ++i){
            tabs = (LinearLayout) ((HorizontalScrollView)tabsContainer.getChildAt(i)).getChildAt(0);
            for (int j=0; j<tabs.getChildCount(); ++j){
                btn = tabs.getChildAt(j).findViewById(R.id.filter_term);
                if (btn.getText().equals(text)){
                    return btn;
                }

            }
        }
        return null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes visible again after its first load, columns and orientation are
        // recomputed, since the screen may have rotated while it was hidden.
        if(isVisibleToUser && isViewCreated && hasLoadOnce){
            onConfigurationChanged(getActivity().getResources().getConfiguration());
        }
    }

    /**
     *
     * @param item json中单个条目下的content
     * @return 提取出副标题
     */
    public String resolveSubtitle(JSONObject item) throws JSONException {
        // 默认副标题
        String defSubTitle = Strings.decode("");
        // The default stays when the item type matches no branch or a branch's key is missing.
        String subTitle = defSubTitle;
        String itemType = item.getString(Strings.decode(""));

        // Two item types read a nested object. When one key is present, the text depends on
        // whether it equals a second key's value.
        if (itemType.equals(Strings.decode("")) || itemType.equals(Strings.decode(""))) {
            JSONObject names = item.getJSONObject(Strings.decode(""));
            if (names.has(Strings.decode(""))) {
                String firstName = names.getString(Strings.decode(""));
                if (firstName.equals(names.getString(Strings.decode(""))))
                    subTitle = firstName + Strings.decode("");
                else
                    subTitle = Strings.decode("") + firstName + Strings.decode("");
            }
        } else if (itemType.equals(Strings.decode(""))) {
            String volume = item.getString(Strings.decode(""));
            // The volume text gets a suffix only when it is not empty.
            if (!volume.equals(""))
                subTitle = volume+Strings.decode("tufo");
        } else if (itemType.equals(Strings.decode(""))) {
            JSONObject episode = item.getJSONObject(Strings.decode(""));
            // The episode text is used only when the nested object has the key.
            if (episode.has(Strings.decode(""))){
                subTitle = episode.getString(Strings.decode("")) + Strings.decode("");
            }
        }

        return subTitle;
    }

    /**
     *
     * @return 横幅 用来显示置顶链接
     */
    public View createHeaderView()
    {
        View view = getLayoutInflater().inflate(R.layout.header_home, recyclerView, false);
        TextView textView = view.findViewById(R.id.text_view);
        // The selected state is set on the banner text view.
        textView.setSelected(true);

        // The banner text is rendered as HTML; optString gives a default when the key is missing.
        textView.setText(Html.fromHtml(bannerJson.optString(Strings.decode(""))));
        // 设置超链接
        String bannerUrl = bannerJson.optString(Strings.decode(""));
        // A click opens the banner link only when it differs from the compared value; otherwise
        // the banner has no click listener.
        if (!bannerUrl.equals(Strings.decode("")))
            view.setOnClickListener(v-> openUrl(bannerUrl, v));
        return view;
    }

    /**
     * 重置五类list
     */
    public void resetLists(){
        // New list objects are created rather than cleared, so the adapter keeps the old ones
        // until setupAdapter hands over these.
        itemNames = new ArrayList<String>();
        itemUrls = new ArrayList<String>();
        itemCovers = new ArrayList<String>();
        itemTags = new ArrayList<String>();
        itemIds = new ArrayList<>();
        // Resets the skip count so the paging offset starts again from zero.
        extraCount = 0;
    }
}
