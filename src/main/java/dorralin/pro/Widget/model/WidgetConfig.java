/*
 * Carries one widget source's settings. The shared ones go to SourceConfig, and this class adds
 * the JSON field names ListLoadTask reads from each list entry and the separators PageParser uses
 * to split option strings. Every field is final and set once in the constructor, so a built config
 * does not change.
 */
package dorralin.pro.Widget.model;

import dorralin.pro.Strings;
import dorralin.pro.Widget.fetch.SourceConfig;

public class WidgetConfig extends SourceConfig {
    /**
     * Public table of string pairs, built once when the class loads.
     */
    public static final String[][] defaultPairs = new String[][]{
            {Strings.decode(""), Strings.decode("")},
            {Strings.decode(""), Strings.decode("")},
            {Strings.decode(""), Strings.decode("")},
            {Strings.decode(""), Strings.decode("")},
            {Strings.decode(""), Strings.decode("")},
            {Strings.decode(""), Strings.decode("")},
            {Strings.decode(""), Strings.decode("")},
            {Strings.decode(""), Strings.decode("")},
            {Strings.decode(""), Strings.decode("")},
            {Strings.decode(""), Strings.decode("")},
            {Strings.decode(""), Strings.decode("")},
            {Strings.decode(""), Strings.decode("")}};
    /**
     * Names of JSON fields. primaryKey and fallbackKey are optional in each entry; labelKey,
     * linkKey and categoryKey are read with getString, so an entry missing one makes ListLoadTask
     * drop its whole list.
     */
    private final String primaryKey,fallbackKey,labelKey,linkKey,categoryKey;
    /**
     * listKey is a path handed to WidgetLoader.getJsonArrayByPath; the other three are required
     * entry fields, like those above.
     */
    private final String optionsKey,valuesKey,imageKey,listKey;
    /**
     * keySeparator splits the option keys and the option values into matching groups. filterValues
     * lists the accepted option names and is split by its own decoded separator.
     */
    private final String keySeparator,filterValues;
    /**
     * Both go to String.split, so they are regular expressions: a dot or a pipe must be escaped to
     * split on it literally.
     */
    private final String entrySeparator,pairSeparator;

    /**
     * Arguments are positional and most are Strings, so a swapped pair still compiles. Here
     * imageKey comes before valuesKey, and listKey comes first, unlike the field order.
     */
    public WidgetConfig(String type, String name, String variant, String host, String description, String blockedUrls,
                        String sniffPattern, String parseType, String ending, String ignorePattern, int delay,
                        String listKey, String primaryKey, String fallbackKey, String categoryKey,
                        String labelKey, String linkKey, String optionsKey, String imageKey, String valuesKey,
                        String keySeparator, String filterValues, String entrySeparator, String pairSeparator,
                        String pageUrl, String pageLinkRule, String prefixRule, String parseTypeRule, String linkTemplate) {
        // The sixteen SourceConfig arguments are passed on in the relative order they arrive.
        super(type, name, variant, host,
                description, blockedUrls, sniffPattern,
                parseType, ending, ignorePattern, delay,
                pageUrl, pageLinkRule, prefixRule,
                parseTypeRule, linkTemplate);
        this.primaryKey = primaryKey;
        this.fallbackKey = fallbackKey;
        this.labelKey = labelKey;
        this.linkKey = linkKey;
        this.categoryKey = categoryKey;
        this.optionsKey = optionsKey;
        this.imageKey = imageKey;
        this.valuesKey = valuesKey;
        this.listKey = listKey;
        this.keySeparator = keySeparator;
        this.filterValues = filterValues;
        this.entrySeparator = entrySeparator;
        this.pairSeparator = pairSeparator;
    }

    public String getOptionsKey() {
        return this.optionsKey;
    }

    public String getImageKey() {
        return this.imageKey;
    }

    public String getValuesKey() {
        return this.valuesKey;
    }

    public String getCategoryKey() {
        return this.categoryKey;
    }

    public String getListKey() {
        return this.listKey;
    }

    public String getFilterValues() {
        return this.filterValues;
    }

    public String getEntrySeparator() {
        return this.entrySeparator;
    }

    public String getPairSeparator() {
        return this.pairSeparator;
    }

    public String getKeySeparator() {
        return this.keySeparator;
    }

    public String getPrimaryKey() {
        return this.primaryKey;
    }

    public String getFallbackKey() {
        return this.fallbackKey;
    }

    public String getLabelKey() {
        return this.labelKey;
    }

    public String getLinkKey() {
        return this.linkKey;
    }
}
