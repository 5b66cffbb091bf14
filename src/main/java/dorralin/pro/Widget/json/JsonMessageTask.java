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

    public JsonMessageTask(String getUrlMsg, WidgetLoader core, ProgressListener getMessageCallback2) {
        super(core.getContext());
        this.url = getUrlMsg;
        this.host = core;
        this.callback = getMessageCallback2;
    }

    private void reportError(Exception errorTaskFailed) {
        this.callback.onError(errorTaskFailed);
    }

    private void showToast(String tester) {
        Toast.makeText(host.getContext(), tester, Toast.LENGTH_SHORT).show();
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
                callback.onProgress(obj.getString(Strings.decode("")), obj.getString(Strings.decode("")));
            }
            cancel();
        } catch (JSONException e) {
            e.printStackTrace();
            fail(e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fail(Exception errorTaskFailed) {
        host.getActivity().runOnUiThread(() -> reportError(errorTaskFailed));
        cancel();
    }

    public void notifyIfNotEmpty(String test1) {
        if (!test1.equals(Strings.decode(""))) {
            host.getActivity().runOnUiThread(() -> showToast(test1));
        }
    }
}
