package dorralin.pro.Widget.fetch;

public abstract class SourceConfig extends EntryConfig {

    private final String title;
    private final String titleRule;
    private final String urlRule;
    private final String referRule;
    private final String suffix;

    public SourceConfig(String type, String name, String variant, String host, String description, String blockedUrls, String sniffPattern, String parseType, String ending, String ignorePattern, int delay, String title, String titleRule, String urlRule, String referRule, String suffix) {
        super(type, name, variant, host, description, blockedUrls, sniffPattern, parseType, ending, ignorePattern, delay);
        this.title = title;
        this.titleRule = titleRule;
        this.urlRule = urlRule;
        this.referRule = referRule;
        this.suffix = suffix;
    }

    public String getSuffix() {
        return suffix;
    }

    public EncodedRule getUrlRule() {
        return EncodedRule.parse(urlRule);
    }

    public EncodedRule getReferRule() {
        return EncodedRule.parse(referRule);
    }

    public String getTitle() {
        return title;
    }

    public EncodedRule getTitleRule() {
        return EncodedRule.parse(titleRule);
    }


}
