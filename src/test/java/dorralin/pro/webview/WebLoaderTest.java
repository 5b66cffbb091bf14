package dorralin.pro.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

// With the strings hidden, WebLoader reads every url given as text as the "post:" form, so those urls carry the prefix.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebLoaderTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Only touched on the test thread: the subscribers add to it while next() idles the main
     * looper.
     */
    private final ArrayList<Object> events = new ArrayList<>();
    private Context context;
    private WebLoader loader;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port; server.url then names that host and port.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        context = RuntimeEnvironment.getApplication();
        // Passing this as the tag is what lets the subscribers tell this loader's events apart
        // from others.
        loader = new WebLoader(this, context);
        // The default EventBus is shared across tests, so this test instance is registered here
        // and unregistered in tearDown.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        server.shutdown();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPage(PageEvent event) {
        // Compares by identity, so events tagged with any other object, such as the second loader
        // in the first test, are dropped.
        if (event.getTag() == this) events.add(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onError(PageErrorEvent event) {
        if (event.getTag() == this) events.add(event);
    }

    private Object next() throws InterruptedException {
        // Waits at most 500 rounds of 10 ms, about five seconds; if the list is still empty,
        // remove(0) throws IndexOutOfBoundsException and the test fails.
        for (int i = 0; i < 500 && events.isEmpty(); i++) {
            Thread.sleep(10);
            // Runs the tasks posted to the main looper, which is where ThreadMode.MAIN subscribers
            // are called.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return events.remove(0);
    }

    private Request get(String path) {
        return new Request.Builder().url(server.url(path)).build();
    }

    @Test
    public void networkModeAnswersTheCallerWithThePageAndSavesNothing() throws Exception {
        server.enqueue(new MockResponse().setBody("page"));
        // A loader tagged with a fresh object fetches /other first; its event is filtered out, so
        // the first event seen belongs to /a.
        new WebLoader(new Object(), context).load(get("/other"), WebLoader.LoadMode.NET_RETURN);
        server.enqueue(new MockResponse().setBody("page"));
        loader.load(get("/a"), WebLoader.LoadMode.NET_RETURN);

        PageEvent event = (PageEvent) next();
        assertEquals("page", event.getContent());
        assertEquals(server.url("/a").toString(), event.getUrl());
        // Null here shows that NET_RETURN stored nothing for the url.
        assertNull(WebLoader.load(context, server.url("/a").toString()));
    }

    @Test
    public void savedCopyAnswersFirstAndTheNetworkRefreshesIt() throws Exception {
        String url = server.url("/list").toString();
        server.enqueue(new MockResponse().setBody("v1"));
        loader.load(get("/list"), WebLoader.LoadMode.NET_RETURN_AND_SAVE_LOCAL);
        assertEquals("v1", ((PageEvent) next()).getContent());
        // The saved copy is found by the plain url string, which has no prefix here.
        assertEquals("v1", WebLoader.load(context, url));

        server.enqueue(new MockResponse().setBody("v2"));
        loader.load(get("/list"), WebLoader.LoadMode.LOCAL_RETURN_AND_NET_REFRESH);
        // The answer is the saved v1, not v2, which is still coming from the network.
        assertEquals("v1", ((PageEvent) next()).getContent());
        // takeRequest blocks until a request has arrived; taking two shows that both loads reached
        // the server, the second one being the refresh.
        server.takeRequest();
        server.takeRequest();
        // Polls for up to about 2 s until the background refresh has overwritten the saved copy.
        for (int i = 0; i < 200 && !"v2".equals(WebLoader.load(context, url)); i++) Thread.sleep(10);
        assertEquals("v2", WebLoader.load(context, url));
        shadowOf(Looper.getMainLooper()).idle();
        // Even after idling, no second event came: the refresh saved v2 without answering the
        // caller again.
        assertEquals(0, events.size());
    }

    @Test
    public void saveWhenFirstGoesToTheNetworkOnlyWhileNothingIsSaved() throws Exception {
        server.enqueue(new MockResponse().setBody("first"));
        loader.load(get("/conf"), WebLoader.LoadMode.LOCAL_RETURN_AND_NET_SAVE_WHEN_FIRST);
        assertEquals("first", ((PageEvent) next()).getContent());

        server.enqueue(new MockResponse().setBody("second"));
        loader.load(get("/conf"), WebLoader.LoadMode.LOCAL_RETURN_AND_NET_SAVE_WHEN_FIRST);
        // The saved copy answers again, and the request count of one shows that "second" was never
        // fetched.
        assertEquals("first", ((PageEvent) next()).getContent());
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void postFormIsSentAsPostWithTheCallersCodeAndExtra() throws Exception {
        server.enqueue(new MockResponse().setBody("done"));
        Object extra = new Object();
        String url = "post:" + server.url("/form");
        // This overload takes a caller code, a url given as text and an extra object instead of a
        // Request.
        loader.load(3, url, extra);

        PageEvent event = (PageEvent) next();
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/form", request.getPath());
        assertEquals("done", event.getContent());
        // The event hands back the code, the very same extra object and the url exactly as given,
        // prefix included, while the request itself went to /form.
        assertEquals(3, event.getCode());
        assertSame(extra, event.getExtra());
        assertEquals(url, event.getUrl());
    }

    @Test
    public void failedFetchAnswersWithAnErrorAndSavesNothing() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500).setBody("broken"));
        String url = "post:" + server.url("/down");
        // Asks for a saving mode with the string "key" as the extra; the 500 answer must still
        // produce an error event.
        loader.load(2, url, WebLoader.LoadMode.NET_RETURN_AND_SAVE_LOCAL, "key", 0);

        PageErrorEvent event = (PageErrorEvent) next();
        assertEquals(2, event.getCode());
        assertEquals("key", event.getExtra());
        assertEquals(url, event.getUrl());
        // Even in a saving mode, the failed body is not stored under the url.
        assertNull(WebLoader.load(context, url));
    }
}
