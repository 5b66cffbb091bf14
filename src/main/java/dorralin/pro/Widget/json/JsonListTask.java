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
    private final ItemListener listener;
    private final JsonListConfig source2;

    public JsonListTask(JsonListConfig a_key, WidgetLoader treeCallback) {
        super(treeCallback, a_key);
        source2 = a_key;
        listener = treeCallback;
    }

    @Override
    protected void onExecute(WebLoader web_loader) {
        try {
            String encoded = URLEncoder.encode(source2.getQuery(), Strings.decode(""));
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
        this.listener.onStart();
    }

    @Override
    protected void onSuccess(PageEvent webpage) {
        try {
            JSONObject obj = new JSONObject(webpage.getContent());
            String result = obj.getString(Strings.decode(""));
            if (!result.equals(Strings.decode(""))) {
                showMessage(obj.getString(Strings.decode("")));
            } else {
                JSONArray jsonarray = obj.getJSONArray(Strings.decode(""));
                ArrayList<MatchCandidate> configs = new ArrayList<>();
                for (int i = 0; i < jsonarray.length(); i++) {
                    obj = jsonarray.getJSONObject(i);
                    String landurl = obj.getString(Strings.decode(""));
                    String phoneurl = obj.getString(Strings.decode(""));
                    String prefix = obj.getString(Strings.decode(""));
                    String ratio = obj.getString(Strings.decode(""));
                    String brate = obj.getString(Strings.decode(""));
                    String deco = obj.getString(Strings.decode(""));
                    configs.add(new JsonEntry(this.source2.getName(), WidgetLoader.lookupMapping(prefix, mapping), this.source2.getType(), ratio, this.source2.getVariant(), phoneurl, brate, deco, this.source2.getDescription(), landurl));
                }
                handleItems(configs);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onStart();
        }
    }
}
