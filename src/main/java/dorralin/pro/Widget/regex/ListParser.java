/*
 * Parses an already loaded results page, passed in as a PageEvent, into SearchEntry candidates. No
 * load of its own happens, so the work is in onExecute and both callbacks are empty. Six regexes
 * each collect group 1 of every match into their own list, and the lists are paired up by index.
 * url_list sets the item count; shorter lists leave null fields. normalizeUrl makes relative links
 * absolute against the response URL.
 */
package dorralin.pro.Widget.regex;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dorralin.pro.Strings;
import dorralin.pro.Widget.e.MatchCandidate;
import dorralin.pro.Widget.fetch.EntryConfig;
import dorralin.pro.Widget.fetch.ItemHandlerTask;
import dorralin.pro.Widget.fetch.WidgetLoader;
import dorralin.pro.webview.PageErrorEvent;
import dorralin.pro.webview.PageEvent;
import dorralin.pro.webview.WebLoader;

public class ListParser extends ItemHandlerTask {
    private static final String label = Strings.decode("");

    private final PageEvent response;
    private RegexConfig entry;

    public ListParser(PageEvent response, WidgetLoader host) {
        // Both casts need response.getExtra() to be a RegexConfig; any other type throws
        // ClassCastException here.
        super(host, (EntryConfig) response.getExtra());
        entry = (RegexConfig) response.getExtra();
        this.response = response;
    }

    @Override
    protected void onExecute(WebLoader web_loader) {
        // Parses the already loaded page instead of loading a new one.
        String html = ItemHandlerTask.parseHtmlBody(response.getContent());
        ArrayList<MatchCandidate> arrayList = new ArrayList<>();
        ArrayList<String> url_raw = new ArrayList<>();
        ArrayList<String> song_list = new ArrayList<String>();
        ArrayList<String> url_list = new ArrayList<String>();
        ArrayList<String> artist_list = new ArrayList<>();
        ArrayList<String> album_list = new ArrayList<>();
        ArrayList<String> getter_list = new ArrayList<>();

        Matcher matcher = Pattern.compile(Strings.decode("")).matcher(html);
        while (matcher.find()) {
            // These links are cleaned but not normalized; they end up in the normalizedTitle slot.
            url_raw.add(WidgetLoader.cleanString(matcher.group(1)));
        }

        matcher = Pattern.compile(Strings.decode(""))
                .matcher(html);
        while (matcher.find()) {
            // This list decides how many entries are built; matches of the other patterns beyond
            // its size are dropped.
            url_list.add(normalizeUrl(matcher.group(1)));
        }

        matcher = Pattern.compile(Strings.decode(""))
                .matcher(html);
        while (matcher.find()) {
            song_list.add(WidgetLoader.cleanString(matcher.group(1)));
        }

        // This pattern is passed through cleanString before it is compiled, and its matches are
        // stored without cleaning.
        String getter2 = WidgetLoader.cleanString(Strings.decode(""));
        matcher = Pattern.compile(getter2).matcher(html);
        while (matcher.find()) {
            album_list.add(matcher.group(1));
        }

        matcher = Pattern.compile(Strings.decode(""))
                .matcher(html);
        while (matcher.find()) {
            artist_list.add(normalizeUrl(matcher.group(1)));
        }

        matcher = Pattern.compile(Strings.decode(""))
                .matcher(html);
        while (matcher.find()) {
            getter_list.add(WidgetLoader.cleanString(matcher.group(1)));
        }

        // Example: 5 URLs and 3 song matches give 5 entries, where entries 3 and 4 get a null
        // genre.
        for (int i = 0; i < url_list.size(); i++) {
            String url = url_list.get(i);
            String songs = null;
            String withs = null;
            String filesize = null;
            String unsecuredFileUrl = null;
            String getter = null;
            if (song_list.size() != 0 && i < song_list.size()) {
                songs = song_list.get(i);
            }
            if (album_list.size() != 0 && i < album_list.size()) {
                withs = album_list.get(i);
            }
            if (artist_list.size() != 0 && i < artist_list.size()) {
                filesize = artist_list.get(i);
            }
            if (url_raw.size() != 0 && i < url_raw.size()) {
                unsecuredFileUrl = url_raw.get(i);
            }
            if (getter_list.size() != 0 && i < getter_list.size()) {
                getter = getter_list.get(i);
            }
            // Slots: songs as genre, withs as rating, unsecuredFileUrl as normalizedTitle,
            // filesize as posterUrl, getter as duration, and url as the payload that SearchTask
            // loads.
            arrayList.add(new SearchEntry(entry.getName(), songs, entry.getType(), withs, entry.getVariant(), unsecuredFileUrl, filesize, getter, entry.getDescription(), url));
        }
        // The entries already hold the strings themselves, so clearing the lists does not affect
        // them.
        song_list.clear();
        url_list.clear();
        url_raw.clear();
        album_list.clear();
        artist_list.clear();
        getter_list.clear();
        handleItems(arrayList);
    }

    @Override
    protected void onFailure(PageErrorEvent webpage) {

    }

    @Override
    protected void onSuccess(PageEvent webpage) {

    }

    /**
     * If raw starts with one marker, it is cut to the text between the first and last occurrences
     * of another marker. A link without the expected start is then made absolute: one form gets a
     * fixed prefix. A link lacking a required marker is replaced by the page URL itself. Others
     * are appended to the page URL, which is cut at the first marker found from index 8 on.
     * replaceAll treats its first argument as a regex.
     */
    public String normalizeUrl(String raw) {
        String result = raw;
        if (result.startsWith(Strings.decode(""))) {
            result = result.substring(result.indexOf(Strings.decode("")) + 1, raw.lastIndexOf(Strings.decode("")));
        }
        if (!result.startsWith(Strings.decode(""))) {
            if (result.startsWith(Strings.decode(""))) {
                result = Strings.decode("") + result;
            } else if (!result.contains(Strings.decode(""))) {
                result = response.getUrl();
            } else {
                String track_url = response.getUrl();
                if (track_url.indexOf(Strings.decode(""), 8) != -1) {
                    track_url = track_url.substring(0, track_url.indexOf(Strings.decode(""), 8));
                }
                result = track_url + result;
            }
        }
        if (result.contains(Strings.decode(""))) {
            result = result.replaceAll(Strings.decode(""), Strings.decode(""));
        }
        return result;
    }
}
