/*
 * Runs a pool of worker threads that take URL and header pairs from a shared queue and decide
 * whether each points at media. A worker first checks the extension found in the URL against the
 * MIME rules built in the constructor, and may stop there. Otherwise it issues a GET with OkHttp
 * and compares the response Content-Type against the same rules. On the first match it clears the
 * queue, so waiting candidates are dropped, and posts a DownloadResult on the default EventBus
 * carrying the source object given to the constructor. Call start or startWorkers after
 * construction; stopWorkers interrupts the threads.
 */
package dorralin.pro.Widget.download;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.IOException;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

import dorralin.pro.Strings;

public class DownloadManager {

    private String logTag = Strings.decode("");
    private ArrayList<Thread> workers;
    private ArrayList<MimeRule> mimeRules;
    private LinkedBlockingQueue<RequestInfo> queue;
    private Object source;
    private OkHttpClient httpClient;

    public DownloadManager(Object source, LinkedBlockingQueue<RequestInfo> queue) {
        this.workers = new ArrayList<>();
        this.mimeRules = new ArrayList<>();
        this.source = source;
        this.queue = queue;
        // The client speaks HTTP/1.1 only, uses no proxy and has a 15-second connect timeout, with
        // other timeouts left at OkHttp defaults; one client is shared by every worker.
        this.httpClient = new OkHttpClient.Builder()
                .proxy(Proxy.NO_PROXY)
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .retryOnConnectionFailure(true)
                .connectTimeout(15, TimeUnit.SECONDS)
                .build();

        // Each rule pairs an extension name with its accepted MIME types. Order matters because
        // download stops at the first rule that matches, and the first MIME type of a rule is the
        // one reported for an extension-only match.
        mimeRules.add(new MimeRule(Strings.decode(""), new String[]{
                Strings.decode(""),
                Strings.decode(""),
                Strings.decode(""),
                Strings.decode(""),
                Strings.decode(""),
        }));
        mimeRules.add(new MimeRule(Strings.decode(""), new String[]{
                Strings.decode(""),
                Strings.decode(""),
                Strings.decode(""),
                Strings.decode(""),
                Strings.decode(""),
                Strings.decode(""),
        }));
        mimeRules.add(new MimeRule(Strings.decode(""), new String[]{
                Strings.decode("")
        }));
        mimeRules.add(new MimeRule(Strings.decode(""), new String[]{
                Strings.decode(""),
                Strings.decode("")
        }));
    }

    /**
     * Starts four workers.
     */
    public void start() {
        startWorkers(4);
    }

    /**
     * Interrupts any current workers before replacing the list, so the old threads leave their
     * loop when they next check the flag or wait in take; a count of zero or less leaves no
     * workers running.
     */
    public void startWorkers(int count) {
        stopWorkers();
        workers = new ArrayList<>();
        for (int i = 0; i < count; i ++) {
            DownloadWorker worker = new DownloadWorker(queue);
            workers.add(worker);
        }

        for (Thread thread : workers) {
            // start throws IllegalThreadStateException only for a thread already started; the
            // exception is swallowed so the remaining workers still start.
            try {
                thread.start();
            }catch (IllegalThreadStateException e) {
                String message = Strings.decode("") + thread.getId();
            }
        }
    }

    /**
     * Only signals the threads and doesn't wait for them to end; the list keeps the interrupted
     * threads until startWorkers replaces it.
     */
    public void stopWorkers() {
        for (Thread thread : workers) {
            try {
                thread.interrupt();
            } catch (Exception ignored) {
                Strings.decode("");
            }
        }
    }

    /**
     * Every worker blocks on the same queue, so tasks are spread among the workers and each task
     * is handled by exactly one of them.
     */
    private class DownloadWorker extends Thread {
        private LinkedBlockingQueue<RequestInfo> queue;
        DownloadWorker(LinkedBlockingQueue<RequestInfo> queue) {
            this.queue = queue;
        }

        /**
         * Returns after posting a result on the first rule match, or early when the URL's
         * extension rules out a probe; in every other case the response is closed and nothing is
         * posted.
         */
        private void download(RequestInfo task) {
            String url = task.getUrl();
            Map<String, String> headers = task.getHeaders();

            // getFileExtensionFromUrl gives an empty string when it finds no extension; for a URL
            // like .../clip.mp4?t=1 it gives mp4, and the contains check below also requires that
            // text to appear in the URL.
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            String tag = logTag;
            String lookupMessage = Strings.decode("") + extension + Strings.decode("") + url;
            // Lower-cased before comparing, so rule names must be lower case to match.
            if (extension != null && !extension.equals("") && url.contains(extension)) {
                extension = extension.toLowerCase();
                for (MimeRule rule : mimeRules) {
                    if (extension.equals(rule.getName())) {
                        // A URL with this marker leaves the rule loop without posting, and the
                        // break falls through to the extension check below rather than straight to
                        // the HTTP probe.
                        if (url.contains(Strings.decode(""))) {
                            break;
                        }
                        String logtag = logTag;
                        Strings.decode("");
                        // Clearing the queue drops every candidate still waiting, so other workers
                        // get nothing more from it; tasks they already took still run to
                        // completion.
                        queue.clear();
                        DownloadResult result = new DownloadResult(source,
                                rule.getMimeTypes()[0], rule.getName(), url, headers);
                        EventBus.getDefault().post(result);
                        return;
                    }
                }
                // Any other non-empty extension ends the task with no request, so only URLs with
                // no extension or with this one value reach the HTTP probe.
                if (!TextUtils.isEmpty(extension) &&
                        !extension.equals(Strings.decode(""))) {
                    return;
                }
            }

            try {
                // Task headers are added as given; a null map sends none.
                Request.Builder builder = new Request.Builder().get().url(url);
                if (headers != null) {
                    for (Map.Entry<String, String> h : headers.entrySet()) {
                        builder.addHeader(h.getKey(), h.getValue());
                    }
                }

                // execute blocks this worker until the response headers arrive or the call fails;
                // an IOException is caught below and the task is simply dropped.
                Response res = httpClient.newCall(builder.build()).execute();

                if (res.isSuccessful()) {
                    // Only the Content-Type is read here; the body stays unread so a matching
                    // result can pass the open response on.
                    MediaType type = res.body().contentType();
                    if (type != null) {
                        // Content-Type can carry parameters such as a charset, so besides exact
                        // equality a type also matches when it contains the rule's MIME type
                        // together with this second marker.
                        String mtype = type.toString().toLowerCase();

                        String logtag = logTag;
                        String typeMessage = Strings.decode("") + mtype + Strings.decode("") + url;
                        for (MimeRule rule : mimeRules) {

                            for (String mimeType : rule.getMimeTypes()) {
                                if (mtype.equals(mimeType) ||
                                        (mtype.contains(mimeType) &&
                                                mtype.contains(Strings.decode(""))))
                                {
                                    String log = logTag;
                                    Strings.decode("");
                                    queue.clear();
                                    DownloadResult result = new DownloadResult(source,
                                            mimeType, rule.getName(), url, headers);
                                    // The response is not closed on this path; whoever receives
                                    // the result owns it and has to close it.
                                    result.setResponse(res);
                                    EventBus.getDefault().post(result);
                                    return;
                                }
                            }
                        }
                    }
                }
                // Reached for unsuccessful statuses, a missing Content-Type or no matching rule;
                // closing releases the connection.
                res.close();
            } catch (IOException e) {
                String log = logTag;
                String errorMessage = Strings.decode("") + e.getMessage();
            }
        }

        @Override
        public void run() {
            super.run();

            // The loop ends on interruption, seen either as the flag between tasks or as
            // InterruptedException thrown by take while waiting.
            while (true) {
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }

                try {
                    RequestInfo task = queue.take();
                    download(task);
                } catch (InterruptedException e) {
                    String log = logTag;
                    Strings.decode("");
                    break;
                }
            }
        }
    }

}
