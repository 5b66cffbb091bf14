/*
 * Fetches the option list for one LinkedItem and reports it to a ResultCallback through the host
 * loader. onExecute builds a GET request from a fixed prefix and the item's URL. onSuccess parses
 * the JSON reply and shows the server's message as a toast when the status field differs from the
 * expected value. Otherwise it turns the first result's options string into a label-to-value map
 * wrapped in a ParsedPage. Parse errors and load failures both reach the callback through
 * failOnUi.
 */
package dorralin.pro.Widget.task;

import android.widget.Toast;

import java.util.LinkedHashMap;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dorralin.pro.Strings;
import dorralin.pro.Widget.fetch.EntryConfig;
import dorralin.pro.Widget.fetch.ParsedPage;
import dorralin.pro.Widget.fetch.ResultCallback;
import dorralin.pro.Widget.fetch.WebCodeTask;
import dorralin.pro.Widget.fetch.WidgetLoader;
import dorralin.pro.webview.PageErrorEvent;
import dorralin.pro.webview.PageEvent;
import dorralin.pro.webview.WebLoader;

public class ContentRequestTask extends WebCodeTask {
    private WidgetLoader host;
    private final LinkedItem source;
    private final ResultCallback target;

    public ContentRequestTask(WidgetLoader widgetLoader, LinkedItem linkedItem, ResultCallback resultCallback) {
        super(widgetLoader.getContext());
        this.host = widgetLoader;
        this.source = linkedItem;
        this.target = resultCallback;
    }

    @Override
    protected void onSuccess(PageEvent content) {
        try {
            JSONObject response = new JSONObject(content.getContent());
            // In the message branch only a toast is shown, and target gets no call.
            if(!response.getString(Strings.decode("")).equals(Strings.decode(""))){
                showMessageOnUi(response.getString(Strings.decode("")));
            }else {
                JSONArray resultArray = response.getJSONArray(Strings.decode(""));
                // An empty result array makes getJSONObject(0) throw JSONException, which is
                // reported as a failure below.
                JSONObject optionsObject = resultArray.getJSONObject(0);
                String options = optionsObject.getString(Strings.decode(""));
                String[] split = options.split(Strings.decode(""));
                LinkedHashMap<String, String> data = new LinkedHashMap<>();
                for (String str : split) {
                    // Each entry must contain the pair separator. One without it throws
                    // ArrayIndexOutOfBoundsException on split2[1], which is caught below. A
                    // repeated label overwrites the earlier value.
                    String[] split2 = str.split(Strings.decode(""));
                    data.put(WidgetLoader.normalizeInput(split2[0]), split2[1]);
                }
                if(data.size()==0){
                    host.invokeOnUi(target);
                }else {
                    String hint = source.getHint();
                    // The config is looked up by the item's hint, so the hint must be set before
                    // this task runs.
                    EntryConfig item = host.getWidget(hint);
                    host.succeedOnUi(target, new ParsedPage(content.getUrl(), item.getType(), hint, data, item.getParseType()));
                }
            }
        } catch (JSONException | ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            host.failOnUi(target, e);
        }
    }

    @Override
    protected void onFailure(PageErrorEvent exception) {
        host.failOnUi(target,exception.getError());
    }

    @Override
    protected void onExecute(WebLoader entry) {
        String url = source.getUrl();
        String str = Strings.decode("")+url;
        Request request = new Request.Builder()
                .url(str)
                .addHeader(Strings.decode(""), System.getProperty(Strings.decode("")))
                .get()
                .build();
        entry.load(request, WebLoader.LoadMode.NET_RETURN);
    }

    private void showToast(String msg) {
        Toast.makeText(this.host.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
    /**
     * Toasts must be shown on the UI thread, so the call is posted there from whichever thread
     * delivered the reply.
     */
    public void showMessageOnUi(String msg) {
        this.host.getActivity().runOnUiThread(()->showToast(msg));
    }
}
