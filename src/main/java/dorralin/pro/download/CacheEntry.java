package dorralin.pro.download;

public class CacheEntry{

    private String key;
    private String url;
    private Long timestamp;
    private boolean pinned;

    public CacheEntry(String key , String url , Long timestamp){
        this.key = key;
        this.url = url;
        this.timestamp = timestamp;
    }

    public String getUrl() {
        return url;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getKey() {
        return key;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }
}
