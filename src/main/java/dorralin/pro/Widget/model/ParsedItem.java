package dorralin.pro.Widget.model;

import dorralin.pro.Widget.e.MatchCandidate;

public class ParsedItem extends MatchCandidate {
    private final String sourceId;
    private final String optionValues;
    private final String optionKeys;

    public ParsedItem(String title, String artist, String album, String displayArtist, String displayTitle,
                      String normalizedTitle, String expectedTitle, String expectedArtist, String rawTitle,
                      String sourceId, String optionKeys, String optionValues) {
        super(title, artist, album, displayArtist, displayTitle, normalizedTitle, expectedTitle, expectedArtist, rawTitle);
        this.sourceId = sourceId;
        this.optionValues = optionValues;
        this.optionKeys = optionKeys;
    }

    public String getSourceId() { return this.sourceId; }

    public String getOptionKeys() { return this.optionKeys; }

    public String getOptionValues() { return this.optionValues; }
}
