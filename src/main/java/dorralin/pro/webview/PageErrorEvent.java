/*
 * Mutable event describing a failed page load: the exception, the URL, an integer code and two
 * caller-supplied objects, tag and extra, that tie the failure to its request. Unset fields stay
 * null, or zero for the code.
 */
package dorralin.pro.webview;

public class PageErrorEvent {

    private Exception error;
    private Object extra;
    private int code;
    private Object tag;
    private String url;

    public Exception getError() {
        return error;
    }

    public Object getExtra() {
        return extra;
    }

    public int getCode() {
        return code;
    }

    public Object getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    public void setError(Exception error) {
        this.error = error;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
