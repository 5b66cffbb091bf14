/*
 * Holds one list entry as a MatchCandidate plus a source id and the raw option keys and values
 * strings, which PageParser later splits by the widget's key separator.
 */
package dorralin.pro.Widget.model;

import dorralin.pro.Widget.e.MatchCandidate;

public class ParsedItem extends MatchCandidate {
    private final String sourceId;
    private final String optionValues;
    private final String optionKeys;

    /**
     * The last two parameters take keys first and values second; pass them in that order.
     */
    public ParsedItem(String widgetName, String genre, String group, String rating, String searchTitle,
                      String normalizedTitle, String posterUrl, String duration, String rawTitle,
                      String sourceId, String optionKeys, String optionValues) {
        super(widgetName, genre, group, rating, searchTitle, normalizedTitle, posterUrl, duration, rawTitle);
        this.sourceId = sourceId;
        this.optionValues = optionValues;
        this.optionKeys = optionKeys;
    }

    public String getSourceId() { return this.sourceId; }

    public String getOptionKeys() { return this.optionKeys; }

    public String getOptionValues() { return this.optionValues; }
}
