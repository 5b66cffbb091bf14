package dorralin.pro.Widget.fetch;

/**
 * One widget (a source site) of the merged configuration as WidgetLoader.buildWidgets reads it; each subclass adds
 * the rules of its load policy. The name keys WidgetLoader's widget map and, with an index, each found item's hint.
 * variant, host and description carry the search the widget runs for (title, its group, the page id): the tasks put
 * them into each MatchCandidate for TitleMatcher. headers, cookies, ending and limit feed the sniffer's
 * DownloadRequest (the pattern of media urls, the pattern of urls to ignore, the source type given to a sniffed url,
 * the delay before loading); referer is the parse type the episode results carry.
 */
public abstract class EntryConfig {
    private final String type;
    private final String name;
    private final String variant;
    private final String host;
    private final String description;
    private final String headers;
    private final String referer;
    private final String ending;
    private final String cookies;
    private final int limit;

    // blockedUrls: the search's block list, read by WidgetLoader itself
    public EntryConfig(String type, String name, String variant, String host, String description, String blockedUrls,
                       String headers, String referer, String ending, String cookies, int limit) {
        this.type = type;
        this.name = name;
        this.variant = variant;
        this.host = host;
        this.description = description;
        this.headers = headers;
        this.referer = referer;
        this.ending = ending;
        this.cookies = cookies;
        this.limit = limit;
    }

    // the load policy
    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getVariant() {
        return variant;
    }

    public String getHost() {
        return host;
    }

    public String getDescription() {
        return description;
    }

    public String getHeaders() {
        return headers;
    }

    public String getReferer() {
        return referer;
    }

    public String getEnding() {
        return ending;
    }

    public String getCookies() {
        return cookies;
    }

    public int getLimit() {
        return limit;
    }
}
