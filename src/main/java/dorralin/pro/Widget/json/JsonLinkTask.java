/*
 * Fetches the detail JSON for one JsonEntry and turns it into a ParsedPage of named values for a
 * ResultCallback. onExecute wraps the entry's payload in a fixed URL and loads it with one header
 * through the WebLoader in NET_RETURN mode. The WebCodeTask base then calls onSuccess or
 * onFailure. onSuccess reads a status field; on a mismatch it only shows the server's message as a
 * toast. Otherwise it builds a name-to-value map from a nested array and hands the outcome to the
 * host's UI-thread helpers.
 */
package dorralin.pro.Widget.json;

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

public class JsonLinkTask extends WebCodeTask {
    private final WidgetLoader host;
    private final JsonEntry entry;
    private final ResultCallback callback;

    /**
     * The host supplies the Context for the base task, the UI-thread result helpers and the widget
     * lookup by hint.
     */
    public JsonLinkTask(WidgetLoader host, JsonEntry entry, ResultCallback callback) {
        super(host.getContext());
        this.host = host;
        this.entry = entry;
        this.callback = callback;
    }

    /**
     * Toast must be created on the UI thread, so this is only reached through showMessage's
     * runOnUiThread.
     */
    private void showToast(String message) {
        Toast.makeText(host.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onExecute(WebLoader web_loader) {
        // The payload is placed between a fixed prefix and suffix to form the request URL.
        String token = entry.getPayload();
        String page_url = Strings.decode("") +
                token + Strings.decode("");
        Request request = new Request.Builder()
                .addHeader(Strings.decode(""), Strings.decode(""))
                .url(page_url)
                .get()
                .build();
        web_loader.load(request, WebLoader.LoadMode.NET_RETURN);
    }

    @Override
    protected void onFailure(PageErrorEvent webpage) {
        host.failOnUi(callback, webpage.getError());
    }

    @Override
    protected void onSuccess(PageEvent webpage) {

        try {
            JSONObject obj = new JSONObject(webpage.getContent());
            // Data is read only when this status equals the expected constant; any other value is
            // treated as an error message.
            String result = obj.getString(Strings.decode(""));
            if (!result.equals(Strings.decode(""))) {
                showMessage(obj.getString(Strings.decode("")));
            } else {
                // obj is reassigned to the nested data object here and again to each array element
                // in the loop.
                obj = obj.getJSONObject(Strings.decode(""));
                JSONArray jsonarray = obj.getJSONArray(Strings.decode(""));
                // LinkedHashMap keeps the server's order; a repeated name overwrites the earlier
                // value but keeps its first position.
                LinkedHashMap<String, String> suggest_items = new LinkedHashMap<>();
                for (int i = 0; i < jsonarray.length(); i++) {
                    obj = jsonarray.getJSONObject(i);
                    String itemName = obj.getString(Strings.decode(""));
                    String itemValue = obj.getString(Strings.decode(""));
                    JSONArray variants = obj.getJSONArray(Strings.decode(""));
                    // A matching variant replaces the default value.
                    for (int j = 0; j < variants.length(); j++) {
                        String candidate = variants.getJSONObject(j).getString(Strings.decode(""));
                        if (candidate.contains(Strings.decode(""))) {
                            itemValue = candidate;
                            break;
                        }
                    }
                    suggest_items.put(itemName, itemValue);
                }
                // An empty array gives an empty map, which is reported through invokeOnUi instead
                // of as a ParsedPage.
                if (suggest_items.size() == 0) {
                    host.invokeOnUi(callback);
                } else {
                    // The hint must have been set on the entry before this runs; it selects the
                    // EntryConfig whose type and parse type tag the result.
                    String hint = entry.getHint();
                    EntryConfig settings = host.getWidget(hint);
                    ParsedPage suggest = new ParsedPage(webpage.getUrl(), settings.getType(), hint, suggest_items, settings.getParseType());
                    host.succeedOnUi(callback, suggest);
                }
            }
        } catch (JSONException e) {
            // A missing key, a wrong type or a malformed body all end here and are passed to
            // failOnUi.
            e.printStackTrace();
            host.failOnUi(callback, e);
        }
    }

    /**
     * runOnUiThread moves the toast onto the UI thread, as Toast requires.
     */
    public void showMessage(String message) {
        host.getActivity().runOnUiThread(() -> showToast(message));
    }
}
