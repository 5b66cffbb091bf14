/*
 * Every field is final and set once in the constructor, with no checks or defaults, so each getter
 * returns exactly what the configuration supplied, null included. Subclasses pass the same eleven
 * leading arguments to super in the same order and add only their own fields and getters.
 */
package dorralin.pro.Widget.fetch;

/**
 * One widget (a source site) of the merged configuration as WidgetLoader.buildWidgets reads it; each subclass adds
 * the rules of its load policy. The name keys WidgetLoader's widget map and, with an index, each found item's hint.
 * variant, host and description carry the search the widget runs for (title, its group, the page id): the tasks put
 * them into each MatchCandidate for TitleMatcher. sniffPattern, ignorePattern, ending and delay feed the sniffer's
 * DownloadRequest (ending: the extension given to a sniffed url); parseType is the one the episode results carry.
 */
public abstract class EntryConfig {
    private final String type;
    private final String name;
    private final String variant;
    private final String host;
    private final String description;
    private final String sniffPattern;
    private final String parseType;
    private final String ending;
    private final String ignorePattern;
    /**
     * Taken as given with no range check, so zero or negative values pass through unchanged.
     */
    private final int delay;

    // blockedUrls: the search's block list, read by WidgetLoader itself
    public EntryConfig(String type, String name, String variant, String host, String description, String blockedUrls,
                       String sniffPattern, String parseType, String ending, String ignorePattern, int delay) {
        this.type = type;
        this.name = name;
        this.variant = variant;
        this.host = host;
        this.description = description;
        this.sniffPattern = sniffPattern;
        this.parseType = parseType;
        this.ending = ending;
        this.ignorePattern = ignorePattern;
        this.delay = delay;
    }

    // the load policy
    public String getType() {
        return type;
    }

    /**
     * Since it keys a map, it should be unique among widgets, but nothing here enforces that.
     */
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

    public String getSniffPattern() {
        return sniffPattern;
    }

    public String getParseType() {
        return parseType;
    }

    public String getEnding() {
        return ending;
    }

    public String getIgnorePattern() {
        return ignorePattern;
    }

    public int getDelay() {
        return delay;
    }
}
