/*
 * Holds one parsed page: its URL, type, source, parse type and an episodes map. The fields are set
 * once in the constructor. The map is a LinkedHashMap and keeps insertion order; the getter
 * returns the same instance, so changes made through it are seen by every holder.
 */
package dorralin.pro.Widget.fetch;

import java.util.LinkedHashMap;

public class ParsedPage {

    private final String url;
    private final String type;
    private final String source;
    private final LinkedHashMap<String, String> episodes;
    private final String parseType;

    public ParsedPage(String url, String type, String source, LinkedHashMap<String, String> episodes, String parseType) {
        this.url = url;
        this.type = type;
        this.source = source;
        this.episodes = episodes;
        this.parseType = parseType;
    }

    public String getParseType() {
        return parseType;
    }

    public String getUrl() {
        return url;
    }

    public LinkedHashMap<String, String> getEpisodes() {
        return episodes;
    }

    public String getSource() {
        return source;
    }

    public String getType() {
        return type;
    }


}
