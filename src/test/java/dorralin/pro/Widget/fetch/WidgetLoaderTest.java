/*
 * Feeds hand-made pages straight into the tasks that parse source rules, with a real WidgetLoader
 * as their host: ListLoadTask for a JSON list, PageFetcher for a regex episode page, and
 * JsonMessageTask and SignedRequestTask for episode answers. The tests record what reaches the
 * item callback and the progress listeners.
 */
package dorralin.pro.Widget.fetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import dorralin.pro.Widget.e.MatchCandidate;
import dorralin.pro.Widget.json.JsonMessageTask;
import dorralin.pro.Widget.model.ListLoadTask;
import dorralin.pro.Widget.model.ParsedItem;
import dorralin.pro.Widget.model.WidgetConfig;
import dorralin.pro.Widget.regex.PageFetcher;
import dorralin.pro.Widget.regex.RegexConfig;
import dorralin.pro.Widget.task.SignedRequestTask;
import dorralin.pro.webview.PageEvent;

// Source rules parsed by their tasks, with a WidgetLoader as their host, from a page made for each. With the strings
// hidden the load policies cannot be told apart (WidgetLoader leaves every widget out), the regex list and the web
// page rules stop at their hidden patterns, so the page goes straight to the task that parses it. JSON keys are single
// letters: WidgetLoader.getJsonArrayByPath splits a key at its hidden separator, which splits between letters.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetLoaderTest {

    /**
     * The results and finish calls that the loader reports through the ItemCallback built in
     * setUp.
     */
    private final ArrayList<MatchCandidate> items = new ArrayList<>();
    private int finished;
    private WidgetLoader loader;

    @Before
    public void setUp() {
        // a base configuration of this program's level, so that ConfigManager starts
        RuntimeEnvironment.getApplication().getSharedPreferences("", 0).edit().putString("", "{\"\":5}").commit();
        // setup() takes the activity through create, start and resume before the loader is built
        // on it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        loader = new WidgetLoader(activity, false, new ItemCallback() {
            @Override
            public void onItem(MatchCandidate item) {
                items.add(item);
            }

            @Override
            public void onFinish() {
                finished++;
            }
        });
    }

    /**
     * Wraps content as the PageEvent a task receives: its url, its body and, as extra, the rule it
     * is parsed with.
     */
    private static PageEvent page(String url, String content, Object rule) {
        PageEvent event = new PageEvent();
        event.setUrl(url);
        event.setContent(content);
        event.setExtra(rule);
        return event;
    }

    @Test
    public void jsonListPageGivesTheResultsThatPassTheWidgetsFilter() {
        // The single-letter values are the JSON keys the rule reads, matching those in the page
        // below; "line1" is the o value of the first result only, and that is the result that
        // comes through.
        WidgetConfig rule = new WidgetConfig("", "site", "Blue Sky", "tv", "", null, "", "", "", "", 0,
                "d", "p", "f", "c", "t", "u", "o", "i", "v", "#", "line1", "#", "$", null, null, null, null, null);
        String json = "{\"d\":[{\"t\":\"Blue Sky\",\"u\":\"/play/1\",\"i\":\"/1.jpg\",\"o\":\"line1\",\"v\":\"1$/e1#2$/e2\",\"c\":\"tv\",\"f\":\"series\"},"
                + "{\"t\":\"Blue Sky\",\"u\":\"/play/2\",\"i\":\"/2.jpg\",\"o\":\"line2\",\"v\":\"1$/f1\",\"c\":\"tv\",\"f\":\"series\"}]}";

        // run() is called on the test thread, not through an executor.
        new ListLoadTask(page("http://127.0.0.1/list", json, rule), loader).run();

        // Of the two "Blue Sky" results only the first, on line1, passes. It carries the rule's
        // site as its hint, the list url as its source id and the raw episode string "1$/e1#2$/e2"
        // as its option values, and onFinish fires once.
        assertEquals(1, items.size());
        ParsedItem item = (ParsedItem) items.get(0);
        assertEquals("Blue Sky", item.getNormalizedTitle());
        assertEquals("site", item.getHint());
        assertEquals("http://127.0.0.1/list", item.getSourceId());
        assertEquals("1$/e1#2$/e2", item.getOptionValues());
        assertEquals(1, finished);
    }

    @Test
    public void regexEpisodePageGivesTheMediaLinkWithItsPrefixAndExtra() {
        RegexConfig rule = new RegexConfig("", "site", "Blue Sky", "tv", "", null, "", "", "", "", 0,
                "http://127.0.0.1/ep", "src=\"([^\"]+)\"", "base=\"([^\"]+)\"", "data-r=\"([^\"]+)\"", null);
        String html = "<div base=\"http://cdn.test\" data-r=\"hls\"><video src=\"/v/1.m3u8\"></video></div>";
        ArrayList<Object> progress = new ArrayList<>();
        PageFetcher fetcher = new PageFetcher(rule, "1", loader, new ProgressListener() {
            @Override
            public void onProgress(String key, Object item) {
                progress.add(key);
                progress.add(item);
            }

            @Override
            public void onError(Exception e) {
                progress.add(e);
            }
        });
        PageEvent event = page("http://127.0.0.1/ep", html, null);
        // The fetcher is set as the event's tag, just as each task is in the last test.
        event.setTag(fetcher);

        fetcher.onGetWebCodeSuccess(event);

        assertEquals("http://cdn.test/v/1.m3u8", progress.get(0));
        assertEquals("hls", progress.get(1));
    }

    @Test
    public void anEpisodeAnswerThatIsNoJsonReachesTheListenerAsAnErrorAndEndsTheTask() {
        ArrayList<Exception> errors = new ArrayList<>();
        ProgressListener listener = new ProgressListener() {
            @Override
            public void onProgress(String key, Object item) {
            }

            @Override
            public void onError(Exception e) {
                errors.add(e);
            }
        };
        // Both tasks share one listener, so two errors in all means each task reported exactly
        // one.
        WebCodeTask[] tasks = {new JsonMessageTask("/m", loader, listener), new SignedRequestTask("/s", loader, listener)};
        for (WebCodeTask task : tasks) {
            // An HTML body where a JSON answer is expected.
            PageEvent event = page("http://127.0.0.1/m", "<html>busy</html>", null);
            event.setTag(task);
            task.onGetWebCodeSuccess(event);
            // Once it has failed, a task is no longer registered on the default EventBus.
            assertFalse(EventBus.getDefault().isRegistered(task));
        }
        assertEquals(2, errors.size());
    }
}
