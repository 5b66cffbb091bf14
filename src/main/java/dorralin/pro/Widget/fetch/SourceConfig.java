/*
 * Extends EntryConfig with what PageFetcher needs to find a link on a page: a page URL template,
 * the link, prefix and parse-type rules, and a link template. The rule strings are stored raw and
 * run through EncodedRule.parse on every getter call, so each call builds a new EncodedRule, and a
 * null rule string yields null.
 */
package dorralin.pro.Widget.fetch;

public abstract class SourceConfig extends EntryConfig {

    private final String pageUrl;
    private final String pageLinkRule;
    private final String prefixRule;
    private final String parseTypeRule;
    private final String linkTemplate;

    /**
     * The first eleven arguments go unchanged to EntryConfig; the last five are kept here.
     */
    public SourceConfig(String type, String name, String variant, String host, String description, String blockedUrls, String sniffPattern, String parseType, String ending, String ignorePattern, int delay, String pageUrl, String pageLinkRule, String prefixRule, String parseTypeRule, String linkTemplate) {
        super(type, name, variant, host, description, blockedUrls, sniffPattern, parseType, ending, ignorePattern, delay);
        this.pageUrl = pageUrl;
        this.pageLinkRule = pageLinkRule;
        this.prefixRule = prefixRule;
        this.parseTypeRule = parseTypeRule;
        this.linkTemplate = linkTemplate;
    }

    public String getLinkTemplate() {
        return linkTemplate;
    }

    public EncodedRule getPrefixRule() {
        return EncodedRule.parse(prefixRule);
    }

    public EncodedRule getParseTypeRule() {
        return EncodedRule.parse(parseTypeRule);
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public EncodedRule getPageLinkRule() {
        return EncodedRule.parse(pageLinkRule);
    }


}
