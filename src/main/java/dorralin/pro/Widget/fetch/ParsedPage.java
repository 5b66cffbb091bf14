package dorralin.pro.Widget.fetch;

import java.util.LinkedHashMap;

public class ParsedPage {

    private final String url;
    private final String referer;
    private final String cookie;
    private final LinkedHashMap<String, String> headers;
    private final String body;

    public ParsedPage(String url, String referer, String cookie, LinkedHashMap<String, String> headers, String body) {
        this.url = url;
        this.referer = referer;
        this.cookie = cookie;
        this.headers = headers;
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public String getUrl() {
        return url;
    }

    public LinkedHashMap<String, String> getHeaders() {
        return headers;
    }

    public String getCookie() {
        return cookie;
    }

    public String getReferer() {
        return referer;
    }


}
