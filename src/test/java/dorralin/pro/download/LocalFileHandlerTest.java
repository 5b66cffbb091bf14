/*
 * Starts a LocalFileHandler over a temporary "cache" folder before each test and stops it after,
 * then asks it for paths over plain HTTP and checks only the status code. Both tests expect 404.
 * One asks for a playlist path inside the root that no file backs. The other asks for a one-byte
 * file placed beside the root, reached once through a ".." segment and once by its absolute path.
 */
package dorralin.pro.download;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// LocalFileHandler listens on 127.0.0.1:5555 (fixed in its constructor). With the hidden strings an existing
// file inside the root never gets served (its companion file name is the file itself, and the server waits for
// it to go away), so what runs is the routing in front of it.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocalFileHandlerTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private LocalFileHandler server;
    private File root;

    @Before
    public void setUp() throws Exception {
        root = dir.newFolder("cache");
        // The HlsDownloader gets the same root folder as the server, so both work in one cache
        // directory.
        server = new LocalFileHandler("", root, new HlsDownloader("", root));
        server.start();
    }

    @After
    public void tearDown() {
        // Every test starts its own server on the same fixed port, so each one must be stopped
        // before the next test starts one.
        server.stop();
    }

    /**
     * Appends a file-system path to the fixed host and port, so an absolute file path becomes the
     * request path; getResponseCode gives the status of a 404 without throwing.
     */
    private int status(String path) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:5555" + path).openConnection();
        try {
            return conn.getResponseCode();
        } finally {
            conn.disconnect();
        }
    }

    @Test
    public void answersNotFoundForAPlaylistThatCannotBeResolved() throws Exception {
        assertEquals(404, status(root.getAbsolutePath() + "/index.m3u8"));
    }

    @Test
    public void servesNothingOutsideItsRoot() throws Exception {
        File outside = dir.newFile("secret.ts");
        try (FileOutputStream out = new FileOutputStream(outside)) {
            out.write(1);
        }
        // The first request climbs out of root with ".." to reach the existing file; the second
        // names that file by its own absolute path, outside root.
        assertEquals(404, status(root.getAbsolutePath() + "/../secret.ts"));
        assertEquals(404, status(outside.getAbsolutePath()));
    }
}
