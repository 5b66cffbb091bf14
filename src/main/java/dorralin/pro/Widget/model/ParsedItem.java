package dorralin.pro.Widget.model;

import dorralin.pro.Widget.e.MatchCandidate;

public class ParsedItem extends MatchCandidate {
    private final String sourceId;
    private final String optionValues;
    private final String optionKeys;

    public ParsedItem(String hint, String inspector, String subtitle, String genre, String headline,
                      String tag, String image, String summary, String feed,
                      String sourceId, String optionKeys, String optionValues) {
        super(hint, inspector, subtitle, genre, headline, tag, image, summary, feed);
        this.sourceId = sourceId;
        this.optionValues = optionValues;
        this.optionKeys = optionKeys;
    }

    public String getSourceId() { return this.sourceId; }

    public String getOptionKeys() { return this.optionKeys; }

    public String getOptionValues() { return this.optionValues; }
}
