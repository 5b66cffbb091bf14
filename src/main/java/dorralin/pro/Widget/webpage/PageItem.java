/*
 * A MatchCandidate that also records the list page it came from, in a fixed baseUrl, plus a
 * detail-page URL and a hint that can change later. The constructor never sets hint, so getHint
 * returns null until setHint is called.
 */
package dorralin.pro.Widget.webpage;

import dorralin.pro.Widget.e.MatchCandidate;

public class PageItem extends MatchCandidate 
{
	private final String baseUrl;
	private String pageUrl, hint;

    public PageItem(String widgetName, String genre, String group, String rating, String searchTitle, String normalizedTitle, String posterUrl, String duration, String rawTitle, String baseUrl, String pageUrl) 
    {
        super(widgetName, genre, group, rating, searchTitle, normalizedTitle, posterUrl, duration, rawTitle);
        this.baseUrl = baseUrl;
        this.pageUrl = pageUrl;
	}

	@Override
	public String getHint()
	{
		return this.hint;
	}

	@Override
	public void setHint(final String hint)
	{
		this.hint = hint;
	}

	public String getPageUrl()
	{
		return this.pageUrl;
	}

	public String getBaseUrl()
	{
		return baseUrl;
	}

	public void setPageUrl(String url)
	{
		this.pageUrl = url;
	}
}
