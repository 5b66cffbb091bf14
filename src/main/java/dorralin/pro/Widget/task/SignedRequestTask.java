/*
 * Requests a link from a service using a timestamp and a hash, and reports it to a
 * ProgressListener on the UI thread. onExecute appends the base URL, the current millisecond time
 * and a hash of a prefix plus that time to a fixed address. onSuccess reads the reply's status,
 * then its url and extra fields. A found URL goes to onProgress, and a missing URL, a JSON error
 * or a load failure goes to onError. A server message is only shown as a toast.
 */
package dorralin.pro.Widget.task;

import android.widget.Toast;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import dorralin.pro.Strings;
import dorralin.pro.Utils.HashUtils;
import dorralin.pro.Widget.fetch.ProgressListener;
import dorralin.pro.Widget.fetch.WebCodeTask;
import dorralin.pro.Widget.fetch.WidgetLoader;
import dorralin.pro.webview.PageErrorEvent;
import dorralin.pro.webview.PageEvent;
import dorralin.pro.webview.WebLoader;

public class SignedRequestTask extends WebCodeTask {
    private static final String  logTag =Strings.decode( "");
    private String baseUrl;
    private ProgressListener callback;
    private WidgetLoader host;

    public SignedRequestTask(String baseUrl, WidgetLoader host, ProgressListener callback) {
        super(host.getContext());
        this.baseUrl = baseUrl;
        this.host = host;
        this.callback = callback;
    }

    @Override
    protected void onSuccess(PageEvent content) {
        try {
            JSONObject json = new JSONObject(content.getContent());
            if(!json.getString(Strings.decode("")).equals(Strings.decode(""))){
                notifyMessage(json.getString(Strings.decode("")));
            }else {
                // optString falls back to null when a field is absent, so only a missing url leads
                // to failure, while extra may stay null.
                String url = json.optString(Strings.decode(""), null);
                String extra = json.optString(Strings.decode(""), null);
                if (url != null) {
                    notifySuccess(url, extra);
                } else {
                    notifyFailure(new NullPointerException(Strings.decode("")));
                }
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
            notifyFailure(e2);
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    @Override
    protected void onFailure(PageErrorEvent exception) {
        // The load error itself is dropped, and the listener gets a new NullPointerException
        // instead.
        notifyFailure(new NullPointerException(Strings.decode("")));
    }

    @Override
    protected void onExecute(WebLoader entry) {
        // t is read once, so the hashed value and the value sent in the URL are identical.
        long t = System.currentTimeMillis();
        // signature over the current timestamp
        String s = HashUtils.hash(Strings.decode("")+t);
        String url = Strings.decode("")+this.baseUrl+Strings.decode("")+t+Strings.decode("")+s;
        Request request = new Request.Builder()
                .url(url)
                .addHeader(Strings.decode(""), Strings.decode(""))
                .addHeader(Strings.decode(""), System.getProperty(Strings.decode("")))
                .get()
                .build();
        entry.load(request, WebLoader.LoadMode.NET_RETURN);
    }

    /**
     * Posts onError to the UI thread, then calls cancel() on the current thread without waiting
     * for the posted call.
     */
    public void notifyFailure(Exception e) {
        this.host.getActivity().runOnUiThread(()->showErrorMessage(e));
        cancel();
    }

    private void showErrorMessage(Exception exception) {
        this.callback.onError(exception);
    }

    /**
     * Follows the same pattern as notifyFailure, delivering url and extra to onProgress.
     */
    public void notifySuccess(String url, String extra) {
        this.host.getActivity().runOnUiThread(()->showSuccessMessage(url,extra));
        cancel();
    }

    private void showSuccessMessage(String url, String extra) {
        this.callback.onProgress(url, extra);
    }
    /**
     * Only shows a toast: it neither cancels the task nor calls the listener.
     */
    public void notifyMessage(String msg) {
        this.host.getActivity().runOnUiThread(()->showToast(msg));
    }
    private void showToast(String msg) {
        Toast.makeText(this.host.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
