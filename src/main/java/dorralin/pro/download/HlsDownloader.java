/*
 * Downloads a segmented media playlist and its segments into a local directory so they can be
 * played from cache. The downloader thread first resolves the playlist: it may choose a variant
 * from a master document. It then fetches the key file if the playlist references one and rewrites
 * each segment line to a local file name, writing the result to disk. Segments from the seek
 * position go into a shared queue that a pool of SegmentWorker threads drains, resuming partial
 * files from a byte-count marker. The listener gets a local path once enough pinned segments are
 * done, and onComplete(true) once every worker has gone idle; seek and seekByName rebuild the
 * queue while workers run.
 */
package dorralin.pro.download;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import dorralin.pro.Strings;
import dorralin.pro.Utils.RequestHelper;
import dorralin.pro.net.DownloadListener;

public class HlsDownloader extends Thread {

    private OkHttpClient client;
    private String url;
    /**
     * Set only by the second constructor; its body is read as the first playlist document instead
     * of fetching url.
     */
    private Response response;
    private String saveDir;

    /**
     * Media playlist URL returned by resolvePlaylist, which loadPlaylist fetches when playlistText
     * is still null.
     */
    private String resolvedUrl;
    /**
     * Media playlist text; downloadKey and parsePlaylist rewrite it in place, and each rewrite is
     * written to disk by writePlaylist.
     */
    private String playlistText;
    /**
     * Prefix of the final playlist URL up to and including its last separator, used by resolveUrl
     * for key and segment paths.
     */
    private String baseUrl;

    /**
     * Compared with each entry's getTimestamp; enqueueFrom queues entries whose value is at least
     * this.
     */
    private long seekPosition;

    /**
     * Every entry in playlist order, while pending holds only those still to be fetched; progress
     * is computed from the difference in their sizes.
     */
    private ArrayList<CacheEntry> segments;
    private LinkedBlockingQueue<CacheEntry> pending;

    private DownloadListener listener;
    private Timer progressTimer;

    private SegmentWorker[] workers;

    /**
     * Also the number of idle workers needed before onComplete(true) fires.
     */
    private int threadCount = 4;

    /**
     * Number of segments at the front of the queue that are pinned; once that many pinned
     * segments are finished, the listener is notified.
     */
    private int prefetchLimit = 1;
    /**
     * Finished pinned entries since the last run or seek; it is compared for equality with
     * prefetchLimit, so the ready message fires exactly when the count reaches it.
     */
    private int completedCount = 0;
    /**
     * Number of workers currently marked idle; raised and lowered under the lock on this
     * downloader.
     */
    private int idleCount = 0;
    private static final String tag = Strings.decode("");

    /**
     * While true, the next time completedCount reaches prefetchLimit the listener receives the
     * cache path, after which it is cleared.
     */
    private boolean readyNotified = true;
    private volatile boolean paused = false;
    /**
     * Set via {@link #setRetryOnIdle(boolean)}. When true, a worker that finds the pending queue
     * empty seeks back to the start instead of going idle.
     */
    private boolean retryOnIdle = false;
    /** Set after four empty retry rounds in a row; workers then go idle instead of retrying. */
    private boolean throttled = false;
    private boolean silent = false;

    /**
     * Set by a worker that goes idle and cleared whenever the queue is rebuilt.
     */
    private boolean finished = false;
    /**
     * Sent on every playlist, key and segment request; fetch also merges headers parsed from the
     * URL into this map.
     */
    private Map<String, String> headers;

    /**
     * Creates the target directory if missing; the client uses only HTTP/1.1, retries failed
     * connections and waits up to 15 seconds to connect.
     */
    public HlsDownloader(String url, File dir) {
        this.url = url;
        if (!dir.exists()) {
            dir.mkdirs();
        }
        this.saveDir = dir.getAbsolutePath();
        client = new OkHttpClient.Builder()
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .retryOnConnectionFailure(true)
                .connectTimeout(15, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Takes an already executed response for the first playlist; url comes from its request, so
     * later base URLs derive from it.
     */
    public HlsDownloader(Response response, File dir) {
        this.response = response;
        this.url = response.request().url().toString();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        this.saveDir = dir.getAbsolutePath();
        client = new OkHttpClient.Builder()
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .retryOnConnectionFailure(true)
                .connectTimeout(15, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Returns the body text and the final request URL, which differs from the input after
     * redirects, or null on a non-success status or a declared length above 3 MB. A length of -1
     * (unknown) passes the size check. URLs with the prefix tested below become POST requests; all
     * others are GET.
     */
    private String[] fetch(String url) throws IOException, JSONException {
        Request.Builder builder = new Request.Builder();
        String postData = null, data = null;

        if (headers == null) {
            headers = new LinkedHashMap<>();
        }
        // Group 1 is the whole embedded block, which is cut from the URL; group 2 must be a JSON
        // object whose string values become headers. They stay in the shared map for every later
        // request. Invalid JSON throws JSONException, which loadPlaylist treats as failure.
        if (url.matches(Strings.decode(""))) {
            Pattern headerPattern = Pattern.compile(Strings.decode(""));
            Matcher headerMatcher = headerPattern.matcher(url);

            if (headerMatcher.find()) {
                url = url.replace(headerMatcher.group(1), "");
                String headerStr = headerMatcher.group(2);
                JSONObject headerObj = new JSONObject(headerStr);
                Iterator<String> keys = headerObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = headerObj.getString(key);
                    headers.put(key, value);
                }
            }
        }

        if (url.startsWith(Strings.decode(""))) {
            // Group 2 here is form-field text for RequestHelper.addFormFields.
            if (url.matches(Strings.decode(""))) {
                Pattern p = Pattern.compile(Strings.decode(""));
                Matcher m = p.matcher(url);
                if (m.find()) {
                    String matched = m.group(1);
                    postData = m.group(2);
                    url = url.replace(matched, "");
                }
            }

            // Group 2 here is sent as a raw body with RequestHelper.MEDIA_TYPE.
            if (url.matches(Strings.decode(""))) {
                Pattern p = Pattern.compile(Strings.decode(""));
                Matcher m = p.matcher(url);
                if (m.find()) {
                    url = url.replace(m.group(1), "");
                    data = m.group(2);
                }
            }
            RequestBody formBody = null;
            FormBody.Builder fb;
            if (data != null) {
                formBody = RequestBody
                        .create(data,
                                RequestHelper.MEDIA_TYPE);
            }
            // form fields take precedence over a raw body
            if (postData != null) {
                fb = new FormBody.Builder();
                RequestHelper.addFormFields(postData, fb);
                formBody = fb.build();
            }
            // OkHttp's post needs a non-null body, so an empty form is used when neither block was
            // present.
            if (formBody == null) {
                formBody = new FormBody.Builder().build();
            }

            // The first five characters of the prefixed URL are dropped before it is sent.
            builder.url(url.substring(5)).post(formBody);
        } else {
            builder.url(url).get();
        }
        applyHeaders(builder);
        Response response = client.newCall(builder.build()).execute();
        if (response.isSuccessful()) {
            // skip bodies larger than 3 MB
            if (response.body().contentLength() > 3145728L) {
                return null;
            }
            return new String[]{response.body().string(), response.request()
                    .url().toString()};
        }
        return null;
    }

    /**
     * If path starts with the first prefix it is returned unchanged. If it contains the second
     * marker, it is cut two characters past that marker and the rest is appended to base. If it
     * starts with the third prefix, base is kept only up to the first occurrence of a fourth
     * marker found two characters past a fifth marker, then path is appended. Any other path is
     * appended to base directly.
     */
    private String resolveUrl(String base, String path) {
        if (path.startsWith(Strings.decode(""))) {
            return path;
        }

        if (path.indexOf(Strings.decode("")) != -1) {
            return base + path
                    .substring(path.indexOf(Strings.decode("")) + 2);
        }

        if (path.startsWith(Strings.decode(""))) {
            return base
                    .substring(
                            0,
                            base.indexOf(
                                    Strings.decode(""),
                                    base.indexOf(Strings.decode("")) + 2))
                    + path;
        }

        return base + path;
    }

    private void reportFailure() {
        if (listener != null) {
            listener.onComplete(false);
        }
    }

    /**
     * The order is required: resolvePlaylist sets baseUrl and possibly playlistText; downloadKey
     * needs both; parsePlaylist builds segments, which enqueueFrom needs. Any caught exception
     * returns false, and run then reports onComplete(false). A null result from fetch surfaces
     * here as NullPointerException.
     */
    private boolean loadPlaylist() {
        try {
            resolvedUrl = resolvePlaylist(url);
            // resolvePlaylist already stored the text when the first document was itself a media
            // playlist.
            if (playlistText == null) {
                playlistText = fetchPlaylist(resolvedUrl);
            }

            downloadKey();

            segments = parsePlaylist();
            enqueueFrom(seekPosition, segments);
            return true;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * createNewFile does nothing if the file exists, and FileOutputStream truncates it, so each
     * call replaces the previous copy. Matches of two patterns are removed first and the text is
     * encoded with the platform default charset.
     */
    private void writePlaylist(String playlist) throws IOException {
        File file = new File(saveDir, Strings.decode(""));
        file.createNewFile();
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(playlist
                .replaceAll(Strings.decode(""),
                        "")
                .replaceAll(Strings.decode(""),
                        "").getBytes());
        fos.flush();
        fos.close();
    }

    /**
     * Reports the share of entries no longer pending; for example, with 40 segments and 10 pending
     * the result is 75. Formatting with Locale.ROOT keeps a '.' decimal separator so parseFloat
     * can read the two-digit string back. Entries skipped by a seek count as done.
     */
    private void reportProgress() {
        NumberFormat nf = NumberFormat.getInstance(Locale.ROOT);
        nf.setMaximumFractionDigits(2);
        float progress = (float) (segments.size() - pending.size())
                / segments.size() * 100;
        String ps = nf.format(progress);
        float pf = Float.parseFloat(ps);
        if (listener != null) {
            listener.onProgress(pf);
        }
        System.out
                .println(tag + ps
                        + Strings.decode(""));
    }

    /**
     * Pins the first prefetchLimit queued entries so workers raise their priority and count them
     * toward the ready message. For example, with prefetchLimit 1, timestamps 4, 10 and 16, and
     * seek 10, the queue becomes [10, 16] and 10 is pinned.
     */
    private void enqueueFrom(long seekPosition,
                             ArrayList<CacheEntry> cacheEntries) {
        if (cacheEntries == null) {
            throw new NullPointerException(
                    Strings.decode(""));
        }
        finished = false;
        if (pending == null) {
            pending = new LinkedBlockingQueue<>();
        } else {
            pending.clear();
        }
        for (int i = 0; i < cacheEntries.size(); i++) {
            if (cacheEntries.get(i).getTimestamp() >= seekPosition) {
                if (pending.size() < prefetchLimit) {
                    cacheEntries.get(i).setPinned(true);
                }
                pending.add(cacheEntries.get(i));
            }
        }
    }

    /**
     * Unlike enqueueFrom, a null list returns quietly. Once one file name contains name, that
     * entry and every later one are queued, because hit is never reset; with no match the queue
     * stays empty.
     */
    private void enqueueMatching(String name,
                                 ArrayList<CacheEntry> cacheEntries) {
        if (cacheEntries == null) {
            return;
        }
        System.out
                .println(Strings.decode("")
                        + name);

        finished = false;
        if (pending == null) {
            pending = new LinkedBlockingQueue<>();
        } else {
            pending.clear();
        }

        boolean hit = false;
        for (int i = 0; i < cacheEntries.size(); i++) {
            if (cacheEntries.get(i).getFileName().contains(name)) {
                hit = true;
            }
            if (hit) {
                if (pending.size() < prefetchLimit) {
                    cacheEntries.get(i).setPinned(true);
                }
                pending.add(cacheEntries.get(i));
            }
        }
    }

    /**
     * Walks the lines keeping a running time: lines matching the first pattern add their parsed
     * duration. Lines that are non-empty, lack the prefix and miss the other pattern are segment
     * references. Each reference becomes an entry stamped with the time so far, so it includes the
     * segment's own duration: if the converted durations are 4 and 6, the entries get 4 and 10.
     * The reference line is replaced by the local name built from its index.
     */
    private ArrayList<CacheEntry> parsePlaylist() throws IOException {
        if (TextUtils.isEmpty(playlistText)) {
            throw new NullPointerException(
                    Strings.decode(""));
        }
        System.out
                .println(Strings.decode(""));
        String[] list = playlistText.split("\n");
        long time = 0;
        ArrayList<CacheEntry> cacheEntries = new ArrayList<CacheEntry>();
        int index = 0;

        for (int i = 0; i < list.length; i++) {
            String text = list[i];
            if (text.matches(Strings.decode(""))) {
                Pattern p = Pattern
                        .compile(
                                Strings.decode(""),
                                Pattern.CASE_INSENSITIVE);
                Matcher m = p.matcher(text);
                if (m.find()) {
                    // Group 1 is parsed as a float, formatted with the DecimalFormat, and has a
                    // marker removed before it is read as a whole number; a non-numeric result
                    // throws NumberFormatException.
                    float secs = Float.parseFloat(m.group(1));
                    DecimalFormat df = new DecimalFormat(
                            Strings.decode(""));
                    String str = df.format(secs);
                    time += Long.parseLong(str.replace(
                            Strings.decode(""), ""));
                }
            } else if (!text.startsWith(Strings.decode("")) && !text.equals("")
                    && !text.matches(Strings.decode(""))) {
                String cachedFileName = Strings.decode("") + index
                        + Strings.decode("");
                cacheEntries.add(new CacheEntry(text, cachedFileName, time));
                index++;
                list[i] = cachedFileName;
            }
        }
        // The rewritten text is persisted so the local playlist points at the cached file names.
        playlistText = String.join("\n", list);
        writePlaylist(playlistText);
        return cacheEntries;
    }

    /**
     * Deletes only the files directly in saveDir; File.delete on the directory succeeds only if
     * that leaves it empty.
     */
    public void clearCache(String id) {
        File dir = new File(saveDir);
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                file.delete();
            }
            dir.delete();
        }
    }

    /**
     * Becomes true when the pinned-finished count equals prefetchLimit and false again after any
     * seek.
     */
    public boolean isComplete() {
        return completedCount == prefetchLimit;
    }

    /**
     * Uses group 1 of the first pattern match as the key reference, resolved against baseUrl, so
     * it must run after baseUrl is set. If the key file already exists nothing is fetched and the
     * text is left as is. After a download the reference is replaced by the local name and the
     * playlist rewritten. A non-success status calls reportFailure, but loadPlaylist still goes on
     * to parse and queue the segments.
     */
    public void downloadKey() throws IOException {
        if (TextUtils.isEmpty(playlistText)) {
            throw new NullPointerException(
                    Strings.decode(""));
        }
        System.out
                .println(Strings.decode(""));
        Pattern p = Pattern.compile(
                Strings.decode(""),
                Pattern.CASE_INSENSITIVE);
        Matcher matcher = p.matcher(playlistText);
        if (matcher.find()) {
            System.out
                    .println(Strings.decode("") + matcher
                            .group(1));
            String key = matcher.group(1);
            File keyFile = new File(saveDir,
                    Strings.decode(""));
            if (!keyFile.exists()) {
                Request.Builder builder = new Request.Builder().get().url(
                        resolveUrl(baseUrl, key));
                applyHeaders(builder);
                Response response = client.newCall(builder.build()).execute();
                if (response.isSuccessful()) {
                    InputStream in = response.body().byteStream();
                    FileOutputStream fos = new FileOutputStream(keyFile);
                    byte[] buffer = new byte[1024 * 1024];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                    fos.close();
                    playlistText = playlistText.replace(key,
                            Strings.decode(""));

                    writePlaylist(playlistText);
                } else {
                    reportFailure();
                }
            }
        }
    }

    public String getUrl() {
        return this.url;
    }

    public String fetchPlaylist(String url) throws IOException, JSONException {
        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException(
                    Strings.decode(""));
        }

        System.out.println(Strings.decode(
                "") + url);
        String[] str = fetch(url);
        String finalUrl = str[1];
        // Keeps the final URL up to and including the last marker, so relative segment paths
        // resolve against the redirected location.
        baseUrl = finalUrl.substring(0, finalUrl.lastIndexOf(Strings.decode("")) + 1);
        return str[0];
    }

    /**
     * Reads the first document from the supplied response, or fetches it and replaces url with the
     * final URL. It then picks a variant reference or, if none is found, treats the document as
     * the media playlist itself. The return value is always the URL of the media playlist.
     */
    public String resolvePlaylist(String playlist) throws IOException, JSONException {
        if (TextUtils.isEmpty(playlist)) {
            throw new NullPointerException(Strings.decode(""));
        }
        System.out.println(Strings.decode(
                "") + playlist);
        String playlistContent;
        if (response != null) {
            playlistContent = response.body().string();
        } else {
            String[] str = fetch(playlist);
            playlistContent = str[0];
            playlist = url = str[1];
        }

        int bandwidth = 0;
        String output = null;

        String tmpBaseUrl = playlist.substring(0,
                playlist.lastIndexOf(Strings.decode("")) + 1);
        Pattern p = Pattern.compile(Strings.decode(
                        ""),
                Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(playlistContent);
        // Keeps group 3 of the match with the largest group-1 integer; equal values replace the
        // earlier one. For example, values 800000 then 1200000 select the second match's group 3.
        while (m.find()) {
            System.out
                    .println(Strings
                            .decode(""));
            int band = Integer.parseInt(m.group(1));
            if (band < bandwidth) {
                continue;
            } else {
                output = m.group(3);
                bandwidth = band;
            }
        }
        // A match of this pattern overrides the choice made by the loop.
        p = Pattern.compile(Strings.decode(""));
        m = p.matcher(playlistContent);
        if (m.find()) {
            output = resolveUrl(tmpBaseUrl, m.group(1));
        }
        if (output != null) {
            return resolveUrl(tmpBaseUrl, output);
        }

        // No reference was found, so this document is the media playlist; its text and base are
        // stored and loadPlaylist skips a second fetch.
        playlistText = playlistContent;
        baseUrl = playlist
                .substring(0, playlist.lastIndexOf(Strings.decode("")) + 1);
        return playlist;
    }

    public ArrayList<CacheEntry> getSegments() {
        return segments;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setRetryOnIdle(boolean retryOnIdle) {
        this.retryOnIdle = retryOnIdle;
    }

    public void pause() {
        paused = true;
    }

    public void resumeDownload() {
        paused = false;
    }

    /**
     * Does nothing before loadPlaylist has created the queue. Counters are reset under the lock on
     * this, as workers use when updating them, and the queue is rebuilt under the lock on pending.
     * notifyListener decides whether the ready message fires again; workers call this with 0 and
     * false to retry from the start.
     */
    public void seek(long seek, boolean notifyListener) {
        if (pending == null) {
            return;
        }
        this.seekPosition = seek;
        this.readyNotified = notifyListener;
        synchronized (this) {
            completedCount = 0;
            idleCount = 0;
        }
        synchronized (pending) {
            enqueueFrom(seek, segments);
            System.out
                    .println(Strings.decode("") + seek);
        }
    }

    /**
     * Same as seek but queues from the first file name containing name; seekPosition is left
     * unchanged.
     */
    public void seekByName(String name, boolean notifyListener) {
        if (pending == null) {
            return;
        }
        this.readyNotified = notifyListener;
        synchronized (this) {
            completedCount = 0;
            idleCount = 0;
        }
        synchronized (pending) {
            enqueueMatching(name, segments);
            System.out
                    .println(Strings.decode("") + name);
        }
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * fetch merges headers parsed from the URL into the map passed here.
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Suppresses the completion callback and the progress timer; idle workers keep waiting
     * instead of exiting.
     */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /**
     * Sets the number of segment worker threads.
     * Must be called before {@link #start()}.
     */
    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    /**
     * Sets how many segments at the front of the queue are pinned (see {@link #prefetchLimit}).
     */
    public void setLimit(int limit) {
        this.prefetchLimit = limit;
    }

    public void updateUrl(String url) {
        this.url = url;
    }

    /**
     * Workers leave their loop after the current chunk or poll; a segment cut off this way keeps
     * its marker file so a later run can resume it.
     */
    public void cancel() {
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        if (workers != null) {
            for (int i = 0; i < workers.length; i++) {
                workers[i].stopped = true;
            }
        }
    }

    /**
     * Looks only at the file each worker most recently took from the queue, not at the queue
     * itself.
     */
    public boolean containsSegment(String match) {
        boolean matchFound = false;
        for (SegmentWorker t : workers) {
            if (t.fileName.contains(match)) {
                matchFound = true;
                break;
            }
        }
        return matchFound;
    }

    @Override
    public void run() {
        // Counters and the ready flag are reset before workers start so a run begins fresh.
        // Progress is reported every 1.5 seconds after a 1.5-second delay unless silent.
        if (loadPlaylist()) {
            readyNotified = true;
            completedCount = 0;
            idleCount = 0;
            workers = new SegmentWorker[threadCount];

            for (int i = 0; i < workers.length; i++) {
                workers[i] = new SegmentWorker();
                workers[i].setName(Strings.decode("") + i);
                workers[i].start();
            }
            if (!silent) {
                progressTimer = new Timer();
                progressTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        reportProgress();
                    }
                }, 1500, 1500);
            }
        } else {
            finished = false;
            if (listener != null) {
                listener.onComplete(false);
            }
        }
    }

    /**
     * Repeatedly polls the shared queue and downloads each entry into saveDir, resuming from the
     * byte count stored in a marker file. Every poll, including timeouts and failures, ends in
     * finishSegment through the finally block.
     */
    private class SegmentWorker extends Thread {
        public volatile boolean stopped = false;
        /**
         * Per-worker: idle marks that this worker counted itself in idleCount; bumped marks a
         * raised priority; idleRounds counts its consecutive retry seeks.
         */
        private boolean idle = false;
        private boolean bumped = false;
        private int idleRounds = 0;
        /**
         * Last entry taken, public so containsSegment can inspect fileName.
         */
        public long duration;
        public String fileName;
        public String segmentUrl;

        /**
         * A null entry comes from a poll timeout and is only logged. A pinned entry is counted
         * even if its download failed or was skipped, so the ready message does not wait on
         * errors.
         */
        public void finishSegment(CacheEntry entry) {
            if (entry == null) {
                System.err
                        .println(Strings.decode(""));
                return;
            }
            if (bumped) {
                setPriority(Thread.NORM_PRIORITY);
                bumped = false;
            }

            if (entry.isPinned()) {
                synchronized (HlsDownloader.this) {
                    completedCount++;
                }
            }

            // With prefetchLimit 1, the first pinned entry to finish sends the local playlist path
            // once, since readyNotified is then cleared until the next seek.
            if (readyNotified && completedCount == prefetchLimit
                    && listener != null) {
                // hand the local cache path to the listener once the pinned segments are on disk
                String cacheUri = new File(saveDir,
                        Strings.decode(""))
                        .getAbsolutePath();
                listener.onMessage(cacheUri);
                System.out.println(Strings.decode("") + cacheUri);
                readyNotified = false;
            }

            System.out.println(
                    Strings.decode("") + completedCount);
        }

        @Override
        public void run() {
            while (!stopped) {
                // While paused the loop keeps spinning without polling.
                if (paused) {
                    continue;
                }
                if (pending == null) {
                    return;
                }
                if (pending.isEmpty()) {
                    // A worker already counted as idle exits on its next empty check unless
                    // silent, in which case it keeps looping for a later seek.
                    if (idle) {
                        if (silent) {
                            continue;
                        } else {
                            return;
                        }
                    }
                    // Without retrying, or once throttled, the worker counts itself idle; the
                    // worker whose increment brings idleCount to threadCount fires
                    // onComplete(true) and stops the timer.
                    if (!retryOnIdle || throttled) {
                        System.out
                                .println(Strings
                                        .decode("")
                                        + getName()
                                        + Strings
                                        .decode(""));

                        synchronized (HlsDownloader.this) {
                            idleCount++;
                        }

                        finished = true;
                        idleRounds = 0;
                        idle = true;
                        if (!silent && idleCount >= threadCount
                                && listener != null) {
                            listener.onComplete(true);
                            if (progressTimer != null) {
                                progressTimer.cancel();
                            }
                        }
                        continue;
                    } else {
                        System.out
                                .println(Strings
                                        .decode("")
                                        + getName()
                                        + Strings
                                        .decode(""));

                        // throttled is shared, so one worker reaching four rounds stops retrying
                        // for all of them until the queue refills.
                        idleRounds++;
                        if (idleRounds == 4) {
                            // nothing found four times in a row: stop retrying
                            throttled = true;
                        }

                        // Requeues every entry; files already complete on disk are skipped by the
                        // existence check below.
                        seek(0, false);
                    }
                } else {
                    // Work appeared again after a seek: this worker leaves idle, so a later full
                    // idle round must include it again.
                    if (idle) {
                        idle = false;
                        synchronized (HlsDownloader.this) {
                            idleCount--;
                        }
                        throttled = false;
                    }
                }
                CacheEntry cacheEntry = null;
                RandomAccessFile segmentFile = null;
                try {
                    // another worker may have taken the last entry since the isEmpty check
                    cacheEntry = pending.poll(500, TimeUnit.MILLISECONDS);
                    if (cacheEntry == null) {
                        continue;
                    }
                    // Pinned entries run at maximum priority until finishSegment restores normal
                    // priority.
                    if (cacheEntry.isPinned()) {
                        setPriority(Thread.MAX_PRIORITY);
                        bumped = true;
                    }
                    duration = cacheEntry.getTimestamp();
                    fileName = cacheEntry.getFileName();
                    segmentUrl = cacheEntry.getSegmentUrl();
                    System.out
                            .println(Strings.decode("") + getName()
                                    + Strings.decode("")
                                    + fileName + Strings.decode("") + segmentUrl);

                    // temp holds a four-byte count of bytes already written to target.
                    File temp = new File(saveDir, fileName + Strings.decode(""));
                    File target = new File(saveDir, fileName);
                    int range = 0;
                    // An existing target with a marker is resumed from the stored count; an
                    // existing target without a marker is treated as complete and skipped.
                    if (target.exists()) {
                        if (temp.exists()) {
                            segmentFile = new RandomAccessFile(temp,
                                    Strings.decode(""));
                            range = segmentFile.readInt();
                        } else {
                            continue;
                        }
                    }
                    Request.Builder builder = new Request.Builder().get()
                            .url(resolveUrl(baseUrl, segmentUrl));
                    // The header value embeds the resume offset, which is 0 for a fresh segment.
                    builder.addHeader(Strings.decode(""),
                            Strings.decode("") + range + Strings.decode(""));
                    applyHeaders(builder);
                    Response response = client.newCall(builder.build())
                            .execute();
                    if (response.isSuccessful()) {

                        if (segmentFile == null) {
                            segmentFile = new RandomAccessFile(temp,
                                    Strings.decode(""));
                        }

                        InputStream in = response.body().byteStream();
                        RandomAccessFile fos = new RandomAccessFile(target,
                                Strings.decode(""));
                        // Writing starts at the resume offset so the new bytes follow those
                        // already saved.
                        fos.seek(range);
                        byte[] buffer = new byte[1024 * 1024];
                        int len;
                        // After each read of up to 1 MB the marker is overwritten at offset 0 with
                        // the new total, so an interrupted download resumes from the latest count.
                        while ((len = in.read(buffer)) >= 0 && !stopped) {
                            range += len;
                            segmentFile.seek(0L);
                            segmentFile.writeInt(range);
                            fos.write(buffer, 0, len);
                        }

                        segmentFile.close();
                        fos.close();
                        in.close();
                        // keep the resume marker of a segment cut off by cancel
                        if (len < 0) {
                            temp.delete();
                        }

                        System.out
                                .println(Strings.decode("")
                                        + getName()
                                        + Strings.decode("")
                                        + fileName);
                    } else {
                        // An empty target without a marker is created, so later passes treat this
                        // segment as done instead of retrying it.
                        System.err
                                .println(Strings.decode("") + getName()
                                        + Strings.decode(""));
                        new File(saveDir, fileName).createNewFile();
                    }
                } catch (InterruptedException e) {
                    System.err
                            .println(Strings.decode("") + getName() + e);
                } catch (IOException e) {
                    System.err
                            .println(Strings.decode("")
                                    + getName() + e);
                } finally {
                    finishSegment(cacheEntry);
                }
            }
            // Logs only when the loop ended by stop while every worker was counted idle.
            if (stopped && listener != null
                    && idleCount == threadCount) {
                System.out.println(
                        Strings.decode("")
                                + getName()
                                + Strings.decode(""));
            }
        }
    }

    /**
     * Uses addHeader, which appends, so a name set both here and by the caller is sent twice.
     */
    public void applyHeaders(Request.Builder builder) {
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                builder.addHeader(e.getKey(), e.getValue());
            }
        }
    }

}
