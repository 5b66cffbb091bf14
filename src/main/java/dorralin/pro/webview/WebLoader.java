/*
 * Fetches pages with one shared OkHttpClient on background threads and reports each result as a
 * PageEvent or PageErrorEvent on the default EventBus. Every load builds a RequestEvent holding
 * the code, url, mode, extra, tag and OkHttp Request, then enqueue runs fetch on a timer or on the
 * client's executor. fetch checks the saved copy as LoadMode says, calls the network, saves the
 * body when the mode asks for it, and posts at most one event per load.
 */
package dorralin.pro.webview;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

import dorralin.pro.Strings;
import dorralin.pro.Utils.RequestHelper;

/**
 * Loads pages over HTTP and answers on EventBus: a PageEvent with the page, or a PageErrorEvent, both carrying the
 * caller's code and extra and tagged with the tag given to the constructor, so that each subscriber keeps its own.
 * A url may carry the post form (with a form or raw body) and headers, as webview.WebPageLoader reads them.
 * Pages can be saved on the device (one file per url in the cache dir); LoadMode says when the saved copy is used.
 */
public class WebLoader {

    public enum LoadMode {
        // the network answers
        NET_RETURN,
        // the network answers and the page is saved
        NET_RETURN_AND_SAVE_LOCAL,
        // the saved copy answers (the network when there is none), then the network refreshes the saved copy
        LOCAL_RETURN_AND_NET_REFRESH,
        // the saved copy answers; the network answers and is saved only while there is none yet
        LOCAL_RETURN_AND_NET_SAVE_WHEN_FIRST
    }

    /**
     * Static so every loader shares one connection pool and dispatcher; enqueue also runs its work
     * on this dispatcher's executor.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private final Object tag;
    private final Context context;

    public WebLoader(Object tag, Context context) {
        this.tag = tag;
        // Only the application context is kept, so a loader made with an Activity does not hold on
        // to it.
        this.context = context.getApplicationContext();
    }

    public void load(int code, String url) {
        load(code, url, LoadMode.NET_RETURN, null, 0);
    }

    public void load(int code, String url, Object extra) {
        load(code, url, LoadMode.NET_RETURN, extra, 0);
    }

    // delay: milliseconds before the request starts
    public void load(int code, String url, LoadMode mode, Object extra, int delay) {
        enqueue(describe(code, url, mode, extra, null), delay);
    }

    // headers: sent with the request besides those the url carries
    public void load(int code, String url, LoadMode mode, Object extra, Map<String, String> headers) {
        enqueue(describe(code, url, mode, extra, headers), 0);
    }

    public void load(Request request, LoadMode mode) {
        RequestEvent event = new RequestEvent();
        // The request's url string becomes the cache key, and the request is sent as given,
        // without looking for post or header parts in the url; no code or extra is set.
        event.setUrl(request.url().toString());
        event.setMode(mode);
        event.setTag(tag);
        event.setRequest(request);
        enqueue(event, 0);
    }

    // The copy of the page at url saved by an earlier load, or null.
    public static String load(Context context, String url) {
        // The file name comes from the url alone, so the same url always maps to the same file.
        File file = savedFile(context, url);
        if (!file.exists()) return null;
        try (FileInputStream in = new FileInputStream(file)) {
            // The file length sizes the buffer. The read loops because one call may return fewer
            // bytes, and if the stream ends early only the bytes read are kept.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private RequestEvent describe(int code, String url, LoadMode mode, Object extra, Map<String, String> headers) {
        RequestEvent event = new RequestEvent();
        event.setCode(code);
        event.setUrl(url);
        event.setMode(mode);
        event.setExtra(extra);
        event.setTag(tag);
        // The request is built now, on the caller's thread, so a url that OkHttp cannot parse
        // throws to the caller of load.
        event.setRequest(buildRequest(url, headers));
        return event;
    }

    // Reads the post form, its form or raw body and the headers carried by the url, as webview.WebPageLoader does.
    private Request buildRequest(String url, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder();
        boolean post = false;
        String formData = null;
        String rawBody = null;
        // A url with the post prefix is sent as POST. Each part its pattern finds is cut out of
        // the url and the part's second group is kept: the form part first, then the raw-body
        // part.
        if (url.startsWith(Strings.decode(""))) {
            if (url.matches(Strings.decode(""))) {
                Matcher matcher = Pattern.compile(Strings.decode("")).matcher(url);
                if (matcher.find()) {
                    // replace removes every occurrence of the matched text, not just this match.
                    url = url.replace(matcher.group(1), "");
                    formData = matcher.group(2);
                }
            }
            if (url.matches(Strings.decode(""))) {
                Matcher matcher = Pattern.compile(Strings.decode("")).matcher(url);
                if (matcher.find()) {
                    url = url.replace(matcher.group(1), "");
                    rawBody = matcher.group(2);
                }
            }
            // The prefix is removed only after the parts are cut out, and is taken to be five
            // characters long.
            url = url.substring(5);
            post = true;
        }
        // Header parts are read for GET and POST alike; their second group goes to
        // RequestHelper.addHeaders with the url as it stands after the cuts.
        if (url.matches(Strings.decode(""))) {
            Matcher matcher = Pattern.compile(Strings.decode("")).matcher(url);
            if (matcher.find()) {
                url = url.replace(matcher.group(1), "");
                RequestHelper.addHeaders(context, url, matcher.group(2), builder);
            }
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // addHeader appends, so a name given both in the url and in the map is sent twice.
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        if (post) {
            RequestBody body;
            // A raw body wins over form fields; a post with neither sends an empty form.
            if (rawBody != null) {
                body = RequestBody.create(rawBody, RequestHelper.MEDIA_TYPE);
            } else {
                FormBody.Builder form = new FormBody.Builder();
                if (formData != null) RequestHelper.addFormFields(formData, form);
                body = form.build();
            }
            builder.post(body);
        }
        // Without post, the builder keeps its default GET.
        return builder.url(url).build();
    }

    private void enqueue(RequestEvent event, int delay) {
        if (delay > 0) {
            // Each delayed call starts its own daemon Timer thread, which runs fetch once after
            // delay milliseconds.
            new Timer(true).schedule(new TimerTask() {
                @Override
                public void run() {
                    fetch(event);
                }
            }, delay);
        } else {
            // Without a delay, fetch runs on OkHttp's dispatcher executor, and the blocking
            // execute call inside it runs there too.
            client.dispatcher().executorService().execute(() -> fetch(event));
        }
    }

    private void fetch(RequestEvent event) {
        LoadMode mode = event.getMode();
        String saved = null;
        // Only the two local modes read the saved copy first.
        if (mode == LoadMode.LOCAL_RETURN_AND_NET_REFRESH || mode == LoadMode.LOCAL_RETURN_AND_NET_SAVE_WHEN_FIRST) {
            saved = load(context, event.getUrl());
            if (saved != null) {
                postPage(event, saved);
                // With SAVE_WHEN_FIRST, a saved copy ends the load and no network call is made.
                if (mode == LoadMode.LOCAL_RETURN_AND_NET_SAVE_WHEN_FIRST) return;
            }
        }
        try (Response response = client.newCall(event.getRequest()).execute()) {
            // A non-2xx status becomes an IOException whose message is the code, such as "404",
            // and goes out as a PageErrorEvent.
            if (!response.isSuccessful()) throw new IOException(String.valueOf(response.code()));
            String content = response.body().string();
            // Every mode but NET_RETURN writes the body to the saved file; if that write fails,
            // the catch below posts an error instead of the page.
            if (mode != LoadMode.NET_RETURN) save(event.getUrl(), content);
            // a page already answered from the saved copy is only refreshed
            if (saved == null) postPage(event, content);
        } catch (IOException e) {
            // With LOCAL_RETURN_AND_NET_REFRESH and a saved copy, the saved page is posted, the
            // network result only overwrites the file, and a network failure posts nothing.
            // Without a saved copy, the mode behaves like NET_RETURN_AND_SAVE_LOCAL.
            if (saved == null) postError(event, e);
        }
    }

    private void save(String url, String content) throws IOException {
        // Overwrites any earlier copy for the same url.
        try (FileOutputStream out = new FileOutputStream(savedFile(context, url))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static File savedFile(Context context, String url) {
        // nameUUIDFromBytes gives the same name-based UUID for equal urls, so the file name holds
        // none of the url's characters.
        return new File(context.getCacheDir(), UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)).toString());
    }

    private void postPage(RequestEvent request, String content) {
        PageEvent event = new PageEvent();
        event.setContent(content);
        event.setUrl(request.getUrl());
        event.setCode(request.getCode());
        event.setTag(request.getTag());
        event.setExtra(request.getExtra());
        // Posted from the fetch thread; each subscriber's EventBus thread mode decides where it is
        // delivered.
        EventBus.getDefault().post(event);
    }

    private void postError(RequestEvent request, Exception e) {
        PageErrorEvent event = new PageErrorEvent();
        // The error comes from the call, the status check or the save.
        event.setError(e);
        event.setUrl(request.getUrl());
        event.setCode(request.getCode());
        event.setTag(request.getTag());
        event.setExtra(request.getExtra());
        EventBus.getDefault().post(event);
    }
}
