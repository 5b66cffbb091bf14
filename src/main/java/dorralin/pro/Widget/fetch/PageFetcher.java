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
    private final String referer;
    private final WidgetLoader host;
    private final ProgressListener listener;

    public PageFetcher(SourceConfig config, String baseUrl, String referer, WidgetLoader host,
                       ProgressListener listener) {
        super(host.getContext());
        this.config = config;
        this.baseUrl = baseUrl;
        this.referer = referer;
        this.host = host;
        this.listener = listener;
    }

    @Override
    protected void onExecute(WebLoader requester) {
        String u = config.getTitle().replace(Strings.decode(""), referer);
        u = WidgetLoader.resolvePlaceholders(host.getContext(), u);
        if (u.startsWith(Strings.decode("")) && !u.startsWith(Strings
                                                                     .decode("")))
            u = Strings.decode("") + WidgetLoader.resolveUrl(baseUrl, u.substring(5));
        else if (u.startsWith(Strings.decode("")) || u.startsWith(Strings.decode(
                ""))) {
        } else u = WidgetLoader.resolveUrl(baseUrl, u);

        requester.load(0, u);
    }

    @Override
    protected void onFailure(PageErrorEvent e) {
        NullPointerException error = new NullPointerException(Strings.decode(""));
        fail(error);
    }

    @Override
    protected void onSuccess(PageEvent e) {
        String body = e.getContent();
        EncodedRule rule = config.getTitleRule();
        Matcher matcher = Pattern.compile(rule.getPattern()).matcher(body);
        if (matcher.find()) {
            String title = matcher.group(1);
            title = EncodedRule.applyDecoders(title, rule.getDecoders());
            String prefix = null;
            EncodedRule rule1 = config.getUrlRule();
            if (rule1 != null) {
                matcher = Pattern.compile(rule1.getPattern()).matcher(body);
                if (matcher.find()) {
                    prefix = matcher.group(1);
                    prefix = EncodedRule.applyDecoders(prefix, rule1.getDecoders());
                }
            }
            String finalReferer = config.getReferer();

            rule1 = config.getReferRule();
            if (rule1 != null) {
                matcher = Pattern.compile(rule1.getPattern()).matcher(body);
                if (matcher.find()) {
                    finalReferer = matcher.group(1);
                    finalReferer = EncodedRule.applyDecoders(finalReferer, rule1.getDecoders());
                }
            }
            if (prefix != null) title = prefix + title;
            if (title.contains(Strings.decode(""))) title = title.replaceAll(Strings
                                                                                     .decode(""),
                                                                             Strings.decode(""));
            if (config.getSuffix() != null) {
                title = config.getSuffix().replace(Strings.decode(""), title);
                String ret = WidgetLoader.resolvePlaceholders(host.getContext(), title);
                if (!ret.startsWith(Strings.decode("")))
                    succeed(WidgetLoader.resolveUrl(e.getUrl(), ret), finalReferer);
                else succeed(ret, finalReferer);
            } else succeed(title, finalReferer);
        } else {
            NullPointerException ex = new NullPointerException(Strings.decode(""));
            fail(ex);
        }
    }


    public void fail(Exception e) {
        host.getActivity().runOnUiThread(() -> notifyError(e));
        cancel();
    }

    private void notifyError(Exception e) {
        listener.onError(e);
    }

    public void succeed(String title, Object param) {
        host.getActivity().runOnUiThread(() -> notifyProgress(title, param));
        cancel();
    }

    private void notifyProgress(String title, Object param) {
        listener.onProgress(title, param);

    }
}
