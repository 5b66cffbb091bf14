/*
 * Runs Downloader against a local MockWebServer and waits up to five seconds on a latch that
 * onComplete releases. The finished flag is kept in a one-element array and progress callbacks are
 * counted in a volatile field. The tests cover a chunked body saved whole, a 404 that completes
 * unfinished with no progress, progress under a German locale, and stop() during a throttled body.
 * download() sets the downloader field and tearDown stops it, so every test must call download
 * first.
 */
package dorralin.pro.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

// With the hidden strings every URL counts as a "post:" one (five characters cut off, sent with POST). A body of
// known length goes to the ranged download, which stops at once: its RandomAccessFile mode is "" as well. A body
// without a length is saved in one piece, which is what runs here.
public class DownloaderTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private MockWebServer server;
    private Downloader downloader;
    /**
     * Written by onProgress on the downloader's side and read by the test thread, hence volatile.
     */
    private volatile int progressReports;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        downloader.stop();
        server.shutdown();
    }

    private boolean download(File saveDir, boolean[] result) throws Exception {
        // The downloader is kept in a field so that tearDown and the stop test can reach it.
        downloader = new Downloader("post:" + server.url("/video.mp4"), saveDir, "video.mp4");
        CountDownLatch done = new CountDownLatch(1);
        downloader.setListener(new DownloadListener() {
            @Override
            public void onProgress(float per) {
                progressReports++;
            }

            @Override
            public void onComplete(boolean finished) {
                result[0] = finished;
                done.countDown();
            }

            @Override
            public void onMessage(String msg) {
            }
        });
        downloader.start();
        // Returns false if onComplete has not arrived within five seconds; result[0] only means
        // something when this returns true.
        return done.await(5, TimeUnit.SECONDS);
    }

    @Test
    public void savesABodyOfUnknownLengthInOnePiece() throws Exception {
        byte[] body = new byte[5000];
        // The cast wraps i modulo 256, so the bytes run 0..255 and repeat, and a shifted or lost
        // chunk shows up in the comparison.
        for (int i = 0; i < body.length; i++) body[i] = (byte) i;
        // 5000 bytes in 1024-byte chunks (four full chunks and one of 904) with no Content-Length,
        // so the length is unknown.
        server.enqueue(new MockResponse().setChunkedBody(new okio.Buffer().write(body), 1024));
        File saveDir = dir.newFolder("episode");
        boolean[] result = {false};

        assertTrue(download(saveDir, result));
        assertTrue(result[0]);
        assertArrayEquals(body, Files.readAllBytes(new File(saveDir, "video.mp4").toPath()));
    }

    @Test
    public void reportsAFailedRequest() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        // Starts as true, so the assertion proves that onComplete wrote false.
        boolean[] result = {true};

        assertTrue(download(dir.newFolder("episode"), result));
        assertFalse(result[0]);
        // the progress timer (first tick after 1.5 s) stops with the failure
        Thread.sleep(2000);
        assertEquals(0, progressReports);
    }

    // A body sent at 64 KiB per half second: the progress timer ticks while it comes in.
    private MockResponse slowBody() {
        // 4 × 65536 = 262144 bytes at that rate take about 2 s to arrive, which is past the
        // timer's first tick at 1.5 s and inside the 5 s wait.
        return new MockResponse().setChunkedBody(new okio.Buffer().write(new byte[4 * 65536]), 8192)
                .throttleBody(65536, 500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void reportsProgressWhereTheDecimalSeparatorIsAComma() throws Exception {
        Locale locale = Locale.getDefault();
        // Under Locale.GERMANY, String.format writes decimals with a comma; finally restores the
        // old default so later tests keep their locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            server.enqueue(slowBody());
            boolean[] result = {false};

            assertTrue(download(dir.newFolder("episode"), result));
            assertTrue(result[0]);
            assertTrue(progressReports > 0);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void stopEndsADownloadUnderWay() throws Exception {
        server.enqueue(slowBody());
        File saveDir = dir.newFolder("episode");
        boolean[] result = {false};
        // Stops the download after 300 ms, well before the roughly 2 s the throttled body needs.
        new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
            }
            downloader.stop();
        }).start();

        // False means onComplete never came within the five-second wait once stop was called.
        assertFalse(download(saveDir, result));
        // The file holds less than the full 262144 bytes; a missing file has length 0 and also
        // passes.
        assertTrue(new File(saveDir, "video.mp4").length() < 4 * 65536);
    }
}
