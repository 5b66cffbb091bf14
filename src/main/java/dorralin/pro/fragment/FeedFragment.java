/*
 * Shows a pull-to-refresh list of results for a selected channel key and serves as the
 * ItemCallback of its WidgetLoader. loadChannel resolves the key against the subscription store,
 * then the read history, to set the adapter's selection, and while the page is hidden only stores
 * the key for setUserVisibleHint to load later. A visible load clears the list and hands the key
 * to the loader; onItem appends results whose titles are not keys of the cached JSON, and onFinish
 * or onLoadFailed ends the load. onStart fetches that JSON through WebCodeManager and posts the
 * fragment on the EventBus.
 */
package dorralin.pro.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import dorralin.pro.R;
import dorralin.pro.Strings;
import dorralin.pro.Utils.DensityUtils;
import dorralin.pro.Widget.SwipeView.SwipeRefreshLayout;
import dorralin.pro.Widget.WrapRecyclerView;
import dorralin.pro.Widget.e.MatchCandidate;
import dorralin.pro.Widget.fetch.ItemCallback;
import dorralin.pro.Widget.fetch.WidgetLoader;
import dorralin.pro.Widget.config.ObjectCallback;
import dorralin.pro.Widget.config.WebCodeManager;
import dorralin.pro.adapter.VideoListAdapter;
import dorralin.pro.colors.ColorTable;
import dorralin.pro.data.GroupStore;
import dorralin.pro.data.Item;
import dorralin.pro.data.ItemStore;
import dorralin.pro.data.ItemStoreV2;
import dorralin.pro.data.ItemV2;

public class FeedFragment extends Fragment implements ItemCallback {
    private SwipeRefreshLayout refreshLayout;
    private SharedPreferences preferences;
    private int themeIndex;
    private WidgetLoader presenter;
    private LinearLayoutManager layoutManager;
    private VideoListAdapter adapter;
    private ArrayList<MatchCandidate> items;
    /**
     * Filled by onStart's request; until it arrives containsKey is false, so no result is skipped.
     */
    private JSONObject cachedJson;
    private WrapRecyclerView recyclerView;
    private LinearLayout statusLayout;
    /**
     * True from the start of a visible load until onFinish or onLoadFailed; pull-to-refresh does
     * nothing while it is set.
     */
    private boolean loading;
    protected View rootView;
    private GroupStore historyStore;
    private View emptyStateView;
    private String currentChannelId, currentGroupId;
    private ItemStoreV2 readHistory;
    private ItemStore subscriptionStore;
    /**
     * Holds the last key given to loadChannel, even while hidden; lastQuery changes only when a
     * load starts, so the two differ while a hidden request waits.
     */
    private String queryKey;
    private boolean visibleToUser;
    private WebCodeManager feedLoader;
    private String lastQuery;

    /**
     * Pull-to-refresh handler: with no key yet it just stops the spinner; during a running load it
     * returns and leaves the spinner on; otherwise it reloads the current key.
     */
    private void reloadIfIdle() {
        if (queryKey == null) {
            refreshLayout.setRefreshing(false);
        } else if (!loading) {
            loadChannel(queryKey);
        }
    }

    public WidgetLoader getPresenter() {
        return presenter;
    }

    public boolean containsKey(String href) {
        return cachedJson != null && cachedJson.has(href);
    }

    /**
     * Clears loading and the spinner, then shows the status layout through the true branch of
     * updateEmptyView.
     */
    public void onLoadFailed() {
        Toast.makeText(getContext(), Strings.decode(""), Toast.LENGTH_SHORT).show();
        loading = false;
        refreshLayout.setRefreshing(false);
        updateEmptyView(true);
    }

    @Override
    public void onItem(MatchCandidate result) {
        // The start-page view is shown and added as a list header when a result arrives while the
        // list is empty; this runs before the duplicate check, so it happens even for a result
        // that is then skipped.
        if (items.isEmpty()) {
            emptyStateView.setVisibility(View.VISIBLE);
            recyclerView.addHeaderView(emptyStateView);
        }
        if (containsKey(result.getNormalizedTitle())) {
            return;
        }
        items.add(result);
        recyclerView.refreshAdapter();
        // Scrolls to the position equal to the new list size only when the result's title and hint
        // match the current selection.
        if (TextUtils.equals(currentChannelId, result.getNormalizedTitle()) &&
                TextUtils.equals(currentGroupId, result.getHint())) {
            recyclerView.smoothScrollToPosition(items.size());
        }
    }

    /**
     * True sets the empty-box image, false the broken-lightbulb image, each with its own decoded
     * message; either way the status layout is shown and the start-page view hidden.
     */
    public void updateEmptyView(boolean empty) {
        TextView message = statusLayout.findViewById(R.id.message);
        ImageView image = statusLayout.findViewById(R.id.image);
        if (empty) {
            message.setText(Strings.decode(""));
            image.setImageResource(R.drawable.ic_empty_box);
        } else {
            message.setText(Strings.decode(""));
            image.setImageResource(R.drawable.ic_broken_lightbulb);
        }
        statusLayout.setVisibility(View.VISIBLE);
        emptyStateView.setVisibility(View.GONE);
    }

    public void loadChannel(String channelId) {
        // Subscriptions are checked before the read history, and only a subscription match passes
        // true; an unknown key resets the selection to empty strings.
        Item item = subscriptionStore.findByKey(channelId);
        if (item != null) {
            currentChannelId = item.getLabel();
            currentGroupId = item.getType();
            this.adapter.setSelection(currentChannelId, currentGroupId, item.getValue(), true);
        } else {
            ItemV2 historyItem = readHistory.findByKey(channelId);
            if (historyItem != null) {
                currentChannelId = historyItem.getLabel();
                currentGroupId = historyItem.getType();
                this.adapter.setSelection(currentChannelId, currentGroupId, historyItem.getValue(), false);
            } else {
                currentChannelId = "";
                currentGroupId = "";
                this.adapter.setSelection("", "", "", false);
            }
        }
        // while hidden only remember the key; it is loaded once the page becomes visible
        if (!visibleToUser) {
            this.queryKey = channelId;
            return;
        }
        loading = true;
        refreshLayout.setRefreshing(true);
        this.queryKey = channelId;
        // lastQuery is set only here, so setUserVisibleHint can tell a stored key from one already
        // loaded.
        this.lastQuery = channelId;
        statusLayout.setVisibility(View.GONE);
        emptyStateView.setVisibility(View.GONE);
        adapter.collapseAll();
        // Old results are cleared and the adapter refreshed before the loader gets the new host,
        // so new results start from an empty list.
        items.clear();
        recyclerView.refreshAdapter();
        presenter.setHost(channelId);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (adapter != null) {
            adapter.onOrientationChanged(newConfig);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused, so later calls keep the same list, adapter and
        // loader.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.feed_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        items = new ArrayList<>();
        presenter = new WidgetLoader(getActivity(), false, this);
        adapter = new VideoListAdapter(this, items);
        recyclerView.setAdapter(adapter);
        preferences = getContext().getSharedPreferences(Strings.decode(""), Context.MODE_PRIVATE);
        // Defaults to 0 and selects a row of ColorTable.palettes below, so the stored value must
        // be a valid row index.
        themeIndex = preferences.getInt(Strings.decode(""), 0);
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setMode(SwipeRefreshLayout.RefreshMode.PULL_FROM_START);
        // indicator colours come from the palette of the saved theme
        refreshLayout.setColorSchemeColors((Integer) ColorTable.palettes[themeIndex][2], (Integer) ColorTable.palettes[themeIndex][1], (Integer) ColorTable.palettes[themeIndex][2], (Integer) ColorTable.palettes[themeIndex][1]);
        refreshLayout.setOnRefreshListener(() -> reloadIfIdle());
        statusLayout = rootView.findViewById(R.id.status_layout);
        historyStore = new GroupStore(getContext());
        emptyStateView = getLayoutInflater().inflate(R.layout.start_page, recyclerView, false);
        int padding = DensityUtils.dpToPx(getContext(), 10.0F);
        emptyStateView.setPadding(padding, padding + padding, padding, padding);
        ((TextView) emptyStateView.findViewById(R.id.project_label)).setText(Strings.decode(""));
        readHistory = new ItemStoreV2(getContext());
        subscriptionStore = new ItemStore(getContext());
        feedLoader = WebCodeManager.getInstance(getContext());
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        presenter.release();
        adapter.unregister();
    }

    @Override
    public void onFinish() {
        loading = false;
        refreshLayout.setRefreshing(false);
        if (items.isEmpty()) {
            updateEmptyView(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.refresh();
    }

    @Override
    public void onStart() {
        super.onStart();
        // On success the JSON is kept for containsKey and this fragment is posted on the default
        // EventBus; on error the failed-load path runs.
        feedLoader.requestCached(Strings.decode(""), true, new ObjectCallback() {
            @Override
            public void onError(String reason) {
                onLoadFailed();
            }

            @Override
            public void onSuccess(JSONObject json) {
                cachedJson = json;
                EventBus.getDefault().post(FeedFragment.this);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        // Showing the page loads the stored key only when it differs from lastQuery:
        // loadChannel("a") while hidden leaves lastQuery unchanged, so "a" loads now, while a key
        // already loaded is not reloaded.
        if (isVisibleToUser) {
            if (queryKey != null && !queryKey.equals(lastQuery)) {
                loadChannel(queryKey);
            }
        }
    }
}
