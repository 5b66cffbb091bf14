package dorralin.pro.Widget.download;

import java.util.Map;

import okhttp3.Response;

/**
 * What the sniffer (WebPageLoader) found for one DownloadRequest: the request's title, source and episode, the page
 * it loaded, and the media url it caught with its source type, request headers and, when it was probed, the response.
 */
public class FetchResult {
    private final String title;
    private final String source;
    private final String episode;
    private final String playUrl;
    private final String sourceType;
    private final String mediaUrl;
    private final Map<String, String> headers;
    private final Object item;
    private Response response;

    // mimeType: the content type the media url was recognised by; no caller reads it
    public FetchResult(String title, String source, String episode, String playUrl, String mimeType, String sourceType,
                       String mediaUrl, Map<String, String> headers, Object item) {
        this.title = title;
        this.source = source;
        this.episode = episode;
        this.playUrl = playUrl;
        this.sourceType = sourceType;
        this.mediaUrl = mediaUrl;
        this.headers = headers;
        this.item = item;
    }

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public String getEpisode() {
        return episode;
    }

    // the episode page that was loaded
    public String getPlayUrl() {
        return playUrl;
    }

    public String getSourceType() {
        return sourceType;
    }

    // the media url caught on the page
    public String getMediaUrl() {
        return mediaUrl;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    // the payload of the request (the player's EpisodeItem)
    public Object getItem() {
        return item;
    }

    // the probe's response, when the media url was recognised by its content type
    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }
}
