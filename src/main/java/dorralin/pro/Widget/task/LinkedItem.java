package dorralin.pro.Widget.task;

import dorralin.pro.Widget.e.MatchCandidate;

public class LinkedItem extends MatchCandidate {
    private String resolvedId;
    private String url;

    public LinkedItem(String title, String artist, String album, String displayArtist, String displayTitle,
                      String normalizedTitle, String expectedTitle, String expectedArtist, String rawTitle, String url) {
        super(title, artist, album, displayArtist, displayTitle, normalizedTitle, expectedTitle,
                expectedArtist, rawTitle);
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
