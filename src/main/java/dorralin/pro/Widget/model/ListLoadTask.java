/*
 * Turns a fetched JSON page into match candidates for one configured widget source and hands them
 * to the host loader. The constructor keeps the page event and the WidgetConfig carried as its
 * extra. onExecute unescapes and parses the body and finds the item array by the configured list
 * key. It keeps entries whose options text contains a configured filter, can rank them through
 * TitleMatcher, numbers their hints and passes each allowed one to the listener. The finally block
 * then calls onStart, whatever happened in the try block.
 */
package dorralin.pro.Widget.model;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dorralin.pro.Strings;
import dorralin.pro.Utils.UnicodeEscaper;
import dorralin.pro.Widget.e.MatchCandidate;
import dorralin.pro.Widget.e.TitleMatcher;
import dorralin.pro.Widget.fetch.ItemListener;
import dorralin.pro.Widget.fetch.WebCodeTask;
import dorralin.pro.Widget.fetch.WidgetLoader;
import dorralin.pro.webview.PageErrorEvent;
import dorralin.pro.webview.PageEvent;
import dorralin.pro.webview.WebLoader;

public class ListLoadTask extends WebCodeTask {
    /**
     * Table given to WidgetLoader.lookupMapping to derive an entry's fallback value from its
     * primary value when the entry has no usable fallback.
     */
    private static final String[][] replacementTable = new String[][]{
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
            {Strings.decode(""), Strings.decode("")}};
    private static final String defaultTag = Strings.decode("");
    private final WidgetLoader host;
    private PageEvent request;
    private WidgetConfig config;
    private boolean sortEnabled;
    private ItemListener itemListener;

    /**
     * The debug flag is read once here, so ranking is fixed for each task instance. The cast of
     * the event's extra throws ClassCastException unless the event carries a WidgetConfig.
     */
    public ListLoadTask(PageEvent response, WidgetLoader host) {
        super(host.getContext());
        this.request = response;
        this.host = host;
        this.sortEnabled = host.isDebug();
        this.itemListener = host;
        this.config = (WidgetConfig) response.getExtra();
    }

    /**
     * Left empty because this task never loads a page: onExecute works only on the event given to
     * the constructor.
     */
    @Override
    protected void onSuccess(PageEvent content) {

    }

    @Override
    protected void onFailure(PageErrorEvent exception) {

    }

    @Override
    protected void onExecute(WebLoader entry) {
        try {
            ArrayList<MatchCandidate> matches = new ArrayList<>();
            // str first holds the whole unescaped body and is later reused for each entry's label.
            String str = UnicodeEscaper.unescapeUnicode(this.request.getContent());
            JSONArray jSONArray = WidgetLoader.getJsonArrayByPath(new JSONObject(str), config.getListKey());
            int index = 0;
            while (index < jSONArray.length()) {
                JSONObject jSONObject = jSONArray.getJSONObject(index);
                // The primary and fallback fields are optional and become null when absent. The
                // fields read below use getString, so one missing field throws and drops the whole
                // list, not just this entry.
                String resolveForUrl = jSONObject.has(config.getPrimaryKey()) ? jSONObject.getString(config.getPrimaryKey()) : null;
                String resolved = jSONObject.has(config.getFallbackKey()) ? jSONObject.getString(config.getFallbackKey()) : null;
                // Example: an entry with a primary value but no fallback field gets its fallback
                // from replacementTable; a present, non-empty fallback is kept unchanged.
                if (TextUtils.isEmpty(resolved) && !TextUtils.isEmpty(resolveForUrl)) {
                    resolved = WidgetLoader.lookupMapping(resolveForUrl, replacementTable);
                }
                str = jSONObject.getString(config.getLabelKey());
                String option = jSONObject.getString(config.getOptionsKey());
                String value = jSONObject.getString(config.getValuesKey());
                String categoryName = jSONObject.getString(config.getCategoryKey());
                String url = jSONObject.getString(config.getLinkKey());
                String image = jSONObject.getString(config.getImageKey());
                boolean isFind = false;
                // A one-element split equal to the decoded marker means no filter, so the entry
                // passes. Otherwise the entry passes if its options text contains any filter as a
                // substring.
                String[] splitIfMatches = WidgetLoader.splitIfMatches(this.config.getFilterValues(), Strings.decode(""));
                if (splitIfMatches.length != 1 || !splitIfMatches[0].equals(Strings.decode(""))) {
                    for (String filter : splitIfMatches) {
                        if (option.contains(filter)) {
                            isFind = true;
                        }
                    }
                } else {
                    isFind = true;
                }
                if (isFind) {
                    // Arguments map by position into MatchCandidate's constructor. The request URL
                    // becomes the source id, and the raw options and values strings are kept for
                    // PageParser.
                    ParsedItem item = new ParsedItem(this.config.getName(), resolved, this.config.getHost(), categoryName,
                            this.config.getVariant(), str, url, image, this.config.getDescription(), this.request.getUrl(), option, value);
                    matches.add(item);
                }
                index++;
            }
            // Ranking runs only when the host was in debug mode at construction, and the list
            // pickBestMatches returns replaces the original.
            if (this.sortEnabled) {
                matches = TitleMatcher.pickBestMatches(matches, host.isAutoLoadEnabled(), host.isNotificationEnabled());
            }
            // Hints are numbered by position among all matches, refused ones included. With name A
            // the hints are A, A2, A3; if A2 is not allowed, the third is still A3.
            int titleIndexSafe = 0;
            for (MatchCandidate next : matches) {
                MatchCandidate match = next;
                titleIndexSafe += 1;
                String hint = this.config.getName() + (titleIndexSafe == 1 ? "" : Integer.valueOf(titleIndexSafe));
                match.setHint(hint);
                if (this.host.isAllowed(hint)) {
                    this.itemListener.onItem(match);
                }
            }
            matches.clear();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs after success and after a JSONException alike, so the listener learns the pass
            // has ended even when no item was delivered.
            this.itemListener.onStart();
        }
    }
}
