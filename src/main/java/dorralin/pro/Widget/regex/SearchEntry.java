/*
 * Same shape as JsonEntry, but with a final payload. ListParser stores each item's page URL as
 * payload, and SearchTask loads it and uses the hint to find the RegexConfig.
 */
package dorralin.pro.Widget.regex;

import dorralin.pro.Widget.e.MatchCandidate;

public class SearchEntry extends MatchCandidate {
    private final String payload;
    private String token;

    public SearchEntry(String widgetName, String genre, String group, String rating, String searchTitle, String normalizedTitle, String posterUrl, String duration, String rawTitle, String payload) {
        super(widgetName, genre, group, rating, searchTitle, normalizedTitle, posterUrl, duration, rawTitle);
        this.payload = payload;
    }

    @Override
    public String getHint() {
        return this.token;
    }

    @Override
    public void setHint(String hint) {
        this.token = hint;
    }

    public String getPayload() {
        return this.payload;
    }
}
