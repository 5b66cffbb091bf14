/*
 * Drives an AgentWeb WebView through a queue of DownloadRequest objects, loading each page and
 * watching the requests the page makes so that a matching media URL can be reported to a
 * DownloadListener. The constructor builds the WebView and OkHttp client, starts a DownloadManager
 * on interceptQueue and fetches a block list and two JSON configs; when the config chain ends, by
 * success or error, startLoading launches RequestQueueThread. That thread takes one request each
 * time loadPending is set, arms a 15-second timeout and calls prepareLoad, which parses markers in
 * the page URL and hands loading to dispatchLoad and loadRequest on the UI thread. Page source
 * comes back from WebLoader as PageEvent objects over EventBus (code 4097 goes to
 * handleNativeLoad, 4098 to loadHtmlData). WebClientHandler.shouldInterceptRequest blocks,
 * fetches, queues or reports each request, and onSniffOut delivers the result and sets loadPending
 * again so the next request starts.
 */
package dorralin.pro.Widget.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.just.agentweb.WebViewClient;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.WebChromeClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.Proxy;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import dorralin.pro.APPAplication;
import dorralin.pro.Activity.PlayerActivity;
import dorralin.pro.R;
import dorralin.pro.Strings;
import dorralin.pro.Utils.JniUtil;
import dorralin.pro.Utils.RequestHelper;
import dorralin.pro.colors.ColorTable;
import dorralin.pro.Widget.config.ArrayCallback;
import dorralin.pro.Widget.config.ObjectCallback;
import dorralin.pro.Widget.config.WebCodeManager;
import dorralin.pro.Widget.config.ConfigManager;
import dorralin.pro.webview.PageErrorEvent;
import dorralin.pro.webview.PageEvent;
import dorralin.pro.webview.WebLoader;

public class WebPageLoader {

    private static final String tag = Strings.decode("");

    /**
     * Fetches page source in the background and answers through PageEvent objects whose tag is
     * this loader.
     */
    private WebLoader dispatcher;

    private com.just.agentweb.AgentWeb agentWeb;

    private RequestQueueThread queueThread;

    /**
     * Source of blockList, the URL substrings whose requests get an empty response.
     */
    private WebCodeManager keywordLoader;

    /**
     * Worker that consumes interceptQueue; started in the constructor and stopped in release.
     */
    private DownloadManager interceptWorker;

    /**
     * Set only by release; ends the RequestQueueThread loop and is exposed through isStopped.
     */
    private boolean stopped;

    private DownloadListener listener;

    /**
     * URL that shouldInterceptRequest fetches itself with OkHttp instead of letting WebView load
     * it; set by prepareLoad for POST or header-marked URLs and cleared after a successful fetch.
     */
    private String targetUrl;

    /**
     * Form fields for the next POST, taken from the page URL; consumed once and set back to null
     * in shouldInterceptRequest.
     */
    private String formParams;

    /**
     * Headers loaded by RequestHelper for a header-marked URL; cleared after they are applied to
     * the first matching intercepted request.
     */
    private Map<String, String> extraHeaders;

    /**
     * Extension reported for sniffed URLs; falls back to a fixed default in sniffFromRequest when
     * the request has none.
     */
    private String extension;

    /**
     * Regex from the current request; intercepted URLs matching it are neither sniffed nor queued.
     */
    private String ignorePattern;

    /**
     * Regex from the current request; an intercepted URL matching it is reported at once as the
     * result.
     */
    private String sniffPattern;

    /**
     * Pending requests, added by enqueue and taken one at a time by RequestQueueThread.
     */
    private LinkedBlockingQueue<DownloadRequest> requestQueue;

    /**
     * Intercepted URLs with their headers, handed to the DownloadManager worker for checking.
     */
    private LinkedBlockingQueue<RequestInfo> interceptQueue;

    /**
     * Raw POST body taken from the page URL; it takes precedence over formParams and is consumed
     * once.
     */
    private String postBody;

    /**
     * Config keyed by exact page URL; a hit in loadRequest gives the prefix to load directly.
     */
    private JSONObject urlConfig;

    private WebView webView;

    /**
     * Delays handing the page URL itself to interceptQueue by 1500 ms; cancelled when any other
     * request is intercepted first.
     */
    private Timer redirectTimer;

    private OkHttpClient httpClient;

    /**
     * Gate polled by RequestQueueThread: true means the next request may start. Set by
     * startLoading, onSniffOut and the timeout task, cleared when a request is taken.
     */
    private boolean loadPending;

    /**
     * Daemon timer that gives up on the current request after 15 seconds unless onSniffOut cancels
     * it first.
     */
    private Timer timeoutTimer;

    /**
     * Set once page content was loaded or a script injected; onPageFinished only calls
     * onDownloadStarted when it is true.
     */
    private boolean pageLoaded;

    /**
     * True while redirectTimer holds a scheduled enqueue of the page URL.
     */
    private boolean redirectPending;

    /**
     * Config whose entries each hold a domains array and a prefix; loadRequest matches the page
     * host against those domains.
     */
    private JSONObject hostRules;

    /**
     * Set when loadRequest loads a URL directly, so onPageFinished injects the script from
     * buildScript.
     */
    private boolean injectOnFinish;

    private Activity activity;

    private Context context;

    /**
     * Chosen by prepareLoad from the URL prefix; decides between POST and GET when targetUrl is
     * fetched.
     */
    private boolean isPost;

    private ConfigManager ruleLoader;

    /**
     * Request being processed; shouldInterceptRequest reads its header mode and page URL and
     * onSniffOut copies its metadata into the result.
     */
    private DownloadRequest currentRequest;

    /**
     * URL substrings checked by isBlocked; null until the keyword request succeeds, and then
     * nothing is blocked.
     */
    private JSONArray blockList;

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "AddJavascriptInterface"})
    public WebPageLoader(Activity activity, Context context, ViewGroup parentView, int position) {
        this.activity = activity;
        this.context = context;
        // Registered first so PageEvent, PageErrorEvent and DownloadResult posts reach this
        // instance; release unregisters it.
        EventBus.getDefault().register(this);
        // position indexes ColorTable.palettes to pick the progress indicator color, so it must be
        // a valid row index. Opening other pages is disallowed, which keeps navigation inside this
        // WebView.
        agentWeb = com.just.agentweb.AgentWeb.with(activity)
                .setAgentWebParent(parentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator((Integer) ColorTable.palettes[position][1])
                .setWebViewClient(new WebClientHandler())
                .setWebChromeClient(new ChromeClientHandler())
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)
                .createAgentWeb()
                .ready()
                .get();
        webView = agentWeb.getWebCreator().getWebView();
        WebSettings settings = webView.getSettings();
        // Multiple windows, autoplay without a user gesture and JavaScript are enabled so player
        // pages can run and request their media.
        settings.setSupportMultipleWindows(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptEnabled(true);
        requestQueue = new LinkedBlockingQueue<>();
        interceptQueue = new LinkedBlockingQueue<>();
        // HTTP/1.1 only, no proxy, retry on connection failure and a 15-second connect timeout;
        // used only for targetUrl fetches in shouldInterceptRequest.
        httpClient = new OkHttpClient.Builder().
                protocols(Collections.singletonList(Protocol.HTTP_1_1)).
                retryOnConnectionFailure(true).
                proxy(Proxy.NO_PROXY).
                connectTimeout(15, TimeUnit.SECONDS).
                build();
        interceptWorker = new DownloadManager(WebPageLoader.this, interceptQueue);
        interceptWorker.start();
        keywordLoader = WebCodeManager.getInstance(context);
        // Block-list failures are ignored, leaving blockList null so isBlocked lets everything
        // through.
        keywordLoader.request(Strings.decode(""), new ArrayCallback() {
            @Override
            public void onError(String message) {
            }

            @Override
            public void onSuccess(JSONArray array) {
                blockList = array;
            }
        });
        dispatcher = new WebLoader(WebPageLoader.this, context);
        ruleLoader = ConfigManager.getInstance(context.getApplicationContext());
        // hostRules is fetched first and urlConfig second; startLoading runs once at whichever
        // step ends the chain, so processing starts even when one or both configs are missing and
        // stay null.
        ruleLoader.requestConfig(Strings.decode(""), new ObjectCallback() {
            @Override
            public void onError(String message) {
                startLoading();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(JSONObject object) {
                hostRules = object;
                ruleLoader.requestConfig(Strings.decode(""), new ObjectCallback() {
                    @Override
                    public void onError(String message) {
                        startLoading();
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(JSONObject object) {
                        urlConfig = object;
                        startLoading();
                    }
                });
            }
        });
    }

    /**
     * Builds a string from a leading fragment followed by one segment per pair, with fixed
     * fragments around each key and value; an empty array yields only the leading fragment, and
     * two pairs give the leader plus two segments.
     */
    private String joinPairs(String[][] pairs) {
        StringBuilder builder = new StringBuilder();
        builder.append(Strings.decode(""));
        for (int i = 0; i < pairs.length; i++)
            builder.append(Strings.decode("") + pairs[i][0] + Strings.decode("") + pairs[i][1] + Strings.decode(""));
        return builder.toString();
    }

    /**
     * Finds a prefix for url and loads it. Inside PlayerActivity the lookup is skipped and url is
     * always treated as having no prefix. An exact urlConfig entry wins and its value is loaded
     * directly, decrypted with JniUtil when the entry's flag is set. Otherwise the host from group
     * 1 of the domain pattern is matched against the domains of each hostRules entry.
     */
    private void loadRequest(String url, final DownloadRequest request) throws JSONException {
        String encrypted = null;
        if (!(activity instanceof PlayerActivity)) {
            if (urlConfig != null && urlConfig.has(url)) {
                JSONObject entry = urlConfig.getJSONObject(url);
                boolean crypto = entry.optBoolean(Strings.decode(""), false);
                if (crypto)
                    encrypted = JniUtil.decrypt(APPAplication.appKey, entry.getString(Strings.decode("")));
                else
                    encrypted = entry.getString(Strings.decode(""));
            }
            if (encrypted != null) {
                webView.loadUrl(encrypted);
                return;
            }
            Pattern domainPattern = Pattern.compile(Strings.decode(""));
            Matcher domainMatcher = domainPattern.matcher(url);
            SharedPreferences datas = activity.getSharedPreferences(Strings.decode(""), Context.MODE_PRIVATE);
            String enabledHost = datas.getString(Strings.decode(""), null);
            if (!url.matches(Strings.decode("")) && hostRules != null && domainMatcher.find()) {
                String host = domainMatcher.group(1);
                Iterator<String> keys = hostRules.keys();
                while (keys.hasNext()) {
                    String entryKey = keys.next();
                    // After a prefix has been found, later entries are skipped unless their key
                    // equals the host saved in preferences, so that entry can override an earlier
                    // match.
                    if (encrypted != null && !entryKey.equals(enabledHost))
                        continue;
                    JSONObject entry = hostRules.getJSONObject(entryKey);
                    JSONArray domains = entry.getJSONArray(Strings.decode(""));
                    for (int i = 0; i < domains.length(); i++) {
                        if (domains.getString(i).equals(host)) {
                            boolean crypto = entry.optBoolean(Strings.decode(""), false);
                            if (crypto)
                                encrypted = JniUtil.decrypt(APPAplication.appKey, entry.getString(Strings.decode("")));
                            else
                                encrypted = entry.getString(Strings.decode(""));
                            // Leaves only the domains loop; the outer loop keeps going under the
                            // rule above.
                            break;
                        }
                    }
                }
            }
        }
        // No prefix: URLs the source-rewriting path handles go to WebLoader with code 4098 and
        // come back in loadHtmlData; other URLs load directly and get a script injected when the
        // page finishes.
        if (encrypted == null && !url.matches(Strings.decode(""))) {
            if (url.contains(Strings.decode(""))) {
                url = url.replace(Strings.decode(""), Strings.decode(""))
                        .replace(Strings.decode(""), Strings.decode(""));
            }
            if (!url.matches(Strings.decode("")) && isNavigable(url)) {
                dispatcher.load(4098, url);
            } else {
                injectOnFinish = true;
                webView.loadUrl(url);
            }
            return;
        }
        // The prefix is joined directly before the page URL, so prefix "P" and url "U" give "PU".
        // That address serves as the base URL and is embedded in a generated page whose title part
        // is the request title, a space and the episode.
        String baseUrl = encrypted != null ? encrypted + url : url;
        String prefix = Strings.decode("");
        String headerStart = Strings.decode("");
        String titlePart = Strings.decode("") + request.getTitle() + " " + request.getEpisode() + Strings.decode("");
        String headerMiddle = Strings.decode("");
        String headerEnd = Strings.decode("");
        String bodyStart = Strings.decode("");
        String framePart = Strings.decode("") + baseUrl + Strings.decode("");
        String bodyEnd = Strings.decode("");
        String suffix = Strings.decode("");
        webView.loadDataWithBaseURL(baseUrl, prefix + headerStart + titlePart + headerMiddle + headerEnd + bodyStart + framePart + bodyEnd + suffix,
                Strings.decode(""), Strings.decode(""), null);
    }

    /**
     * 解析页面地址
     */
    private void prepareLoad(String pageUrl, final DownloadRequest request) {
        if (pageUrl.startsWith(Strings.decode(""))) {
            if (pageUrl.matches(Strings.decode(""))) {
                Pattern pattern = Pattern.compile(Strings.decode(""));
                Matcher matcher = pattern.matcher(pageUrl);
                if (matcher.find()) {
                    pageUrl = pageUrl.replace(matcher.group(1), "");
                    formParams = matcher.group(2);
                }
            }
            if (pageUrl.matches(Strings.decode(""))) {
                Pattern pattern = Pattern.compile(Strings.decode(""));
                Matcher matcher = pattern.matcher(pageUrl);
                if (matcher.find()) {
                    pageUrl = pageUrl.replace(matcher.group(1), "");
                    postBody = matcher.group(2);
                }
            }
            pageUrl = pageUrl.substring(5);
            targetUrl = pageUrl;
            isPost = true;
        } else {
            isPost = false;
        }
        // A header marker is cut out the same way and its parameters become extraHeaders for
        // targetUrl; URLs without it get their cookies cleared instead.
        if (pageUrl.matches(Strings.decode(""))) {
            Pattern pattern = Pattern.compile(Strings.decode(""));
            Matcher matcher = pattern.matcher(pageUrl);
            if (matcher.find()) {
                pageUrl = pageUrl.replace(matcher.group(1), "");
                String params = matcher.group(2);
                this.extraHeaders = RequestHelper.loadHeaders(activity, pageUrl, params);
                this.targetUrl = pageUrl;
            }
        } else RequestHelper.clearCookies(context, pageUrl);
        currentRequest = request;
        ignorePattern = request.getIgnorePattern();
        sniffPattern = request.getSniffPattern();
        extension = request.getExtension();
        final String validUrl = pageUrl;
        // WebView methods must be called on the UI thread, so the load is posted there with the
        // cleaned URL.
        activity.runOnUiThread(() -> dispatchLoad(validUrl, request));
    }

    private void dispatchLoad(String url, DownloadRequest request) {
        // URLs containing both fragments are fetched through WebLoader with code 4097, carrying
        // the request as extra data for handleNativeLoad.
        if (url.contains(Strings.decode("")) && url.contains(Strings.decode(""))) {
            dispatcher.load(4097, url, request);
            return;
        }
        try {
            loadRequest(url, request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the script injected after a direct load; the first matching URL substring wins, so
     * branch order matters. Returns null when none match, and onPageFinished then injects nothing.
     */
    public String buildScript(String url) {
        if (url.contains(Strings.decode(""))) {
            return joinPairs(new String[][]{{Strings.decode(""), Strings.decode("")}});
        } else if (url.contains(Strings.decode(""))) {
            return joinPairs(new String[][]{{Strings.decode(""), Strings.decode("")},
                    {Strings.decode(""), Strings.decode("")},
                    {Strings.decode(""), Strings.decode("")}
            });
        } else if (url.contains(Strings.decode(""))) {
            return joinPairs(new String[][]{{Strings.decode(""), Strings.decode("")}});
        } else if (url.contains(Strings.decode(""))) {
            return joinPairs(new String[][]{{Strings.decode(""), Strings.decode("")}});
        } else if (url.contains(Strings.decode(""))) {
            return joinPairs(new String[][]{{Strings.decode(""), Strings.decode("")}});
        } else if (url.contains(Strings.decode(""))) {
            return joinPairs(new String[][]{{Strings.decode(""), Strings.decode("")},
                    {Strings.decode(""), Strings.decode("")}
            });
        } else if (url.contains(Strings.decode("")) || url.contains(Strings.decode(""))) {
            return joinPairs(new String[][]{{Strings.decode(""), Strings.decode("")}});
        } else if (url.contains(Strings.decode(""))) {
            return joinPairs(new String[][]{{Strings.decode(""), Strings.decode("")}});
        } else
            return null;
    }

    /**
     * Counts only queued requests; the one in progress has already been taken off the queue.
     */
    public int getPendingCount() {
        return requestQueue.size();
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Plain substring match against each block-list entry. A JSONException stops the scan and the
     * URL counts as not blocked.
     */
    public boolean isBlocked(String url) {
        if (blockList == null) {
            return false;
        }
        try {
            for (int i = 0; i < blockList.length(); i++) {
                if (url.contains(blockList.getString(i)))
                    return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Each call starts a new RequestQueueThread; loadPending is set first so that thread starts
     * the first request at once.
     */
    public void startLoading() {
        loadPending = true;
        queueThread = new RequestQueueThread();
        queueThread.start();
    }

    /**
     * Handles code 4097 events. When the fetched content contains the marker, the URL between the
     * marker and the next terminator is loaded through loadRequest; otherwise the event's own URL
     * is. Empty content triggers the same WebLoader fetch again.
     */
    public void handleNativeLoad(final PageEvent pageEvent) throws JSONException {
        final String content = pageEvent.getContent();
        if (!content.equals("")) {
            String marker = Strings.decode("");
            String url;
            if (content.contains(marker)) {
                int start = content.indexOf(marker) + marker.length();
                int end = content.indexOf(Strings.decode(""), start);
                url = content.substring(start, end);
            } else url = pageEvent.getUrl();
            loadRequest(url, (DownloadRequest) pageEvent.getExtra());
        } else {
            dispatcher.load(4097, pageEvent.getUrl());
        }
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void enqueue(DownloadRequest request) {
        requestQueue.add(request);
    }

    /**
     * Handles code 4098 events. Each URL-matched branch takes an id from the URL or from the page
     * content (start offset is the marker's index plus a fixed count), builds a small page from
     * fixed fragments around it and loads it. Pages matching none of them are cleaned with Jsoup
     * and loaded with their own URL as base.
     */
    public void loadHtmlData(final PageEvent pageEvent) {
        final String content = pageEvent.getContent();
        String url = pageEvent.getUrl();
        if (!content.equals("")) {
            // Setting this lets onPageFinished report onDownloadStarted for the generated or
            // cleaned page.
            pageLoaded = true;
            if (url != null && url.contains(Strings.decode("")) && url.indexOf(Strings.decode("")) != -1) {
                String id = url.substring(url.indexOf(Strings.decode("")) + 3, url.indexOf(Strings.decode(""))).replace(Strings.decode(""), "");
                String script = Strings.decode("") + id;
                String text = Strings.decode("");
                String head = Strings.decode("");
                String html = Strings.decode("") + id + Strings.decode("");
                String requirement = Strings.decode("");
                webView.loadData(text + head + html + requirement, Strings.decode(""), Strings.decode(""));
                return;
            }
            if (url != null && url.contains(Strings.decode("")) && url.indexOf(Strings.decode("")) != -1) {
                String id = url.substring(url.lastIndexOf(Strings.decode("")) + 1, url.indexOf(Strings.decode("")));
                String script = Strings.decode("") + id;
                String text = Strings.decode("");
                String head = Strings.decode("");
                String html = Strings.decode("") + id + Strings.decode("");
                String requirement = Strings.decode("");
                webView.loadData(text + head + html + requirement, Strings.decode(""), Strings.decode(""));
                return;
            }
            if (url != null && !content.equals("") && url.contains(Strings.decode(""))) {
                String id;
                if (url.contains(Strings.decode(""))) {
                    String prefixedUrl = Strings.decode("") + url;
                    id = url.substring(url.indexOf(Strings.decode("")), url.indexOf(Strings.decode("")));
                } else {
                    int start = content.indexOf(Strings.decode("")) + 7;
                    id = Strings.decode("") + content.substring(start, content.indexOf(Strings.decode(""), start));
                }
                String script = Strings.decode("") + id;
                String text = Strings.decode("");
                String head = Strings.decode("");
                String html = Strings.decode("") + id + Strings.decode("");
                String requirement = Strings.decode("");
                webView.loadData(text + head + html + requirement, Strings.decode(""), Strings.decode(""));
                return;
            }
            if (url != null && !content.equals("") && url.contains(Strings.decode(""))) {
                int start = content.indexOf(Strings.decode("")) + 4;
                String id = content.substring(start, content.indexOf(Strings.decode(""), start)).replaceAll(Strings.decode(""), "");
                String script = Strings.decode("") + id;
                String text = Strings.decode("");
                String head = Strings.decode("");
                String html = Strings.decode("") + id + Strings.decode("");
                String requirement = Strings.decode("");
                webView.loadData(text + head + html + requirement, Strings.decode(""), Strings.decode(""));
                return;
            }
            if (url != null && !content.equals("") && url.contains(Strings.decode(""))) {
                int position = content.indexOf(Strings.decode(""));
                String id = content.substring(position + 6, content.indexOf(Strings.decode(""), position));
                String script = Strings.decode("") + id;
                String text = Strings.decode("");
                String head = Strings.decode("");
                String html = Strings.decode("") + id + Strings.decode("");
                String requirement = Strings.decode("");
                webView.loadData(text + head + html + requirement, Strings.decode(""), Strings.decode(""));
                return;
            }
            if (url != null && url.contains(Strings.decode(""))) {
                String id = url.substring(url.lastIndexOf(Strings.decode("")) + 1, url.indexOf(Strings.decode("")));
                String script = Strings.decode("") + id;
                String text = Strings.decode("");
                String head = Strings.decode("");
                String html = Strings.decode("") + id + Strings.decode("");
                String requirement = Strings.decode("");
                webView.loadData(text + head + html + requirement, Strings.decode(""), Strings.decode(""));
                return;
            }
            // URLs lacking both substrings are only loaded when they contain a third; otherwise
            // nothing is loaded and the request waits for the timeout.
            if (!url.contains(Strings.decode("")) && !url.contains(Strings.decode(""))) {
                if (url.contains(Strings.decode(""))) {
                    Document document = Jsoup.parse(content);
                    // getElementById returns null when the element is absent, so the
                    // NullPointerException is caught; it also skips the class removals that follow
                    // it.
                    try {
                        document.getElementsByTag(Strings.decode("")).remove();
                        document.getElementById(Strings.decode("")).remove();
                        document.getElementsByClass(Strings.decode("")).remove();
                        document.getElementsByClass(Strings.decode("")).remove();
                        document.getElementsByClass(Strings.decode("")).remove();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    String data = document.toString();

                    // The page URL is both base and history URL, so relative links in the cleaned
                    // page resolve against the original site.
                    webView.loadDataWithBaseURL(url, data, Strings.decode(""), Strings.decode(""), url);

                }
                return;
            }

            Document document = Jsoup.parse(content);
            try {
                document.getElementById(Strings.decode("")).remove();
                document.getElementsByClass(Strings.decode("")).remove();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            String data = document.toString();
            webView.loadDataWithBaseURL(url, data, Strings.decode(""), Strings.decode(""), url);
            return;
        }
        // Empty content: the same source fetch is requested again.
        dispatcher.load(4098, url);
    }

    /**
     * Cancelling the timeout first keeps its task from reporting after shutdown. Interrupting the
     * queue thread wakes it from take or sleep; it catches the interruption and leaves its loop
     * because stopped is already true.
     */
    public void release() {
        httpClient.cache();
        if (timeoutTimer != null)
            timeoutTimer.cancel();
        stopped = true;
        agentWeb.destroy();
        if (interceptWorker != null) {
            interceptWorker.stopWorkers();
        }
        if (queueThread != null && !queueThread.isInterrupted()) {
            queueThread.interrupt();
        }
        // Unregistering stops later events from reaching the destroyed WebView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * True when the URL contains any of the listed substrings; loadRequest uses it to route such
     * URLs through WebLoader and loadHtmlData instead of loading them directly.
     */
    public boolean isNavigable(String url) {
        if (url.contains(Strings.decode("")) || url.contains(Strings.decode(""))) {
            return true;
        } else if (url.contains(Strings.decode(""))) {
            return true;
        } else if (url.contains(Strings.decode(""))) {
            return true;
        } else if (url.contains(Strings.decode(""))) {
            return true;
        } else if (url.contains(Strings.decode(""))) {
            return true;
        } else if (url.contains(Strings.decode(""))) {
            return true;
        } else if (url.contains(Strings.decode(""))) {
            return true;
        } else return url.contains(Strings.decode(""));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetWebCodeFailure(PageErrorEvent pageErrorEvent) {
        pageErrorEvent.getError().getMessage();
    }

    /**
     * EventBus posts every PageEvent to every subscriber, so events tagged for another loader are
     * ignored. MAIN thread mode keeps the WebView calls below on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetWebCodeSuccess(PageEvent event) {
        if (event.getTag() != this) {
            return;
        }
        int code = event.getCode();
        switch (code) {
            case 4097:
                try {
                    handleNativeLoad(event);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 4098:
                loadHtmlData(event);
                break;
        }
    }

    /**
     * Accepts results only from this loader. Cancelling the timeout keeps the request from also
     * being reported as timed out.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSniffOut(DownloadResult downloadResult) {
        if (downloadResult.getSource() != this)
            return;
        if (timeoutTimer != null)
            timeoutTimer.cancel();
        Map<String, String> headers = downloadResult.getHeaders();
        headers.remove(Strings.decode(""));
        headers.remove(Strings.decode(""));
        // Merges the current request's metadata with the sniffed URL, MIME type, extension and
        // trimmed headers.
        FetchResult result = new FetchResult(currentRequest.getTitle(), currentRequest.getSource(), currentRequest.getEpisode(), currentRequest.getPageUrl(), downloadResult.getMimeType(), downloadResult.getExtension(), downloadResult.getUrl(), headers, currentRequest.getPayload());
        if (downloadResult.getResponse() != null)
            result.setResponse(downloadResult.getResponse());
        // Navigates the WebView to a fixed URL before reporting; onPageFinished returns early for
        // its own fixed URL.
        webView.loadUrl(Strings.decode(""));
        if (listener != null)
            listener.onResult(result);
        // Releases RequestQueueThread to take the next request.
        loadPending = true;
    }

    /**
     * Confirms every JavaScript alert without showing a dialog, so page scripts go on running.
     */
    class ChromeClientHandler extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            result.confirm();
            return true;
        }
    }

    class WebClientHandler extends WebViewClient {

        /**
         * Saves cookies and runs a fixed script on each finished page. After a direct load it also
         * injects the URL-specific script, then tells the listener the download has started once
         * pageLoaded is set.
         */
        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);

            if (url.equals(Strings.decode(""))) {
                return;
            }
            RequestHelper.saveCookies(activity, url);
            String deobfCode = Strings.decode("");

            webView.loadUrl(deobfCode);
            if (injectOnFinish) {
                String js = buildScript(url);
                if (js != null) {
                    pageLoaded = true;
                    webView.loadUrl(js);
                }
            }
            if (pageLoaded && listener != null) {
                activity.runOnUiThread(this::notifyReady);
            }
        }

        private void notifyReady() {
            listener.onDownloadStarted();
        }

        /**
         * Only main-frame errors reach the default handling; failing subresources are ignored.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (request.isForMainFrame())
                super.onReceivedError(view, request, error);
        }

        /**
         * Runs off the UI thread for every request, which allows the blocking OkHttp call.
         * Requests failing the scheme test or matching the block list get an empty response.
         * targetUrl is fetched here with the prepared method, body and headers. Every other URL is
         * either reported as the result, answered with a placeholder image or handed to the
         * DownloadManager queue.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, final WebResourceRequest request) {
            String url = request.getUrl().toString();
            Strings.decode("");
            String prefixedUrl = Strings.decode("") + url;
            request.getRequestHeaders().remove(Strings.decode(""));
            if (!url.startsWith(Strings.decode("")) && !url.equals(Strings.decode("")) && !url.contains(Strings.decode(""))) {
                return new WebResourceResponse(null, null, null);
            }
            if (isBlocked(url)) {
                return new WebResourceResponse(null, null, null);
            }
            if (url.equals(targetUrl)) {
                try {
                    Request.Builder builder = new Request.Builder();
                    Map<String, String> headers;
                    // In replace mode only extraHeaders are sent and the WebView's own headers are
                    // dropped; otherwise extraHeaders are merged over the WebView's headers.
                    if (currentRequest.isReplaceHeaders()) {
                        if (extraHeaders != null) {
                            for (Map.Entry<String, String> entry : extraHeaders.entrySet())
                                builder.addHeader(entry.getKey(), entry.getValue());
                            extraHeaders.clear();
                        }
                    } else {
                        headers = request.getRequestHeaders();
                        if (extraHeaders != null) {
                            headers.putAll(extraHeaders);
                            extraHeaders.clear();
                        }
                        for (Map.Entry<String, String> entry : headers.entrySet())
                            builder.addHeader(entry.getKey(), entry.getValue());
                        headers.clear();
                    }
                    Request okRequest;
                    // Body precedence is the raw postBody, then formParams, then an empty form;
                    // each source is set to null after use so only the first matching request
                    // carries it.
                    if (isPost) {
                        RequestBody body = null;
                        if (postBody != null) {
                            body = RequestBody.create(postBody, RequestHelper.MEDIA_TYPE);
                            postBody = null;
                        }
                        if (formParams != null && body == null) {
                            FormBody.Builder bodyBuilder = new FormBody.Builder();
                            RequestHelper.addFormFields(formParams, bodyBuilder);
                            body = bodyBuilder.build();
                            formParams = null;
                        }
                        if (body == null)
                            body = new FormBody.Builder().build();
                        okRequest = builder.url(url).post(body).build();
                    } else
                        okRequest = builder.url(url).get().build();
                    Response response = httpClient.newCall(okRequest).execute();
                    // An unsuccessful response or any exception falls through to the normal
                    // handling below.
                    if (response.isSuccessful()) {
                        String cookies = response.header(Strings.decode(""), null);
                        if (cookies != null)
                            RequestHelper.addCookies(response.request().url().toString(), cookies);
                        // Cleared so later requests for the same URL go through WebView.
                        targetUrl = null;
                        MediaType mediaType = response.body().contentType();
                        String mimeType;
                        if (mediaType == null) {
                            mimeType = Strings.decode("");
                        } else {
                            mimeType = mediaType.toString();
                            // The media type is cut at the first separator so only the bare type
                            // reaches WebResourceResponse.
                            int separator = mimeType.indexOf(Strings.decode(""));
                            if (separator != -1)
                                mimeType = mimeType.substring(0, separator);
                        }
                        return new WebResourceResponse(mimeType, response.header(Strings.decode(""), Strings.decode("")), response.body().byteStream());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A request for the page URL itself is handed to interceptQueue only if no other
            // request arrives within 1500 ms; any other request cancels the pending enqueue.
            if (url.equals(currentRequest.getPageUrl()) || url.equals(targetUrl)) {
                redirectTimer = new Timer();
                redirectTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        interceptQueue.add(new RequestInfo(url, request.getRequestHeaders()));
                    }
                }, 1500);
                redirectPending = true;
            } else {
                if (redirectPending) {
                    redirectTimer.cancel();
                    redirectPending = false;
                }
                if (ignorePattern == null || !url.matches(ignorePattern)) {
                    if (sniffPattern != null && url.matches(sniffPattern)) {
                        // Reported on the UI thread, and the empty response keeps WebView from
                        // loading the media itself.
                        activity.runOnUiThread(() -> sniffFromRequest(url, request));
                        return new WebResourceResponse(null, null, null);
                    }

                    // URLs with a listed suffix get the placeholder image instead of their
                    // content.
                    if (RequestHelper.endsWithSuffix(url)) {
                        InputStream dataStream = createPlaceholderStream();
                        WebResourceResponse placeholderResponse = new WebResourceResponse(Strings.decode(""), Strings.decode(""), dataStream);
                        return placeholderResponse;
                    }

                    if (!url.contains(Strings.decode("")) && !url.matches(Strings.decode(""))) {
                        interceptQueue.add(new RequestInfo(url, request.getRequestHeaders()));
                    }
                }
            }
            return super.shouldInterceptRequest(view, request);
        }

        /**
         * Decodes the drawable and re-encodes it as PNG into memory; PNG is lossless, so the
         * quality value of 100 has no effect.
         */
        private InputStream createPlaceholderStream() {
            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.img_webview);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            byte[] imageBytes = outputStream.toByteArray();
            return new ByteArrayInputStream(imageBytes);
        }


        /**
         * Builds a result with an empty MIME type and the request's headers and passes it straight
         * to onSniffOut, without going through EventBus.
         */
        private void sniffFromRequest(final String url, final WebResourceRequest request) {
            DownloadResult result = new DownloadResult(WebPageLoader.this, "", extension == null ? Strings.decode("") : extension, url, request.getRequestHeaders());
            onSniffOut(result);
        }

        /**
         * URLs meeting the test get the superclass handling; all others return false so WebView
         * loads them in place. The String overload below applies the same rule for the older
         * callback.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if (url.startsWith(Strings.decode("")) || url.contains(Strings.decode("")) || url.equals(Strings.decode("")))
                return super.shouldOverrideUrlLoading(view, request);
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith(Strings.decode("")) || url.contains(Strings.decode("")) || url.equals(Strings.decode("")))
                return super.shouldOverrideUrlLoading(view, url);
            return false;
        }
    }

    /**
     * Polls loadPending in a loop; each time it is set, the thread clears it, waits for a request,
     * sleeps that request's delay and then starts the request.
     */
    class RequestQueueThread extends Thread {
        @Override
        public void run() {
            while (!stopped) {
                if (loadPending) {
                    loadPending = false;
                    try {
                        DownloadRequest request = requestQueue.take();
                        Thread.sleep(request.getDelay());
                        if (timeoutTimer != null)
                            timeoutTimer.cancel();
                        // A new daemon timer is created for each request. After 15 seconds it
                        // reports the prefix plus the current episode through onUrl and sets
                        // loadPending so the queue moves on.
                        timeoutTimer = new Timer(true);
                        timeoutTimer.schedule(new TimerTask() {
                            private void notifyUrl(String msg) {
                                listener.onUrl(msg);
                            }

                            @Override
                            public void run() {
                                if (listener != null) {
                                    String prefix = Strings.decode("");
                                    String message = currentRequest != null ? prefix + currentRequest.getEpisode() : prefix;
                                    activity.runOnUiThread(() -> notifyUrl(message));
                                }
                                loadPending = true;
                            }
                        }, 15000);
                        // The timeout is armed before prepareLoad, so it covers URL parsing, the
                        // WebLoader fetch and the page load.
                        prepareLoad(request.getPageUrl(), request);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
