/*
 * Resolves one input URL on its own thread to a playable media address and reports it through a
 * ResultCallback. run() calls fetch, which first strips optional inline markers for headers, form
 * data and a raw body off the input, then either accepts the URL outright because its file
 * extension names a known media rule, or sends a GET or POST with OkHttp and matches the response
 * content type against the same rules. Each path ends in at most one callback call, and only while
 * the running flag is set; interrupt clears that flag, so a cancelled fetch reports nothing.
 */
package dorralin.pro.Widget.fetch2;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.IOException;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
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

import org.json.JSONException;
import org.json.JSONObject;

import dorralin.pro.Strings;
import dorralin.pro.Utils.RequestHelper;
import dorralin.pro.Widget.download.MimeRule;

/**
 * A Thread subclass: callers construct it with the input and callback, start it, and may interrupt
 * it to silence any later callback.
 */
public class UrlFetcher extends Thread {
    private final String url;
    private final ResultCallback callback;
    /**
     * Set in the constructor and cleared by interrupt; every callback call below is guarded by it.
     */
    private boolean running;
    /**
     * No proxy, HTTP/1.1 only, retries on connection failure, and a 15 second connect timeout.
     */
    private OkHttpClient client;
    private String tag = Strings.decode("");
    /**
     * Rules pairing a name with content types: the name is compared with the URL's file extension,
     * the types with the response Content-Type.
     */
    private ArrayList<MimeRule> mimes = new ArrayList();

    public UrlFetcher(String input, ResultCallback callback) {
        this.url = input;
        this.callback = callback;
        this.running = true;
        this.client = (new OkHttpClient.Builder()).proxy(Proxy.NO_PROXY).protocols(Collections.singletonList(Protocol.HTTP_1_1)).retryOnConnectionFailure(true).connectTimeout(15L, TimeUnit.SECONDS).build();
        // Four rules are registered; list order matters because the first matching rule wins in
        // both checks of fetch.
        this.mimes.add(new MimeRule(Strings.decode(""), new String[]{Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode("")}));
        this.mimes.add(new MimeRule(Strings.decode(""), new String[]{Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode("")}));
        this.mimes.add(new MimeRule(Strings.decode(""), new String[]{Strings.decode("")}));
        this.mimes.add(new MimeRule(Strings.decode(""), new String[]{Strings.decode(""), Strings.decode("")}));
    }

    /**
     * Throws JSONException when the header text is not valid JSON and IOException from the network
     * call; run turns both into one error callback.
     */
    private void fetch(String url) throws JSONException, IOException {
        String headers = null;
        String formData = null;
        String body = null;
        String bodyPattern;
        // When the URL carries a header marker, group 1 (the whole marker) is cut out of the URL
        // and group 2 is kept as JSON header text.
        if (url.matches(Strings.decode(""))) {
            Pattern pattern = Pattern.compile(Strings.decode(""));
            Matcher matcher1 = pattern.matcher(url);
            if (matcher1.find()) {
                url = url.replace(matcher1.group(1), "");
                headers = matcher1.group(2);
            }
        }

        // Checked before the prefix is cut off; decides between POST and GET below.
        boolean isPost = url.startsWith(Strings.decode(""));
        // The POST prefix is tested before it is cut, and the flag is reused when the request is
        // built; substring(5) drops five characters, so the prefix must be exactly that long.
        if (isPost) {
            url = url.substring(5);
            String formPattern;
            // Same scheme as the header marker: group 2 becomes the form field text and group 1 is
            // removed from the URL.
            if (url.matches(Strings.decode(""))) {
                formPattern = Strings.decode("");
                Pattern pattern1 = Pattern.compile(formPattern);
                Matcher matcher2 = pattern1.matcher(url);
                if (matcher2.find()) {
                    String formMarker = matcher2.group(1);
                    formData = matcher2.group(2);
                    url = url.replace(formMarker, "");
                }
            }

            // A raw body marker is handled the same way; its group 2 is sent as the request body.
            if (url.matches(Strings.decode(""))) {
                bodyPattern = Strings.decode("");
                Pattern pattern2 = Pattern.compile(bodyPattern);
                Matcher matcher3 = pattern2.matcher(url);
                if (matcher3.find()) {
                    String bodyMarker = matcher3.group(1);
                    body = matcher3.group(2);
                    url = url.replace(bodyMarker, "");
                }
            }
        }

        String encodedTmp;
        // Android returns the text after the last dot of the URL's path, or an empty string when
        // it finds none.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        encodedTmp = Strings.decode("") + extension + Strings.decode("") + url;

        // The extension is trusted only when it is non-empty and literally appears in the URL; a
        // match against a rule name succeeds at once with no request and a null response.
        if (extension != null && !extension.equals("") && url.contains(extension)) {
            for (MimeRule rule : mimes) {
                if (extension.toLowerCase().equals(rule.getName())) {
                    Strings.decode("");
                    if (this.running) {
                        callback.onSuccess(new ResolveResult(url, rule.getName(), null));
                    }
                    return;
                }
            }

            // An extension that matches no rule fails without a request, except one specific
            // extension, which falls through to the network check like a URL without an extension.
            if (!TextUtils.isEmpty(extension) && !extension.equals(Strings.decode(""))) {
                if (this.running) {
                    callback.onError(Strings.decode(""));
                }
                return;
            }
        }

        Request.Builder builder = new Request.Builder();
        if (isPost) {
            RequestBody body1 = null;
            // A raw body is set first and form fields replace it when both are present; with
            // neither, an empty form body is sent, because OkHttp requires a body for POST.
            if (body != null) {
                body1 = RequestBody.create(body, RequestHelper.MEDIA_TYPE);
            }

            if (formData != null) {
                FormBody.Builder builder1 = new FormBody.Builder();
                RequestHelper.addFormFields(formData, builder1);
                body1 = builder1.build();
            }

            if (body1 == null) {
                body1 = new FormBody.Builder().build();
            }

            builder.url(url).post(body1);
        } else {
            builder.url(url).get();
        }

        // Every key of the header JSON is added as a request header, with its value read as a
        // string.
        if (headers != null) {
            JSONObject config = new JSONObject(headers);
            Iterator<String> it = config.keys();

            while (it.hasNext()) {
                String key = it.next();
                String value = config.getString(key);
                builder.addHeader(key, value);
            }
        }

        // Blocking call on this thread, which is why the class runs as a Thread.
        Response response = this.client.newCall(builder.build()).execute();
        if (response.isSuccessful()) {
            MediaType mediaType = response.body().contentType();
            if (mediaType != null) {
                String contentType = mediaType.toString().toLowerCase();
                // Read from the response's request, so after redirects this is the final URL
                // rather than the input.
                String rawUrl = response.request().url().toString();
                String responseInfo = Strings.decode("") + contentType + Strings.decode("") + rawUrl;

                for (MimeRule rule : mimes) {
                    String[] kinds = rule.getMimeTypes();
                    int length = kinds.length;

                    for (int ii = 0; ii < length; ++ii) {
                        String kind = kinds[ii];
                        // Because && binds tighter than ||, a type matches either exactly or by
                        // containing the rule's type together with a second token.
                        if (contentType.equals(kind) || contentType.contains(kind) && contentType.contains(Strings.decode(""))) {
                            Strings.decode("");
                            if (this.running) {
                                // The response is handed on unclosed, so closing it falls to
                                // whoever consumes the ResolveResult.
                                callback.onSuccess(new ResolveResult(rawUrl, rule.getName(), response));
                            }
                            return;
                        }
                    }
                }
            }
        }
        // Reached only when no rule matched or the request failed, so the response is closed here
        // before the error is reported.
        response.close();

        if (this.running) {
            callback.onError(Strings.decode(""));
        }

    }

    /**
     * Checks the input against four pairs of markers in order and returns the decoded value of the
     * first pair found, or null when none occurs.
     */
    public static String parseUrlPart(String input) {
        String encoded;
        if (!input.contains(Strings.decode("")) && !input.contains(Strings.decode(""))) {
            if (!input.contains(Strings.decode("")) && !input.contains(Strings.decode(""))) {
                if (!input.contains(Strings.decode("")) && !input.contains(Strings.decode(""))) {
                    if (!input.contains(Strings.decode("")) && !input.contains(Strings.decode(""))) {
                        return null;
                    }
                    encoded = "";
                } else {
                    encoded = "";
                }
            } else {
                encoded = "";
            }
        } else {
            encoded = "";
        }
        return Strings.decode(encoded);
    }

    @Override
    public void interrupt() {
        super.interrupt();
        this.running = false;
        this.mimes.clear();
        this.client.cache();
    }

    @Override
    public void run() {
        super.run();

        try {
            fetch(this.url);
        } catch (JSONException | IOException e) {
            e.printStackTrace();
            if (this.running) {
                this.callback.onError(Strings.decode(""));
            }
        }
        interrupt();
    }
}
