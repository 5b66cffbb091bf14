/*
 * Value holder for one cached segment: source URL, local file name and timestamp, fixed at
 * construction, plus a pinned flag, the only mutable field, which starts false.
 */
package dorralin.pro.download;

public class CacheEntry{

    private String segmentUrl;
    private String fileName;
    private Long timestamp;
    private boolean pinned;

    public CacheEntry(String segmentUrl , String fileName , Long timestamp){
        this.segmentUrl = segmentUrl;
        this.fileName = fileName;
        this.timestamp = timestamp;
    }

    public String getFileName() {
        return fileName;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getSegmentUrl() {
        return segmentUrl;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }
}
