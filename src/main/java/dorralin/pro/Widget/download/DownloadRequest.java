package dorralin.pro.Widget.download;

public class DownloadRequest{
    private final boolean enabled;
    private final String url;
    private final String referer;
    private final int priority;
    private final String cookie;
    private String mimeType;
    private final String tag;
    private final String fileName;
    private String path;
    private final Object payload;

    public DownloadRequest(boolean enabled,
                           String url,
                           String referer,
                           String cookie,
                           String mimeType,
                           String tag,
                           String fileName,
                           String path,
                           int priority) {
        this(enabled, url, referer, cookie, mimeType,
                tag, path, fileName, null, priority);
    }

    public DownloadRequest(boolean enabled, String url,
                           String referer, String cookie,
                           String mimeType, String tag,
                           String path, String fileName,
                           Object payload, int priority) {
        this.enabled = enabled;
        this.url = url;
        this.referer = referer;
        this.cookie = cookie;
        this.mimeType = mimeType;
        this.tag = tag;
        this.path = path;
        this.fileName = fileName;
        this.payload = payload;
        this.priority = priority;
    }

    public Object getPayload() {
        return payload;
    }

    public String getCookie() {
        return cookie;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public String getTag() {
        return tag;
    }

    public String getReferer() {
        return referer;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
