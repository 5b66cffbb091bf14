/*
 * Stores one page-scraping source's raw rule strings on top of the SourceConfig fields. Each rule
 * getter runs EncodedRule.parse on the stored string on every call, and nothing is cached here.
 * The split, filter and template getters return the strings as stored. ListParser reads the title,
 * url, summary, date, link and redirect rules. ResultLoader reads the jump, body, split, filter,
 * key and value rules, both templates and the extra headers.
 */
package dorralin.pro.Widget.webpage;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import dorralin.pro.Widget.fetch.EncodedRule;
import dorralin.pro.Widget.fetch.SourceConfig;

public class PageRule extends SourceConfig
{
	private final String linkRule,summaryRule, dateRule, redirectRule,
			titleRule2, urlRule2, urlTemplate, jumpRule, resultTemplate,
			splitRule, filterRule, keyRule, valueRule, bodyRule, extraHeaders;

    public PageRule(String type,String name,String variant,String host,
					String description, String blockedUrls,String sniffPattern, String parseType, String ending, String ignorePattern,int delay,
					String titleRule2, String urlRule2, String linkRule, String summaryRule, String dateRule, String redirectRule,
					String urlTemplate, String jumpRule, String resultTemplate, String bodyRule, String splitRule, String filterRule,
					String keyRule, String valueRule, String pageUrl, String pageLinkRule, String prefixRule, String parseTypeRule, String linkTemplate,
					String extraHeaders)
    {
        // The pageUrl, pageLinkRule, prefixRule, parseTypeRule and linkTemplate arguments go only
        // to the superclass and are not kept in this class.
        super(type,name,variant,host,description,blockedUrls,sniffPattern,parseType,ending,ignorePattern,delay,pageUrl,pageLinkRule,prefixRule,parseTypeRule,linkTemplate);
		this.titleRule2 = titleRule2;
		this.urlRule2 = urlRule2;
		this.linkRule = linkRule;
		this.summaryRule = summaryRule;
		this.dateRule = dateRule;
		this.redirectRule = redirectRule;
		this.urlTemplate = urlTemplate;
		this.jumpRule = jumpRule;
		this.resultTemplate = resultTemplate;
		this.splitRule=splitRule;
		this.filterRule=filterRule;
		this.keyRule=keyRule;
		this.valueRule=valueRule;
		this.bodyRule = bodyRule;
		this.extraHeaders = extraHeaders;
    }

	// the headers (a JSON object) sent with the widget's page requests, or null
	public Map<String, String> getExtraHeaders()
	{
		if (extraHeaders == null) return null;
		// A LinkedHashMap keeps the order in which JSONObject.keys yields the names. On malformed
		// JSON the exception is printed and the pairs added so far are returned, possibly none, so
		// null comes back only when the stored string is null.
		LinkedHashMap<String, String> headers = new LinkedHashMap<>();
		try
		{
			JSONObject object = new JSONObject(extraHeaders);
			Iterator<String> keys = object.keys();
			while (keys.hasNext())
			{
				String key = keys.next();
				headers.put(key, object.getString(key));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return headers;
	}

	public EncodedRule getLinkRule()
	{
		return EncodedRule.parse(linkRule);
	}

	public EncodedRule getRedirectRule()
	{
		return EncodedRule.parse(redirectRule);
	}

	public EncodedRule getSummaryRule()
	{
		return EncodedRule.parse(summaryRule);
	}

	public EncodedRule getUrlRule2() 
	{
        return EncodedRule.parse(urlRule2);
    }

	//!0x00-发布日期规则
	public EncodedRule getDateRule() 
	{
        return EncodedRule.parse(dateRule);
    }
	
	public EncodedRule getKeyRule()
	{
		return EncodedRule.parse(keyRule);
	}

	public EncodedRule getBodyRule()
	{
		return EncodedRule.parse(bodyRule);
	}
	
	/**
	 * Returned raw; ResultLoader passes it as the splitting argument to
	 * WidgetLoader.splitIfMatches.
	 */
	public String getSplitRule()
	{
		return splitRule;
	}
	
	public String getFilterRule()
	{
		return filterRule;
	}

	public EncodedRule getJumpRule() 
	{
        return EncodedRule.parse(jumpRule);
    }
	
	/**
	 * ResultLoader replaces a placeholder in this template with the decoded jump match and then
	 * resolves its remaining placeholders.
	 */
	public String getResultTemplate()
	{
		return resultTemplate;
	}

	/**
	 * Used by ResultLoader.buildUrl, which substitutes the item's page URL into it; when null, the
	 * page URL is used as is.
	 */
	public String getUrlTemplate() 
	{
        return urlTemplate;
    }

	public EncodedRule getValueRule() 
	{
        return EncodedRule.parse(valueRule);
    }

    public EncodedRule getTitleRule2() 
    {
        return EncodedRule.parse(titleRule2);
	}

}
