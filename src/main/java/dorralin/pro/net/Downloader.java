/*
 * Downloads one URL into saveDir/fileName with OkHttp, either as a single stream or as parallel
 * byte ranges that can resume after an interruption. start() schedules a timer that reports
 * downloadedBytes as a percentage through the listener every 1.5 seconds. On a background thread
 * it then builds and sends the request (unless a Response was handed in), reads the content length
 * and chooses saveResponse or startSegments. Each SegmentThread writes its range into a
 * preallocated file and records its own progress in a numbered file beside it. Headers, thread
 * count and listener must be set before start(); pause, resume and stop act on the running
 * threads.
 */
package dorralin.pro.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import dorralin.pro.Utils.RequestHelper;
import dorralin.pro.Strings;

public class Downloader {
    private static final String LOG_TAG = Strings.decode("");

    /**
     * Number of ranges startSegments splits the body into; start() may overwrite it from the files
     * found in saveDir.
     */
    private int threadCount = 4;
    private String url;
    private String fileName;
    private File saveDir;
    /**
     * Segments that have completed their range; changed only under the url lock and reset to zero
     * once all finish.
     */
    private int finishedThreads = 0;
    private Map<String, String> headers;
    private OkHttpClient client;
    /**
     * Either supplied by the second constructor or filled by start() after executing the request;
     * its body is what the length check and saveResponse read.
     */
    private Response response;
    private DownloadListener listener;

    /**
     * Body length from the response; zero until known and Integer.MIN_VALUE when the server gives
     * none.
     */
    private long totalLength = 0;
    private SegmentThread[] segments;
    /**
     * Bytes written so far across all threads, including amounts restored from progress files; the
     * timer divides it by totalLength.
     */
    private long downloadedBytes = 0;
    private Timer timer;
    /**
     * Read by every segment thread inside its write loop; volatile so a pause or stop from another
     * thread is seen without locking.
     */
    private volatile boolean paused = false;
    private volatile boolean stopped = false;

    /**
     * Creates saveDir if missing and builds a client limited to HTTP/1.1 that retries failed
     * connections and gives up connecting after 15 seconds; no request is sent until start().
     */
    public Downloader(String url, File saveDir, String fileName) {
        this.url = url;
        if(!saveDir.exists())
            saveDir.mkdirs();
        this.fileName = fileName;
        this.saveDir = saveDir;
        client = new OkHttpClient.Builder()
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .retryOnConnectionFailure(true)
                .connectTimeout(15, TimeUnit.SECONDS)
                .build();
    }

    /**
     * 使用已经取得的响应进行下载
     */
    public Downloader(Response response, String url, File saveDir, String fileName) {
        // Because response is set, start() skips building and executing its own request and goes
        // straight to the length check.
        this(url, saveDir, fileName);
        this.response = response;
    }

    private void reportProgress() {
        try{
            // Locale.ROOT keeps a dot as the decimal separator so Float.parseFloat can read the
            // text back; e.g. 512 of 2048 bytes gives 25 and 1 of 3 gives 33.33. A string that
            // fails to parse only loses that tick.
            NumberFormat numberFormat = NumberFormat.getInstance(Locale.ROOT);
            numberFormat.setMaximumFractionDigits(2);
            String result = numberFormat.format((float) downloadedBytes / (float) totalLength * 100);
            float f = Float.parseFloat(result);
            if(listener != null)
                listener.onProgress(f);
            System.out.println(LOG_TAG + result + Strings.decode(""));
        }catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the timer before reporting failure, so it schedules no more progress reports after
     * onComplete(false).
     */
    private void notifyFailed(){
        timer.cancel();
        if(listener != null)
            listener.onComplete(false);
    }

    /**
     * Headers added to every request, the first one and each range request; start() also puts
     * entries parsed from the url into this same map.
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Only a starting value: start() replaces it when saveDir holds a different number of files.
     */
    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    /**
     * 采用Segmenter进行下载，实现断点续传
     */
    public void start() {
        //根据目录中已有的分段记录文件调整线程数
        File[] list = saveDir.listFiles();
        int listSize = list.length;
        // saveDir is expected to hold the target file plus one progress file per segment, so any
        // count other than threadCount+1, 1 or 0 sets threadCount to one less than the entries;
        // e.g. 6 entries resume with 5 segments, keeping each index matched to its progress file.
        if(listSize == threadCount + 1 || listSize == 1 || listSize == 0) {

        }else {
            threadCount = listSize - 1;
        }

        //启动下载进度监听
        timer = new Timer();
        // First report after 1.5 seconds, then every 1.5 seconds; the timer thread runs until
        // completion, failure or stop() cancels it.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                reportProgress();
            }
        }, 1500, 1500);

        // Network I/O runs on a new thread, so start() returns at once and results arrive only
        // through the listener.
        new Thread() {
            @Override
            public void run() {
                try{
                    // A response from the second constructor skips request building, so the url
                    // markers below are never parsed.
                    if(response == null) {
                        Request.Builder request = new Request.Builder();

                        //初始化头部
                        if(headers == null)
                            headers = new LinkedHashMap<>();
                        //如果url内包含头部信息则进行截取，以json格式读取
                        if(url.matches(Strings.decode(""))) {
                            Matcher matcher = Pattern.compile(Strings.decode("")).matcher(url);
                            if(matcher.find()) {
                                String headerRaw = matcher.group(1);
                                url = url.replace(headerRaw, "");
                                String headerStr = matcher.group(2);
                                JSONObject headerObj = new JSONObject(headerStr);
                                Iterator<String> keys = headerObj.keys();
                                while(keys.hasNext()) {
                                    String key = keys.next();
                                    String value = headerObj.getString(key);
                                    headers.put(key, value);
                                }
                            }
                        }

                        // A url with this prefix becomes a POST; the form and raw-body markers are
                        // removed from url first, then the prefix itself by the substring below.
                        if(url.startsWith(Strings.decode(""))) {
                            //假如这是一个POST请求
                            RequestBody requestBody = null;

                            //查看url里有没有定义好的表单项
                            String postFormStr = null;
                            // Group 2 holds form fields that RequestHelper.addFormFields turns
                            // into an encoded form body.
                            if(url.matches(Strings.decode(""))) {
                                Matcher m = Pattern.compile(Strings.decode("")).matcher(url);
                                if(m.find()) {
                                    String postFormRaw = m.group(1);
                                    postFormStr = m.group(2);
                                    url = url.replace(postFormRaw, "");
                                }
                            }

                            //查看url里有没有定义好的原始表单
                            String postRawStr = null;
                            // Group 2 is the raw body, sent unchanged with
                            // RequestHelper.MEDIA_TYPE.
                            if(url.matches(Strings.decode(""))) {
                                Matcher m = Pattern.compile(Strings.decode("")).matcher(url);
                                if(m.find()) {
                                    String postRawRaw = m.group(1);
                                    url = url.replace(postRawRaw, "");
                                    postRawStr = m.group(2);
                                }
                            }

                            //如果有post的原始表单
                            if(postRawStr != null) {
                                requestBody = RequestBody.create(postRawStr, RequestHelper.MEDIA_TYPE);
                            }

                            // Checked after the raw body, so when both markers are present the
                            // form body replaces the raw one.
                            if(postFormStr != null) {
                                FormBody.Builder formBody = new FormBody.Builder();
                                RequestHelper.addFormFields(postFormStr, formBody);
                                requestBody = formBody.build();
                            }


                            //没有提供表单内容时使用空表单
                            if(requestBody == null)
                                requestBody = new FormBody.Builder().build();

                            // Drops the first five characters, the prefix tested above, leaving
                            // the plain address.
                            url = url.substring(5);

                            request.url(url).post(requestBody);
                        }else {
                            //默认是GET请求
                            request.url(url).get();
                        }



                        // Applied after any headers parsed from the url were merged in, so both
                        // sets go on this request.
                        applyHeaders(request);
                        Call call = client.newCall(request.build());
                        response = call.execute();
                        // A non-success status closes the response and ends the download as failed
                        // before any file is written.
                        if(!response.isSuccessful()) {
                            response.close();
                            notifyFailed();
                            return;
                        }
                    }

                    //使用重定向后的最终地址
                    url = response.request().url().toString();

                    //进行大小判断
                    totalLength = response.body().contentLength();
                    // contentLength() is -1 when the server sends no length; the body is then
                    // streamed whole, and with Integer.MIN_VALUE as divisor the reported
                    // percentage is zero or slightly negative, e.g. -0.05 after 1 MiB.
                    if(totalLength <= 0) {
                        totalLength = Integer.MIN_VALUE;
                        saveResponse(response);
                    }else {
                        //执行segmenter
                        startSegments(totalLength);
                    }
                }catch (IOException | JSONException e) {
                    // Any I/O or JSON failure in setup, single-stream download or file
                    // preallocation ends in onComplete(false); failures inside segment threads are
                    // reported by those threads.
                    e.printStackTrace();
                    timer.cancel();
                    notifyFailed();
                }
            }
        }.start();
    }

    /**
     * Cancels the timer and flags each started segment, which checks its flag between chunks and
     * keeps its progress file for a later resume. The loop ends at the first null slot because
     * startSegments fills the array in order. The outer stopped flag ends saveResponse the same
     * way.
     */
    public void stop() {
        if(timer != null)
            timer.cancel();
        if(segments != null)
            for (SegmentThread t : segments) {
                if(t == null)
                    break;
                t.stopped = true;
                t.interrupt();
            }
        stopped = true;
    }

    /**
     * 用于单线程下载
     */
    public void saveResponse(Response response) throws IOException {
        // Writes the body in 1 MiB chunks to saveDir/fileName, replacing any existing file, and
        // adds each chunk to downloadedBytes for the timer.
        File file = new File(saveDir + File.separator + fileName);

        InputStream inputStream = response.body().byteStream();
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        byte[] buffer = new byte[1024*1024];
        int size = 0;
        while((size = inputStream.read(buffer)) != -1) {
            if(stopped)
                break;
            fileOutputStream.write(buffer, 0, size);
            downloadedBytes += size;
        }
        fileOutputStream.flush();
        fileOutputStream.close();
        inputStream.close();

        // A stopped download gets no completion callback; stop() has already cancelled the timer.
        if(listener != null && !stopped){
            listener.onComplete(true);
            timer.cancel();
        }
    }

    /**
     * Uses addHeader, so a name already on the builder, such as the header SegmentThread adds
     * first, gets a second value rather than being replaced.
     */
    public void applyHeaders(Request.Builder request) {
        if(headers != null)
            for(Map.Entry<String, String> header : headers.entrySet()) {
                request.addHeader(header.getKey(), header.getValue());
            }
    }

    /**
     * 启动多线程下载
     */
    public void startSegments(long totalLength) throws IOException {
        //先创建本地文件
        File file = new File(saveDir + File.separator + fileName);
        // Preallocates the target to the full length so every segment can seek to its own offset
        // and write in any order.
        RandomAccessFile raf = new RandomAccessFile(file, Strings.decode(""));
        raf.setLength(totalLength);
        raf.close();

        //计算每个线程分配的任务量
        long eachLength = totalLength / threadCount;
        // stop() reads this array to reach every running segment.
        segments = new SegmentThread[threadCount];
        for (int i = 0; i < threadCount; i++) {
            //计算起始范围
            long start = i * eachLength;
            long end = (i + 1) * eachLength - 1;
            //最后一份包含剩余的全部字节
            if (i == threadCount - 1)
                end = totalLength - 1;
            segments[i] = new SegmentThread(start, end, i);
            segments[i].start();
        }
    }

    //倘若使用了断点续传，那么经过以下设计可以暂停和继续
    public void pause() {
        // Only SegmentThread checks this flag; a single-stream saveResponse download keeps going
        // while paused.
        this.paused = true;
    }
    public void resume() {
        this.paused = false;
    }

    /**
     * Downloads one inclusive byte range into its slot of the target file, resuming from the count
     * stored in its numbered progress file, and counts itself finished under the shared url lock.
     */
    class SegmentThread extends Thread {
        long rangeStart;
        long rangeEnd;
        int index;
        /**
         * Set by stop(); separate from the outer stopped flag, which saveResponse reads.
         */
        public volatile boolean stopped = false;

        /**
         * Bytes of this range written so far, including any restored count; stored in the progress
         * file after every chunk.
         */
        private int downloadedInSegment;
        private RandomAccessFile progressFile;

        public SegmentThread(long rangeStart, long rangeEnd, int index) {
            this.rangeStart = rangeStart;
            this.rangeEnd = rangeEnd;
            this.index = index;
        }

        @Override
        public void run() {
            try{
                //查看该线程本地处是否有中断下载的日志存在，如果有，则开始接续
                File progressLogFile = new File(saveDir + File.separator + index + Strings.decode(""));
                // The progress file's first four bytes hold an int count of bytes already written,
                // so the range start advances by it and the total counter is credited; e.g. a
                // segment 0-999 with 400 saved resumes at 400.
                if(progressLogFile.exists()) {
                    progressFile = new RandomAccessFile(progressLogFile, Strings.decode(""));
                    int downloaded = progressFile.readInt();
                    downloadedInSegment += downloaded;
                    downloadedBytes += downloaded;
                    rangeStart += downloaded;
                }

                System.out.println(Strings.decode("") + index + Strings.decode("") + rangeStart + Strings.decode("") + rangeEnd);
                Request.Builder req = new Request.Builder().get().url(url);
                // The header built from rangeStart and rangeEnd asks the server for only the
                // remaining part of this segment; applyHeaders then adds the shared headers.
                req.addHeader(Strings.decode(""), Strings.decode("") + rangeStart + Strings.decode("") + rangeEnd);
                applyHeaders(req);

                //发出分段请求
                Call call = client.newCall(req.build());
                Response subResponse = call.execute();
                // The body is written at rangeStart, so the server must honour the requested range
                // for the file to come out right.
                if(subResponse.isSuccessful()) {
                    InputStream inputStream = subResponse.body().byteStream();
                    byte[] buffer = new byte[1024];
                    int size;
                    //开始下载分段数据
                    File destFile = new File(saveDir + File.separator + fileName);
                    RandomAccessFile raf = new RandomAccessFile(destFile, Strings.decode(""));
                    // Opened here only when no earlier record existed, so a fresh segment starts
                    // its progress file now.
                    if(this.progressFile == null)
                        progressFile = new RandomAccessFile(progressLogFile, Strings.decode(""));
                    raf.seek(rangeStart);
                    while((size = inputStream.read(buffer)) != -1) {
                        if(stopped)
                            break;
                        // Spins while paused and lets go only when resumed or stopped; the chunk
                        // already read is then written.
                        while (true) {
                            if(!paused || stopped)
                                break;
                        }
                        raf.write(buffer, 0, size);
                        downloadedInSegment += size;
                        // Overwrites the single int at offset 0 after each chunk, so an
                        // interrupted run resumes after the last chunk fully written.
                        progressFile.seek(0);
                        progressFile.writeInt(downloadedInSegment);
                        downloadedBytes += size;
                    }
                    progressFile.close();
                    raf.close();
                    //已停止的分段保留进度记录，不算作完成
                    if(stopped)
                        return;
                    System.out.println(Strings.decode("") + index + Strings.decode(""));
                    // Every segment locks the same url string, assigned before startSegments and
                    // unchanged afterwards, so no increment of the shared count is lost.
                    synchronized (url) {
                        finishedThreads ++;
                        //全部分段完成后删除进度记录文件
                        if(finishedThreads == threadCount) {
                            // Removes progress files for indexes 0 to threadCount-1, so a later
                            // start() in this directory finds only the target file and keeps the
                            // configured thread count.
                            for (int i = 0; i < threadCount; i++) {
                                File f = new File(saveDir + File.separator + i + Strings.decode(""));
                                f.delete();
                            }
                            // Reset so a later run on this object counts from zero again.
                            finishedThreads = 0;
                            // onComplete(true) fires once, from whichever segment finishes last.
                            if(listener != null){
                                listener.onComplete(true);
                                timer.cancel();
                            }
                        }
                    }
                }else {
                    // A failed range response fails the whole download; the other segments are not
                    // stopped by it.
                    notifyFailed();
                }
            }catch (IOException e) {
                e.printStackTrace();
                notifyFailed();
            }
        }
    }

    /**
     * Must be set before start() to receive callbacks; without it progress is only printed.
     */
    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

}
