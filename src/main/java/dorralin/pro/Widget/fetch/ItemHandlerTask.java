/*
 * Base for web tasks that hand scraped candidates to a WidgetLoader host. handleItems either keeps
 * only the best-scoring allowed candidate after TitleMatcher filtering, when the host is in debug
 * mode, or forwards every allowed candidate; each one passed on gets a hint built from the source
 * name and its list index. Afterwards it clears the list and calls host.onStart. parseHtmlBody
 * tidies HTML fragments with Jsoup, and showMessage posts toasts to the UI thread.
 */
package dorralin.pro.Widget.fetch;

import android.widget.Toast;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import dorralin.pro.Widget.e.MatchCandidate;
import dorralin.pro.Widget.e.TitleMatcher;

public abstract class ItemHandlerTask extends WebCodeTask {

    private final WidgetLoader host;
    private final EntryConfig source;

    public ItemHandlerTask(WidgetLoader host, EntryConfig source) {
        super(host.getContext());
        this.host = host;
        this.source = source;
    }


    /**
     * Jsoup wraps the fragment in a document body and the body's inner HTML is returned; on any
     * exception the raw input comes back unchanged.
     */
    public static String parseHtmlBody(String rawHtml) {
        try {

            Document document = Jsoup.parseBodyFragment(rawHtml);
            Element body = document.body();
            return body.html();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rawHtml;
    }

    public void handleItems(ArrayList<MatchCandidate> items) {
        if (host.isDebug()) {
            // Only the allowed candidate with the highest score is passed on.
            items = TitleMatcher.pickBestMatches(items, host.isAutoLoadEnabled(), host.isNotificationEnabled());
            MatchCandidate found = null;
            // Starting at 0.0 means only a strictly positive score can win, and ties keep the
            // earlier item: with scores 0.4, 0.9, 0.9 the second item is chosen.
            Double maxScore = 0.0d;
            for (int j = 0; j < items.size(); j++) {
                MatchCandidate item = items.get(j);
                Double score = item.getScore();
                if (score != null) {
                    // The first item's hint is the bare source name and later ones append their
                    // index, such as name, name1, name2.
                    String hint = source.getName() + (j == 0 ? "" : j);
                    if (host.isAllowed(hint)) {
                        if (maxScore < score) {
                            maxScore = score;
                            found = item;
                            item.setHint(hint);
                        }
                    }
                }
            }
            if (found != null) host.onItem(found);
        } else {
            for (int j = 0; j < items.size(); j++) {
                MatchCandidate item = items.get(j);
                String hint = source.getName() + (j == 0 ? "" : j);
                if (host.isAllowed(hint)) {
                    item.setHint(hint);
                    host.onItem(item);
                }
            }
        }
        // This clears the list passed in, or in debug mode the one returned by pickBestMatches, so
        // callers must not rely on its contents afterwards.
        items.clear();
        host.onStart();
    }


    /**
     * The task runs on its own thread and a Toast must be shown on the UI thread, so it is posted
     * through the host activity.
     */
    public void showMessage(String message) {
        host.getActivity().runOnUiThread(() -> showToast(message));
    }

    private void showToast(String message) {
        Toast.makeText(host.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
