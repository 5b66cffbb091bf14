/*
 * Loads a JSON status response for a URL and reports it to a ProgressListener. The request URL is
 * a fixed prefix with the given url appended unencoded. On a status match, onProgress receives two
 * string fields. Otherwise the message field is toasted unless it equals a constant. Handled paths
 * end with cancel(); fail() posts onError to the UI thread first.
 */
package dorralin.pro.Widget.json;

import android.widget.Toast;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import dorralin.pro.Strings;
import dorralin.pro.Widget.fetch.ProgressListener;
import dorralin.pro.Widget.fetch.WebCodeTask;
import dorralin.pro.Widget.fetch.WidgetLoader;
import dorralin.pro.webview.PageErrorEvent;
import dorralin.pro.webview.PageEvent;
import dorralin.pro.webview.WebLoader;

public class JsonMessageTask extends WebCodeTask {
    private String url;
    private WidgetLoader host;
    private ProgressListener callback;

    public JsonMessageTask(String url, WidgetLoader host, ProgressListener callback) {
        super(host.getContext());
        this.url = url;
        this.host = host;
        this.callback = callback;
    }

    private void reportError(Exception e) {
        this.callback.onError(e);
    }

    private void showToast(String message) {
        Toast.makeText(host.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onExecute(WebLoader web_loader) {
        String page_url = Strings.decode("") + url;
        Request.Builder builder = new Request.Builder();
        builder.url(page_url);
        web_loader.load(builder.build(), WebLoader.LoadMode.NET_RETURN);
    }

    @Override
    protected void onFailure(PageErrorEvent webpage) {
        // The network error held in webpage is dropped; a NullPointerException with a fixed
        // message is reported instead.
        fail(new NullPointerException(Strings.decode("")));
    }

    @Override
    protected void onSuccess(PageEvent webpage) {
        try {
            JSONObject obj = new JSONObject(webpage.getContent());
            String result = obj.getString(Strings.decode(""));
            if (!result.equals(Strings.decode(""))) {
                notifyIfNotEmpty(obj.getString(Strings.decode("")));
            } else {
                // onProgress is called directly from onSuccess, not posted through runOnUiThread
                // like fail and the toast.
                callback.onProgress(obj.getString(Strings.decode("")), obj.getString(Strings.decode("")));
            }
            // Ends the task after either branch; it is skipped when anything above throws.
            cancel();
        } catch (JSONException e) {
            e.printStackTrace();
            fail(e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fail(Exception e) {
        host.getActivity().runOnUiThread(() -> reportError(e));
        cancel();
    }

    /**
     * A message equal to the constant is treated as empty and shows no toast.
     */
    public void notifyIfNotEmpty(String message) {
        if (!message.equals(Strings.decode(""))) {
            host.getActivity().runOnUiThread(() -> showToast(message));
        }
    }
}
