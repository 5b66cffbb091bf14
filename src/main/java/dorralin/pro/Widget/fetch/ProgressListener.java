/*
 * Receives a fetch result as key and item, or an exception.
 */
package dorralin.pro.Widget.fetch;

public interface ProgressListener {
    void onProgress(String key, Object item);

    void onError(Exception e);
}
