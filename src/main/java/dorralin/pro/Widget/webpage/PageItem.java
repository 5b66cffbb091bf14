package dorralin.pro.Widget.webpage;

import dorralin.pro.Widget.e.MatchCandidate;

public class PageItem extends MatchCandidate 
{
	private final String baseUrl;
	private String pageUrl, hint;

    public PageItem(String title, String artist, String album, String displayArtist, String displayTitle, String normalizedTitle, String expectedTitle, String expectedArtist, String rawTitle, String baseUrl, String pageUrl) 
    {
        super(title, artist, album, displayArtist, displayTitle, normalizedTitle, expectedTitle, expectedArtist, rawTitle);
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
