/*
 * Tests DownloadService's inner DownloadTask and TaskQueue against a local MockWebServer, on a
 * service whose fields setUp fills by reflection. task() builds a Downloader and a DownloadTask
 * for each name and adds the task to the service's list. The tests then drive each task by clicks
 * or through TaskQueue. Each TaskQueue is a fresh inner object, yet the tests add through one and
 * count through another, so they rely on the queue state being held by the service. waitFor covers
 * the downloads that finish or fail on other threads.
 */
package dorralin.pro.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import dorralin.pro.net.Downloader;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.json.JSONArray;

// DownloadService.onCreate stops at its hidden notification service name, so the service is only attached here,
// with its task list, saved tasks and download folder set as onCreate sets them, and its download tasks are made
// as enqueue() makes them. What runs is each task's own state machine: a click starts a waiting task (at most two
// at once), pauses a running one and resumes a paused one.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadServiceTest {

    /**
     * Copies of the values getState returns for each state. They are only compared, so they must
     * keep matching DownloadService's own.
     */
    private static final int RUNNING = 1193046, PAUSED = 1193865, WAITING = 4548489, FINISHED = 4546851;

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private MockWebServer server;
    private DownloadService service;
    private Button button;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // get() without create() leaves onCreate unrun, which is why the three fields below are
        // set by name. Renaming one of those private fields breaks setUp at run time, not at
        // compile time.
        service = Robolectric.buildService(DownloadService.class).get();
        // The Button is only passed to onClick as the clicked view; it is built with the service
        // as its Context.
        button = new Button(service);
        ReflectionHelpers.setField(service, "taskList", new ArrayList<>());
        ReflectionHelpers.setField(service, "savedTasks", new JSONArray());
        ReflectionHelpers.setField(service, "downloadDir", dir.newFolder("downloads"));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private DownloadService.DownloadTask task(String name) throws Exception {
        // Each task gets its own folder, so names must differ within a test, because
        // TemporaryFolder.newFolder throws if the folder already exists.
        File folder = dir.newFolder(name);
        String url = "post:" + server.url("/" + name + ".mp4");
        Downloader downloader = new Downloader(url, folder, name);
        // The last test expects this Referer on the request sent after a failure.
        downloader.setHeaders(Collections.singletonMap("Referer", "http://127.0.0.1/page"));
        DownloadService.DownloadTask task = service.new DownloadTask(downloader, "series", "title", name, url, "mp4", folder);
        // Registering the task does not start it, so it stays in its initial state until a click
        // or startPending starts it.
        service.new TaskQueue().getTaskList().add(task);
        return task;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 5 seconds and returns without failing on timeout, leaving
        // the caller's assertion to report what went wrong.
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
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

        // Pausing first drops the running count to one, so the next click starts the waiting
        // third. The click after that leaves first PAUSED, because two tasks are running again.
        first.onClick(button);
        assertEquals(PAUSED, first.getState());
        third.onClick(button);
        assertEquals(RUNNING, third.getState());
        first.onClick(button);
        assertEquals(PAUSED, first.getState());
        assertEquals(2, service.new TaskQueue().getActiveCount());
    }

    @Test
    public void startPendingStartsOnlyWaitingTasks() throws Exception {
        DownloadService.DownloadTask first = task("1"), second = task("2");
        first.onClick(button);

        // Only second is waiting, since first already runs. So startPending starts second alone,
        // and the count reaches the limit of two.
        service.new TaskQueue().startPending();
        assertEquals(RUNNING, second.getState());
        assertEquals(2, service.new TaskQueue().getActiveCount());
    }

    @Test
    public void countsAFinishedTaskDownOnce() throws Exception {
        // setChunkedBody splits "video" into chunks of at most 2 bytes, so the download reads
        // several chunks before it completes.
        server.enqueue(new MockResponse().setChunkedBody("video", 2));
        DownloadService.DownloadTask finished = task("1");
        finished.onClick(button);

        // The finished task leaves the task list. An active count of 0, not -1, shows the finish
        // decremented it just once.
        waitFor(() -> service.new TaskQueue().getTaskList().isEmpty());
        assertEquals(FINISHED, finished.getState());
        assertEquals(0, service.new TaskQueue().getActiveCount());
    }

    @Test
    public void aFailedProbeLetsTheServiceStop() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        DownloadService.TaskQueue queue = service.new TaskQueue();
        // The probe of this URL gets the 404, after which isStopAllowed must turn true.
        queue.addTask("", false, "title", "series", "1", "post:" + server.url("/video"), null, null);

        waitFor(queue::isStopAllowed);
        assertTrue(queue.isStopAllowed());
    }

    @Test
    public void putsAFailedTaskBackToWaitingWithItsHeaders() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setResponseCode(404));
        DownloadService.DownloadTask failing = task("1");
        failing.onClick(button);

        waitFor(() -> failing.getState() == WAITING);
        assertEquals(WAITING, failing.getState());
        assertEquals(0, service.new TaskQueue().getActiveCount());

        failing.onClick(button);
        // The first takeRequest drains the failed attempt's request, and the next one is the
        // retry's, which must still carry the Referer. takeRequest returns null on timeout, so a
        // missing retry ends in a NullPointerException.
        server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("http://127.0.0.1/page", server.takeRequest(5, TimeUnit.SECONDS).getHeader("Referer"));
    }
}
