/*
 * Callbacks for download percent progress, success or failure, and text messages.
 */
package dorralin.pro.net;

public interface DownloadListener {
    public void onProgress(float per);
    public void onComplete(boolean finished);
    public void onMessage(String msg);
}
