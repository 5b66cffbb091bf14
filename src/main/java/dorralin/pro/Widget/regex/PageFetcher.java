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

    public PageFetcher(RegexConfig a_key, String geturl, WidgetLoader core, ProgressListener getResultCallback2) {
        super(core.getContext());
        this.owner = a_key;
        this.url = geturl;
        this.host = core;
        this.callback = getResultCallback2;
    }

    private void reportError(Exception errorTaskFailed) {
        this.callback.onError(errorTaskFailed);
    }

    private void deliver(String replaceHolder, Object matchRule) {
        callback.onProgress(replaceHolder, matchRule);
    }

    @Override
    protected void onExecute(WebLoader web_loader) {
        String page_url = WidgetLoader.resolvePlaceholders(host.getContext(), owner.getPageUrl().replace(Strings.decode(""), url));
        web_loader.load(0, page_url);
    }

    @Override
    protected void onFailure(PageErrorEvent webpage) {
        fail(new NullPointerException(Strings.decode("")));
    }

    @Override
    protected void onSuccess(PageEvent webpage) {
        String html = webpage.getContent();
        Matcher matcher = Pattern.compile(owner.getLinkPattern()).matcher(html);
        if (matcher.find()) {
            String window_str;
            String prefix = null;
            String file_ext = matcher.group(1);
            if (file_ext.contains(Strings.decode(""))) {
                file_ext = file_ext.replaceAll(Strings.decode(""), Strings.decode(""));
            }
            if (owner.getPrefixPattern() != null) {
                matcher = Pattern.compile(owner.getPrefixPattern()).matcher(html);
                if (matcher.find()) {
                    prefix = matcher.group(1);
                }
            }
            window_str = Strings.decode("");
            if (owner.getExtraPattern() != null) {
                matcher = Pattern.compile(owner.getExtraPattern()).matcher(html);
                if (matcher.find()) {
                    window_str = matcher.group(1);
                }
            }
            if (prefix == null) {
                prefix = file_ext;
            } else {
                prefix = prefix + file_ext;
            }
            if (owner.getLinkTemplate() != null) {
                prefix = owner.getLinkTemplate().replace(Strings.decode(""), prefix);
                succeed(WidgetLoader.resolvePlaceholders(host.getContext(), prefix), window_str);
            } else {
                succeed(prefix, window_str);
            }
            return;
        }
        fail(new NullPointerException(Strings.decode("")));
    }

    public void fail(Exception errorTaskFailed) {
        host.getActivity().runOnUiThread(() -> reportError(errorTaskFailed));
        cancel();
    }

    public void succeed(String replaceHolder, Object matchRule) {
        host.getActivity().runOnUiThread(() -> deliver(replaceHolder, matchRule));
        cancel();
    }
}
