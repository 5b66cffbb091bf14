/*
 * Keeps one instance per process, built from the application context, registered on EventBus and
 * passed to its WebLoader as the tag, so it handles only its own page events. Until the object
 * arrives, requests queue in two parallel lists (the key at index i belongs to the callback at
 * index i), and only the first request starts the load. The result events arrive on the main
 * thread and answer the whole queue, with values or with one error. A successful parse keeps the
 * object for the rest of the instance's life, so later requests are answered at once. A failed one
 * leaves it null, so the next request loads again.
 */
package dorralin.pro.Widget.config;

import android.content.Context;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import dorralin.pro.Strings;
import dorralin.pro.webview.PageErrorEvent;
import dorralin.pro.webview.PageEvent;
import dorralin.pro.webview.WebLoader;

/**
 * The app's own remote switches (update, notice, ad flags, pushed subscriptions, banners, block lists ...): one JSON
 * object from the app's server, loaded once per run through WebLoader and saved on the device. request answers with
 * the value under a key once the object is there (callbacks wait until then); requestCached may answer from the copy
 * saved by an earlier run. Separate from ConfigManager, which serves the merged source configuration.
 */
public class WebCodeManager {
    private static final String CONFIG_URL = Strings.decode("");
    private static WebCodeManager instance;
    private final Context context;
    private final WebLoader loader;
    private JSONObject codes;
    private boolean loading;
    private final ArrayList<String> pendingKeys = new ArrayList<>();
    private final ArrayList<Callback> pendingCallbacks = new ArrayList<>();

    private WebCodeManager(Context context) {
        this.context = context;
        this.loader = new WebLoader(this, context);
        EventBus.getDefault().register(this);
    }

    public static WebCodeManager getInstance(Context context) {
        if (instance == null) {
            instance = new WebCodeManager(context.getApplicationContext());
        }
        return instance;
    }

    // Starts over: the switches are loaded again on the next request.
    public static void reset(Context context) {
        // Pending callbacks are dropped unanswered and the instance is forgotten, so the next
        // getInstance builds and registers a new one.
        if (instance != null) instance.unregister();
    }

    public void request(String key, Callback callback) {
        if (codes != null) {
            deliver(codes, key, callback);
            return;
        }
        pendingKeys.add(key);
        pendingCallbacks.add(callback);
        if (!loading) {
            loading = true;
            loader.load(0, CONFIG_URL, WebLoader.LoadMode.NET_RETURN_AND_SAVE_LOCAL, null, 0);
        }
    }

    public void requestCached(String key, boolean useCache, Callback callback) {
        if (codes == null && useCache) {
            String saved = WebLoader.load(context, CONFIG_URL);
            if (saved != null) {
                try {
                    // Answers from the saved copy without storing it in codes and without starting
                    // a load; an unreadable copy falls through to request.
                    deliver(new JSONObject(saved), key, callback);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        request(key, callback);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
        pendingKeys.clear();
        pendingCallbacks.clear();
        if (instance == this) instance = null;
    }

    private void deliver(JSONObject source, String key, Callback callback) {
        if (!source.has(key)) {
            callback.onError(Strings.decode("") + key);
            return;
        }
        try {
            // The callback's interface picks the getter: ObjectCallback and ArrayCallback get
            // those types, and any other callback gets a string, so numbers and booleans arrive as
            // text. A value of the wrong type raises JSONException and becomes onError.
            if (callback instanceof ObjectCallback) {
                callback.onSuccess(source.getJSONObject(key));
            } else if (callback instanceof ArrayCallback) {
                callback.onSuccess(source.getJSONArray(key));
            } else {
                callback.onSuccess(source.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onError(e.getMessage());
        }
    }

    private void answerPending(String error) {
        // Copied and cleared before answering, so a callback that calls request again (which
        // queues and may start a new load) does not change the lists during the loop.
        ArrayList<String> keys = new ArrayList<>(pendingKeys);
        ArrayList<Callback> callbacks = new ArrayList<>(pendingCallbacks);
        pendingKeys.clear();
        pendingCallbacks.clear();
        for (int i = 0; i < callbacks.size(); i++) {
            if (error == null) deliver(codes, keys.get(i), callbacks.get(i));
            else callbacks.get(i).onError(error);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetWebCodeSuccess(PageEvent event) {
        if (event.getTag() != this) return;
        // Cleared before parsing, so after a failure the next request can start a fresh load.
        loading = false;
        try {
            codes = new JSONObject(event.getContent());
            answerPending(null);
        } catch (JSONException e) {
            e.printStackTrace();
            answerPending(e.getMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetWebCodeFailure(PageErrorEvent event) {
        if (event.getTag() != this) return;
        loading = false;
        // String.valueOf turns a missing message into the text null instead of passing null on.
        answerPending(String.valueOf(event.getError().getMessage()));
    }
}
