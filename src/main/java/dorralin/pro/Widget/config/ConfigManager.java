/*
 * Builds one merged configuration from locally stored defaults plus a set of remote sources, and
 * hands named sections to callers through callbacks. The constructor reads the stored document and
 * the source list, then starts one WebLoader request per source, and pendingRequests counts the
 * sources not yet finished. Success and failure events arrive on the main thread through EventBus,
 * and each finished source calls mergeAndDispatch, which merges only when the count reaches zero.
 * Before that point requestConfig queues callbacks in pendingCallbacks; afterwards it answers them
 * at once from mergedConfig.
 */
package dorralin.pro.Widget.config;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.text.TextUtils;
import dorralin.pro.APPAplication;
import dorralin.pro.Activity.SubscribeActivity;
import dorralin.pro.Strings;
import dorralin.pro.Utils.AssetUtil;
import dorralin.pro.Utils.NetworkUtil;
import dorralin.pro.Widget.config.ArrayCallback;
import dorralin.pro.Widget.config.Callback;
import dorralin.pro.Widget.config.ObjectCallback;
import dorralin.pro.Widget.config.ResponseParser;
import dorralin.pro.webview.PageErrorEvent;
import dorralin.pro.webview.PageEvent;
import dorralin.pro.webview.WebLoader;

public class ConfigManager {
    private Context context;
    /**
     * Parsed stored document, loaded once in loadConfigs; readLocalData picks its sections.
     */
    private JSONObject defaults;
    /**
     * Stays null until a merge succeeds or there are no sources; requestConfig uses null to decide
     * whether to queue.
     */
    private JSONObject mergedConfig;
    /**
     * Set when the stored status does not equal APPAplication.retryLimit; from then on every
     * requestConfig call fails at once.
     */
    private boolean needsSubscribe;
    /**
     * Source settings keyed by source name; each value holds the URL, an optional nested fallback,
     * the list of sections to take, and an include flag.
     */
    private JSONObject configs;
    /**
     * Sources still outstanding; set to the number of entries in configs and lowered once per
     * finished source.
     */
    private int pendingRequests;
    /**
     * Parsed responses by source name, stored only when their status matched.
     */
    private HashMap<String, String> responseCache;
    /**
     * Keyed by requested section name, so a later request for the same name replaces the earlier
     * callback.
     */
    private LinkedHashMap<String, Callback> pendingCallbacks;
    private WebLoader requester;
    private static ConfigManager instance = null;
    /**
     * Rows of section name and message; deliverResult joins the messages of every row whose name
     * matches a missing section.
     */
    private String[][] fallbackMessages = {
            {Strings.decode(""), Strings.decode("")},
            {Strings.decode(""), Strings.decode("")},
            {Strings.decode(""), Strings.decode("")},
            {Strings.decode(""), Strings.decode("")},
            {Strings.decode(""), Strings.decode("")},
            {Strings.decode(""), Strings.decode("")}
    };

    public ConfigManager(Context context) {
        this(context, false);
    }

    /**
     * Registers with EventBus before loadConfigs starts requests, because their answers come back
     * only as events to this instance.
     */
    public ConfigManager(Context context, boolean saveWhenFirst) {
        this.context = context;
        EventBus.getDefault().register(this);
        this.requester = new WebLoader(this, context);
        this.responseCache = new HashMap<>();
        this.pendingCallbacks = new LinkedHashMap<>();
        loadConfigs(saveWhenFirst);
    }

    /**
     * Lazily created; the context is used only on the first call, and later calls return the same
     * instance whatever context they pass.
     */
    public static ConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigManager(context);
        }
        return instance;
    }

    // Runs once every requested source has answered: merges the responses and serves the waiting callbacks.
    private void mergeAndDispatch() {
        String message;
        // Each finished source lowers the count, and only the call that brings it to zero goes on;
        // earlier calls return doing nothing.
        int i = this.pendingRequests - 1;
        this.pendingRequests = i;
        if (i == 0) {
            if (!this.responseCache.isEmpty()) {
                try {
                    // Accumulates the remote additions, one source at a time, in configs order.
                    JSONObject jSONObject = new JSONObject();
                    JSONObject readLocalData = readLocalData();
                    Iterator<String> keys = this.configs.keys();
                    while (keys.hasNext()) {
                        String next = keys.next();
                        // a source that failed has no response and was already reported
                        if (!this.responseCache.containsKey(next)) {
                            continue;
                        }
                        JSONObject jSONObject2 = new JSONObject(this.responseCache.get(next));
                        int optInt = jSONObject2.optInt(Strings.decode(""));
                        if (APPAplication.retryLimit == optInt) {
                            // The source's include flag defaults to true when absent.
                            if (this.configs.getJSONObject(next).optBoolean(Strings.decode(""), true)) {
                                // Keeps only the sections this source lists, removes entries
                                // already present locally, then adds the rest to the accumulator;
                                // because merges keep existing entries, an earlier source wins
                                // over a later one for the same object key.
                                jSONObject = JsonMerger.mergeConfigs(jSONObject, JsonMerger.diffSections(readLocalData, JsonMerger.pickKeys(jSONObject2, this.configs.getJSONObject(next).getJSONArray(Strings.decode("")))));
                            }
                        } else {
                            showToast(next + Strings.decode(""));
                        }
                    }
                    // Local data is passed first so local entries win over remote ones;
                    // filterSections then drops unknown sections and disabled entries.
                    this.mergedConfig = JsonMerger.filterSections(JsonMerger.mergeConfigs(readLocalData, jSONObject));
                    if (!this.pendingCallbacks.isEmpty()) {
                        for (Map.Entry<String, Callback> entry : this.pendingCallbacks.entrySet()) {
                            deliverResult(entry.getKey(), entry.getValue());
                        }
                    }
                    // Clearing both maps after dispatch keeps a later reload from serving stale
                    // callbacks or responses.
                    this.pendingCallbacks.clear();
                    this.responseCache.clear();
                    return;
                } catch (JSONException e2) {
                    e2.printStackTrace();
                    // A JSON error during the merge falls through, and its message is sent to
                    // every waiting callback.
                    message = e2.getMessage();
                }
            } else {
                // No source gave a usable response, so waiting callbacks get this failure text
                // instead of a merge.
                message = Strings.decode("");
            }
            notifyFailure(message);
        }
    }

    private void loadConfigs(boolean saveWhenFirst) {
        try {
            // Uses the stored document when present, otherwise the bundled asset.
            JSONObject jSONObject = new JSONObject(this.context.getSharedPreferences(Strings.decode(""), 0).getString(Strings.decode(""), AssetUtil.readAsset(this.context, Strings.decode(""))));
            this.defaults = jSONObject;
            // A missing status counts as 1.
            if (APPAplication.retryLimit != jSONObject.optInt(Strings.decode(""), 1)) {
                this.needsSubscribe = true;
                Toast.makeText(this.context, Strings.decode(""), 0).show();
                // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity;
                // configs stays null and pendingRequests stays zero on this path.
                this.context.startActivity(new Intent(this.context, SubscribeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            }
            JSONObject jSONObject2 = new JSONObject(this.context.getSharedPreferences(Strings.decode(""), 0).getString(Strings.decode(""), Strings.decode("")));
            this.configs = jSONObject2;
            // Each source must end in exactly one call to mergeAndDispatch, or the count never
            // reaches zero.
            this.pendingRequests = jSONObject2.length();
            WebLoader.LoadMode loadMode = saveWhenFirst ? WebLoader.LoadMode.LOCAL_RETURN_AND_NET_SAVE_WHEN_FIRST : WebLoader.LoadMode.LOCAL_RETURN_AND_NET_REFRESH;
            int i = this.pendingRequests;
            if (i == 0) {
                // With no sources, the merge is just the filtered local data, and callbacks are
                // answered directly.
                this.mergedConfig = JsonMerger.filterSections(readLocalData());
            } else {
                Iterator<String> keys = this.configs.keys();
                while (keys.hasNext()) {
                    String next = keys.next();
                    // The source name rides along as the event extra so the handlers know which
                    // source answered; a leading code of 0 marks a first attempt.
                    this.requester.load(0, this.configs.getJSONObject(next).getString(Strings.decode("")), loadMode, next, 0);
                }
            }
        } catch (JSONException e2) {
            // After an error here mergedConfig stays null with no requests outstanding, so
            // requestConfig queues and fails each callback at once.
            e2.printStackTrace();
        }
    }

    /**
     * When the section is present, the callback's type picks the value type: ObjectCallback gets
     * an object, ArrayCallback gets an array, and any other callback gets the string form. A type
     * mismatch throws JSONException and is reported through onError.
     */
    public void deliverResult(String str, Callback callback) {
        String message = Strings.decode("");
        if (!this.mergedConfig.has(str)) {
            for (String[] strArr : this.fallbackMessages) {
                if (strArr[0].equals(str)) {
                    message = message + strArr[1];
                }
            }
            callback.onError(message);
            return;
        }
        try {
            if (callback instanceof ObjectCallback) {
                callback.onSuccess(this.mergedConfig.getJSONObject(str));
            } else if (callback instanceof ArrayCallback) {
                callback.onSuccess(this.mergedConfig.getJSONArray(str));
            } else {
                callback.onSuccess(this.mergedConfig.getString(str));
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
            callback.onError(Strings.decode(""));
        }
    }

    /**
     * Takes the section list from a freshly read copy of the stored document but picks the values
     * from defaults; the picked sections are the same objects held by defaults, so merges that
     * write into them also change defaults.
     */
    public JSONObject readLocalData() throws JSONException {
        JSONArray jSONArray = new JSONObject(this.context.getSharedPreferences(Strings.decode(""), 0).getString(Strings.decode(""), AssetUtil.readAsset(this.context, Strings.decode("")))).getJSONObject(Strings.decode("")).getJSONArray(Strings.decode(""));
        JSONObject jSONObject = this.defaults;
        return JsonMerger.pickKeys(jSONObject, jSONArray);
    }

    /**
     * There are three cases: a blocked subscription fails at once, a pending merge queues the
     * callback, and a finished merge answers at once.
     */
    public void requestConfig(String str, Callback callback) {
        if (this.needsSubscribe) {
            callback.onError(Strings.decode(""));
        } else if (this.mergedConfig == null) {
            this.pendingCallbacks.put(str, callback);
            // every source has answered and the merge failed: no later merge will serve it
            if (this.pendingRequests == 0) {
                notifyFailure(Strings.decode(""));
            }
        } else {
            deliverResult(str, callback);
        }
    }

    /**
     * Unregistering stops this instance from receiving events for requests it already started.
     */
    public void release() {
        this.pendingCallbacks.clear();
        this.responseCache.clear();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Every queued callback gets the same message, and the queue is emptied so that none is
     * answered twice.
     */
    public void notifyFailure(String str) {
        if (!this.pendingCallbacks.isEmpty()) {
            for (Callback callback : this.pendingCallbacks.values()) {
                callback.onError(str);
            }
            this.pendingCallbacks.clear();
        }
    }

    /**
     * Replaces the shared instance with a fresh one that reloads everything; the old instance is
     * released first so its late events are ignored.
     */
    public void reset() {
        instance.release();
        instance = new ConfigManager(this.context);
    }

    public void reload(boolean saveWhenFirst) {
        instance.release();
        instance = new ConfigManager(this.context, saveWhenFirst);
    }

    /**
     * Shows messages only while a network is available.
     */
    public void showToast(String str) {
        if (NetworkUtil.isNetworkAvailable(this.context)) {
            Toast.makeText(this.context, str, Toast.LENGTH_SHORT).show();
        }
    }

    // After a failed first attempt, retries the source through its fallback address if one is configured.
    public boolean fetchWebCode(String str, int i) {
        // Only an event code of 0 is retried, and the retry is loaded with code 1, so each source
        // gets at most one fallback attempt. A true result means a new event will come, so callers
        // must not count the source as finished.
        if (i == 0) {
            try {
                // A missing nested fallback object throws, and that is treated the same as having
                // no fallback address.
                String optString = this.configs.getJSONObject(str).getJSONObject(Strings.decode("")).optString(Strings.decode(""));
                if (!TextUtils.isEmpty(optString)) {
                    this.requester.load(1, optString, str);
                    return true;
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetWebCodeFailure(PageErrorEvent pageErrorEvent) {
        // Events tagged for another loader owner are ignored.
        if (pageErrorEvent.getTag() != this) {
            return;
        }
        String str = (String) pageErrorEvent.getExtra();
        if (fetchWebCode(str, pageErrorEvent.getCode())) {
            return;
        }
        showToast(Strings.decode("") + str);
        // The source is now finished without a response.
        mergeAndDispatch();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetWebCodeSuccess(PageEvent pageEvent) {
        if (pageEvent.getTag() != this) {
            return;
        }
        String content = pageEvent.getContent();
        String str = (String) pageEvent.getExtra();
        String url = pageEvent.getUrl();
        try {
            String parseResponse = ResponseParser.parseResponse(content, url);
            String key = (String) pageEvent.getExtra();
            // An empty parse result, a status mismatch and a parse error all end the source
            // without caching; only the first two try the fallback first.
            if (TextUtils.isEmpty(parseResponse)) {
                if (fetchWebCode(key, pageEvent.getCode())) {
                    return;
                }
                showToast(key + Strings.decode(""));
            } else if (APPAplication.retryLimit == new JSONObject(parseResponse).optInt(Strings.decode(""))) {
                this.responseCache.put(str, parseResponse);
            } else {
                if (fetchWebCode(key, pageEvent.getCode())) {
                    return;
                }
                showToast(key + Strings.decode(""));
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        // Reached on every path that doesn't start a retry, including JSON errors, so the count
        // always drops.
        mergeAndDispatch();
    }
}
