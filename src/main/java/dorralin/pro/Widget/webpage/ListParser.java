/*
 * Turns a fetched list page into PageItem entries and passes them to handleItems. The event's
 * extra object is used twice: as the EntryConfig given to the superclass and as the PageRule whose
 * regex rules drive extraction. onExecute runs each rule's pattern over the body HTML and puts
 * capture group 1 of every match into a separate list for each field. It then pairs the lists by
 * index, making one item per url-rule match. A missing or empty title or url rule ends the task
 * with no items; the other four rules are optional.
 */
package dorralin.pro.Widget.webpage;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import dorralin.pro.Widget.e.MatchCandidate;
import dorralin.pro.Widget.fetch.EncodedRule;
import dorralin.pro.Widget.fetch.EntryConfig;
import dorralin.pro.Widget.fetch.ItemHandlerTask;
import dorralin.pro.Widget.fetch.WidgetLoader;
import dorralin.pro.webview.PageErrorEvent;
import dorralin.pro.webview.PageEvent;
import dorralin.pro.webview.WebLoader;

public class ListParser extends ItemHandlerTask
{
	/**
	 * Supplies the HTML to parse and the page URL, which is used as the base for relative links
	 * and stored in every item.
	 */
	private final PageEvent event;
    private final PageRule rule; 

	public ListParser(PageEvent event, WidgetLoader host)
	{
		super(host, (EntryConfig) event.getExtra());
		this.event = event;
		// The same extra object as the superclass config; it must be both an EntryConfig and a
		// PageRule, or the constructor throws ClassCastException.
		this.rule = (PageRule) event.getExtra();
	}

	/**
	 * Lets jsoup parse the string as a body fragment and returns the body's inner HTML, so every
	 * regex runs on normalised markup. If parsing throws, the exception is printed and the input
	 * is returned unchanged.
	 */
	public static String parseHtmlBody(String html)
	{
		Document doc;
		try
		{
			doc = Jsoup.parseBodyFragment(html);
			html = doc.body().html();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return html;
	}

	@Override
	protected void onExecute(WebLoader requester)
	{
		final String html = parseHtmlBody(event.getContent());
		final ArrayList<MatchCandidate> results = new ArrayList<>();
		final ArrayList<String> titles = new ArrayList<>();
		final ArrayList<String> links = new ArrayList<>();
		final ArrayList<String> summaries = new ArrayList<>();
		final ArrayList<String> dates = new ArrayList<>();
		final ArrayList<String> urls = new ArrayList<>();
		final ArrayList<String> hints = new ArrayList<>();
		EncodedRule rule = this.rule.getTitleRule2();
		if (rule == null)
		{
			return;
		}
		String str = rule.getPattern();
		if (TextUtils.isEmpty(str))
		{
			return;
		}
		Matcher m = Pattern.compile(str).matcher(html);
		while (m.find())
		{
			// Group 1 is read from every match, so each rule pattern needs at least one capturing
			// group or Matcher.group throws.
			final String g = m.group(1);
			titles.add(WidgetLoader.cleanString(EncodedRule.applyDecoders(g,rule.getDecoders())));
		}
		rule = this.rule.getUrlRule2();
		if (rule == null)
		{
			return;
		}
		str = rule.getPattern();
		if (TextUtils.isEmpty(str))
		{
			return;
		}
		// The url rule's matches fill links, and the number of links sets how many items are
		// built.
		m = Pattern.compile(str).matcher(html);
		while (m.find())
		{
			final String g = m.group(1);
			links.add(EncodedRule.applyDecoders(g,rule.getDecoders()));
		}
		rule = this.rule.getSummaryRule();
		if (rule != null)
		{
			str = rule.getPattern();
			if (!TextUtils.isEmpty(str))
			{
				m = Pattern.compile(str).matcher(html);
				while (m.find())
				{
					final String g = m.group(1);
					summaries.add(WidgetLoader.cleanString(EncodedRule.applyDecoders(g,rule.getDecoders())));
				}
			}
		}
		rule = this.rule.getDateRule();
		if (rule != null)
		{
			str = rule.getPattern();
			if (!TextUtils.isEmpty(str))
			{
				m = Pattern.compile(str).matcher(html);
				while (m.find())
				{
					final String g = m.group(1);
					dates.add(WidgetLoader.cleanString(EncodedRule.applyDecoders(g,rule.getDecoders())));
				}
			}
		}
		rule = this.rule.getLinkRule();
		if (rule != null)
		{
			str = rule.getPattern();
			if (!TextUtils.isEmpty(str))
			{
				m = Pattern.compile(str).matcher(html);
				while (m.find())
				{
					final String g = m.group(1);
					// Link-rule values are resolved against the event's URL so that relative hrefs
					// become absolute; they are not passed through cleanString.
					urls.add(WidgetLoader.resolveUrl(event.getUrl(), EncodedRule.applyDecoders(g, rule.getDecoders())));
				}
			}
		}
		rule = this.rule.getRedirectRule();
		if (rule != null)
		{
			str = rule.getPattern();
			if (!TextUtils.isEmpty(str))
			{
				m = Pattern.compile(str).matcher(html);
				while (m.find())
				{
					final String g = m.group(1);
					hints.add(WidgetLoader.cleanString(EncodedRule.applyDecoders(g,rule.getDecoders())));
				}
			}
		}
		String pageUrl, title, summary, link, hint, date;
		// Lists are paired by position. For example, with 10 links and 8 titles, items 9 and 10
		// get a null title; titles beyond the number of links are dropped.
		for (int i = 0; i < links.size(); i++)
        {
            link = links.get(i);
            title = titles.size() != 0 && i < titles.size() ? titles.get(i) : null;
			summary = summaries.size() != 0 && i < summaries.size() ? summaries.get(i) : null;
			date = dates.size() != 0 && i < dates.size() ? dates.get(i) : null;
			pageUrl = urls.size() != 0 && i < urls.size() ? urls.get(i) : null;
			hint = hints.size() != 0 && i < hints.size() ? hints.get(i) : null;
			// Arguments are positional: rule name, summary, host, date, variant, title, link-rule
			// URL, redirect-rule value, rule name again, event URL, then the url-rule match as
			// pageUrl.
			PageItem r = new PageItem(this.rule.getName(), summary, this.rule.getHost(), date, this.rule.getVariant(), title, pageUrl,
				hint, this.rule.getName(), event.getUrl(), link);
			results.add(r);
		}
		// The items hold the strings themselves, so clearing the lists does not affect the results
		// passed on.
		titles.clear();
		urls.clear();
		links.clear();
		summaries.clear();
		dates.clear();
		hints.clear();
		handleItems(results);
	}

	/**
	 * Left empty because all work happens in onExecute, which hands its results to handleItems.
	 */
	@Override
	protected void onFailure(PageErrorEvent event)
	{
	}

	@Override
	protected void onSuccess(PageEvent event)
	{
	}
}
