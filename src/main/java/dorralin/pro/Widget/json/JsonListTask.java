/*
 * Runs one search query for a JsonListConfig and turns the JSON result array into JsonEntry
 * candidates for ItemHandlerTask.handleItems. onExecute URL-encodes the query into a fixed GET URL
 * and loads it in NET_RETURN mode. onSuccess checks a status field, reads six string fields per
 * element, and passes one of them through the mapping table. It fills the other constructor slots
 * from the config. Both network and JSON failures end in the host's onStart.
 */
package dorralin.pro.Widget.json;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dorralin.pro.Strings;
import dorralin.pro.Widget.e.MatchCandidate;
import dorralin.pro.Widget.fetch.ItemHandlerTask;
import dorralin.pro.Widget.fetch.ItemListener;
import dorralin.pro.Widget.fetch.WidgetLoader;
import dorralin.pro.webview.PageErrorEvent;
import dorralin.pro.webview.PageEvent;
import dorralin.pro.webview.WebLoader;

public class JsonListTask extends ItemHandlerTask {
    private static final String linkPrefix = Strings.decode("");
    /**
     * Fifteen rows of two strings each, passed to WidgetLoader.lookupMapping together with each
     * item's prefix field.
     */
    private static final String[][] mapping = new String[][]{
            {Strings.decode(""), Strings.decode("")},
            {Strings.decode(""), Strings.decode("")},
            {Strings.decode(""), Strings.decode("")},
            {Strings.decode(""), Strings.decode("")},
            {Strings.decode(""), Strings.decode("")},
            {Strings.decode(""), Strings.decode("")},
            {Strings.decode(""), Strings.decode("")},
            {Strings.decode(""), Strings.decode("")},
            {Strings.decode(""), Strings.decode("")},
            {Strings.decode(""), Strings.decode("")},
            {Strings.decode(""), Strings.decode("")},
            {Strings.decode(""), Strings.decode("")},
            {Strings.decode(""), Strings.decode("")},
            {Strings.decode(""), Strings.decode("")},
            {Strings.decode(""), Strings.decode("")}
    };
    /**
     * The same host object, held through its ItemListener interface.
     */
    private final ItemListener listener;
    private final JsonListConfig config;

    public JsonListTask(JsonListConfig config, WidgetLoader host) {
        super(host, config);
        this.config = config;
        listener = host;
    }

    @Override
    protected void onExecute(WebLoader web_loader) {
        try {
            // URLEncoder.encode throws UnsupportedEncodingException if the charset name is not
            // supported. In that case only the stack trace is printed and no request is loaded.
            String encoded = URLEncoder.encode(config.getQuery(), Strings.decode(""));
            String page_url = Strings.decode("")
                    + encoded + Strings.decode("");
            Request request = new Request.Builder()
                    .addHeader(Strings.decode(""), Strings.decode(""))
                    .url(page_url)
                    .get()
                    .build();
            web_loader.load(request, WebLoader.LoadMode.NET_RETURN);
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }

    }

    @Override
    protected void onFailure(PageErrorEvent webpage) {
        // A network failure is reported the same way as a JSON error: listener.onStart() is
        // called.
        this.listener.onStart();
    }

    @Override
    protected void onSuccess(PageEvent webpage) {
        try {
            JSONObject obj = new JSONObject(webpage.getContent());
            // Only when this status equals the expected constant is the array read; otherwise the
            // server's message is shown as a toast.
            String result = obj.getString(Strings.decode(""));
            if (!result.equals(Strings.decode(""))) {
                showMessage(obj.getString(Strings.decode("")));
            } else {
                // The array is read straight from the top-level object, unlike JsonLinkTask's
                // nested data object.
                JSONArray jsonarray = obj.getJSONArray(Strings.decode(""));
                ArrayList<MatchCandidate> configs = new ArrayList<>();
                for (int i = 0; i < jsonarray.length(); i++) {
                    obj = jsonarray.getJSONObject(i);
                    // All six keys are required; one missing key in any element throws
                    // JSONException and drops the whole list.
                    String landurl = obj.getString(Strings.decode(""));
                    String phoneurl = obj.getString(Strings.decode(""));
                    String prefix = obj.getString(Strings.decode(""));
                    String ratio = obj.getString(Strings.decode(""));
                    String brate = obj.getString(Strings.decode(""));
                    String deco = obj.getString(Strings.decode(""));
                    // Argument order: config name, genre mapped from prefix, config type, ratio as
                    // rating, config variant as searchTitle, phoneurl as normalizedTitle, brate as
                    // posterUrl, deco as duration, config description as rawTitle, and landurl as
                    // the payload that JsonLinkTask later loads.
                    configs.add(new JsonEntry(this.config.getName(), WidgetLoader.lookupMapping(prefix, mapping), this.config.getType(), ratio, this.config.getVariant(), phoneurl, brate, deco, this.config.getDescription(), landurl));
                }
                // The whole list is handed over at once, including when the array was empty.
                handleItems(configs);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onStart();
        }
    }
}
