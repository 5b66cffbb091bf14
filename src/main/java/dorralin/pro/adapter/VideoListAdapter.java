/*
 * Backs a RecyclerView of search-result posters: tapping a card asks the fragment's presenter to
 * load that title's episodes, and they are shown as a grid of episode buttons inside the card.
 * Choosing an episode has the presenter resolve a play address. The adapter then either opens
 * PlayerActivity or sends a JSON parameter set to the projection service, and it updates watch
 * history and the favorite store along the way. The selected candidate, parsed page, entry config
 * and episode grid are set by onEpisodeClick and read later by playEpisode, sendToProjection and
 * the EventBus handlers. loadConfigs creates the tag DAO and fetches the parser configs that
 * sendToProjection reads. The constructor registers with EventBus, so unregister must be called
 * when the host is torn down.
 */
package dorralin.pro.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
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
import dorralin.pro.R;
import dorralin.pro.Strings;
import dorralin.pro.Activity.PlayerActivity;
import dorralin.pro.Activity.ProjectionActivity;
import dorralin.pro.Activity.SearchActivity;
import dorralin.pro.Activity.item.EpisodeItem;
import dorralin.pro.Activity.item.MenuEvent;
import dorralin.pro.Service.ProjectionService;
import dorralin.pro.Utils.AdDialogHelper;
import dorralin.pro.Utils.DensityUtils;
import dorralin.pro.Utils.FileUtils;
import dorralin.pro.Utils.JniUtil;
import dorralin.pro.Utils.ScreenUtils;
import dorralin.pro.Utils.ImageUtils;
import dorralin.pro.Widget.projection.ProjectionConnection;
import dorralin.pro.Widget.config.ObjectCallback;
import dorralin.pro.Widget.config.ConfigManager;
import dorralin.pro.Widget.download.DownloadListener;
import dorralin.pro.Widget.download.DownloadRequest;
import dorralin.pro.Widget.download.FetchResult;
import dorralin.pro.Widget.download.WebPageLoader;
import dorralin.pro.Widget.e.MatchCandidate;
import dorralin.pro.Widget.fetch.EntryConfig;
import dorralin.pro.Widget.fetch.ParsedPage;
import dorralin.pro.Widget.fetch.ProgressListener;
import dorralin.pro.Widget.fetch.ResultCallback;
import dorralin.pro.Widget.fetch2.UrlFetcher;
import dorralin.pro.colors.ColorTable;
import dorralin.pro.data.Item;
import dorralin.pro.data.ItemStore;
import dorralin.pro.data.ItemStoreV2;
import dorralin.pro.data.ItemV2;
import dorralin.pro.data.TagDao;
import dorralin.pro.fragment.FeedFragment;

/**
 * Implements both listener interfaces so every episode button, in the cards and in the player's
 * menu grid, goes through one onClick or onLongClick that dispatches on the view id.
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ItemHolder> implements View.OnClickListener, View.OnLongClickListener{
    /**
     * Timestamp taken at construction. Events from EventBus are handled only when their session id
     * equals this value, and the value is passed to PlayerActivity so the player's events find
     * their way back to this adapter.
     */
    private String sessionId = String.valueOf(System.currentTimeMillis());
    /**
     * Guard for automatic next-episode playback: set true in OnPlayNextVideo and cleared on every
     * result, URL, error or no-next-episode path, so a second request arriving in between is
     * turned away with a toast.
     */
    public boolean isPlayingNext;
    private ArrayList<MatchCandidate> items;
    public final  FeedFragment host;
    public  int colorIndex;
    /**
     * Every holder created by onCreateViewHolder, in creation order; several methods index it with
     * an adapter position.
     */
    private ArrayList<ItemHolder> holders;
    /**
     * -1 when no card shows its episode grid, otherwise the position last passed to showSources,
     * which onOrientationChanged uses to rebuild that grid.
     */
    private int expandedPosition = -1;
    /**
     * projectionEnabled must be true before onEpisodeClick casts instead of playing locally;
     * castByDefault makes startProjection open ProjectionActivity for request codes other than one
     * decoded code.
     */
    private boolean projectionEnabled, castByDefault;
    public MatchCandidate selectedItem;
    public ParsedPage sourceResult;
    private MenuEvent menuEvent;
    /**
     * remoteConfig maps a referer to a replacement address; fallbackConfig maps keys to objects
     * holding a host list and a parser prefix. Both are filled by loadConfigs and read by
     * sendToProjection.
     */
    private JSONObject remoteConfig, fallbackConfig;
    public EntryConfig selectedDetail;
    private ProjectionService.ProjectionController projectionBinder;
    /**
     * Episode grid of the card whose episode was last clicked; set by onEpisodeClick and walked by
     * highlightSource and OnPlayNextVideo, which therefore need a prior episode click.
     */
    private GridLayout sourceGrid;
    private ImageLoader imageLoader;
    private ItemStoreV2 watchHistory;
    private boolean landscape;
    private ItemStore favoriteStore;
    private TagDao tagDao;
    /**
     * Written only by setSelection; binding and showSources compare against these to pick which
     * title and episode get the accent color.
     */
    private String selectedTitle, selectedEpisode, selectedSourceName;
    private boolean hasSelection;
    /**
     * Caches a card's views plus three flags: expanded means sourcePanel is filled and visible,
     * highlighted means the title matched the selection at bind time, favorited mirrors the icon
     * state.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
         public TextView titleText;
         public TextView yearText;
         public TextView genreText;
         public TextView ratingText;
         public TextView durationText;
         public ImageView posterImage;
         public View root;
         public GridLayout sourcePanel;
         public boolean expanded;
         public boolean highlighted;
         public boolean favorited;
         public ImageView favoriteIcon;

        public ItemHolder(View itemView) {
            super(itemView);
            root = itemView;
            posterImage = itemView.findViewById(R.id.poster_image);
            titleText = itemView.findViewById(R.id.title_text);
            yearText = itemView.findViewById(R.id.year_text);
            genreText = itemView.findViewById(R.id.genre_text);
            ratingText = itemView.findViewById(R.id.rating_text);
            durationText = itemView.findViewById(R.id.duration_text);
            sourcePanel = itemView.findViewById(R.id.source_grid);
            favoriteIcon = itemView.findViewById(R.id.favorite_icon);
        }
    }

    /**
     * Reads the palette index (default 0) and the two projection flags (defaults false and true)
     * from private preferences, then initializes the shared ImageLoader singleton with a
     * configuration built from the host context.
     */
    public VideoListAdapter(FeedFragment fragment, ArrayList<MatchCandidate> list) {
        this.host = fragment;
        this.items = list;
        EventBus.getDefault().register(this);
        this.watchHistory = new ItemStoreV2(fragment.getContext());
        this.favoriteStore = new ItemStore(fragment.getContext());
        holders = new ArrayList<>();
        // colorIndex selects a row of ColorTable.palettes; element 1 of that row is the accent
        // color used for every highlight in this adapter.
        SharedPreferences prefs = fragment.getContext().getSharedPreferences(Strings.decode(""), Context.MODE_PRIVATE);
        colorIndex = prefs.getInt(Strings.decode(""), 0);
        SharedPreferences deriverPrefs = fragment.getContext().getSharedPreferences(Strings.decode(""), Context.MODE_PRIVATE);
        projectionEnabled=deriverPrefs.getBoolean(Strings.decode(""), false);
        castByDefault = deriverPrefs.getBoolean(Strings.decode(""), true);
        ImageLoaderConfiguration config = ImageUtils.createConfiguration(host.getContext());
        this.imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each new holder is appended to holders; holders that RecyclerView recycles are rebound
        // but not added again.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itme_poster, parent, false);
        ItemHolder holder = new ItemHolder(view);
        holders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        // Binds the poster, the title and four labeled fields, then sets the favorite and
        // selection state for this row.
        MatchCandidate currentItem = items.get(position);
        // 加载图片
        imageLoader.displayImage(currentItem.getPosterUrl(), holder.posterImage,  ImageUtils.displayOptions(ImageUtils.ImageAlignment.VERTICAL, 5));

        // 设置文本
        holder.titleText.setText(currentItem.getNormalizedTitle());
        setColoredText(Strings.decode(""), currentItem.getHint(), holder.yearText);
        setColoredText(Strings.decode(""), currentItem.getGenre(), holder.genreText);
        setColoredText(Strings.decode(""), currentItem.getRating(), holder.ratingText);
        setColoredText(Strings.decode(""), currentItem.getDuration(), holder.durationText);

        // The position is kept in the icon's tag so toggleFavorite can find the candidate from the
        // clicked view alone.
        holder.favoriteIcon.setTag(position);
        // The red icon requires an exact title and hint match plus hasSelection. Here equals is
        // called on the item's own values, so the candidate's normalized title and hint must not
        // be null.
        if (currentItem.getNormalizedTitle().equals(selectedTitle) && currentItem.getHint().equals(selectedEpisode)&&hasSelection) {
            holder.favoriteIcon.setImageResource(R.drawable.ic_favorite_red);
            holder.favoriteIcon.setColorFilter((Integer) ColorTable.palettes[colorIndex][1]);
            holder.favorited = true;
        } else {
            holder.favoriteIcon.setImageResource(R.drawable.ic_favorite_black);
            holder.favoriteIcon.setColorFilter(null);
            holder.favorited = false;
        }
        // Both lambdas capture this holder and the position from this bind.
        holder.favoriteIcon.setOnClickListener(v -> {
            toggleFavorite(holder, v);
        });


        // 项点击事件
        holder.root.setOnClickListener(v -> {
            expandItem(holder, currentItem, position, v);
        });
        // TextUtils.equals accepts null selection values. The title highlight depends only on the
        // title and hint matching, not on hasSelection.
        if (TextUtils.equals(selectedTitle, currentItem.getNormalizedTitle()) && TextUtils.equals(selectedEpisode, currentItem.getHint())) {
            holder.titleText.setTextColor((Integer) ColorTable.palettes[colorIndex][1]);
            holder.highlighted = true;
        }else{
            holder.titleText.setTextColor(Color.BLACK);
        }
    }

/**
 * Toggles a card. Collapsing clears the panel and resets expandedPosition. Expanding first
 * collapses every tracked holder that is expanded, so at most one card shows episodes. It then
 * shows a toast and asks the presenter to load, and onResult fills the grid through showSources.
 */
private void expandItem(ItemHolder holder, MatchCandidate currentItem, int position, View v) {
    if (holder.expanded) {
        // 当前项已展开，需要收起
        expandedPosition = -1;
        holder.sourcePanel.removeAllViews();
        holder.sourcePanel.setVisibility(View.GONE);
        holder.expanded = false;
    } else {
        // 收起其他已展开的项
        for (ItemHolder h : holders) {
            if (h.expanded) {
                h.sourcePanel.removeAllViews();
                h.sourcePanel.setVisibility(View.GONE);
                h.expanded = false;
            }
        }
        //请求加载
        Toast.makeText(host.getContext(), Strings.decode(""), Toast.LENGTH_SHORT).show();
        host.getPresenter().startLoading(currentItem, new ResultCallback() {
            @Override
            public void onResult(ParsedPage result) {
                // Uses the position captured at bind time as the index into holders before
                // clearing that panel for the new result.
                ItemHolder holder1 = holders.get(position);
                holder1.sourcePanel.removeAllViews();
                showSources(result, position);
            }

            @Override
            public void onComplete() {
                Toast.makeText(host.getContext(), Strings.decode(""), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(host.getContext(), Strings.decode(""), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Only stores the values; rows pick them up the next time they are bound.
     */
    public void setSelection(String title, String episode, String sourceName, boolean selection) {
        selectedTitle = title;
        selectedEpisode = episode;
        selectedSourceName = sourceName;
        hasSelection = selection;
    }
    /**
     * Colors the text from index 0 through the first decoded separator, inclusive. With the
     * separator at index 4, characters 0 to 4 take the accent color. If the separator is absent,
     * indexOf gives -1 and the span is empty.
     */
    public  SpannableString highlightPrefix(String sourcePrefix) {
        SpannableString highlighted = new SpannableString(sourcePrefix);
        int colonIndex = sourcePrefix.indexOf(Strings.decode(""));
        highlighted.setSpan(new ForegroundColorSpan((Integer) ColorTable.palettes[colorIndex][1]),
                0, colonIndex+1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        return highlighted;
    }

    /**
     * Adding reads the row position from the view tag and stores the candidate through
     * updateFavorite with favorite true. Removing deletes by the title text shown in the card,
     * which is the same normalized title used as the label when the entry was stored.
     */
    private void toggleFavorite(ItemHolder holder, View view) {
        if (!holder.favorited) {
            holder.favorited = true;
            holder.favoriteIcon.setImageResource(R.drawable.ic_favorite_red);
            holder.favoriteIcon.setColorFilter((Integer) ColorTable.palettes[colorIndex][1]);
            int position = (int)view.getTag();
            MatchCandidate matchCandidate = items.get(position);
            updateFavorite(true, matchCandidate.getNormalizedTitle(), matchCandidate.getHint(), null, null, matchCandidate.getPosterUrl(), matchCandidate.getRating());
        } else {
            holder.favorited = false;
            holder.favoriteIcon.setImageResource(R.drawable.ic_favorite_black);
            holder.favoriteIcon.setColorFilter(null);
            favoriteStore.deleteByKey(holder.titleText.getText().toString());
        }
    }

    /**
     * Builds hint + separator + value. When the value is empty or equals a decoded marker, a
     * placeholder goes after the hint instead. The result then passes through highlightPrefix so
     * the hint part is colored.
     */
    public void setColoredText(String hint, String value, TextView hintTV) {
        String text = hint;
        if (!TextUtils.isEmpty(value) && !value.equals(Strings.decode(""))) {
            text += Strings.decode("") + value;
        } else {
            text += Strings.decode("");
        }
        SpannableString highlighted = highlightPrefix(text);
        hintTV.setText(highlighted);
    }

    /**
     * Delegates to loadConfigs, which either fetches the configs or, once both are loaded, only
     * restarts the projection service.
     */
    public void refresh() {
        loadConfigs();
    }
    /**
     * Records the orientation, then rebuilds the expanded card's grid from the ParsedPage cached
     * in its panel tag so showSources recomputes the column count for the new screen width.
     */
    public void onOrientationChanged(@NonNull Configuration newConfig) {

        int orientation = newConfig.orientation;
        if (orientation==Configuration.ORIENTATION_LANDSCAPE){
            landscape = true;
        }else if (orientation==Configuration.ORIENTATION_PORTRAIT){
            landscape = false;
        }
        if (expandedPosition!=-1){
            ItemHolder holder = holders.get(expandedPosition);
            holder.sourcePanel.removeAllViews();
            showSources((ParsedPage) holder.sourcePanel.getTag(),expandedPosition);
        }
    }

    public void startProjection(String requestCode, JSONObject jsonObject) {
        // Before any projection, an ad confirmation dialog is shown when the SearchActivity host
        // allows ads and the application-wide load flag is not set, and the request stops there.
        // The host activity must be a SearchActivity for these casts.
        if ((((SearchActivity)host.getActivity()).isAdAllowed())&& !APPAplication.loadFailed){
            AdDialogHelper.showConfirmDialog(host.getActivity(), this.colorIndex,((SearchActivity)host.getActivity()).getAdContainer());
            return;
        }
        // Because && binds tighter than ||, ProjectionActivity opens when there is no connection,
        // or when castByDefault is on and the code differs from the decoded one. Otherwise the
        // code and JSON go straight to the bound service.
        if (!this.isProjectionConnected() || castByDefault && !requestCode.equals(Strings.decode(""))) {
            Intent intent = new Intent(this.host.getContext(), ProjectionActivity.class);
            intent.putExtra(Strings.decode(""), requestCode);
            intent.putExtra(Strings.decode(""), jsonObject.toString());
            this.host.getContext().startActivity(intent);
        } else {
            projectionBinder.sendParam(requestCode, jsonObject);
        }
    }

    /**
     * Fills a card's GridLayout with one button per episode key. Columns are the screen width
     * divided by 88dp: on a 1080px screen where 88dp is 264px that gives 4 columns, each item
     * 270px wide. The result is kept in the panel's tag for onOrientationChanged and
     * onEpisodeClick.
     */
    public void showSources(ParsedPage result, int position) {
        expandedPosition = position;
        ItemHolder holder = holders.get(position);
        holder.sourcePanel.setVisibility(View.VISIBLE);
        int width = ScreenUtils.getScreenWidth(host.getContext());
        int columnWidth = DensityUtils.dpToPx(host.getContext(), 88);
        int count = width / columnWidth;
        holder.sourcePanel.setColumnCount(count);
        for (Map.Entry<String, String> data:result.getEpisodes().entrySet()){
            View item = LayoutInflater.from(host.getContext()).inflate(R.layout.item_episode, holder.sourcePanel, false);
            ViewGroup.LayoutParams params = item.getLayoutParams();
            params.width = ScreenUtils.getScreenWidth(host.getContext()) / holder.sourcePanel.getColumnCount();
            item.setLayoutParams(params);
            TextView text = item.findViewById(R.id.sourceText);
            text.setText(data.getKey());
            // The card position goes in the tag so onEpisodeClick can find the holder, its cached
            // ParsedPage and the candidate.
            text.setTag(position);
            text.setOnClickListener(this);
            text.setOnLongClickListener(this);
            // An episode is colored only when its card was highlighted at bind time and its key
            // equals the selected source name.
            if (holder.highlighted &&
                    data.getKey().equals(selectedSourceName)) {
                text.setTextColor((Integer) ColorTable.palettes[colorIndex][1]);
            }
            holder.sourcePanel.addView(item);
        }
        holder.sourcePanel.setTag(result);
        holder.expanded = true;
    }

    /**
     * Gives the matching episode the accent color and resets every other one to a decoded color.
     * sourceGrid must already be set by onEpisodeClick.
     */
    public void highlightSource(String episode) {
        for (int i = 0; i < sourceGrid.getChildCount(); i++) {
            View child = sourceGrid.getChildAt(i);
            TextView text = child.findViewById(R.id.sourceText);
            if (text.getText().toString().equals(episode)) {
                text.setTextColor((Integer) ColorTable.palettes[colorIndex][1]);
            } else {
                text.setTextColor(Color.parseColor(Strings.decode("")));
            }
        }
    }

    /**
     * True only when the service is running and a binder has arrived through
     * projectionBinderToThisMethod and reports a connection.
     */
    public boolean isProjectionConnected() {

        if (ProjectionService.isServiceRunning(host.getContext())) {
            return projectionBinder != null && projectionBinder.isConnected();
        }
        return false;
    }

    /**
     * Sends mode 291 to the service only when it is already running. A foreground start is used
     * from Android O on. 291 is the mode that projectionBinderToThisMethod accepts.
     */
    public void startProjectionService() {
        if (ProjectionService.isServiceRunning(host.getContext())) {
            Intent intent = new Intent(host.getContext(), ProjectionService.class);
            intent.putExtra(Strings.decode(""), 291);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                host.getContext().startForegroundService(intent);
            } else {
                host.getContext().startService(intent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // sourceText buttons live in the cards. source_button buttons live in the player's menu
        // grid built by OnSetItemMenu and play in that event's activity.
        switch (v.getId()) {
            case R.id.sourceText:
                onEpisodeClick(v, false);
                break;
            case R.id.source_button:
                String episode = ((TextView) v).getText().toString();
                playEpisode(episode, sourceResult.getEpisodes().get(episode), menuEvent.getActivity());
                highlightSource(episode);
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.sourceText:
                onEpisodeClick(v, true);
                break;
        }
        return false;
    }

    /**
     * Sets the shared state that later calls depend on: sourceGrid, sourceResult, selectedItem and
     * selectedDetail. It resets every title to black, accents this card, asks the presenter to
     * resolve the episode, then casts when connected and enabled, or plays locally.
     */
    public void onEpisodeClick(View v, boolean longPressed) {
        TextView sourceText = (TextView) v;
        int position = (int)sourceText.getTag();
        ItemHolder holder = holders.get(position);
        sourceGrid = holder.sourcePanel;
        for (int i = 0; i < holders.size(); i++) {
            holders.get(i).titleText.setTextColor(Color.BLACK);
        }
        holder.titleText.setTextColor((Integer) ColorTable.palettes[colorIndex][1]);
        sourceResult = (ParsedPage) holder.sourcePanel.getTag();
        selectedItem = items.get(position);
        selectedDetail = host.getPresenter().getWidget(sourceResult.getSource());
        String episode = sourceText.getText().toString();
        highlightSource(episode);
        host.getPresenter().dispatchAction(selectedItem, sourceResult, sourceResult.getEpisodes().get(episode), new ProgressListener() {
            @Override
            public void onProgress(String referer, Object source) {
                if (isProjectionConnected() && projectionEnabled) {
                    // A long press and a short press send different decoded request codes, which
                    // startProjection compares against its own code.
                    if (longPressed) {
                        sendToProjection(selectedItem, Strings.decode(""), episode, referer, source);
                    } else {
                        sendToProjection(selectedItem, Strings.decode(""), episode, referer, source);
                    }
                } else {
                    playLocally(selectedItem, episode, referer, source);
                }
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(host.getContext(), Strings.decode(""), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Called from the player for menu picks and auto-next. A downloaded file found for title,
     * source and episode is played directly, with the text from the last decoded separator onward
     * as its source label. Otherwise the presenter resolves the address and the parse type decides
     * between page sniffing and direct play.
     */
    public void playEpisode(String episode, String url, PlayerActivity playerActivity) {
        String localPath = FileUtils.resolveFilePath(host.getContext(), selectedItem.getNormalizedTitle(), sourceResult.getSource(), episode);
        if (localPath != null) {
            playerActivity.switchEpisode(episode, localPath, localPath, null, localPath.substring(localPath.lastIndexOf(Strings.decode(""))));
            recordHistory(selectedItem.getNormalizedTitle(), selectedItem.getHint(), episode, null, selectedItem.getPosterUrl(), selectedItem.getRating());
            updateFavorite(false, selectedItem.getNormalizedTitle(), selectedItem.getHint(), episode, null, selectedItem.getPosterUrl(), selectedItem.getRating());
            return;
        }
        host.getPresenter().dispatchAction(selectedItem, sourceResult, url, new ProgressListener() {
            @Override
            public void onProgress(String referer, Object source) {
                String msg = Strings.decode("");
                // For one decoded parse type the resolved page is loaded in a WebPageLoader, which
                // reports a media result or a URL. Every other type plays the URL with the referer
                // at once.
                if (sourceResult.getParseType().equals(Strings.decode(""))) {
                    msg = Strings.decode("");
                    WebPageLoader webFetcher = new WebPageLoader(host.getActivity(), host.getContext()
                            , new LinearLayout(host.getContext()), colorIndex);
                    webFetcher.setListener(new DownloadListener() {
                        @Override
                        public void onDownloadStarted() {

                        }

                        @Override
                        public void onResult(FetchResult result) {
                            recordHistory(result.getTitle(), result.getSource(), result.getEpisode(), result.getMediaUrl(), selectedItem.getPosterUrl(), selectedItem.getRating());
                            updateFavorite(false, result.getTitle(), result.getSource(), result.getEpisode(), result.getMediaUrl(), selectedItem.getPosterUrl(), selectedItem.getRating());
                            playerActivity.switchEpisode(result.getEpisode(), result.getPlayUrl(), result.getMediaUrl(), result.getHeaders(), resolveSourceName(result.getMediaUrl(), source));
                            webFetcher.release();
                            isPlayingNext = false;
                        }

                        @Override
                        public void onUrl(String url) {
                            webFetcher.release();
                            isPlayingNext = false;
                            Toast.makeText(host.getContext(), url, Toast.LENGTH_SHORT).show();
                        }
                    });
                    // The request carries the sniff and ignore patterns, the ending and getLimit's
                    // delay from selectedDetail, plus a flag from comparing its type with a
                    // decoded value.
                    webFetcher.enqueue(new DownloadRequest(selectedDetail.getType().equals(Strings.decode("")), selectedItem.getNormalizedTitle(), sourceResult.getSource()
                            , episode, referer, selectedDetail.getSniffPattern(), selectedDetail.getIgnorePattern(), selectedDetail.getEnding(), getLimit()));

                } else {
                    recordHistory(selectedItem.getNormalizedTitle(), sourceResult.getSource(), episode, referer, selectedItem.getPosterUrl(), selectedItem.getRating());
                    updateFavorite(false, selectedItem.getNormalizedTitle(), sourceResult.getSource(), episode, referer, selectedItem.getPosterUrl(), selectedItem.getRating());
                    playerActivity.switchEpisode(episode, url, referer, null, resolveSourceName(referer, source));
                    isPlayingNext = false;
                }
                // Shown on both branches; msg is replaced with another decoded text on the
                // sniffing branch.
                Toast.makeText(host.getContext(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(host.getContext(), Strings.decode(""), Toast.LENGTH_SHORT).show();
                isPlayingNext = false;
            }
        });
    }


    /**
     * 获取源字符串
     */
    public String resolveSourceName(String referer, Object source) {

        if (source instanceof String) {
            String src = ((String) source);
            if (src.equals(Strings.decode("")) || src.equals(Strings.decode(""))) {
                return Strings.decode("");
            } else if (src.equals(Strings.decode(""))) {
                return Strings.decode("");
            }
        }
        String sourceName = sourceResult.getParseType();
        if (sourceName.equals(Strings.decode(""))) {
            // 从地址解析源名
            String host = UrlFetcher.parseUrlPart(referer);
            if (host != null) {
                return host;
            }
        }
        return sourceName;
    }

    /**
     * Writes history and refreshes an existing favorite before launching PlayerActivity. The
     * extras include sessionId, so the player's menu and next-episode events reach this adapter,
     * and selectedDetail's patterns, so selectedDetail must be non-null.
     */
    public void playLocally(MatchCandidate data, String episode, String referer, Object source) {
        // 记录观看与收藏
        recordHistory(data.getNormalizedTitle(), data.getHint(), episode, null, data.getPosterUrl(), data.getRating());
        updateFavorite(false, data.getNormalizedTitle(), data.getHint(), episode, null, data.getPosterUrl(), data.getRating());
        // 本地播放
        Intent intent = new Intent(host.getContext(), PlayerActivity.class);
        intent.putExtra(Strings.decode(""), data.getNormalizedTitle());
        intent.putExtra(Strings.decode(""), episode);
        intent.putExtra(Strings.decode(""), referer);
        intent.putExtra(Strings.decode(""), data.getHint());
        intent.putExtra(Strings.decode(""), false);
        intent.putExtra(Strings.decode(""), sessionId);
        intent.putExtra(Strings.decode(""), selectedDetail.getSniffPattern());
        intent.putExtra(Strings.decode(""), selectedDetail.getIgnorePattern());
        intent.putExtra(Strings.decode(""), selectedDetail.getEnding());
        intent.putExtra(Strings.decode(""), selectedDetail.getType().equals(Strings.decode("")));
        intent.putExtra(Strings.decode(""), resolveSourceName(referer, source));
        host.getContext().startActivity(intent);
    }

    /**
     * Builds the cast parameters: a display title of the form "title hint episode", the resolved
     * source name, the detail's patterns when present, and the tag id when tagDao knows the title.
     * tagDao is created in loadConfigs. A JSONException is only logged and nothing is sent.
     */
    public void sendToProjection(MatchCandidate data, String source, String episode, String referer, Object src) {
        try {
            JSONObject param = new JSONObject();
            param.put(Strings.decode(""),
                    data.getNormalizedTitle() + " " + data.getHint() + " " + episode);
            param.put(Strings.decode(""), resolveSourceName(referer, src));
            param.put(Strings.decode(""), false);
            if (selectedDetail != null) {
                param.put(Strings.decode(""), selectedDetail.getSniffPattern());
                param.put(Strings.decode(""), selectedDetail.getIgnorePattern());
                param.put(Strings.decode(""), selectedDetail.getEnding());
                param.put(Strings.decode(""), selectedDetail.getType().equals(Strings.decode("")));
            }
            Integer tag = tagDao.findIdByColumn(data.getNormalizedTitle());
            if (tag != null) {
                param.put(Strings.decode(""), tag);
            }
            // When the resolved source name differs from the decoded value, the referer is sent
            // unchanged and no config rewriting happens.
            if (!resolveSourceName(referer, src).equals(Strings.decode(""))) {
                param.put(Strings.decode(""), referer);
                startProjection(source, param);
                return;
            }
            String parser = null;
            // A remoteConfig entry keyed by the exact referer replaces the address, decrypted with
            // the app key when the entry's flag says so.
            if (remoteConfig != null && remoteConfig.has(referer)) {
                JSONObject siteConfig = remoteConfig.getJSONObject(referer);
                // 配置中的地址直接替换原地址
                referer = siteConfig.optBoolean(Strings.decode(""), false) ? JniUtil.decrypt(APPAplication.appKey, siteConfig.getString(Strings.decode("")))
                        : siteConfig.getString(Strings.decode(""));
            } else {
                // Otherwise group 1 of a decoded pattern is taken as the host and searched for in
                // each fallbackConfig entry's host list; a hit yields a parser prefix.
                Pattern pattern = Pattern.compile(Strings.decode(""));
                Matcher matcher = pattern.matcher(referer);
                String site = host.getContext().getSharedPreferences(Strings.decode(""), Context.MODE_PRIVATE)
                        .getString(Strings.decode(""), null);
                // With no preferred site saved, the loop breaks after the first key, matched or
                // not. With one saved, once a prefix is found only the preferred key is still
                // examined. So for keys A and site B both listing the host, B's prefix replaces
                // A's.
                boolean check = site == null;
                if (!referer.matches(Strings.decode("")) && fallbackConfig != null && matcher.find()) {
                    String host = matcher.group(1);
                    Iterator<String> it = fallbackConfig.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        if (parser != null && !key.equals(site)) {
                            continue;
                        }
                        JSONObject config = fallbackConfig.getJSONObject(key);
                        JSONArray hosts = config.getJSONArray(Strings.decode(""));
                        for (int i = 0; i < hosts.length(); i++) {
                            if (hosts.getString(i).equals(host)) {
                                if (config.optBoolean(Strings.decode(""), false)) {
                                    parser = JniUtil.decrypt(APPAplication.appKey, config.getString(Strings.decode("")));
                                } else {
                                    parser = config.getString(Strings.decode(""));
                                }
                                break;
                            }
                        }
                        if (check) break;
                    }
                }
            }
            // The address becomes prefix + referer when a prefix was found, else the referer as it
            // is.
            param.put(Strings.decode(""), parser != null ? parser + referer : referer);
            startProjection(source, param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Collapses every tracked expanded card in the same way as the collapsing loop in expandItem.
     */
    public void collapseAll() {
        for (ItemHolder holder : holders) {
            if (holder.expanded) {
                holder.sourcePanel.removeAllViews();
                holder.sourcePanel.setVisibility(View.GONE);
                holder.expanded = false;
            }
        }
    }

    /**
     * An existing entry for the label is deleted and reinserted with fresh data and the next id,
     * so each label keeps at most one entry. With no entry and favorite false nothing is written,
     * so playback only refreshes titles that are already favorites. The name and episode
     * parameters go to code and extra; callers pass the poster URL and rating there.
     */
    public void updateFavorite(boolean favorite, String label, String type, String value, String note, String name, String episode) {
        Integer id = favoriteStore.findIdByKey(label);
        if (id != null) {
            favoriteStore.deleteByIds(id);
        } else if (!favorite) {
            return;
        }
        Item data = new Item();
        data.setId(favoriteStore.getMaxId() + 1);
        data.setLabel(label);
        data.setName("");
        data.setExtra(episode == null ? "" : episode);
        data.setCode(name == null ? "" : name);
        data.setType(type);
        data.setValue(value == null ? "" : value);
        data.setNote(note == null ? "" : note);
        data.setUrl("");
        favoriteStore.insert(data);
    }

    /**
     * Always writes: any entry with the same label is replaced by a new one whose id is one above
     * the current maximum. value is stored as given, while null episode, name and note become
     * empty strings.
     */
    public void recordHistory(String label, String type, String value, String note, String name, String episode) {
        Integer existingId = watchHistory.findIdByKey(label);
        if (existingId != null) watchHistory.deleteByIds(existingId);
        ItemV2 history = new ItemV2();
        history.setId(watchHistory.getMaxId() + 1);
        history.setLabel(label);
        history.setName("");
        history.setExtra(episode == null ? "" : episode);
        history.setCode(name == null ? "" : name);
        history.setType(type);
        history.setValue(value);
        history.setNote(note == null ? "" : note);
        history.setUrl("");
        watchHistory.insert(history);
    }

    /**
     * Pairs with the registration in the constructor; without it EventBus keeps this adapter and
     * its fragment reachable.
     */
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Numeric labels return the view with the larger number: "3" and "5" give the second view, and
     * equal numbers also give the second. Non-numeric labels return the second view only when the
     * first sorts before it and is not longer. "EP1" against "EP2" gives the second, while "EP10"
     * against "EP9" gives the first because "EP10" is longer.
     */
    public View pickLowerEpisode(View view1, View view2) {
        TextView text1 = view1.findViewById(R.id.sourceText);
        TextView text2 = view2.findViewById(R.id.sourceText);
        String episode1 = text1.getText().toString();
        String episode2 = text2.getText().toString();
        try {
            int number1 = Integer.parseInt(episode1);
            int number2 = Integer.parseInt(episode2);
            if (number1 > number2) {
                return view1;
            } else {
                return view2;
            }
        } catch (NumberFormatException e) {
            // 逐位比较
            if (episode1.compareTo(episode2) < 0 && episode2.length() >= episode1.length()) return view2;
            else return view1;
        }
    }

    /**
     * Once both configs are loaded, only the service start is repeated. Otherwise fallbackConfig
     * is requested first and remoteConfig only after it succeeds. Every error path still starts
     * the service and shows the message. tagDao is created here on first use.
     */
    public void loadConfigs() {
        if (fallbackConfig != null && remoteConfig != null) {
            startProjectionService();
            return; // 最多请求一次配置
        }
        if (tagDao == null) {
            tagDao = new TagDao(host.getContext());
        }
        ConfigManager configManager = ConfigManager.getInstance(host.getContext());
        configManager.requestConfig(Strings.decode(""), new ObjectCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                fallbackConfig = data;
                configManager.requestConfig(Strings.decode(""), new ObjectCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        remoteConfig = data;
                        startProjectionService();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        startProjectionService();
                        Toast.makeText(host.getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onError(String errorMsg) {
                startProjectionService();
                Toast.makeText(host.getContext(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Runs on the main thread for this session's events only. It fills the player's menu grid with
     * one button per episode of the current sourceResult, accenting the selected source name, and
     * keeps the event so menu clicks can reach its activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnSetItemMenu(MenuEvent event) {
        // 动态加载
        if (event.getSessionId().equals(sessionId)) {
            menuEvent = event;
            GridLayout grid = event.getGrid();
            for (Map.Entry<String, String> data:sourceResult.getEpisodes().entrySet()){
                String text = data.getKey();
                View item = LayoutInflater.from(host.getContext()).inflate(R.layout.item_actionable, grid, false);
                TextView actionText = item.findViewById(R.id.source_button);
                actionText.setText(text);
                actionText.setOnClickListener(VideoListAdapter.this);
                actionText.setBackgroundTintList(ColorStateList.valueOf(text.equals(selectedSourceName) ? (Integer) ColorTable.palettes[colorIndex][1] : Color.GRAY));
                grid.addView(item);
            }
        }
    }
    /**
     * Handles this session's next-episode request. Every episode color is reset and the index of
     * the current title is found (the last match, or 0 if none). The previous and next neighbours
     * are then compared with the current one through pickLowerEpisode. With episodes 1, 2 and 3
     * and 2 playing, 1 against 2 keeps 2, then 3 against 2 picks 3, which plays.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnPlayNextVideo(EpisodeItem episode) {
        if (episode.getSessionId().equals(sessionId)) {
            if (isPlayingNext) {
                Toast.makeText(host.getContext(), Strings.decode(""), Toast.LENGTH_SHORT).show();
                return;
            }
            isPlayingNext = true;
            View matchView = null;
            int maxCount = sourceGrid.getChildCount();
            int matchPosition = 0;
            for (int i = 0; i < maxCount; i++) {
                View view = sourceGrid.getChildAt(i);
                TextView text = view.findViewById(R.id.sourceText);
                text.setTextColor(Color.parseColor(Strings.decode("")));
                if (text.getText().toString().equals(episode.getTitle())) {
                    matchPosition = i;
                    matchView = view;
                }
            }
            View target;
            int neighbourPosition = matchPosition - 1;
            View previousView = null;
            if (neighbourPosition >= 0) {
                previousView = sourceGrid.getChildAt(neighbourPosition);
            }
            neighbourPosition = matchPosition + 1;
            View nextView = null;
            if (neighbourPosition < maxCount) {
                nextView = sourceGrid.getChildAt(neighbourPosition);
            }
            if (previousView != null) {
                target = pickLowerEpisode(previousView, matchView);
            } else {
                target = matchView;
            }
            View episodeView;
            if (nextView != null) {
                episodeView = pickLowerEpisode(nextView, target);
            } else {
                episodeView = target;
            }
            TextView episodeText = episodeView.findViewById(R.id.sourceText);
            // When the winner is the current episode, as when the last one is playing, a toast is
            // shown and the guard is cleared so later requests are accepted.
            if (episodeText.getText().toString().equals(episode.getTitle())) {
                Toast.makeText(host.getContext(), Strings.decode(""), Toast.LENGTH_SHORT).show();
                isPlayingNext = false;
                return;
            }
            episodeText.setTextColor((Integer) ColorTable.palettes[colorIndex][1]);
            String episodeString = episodeText.getText().toString();
            playEpisode(episodeString, sourceResult.getEpisodes().get(episodeString), episode.getActivity());
        }
    }

    /**
     * Returns the delay from the selected entry config, which is used as the loader's limit;
     * selectedDetail must be set.
     */
    public int getLimit() {
        return selectedDetail.getDelay();
    }

    /**
     * Takes only binders whose mode is 291, the value startProjectionService sends. It stores the
     * binder and connects. On unconnected it stops the service and drops the binder, so
     * isProjectionConnected turns false and startProjection falls back to ProjectionActivity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void projectionBinderToThisMethod(ProjectionService.ProjectionController binder) {
        if (binder.getMode() != 291) return; // 忽略其他模块
        this.projectionBinder = binder;
        binder.connect(host.getActivity(), false, new ProjectionConnection.ConnectCallback() {
            @Override
            public void onConnectionStateChanged(ProjectionConnection.ConnectionState state) {
                switch (state) {
                    case unconnected:
                        Toast.makeText(host.getContext(), Strings.decode(""), Toast.LENGTH_SHORT).show();
                        if (projectionBinder != null) {
                            projectionBinder.stopService();
                            projectionBinder = null;
                        }
                        break;
                }
            }

            @Override
            public void onStateUpdated(JSONObject data) {
                Toast.makeText(host.getContext(), Strings.decode(""), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void showMessage(boolean b, String content) {
                Toast.makeText(host.getContext(), content + b, Toast.LENGTH_SHORT).show();
            }
        });

    }

}
