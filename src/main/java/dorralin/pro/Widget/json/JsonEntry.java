package dorralin.pro.Widget.json;

import dorralin.pro.Widget.e.MatchCandidate;

public class JsonEntry extends MatchCandidate {
    private String payload;
    private String token;

    public JsonEntry(String site_title, String art_name, String album_name, String art_name2, String site_title2, String album_title2, String art_name3, String album_name2, String junk, String search_url) {
        super(site_title, art_name, album_name, art_name2, site_title2, album_title2, art_name3, album_name2, junk);
        this.payload = search_url;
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
