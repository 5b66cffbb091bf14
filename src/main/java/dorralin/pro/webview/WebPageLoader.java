/*
 * Loads a URL in an AgentWeb WebView and reports the result to the default EventBus, tagged with
 * the caller's tag, requestCode and extra. Page HTML arrives through JsBridge.showSource and is
 * posted as a PageEvent; failures are posted as a PageErrorEvent. The constructor validates the
 * URL, builds an OkHttp client and requests a URL block list from WebCodeManager, then calls load
 * at once or after a delay. load cuts request options encoded in the URL (form or raw POST body,
 * extra headers) out of it and records the URL to intercept. PageClient filters every resource
 * request and re-issues the recorded one through OkHttp with those headers and body.
 */
package dorralin.pro.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.just.agentweb.WebViewClient;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.WebChromeClient;

import java.net.Proxy;
import java.util.Collections;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

import dorralin.pro.Strings;
import dorralin.pro.Utils.RequestHelper;
import dorralin.pro.Widget.config.ArrayCallback;
import dorralin.pro.Widget.config.WebCodeManager;
import dorralin.pro.colors.ColorTable;

public class WebPageLoader {

    private static final String URL_PREFIX = Strings.decode("");
    private String url;
    private int requestCode;
    private Activity activity;
    private com.just.agentweb.AgentWeb agentWeb;
    private WebView webView;
    /**
     * Parsed out of the URL in load and nulled after use in shouldInterceptRequest.
     */
    private String formData;
    private String rawBody;
    /**
     * True until the first main-frame error, which is left to AgentWeb's default handling instead
     * of being posted.
     */
    private boolean initialLoad = true;
    private OkHttpClient httpClient;
    /**
     * Set by the constructor or replaced in load; cleared after its first use in an intercepted
     * request.
     */
    private Map<String, String> extraHeaders;
    /**
     * Filled asynchronously by the WebCodeManager callback; until then, or if that request fails,
     * shouldBlock blocks nothing.
     */
    private JSONArray blockedUrls;
    private WebCodeManager remoteConfig;
    private Object tag;
    private Object extra;
    private boolean postMode;
    /**
     * The only URL re-fetched through OkHttp; null when load found neither a POST marker nor
     * headers, so no request matches.
     */
    private String interceptUrl;

    public WebPageLoader(Activity activity, Object tag, int requestCode, String url, Object extra , int delay) {
        this(activity, tag, requestCode, url, extra, null, delay);
    }

    // headers: sent with the page request (a source rule's extra headers)
    public WebPageLoader(Activity activity, Object tag, int requestCode, String url, Object extra, Map<String, String> headers) {
        // A delay of 0 makes the private constructor call load before returning.
        this(activity, tag, requestCode, url, extra, headers, 0);
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "AddJavascriptInterface"})
    private WebPageLoader(Activity activity, Object tag, int requestCode, String url, Object extra, Map<String, String> headers, int delay) {
        this.extraHeaders = headers;
        this.activity = activity;
        this.url = url;
        this.tag = tag;
        this.requestCode = requestCode;
        this.extra = extra;
        // A URL starting with neither decoded prefix is reported as an IllegalArgumentException,
        // and the loader stops: no client is built, no block list requested, and load never runs.
        if (!url.startsWith(Strings.decode(""))) {
            if (!url.startsWith(Strings.decode(""))) {
                postError(new IllegalArgumentException(Strings.decode("")));
                return;
            }
        }
        httpClient = new OkHttpClient.Builder().protocols(Collections.singletonList(Protocol.HTTP_1_1)).
                retryOnConnectionFailure(true).proxy(Proxy.NO_PROXY).
                connectTimeout(15, TimeUnit.SECONDS).build();
        remoteConfig = WebCodeManager.getInstance(activity.getBaseContext());
        // Asynchronous: the load below does not wait for the block list, so early requests can
        // pass unfiltered.
        remoteConfig.request(Strings.decode(""), new ArrayCallback() {
            @Override
            public void onError(String msg) {

            }

            @Override
            public void onSuccess(JSONArray data) {
                blockedUrls = data;
            }
        });
        // Zero runs load on the caller's thread; otherwise a daemon Timer waits delay milliseconds
        // and posts load through runOnUiThread, so the WebView is still built on the UI thread.
        if(delay == 0) {
            load();
        }else{
            Timer timer = new Timer(true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    activity.runOnUiThread(() -> load());
                }
            }, delay);
        }
    }

    public void load() {
        // Builds the WebView inside a new LinearLayout with PageClient and ChromeClient, takes the
        // indicator color from ColorTable.palettes[0][1], and sets other-page opening to DISALLOW.
        agentWeb = com.just.agentweb.AgentWeb.with(activity).setAgentWebParent(new LinearLayout(activity.getApplicationContext()),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)).useDefaultIndicator((Integer) ColorTable.palettes[0][1]).setWebViewClient(new PageClient())
                .setWebChromeClient(new ChromeClient()).setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW).createAgentWeb().ready().get();
        WebView webView = agentWeb.getWebCreator().getWebView();
        this.webView = webView;
        WebSettings settings = this.webView.getSettings();
        // JavaScript must be enabled for JsBridge to be callable, and media playback no longer
        // needs a user gesture.
        settings.setSupportMultipleWindows(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsBridge(), Strings.decode(""));

        // A marked URL means POST: optional segments holding a form body and a raw body are cut
        // out before the marker characters are dropped.
        if (this.url.startsWith(Strings.decode(""))) {
            if (this.url.matches(Strings.decode(""))) {
                Pattern pattern = Pattern.compile(Strings.decode(""));
                Matcher matcher = pattern.matcher(this.url);
                // Only the first match is used: replace removes every occurrence of group 1 from
                // the URL, while group 2 becomes the body.
                while (matcher.find()) {
                    String urlGroup = matcher.group(1);
                    String bodyGroup = matcher.group(2);
                    this.url = this.url.replace(urlGroup, "");
                    this.formData = bodyGroup;
                    break;
                }
            }
            if (this.url.matches(Strings.decode(""))) {
                Pattern pattern = Pattern.compile(Strings.decode(""));
                Matcher matcher = pattern.matcher(this.url);
                while (matcher.find()) {
                    String urlGroup = matcher.group(1);
                    String bodyGroup = matcher.group(2);
                    this.url = this.url.replace(urlGroup, "");
                    this.rawBody = bodyGroup;
                    break;
                }
            }
            // Drops the first five characters once the body segments are gone, and records the
            // result as the URL to intercept.
            this.url = this.url.substring(5);
            this.postMode = true;
            this.interceptUrl = this.url;
        } else {
            this.postMode = false;
        }
        //设置自定义请求头
        if (this.url.matches(Strings.decode(""))) {
            Pattern pattern = Pattern.compile(Strings.decode(""));
            Matcher matcher = pattern.matcher(this.url);
            while (matcher.find()) {
                String urlGroup = matcher.group(1);
                String bodyGroup = matcher.group(2);
                this.url = this.url.replace(urlGroup, "");
                this.extraHeaders = RequestHelper.loadHeaders(activity, this.url, bodyGroup);
                this.interceptUrl = this.url;
                break;
            }
        } else {
            RequestHelper.clearCookies(activity, url);
        }
        if (this.extraHeaders != null) {
            // Constructor headers alone also require interception, because loadUrl below is given
            // no headers.
            this.interceptUrl = this.url;
        }

        webView.loadUrl(this.url);
    }

    /**
     * Plain substring match, so an entry "ads" blocks any URL containing it; a malformed entry is
     * logged and ends the scan with false.
     */
    public boolean shouldBlock(String urlTest) {
        if (blockedUrls == null) {
            return false;
        }
        try {
            for (int i = 0; i < blockedUrls.length(); i++) {
                String block = blockedUrls.getString(i);
                if (urlTest.contains(block)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void destroy() {
        this.webView.destroy();
    }

    /**
     * Copies the loader's current URL, tag, requestCode and extra into the event before posting it
     * to the default EventBus.
     */
    public void postError(Exception e) {
        String message = Strings.decode("") +  this.url + " " + e;
        PageErrorEvent pageErrorEvent = new PageErrorEvent();
        pageErrorEvent.setError(e);
        pageErrorEvent.setUrl(this.url);
        pageErrorEvent.setTag(this.tag);
        pageErrorEvent.setCode(this.requestCode);
        pageErrorEvent.setExtra(this.extra);
        EventBus.getDefault().post(pageErrorEvent);
    }

    public void postSource(String source) {
        String message = Strings.decode("") + this.url;
        PageEvent pageEvent = new PageEvent();
        pageEvent.setContent(source);
        pageEvent.setUrl(this.url);
        pageEvent.setCode(this.requestCode);
        pageEvent.setTag(this.tag);
        pageEvent.setExtra(this.extra);
        EventBus.getDefault().post(pageEvent);
    }

    private final class JsBridge {

        /**
         * Page script calls this on a thread other than the UI thread, which is why the WebView is
         * destroyed through runOnUiThread after the text is posted.
         */
        @JavascriptInterface
        public void showSource(String html) {
            postSource(html);
            // 通过 UI 线程的 Handler 关闭 WebView
            activity.runOnUiThread(() -> destroyWebView());
        }

        private void destroyWebView() {
            // 销毁WebView释放资源
            WebPageLoader.this.destroy();
        }
    }


    class PageClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // After every finished page, cookies are saved for its URL before a decoded URL is
            // loaded into the same view.
            RequestHelper.saveCookies(activity, url);
            view.loadUrl(Strings.decode(""));
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Subresource errors are never reported; of main-frame errors, only the second and
            // later become PageErrorEvents.
            if (initialLoad) {
                if (request.isForMainFrame()) {
                    initialLoad = false;
                    super.onReceivedError(view, request, error);
                }
            } else {
                if (request.isForMainFrame()) {
                    postError(new Exception(Strings.decode("")));
                }
            }

        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Runs off the UI thread, which allows the synchronous OkHttp call below.
            String url = request.getUrl().toString();
            Strings.decode("");
            String message = Strings.decode("") + url;
            request.getRequestHeaders().remove(Strings.decode(""));
            // URLs outside the accepted forms get an empty response, and so do accepted ones
            // caught by the block list or RequestHelper's suffix test.
            if ((url.startsWith(Strings.decode("")) || url.equals(Strings.decode("")) || url.contains(Strings.decode("")))) {
                if (shouldBlock(url)) {
                    return new WebResourceResponse(null, null, null);
                }
                if (RequestHelper.endsWithSuffix(url)) {
                    return new WebResourceResponse(null, null, null);
                }
                if(url.equals(interceptUrl)) {
                    try {
                        Request.Builder newReq = new Request.Builder();
                        Map<String, String> headers = request.getRequestHeaders();
                        // extraHeaders win over WebView headers of the same name; because they are
                        // cleared afterwards, they apply only to the first interception.
                        if(extraHeaders != null) {
                            headers.putAll(extraHeaders);
                        }
                        for (Map.Entry<String, String> entry : headers.entrySet()) {
                            newReq.addHeader(entry.getKey(), entry.getValue());
                        }
                        headers.clear();
                        if(extraHeaders != null){
                            extraHeaders.clear();
                        }

                        Request pageRequest;
                        if (postMode) {
                            RequestBody requestBody = null;
                            // A raw body wins over form data when both exist; whichever is used is
                            // then nulled, and an empty form is posted once none is left.
                            if (rawBody != null) {
                                requestBody = RequestBody.create(rawBody, RequestHelper.MEDIA_TYPE);
                                rawBody = null;
                            }
                            if (formData != null && requestBody == null) {
                                FormBody.Builder builder = new FormBody.Builder();
                                RequestHelper.addFormFields(formData, builder);
                                requestBody = builder.build();
                                formData = null;
                            }
                            if (requestBody == null) {
                                requestBody = new FormBody.Builder().build();
                            }
                            pageRequest = newReq.url(url).post(requestBody).build();
                        } else {
                            pageRequest = newReq.url(url).get().build();
                        }
                        // Executes synchronously; a non-success status or any exception leaves the
                        // WebView to load the URL itself through super.
                        Response rp = httpClient.newCall(pageRequest).execute();
                        if (rp.isSuccessful()) {
                            // Cookies are recorded against the final request's URL, which can
                            // differ from url after redirects.
                            String cookies = rp.header(Strings.decode(""), null);
                            if (cookies != null) {
                                RequestHelper.addCookies(rp.request().url().toString(), cookies);
                            }
                            // Passes OkHttp's body stream to the WebView with a decoded MIME type
                            // and the response's encoding header, or a decoded default when that
                            // header is absent.
                            return new WebResourceResponse(Strings.decode(""),
                                    rp.header(Strings.decode(""), Strings.decode("")), rp.body().byteStream());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                return new WebResourceResponse(null, null, null);
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            // Accepted URLs go to AgentWeb's default handling; any other URL returns false, which
            // leaves the WebView to load it itself.
            if (url.startsWith(Strings.decode("")) || url.contains(Strings.decode("")) || url.equals(Strings.decode(""))) {
                return super.shouldOverrideUrlLoading(view, request);
            }
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Same rule for the older string-based callback.
            if (url.startsWith(Strings.decode("")) || url.contains(Strings.decode("")) || url.equals(Strings.decode(""))) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            return false;
        }
    }

    class ChromeClient extends WebChromeClient {

        /**
         * Confirms every alert at once and returns true, so no dialog appears and scripts that
         * alert keep running.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            result.confirm();
            return true;
        }
    }

}
