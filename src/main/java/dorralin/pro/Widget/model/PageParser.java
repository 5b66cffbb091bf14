/*
 * Picks one option group from a ParsedItem and turns it into an ordered label-to-value map for the
 * callback. The constructor does all the work. It splits the item's option keys and the widget's
 * filter values, then takes the first key that matches a filter, trying filters in order. It
 * splits the value group at the same index into entries and pairs. It then reports a ParsedPage,
 * or makes a plain invokeOnUi call when nothing matches or the map is empty.
 */
package dorralin.pro.Widget.model;

import java.util.LinkedHashMap;

import dorralin.pro.Strings;
import dorralin.pro.Widget.fetch.ParsedPage;
import dorralin.pro.Widget.fetch.ResultCallback;
import dorralin.pro.Widget.fetch.WidgetLoader;

public class PageParser {
    public PageParser(WidgetLoader widgetLoader, ParsedItem parsedItem, ResultCallback callback) {
        WidgetConfig widget = (WidgetConfig) widgetLoader.getWidget(parsedItem.getHint());
        String[] keySet = WidgetLoader.splitIfMatches(parsedItem.getOptionKeys(), widget.getKeySeparator());
        String[] candidates = WidgetLoader.splitIfMatches(widget.getFilterValues(), Strings.decode(""));
        for (String filter : candidates) {
            // A filter equal to the decoded marker accepts the first key; any other filter matches
            // only a key equal to it.
            boolean match = filter.equals(Strings.decode(""));
            for (int index = 0; index < keySet.length; index++) {
                String candidate = keySet[index];
                if (!match) {
                    match = candidate.equals(filter);
                }
                if (match) {
                    // The option values must split into at least as many groups as the keys, or
                    // this index throws ArrayIndexOutOfBoundsException. String.split treats the
                    // separators as regular expressions.
                    String[] entries = WidgetLoader.splitIfMatches(parsedItem.getOptionValues(), widget.getKeySeparator())[index].split(widget.getEntrySeparator());
                    LinkedHashMap<String, String> data = new LinkedHashMap<>();
                    String relative;
                    for (String entry : entries) {
                        String[] split = entry.split(widget.getPairSeparator());
                        String label;
                        // An entry without a pair separator is labelled by its 1-based position,
                        // so entries x and y become 1 to x and 2 to y. A repeated label overwrites
                        // the earlier value.
                        if (split.length == 1) {
                            label = String.valueOf(data.size() + 1);
                            relative = split[0];
                        } else {
                            label = WidgetLoader.normalizeInput(split[0]);
                            relative = split[1];
                        }
                        data.put(label, relative);
                    }
                    if (data.size() == 0) {
                        widgetLoader.invokeOnUi(callback);
                        return;
                    } else {
                        widgetLoader.succeedOnUi(callback,
                                new ParsedPage(parsedItem.getSourceId(), widget.getType(),
                                        parsedItem.getHint(), data, widget.getParseType()));
                        return;
                    }
                }
            }
        }
        widgetLoader.invokeOnUi(callback);
    }
}
