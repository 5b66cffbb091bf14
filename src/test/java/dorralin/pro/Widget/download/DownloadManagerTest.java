/*
 * Checks that a DownloadManager worker given one request whose server answers 500 lets go of the
 * response, so the server sees the connection closed.
 */
package dorralin.pro.Widget.download;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.LinkedBlockingQueue;

import dorralin.pro.Widget.fetch2.UrlFetcherTest;

// The sniffer's workers: each request the page makes is probed for a media type, as UrlFetcher probes one url.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadManagerTest {

    @Test
    public void aRequestAnsweredWithAnErrorFreesItsConnection() throws Exception {
        // Loopback only, on a free port, with a backlog of 1; try-with-resources closes the server
        // even when the assertion fails.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            LinkedBlockingQueue<RequestInfo> queue = new LinkedBlockingQueue<>();
            DownloadManager workers = new DownloadManager(this, queue);
            workers.start();
            queue.add(new RequestInfo("http://127.0.0.1:" + server.getLocalPort() + "/frame", null));
            // Blocks until the worker connects and then waits at most 3 s for it to close.
            assertTrue(UrlFetcherTest.answerWithAnErrorAndSeeItClosed(server));
            workers.stopWorkers();
        }
    }
}
