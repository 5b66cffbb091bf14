/*
 * Callbacks for a download flow: start, a URL message, and a fetch result.
 */
package dorralin.pro.Widget.download;

public interface DownloadListener {
     void onDownloadStarted();
     void onUrl(String message);
     void onResult(FetchResult result);
}
