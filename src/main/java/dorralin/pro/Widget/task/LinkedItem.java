package dorralin.pro.Widget.task;

import dorralin.pro.Widget.e.MatchCandidate;

public class LinkedItem extends MatchCandidate {
    private String resolvedId;
    private String url;

    public LinkedItem(String hint, String inspector, String subtitle, String genre, String headline,
                      String tag, String image, String summary, String feed, String url) {
        super(hint, inspector, subtitle, genre, headline, tag, image,
                summary, feed);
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
