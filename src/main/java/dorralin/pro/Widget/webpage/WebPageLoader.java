/*
 * Loads one URL in an off-screen AgentWeb WebView, saves its cookies once it finishes, and reports
 * the outcome through an optional LoadListener. The constructor resolves placeholders, builds an
 * HTTP/1.1 OkHttp client, asks WebCodeManager for a block list, and opens the page either at once
 * or after countDown milliseconds on the UI thread. openPage takes form data, a raw body and
 * headers out of marker sections in the URL and records the cleaned URL as targetUrl. The
 * WebViewClient then fetches that one request itself with OkHttp so these extras are applied, and
 * returns empty responses for blocked requests. The view is destroyed when a page finishes or a
 * second main-frame error arrives.
 */
package dorralin.pro.Widget.webpage;

import android.app.Activity;
import android.webkit.JsResult;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.just.agentweb.WebViewClient;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.WebChromeClient;

import java.net.Proxy;
import java.util.Collections;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

import dorralin.pro.Utils.RequestHelper;
import dorralin.pro.Widget.fetch.WidgetLoader;
import dorralin.pro.Widget.config.ArrayCallback;
import dorralin.pro.Widget.config.WebCodeManager;
import dorralin.pro.colors.ColorTable;

import static dorralin.pro.Strings.decode;

public class WebPageLoader
{
	private static final String noValue=decode("");
	private com.just.agentweb.AgentWeb agentWeb;
	/**
	 * The first main-frame error is passed to the superclass; only a later one reports failure.
	 * postMethod is set by openPage.
	 */
	private boolean firstAttempt=true, postMethod;
	/**
	 * When true, the OkHttp request carries only the extra headers; when false, the WebView's own
	 * request headers are merged with the extras.
	 */
	private final boolean replaceHeaders;
	public LoadListener listener;
	private OkHttpClient httpClient;

	@SuppressWarnings("deprecation")
	private WebView webView;
	/**
	 * Stays null until the asynchronous callback delivers the list, and isBlocked returns false
	 * until then.
	 */
	private JSONArray blockedUrls;
	private WebCodeManager jsBridge;

	private Map<String, String> extraHeaders;
	/**
	 * formData and rawBody, like extraHeaders, are used once: the first intercepted target request
	 * clears them, so repeated loads of the target go without them.
	 */
	private String errorMessage, url, targetUrl, formData, rawBody;

	private Activity activity;

    public WebPageLoader(final boolean isReplace, final Activity activity, final String errorMsg, final String url, final int countDown) 
    {
        this(isReplace, activity, errorMsg, url, countDown, null);
    }

	public WebPageLoader(final boolean isReplace, final Activity activity, final String errorMsg, final String url, final int countDown, final LoadListener listener)
    {
        this.replaceHeaders = isReplace;
        this.url = WidgetLoader.resolvePlaceholders(activity,url);
        this.activity = activity;
        this.errorMessage = errorMsg;
        this.listener = listener;
        // No proxy, HTTP/1.1 only, retry on connection failure, and a 15-second connect timeout.
        httpClient = new OkHttpClient.Builder().protocols(Collections.singletonList(Protocol.HTTP_1_1)).retryOnConnectionFailure(true).proxy(Proxy.NO_PROXY).connectTimeout(15, TimeUnit.SECONDS).build();
		jsBridge = WebCodeManager.getInstance(activity.getBaseContext());
		// The list arrives asynchronously; errors are ignored, which leaves blockedUrls null.
		jsBridge.request(decode(""), new ArrayCallback()
		{
			@Override
			public void onSuccess(JSONArray links)
			{
				blockedUrls = links;
			}

			@Override
			public void onError(String message)
			{

			}
		});
		decode("");
		final String host = decode("") + url;
		// With zero, openPage runs on the calling thread, so the caller must be on the UI thread.
		// Otherwise a daemon Timer waits countDown milliseconds and then moves to the UI thread.
		if (countDown == 0)
		{
			openPage();
		}
		else
		{
			new Timer(true).schedule(new TimerTask()
					{
						private void openPageTask()
						{
							openPage();
						}

						@Override
						public void run()
						{
						    activity.runOnUiThread(() -> openPageTask());
						}
					}, countDown);
		}

    }

	@SuppressWarnings("deprecation")
	public void openPage()
    {
		// The parent is a new LinearLayout that is never attached to a window, so the page stays
		// off-screen. The indicator colour comes from ColorTable.palettes[0][1].
		agentWeb = com.just.agentweb.AgentWeb.with(activity)
				.setAgentWebParent(new LinearLayout(activity.getApplicationContext()),new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
				.useDefaultIndicator((Integer) ColorTable.palettes[0][1])
				.setWebViewClient(new WebClient())
				.setWebChromeClient(new ChromeClient())
				.setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)
				.createAgentWeb()
				.ready()
				.get();
		webView = agentWeb.getWebCreator().getWebView();
        webView.getSettings().setSupportMultipleWindows(true);

        // URLs with the POST prefix may hold a form-data section and a raw-body section. For each,
        // match group 1 is cut out of the URL and group 2 is kept for the request body.
        if (url.startsWith(decode("")))
        {
            if (url.matches(decode("")))
            {
                final Matcher m=Pattern.compile(decode("")).matcher(url);
                if (m.find())
                {
                    final String field=m.group(1);
                    url = url.replace(field,"");
                    formData = m.group(2);
                }
            }
            if (url.matches(decode("")))
            {
                final Matcher m=Pattern.compile(decode("")).matcher(url);
                if (m.find()) {
                    final String field = m.group(1);
                    url = url.replace(field, "");
                    rawBody = m.group(2);
                }
            }
			// Drops the first five characters, marks the request as POST and records the result as
			// the URL to intercept.
			url = url.substring(5);
			postMethod = true;
			targetUrl = url;
        }
		else
        {
            postMethod = false;
        }
		// The header section applies to GET and POST alike. A GET URL without it leaves targetUrl
		// null, so no request is fetched through OkHttp.
		if (url.matches(decode("")))
		{
			final Matcher m = Pattern.compile(decode("")).matcher(url);
			if (m.find())
			{
				final String field = m.group(1);
				url = url.replace(field, "");
				final String headers = m.group(2);
				extraHeaders = RequestHelper.loadHeaders(activity, url, headers);
				targetUrl = url;
			}
		}

        webView.loadUrl(url);
    }

	/**
	 * An entry blocks a URL if the URL contains it as a substring. A JSON error is printed and
	 * treated as not blocked.
	 */
	public boolean isBlocked(String url)
	{
		if (blockedUrls == null)
		{
		    return false;
        }
		int i=0;
		try
		{
			while (i < blockedUrls.length())
			{
				if (url.contains(blockedUrls.getString(i++))) return true;
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Needs openPage to have run first, because webView is assigned there.
	 */
	public void destroy()
    {
		webView.destroy();
    }

    class WebClient extends WebViewClient
    {
		private void destroyView()
		{
			WebPageLoader.this.destroy();
		}

		/**
		 * A listener gets false; without a listener a toast shows errorMessage instead.
		 */
		private void reportFailure()
		{
			if (listener != null)
			{
				listener.onLoaded(false);
			}
			else
			{
				Toast.makeText(activity.getBaseContext(), errorMessage + decode(""), Toast.LENGTH_SHORT).show();
			}
			WebPageLoader.this.destroy();
		}

        /**
         * The listener is told of success before the view is destroyed, and destruction is posted
         * to the UI thread.
         */
        @Override
        public void onPageFinished(WebView view, final String url)
        {
            super.onPageFinished(view, url);
			RequestHelper.saveCookies(activity, url);
			String str = decode("");
			String string = decode("");
			if (listener != null)
			{
				listener.onLoaded(true);
			}
			activity.runOnUiThread(() -> destroyView());
        }

        /**
         * Errors for sub-resources are ignored; only main-frame errors count toward failure.
         */
        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error)
        {
			if (firstAttempt)
			{
				if (request.isForMainFrame())
				{
					firstAttempt = false;
					super.onReceivedError(webView, request, error);
				}
			}
			else if (request.isForMainFrame())
			{
				activity.runOnUiThread(() -> reportFailure());
			}
        }

		/**
		 * The WebView calls this off the UI thread, so the blocking OkHttp execute does not stall
		 * the interface.
		 */
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
		{
			final String requestUrl = request.getUrl().toString();
			decode("");
			final String turl = decode("") + requestUrl;
			request.getRequestHeaders().remove(decode(""));
			// Requests that fail this check get an empty response with null MIME type, encoding
			// and data, so nothing is loaded for them.
			if (requestUrl.startsWith(decode("")) || requestUrl.equals(decode("")) || requestUrl.contains(decode("")))
			{
			    if (isBlocked(requestUrl))
                {
                    return new WebResourceResponse(null, null, null);
                }
			    if (RequestHelper.endsWithSuffix(requestUrl))
                {
                    return new WebResourceResponse(null, null, null);
                }
				// Only the recorded target URL goes through OkHttp. If the call throws or the
				// response is unsuccessful, the code falls through to the WebView's default
				// handling.
				if (requestUrl.equals(targetUrl))
				{
					try
					{
						final Request.Builder builder = new Request.Builder();
						Map<String, String> headers;
						if (replaceHeaders)
						{
							if (extraHeaders != null)
							{
								for (Map.Entry<String, String> entry : extraHeaders.entrySet())
								{
									builder.addHeader(entry.getKey(), entry.getValue());
								}
								extraHeaders.clear();
							}
						}
						else
						{
							headers = request.getRequestHeaders();
							if (extraHeaders != null)
							{
								headers.putAll(extraHeaders);
								extraHeaders.clear();
							}
							for (Map.Entry<String, String> entry : headers.entrySet())
							{
								builder.addHeader(entry.getKey(), entry.getValue());
							}
							headers.clear();
						}
						Request r;
						if (postMethod)
						{
							RequestBody body = null;
							if (rawBody != null) {
								body = RequestBody.create(rawBody, RequestHelper.MEDIA_TYPE);
								rawBody = null;
							}
							// A raw body takes priority over form data; with neither, an empty
							// form body is posted.
							if (formData != null && body == null)
							{
								final FormBody.Builder formBuilder = new FormBody.Builder();
								RequestHelper.addFormFields(formData, formBuilder);
								body = formBuilder.build();
								formData = null;
							}
							if (body == null)
							{
								body = new FormBody.Builder().build();
							}
							r = builder.url(requestUrl).post(body).build();
						}
						else
						{
							r = builder.url(requestUrl).get().build();
						}
						Response response = httpClient.newCall(r).execute();
						if (response.isSuccessful())
						{
							String setCookies = response.header(decode(""), null);
							if (setCookies != null)
							{
								RequestHelper.addCookies(response.request().url().toString(), setCookies);
							}
							// The MIME type is fixed, and the encoding comes from a response
							// header with a default. The WebView reads the body stream.
							return new WebResourceResponse(decode(""), response.header(decode(""), decode("")), response.body().byteStream());
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				return super.shouldInterceptRequest(view, request);
			}
			return new WebResourceResponse(null, null, null);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
		{
			final String url = request.getUrl().toString();
			// Matching URLs go to AgentWeb's handling; returning false lets the WebView load any
			// other URL itself.
			if (url.startsWith(decode("")) || url.contains(decode("")) || url.equals(decode("")))
			{
				return super.shouldOverrideUrlLoading(view, request);
			}
			return false;
		}

		// deprecated API
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			if (url.startsWith(decode("")) || url.contains(decode("")) || url.equals(decode("")))
			{
				return super.shouldOverrideUrlLoading(view, url);
			}
			return false;
		}
    }

    class ChromeClient extends WebChromeClient
    {
        /**
         * Every alert is confirmed at once, so no dialog holds up the off-screen page.
         */
        @Override
        public boolean onJsAlert(final WebView view, final String text, final String v, final JsResult result) 
        {
            result.confirm();
            return true;
        }

    }
	/**
	 * Gets true each time a page finishes, and false on a main-frame error after the first one.
	 */
	public static interface LoadListener
	{
		public void onLoaded(boolean success);
	}
}
