/*
 * Immutable carrier of one resolution: the url, its MIME type and the OkHttp Response, set in the
 * constructor and only read back afterwards.
 */
package dorralin.pro.Widget.fetch2;

import okhttp3.Response;

public class ResolveResult {
    private final Response response;
    private final String url;
    private final String mimeType;

    /**
     * Arguments come in the order url, mimeType, response, unlike the field order.
     */
    public ResolveResult(String url, String mimeType, Response response) {
        this.url = url;
        this.mimeType = mimeType;
        this.response = response;
    }

    public Response getResponse() {
        return response;
    }

    public String getUrl() {
        return url;
    }

    public String getMimeType() {
        return mimeType;
    }
}
