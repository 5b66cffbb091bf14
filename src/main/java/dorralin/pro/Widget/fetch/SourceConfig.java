package dorralin.pro.Widget.fetch;

public abstract class SourceConfig extends EntryConfig {

    private final String title;
    private final String titleRule;
    private final String urlRule;
    private final String referRule;
    private final String suffix;

    public SourceConfig(String name, String pageUrl, String pageType, String pageSelector, String pageTitleRule, String pageReferer, String pageDrmInfo, String startCode, String endCode, String origin, int level, String title, String titleRule, String urlRule, String referRule, String suffix) {
        super(name, pageUrl, pageType, pageSelector, pageTitleRule, pageReferer, pageDrmInfo, startCode, endCode, origin, level);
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
