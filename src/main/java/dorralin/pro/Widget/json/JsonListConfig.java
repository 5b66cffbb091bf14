/*
 * Adds one immutable field, the query, to the shared settings; the first eleven constructor
 * arguments go to EntryConfig unchanged and in order.
 */
package dorralin.pro.Widget.json;

import dorralin.pro.Widget.fetch.EntryConfig;

// A widget whose results come from a JSON search API (JsonListTask), asked with the query.
public class JsonListConfig extends EntryConfig {
    private final String query;

    public JsonListConfig(String type, String name, String variant, String host, String description, String blockedUrls,
                          String sniffPattern, String parseType, String ending, String ignorePattern, int delay, String query) {
        super(type, name, variant, host, description, blockedUrls, sniffPattern, parseType, ending, ignorePattern, delay);
        // Kept as given, null included; nothing here fills it into a url.
        this.query = query;
    }

    public String getQuery() {
        return query;
    }
}
