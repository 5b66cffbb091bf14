/*
 * Builds an AgentWeb WebView inside a freshly created LinearLayout, loads a fixed start page and
 * saves the cookies the WebView holds for the finished page into app-private SharedPreferences,
 * then destroys the WebView. Construction starts the load at once. While loading, requests whose
 * URL RequestHelper.endsWithSuffix accepts get an empty response, and two specific URLs are
 * fetched with OkHttp instead so a cookie header from the response can be handed to
 * RequestHelper.addCookies. JavaScript alerts are confirmed automatically.
 */
package dorralin.pro.Widget.web;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;

import java.net.Proxy;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import dorralin.pro.Strings;
import dorralin.pro.Utils.RequestHelper;
import dorralin.pro.colors.ColorTable;

public class CookieWebPage {

    private static final String tag = Strings.decode("");
    private AgentWeb agentWeb;
    private WebView webView;
    private Activity activity;
    private OkHttpClient httpClient;

    public CookieWebPage(Activity activity) {
        this.activity = activity;
        // Used only for the two intercepted URLs: HTTP/1.1, no proxy, 15-second connect timeout.
        this.httpClient = new OkHttpClient.Builder()
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .retryOnConnectionFailure(true)
                .proxy(Proxy.NO_PROXY)
                .connectTimeout(15, TimeUnit.SECONDS)
                .build();

        setupWebView();
    }

    public void setupWebView() {
        // The indicator colour comes from the first palette entry and must be an Integer, or the
        // cast throws ClassCastException; opening other pages is set to DISALLOW.
        agentWeb = AgentWeb.with(activity)
                .setAgentWebParent(new LinearLayout(activity.getApplicationContext()),
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator((Integer) ColorTable.palettes[0][1])
                .setWebViewClient(new CookieWebClient())
                .setWebChromeClient(new ChromeClient())
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)
                .createAgentWeb()
                .ready()
                .get();
        webView = agentWeb.getWebCreator()
                .getWebView();
        webView.getSettings().setSupportMultipleWindows(true);

        String url = Strings.decode("");
        webView.loadUrl(url);
    }

    /**
     * After destroy the WebView must not be used again; setupWebView has to run again before
     * anything else can be loaded.
     */
    public void destroyWebView() {
        webView.destroy();
    }
    class ChromeClient extends WebChromeClient {

        /**
         * Confirms every alert at once and returns true, so no dialog is shown and the page's
         * script carries on.
         */
        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
            jsResult.confirm();
            return true;
        }
    }
    class CookieWebClient extends WebViewClient {

        private void destroyView() {
            destroyWebView();

        }

        private void showErrorAndDestroy() {
            Toast.makeText(activity.getBaseContext(), Strings.decode(""), Toast.LENGTH_SHORT).show();
            destroyWebView();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // When this one page finishes, the client moves on to a second URL and saves nothing
            // yet; the cookie is saved when a later page finishes.
            if (url.equals(Strings.decode(""))) {
                webView.loadUrl(Strings.decode(""));
                return;
            }
            String pattern = Strings.decode("");
            String replacement = Strings.decode("");
            // the cookie is stored under the leading part of the URL
            int st = url.indexOf(pattern) + 2;
            // With the pattern found at index 5, st is 7 and the key runs from the start of the
            // URL up to the first end marker at or after index 7; with no pattern st is 1, and
            // with no end marker the key is the whole URL.
            int end = url.indexOf(replacement, st);
            if (end == -1)
                end = url.length();
            String key = url.substring(0, end);

            // getCookie returns null when the WebView holds no cookies for the URL, and putString
            // with a null value removes the key.
            String cookie = CookieManager.getInstance().getCookie(url);
            SharedPreferences p = activity.getSharedPreferences(Strings.decode(""), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = p.edit();
            editor.putString(key, cookie);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply();

            // Called from the UI thread, runOnUiThread runs the action immediately, so the WebView
            // is destroyed inside this callback.
            activity.runOnUiThread(() -> destroyView());
        }

        /**
         * This callback fires for subresources too; only errors on these two URLs show a short
         * toast and destroy the WebView, and all others are ignored.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            String url = request.getUrl().toString();
            if (url.equals(Strings.decode(""))
                    || url.equals(Strings.decode(""))) {
                activity.runOnUiThread(() -> {
                    showErrorAndDestroy();
                });
            }

        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            Strings.decode("");

            String message = Strings.decode("") + url;

            // A WebResourceResponse with null MIME type, encoding and data gives the page an empty
            // response for these URLs.
            if (RequestHelper.endsWithSuffix(url)) {
                return new WebResourceResponse(null, null, null);
            }

            if (url.equals(Strings.decode(""))
                    || url.equals(Strings.decode(""))) {
                try {
                    Request.Builder builder = new Request.Builder().url(url);
                    // Only these two fixed headers are sent; the WebView's own request headers and
                    // cookies are not copied.
                    builder.addHeader(Strings.decode(""), Strings.decode(""));
                    builder.addHeader(Strings.decode(""),
                            Strings.decode(""));

                    Response res = httpClient.newCall(builder.get().build()).execute();
                    if (res.isSuccessful()) {
                        // res.request().url() is the final URL after any redirects OkHttp
                        // followed, so cookies are recorded against the address that actually
                        // answered.
                        String cookies = res.header(Strings.decode(""), null);
                        if (cookies != null) {
                            String website = res.request().url().toString();
                            RequestHelper.addCookies(website, cookies);
                        }
                        // The body stream is handed to the WebView to read, so the response stays
                        // open here; the encoding comes from a header, with a default when it is
                        // absent.
                        return new WebResourceResponse(
                                Strings.decode(""),
                                res.header(Strings.decode(""), Strings.decode("")),
                                res.body().byteStream()
                        );
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached for unsuccessful statuses and after exceptions as well as for other URLs, so
            // the WebView then loads the request itself.
            return super.shouldInterceptRequest(view, request);
        }
    }

}
