/*
 * Adds five immutable fields to the shared settings: the first eleven constructor arguments go to
 * EntryConfig unchanged, and the last five are kept here in declaration order and read back by
 * getters.
 */
package dorralin.pro.Widget.regex;

import dorralin.pro.Widget.fetch.EntryConfig;

/**
 * A widget whose results come from a search page cut by regular expressions (regex/ListParser); an episode is either
 * the page url template filled in, or, with a link pattern, found on that page by regex/PageFetcher.
 */
public class RegexConfig extends EntryConfig {
    private final String pageUrl;
    /**
     * Whether this is set decides which of the two episode routes described above is taken.
     */
    private final String linkPattern;
    private final String prefixPattern;
    private final String extraPattern;
    private final String linkTemplate;

    public RegexConfig(String type, String name, String variant, String host, String description, String blockedUrls,
                       String sniffPattern, String parseType, String ending, String ignorePattern, int delay,
                       String pageUrl, String linkPattern, String prefixPattern, String extraPattern, String linkTemplate) {
        super(type, name, variant, host, description, blockedUrls, sniffPattern, parseType, ending, ignorePattern, delay);
        // Patterns are kept as raw strings and not compiled here, so a malformed one fails only
        // where it is used; null passes through unchanged.
        this.pageUrl = pageUrl;
        this.linkPattern = linkPattern;
        this.prefixPattern = prefixPattern;
        this.extraPattern = extraPattern;
        this.linkTemplate = linkTemplate;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getLinkPattern() {
        return linkPattern;
    }

    public String getPrefixPattern() {
        return prefixPattern;
    }

    public String getExtraPattern() {
        return extraPattern;
    }

    public String getLinkTemplate() {
        return linkTemplate;
    }
}
