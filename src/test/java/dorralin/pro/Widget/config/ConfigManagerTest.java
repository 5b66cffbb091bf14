/*
 * Covers how JsonMerger merges, diffs and filters source sections, how SubscribeActivity reorders
 * subscriptions from its long-press menu, and how ConfigManager turns down a stored base config of
 * the wrong level. Sections are compared through toString, so both key order and entry order
 * matter.
 */
package dorralin.pro.Widget.config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Iterator;

import dorralin.pro.Activity.SubscribeActivity;
import dorralin.pro.R;

// The merged source configuration. With the strings hidden every section, key field and switch is named "", so the
// data made for it carries its entries as {"": value} under the section "".
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigManagerTest {

    /**
     * Builds one section array of single-field entries in the order given; for example
     * section("a", "b") holds two entries, a then b.
     */
    private static JSONObject section(String... values) throws Exception {
        JSONArray entries = new JSONArray();
        for (String value : values) entries.put(new JSONObject().put("", value));
        return new JSONObject().put("", entries);
    }

    @Test
    public void mergeAddsTheSubscriptionsNewEntriesAfterTheBaseOnes() throws Exception {
        // Base a,b merged with subscription b,c keeps the shared b once, in its base position, and
        // appends only c, which gives a,b,c.
        JSONObject merged = JsonMerger.mergeConfigs(section("a", "b"), section("b", "c"));
        assertEquals(section("a", "b", "c").toString(), merged.toString());
    }

    @Test
    public void diffLeavesOnlyWhatTheBaseDoesNotHave() throws Exception {
        // Entries the base already has are dropped from the other side, so a,b checked against
        // base a leaves only b.
        JSONObject diff = JsonMerger.diffSections(section("a"), section("a", "b"));
        assertEquals(section("b").toString(), diff.toString());
    }

    @Test
    public void switchedOffEntriesAreLeftOutOfTheMergedConfig() throws Exception {
        // One entry switched off and one switched on; filtering keeps only the second, so the
        // array has length 1 and its entry is true.
        JSONArray entries = new JSONArray().put(new JSONObject().put("", false)).put(new JSONObject().put("", true));
        JSONObject filtered = JsonMerger.filterSections(new JSONObject().put("", entries));
        assertEquals(1, filtered.getJSONArray("").length());
        assertEquals(true, filtered.getJSONArray("").getJSONObject(0).getBoolean(""));
    }

    @Test
    public void subscriptionMenuMovesTheSelectedOneToTopUpAndDown() throws Exception {
        SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class).get();
        View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.subscribe_a_row, null);
        ((TextView) row.findViewById(R.id.sb_parent_title)).setText("b");
        // The long press records the row's title, b, as the selected subscription that
        // reorderEntries moves.
        activity.subscribeParentOnLongClick(row);
        JSONObject map = new JSONObject().put("a", new JSONObject()).put("b", new JSONObject()).put("c", new JSONObject());

        // With keys a, b and c and b selected, the flag pairs (true, true), (false, true) and
        // (false, false) move b to the top, one place up and one place down, in the order the test
        // name gives; the first two both give b,a,c and the last gives a,c,b.
        assertEquals("[b, a, c]", keys(activity.reorderEntries(map, true, true)));
        assertEquals("[b, a, c]", keys(activity.reorderEntries(map, false, true)));
        assertEquals("[a, c, b]", keys(activity.reorderEntries(map, false, false)));
    }

    /**
     * Lists the object's keys in its iteration order, for example "[b, a, c]".
     */
    private static String keys(JSONObject object) {
        ArrayList<String> keys = new ArrayList<>();
        for (Iterator<String> it = object.keys(); it.hasNext(); ) keys.add(it.next());
        return keys.toString();
    }

    @Test
    public void aConfigOfAnotherLevelSendsTheUserToSubscriptionsAndServesNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // Stores a base config whose level is 4, while WidgetLoaderTest stores 5 so that
        // ConfigManager starts.
        app.getSharedPreferences("", 0).edit().putString("", "{\"\":4}").commit();
        ConfigManager manager = new ConfigManager(app);
        ArrayList<String> errors = new ArrayList<>();
        manager.requestConfig("", new ObjectCallback() {
            @Override
            public void onSuccess(JSONObject data) {
            }

            @Override
            public void onError(String message) {
                errors.add(message);
            }
        });
        manager.release();

        // The request must fail exactly once, and the wrong level must also start
        // SubscribeActivity, which is read back from the shadow application's queue of started
        // activities.
        assertEquals(1, errors.size());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), next.getComponent().getClassName());
    }
}
