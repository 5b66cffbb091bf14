/*
 * Runs a keyword search through a web loader, pulls a JSON payload out of the returned page text
 * with a regex, and fills a recycler list, plus an optional details header, with the parsed items.
 * search clears the list and starts a load, and the page comes back over EventBus as a PageEvent
 * or PageErrorEvent that is matched to this fragment by identity. parseWebCode then either parses
 * one flat array or shows the header and parses each recognised category into the shared items
 * list. A search asked for while the fragment is not visible is parked in pendingKeyword and runs
 * later, either from setUserVisibleHint or from pull-to-refresh. onCreateView must have run before
 * search, because search uses the views it creates.
 */
package dorralin.pro.fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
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
import dorralin.pro.Utils.SourceType;
import dorralin.pro.Utils.TextCodec;
import dorralin.pro.Utils.ImageUtils;
import dorralin.pro.Widget.SwipeView.SwipeRefreshLayout;
import dorralin.pro.Widget.WrapRecyclerView;
import dorralin.pro.Widget.config.ObjectCallback;
import dorralin.pro.Widget.config.WebCodeManager;
import dorralin.pro.adapter.SpannableListAdapter;
import dorralin.pro.colors.ColorTable;
import dorralin.pro.webview.PageErrorEvent;
import dorralin.pro.webview.PageEvent;
import dorralin.pro.webview.WebLoader;

public class ResultFragment extends Fragment {

	protected View rootView;
	private SharedPreferences prefs;
	private SwipeRefreshLayout refreshLayout;
	private WrapRecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private SpannableListAdapter adapter;
	private ImageLoader imageLoader;
	private ArrayList<Item> items;

	private String currentUrl;
	private String lastKeyword;
	/**
	 * Holds the latest requested keyword; search sets it and keeps it after the load starts, so a
	 * pull-to-refresh repeats that search.
	 */
	private String pendingKeyword;
	/**
	 * True from search until parseWebCode or onLoadFailed clears it; loadPending reads it so a
	 * refresh does not start a second load on top of a running one.
	 */
	private boolean loading;
	/**
	 * Written only by setUserVisibleHint and false until then, so any search before the first
	 * visible hint only stores its keyword.
	 */
	private boolean visibleToUser;

	/**
	 * Config object keyed by item title, filled in onStart; parseItems uses it to drop entries it
	 * already describes.
	 */
	private JSONObject cachedJson;
	private View headerView;

	private WebCodeManager bannerLoader;
	private WebLoader webLoader;
	private LinearLayout emptyView;

	private int themeIndex;
	private View footerView;

	/**
	 * Refresh listener. With no pending keyword it just stops the spinner; while a load is running
	 * it does nothing, and the spinner stays on until that load ends.
	 */
	private void loadPending() {
		if (pendingKeyword == null) {
			refreshLayout.setRefreshing(false);
		} else if (!loading) {
			search(pendingKeyword);
		}
	}

	/**
	 * Appends one single-line, end-ellipsized row to the header's details container; showHeader
	 * clears the container first, so rows appear in the order they are added.
	 */
	public void addInfoLine(String infoline) {
		TextView textView = new TextView(getContext());
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		textView.setLines(1);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setText(buildHighlight(infoline));
		((LinearLayout) headerView.findViewById(R.id.vod_details)).addView(textView);
	}

	/**
	 * May run several times for one result, once per category, and each call appends to the same
	 * items list. A getString on a missing key throws out of the loop and drops the remaining
	 * entries of that array.
	 */
	public void parseItems(JSONArray jsonArray) throws JSONException {

		for (int i = 0; i < jsonArray.length(); i++) {

			JSONObject entry = jsonArray.getJSONObject(i);

			Item item = new Item();

			// Fields are copied only when present, so an Item can keep null members; if both link
			// blocks below apply, the second one overwrites the link.
			if (entry.has(Strings.decode(""))) {
				item.setId(entry.getString(Strings.decode("")));
			}

			if (entry.has(Strings.decode(""))) {
				item.setTitle(TextCodec.normalize(entry.getString(Strings.decode("")).replace(Strings.decode(""), "").replace(Strings.decode(""), "")));
			}
			if (entry.has(Strings.decode(""))) {
				item.setSource(Strings.decode("") + entry.getString(Strings.decode("")));
			}

			// skip entries already known from the cached source config
			JSONObject cached;
			// An entry is skipped only when cachedJson has an object under its title and both
			// compared fields match: the id, and the type SourceType derives from the source. A
			// cached value that is not an object makes getJSONObject throw.
			if (cachedJson != null && cachedJson.has(item.getTitle()) && (cached = cachedJson.getJSONObject(item.getTitle())).getString(Strings.decode("")).equals(item.getId())
					&& cached.getString(Strings.decode("")).equals(SourceType.typeOf(item.getSource()))) {
				continue;
			}

			if (entry.has(Strings.decode(""))) {
				String cover = entry.getString(Strings.decode(""));
				// When the cover matches the pattern, only the tail starting at the last marker is
				// URL-decoded; decodeUrl can return null here.
				if (cover.matches(Strings.decode(""))) {
					item.setCover(decodeUrl(cover.substring(cover.lastIndexOf(Strings.decode("")))));
				} else {
					item.setCover(cover);
				}
			}
			item.setSummary(Strings.decode("") + entry.optString(Strings.decode(""), Strings.decode("")));
			item.setDate(Strings.decode("") + entry.optString(Strings.decode(""), Strings.decode("")));

			if (entry.has(Strings.decode(""))) {
				String link = entry.getString(Strings.decode(""));
				if (link.equals("")) {
					link = Strings.decode("");
				}
				item.setLink(Strings.decode("") + link);
			}

			if (entry.has(Strings.decode(""))) {
				String index = entry.getString(Strings.decode(""));
				if (index.equals("")) {
					index = Strings.decode("");
				}
				item.setLink(Strings.decode("") + index);
			}
			items.add(item);
		}

		// The adapter refresh comes before the empty check, so the list always shows what has been
		// collected so far.
		recyclerView.refreshAdapter();

		// The check covers the whole accumulated list, so the not-found state appears only when no
		// call has added anything yet.
		if (items.isEmpty()) {
			showEmptyState(false);
			return;
		}

		// Removing before adding keeps a single footer across repeated parseItems calls.
		recyclerView.removeExtraView(footerView);
		recyclerView.addFooterView(footerView);
	}

	/**
	 * Returns null instead of throwing when the charset is unsupported; callers must cope with
	 * null.
	 */
	public String decodeUrl(String url) {
		try {
			return URLDecoder.decode(url, Strings.decode(""));
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	public SpannableString buildHighlight(String str) {
		SpannableString span = new SpannableString(str);
		// Colours from index 0 through the first marker inclusive. For a marker at index 4 the
		// span is [0, 5); with no marker indexOf gives -1, so the end becomes 0.
		span.setSpan(new ForegroundColorSpan((Integer) ColorTable.palettes[themeIndex][1]), 0, str.indexOf(Strings.decode("")) + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	/**
	 * Acts only when the nested object exists and holds the required key. It then attaches the
	 * header, which search detaches again, and rebuilds the rows from scratch.
	 */
	public void showHeader(JSONObject details) throws JSONException {
		if (details.has(Strings.decode(""))) {
			details = details.getJSONObject(Strings.decode(""));
			if (details.has(Strings.decode(""))) {

				recyclerView.addHeaderView(headerView);

				((LinearLayout) headerView.findViewById(R.id.vod_details)).removeAllViews();

				String title = details.getString(Strings.decode(""));
				// An empty title hides the whole title block instead of showing a blank name.
				if (title.equals("")) {
					headerView.findViewById(R.id.vod_title).setVisibility(View.GONE);
				}
				else {
					((TextView) this.headerView.findViewById(R.id.vod_name)).setText(title);
				}

				if (details.has(Strings.decode(""))) {
					String cover = details.getString(Strings.decode(""));
					if (cover.matches(Strings.decode(""))) {
						cover = decodeUrl(cover.substring(cover.lastIndexOf(Strings.decode(""))));
					}
					// An empty cover, including one that decodes to empty, falls back to the
					// placeholder drawable.
					if (cover.equals("")) {
						((ImageView) this.headerView.findViewById(R.id.vod_cover)).setImageResource(R.drawable.video_list_unloaded);
					}
					else {
						this.imageLoader.displayImage(cover, (ImageView) this.headerView.findViewById(R.id.vod_cover), ImageUtils.displayOptions(ImageUtils.ImageAlignment.VERTICAL, 5));
					}
				}

				if (details.has(Strings.decode(""))) {
					// Each present field becomes a prefixed row after cleanText; the row order
					// follows these checks.
					String infoline = Strings.decode("") + cleanText(details.getString(Strings.decode("")));
					addInfoLine(infoline);
				}
				if (details.has(Strings.decode(""))) {
					String infoline = Strings.decode("") + cleanText(details.getString(Strings.decode("")));
					addInfoLine(infoline);
				}
				if (details.has(Strings.decode(""))) {
					String infoline = Strings.decode("") + cleanText(details.getString(Strings.decode("")));
					addInfoLine(infoline);
				}
				if (details.has(Strings.decode(""))) {
					String infoline = Strings.decode("") + cleanText(details.getString(Strings.decode("")));
					addInfoLine(infoline);
				}
				if (details.has(Strings.decode(""))) {
					String infoline = Strings.decode("") + cleanText(details.getString(Strings.decode("")));
					addInfoLine(infoline);
				}
				if (details.has(Strings.decode(""))) {
					String infoline = Strings.decode("") + cleanText(details.getString(Strings.decode("")));
					addInfoLine(infoline);
				}
				if (details.has(Strings.decode(""))) {
					String infoline = Strings.decode("") + cleanText(details.getString(Strings.decode("")));
					addInfoLine(infoline);
				}
				if (details.has(Strings.decode(""))) {
					String infoline = Strings.decode("") + cleanText(details.getString(Strings.decode("")));
					addInfoLine(infoline);
				}
			}
		}
	}

	/**
	 * Shared failure path for both a page load error and a config fetch error in onStart. It
	 * clears loading, so a later refresh can start a new search.
	 */
	public void onLoadFailed() {
		Toast.makeText(getContext(), Strings.decode(""), Toast.LENGTH_SHORT).show();
		loading = false;
		refreshLayout.setRefreshing(false);
		showEmptyState(true);
	}

	/**
	 * Reuses one empty view for two states, network failure or nothing found; search hides it
	 * again.
	 */
	public void showEmptyState(boolean failed) {
		TextView textView = emptyView.findViewById(R.id.status_text);
		ImageView imageView = emptyView.findViewById(R.id.status_image);
		if (failed) {
			textView.setText(Strings.decode(""));
			imageView.setImageResource(R.drawable.empty_network_error);
		}
		else {
			textView.setText(Strings.decode(""));
			imageView.setImageResource(R.drawable.empty_not_found);
		}
		emptyView.setVisibility(View.VISIBLE);
	}

	/**
	 * Plain holder for one list entry. It is an inner class, so each instance keeps a reference to
	 * this fragment.
	 */
	public class Item {
		public String link;
		public String title;
		public String cover;
		public String summary;
		public String date;
		public String source;
		public String id;

		public Item() {
		}

		public String getLink() {
			return this.link;
		}

		public String getTitle() {
			return this.title;
		}

		public String getCover() {
			return this.cover;
		}

		public String getSummary() {
			return this.summary;
		}

		public String getDate() {
			return this.date;
		}

		public String getSource() {
			return this.source;
		}

		public String getId() {
			return this.id;
		}

		public void setLink(String link) {
			this.link = link;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setCover(String cover) {
			this.cover = cover;
		}

		public void setSummary(String summary) {
			this.summary = summary;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public void setSource(String source) {
			this.source = source;
		}

		public void setId(String id) {
			this.id = id;
		}
	}

	public String cleanText(String text) {
		// An empty input is replaced by a fixed placeholder rather than passed through the regex
		// chain.
		if (text.equals("")) {
			return Strings.decode("");
		}
		return text.replaceAll(Strings.decode(""), " ").replaceAll(Strings.decode(""), "").replaceAll(Strings.decode(""), " ").replaceAll(Strings.decode(""), "").replaceAll(Strings.decode(""), "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On re-creation the cached view tree is returned unchanged, so the setup below, including
		// EventBus registration, runs only on the first inflate.
		if (rootView != null) {
			return rootView;
		}
		rootView = inflater.inflate(R.layout.fragment_result_list, container, false);

		recyclerView = rootView.findViewById(R.id.recycler_view);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		layoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);
		items = new ArrayList<>();
		// The theme index read here picks the palette row that the adapter, the highlight spans
		// and the refresh colours all use.
		prefs = getContext().getSharedPreferences(Strings.decode(""), Context.MODE_PRIVATE);
		themeIndex = prefs.getInt(Strings.decode(""), 0);
		adapter = new SpannableListAdapter(getContext(), items, themeIndex);
		recyclerView.setAdapter(adapter);

		headerView = inflater.inflate(R.layout.layout_vod_header, recyclerView, false);

		ImageLoaderConfiguration config = ImageUtils.createConfiguration(getContext());
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);

		refreshLayout = rootView.findViewById(R.id.swipe_refresh);
		refreshLayout.setMode(SwipeRefreshLayout.RefreshMode.PULL_FROM_START);
		refreshLayout.setColorSchemeColors((int) ColorTable.palettes[themeIndex][2], (int) ColorTable.palettes[themeIndex][1], (int) ColorTable.palettes[themeIndex][2], (int) ColorTable.palettes[themeIndex][1]);
		refreshLayout.setOnRefreshListener(this::loadPending);

		emptyView = rootView.findViewById(R.id.result_empty_view);

		footerView = getLayoutInflater().inflate(R.layout.layout_listview_footer, recyclerView, false);
		int dp10 = DensityUtils.dpToPx(getContext(), 10);
		// Top padding is doubled: with 10dp it becomes 20dp on top and 10dp on the other sides.
		footerView.setPadding(dp10, dp10 + dp10, dp10, dp10);
		((TextView) footerView.findViewById(R.id.text)).setText(Strings.decode(""));

		// Balanced by the unregister in onDestroy; any event that arrives before this line is
		// missed.
		EventBus.getDefault().register(this);

		webLoader = new WebLoader(this, getContext());

		bannerLoader = WebCodeManager.getInstance(getContext());

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGetWebCodeFailure(PageErrorEvent event) {
		// Events go to every subscriber, so only those whose tag is this very fragment are
		// handled.
		if (event.getTag() == this) {
			onLoadFailed();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGetWebCodeSuccess(PageEvent event) {
		if (event.getTag() == this) {
			parseWebCode(event);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, fetching the cached config. Success stores cachedJson before
		// posting this fragment on EventBus; failure goes to onLoadFailed.
		bannerLoader.requestCached(Strings.decode(""), true, new ObjectCallback() {
			@Override
			public void onError(String err) {
				onLoadFailed();
			}

			@Override
			public void onSuccess(JSONObject json) {
				cachedJson = json;
				EventBus.getDefault().post(ResultFragment.this);
			}
		});
	}

	/**
	 * Group 1 of the regex must be a JSON object. With no match nothing is parsed, but loading and
	 * the spinner are still reset below, as they are after a caught JSONException.
	 */
	public void parseWebCode(PageEvent event) {
		String webCode = event.getContent();
		Matcher matcher = Pattern.compile(Strings.decode("")).matcher(event.getContent());
		try {
			if (matcher.find()) {
				JSONObject vodRoot = new JSONObject(matcher.group(1)).getJSONObject(Strings.decode(""));
				// Pages without either marker carry a single flat array; the others carry a header
				// plus categories, or need another request.
				if (!webCode.contains(Strings.decode("")) && !webCode.contains(Strings.decode(""))) {
					JSONArray vodArray = vodRoot.getJSONObject(Strings.decode("")).getJSONArray(Strings.decode(""));
					parseItems(vodArray);
				}
				else {
					if (event.getUrl().contains(Strings.decode(""))) {
						// Issues a second request built from lastKeyword and returns early, so
						// loading stays true until that request's event arrives.
						String url = Strings.decode("") + URLEncoder.encode(lastKeyword) + Strings.decode("");
						currentUrl = url;
						webLoader.load(1122867, url);
						return;
					}
					showHeader(vodRoot.getJSONObject(Strings.decode("")));
					JSONArray categories = vodRoot.getJSONObject(Strings.decode("")).getJSONArray(Strings.decode(""));
					for (int i = 0; i < categories.length(); i++) {
						JSONObject catItem = categories.getJSONObject(i);
						String name = catItem.getString(Strings.decode(""));
						// only the supported category names are parsed
						int category = -1;
						// Each hashCode case is confirmed with equals, so a colliding name still
						// ends up as -1 and is skipped.
						switch (name.hashCode()) {
						case -1360205346:
							if (name.equals(Strings.decode(""))) {
								category = 0;
							}
							break;
						case -861480833:
							if (name.equals(Strings.decode(""))) {
								category = 3;
							}
							break;
						case 3143044:
							if (name.equals(Strings.decode(""))) {
								category = 1;
							}
							break;
						case 554426222:
							if (name.equals(Strings.decode(""))) {
								category = 2;
							}
							break;
						default:
							break;
						}
						// The category number is used only to decide whether to parse; the order
						// of the parsed lists follows the array order.
						if (category == 0 || category == 1 || category == 2 || category == 3) {
							parseItems(catItem.getJSONArray(Strings.decode("")));
						}
					}
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		loading = false;
		refreshLayout.setRefreshing(false);
	}

	/**
	 * Needs the views from onCreateView. It resets the list, hides the empty view and the header,
	 * and binds a fresh adapter to the same items before loading.
	 */
	public void search(String word) {
		if (!visibleToUser) {
			pendingKeyword = word;
			return;
		}
		loading = true;
		refreshLayout.setRefreshing(true);
		// Stored before the load so that refresh and visibility changes can repeat or compare
		// against it.
		pendingKeyword = word;
		lastKeyword = word;
		items.clear();
		emptyView.setVisibility(View.GONE);
		recyclerView.removeExtraView(headerView);
		adapter = new SpannableListAdapter(getContext(), items, themeIndex);
		recyclerView.setAdapter(adapter);
		String url = Strings.decode("") + URLEncoder.encode(word) + Strings.decode("");
		currentUrl = url;
		webLoader.load(1122867, url);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		visibleToUser = isVisibleToUser;
		// Runs the parked keyword only if it differs from the last searched one, so switching back
		// to this page does not repeat the same search.
		if (isVisibleToUser && pendingKeyword != null && !pendingKeyword.equals(lastKeyword)) {
			search(pendingKeyword);
		}
	}
}
