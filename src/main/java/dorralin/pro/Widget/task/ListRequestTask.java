/*
 * Runs a search for a RequestSpec's query and turns the JSON reply into LinkedItem candidates for
 * the host loader. onExecute URL-encodes the query into a GET request, and onSuccess hands the
 * reply to parseList. parseList shows the server's message when the status field differs.
 * Otherwise it builds one LinkedItem for each array element and passes the list to the inherited
 * handleItems. Load failures and JSON errors both end with listener.onStart.
 */
package dorralin.pro.Widget.task;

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

public class ListRequestTask extends ItemHandlerTask {
    private static final String requestTag = Strings.decode("");
    private final RequestSpec requestSpec;
    private final ItemListener listener;

    public ListRequestTask(RequestSpec source, WidgetLoader widgetLoader) {
        super(widgetLoader, source);
        this.requestSpec = source;
        this.listener = widgetLoader;
    }

    @Override
    protected void onFailure(PageErrorEvent th) {
        this.listener.onStart();
    }

    @Override
    protected void onExecute(WebLoader entry) {
        try {
            // If the named charset is unsupported, the exception is only printed: no request is
            // loaded and the listener gets no call from here.
            String encode = URLEncoder.encode(this.requestSpec.getQuery(), Strings.decode(""));
            String str = Strings.decode("") + encode + Strings.decode("");
            Request request = new Request.Builder()
                    .url(str)
                    .addHeader(Strings.decode(""), System.getProperty(Strings.decode("")))
                    .get()
                    .build();
            entry.load(request, WebLoader.LoadMode.NET_RETURN);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSuccess(PageEvent content) {
        parseList(content);
    }

    public void parseList(PageEvent response) {
        try {
            JSONObject json = new JSONObject(response.getContent());
            // In the message branch only showMessage runs; neither handleItems nor
            // listener.onStart is called here.
            if(!json.getString(Strings.decode("")).equals(Strings.decode(""))){
                showMessage(json.getString(Strings.decode("")));
            }else {
                // Every element must have all five fields. One missing field throws and discards
                // the items already built, and the listener then gets onStart.
                JSONArray songs = json.getJSONArray(Strings.decode(""));
                ArrayList<MatchCandidate> items = new ArrayList<>();
                for (int i = 0; i < songs.length(); i++) {
                    JSONObject songItem = songs.getJSONObject(i);
                    String url = songItem.getString(Strings.decode(""));
                    String name = songItem.getString(Strings.decode(""));
                    String artists = songItem.getString(Strings.decode(""));
                    String album = songItem.getString(Strings.decode(""));
                    String quality = songItem.getString(Strings.decode(""));
                    // Fields map by position into MatchCandidate: artists second, no rating, name
                    // sixth, then album and quality, with the element's url kept as the
                    // LinkedItem's URL.
                    items.add(new LinkedItem(this.requestSpec.getName(), artists, this.requestSpec.getHost(), null,
                            this.requestSpec.getVariant(), name, album, quality, this.requestSpec.getDescription(), url));
                }
                handleItems(items);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.listener.onStart();
        }
    }
}
