/*
 * Loads the detail page for one PageItem and turns it into a ParsedPage of key/value pairs for the
 * callback. The rule is looked up from the controller by the item's hint. onExecute builds the URL
 * and loads it, either through a web loader created on the UI thread or through the requester,
 * depending on the rule type. onSuccess either starts a new load for the first jump match, or cuts
 * out the body, picks one split segment and pairs key matches with value matches. Failures,
 * missing key or value rules and empty results go back through the controller's UI-thread helpers.
 */
package dorralin.pro.Widget.webpage;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dorralin.pro.Widget.fetch.EncodedRule;
import dorralin.pro.Widget.fetch.ParsedPage;
import dorralin.pro.Widget.fetch.ResultCallback;
import dorralin.pro.Widget.fetch.WebCodeTask;
import dorralin.pro.Widget.fetch.WidgetLoader;
import dorralin.pro.webview.WebPageLoader;
import dorralin.pro.webview.PageErrorEvent;
import dorralin.pro.webview.PageEvent;
import dorralin.pro.webview.WebLoader;

import static dorralin.pro.Strings.decode;

public class ResultLoader extends WebCodeTask
{
	private static final String noValue=decode("");
	private final PageItem item;
	private final ResultCallback target;
	/**
	 * Saved in onExecute and reused in onSuccess for jump loads, so onExecute must run first.
	 */
	private WebLoader requester;
	/**
	 * Cast from the controller's widget for the item's hint; a widget of another type throws
	 * ClassCastException here.
	 */
	private PageRule rule;
	private final WidgetLoader controller;

	public ResultLoader(WidgetLoader controller, PageItem item, ResultCallback callback)
	{
		super(controller.getContext());
		this.controller = controller;
		this.item = item;
		this.target = callback;
		rule = (PageRule) controller.getWidget(item.getHint());	
	}

	/**
	 * Called through runOnUiThread in onExecute, because the web loader is built on the UI thread.
	 */
	private void launchPage(final String url)
	{
		new WebPageLoader(controller.getActivity(), this, 0, url, null, rule.getExtraHeaders());
	}

	@Override
	protected void onExecute(WebLoader requester) 
	{
		this.requester = requester;
		final String url = buildUrl();
		// The rule type chooses between loading in a web loader and a plain network load through
		// the requester.
		if (rule.getType().equals(decode("")))
		{
			controller.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					launchPage(url);
				}
			});
		}
		else
		{
			requester.load(0, url, WebLoader.LoadMode.NET_RETURN, null, rule.getExtraHeaders());
		}
	}

	@Override
	protected void onFailure(PageErrorEvent event)
	{
		controller.failOnUi(target, event.getError());
	}

	@Override
	protected void onSuccess(final PageEvent event)
	{
		final String url = event.getUrl();
		// The item keeps the URL that was actually loaded, and the same URL goes into the
		// ParsedPage.
		item.setPageUrl(url);
		final String html = ListParser.parseHtmlBody(event.getContent());
		EncodedRule rule = this.rule.getJumpRule();
		String pattern;
		if (rule != null)
		{
			pattern = rule.getPattern();
			if (!TextUtils.isEmpty(pattern))
			{
				Matcher m = Pattern.compile(pattern).matcher(html);
				// Only the first jump match counts. When it is found, this page is not parsed any
				// further; the method starts a load of the jump target and returns.
				if (m.find())
				{
					pattern = m.group(1);
					pattern = EncodedRule.applyDecoders(pattern,rule.getDecoders());
					final String result = this.rule.getResultTemplate();
					if (result != null)
					{
						final String template = result.replace(decode(""), pattern);
						pattern = WidgetLoader.resolvePlaceholders(controller.getContext(), template);
					}
					// A result without the given prefix is treated as relative and resolved
					// against the item's base URL, the list page, not against the page just
					// loaded.
					if (!pattern.startsWith(decode("")))
					{
						pattern = WidgetLoader.resolveUrl(item.getBaseUrl(), pattern);
					}
					if (this.rule.getType().equals(decode("")))
					{
						new WebPageLoader(controller.getActivity(), this, 0, pattern, null, this.rule.getExtraHeaders());
					}
					else
					{
						requester.load(0, pattern, WebLoader.LoadMode.NET_RETURN, null, this.rule.getExtraHeaders());
					}
					pattern = decode("") + pattern + decode("");
					return;
				}
			}
		}
		rule = this.rule.getBodyRule();
		if (rule != null)
		{
			pattern = rule.getPattern();
			if (!TextUtils.isEmpty(pattern))
			{
				// MULTILINE lets ^ and $ match at line breaks. The whole HTML is used when there
				// is no body rule, the pattern is empty, or nothing matches.
				Matcher m = Pattern.compile(pattern, Pattern.MULTILINE).matcher(html);
				if (m.find())
				{
					pattern = m.group(1);
				}
				else
				{
					pattern = html;
				}
			}
			else
			{
				pattern = html;
			}
		}
		else
		{
			pattern = html;
		}
		String body = null;
		final String str = this.rule.getSplitRule();
		final String filter = this.rule.getFilterRule();
		if (!TextUtils.isEmpty(str)){
			// The first segment is the default choice, so this relies on splitIfMatches returning
			// at least one element.
			String[] codes = WidgetLoader.splitIfMatches(pattern, str);
			if (!TextUtils.isEmpty(filter))
			{
			    if (filter.equals(decode("")))
                {
                    body = codes[0];
                }
			    else
                {
                    // The filter is split into alternatives, and the first segment containing any
                    // of them wins. For example, with segments [A, B, C] and filters [x, y], where
                    // only B contains y, the body is B; if no segment matches, A is used.
                    String[] filters = WidgetLoader.splitIfMatches(filter, decode(""));
                    String unpark = null;
                    for (String code : codes)
                    {
                        boolean good = false;
                        for (String l : filters)
                        {
                            if (code.contains(l))
                            {
                                good = true;
                                break;
                            }
                        }
                        if (good)
                        {
                            unpark=code;
                            break;
                        }
                    }
                    if (unpark == null)
                    {
                        body = codes[0];
                    }
                    else
                    {
                        body = unpark;
                    }
                }
            }
			else
            {
                body = codes[0];
            }
		}
		else
		{
			body = pattern;
		}
		final ArrayList<String> keys = new ArrayList<>();
		final ArrayList<String> values = new ArrayList<>();
		// Key and value rules are both required; a missing one fails the callback with a
		// NullPointerException.
		rule=this.rule.getKeyRule();
		if (rule == null)
		{
			controller.failOnUi(target, new NullPointerException(decode("")));
			return;
		}
		Matcher keymatcher = Pattern.compile(rule.getPattern()).matcher(body);
		while (keymatcher.find())
		{
            pattern = keymatcher.group(1);
            pattern = EncodedRule.applyDecoders(pattern, rule.getDecoders());
            keys.add(pattern);
        }
		rule = this.rule.getValueRule();
		if (rule == null)
		{
			controller.failOnUi(target, new NullPointerException(decode("")));
			return;
		}
		keymatcher = Pattern.compile(rule.getPattern()).matcher(body);
		while (keymatcher.find())
        {
            pattern = keymatcher.group(1);
            pattern = EncodedRule.applyDecoders(pattern, rule.getDecoders());
            if (pattern.contains(decode("")))
            {
                // replaceAll treats its first argument as a regular expression, not as literal
                // text.
                pattern = pattern.replaceAll(decode(""), decode(""));
            }
            values.add(pattern);
        }
		LinkedHashMap<String, String> results = new LinkedHashMap<>();
		// Values set the count, and missing keys fall back to the index. For example, 3 values and
		// 1 key give keys k0, "1" and "2". If two keys normalise to the same text, the later value
		// overwrites the earlier one, and the entry keeps its first position.
		for (int i = 0; i < values.size(); i++)
		{
			final String value = values.get(i);
			String key;
			if (keys.size() == 0 || keys.size() <= i)
			{
				key = String.valueOf(i);
			}
			else
			{
				key = keys.get(i);
			}
			key = WidgetLoader.normalizeInput(key);
			results.put(key, value);
		}
		keys.clear();
		values.clear();

		if (results.size() == 0)
		{
			// With no pairs the callback is invoked without a ParsedPage, which is a different
			// outcome from failOnUi.
			controller.invokeOnUi(target);
		}
		else
		{
			final ParsedPage r = new ParsedPage(url,this.rule.getType(), item.getHint(), results, this.rule.getParseType());
			controller.succeedOnUi(target, r);
		}
	}

    /**
     * Substitutes the item's page URL into the URL template and resolves its placeholders, or uses
     * the page URL directly when there is no template. The result is then made absolute against
     * the item's base URL.
     */
    public String buildUrl()
    {
        String url = rule.getUrlTemplate();
        if (url != null)
        {
            url = url.replace(decode(""), item.getPageUrl());
            url = WidgetLoader.resolvePlaceholders(controller.getContext(), url);
        }
		else
        {
            url = item.getPageUrl();
        }
        // For URLs with the first prefix, the prefix is kept and the rest, after the first five
        // characters, is resolved against the base URL. URLs matching neither of the second pair
        // of checks are resolved whole, and all others are returned unchanged.
        if (url.startsWith(decode("")) && !url.startsWith(decode("")))
        {
            url = decode("") + WidgetLoader.resolveUrl(item.getBaseUrl(), url.substring(5));
        }
        else if (!url.startsWith(decode("")) && !url.startsWith(decode("")))
        {
            url = WidgetLoader.resolveUrl(item.getBaseUrl(), url);
        }
        return url;
    }
}
