package dorralin.pro.Widget.webpage;

import dorralin.pro.Widget.e.MatchCandidate;

public class PageItem extends MatchCandidate 
{
	private final String baseUrl;
	private String pageUrl, category;

    public PageItem(String artist, String title, String album, String email, String date, String category, String title2, String pageUrl, String category2, String baseUrl, String pageUrl2) 
    {
        super(artist, title, album, email, date, category, title2, pageUrl, category2);
        this.baseUrl = baseUrl;
        this.pageUrl = pageUrl2;
	}

	@Override
	public String getHint()
	{
		return this.category;
	}

	@Override
	public void setHint(final String category)
	{
		this.category = category;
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
