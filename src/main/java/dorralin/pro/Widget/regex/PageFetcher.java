/*
 * Resolves the final link for one item. It loads the owner's page URL with the item url
 * substituted in, then applies the owner's link, prefix and extra patterns and an optional link
 * template. The resulting link and extra go to ProgressListener.onProgress on the UI thread. A
 * missing link or failed load goes to onError instead. Each outcome calls cancel().
 */
package dorralin.pro.Widget.regex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dorralin.pro.Strings;
import dorralin.pro.Widget.fetch.ProgressListener;
import dorralin.pro.Widget.fetch.WebCodeTask;
import dorralin.pro.Widget.fetch.WidgetLoader;
import dorralin.pro.webview.PageErrorEvent;
import dorralin.pro.webview.PageEvent;
import dorralin.pro.webview.WebLoader;

public class PageFetcher extends WebCodeTask {
    private final String url;
    private final WidgetLoader host;
    private final ProgressListener callback;
    private final RegexConfig owner;

    public PageFetcher(RegexConfig owner, String url, WidgetLoader host, ProgressListener callback) {
        super(host.getContext());
        this.owner = owner;
        this.url = url;
        this.host = host;
        this.callback = callback;
    }

    private void reportError(Exception e) {
        this.callback.onError(e);
    }

    private void deliver(String url, Object extra) {
        callback.onProgress(url, extra);
    }

    @Override
    protected void onExecute(WebLoader web_loader) {
        // String.replace substitutes every occurrence of the placeholder, then resolvePlaceholders
        // expands the result with the context.
        String page_url = WidgetLoader.resolvePlaceholders(host.getContext(), owner.getPageUrl().replace(Strings.decode(""), url));
        web_loader.load(0, page_url);
    }

    @Override
    protected void onFailure(PageErrorEvent webpage) {
        // The load error itself is not passed on; a fixed-message NullPointerException is
        // reported.
        fail(new NullPointerException(Strings.decode("")));
    }

    @Override
    protected void onSuccess(PageEvent webpage) {
        String html = webpage.getContent();
        Matcher matcher = Pattern.compile(owner.getLinkPattern()).matcher(html);
        // Only the first match is used, and its group 1 becomes the link.
        if (matcher.find()) {
            String extra;
            String prefix = null;
            String link = matcher.group(1);
            if (link.contains(Strings.decode(""))) {
                // replaceAll treats the pattern as a regex.
                link = link.replaceAll(Strings.decode(""), Strings.decode(""));
            }
            // The prefix pattern is optional; when absent or unmatched, prefix stays null and the
            // link is used alone.
            if (owner.getPrefixPattern() != null) {
                matcher = Pattern.compile(owner.getPrefixPattern()).matcher(html);
                if (matcher.find()) {
                    prefix = matcher.group(1);
                }
            }
            // The default extra, kept when there is no extra pattern or it does not match.
            extra = Strings.decode("");
            if (owner.getExtraPattern() != null) {
                matcher = Pattern.compile(owner.getExtraPattern()).matcher(html);
                if (matcher.find()) {
                    extra = matcher.group(1);
                }
            }
            // Example: prefix match "abc" and link "d" give "abcd".
            if (prefix == null) {
                prefix = link;
            } else {
                prefix = prefix + link;
            }
            // With a template, the placeholder is replaced by the combined link and the result is
            // resolved again; without one, no resolution is applied.
            if (owner.getLinkTemplate() != null) {
                prefix = owner.getLinkTemplate().replace(Strings.decode(""), prefix);
                succeed(WidgetLoader.resolvePlaceholders(host.getContext(), prefix), extra);
            } else {
                succeed(prefix, extra);
            }
            return;
        }
        // Reached only when the link pattern finds nothing.
        fail(new NullPointerException(Strings.decode("")));
    }

    /**
     * cancel() is called right after posting, whether or not reportError has run yet.
     */
    public void fail(Exception e) {
        host.getActivity().runOnUiThread(() -> reportError(e));
        cancel();
    }

    /**
     * cancel() likewise follows the post immediately.
     */
    public void succeed(String url, Object extra) {
        host.getActivity().runOnUiThread(() -> deliver(url, extra));
        cancel();
    }
}
