/*
 * Loads the page stored as a SearchEntry's payload and collects name-to-URL pairs into a
 * ParsedPage for a ResultCallback. The constructor looks up the RegexConfig by the entry's hint,
 * so the hint must be set before construction. onSuccess tries up to three patterns in turn and
 * stops at the first that matches anything. An empty result goes to invokeOnUi, a non-empty one to
 * succeedOnUi, and load errors to failOnUi.
 */
package dorralin.pro.Widget.regex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dorralin.pro.Strings;
import dorralin.pro.Widget.fetch.ItemHandlerTask;
import dorralin.pro.Widget.fetch.ParsedPage;
import dorralin.pro.Widget.fetch.ResultCallback;
import dorralin.pro.Widget.fetch.WebCodeTask;
import dorralin.pro.Widget.fetch.WidgetLoader;
import dorralin.pro.webview.PageErrorEvent;
import dorralin.pro.webview.PageEvent;
import dorralin.pro.webview.WebLoader;

public class SearchTask extends WebCodeTask {
    private final WidgetLoader host;
    private final SearchEntry config;
    private final RegexConfig settings;
    private final ResultCallback callback;

    public SearchTask(WidgetLoader host, SearchEntry entry, ResultCallback callback) {
        super(host.getContext());
        this.host = host;
        this.config = entry;
        this.callback = callback;
        // Cast at construction: the widget found by the hint must be a RegexConfig, or
        // ClassCastException is thrown here.
        this.settings = (RegexConfig) host.getWidget(entry.getHint());
    }

    @Override
    protected void onExecute(WebLoader web_loader) {
        // The payload is loaded directly as the URL, with no substitution.
        web_loader.load(0, this.config.getPayload());
    }

    @Override
    protected void onFailure(PageErrorEvent webpage) {
        host.failOnUi(callback, webpage.getError());
    }

    @Override
    protected void onSuccess(PageEvent webpage) {
        String html = ItemHandlerTask.parseHtmlBody(webpage.getContent());
        ArrayList<String> art_list = new ArrayList<>();
        ArrayList<String> album_list = new ArrayList<>();
        // Each pattern needs two groups: group 2 is the display name and group 1 the URL.
        Matcher matcher = Pattern.compile(Strings.decode("")).matcher(html);

        while (matcher.find()) {
            art_list.add(matcher.group(2));
            album_list.add(matcher.group(1));
        }
        // Fallbacks run only if the earlier pattern found nothing, so matches from different
        // patterns never mix.
        if(album_list.isEmpty()) {
            matcher = Pattern.compile(Strings.decode("")).matcher(html);
            while (matcher.find()) {
                art_list.add(matcher.group(2));
                album_list.add(matcher.group(1));
            }
        }
        if(album_list.isEmpty()) {
            matcher = Pattern.compile(Strings.decode("")).matcher(html);
            while (matcher.find()) {
                art_list.add(matcher.group(2));
                album_list.add(matcher.group(1));
            }
        }
        LinkedHashMap<String, String> suggest_items = new LinkedHashMap<>();
        for (int i = 0; i < album_list.size(); i++) {
            String album_url = album_list.get(i);
            // Names pass through normalizeInput; a repeated normalized name overwrites the earlier
            // URL but keeps its first position.
            suggest_items.put(WidgetLoader.normalizeInput(art_list.get(i)), album_url);
        }
        art_list.clear();
        album_list.clear();
        if (suggest_items.size() == 0) {
            host.invokeOnUi(callback);
        } else {
            // The type and parse type come from the RegexConfig captured in the constructor.
            ParsedPage suggest = new ParsedPage(webpage.getUrl(), settings.getType(), config.getHint(), suggest_items, settings.getParseType());
            host.succeedOnUi(callback, suggest);
        }
    }
}
