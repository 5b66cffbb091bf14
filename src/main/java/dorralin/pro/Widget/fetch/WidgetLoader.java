/*
 * Loads a remote configuration, turns each entry of a JSON array into a per-source EntryConfig
 * stored by name, and starts a fetch for it through a WebPageLoader, the shared WebLoader or a
 * background task. Fetched page code comes back as EventBus PageEvent or PageErrorEvent on the
 * main thread; events tagged with this instance are handed to a parser task, and found items go
 * through onItem to the listener on the UI thread. The pending counter tracks outstanding fetches,
 * and when it drops to zero the listener's onFinish is posted and the started tasks are cancelled.
 * The usual order is init (run by the constructor), then loadRemoteConfig, which sets the URL
 * lists and leads through applyConfig to buildWidgets. dispatchAction and startLoading handle
 * later choices, while static helpers resolve relative links, placeholders and short names.
 */
package dorralin.pro.Widget.fetch;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dorralin.pro.APPAplication;
import dorralin.pro.Strings;
import dorralin.pro.Utils.JniUtil;
import dorralin.pro.Utils.RequestHelper;
import dorralin.pro.Utils.TextCodec;
import dorralin.pro.Widget.config.ArrayCallback;
import dorralin.pro.Widget.config.ObjectCallback;
import dorralin.pro.Widget.config.ConfigManager;
import dorralin.pro.Widget.request.HttpRequestTask;
import dorralin.pro.Widget.request.TaskRequest;
import dorralin.pro.Widget.json.JsonEntry;
import dorralin.pro.Widget.json.JsonListConfig;
import dorralin.pro.Widget.json.JsonLinkTask;
import dorralin.pro.Widget.json.JsonListTask;
import dorralin.pro.Widget.json.JsonMessageTask;
import dorralin.pro.Widget.task.ContentRequestTask;
import dorralin.pro.Widget.task.LinkedItem;
import dorralin.pro.Widget.task.ListRequestTask;
import dorralin.pro.Widget.task.RequestSpec;
import dorralin.pro.Widget.task.SignedRequestTask;
import dorralin.pro.Widget.regex.ListParser;
import dorralin.pro.Widget.regex.SearchEntry;
import dorralin.pro.Widget.regex.RegexConfig;
import dorralin.pro.Widget.regex.SearchTask;
import dorralin.pro.Widget.model.ListLoadTask;
import dorralin.pro.Widget.model.PageParser;
import dorralin.pro.Widget.model.ParsedItem;
import dorralin.pro.Widget.model.WidgetConfig;
import dorralin.pro.Widget.webpage.PageItem;
import dorralin.pro.Widget.webpage.ResultLoader;
import dorralin.pro.Widget.webpage.PageRule;
import dorralin.pro.Widget.e.MatchCandidate;
import dorralin.pro.webview.PageErrorEvent;
import dorralin.pro.webview.PageEvent;
import dorralin.pro.webview.WebLoader;
import dorralin.pro.webview.WebPageLoader;

public class WidgetLoader implements ItemListener {
    private static final String TAG = Strings.decode("");
    private Activity activity;
    /**
     * ConfigManager singleton obtained in init; resetStore reloads it and fetches the instance
     * again.
     */
    private ConfigManager store;
    /**
     * Shared WebLoader created in init with this instance as its owner; buildWidgets uses it for
     * every load policy except the one sent to WebPageLoader.
     */
    private WebLoader requester;
    private boolean debug;
    /**
     * Receives items and the final onFinish; onItem and the counted finish are posted to the UI
     * thread by this class.
     */
    private ItemCallback listener;
    /**
     * host, group and variant are joined with separators into the key read from the remote object,
     * and also act as the default ListEntry values.
     */
    private String host;
    private String group;
    private String variant;
    /**
     * Raw list strings read for the current key in loadRemoteConfig and reset to null on each
     * load; isAllowed splits them with splitIfMatches.
     */
    private String blockedUrls;
    private String allowedUrls;
    /**
     * Built configs keyed by name, cleared and refilled by buildWidgets and read back by
     * getWidget.
     */
    private HashMap<String, EntryConfig> widgets;
    /**
     * Tasks started through startTask; it stays null until cancelTasks first runs and creates it.
     */
    private ArrayList<WebCodeTask> tasks;
    /**
     * The single task started by startLoading; a newer call cancels it if it is still alive.
     */
    private WebCodeTask worker;
    /**
     * Outstanding fetches: raised once per accepted entry in buildWidgets, lowered by onTaskDone,
     * reset to 0 by cancelTasks.
     */
    private int pending = 0;
    /**
     * Object passed to applyConfig; resolveSettings reads per-type settings from it in debug mode.
     */
    private JSONObject config;

    /**
     * Builds one EntryConfig per element, registers it under its name and starts its fetch; each
     * accepted entry adds one to pending, and the matching onTaskDone calls bring it back to zero.
     */
    public void buildWidgets(JSONArray widgets) {
        // With nothing to load there is nothing to count down, so the listener is told at once;
        // the loop below then runs zero times.
        if (widgets.length() == 0) listener.onFinish();

        try {
            // The map is cleared rather than replaced, so entries from an earlier build do not
            // linger after a reload.
            if (this.widgets != null) {
                this.widgets.clear();
            } else {
                this.widgets = new HashMap<>();
            }
            for (int i = 0; i < widgets.length(); i++) {
                JSONObject w = widgets.getJSONObject(i);
                String loadPolicy = w.getString(Strings.decode(""));
                String type = w.getString(Strings.decode(""));
                // When the key is absent the sniff pattern falls back to a fixed default instead
                // of throwing.
                String sniffPattern = w.has(Strings.decode("")) ? w.getString(Strings.decode(""))
                        : Strings.decode("");
                String configUrl = getDecryptedString(w, Strings.decode(""));
                String ignorePattern = getDecryptedString(w, Strings.decode(""));
                String parseType = getDecryptedString(w, Strings.decode(""));
                String ending = getDecryptedString(w, Strings.decode(""));
                // The delay stays 0 when the entry has no delay key.
                int delay = 0;
                if (w.has(Strings.decode(""))) {
                    delay = w.optInt(Strings.decode(""));
                }
                EntryConfig config = null;
                // resolveSettings returns null only in debug mode, for a type on the exclusion
                // list of the current key; such entries are skipped before pending is counted.
                ListEntry list = resolveSettings(type);
                if (list == null) continue;

                // Counted before the policy is known; the default branch takes it back, so unknown
                // policies add nothing to wait for.
                pending++;
                int policy;
                // A string switch: hashCode picks a case and equals confirms the exact text, so a
                // different string with the same hash maps to -1 like any unknown policy.
                switch (loadPolicy.hashCode()) {
                    case -1997924966:
                        policy = loadPolicy.equals(Strings.decode("")) ? 0 : -1;
                        break;
                    case -1994041760:
                        policy = loadPolicy.equals(Strings.decode("")) ? 5 : -1;
                        break;
                    case -1852244559:
                        policy = loadPolicy.equals(Strings.decode("")) ? 3 : -1;
                        break;
                    case -1407029277:
                        policy = loadPolicy.equals(Strings.decode("")) ? 1 : -1;
                        break;
                    case -668234577:
                        policy = loadPolicy.equals(Strings.decode("")) ? 2 : -1;
                        break;
                    case 1308249064:
                        policy = loadPolicy.equals(Strings.decode("")) ? 4 : -1;
                        break;
                    default:
                        policy = -1;
                        break;
                }
                switch (policy) {
                    case 0: {
                        // Keys missing from w fall back to the values in WidgetConfig.defaultPairs
                        // through getStringOrDefault.
                        String[][] pairs = WidgetConfig.defaultPairs;
                        config = new WidgetConfig(loadPolicy, type, list.getLabel(), list.getValue(),
                                list.getId(), blockedUrls, sniffPattern, parseType, ending, ignorePattern, delay,
                                getStringOrDefault(w, pairs, Strings.decode("")),
                                getStringOrDefault(w, pairs, Strings.decode("")),
                                getStringOrDefault(w, pairs, Strings.decode("")),
                                getStringOrDefault(w, pairs, Strings.decode("")),
                                getStringOrDefault(w, pairs, Strings.decode("")),
                                getStringOrDefault(w, pairs, Strings.decode("")),
                                getStringOrDefault(w, pairs, Strings.decode("")),
                                getStringOrDefault(w, pairs, Strings.decode("")),
                                getStringOrDefault(w, pairs, Strings.decode("")),
                                getStringOrDefault(w, pairs, Strings.decode("")),
                                w.optString(Strings.decode(""), Strings.decode("")),
                                getStringOrDefault(w, pairs, Strings.decode("")),
                                getStringOrDefault(w, pairs, Strings.decode("")),
                                getDecryptedString(w, Strings.decode("")), getDecryptedString(w, Strings.decode("")),
                                getDecryptedString(w, Strings.decode("")),
                                getDecryptedString(w, Strings.decode("")), getDecryptedString(w, Strings.decode("")));
                        break;
                    }
                    case 1:
                    case 2: {
                        config = new PageRule(loadPolicy, type, list.getLabel(), list.getValue(),
                                list.getId(), blockedUrls, sniffPattern, parseType, ending, ignorePattern, delay,
                                getDecryptedString(w, Strings.decode("")), getDecryptedString(w, Strings.decode("")),
                                getDecryptedString(w, Strings.decode("")), getDecryptedString(w, Strings.decode("")),
                                getDecryptedString(w, Strings.decode("")), getDecryptedString(w, Strings.decode("")),
                                getDecryptedString(w, Strings.decode("")), getDecryptedString(w, Strings.decode("")),
                                getDecryptedString(w, Strings.decode("")), getDecryptedString(w, Strings.decode("")),
                                getDecryptedString(w, Strings.decode("")), getDecryptedString(w, Strings.decode("")),
                                getDecryptedString(w, Strings.decode("")), getDecryptedString(w, Strings.decode("")),
                                getDecryptedString(w, Strings.decode("")), getDecryptedString(w, Strings.decode("")),
                                getDecryptedString(w, Strings.decode("")), getDecryptedString(w, Strings.decode("")),
                                getDecryptedString(w, Strings.decode("")), getDecryptedString(w, Strings.decode("")));
                        break;
                    }
                    case 3: {
                        config = new RegexConfig(loadPolicy, type, list.getLabel(), list.getValue(),
                                list.getId(), blockedUrls, sniffPattern, parseType, ending, ignorePattern, delay,
                                getDecryptedString(w, Strings.decode("")),
                                getDecryptedString(w, Strings.decode("")),
                                getDecryptedString(w, Strings.decode("")),
                                getDecryptedString(w, Strings.decode("")),
                                getDecryptedString(w, Strings.decode("")));
                        break;
                    }
                    case 4: {
                        JsonListConfig json = new JsonListConfig(loadPolicy, type, list.getLabel(), list.getValue(),
                                list.getId(), blockedUrls, Strings.decode(""), parseType, ending, ignorePattern,
                                delay, list.getKind());
                        this.widgets.put(json.getName(), json);
                        startTask(new JsonListTask(json, this));
                        break;
                    }
                    case 5: {
                        RequestSpec spec = new RequestSpec(loadPolicy, type, list.getLabel(), list.getValue(),
                                list.getId(), blockedUrls, Strings.decode(""), parseType, ending, ignorePattern,
                                delay, list.getKind());
                        this.widgets.put(spec.getName(), spec);
                        startTask(new ListRequestTask(spec, this));
                        break;
                    }
                    default:
                        pending--;
                }
                // Only policies 0 to 3 reach the code below, and only when a URL template was
                // configured; otherwise the entry is neither registered nor fetched.
                if (config == null || configUrl == null) continue;

                this.widgets.put(config.getName(), config);
                // Four tokens in the template are replaced by list.getKind(): three URL-encoded
                // with the same charset name and one raw. resolvePlaceholders then fills the time,
                // user-agent and cookie tokens. An unknown charset throws the exception caught
                // below.
                String url = resolvePlaceholders(getContext(),
                        configUrl.replace(Strings.decode(""), URLEncoder.encode(list.getKind(), Strings.decode("")))
                        .replace(Strings.decode(""), URLEncoder.encode(list.getKind(), Strings.decode("")))
                        .replace(Strings.decode(""), URLEncoder.encode(list.getKind(), Strings.decode("")))
                        .replace(Strings.decode(""), list.getKind()));
                // One policy value loads through a new WebPageLoader tied to the Activity; every
                // other one uses the shared requester in NET_RETURN mode. Both get config, and
                // handleWebCode later reads an EntryConfig from the event's extra.
                if (loadPolicy.equals(Strings.decode(""))) {
                    new WebPageLoader(getActivity(), this, 0, url, config,
                            delay);
                } else {
                    requester.load(0, url, WebLoader.LoadMode.NET_RETURN, config, delay);
                }
            }


        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pre-decrement: with pending at 2 the first call leaves 1 and the second reaches 0 and
     * triggers the finish. cancelTasks also sets pending back to 0, so late calls land at or below
     * zero.
     */
    public void onTaskDone() {
        if (--pending <= 0) {
            activity.runOnUiThread(this::notifyFinished);
            cancelTasks();
        }
    }

    /**
     * Only stores the arguments and runs init; nothing is fetched until loadRemoteConfig, refresh
     * or setHost runs.
     */
    public WidgetLoader(Activity activity, String host, String group, String variant, boolean debug, ItemCallback listener) {
        this.activity = activity;
        this.host = host;
        this.group = group;
        this.variant = variant;
        this.debug = debug;
        this.listener = listener;
        this.init();
    }

    /**
     * host, group and variant start as null, so they appear as the text "null" inside lookup keys
     * until set.
     */
    public WidgetLoader(Activity activity, boolean debug, ItemCallback listener) {
        this(activity, null, null, null, debug, listener);
    }

    /**
     * Keeps the object for resolveSettings, then requests the widget array from the store; on
     * success the array goes to buildWidgets, and on failure the error text is shown as a toast.
     */
    public void applyConfig(JSONObject config) {
        this.config = config;
        store.requestConfig(Strings.decode(""), new ArrayCallback() {
            @Override
            public void onError(String error) {
                Toast.makeText(activity.getApplicationContext(),
                        error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(JSONArray array) {
                buildWidgets(array);
            }
        });
    }

    /**
     * Ids matching one pattern have the parts matched by a second pattern removed and are trimmed
     * before lookup. Unknown names return null, and widgets must already have been built by
     * buildWidgets.
     */
    public EntryConfig getWidget(String id) {
        if (id.matches(Strings.decode(""))) {
            id = Pattern.compile(Strings.decode("")).matcher(id).replaceAll("").trim();
        }
        return widgets.get(id);
    }

    /**
     * A task is added and started only while the list exists; cancelTasks creates it, so tasks
     * passed in before its first run (from refresh or setHost) are not started.
     */
    public void startTask(WebCodeTask task) {
        if (this.tasks != null) {
            this.tasks.add(task);
            task.start();
        }
    }

    /**
     * Outside debug mode the fields are used directly, with host as the short name. In debug mode
     * the host/group/variant key in config may exclude the type (null) or override the values. A
     * missing key falls back to the fields with deriveShortName(host).
     */
    public ListEntry resolveSettings(String type) throws JSONException {
        if (!debug) {
            return new ListEntry(host, group, variant, host);
        }
        ListEntry entry = null;
        String key = host + Strings.decode("") + group + Strings.decode("") + variant;
        boolean cache = config.has(key);
        JSONObject checkItem;
        if (cache) {
            checkItem = config.getJSONObject(key);
            if (checkItem.has(Strings.decode(""))) {
                // The exclusion list is split only when it matches splitIfMatches' pattern; a type
                // equal to any listed item makes the caller skip the entry.
                String[] items = splitIfMatches(checkItem.getString(Strings.decode("")), Strings.decode(""));
                for (String item : items) {
                    if (item.equals(type)) {
                        return null;
                    }
                }
            }
            // A sub-object named after the type, when present, replaces the key-level object for
            // the two lookups below.
            if (checkItem.has(type)) checkItem = checkItem.getJSONObject(type);
            if (checkItem.has(Strings.decode(""))) {
                String[] strings = checkItem.getString(Strings.decode("")).split(Strings.decode(""));
                entry = new ListEntry(strings[0], strings[1], strings[2], deriveShortName(strings[0]));
            }

            if (checkItem.has(Strings.decode(""))) {
                String[] strings = checkItem.getString(Strings.decode("")).split(Strings.decode(""));
                entry = new ListEntry(strings[0], strings[1], strings[2], strings[0]);
            }

        }

        return entry == null ? new ListEntry(host, group, variant, deriveShortName(host)) : entry;
    }

    /**
     * Chooses the parser for fetched page code from the type of the EntryConfig in the event. Kind
     * 0 uses ListLoadTask, kind 1 the regex ListParser, and kinds 2 and 3 share the webpage
     * ListParser. Other types start no task.
     */
    public void handleWebCode(PageEvent event) {
        String type = ((EntryConfig) event.getExtra()).getType();
        int kind;
        switch (type.hashCode()) {
            case -1997924966:
                kind = type.equals(Strings.decode("")) ? 0 : -1;
                break;
            case -1852244559:
                kind = type.equals(Strings.decode("")) ? 1 : -1;
                break;
            case -1407029277:
                kind = type.equals(Strings.decode("")) ? 2 : -1;
                break;
            case -668234577:
                kind = type.equals(Strings.decode("")) ? 3 : -1;
                break;
            default:
                kind = -1;
                break;
        }
        WebCodeTask task = null;
        switch (kind) {
            case 0:
                task = new ListLoadTask(event, this);
                break;
            case 1:
                task = new ListParser(event, this);
                break;
            case 2:
            case 3:
                task = new dorralin.pro.Widget.webpage.ListParser(event, this);
                break;
        }
        if (task != null) startTask(task);
    }

    /**
     * Turns a value chosen from a parsed page into a final URL, given to listener.onProgress(url,
     * null), or starts a task that resolves it. Kinds come from the page type through the same
     * hash-then-equals switch as buildWidgets. Wrong item types are reported through onError.
     */
    public void dispatchAction(MatchCandidate item, ParsedPage page, String value, ProgressListener listener) {
        String result = value;
        String type = page.getType();
        int kind;
        switch (type.hashCode()) {
            case -1997924966:
                kind = type.equals(Strings.decode("")) ? 0 : -1;
                break;
            case -1994041760:
                kind = type.equals(Strings.decode("")) ? 5 : -1;
                break;
            case -1852244559:
                kind = type.equals(Strings.decode("")) ? 3 : -1;
                break;
            case -1407029277:
                kind = type.equals(Strings.decode("")) ? 1 : -1;
                break;
            case -668234577:
                kind = type.equals(Strings.decode("")) ? 2 : -1;
                break;
            case -397289541:
                kind = type.equals(Strings.decode("")) ? 6 : -1;
                break;
            case 1308249064:
                kind = type.equals(Strings.decode("")) ? 4 : -1;
                break;
            default:
                kind = -1;
                break;
        }
        switch (kind) {
            case 0:
            case 1:
            case 2: {
                // The page's source must name a registered widget of type SourceConfig, or the
                // cast or the later calls fail.
                SourceConfig rule = (SourceConfig) getWidget(page.getSource());
                String sourceId;
                // The item supplies the base id for resolving relative links: a PageItem gives its
                // page URL, a ParsedItem its source id.
                if (item instanceof PageItem) {
                    sourceId = ((PageItem) item).getPageUrl();

                } else if (item instanceof ParsedItem) {
                    sourceId = ((ParsedItem) item).getSourceId();
                } else {
                    listener.onError(new IllegalArgumentException(Strings.decode("")));
                    return;
                }

                if (rule.getPageUrl() != null) {
                    if (rule.getPageLinkRule() == null) {
                        // With a page template and no link rule, the template is filled with the
                        // source id and the value. A result with one prefix (but not a second)
                        // loses its first five characters, is resolved against sourceId and gets a
                        // prefix back; one without either of two other prefixes is resolved
                        // against sourceId.
                        String url = resolvePlaceholders(getContext(), rule.getPageUrl().replace(Strings.decode(""), sourceId)
                                .replace(Strings.decode(""), value));
                        if (url.startsWith(Strings.decode(""))
                                && !url.startsWith(Strings.decode("")))
                            url = Strings.decode("") + resolveUrl(sourceId, url.substring(5));
                        else if (!url.startsWith(Strings.decode(""))
                                && !url.startsWith(Strings.decode("")))
                            url = resolveUrl(sourceId, url);
                        listener.onProgress(url, null);
                        return;
                    }
                    // A link rule means the page must be fetched and followed, so a toast is shown
                    // and PageFetcher reports to listener.
                    toastOnUi(Strings.decode(""));
                    new PageFetcher(rule, sourceId, value, this, listener).start();
                    return;
                }
                // Without a page template the value itself is made absolute by the same prefix
                // rules and sent at the end.
                if (value.startsWith(Strings.decode(""))
                        && !value.startsWith(Strings.decode("")))
                    result = Strings.decode("") + resolveUrl(sourceId, value.substring(5));
                else if (!value.startsWith(Strings.decode(""))
                        && !value.startsWith(Strings.decode("")))
                    result = resolveUrl(sourceId, value);
                break;
            }
            case 3: {
                // The page's source must name a RegexConfig. Without a link pattern the template
                // is filled from the item's payload, which needs item to be a SearchEntry; without
                // any page template the value passes through unchanged.
                RegexConfig search = (RegexConfig) getWidget(page.getSource());
                if (search.getPageUrl() != null) {
                    if (search.getLinkPattern() != null) {
                        toastOnUi(Strings.decode(""));
                        new dorralin.pro.Widget.regex.PageFetcher(search, value, this, listener).start();
                    } else {
                        String url = resolvePlaceholders(getContext(), search.getPageUrl().replace(Strings.decode(""), ((SearchEntry) item).getPayload())
                                .replace(Strings.decode(""), value));
                        listener.onProgress(url, null);
                    }
                    return;
                }
                break;
            }
            case 4:
                // A value not ending in either of two suffixes is sent at once with a suffix
                // appended; otherwise JsonMessageTask resolves it after a toast.
                if (!value.endsWith(Strings.decode("")) && !value.endsWith(Strings.decode(""))) {
                    listener.onProgress(value + Strings.decode(""), null);
                } else {
                    toastOnUi(Strings.decode(""));
                    new JsonMessageTask(value, this, listener).start();
                }
                return;
            case 5:
                new SignedRequestTask(value, this, listener).start();
                return;
            // Only values containing a marker need an HTTP request; other values fall through and
            // are sent unchanged.
            case 6:
                if (value.contains(Strings.decode(""))) {
                    toastOnUi(Strings.decode(""));
                    new HttpRequestTask(value, this, listener).start();
                    return;
                }
                break;
            default:
                break;
        }
        // Reached for kinds 0 to 2 without a page template, kind 3 without one, kind 6 without the
        // marker, and any unknown type.
        listener.onProgress(result, null);
    }

    /**
     * Splits only when the whole string matches regex wrapped in a fixed prefix and suffix;
     * otherwise a one-element array with the original string is returned.
     */
    public static String[] splitIfMatches(String orig, String regex) {
        return orig.matches(Strings.decode("") + regex + Strings.decode("")) ? orig.split(regex) : new String[]{orig};
    }

    /**
     * ItemListener's onStart is counted as one finished task, lowering pending.
     */
    @Override
    public void onStart() {
        this.onTaskDone();
    }

    /**
     * The four helpers below post toasts and callback calls to the main thread through
     * Activity.runOnUiThread, so worker tasks can call them.
     */
    public void toastOnUi(String msg) {
        getActivity().runOnUiThread(() -> this.showToast(msg));
    }

    public void invokeOnUi(ResultCallback callback) {
        getActivity().runOnUiThread(callback::onComplete);
    }

    public void failOnUi(ResultCallback callback, Exception e) {
        getActivity().runOnUiThread(() -> callback.onError(e));
    }

    public void succeedOnUi(ResultCallback callback, ParsedPage page) {
        getActivity().runOnUiThread(() -> callback.onResult(page));
    }

    /**
     * At most one worker started here runs at a time, since an alive earlier one is cancelled
     * first. A TaskRequest already holds its result, which is delivered on the caller's thread. A
     * PageParser is not kept as the worker, so a later call cannot cancel it. Unsupported items
     * get onError.
     */
    public void startLoading(MatchCandidate item, ResultCallback result) {
        if (this.worker != null && this.worker.isAlive()) this.worker.cancel();
        WebCodeTask task;
        if (item instanceof TaskRequest) {
            result.onResult(((TaskRequest) item).getTask());
            return;
        } else if (item instanceof ParsedItem) {
            new PageParser(this, (ParsedItem) item, result);
            return;
        }
        else if (item instanceof PageItem) {
            task = new ResultLoader(this, (PageItem) item, result);
        }
        else if (item instanceof JsonEntry) {
            task = new JsonLinkTask(this, (JsonEntry) item, result);
        }

        else if (item instanceof LinkedItem) {
            task = new ContentRequestTask(this, (LinkedItem) item, result);
        }
        else if (item instanceof SearchEntry) {
            task = new SearchTask(this, (SearchEntry) item, result);
        }

        else {
            result.onError(new NullPointerException(Strings.decode("")));
            return;
        }
        this.worker = task;
        this.worker.start();
    }

    /**
     * A new host makes the current tasks useless, so they are cancelled and the configuration is
     * loaded again; setVariant only stores the value until the next load.
     */
    public void setHost(String host) {
        this.host = host;
        this.cancelTasks();
        this.loadRemoteConfig();
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }

    public void refresh() {
        this.cancelTasks();
        this.loadRemoteConfig();
    }

    public void init() {
        EventBus.getDefault().register(this);

        this.requester = new WebLoader(this, activity.getApplicationContext());
        this.store = ConfigManager.getInstance(getContext().getApplicationContext());
    }

    /**
     * reload(true) runs on the current instance, and the singleton is then fetched again in case
     * it changed.
     */
    public void resetStore() {
        this.store.reload(true);
        this.store = ConfigManager.getInstance(getContext().getApplicationContext());
    }

    /**
     * Both preference checks default to true when the setting was never stored.
     */
    public boolean isAutoLoadEnabled() {
        return getContext().getSharedPreferences(Strings.decode(""), Context.MODE_PRIVATE)
                .getBoolean(Strings.decode(""), true);
    }

    public boolean isNotificationEnabled() {
        return getContext().getSharedPreferences(Strings.decode(""), Context.MODE_PRIVATE)
                .getBoolean(Strings.decode(""), true);
    }


    /**
     * After unregistering, no PageEvent reaches this instance; the store is released and running
     * tasks are cancelled.
     */
    public void release() {
        EventBus.getDefault().unregister(this);
        this.store.release();
        this.cancelTasks();
    }

    public boolean isDebug() {
        return debug;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetWebCodeSuccess(PageEvent event) {
        /*
         * 检查传来的数据代理是否和本代理相同:
         *   -相同:表明网页代码对应本代理
         *   -不相同:直接退出。
         */
        if (event.getTag() != this) return;


        // handleWebCode starts a parser only for the four known types; other types start none.
        handleWebCode(event);
    }

    // 加载网页代码失败
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetWebCodeFailure(PageErrorEvent event) {
        // A failed load still counts as a finished fetch, so pending can reach zero and onFinish
        // fires.
        if (event.getTag() != this) return;

        onTaskDone();
    }

    @Override
    public void onItem(MatchCandidate item) {
        // Items may come from worker threads, so delivery is posted to the UI thread.
        activity.runOnUiThread(() -> deliverResult(item));
    }

    /**
     * The first call only creates the list and leaves pending as it is. Later calls cancel every
     * task started so far, start a fresh list and reset pending to 0.
     */
    public void cancelTasks() {
        if (this.tasks == null) {
            this.tasks = new ArrayList<>();
            return;
        }
        for (WebCodeTask wt : this.tasks) {
            wt.cancel();
        }
        this.tasks = new ArrayList<>();
        pending = 0;
    }

    public void loadRemoteConfig() {
        store.requestConfig(Strings.decode(""), new ObjectCallback() {
            @Override
            public void onError(String error) {
                Toast.makeText(activity.getApplicationContext(),
                        error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(JSONObject obj) {
                // 初始化链表配置
                blockedUrls = null;
                allowedUrls = null;
                // The same host/group/variant key as resolveSettings; null fields appear as "null"
                // through string concatenation.
                String key = host + Strings.decode("") + group + Strings.decode("") + variant;
                if (obj.has(key)) {
                    try {
                        JSONObject item = obj.getJSONObject(key);
                        if (item.has(Strings.decode("")))
                            blockedUrls = item.getString(Strings.decode(""));
                        if (item.has(Strings.decode("")))
                            allowedUrls = item.getString(Strings.decode(""));

                    } catch (JSONException e) {
                        // A malformed entry is logged and the lists keep whatever was read before
                        // the error.
                        e.printStackTrace();
                    }
                }


                applyConfig(obj);
            }
        });
    }

    public Context getContext() {
        return this.activity.getApplicationContext();
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * The allow list is checked first. The URL is stripped by one pattern when it matches another,
     * and the first allow entry containing the stripped text decides: true only if that entry
     * equals the full URL, and no later entry is examined. Without such an entry the block list is
     * checked by exact match. Anything unmatched is allowed.
     */
    public boolean isAllowed(String url) {
        if (allowedUrls != null) {
            String stripped = url.matches(Strings.decode(""))
                    ? Pattern.compile(Strings.decode("")).matcher(url).replaceAll("").trim() : url;
            String[] array = splitIfMatches(allowedUrls, Strings.decode(""));
            for (String arr : array) {
                if (arr.contains(stripped)) return arr.equals(url);
            }
        }

        if (blockedUrls != null) {
            String[] array = splitIfMatches(blockedUrls, Strings.decode(""));
            for (String arr : array) {
                if (arr.equals(url)) return false;
            }
        }
        return true;
    }

    /**
     * A value present in w wins; otherwise the first pair whose element 0 equals key gives element
     * 1, and null when no pair matches. Each pair needs at least two elements.
     */
    public static String getStringOrDefault(JSONObject w, String[][] defaultPairs, String key) throws JSONException {
        if (w.has(key)) {
            return w.getString(key);
        } else {
            int count = defaultPairs.length;
            for (int i = 0; i < count; i++) {
                if (defaultPairs[i][0].equals(key)) return defaultPairs[i][1];
            }
            return null;
        }
    }

    /**
     * Unlike getStringOrDefault, an unmatched key is returned as it is rather than null.
     */
    public static String lookupMapping(String key, String[][] pairs) {
        for (String[] pair : pairs) {
            if (pair[0].equals(key)) {
                return pair[1];
            }
        }
        return key;
    }

    /**
     * Normalizes the name and extracts a match. A result over five characters is extracted again,
     * and if that changes nothing the last four characters are kept: an unchanged 9-character
     * result gives characters 5 to 8. Results of five or fewer characters are returned as they
     * are.
     */
    public static String deriveShortName(String fullName) {
        String name = extractMatch(TextCodec.normalize(fullName));
        if (name.length() > 5) {
            String shortName = extractMatch(name);
            if (name.equals(shortName)) return name.substring(name.length() - 4);


            else return shortName;
        } else {
            return name;
        }
    }

    private static String extractMatch(String str) {
        // Strings matching either of the first two patterns are returned as they are, without
        // extraction.
        if (str.matches(Strings.decode("")) || str.matches(Strings.decode(""))) {
            Strings.decode("");
            return str;
        }
        String firstPattern;
        String secondPattern;
        // The first pattern the string matches picks up to two extraction regexes, each of which
        // must have a capture group 1; the last two choices also need more than five characters.
        if (str.matches(Strings.decode(""))) {
            firstPattern = Strings.decode("");
            secondPattern = Strings.decode("");
        } else if (str.matches(Strings.decode(""))) {
            firstPattern = Strings.decode("");
            // The second regex is used only when the string does not also match a further pattern.
            secondPattern = !str.matches(Strings.decode("")) ? Strings.decode("") : null;
        } else if (str.matches(Strings.decode(""))) {
            firstPattern = Strings.decode("");
            secondPattern = Strings.decode("");
        } else if (str.matches(Strings.decode(""))) {
            firstPattern = Strings.decode("");
            secondPattern = Strings.decode("");
        } else if (str.matches(Strings.decode(""))) {
            firstPattern = Strings.decode("");
            secondPattern = null;
        } else if (str.matches(Strings.decode(""))) {
            firstPattern = Strings.decode("");
            secondPattern = Strings.decode("");
        } else if (str.matches(Strings.decode(""))) {
            firstPattern = Strings.decode("");
            secondPattern = Strings.decode("");
        } else if (str.matches(Strings.decode(""))) {
            firstPattern = Strings.decode("");
            secondPattern = Strings.decode("");
        } else if (str.matches(Strings.decode("")) && str.length() > 5) {
            firstPattern = Strings.decode("");
            secondPattern = Strings.decode("");
        } else if (str.matches(Strings.decode("")) && str.length() > 5) {
            firstPattern = Strings.decode("");
            secondPattern = Strings.decode("");
        } else {
            firstPattern = null;
            secondPattern = null;
        }

        String firstMatch = null;
        if (firstPattern != null) {
            String patternText = Strings.decode("") + firstPattern;
            Matcher matcher = Pattern.compile(firstPattern).matcher(str);
            if (matcher.find()) {
                firstMatch = matcher.group(1);
                String matchText = Strings.decode("") + firstMatch;
            }
        }
        String secondMatch = null;
        if (secondPattern != null) {
            String patternText = Strings.decode("") + secondPattern;
            Matcher matcher = Pattern.compile(secondPattern).matcher(str);
            if (matcher.find()) {
                secondMatch = matcher.group(1);
                String matchText = Strings.decode("") + secondMatch;
            }
        }
        // 优先取较长的匹配结果
        if (firstMatch != null && secondMatch != null ? firstMatch.length() < secondMatch.length() : firstMatch == null) {
            firstMatch = secondMatch;
        }
        return firstMatch != null ? firstMatch : str;
    }

    /**
     * A missing key gives null. A value is decrypted with JniUtil.decrypt and APPAplication.appKey
     * only when the key ends with one of two suffixes and w carries a flag set to true; without
     * the flag the raw value is returned.
     */
    public static String getDecryptedString(JSONObject w, String key) throws JSONException {

        String value = w.has(key) ? w.getString(key) : null;
        if (value != null && (key.endsWith(Strings.decode("")) || key.endsWith(Strings.decode("")))) {

            // 解密
            if (w.optBoolean(Strings.decode(""), false))
                return JniUtil.decrypt(APPAplication.appKey, value);
        }
        return value;
    }


    /**
     * The cookie token is filled only when the URL contains it and matches a pattern. Its value
     * comes from preferences stored under the URL's host, or is empty. Time tokens follow:
     * milliseconds, and seconds as milliseconds divided by 1000 (12345678 becomes 12345), each
     * read separately. Then the user agent (empty when unset) and a system property are filled.
     */
    public static String resolvePlaceholders(Context context, String url) {

        if (url.contains(Strings.decode("")) && url.matches(Strings.decode("")))

        {
            String host = RequestHelper.extractHost(url);
            String cookie = context.getSharedPreferences(Strings.decode(""), Context.MODE_PRIVATE)
                    .getString(host, "");
            url = url.replace(Strings.decode(""), cookie);
        }

        return url.replace(Strings.decode(""), String.valueOf(System.currentTimeMillis()))
                .replace(Strings.decode(""), String.valueOf(System.currentTimeMillis() / 1000))
                .replace(Strings.decode(""), APPAplication.userAgent != null ? APPAplication.userAgent : "")
                .replace(Strings.decode(""), System.getProperty(Strings.decode("")));
    }

    /**
     * An href that already has the leading prefix is kept. Otherwise it is made absolute from
     * source: one prefix gets a fixed string prepended, another is joined to source cut at the
     * first marker found from index 8, and other hrefs are appended to source or its part up to
     * and including that marker, or joined with a separator.
     */
    public static String resolveUrl(String source, String href) {
        if (!href.startsWith(Strings.decode(""))) {
            if (href.startsWith(Strings.decode("")))
                href = Strings.decode("") + href;
            else if (href.startsWith(Strings.decode("")))
                href = source.substring(0, source.indexOf(Strings.decode(""), 8)) + href;
            else if (source.endsWith(Strings.decode("")))
                href = source + href;
            else if (source.indexOf(Strings.decode(""), 8) != -1)
                href = source.substring(0, source.indexOf(Strings.decode(""), 8) + 1) + href;
            else
                href = source + Strings.decode("") + href;
        }
        // A final regex pass rewrites a pattern left by joining, run only when the result contains
        // a marker.
        if (href.contains(Strings.decode(""))) {
            href = href.replaceAll(Strings.decode(""), Strings.decode(""));
        }
        return href;
    }

    /**
     * Walks a separator-delimited path. Intermediate keys that are missing are skipped, staying on
     * the current object. The last segment must name an array or a JSONException is thrown. A name
     * that splits into nothing returns null.
     */
    public static JSONArray getJsonArrayByPath(JSONObject object, String name) throws JSONException {
        String[] nameArray;
        if (name.contains(Strings.decode(""))) nameArray = name.split(Strings.decode(""));
        else nameArray = new String[]{name};
        for (int i = 0; i < nameArray.length; i++) {
            if (i == nameArray.length - 1) {
                return object.getJSONArray(nameArray[i]);
            }
            if (object.has(nameArray[i])) {
                object = object.getJSONObject(nameArray[i]);
            }
        }
        return null;
    }

    public static String extractHost(String url) {
        // h points three characters past the first marker; when the marker is missing, indexOf
        // gives -1 and h is 2.
        int h = url.indexOf(Strings.decode("")) + 3;
        // The prefix runs up to and including the next marker after h; if none exists, indexOf + 1
        // is 0 and the result is empty. Only prefixes containing one of four markers are returned,
        // anything else gives null.
        String host = url.substring(0, url.indexOf(Strings.decode(""), h) + 1);
        if (host.contains(Strings.decode("")) || host.contains(Strings.decode(""))
                || host.contains(Strings.decode("")) || host.contains(Strings.decode(""))) {
            return host;
        }
        return null;
    }

    private void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    private void deliverResult(MatchCandidate item) {
        listener.onItem(item);
    }

    private void notifyFinished() {
        listener.onFinish();
    }

    /**
     * Strips one pattern, then a second pattern when either of two patterns match, then runs
     * cleanString. Two leading characters are dropped when a pattern matches. A two-character
     * prefix is removed only from strings longer than 2, and a one-character prefix only from
     * strings longer than 1, so a bare prefix is returned whole.
     */
    public static String normalizeInput(String source) {
        Pattern p = Pattern.compile(Strings.decode(""));
        Matcher m = p.matcher(source);

        source = m.replaceAll("").trim();
        if (source.matches(Strings.decode("")) || source.matches(Strings.decode(""))) {
            p = Pattern.compile(Strings.decode(""));
            m = p.matcher(source);
            source = m.replaceAll("").trim();
        }
        source = cleanString(source);
        if (source.matches(Strings.decode("")))
            source = source.substring(2);
        if (source.startsWith(Strings.decode("")) && source.length() > 2)
            return source.substring(2);
        return source.startsWith(Strings.decode("")) && source.length() > 1 ? source.substring(1) : source;
    }

    /**
     * Matches are removed only when the whole string matches the guard pattern; otherwise the
     * input is returned unchanged.
     */
    public static String cleanString(String source) {
        if (source.matches(Strings.decode(""))) {
            Pattern p = Pattern.compile(Strings.decode(""));
            Matcher m = p.matcher(source);
            source = m.replaceAll("").trim();
        }
        return source;
    }

}
