/*
 * Starts UrlFetcher against a loopback server and records whether its callback reports success or
 * error. answerWithAnErrorAndSeeItClosed is shared with DownloadManagerTest to check that a failed
 * probe lets go of its connection.
 */
package dorralin.pro.Widget.fetch2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

// The media-type probe of a url (the player's accelerated stream, the download service). With the strings hidden
// every url given as text is read as the "post:" form, so the urls carry the prefix.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UrlFetcherTest {

    /**
     * Each test instance gets its own server on a free port, with a backlog of 1, and tearDown
     * closes it.
     */
    private final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    /**
     * Callbacks come from whatever thread start() runs on; the blocking queue hands them to the
     * test, which polls with a 5 s limit.
     */
    private final LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<>();

    public UrlFetcherTest() throws IOException {
    }

    @After
    public void tearDown() throws IOException {
        server.close();
    }

    private void probe(String path) {
        new UrlFetcher("post:http://127.0.0.1:" + server.getLocalPort() + path, new ResultCallback() {
            @Override
            public void onSuccess(ResolveResult result) {
                answers.add("success");
            }

            @Override
            public void onError(String errorMessage) {
                answers.add("error");
            }
        }).start();
    }

    // Answers one request with an error and a body, asking to close the connection; true once the client has
    // closed it, that is once it has closed the response.
    public static boolean answerWithAnErrorAndSeeItClosed(ServerSocket server) throws IOException {
        try (Socket socket = server.accept()) {
            // Each blocking read waits at most 3 s, so a client that never closes makes the method
            // return false instead of hanging.
            socket.setSoTimeout(3000);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            while (!in.readLine().isEmpty()) ;
            // Content-Length 4 matches the body "busy", and Connection: close tells the client not
            // to reuse the socket.
            socket.getOutputStream().write(("HTTP/1.1 500 Server Error\r\nContent-Type: text/plain\r\n"
                    + "Content-Length: 4\r\nConnection: close\r\n\r\nbusy").getBytes(StandardCharsets.UTF_8));
            // read returns -1 only at end of stream, that is once the client has closed its side.
            return in.read() == -1;
        } catch (SocketTimeoutException e) {
            return false;
        }
    }

    @Test
    public void anErrorStatusReachesTheCallerAndFreesTheConnection() throws Exception {
        probe("/stream");
        assertTrue(answerWithAnErrorAndSeeItClosed(server));
        assertEquals("error", answers.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void aUrlWhoseExtensionIsNoMediaReachesTheCallerAsAnError() throws Exception {
        // The test sends no answer, so the error has to come without any reply from the server.
        probe("/cover.jpg");
        assertEquals("error", answers.poll(5, TimeUnit.SECONDS));
    }
}
