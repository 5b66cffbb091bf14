/*
 * Loads a URL through a WebLoader and reports a link back to a ProgressListener on the UI thread.
 * When the page content is non-empty, the link is the text between two markers in the HTML if the
 * first marker is present, otherwise the page's final URL. An empty page triggers a reload of the
 * original URL. Both the success and the failure path post the callback to the host activity's UI
 * thread and then cancel the task.
 */
package dorralin.pro.Widget.request;

import dorralin.pro.Strings;
import dorralin.pro.Widget.fetch.ProgressListener;
import dorralin.pro.Widget.fetch.WebCodeTask;
import dorralin.pro.Widget.fetch.WidgetLoader;
import dorralin.pro.webview.PageErrorEvent;
import dorralin.pro.webview.PageEvent;
import dorralin.pro.webview.WebLoader;

public class HttpRequestTask extends WebCodeTask {

    private final String url;

    private WebLoader client;
    private final WidgetLoader host;
    private final ProgressListener callback;
    public HttpRequestTask(String url, WidgetLoader host, ProgressListener callback) {
        super(host.getContext());
        this.url = url;
        this.host = host;
        this.callback = callback;
    }

    private void reportError(Exception e) {
        callback.onError(e);
    }

    private void deliver(String url, Object extra) {
        callback.onProgress(url, extra);
    }
    @Override
    protected void onExecute(WebLoader client) {
        this.client = client;
        client.load(0, url);
    }

    @Override
    protected void onFailure(PageErrorEvent error) {
        Exception ex = new NullPointerException(Strings.decode(""));
        failWith(ex);
    }

    @Override
    protected void onSuccess(PageEvent page) {
        String html = page.getContent();
        if (!html.equals("")) {
            String stKey = Strings.decode("");
            String link;
            if (html.contains(stKey)) {
                // st points just past the marker, so with the marker at index 10 and length 5 the
                // link starts at 15 and excludes the marker itself.
                int st = html.indexOf(stKey) + stKey.length();
                int end = html.indexOf(Strings.decode(""), st);
                link = html.substring(st, end);
            } else {
                link = page.getUrl();
            }
            succeedWith(link, null);
        } else {
            // Empty content loads the same URL again, so the task waits for another page event
            // instead of reporting.
            client.load(0, url);
        }
    }

    /**
     * The callback is posted to run later on the UI thread, while cancel runs at once on the
     * calling thread.
     */
    public void failWith(Exception e) {
        host.getActivity().runOnUiThread(() -> reportError(e));
        cancel();
    }

    public void succeedWith(String url, Object extra) {
        host.getActivity().runOnUiThread(() -> deliver(url, extra));
        cancel();
    }
}
