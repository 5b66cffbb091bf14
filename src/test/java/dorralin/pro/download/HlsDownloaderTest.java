/*
 * Starts HlsDownloader against an okhttp MockWebServer and checks the first request it makes, the
 * playlist request with the caller's headers. It also checks that a 404 for the playlist ends the
 * download as unfinished through its listener.
 */
package dorralin.pro.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import dorralin.pro.net.DownloadListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

// Every literal of the app is hidden (""), so each URL counts as a "post:" one: the first five characters are cut
// off and the playlist is asked for with POST. The run stops after the playlist request, where resolvePlaylist
// cuts the base URL at lastIndexOf("") + 1.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HlsDownloaderTest {

    /**
     * A fresh directory for each test, removed afterwards, used as the downloader's cache folder.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void asksForThePlaylistWithItsHeaders() throws Exception {
        server.enqueue(new MockResponse().setBody("#EXTM3U\n#EXTINF:4.0,\nseg0.ts\n#EXT-X-ENDLIST\n"));
        HlsDownloader hls = new HlsDownloader("post:" + server.url("/hls/index.m3u8"), dir.newFolder("cache"));
        hls.setHeaders(Collections.singletonMap("Referer", "http://127.0.0.1/page"));
        hls.start();
        // join shows the downloader runs as its own thread; the 5 s limit keeps a stuck run from
        // hanging the test.
        hls.join(5000);

        // Waits at most 1 s for the recorded playlist request; only the request is checked, not
        // what is done with the body.
        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("/hls/index.m3u8", request.getPath());
        assertEquals("POST", request.getMethod());
        // Headers passed to setHeaders before start go out with the playlist request.
        assertEquals("http://127.0.0.1/page", request.getHeader("Referer"));
    }

    @Test
    public void reportsFailureWhenThePlaylistIsMissing() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        HlsDownloader hls = new HlsDownloader("post:" + server.url("/hls/index.m3u8"), dir.newFolder("cache"));
        CountDownLatch done = new CountDownLatch(1);
        // Starts as true, so the assert below can pass only if onComplete really delivered false.
        boolean[] result = {true};
        hls.setListener(new DownloadListener() {
            @Override
            public void onProgress(float per) {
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
        hls.start();

        // The latch proves onComplete was called within 5 s; a missing playlist gives finished
        // false, and isFinished stays false as well.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertFalse(result[0]);
        assertFalse(hls.isFinished());
    }
}
