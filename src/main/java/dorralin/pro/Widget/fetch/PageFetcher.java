/*
 * Background task that loads one page for a SourceConfig and extracts a single link from it.
 * onExecute builds the URL from the page URL template, the value and baseUrl, and WebCodeTask
 * routes the loaded page to onSuccess or onFailure. onSuccess applies the page-link regex and its
 * tags, may prepend a prefix and replace the parse type using their own rules, then fills the link
 * template and resolves relative results. Either outcome reaches the ProgressListener on the UI
 * thread, after which the task unregisters and interrupts itself.
 */
package dorralin.pro.Widget.fetch;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dorralin.pro.Strings;
import dorralin.pro.webview.PageErrorEvent;
import dorralin.pro.webview.PageEvent;
import dorralin.pro.webview.WebLoader;

public class PageFetcher extends WebCodeTask {

    private final SourceConfig config;
    private final String baseUrl;
    private final String value;
    private final WidgetLoader host;
    private final ProgressListener listener;

    public PageFetcher(SourceConfig config, String baseUrl, String value, WidgetLoader host,
                       ProgressListener listener) {
        super(host.getContext());
        this.config = config;
        this.baseUrl = baseUrl;
        this.value = value;
        this.host = host;
        this.listener = listener;
    }

    @Override
    protected void onExecute(WebLoader requester) {
        // The value is substituted before placeholders are resolved, so resolvePlaceholders also
        // sees the value's text.
        String url = config.getPageUrl().replace(Strings.decode(""), value);
        url = WidgetLoader.resolvePlaceholders(host.getContext(), url);
        // Three cases: a URL with the first prefix but not the second gets a fixed prefix plus the
        // remainder after its first five characters resolved against baseUrl; URLs with either of
        // two other prefixes are kept as is; anything else is resolved against baseUrl.
        if (url.startsWith(Strings.decode("")) && !url.startsWith(Strings
                                                                     .decode("")))
            url = Strings.decode("") + WidgetLoader.resolveUrl(baseUrl, url.substring(5));
        else if (url.startsWith(Strings.decode("")) || url.startsWith(Strings.decode(
                ""))) {
        } else url = WidgetLoader.resolveUrl(baseUrl, url);

        // The resulting page events reach onSuccess or onFailure through WebCodeTask's tag check.
        requester.load(0, url);
    }

    @Override
    protected void onFailure(PageErrorEvent e) {
        // The page error itself is not passed on; the listener always gets a NullPointerException
        // with a fixed message.
        NullPointerException error = new NullPointerException(Strings.decode(""));
        fail(error);
    }

    @Override
    protected void onSuccess(PageEvent e) {
        String body = e.getContent();
        EncodedRule rule = config.getPageLinkRule();
        // Group 1 of the first match is taken as the link, so the pattern needs at least one
        // capturing group.
        Matcher matcher = Pattern.compile(rule.getPattern()).matcher(body);
        if (matcher.find()) {
            String title = matcher.group(1);
            title = EncodedRule.applyDecoders(title, rule.getDecoders());
            String prefix = null;
            // The prefix rule is optional; when it is absent or does not match, prefix stays null
            // and the title is used alone.
            EncodedRule rule1 = config.getPrefixRule();
            if (rule1 != null) {
                matcher = Pattern.compile(rule1.getPattern()).matcher(body);
                if (matcher.find()) {
                    prefix = matcher.group(1);
                    prefix = EncodedRule.applyDecoders(prefix, rule1.getDecoders());
                }
            }
            // The configured parse type is the default and is replaced only when the parse-type
            // rule exists and matches.
            String parseType = config.getParseType();

            rule1 = config.getParseTypeRule();
            if (rule1 != null) {
                matcher = Pattern.compile(rule1.getPattern()).matcher(body);
                if (matcher.find()) {
                    parseType = matcher.group(1);
                    parseType = EncodedRule.applyDecoders(parseType, rule1.getDecoders());
                }
            }
            if (prefix != null) title = prefix + title;
            // replaceAll treats its first argument as a regex, not as literal text.
            if (title.contains(Strings.decode(""))) title = title.replaceAll(Strings
                                                                                     .decode(""),
                                                                             Strings.decode(""));
            // With a template, the title is put into it and its placeholders resolved; a result
            // lacking the given prefix is resolved against the loaded page's URL rather than
            // baseUrl.
            if (config.getLinkTemplate() != null) {
                title = config.getLinkTemplate().replace(Strings.decode(""), title);
                String ret = WidgetLoader.resolvePlaceholders(host.getContext(), title);
                if (!ret.startsWith(Strings.decode("")))
                    succeed(WidgetLoader.resolveUrl(e.getUrl(), ret), parseType);
                else succeed(ret, parseType);
            } else succeed(title, parseType);
        } else {
            // No match for the link pattern ends the task through fail.
            NullPointerException ex = new NullPointerException(Strings.decode(""));
            fail(ex);
        }
    }


    /**
     * Both fail and succeed post to the UI thread and then cancel, so no further page events reach
     * this task.
     */
    public void fail(Exception e) {
        host.getActivity().runOnUiThread(() -> notifyError(e));
        cancel();
    }

    private void notifyError(Exception e) {
        listener.onError(e);
    }

    /**
     * In onSuccess the param passed is the parse type string.
     */
    public void succeed(String title, Object param) {
        host.getActivity().runOnUiThread(() -> notifyProgress(title, param));
        cancel();
    }

    private void notifyProgress(String title, Object param) {
        listener.onProgress(title, param);

    }
}
