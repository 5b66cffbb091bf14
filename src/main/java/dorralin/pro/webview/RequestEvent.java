/*
 * Mutable event describing a page request: URL, load mode, an OkHttp Request, two separate
 * integers named code and requestCode, and caller-supplied tag and extra objects. It holds no
 * logic; unset references stay null and unset integers zero.
 */
package dorralin.pro.webview;

import okhttp3.Request;

public class RequestEvent {

    private String url;
    private Object extra;
    /**
     * The mode type is nested in WebLoader, a different class from WebPageLoader.
     */
    private WebLoader.LoadMode mode;
    private int code;
    private Object tag;
    /**
     * An okhttp3 Request, unrelated to the Request type that LocalFileHandler receives.
     */
    private Request request;
    private int requestCode;

    public Object getExtra() {
        return extra;
    }

    public WebLoader.LoadMode getMode() {
        return mode;
    }

    public int getCode() {
        return code;
    }

    public Object getTag() {
        return tag;
    }

    public Request getRequest() {
        return request;
    }

    public String getUrl() {
        return url;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public void setMode(WebLoader.LoadMode mode) {
        this.mode = mode;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }
}
