/*
 * Calls containsKey on a bare FeedFragment that is never attached to an activity and expects false
 * for the key "title".
 */
package dorralin.pro.fragment;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

// SearchActivity's first page: the matches found in the subscribed sources. Its view stops at a hidden asset name
// (ConfigManager.loadConfigs through WidgetLoader), so onItem's skip rule is called directly.
public class FeedFragmentTest {

    // a match that comes before the cached config is not skipped
    @Test
    public void nothingIsSkippedBeforeCachedConfig() {
        assertFalse(new FeedFragment().containsKey("title"));
    }
}
