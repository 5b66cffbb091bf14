package dorralin.pro.Service;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import dorralin.pro.net.Downloader;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

// DownloadService.onCreate stops at its hidden notification service name, so the service is only attached here,
// and its download tasks are made as enqueue() makes them. What runs is each task's own state machine: a click
// starts a waiting task (at most two at once), pauses a running one and resumes a paused one.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadServiceTest {

    private static final int RUNNING = 1193046, PAUSED = 1193865, WAITING = 4548489;

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private MockWebServer server;
    private DownloadService service;
    private Button button;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        service = Robolectric.buildService(DownloadService.class).get();
        button = new Button(service);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private DownloadService.DownloadTask task(String name) throws Exception {
        File folder = dir.newFolder(name);
        String url = "post:" + server.url("/" + name + ".mp4");
        return service.new DownloadTask(new Downloader(url, folder, name), "series", "title", name, url, "mp4", folder);
    }

    @Test
    public void runsAtMostTwoTasksAndStartsAWaitingOneWhenAnotherPauses() throws Exception {
        DownloadService.DownloadTask first = task("1"), second = task("2"), third = task("3");
        first.onClick(button);
        second.onClick(button);
        third.onClick(button);
        assertEquals(RUNNING, first.getState());
        assertEquals(RUNNING, second.getState());
        assertEquals(WAITING, third.getState());

        first.onClick(button);
        assertEquals(PAUSED, first.getState());
        third.onClick(button);
        assertEquals(RUNNING, third.getState());
        first.onClick(button);
        assertEquals(PAUSED, first.getState());
        assertEquals(2, service.new TaskQueue().getActiveCount());
    }

    @Test
    public void putsAFailedTaskBackToWaiting() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        DownloadService.DownloadTask failing = task("1");
        failing.onClick(button);

        long deadline = System.currentTimeMillis() + 5000;
        while (failing.getState() != WAITING && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(WAITING, failing.getState());
        assertEquals(0, service.new TaskQueue().getActiveCount());
    }
}
