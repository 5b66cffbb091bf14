/*
 * A small in-app browser whose SearchView doubles as the address bar. On creation it styles the
 * bar, builds an AgentWeb WebView, exposes this activity to page scripts and loads a start URL.
 * Submitting text turns it into a URL and loads it, and each finished page writes its URL back
 * into the bar.
 */
package dorralin.pro.Activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebViewClient;
import dorralin.pro.R;

import dorralin.pro.Utils.ResourceDimenUtil;
import dorralin.pro.colors.ColorTable;
import dorralin.pro.Strings;

public class AdditionActivity extends BaseActivity implements SearchView.OnQueryTextListener {
    private int searchState = 0;
    private String searchTarget;
    private SearchView searchView;
    private SharedPreferences prefs;
    private int themeIndex;
    private WebView webView;
    private AgentWeb agentWeb;
    private LinearLayout rootLayout;
    private String baseUrl = Strings.decode("");
    private String currentUrl;

    @JavascriptInterface()
    public String Version(String place) {
        String versionText = Strings.decode("") + place;
        return place;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titleCloseBtn:
                finish();
                break;
            case R.id.search_text_confirm:
                // The confirm button reuses the keyboard submit path with the bar's current text.
                onQueryTextSubmit(searchView.getQuery().toString());
                break;
        }
    }

    @Override
    @SuppressLint("JavascriptInterface")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addition_layout);
        prefs = getSharedPreferences(Strings.decode(""), MODE_PRIVATE);
        themeIndex = prefs.getInt(Strings.decode(""), 0);
        rootLayout = findViewById(R.id.titleLayout);
        rootLayout.setPadding(0, (int) ResourceDimenUtil.getStatusBarHeight(this),0 , 0);
        rootLayout.setBackgroundColor(Color.parseColor(Strings.decode("")));
        searchView = findViewById(R.id.search);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(Strings.decode(""));
        GradientDrawable gd = new GradientDrawable();
        // Half the view height rounds the ends fully, for example 40 px gives a radius of 20; the
        // division is integer, so an odd height rounds down.
        gd.setCornerRadius(searchView.getLayoutParams().height / 2);
        gd.setColor(Color.parseColor(Strings.decode("")));
        searchView.setBackground(gd);
        SearchView.SearchAutoComplete search_text = searchView.findViewById(R.id.search_src_text);
        search_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12F);
        searchView.findViewById(R.id.search_plate).setBackgroundColor(Color.parseColor(Strings.decode("")));
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(findViewById(R.id.webPanel), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator((Integer) ColorTable.palettes[themeIndex][1])
                .setWebViewClient(new PageWebClient())
                .createAgentWeb()
                .ready()
                .get();
        webView = agentWeb.getWebCreator().getWebView();
        // Registers the activity under a configured name, so scripts in any page loaded here can
        // call Version.
        webView.addJavascriptInterface(this, Strings.decode(""));
        // Minutes since the epoch are appended, so the URL changes once a minute; for example
        // 180000 ms gives 3.
        webView.loadUrl(Strings.decode("") + (System.currentTimeMillis()) / 1000 / 60);
    }

    class PageWebClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Passing false only fills the bar; submitting here would reload the page and loop.
            searchView.setQuery(url, false);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            request.getUrl().toString();
            // Requests are not altered, so the default handling loads every resource.
            return super.shouldInterceptRequest(view, request);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Empty text and text matching the configured pattern are rejected with false, which
        // leaves the SearchView's default handling in place.
        if (!query.equals("") && !query.matches(Strings.decode(""))) {
            // Text without the configured prefix gets it prepended before loading.
            if (!query.startsWith(Strings.decode(""))) {
                query = Strings.decode("") + query;
            }
            // searchState and searchTarget are reset for a new navigation, and currentUrl keeps
            // the address that was loaded.
            searchState = 1;
            searchTarget = null;
            this.currentUrl = query;
            webView.loadUrl(query);
            // Returning true tells the SearchView that the submit was handled.
            return true;
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Returning false keeps the default behaviour for each keystroke.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back pops the WebView history before falling back to closing the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
