/*
 * Mutable event carrying a loaded page's text content together with its URL, an integer code and
 * the caller's tag and extra objects, identifying which request produced it. Unset fields stay
 * null, or zero for the code.
 */
package dorralin.pro.webview;

public class PageEvent {

    private String url;
    private String content;
    private Object extra;
    private int code;
    private Object tag;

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

    public String getContent() {
        return content;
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

    public void setContent(String content) {
        this.content = content;
    }

}
