/*
 * A MatchCandidate that also carries the URL to fetch. It keeps its hint in its own field by
 * overriding the superclass accessors, so the hint stays null until setHint is called.
 */
package dorralin.pro.Widget.task;

import dorralin.pro.Widget.e.MatchCandidate;

public class LinkedItem extends MatchCandidate {
    private String resolvedId;
    private String url;

    public LinkedItem(String widgetName, String genre, String group, String rating, String searchTitle,
                      String normalizedTitle, String posterUrl, String duration, String rawTitle, String url) {
        super(widgetName, genre, group, rating, searchTitle, normalizedTitle, posterUrl,
                duration, rawTitle);
        this.url = url;
    }

    @Override
    public String getHint() {
        return this.resolvedId;
    }

    @Override
    public void setHint(String hint) {
        this.resolvedId = hint;
    }

    public String getUrl() {
        return this.url;
    }
}
