package dorralin.pro.Widget.task;

import dorralin.pro.Widget.fetch.EntryConfig;

// A widget whose results come from a JSON list request (ListRequestTask), asked with the query.
public class RequestSpec extends EntryConfig {
    private final String query;

    public RequestSpec(String type, String name, String variant, String host, String description, String blockedUrls,
                       String headers, String referer, String ending, String cookies, int limit, String query) {
        super(type, name, variant, host, description, blockedUrls, headers, referer, ending, cookies, limit);
        this.query = query;
    }

    public String getQuery() {
        return query;
    }
}
