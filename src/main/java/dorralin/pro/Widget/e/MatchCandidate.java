/*
 * Holds one search result to be judged against a title: nine descriptive strings fixed at
 * construction, plus a score, status and hint that stay null until set.
 * TitleMatcher.scoreCandidate writes the score and status on this same object and returns it, so a
 * candidate carries the outcome of its last scoring.
 */
package dorralin.pro.Widget.e;

public abstract class MatchCandidate {
    private final String widgetName;
    private final String normalizedTitle;
    private final String posterUrl;
    private final String duration;
    private final String genre;
    private final String group;
    private final String rawTitle;
    private final String searchTitle;
    private final String rating;
    private Double score;
    private String hint;
    private MatchStatus status;
    /**
     * Parameter order differs from field order, with genre, group and rating coming before the
     * titles, so positional calls must follow this signature.
     */
    public MatchCandidate(
        String widgetName,
        String genre,
        String group,
        String rating,
        String searchTitle,
        String normalizedTitle,
        String posterUrl,
        String duration,
        String rawTitle
    ) {
        this.widgetName = widgetName;
        this.genre = genre;
        this.group = group;
        this.rating = rating;
        this.searchTitle = searchTitle;
        this.normalizedTitle = normalizedTitle;
        this.posterUrl = posterUrl;
        this.duration = duration;
        this.rawTitle = rawTitle;
    }
    public String getNormalizedTitle() {
        return normalizedTitle;
    }
    public String getWidgetName() {
        return widgetName;
    }
    public String getPosterUrl() {
        return posterUrl;
    }
    public String getDuration() {
        return duration;
    }
    public String getGroup() {
        return group;
    }
    /**
     * Returns the rawTitle argument. scoreCandidate rejects a candidate whose uppercased, cleaned
     * normalized title equals this value.
     */
    public String getExpectedAlbum() {
        return rawTitle;
    }
    public String getSearchTitle() {
        return searchTitle;
    }
    public String getRating() {
        return rating;
    }
    public String getGenre() {
        return genre;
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
    /**
     * The score is boxed, so getScore returns null before scoring. pickBestMatches unboxes it only
     * after scoreCandidate has set it.
     */
    public void setScore(Double score) {
        this.score = score;
    }
    public Double getScore() {
        return score;
    }
}
