package dorralin.pro.Widget.regex;

import dorralin.pro.Widget.e.MatchCandidate;

public class SearchEntry extends MatchCandidate {
    private final String payload;
    private String token;

    public SearchEntry(String title, String artist, String album, String displayArtist, String displayTitle, String normalizedTitle, String expectedTitle, String expectedArtist, String rawTitle, String payload) {
        super(title, artist, album, displayArtist, displayTitle, normalizedTitle, expectedTitle, expectedArtist, rawTitle);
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
