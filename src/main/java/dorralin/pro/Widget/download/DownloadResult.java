/*
 * Event a download worker posts on the EventBus when a URL matches a MIME rule, carrying the
 * source passed to the manager, the matched MIME type, the rule name stored as extension, the URL
 * and the request headers.
 */
package dorralin.pro.Widget.download;

import java.util.Map;

import okhttp3.Response;

public class DownloadResult {

    private Object source;
    private String mimeType;
    private String extension;
    private String url;
    private Map<String, String> headers;
    private Response response;

    public DownloadResult(Object source, String mimeType, String extension,
                          String url, Map<String, String> headers) {
        this.source = source;
        this.mimeType = mimeType;
        this.extension = extension;
        this.url = url;
        this.headers = headers;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Object getSource() {
        return source;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * Null when the match came from the URL extension alone; when set, the response is still open
     * with its body unread, and the receiver must close it.
     */
    public Response getResponse() {
        return response;
    }

    public String getUrl() {
        return url;
    }

    public String getExtension() {
        return extension;
    }

    public void setResponse(Response response) {
        this.response = response;
    }
}
