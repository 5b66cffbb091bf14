package dorralin.pro.Widget.e;

public abstract class MatchCandidate {
    private final String title;
    private final String normalizedTitle;
    private final String expectedTitle;
    private final String expectedArtist;
    private final String artist;
    private final String album;
    private final String rawTitle;
    private final String displayTitle;
    private final String displayArtist;
    private Double score;
    private String hint;
    private MatchStatus status;
    public MatchCandidate(
        String title,
        String artist,
        String album,
        String displayArtist,
        String displayTitle,
        String normalizedTitle,
        String expectedTitle,
        String expectedArtist,
        String rawTitle
    ) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.displayArtist = displayArtist;
        this.displayTitle = displayTitle;
        this.normalizedTitle = normalizedTitle;
        this.expectedTitle = expectedTitle;
        this.expectedArtist = expectedArtist;
        this.rawTitle = rawTitle;
    }
    public String getNormalizedTitle() {
        return normalizedTitle;
    }
    public String getTitle() {
        return title;
    }
    public String getExpectedTitle() {
        return expectedTitle;
    }
    public String getExpectedArtist() {
        return expectedArtist;
    }
    public String getAlbum() {
        return album;
    }
    public String getExpectedAlbum() {
        return rawTitle;
    }
    public String getDisplayTitle() {
        return displayTitle;
    }
    public String getDisplayArtist() {
        return displayArtist;
    }
    public String getArtist() {
        return artist;
    }
    public MatchStatus getStatus() {
        return status;
    }
    public void setStatus(MatchStatus status) {
        this.status = status;
    }
    public String getHint() {
        return hint;
    }
    public void setHint(String hint) {
        this.hint = hint;
    }
    public void setScore(Double score) {
        this.score = score;
    }
    public Double getScore() {
        return score;
    }
}
