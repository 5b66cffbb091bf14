/*
 * Holds the settings for a sniffing request: a title, source, episode, page URL, a sniff pattern
 * and an ignore pattern, an expected extension, a delay and an optional payload. It only stores
 * them; of its fields, only the page URL can change after construction, through setPageUrl.
 */
package dorralin.pro.Widget.download;

public class DownloadRequest{
    private final boolean replaceHeaders;
    private final String title;
    private final String source;
    private final int delay;
    private final String episode;
    private String pageUrl;
    private final String sniffPattern;
    private final String ignorePattern;
    private String extension;
    private final Object payload;

    /**
     * Passes a null payload. The parameter order differs from the full constructor, with
     * ignorePattern before extension here and after it there, and this call swaps them back so
     * each value lands in its own field.
     */
    public DownloadRequest(boolean replaceHeaders,
                           String title,
                           String source,
                           String episode,
                           String pageUrl,
                           String sniffPattern,
                           String ignorePattern,
                           String extension,
                           int delay) {
        this(replaceHeaders, title, source, episode, pageUrl,
                sniffPattern, extension, ignorePattern, null, delay);
    }

    /**
     * Full form; callers must pass extension before ignorePattern, and since both are Strings a
     * swap still compiles.
     */
    public DownloadRequest(boolean replaceHeaders, String title,
                           String source, String episode,
                           String pageUrl, String sniffPattern,
                           String extension, String ignorePattern,
                           Object payload, int delay) {
        this.replaceHeaders = replaceHeaders;
        this.title = title;
        this.source = source;
        this.episode = episode;
        this.pageUrl = pageUrl;
        this.sniffPattern = sniffPattern;
        this.extension = extension;
        this.ignorePattern = ignorePattern;
        this.payload = payload;
        this.delay = delay;
    }

    public Object getPayload() {
        return payload;
    }

    public String getEpisode() {
        return episode;
    }

    public String getTitle() {
        return title;
    }

    public String getIgnorePattern() {
        return ignorePattern;
    }

    public String getExtension() {
        return extension;
    }

    public String getSniffPattern() {
        return sniffPattern;
    }

    public String getSource() {
        return source;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    /**
     * Returned as given; no range check is made on construction.
     */
    public int getDelay() {
        return delay;
    }

    public boolean isReplaceHeaders() {
        return replaceHeaders;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }
}
