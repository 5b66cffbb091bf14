/*
 * Shows a titled web page whose HTML is fetched by WebLoader, trimmed with Jsoup and then rendered
 * in an AgentWeb WebView. The fetch result arrives as an EventBus PageEvent, so the screen
 * registers with EventBus before it requests the page, and the refresh button repeats the same
 * request. If the WebView later loads any resource whose URL contains a configured marker, the
 * activity posts an empty-string event and closes itself.
 */
package dorralin.pro.Activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebViewClient;
import dorralin.pro.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import dorralin.pro.Utils.ResourceDimenUtil;
import dorralin.pro.Strings;
import dorralin.pro.colors.ColorTable;
import dorralin.pro.webview.PageErrorEvent;
import dorralin.pro.webview.PageEvent;
import dorralin.pro.webview.WebLoader;

public class AbnormalActivity extends BaseActivity {
    private LinearLayout rootLayout;
    private SharedPreferences prefs;

    private WebView webView;
    private AgentWeb agentWeb;
    private WebLoader webCodeLoader;
    private static final String titleText = Strings.decode("");
    private static final String pageUrl = Strings.decode("");
    private int themeIndex;

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titleCloseBtn:
                finish();
                break;
            case R.id.abnormal_title_refreshBtn:
                // Makes the same request as onCreate; the result comes back through
                // onGetWebCodeSuccess.
                webCodeLoader.load(0, pageUrl);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abnormal_layout);
        prefs = getSharedPreferences(Strings.decode(""), MODE_PRIVATE);
        themeIndex = prefs.getInt(Strings.decode(""), 0);
        rootLayout = findViewById(R.id.titleLayout);
        // Top padding equal to the status bar height keeps the title bar below the status bar.
        rootLayout.setPadding(0, (int) ResourceDimenUtil.getStatusBarHeight(this),0 , 0);
        rootLayout.setBackgroundColor(Color.parseColor(Strings.decode("")));
        TextView titleTextView = rootLayout.findViewById(R.id.abnormal_title_text);
        EventBus.getDefault().register(this);
        webCodeLoader = new WebLoader(this, this);
        titleTextView.setText(titleText);
        webCodeLoader.load(0, pageUrl);
        // The progress indicator uses column 1 of the theme's palette row; themeIndex is 0 when no
        // theme was saved.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(findViewById(R.id.webPanel), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator((Integer) ColorTable.palettes[themeIndex][1])
                .setWebViewClient(new ResourceWebClient())
                .createAgentWeb()
                .ready()
                .get();
        webView = agentWeb.getWebCreator().getWebView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetWebCodeSuccess(PageEvent event) {
        // Events carry the requesting object as their tag, so results meant for other screens are
        // ignored.
        if (event.getTag() != this) return;
        String code = event.getContent();
        String pageUrl = event.getUrl();
        if (code == null) return;
        // Three elements found by id and the first element with a given class are removed before
        // display; getElementById returns only the first match, so repeated ids leave their other
        // copies in place.
        Document document = Jsoup.parse(code);
        Element element = document.getElementById(Strings.decode(""));
        if (element != null) element.remove();
        element = document.getElementById(Strings.decode(""));
        if (element != null) element.remove();
        element = document.getElementById(Strings.decode(""));
        if (element != null) element.remove();
        element = document.getElementsByClass(Strings.decode("")).first();
        if (element != null) element.remove();
        code = document.toString();
        // Using the fetched page's URL as the base lets relative links and resources resolve
        // against the original site.
        webView.loadDataWithBaseURL(pageUrl ,code, Strings.decode(""), Strings.decode(""), null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetWebCodeFailure(PageErrorEvent event) {
        if (event.getTag() != this) return;
    }

    class ResourceWebClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView webView, String url) {
            // onLoadResource fires for every subresource, so this check runs on each image, script
            // or frame URL the page requests.
            if (url.contains(Strings.decode("")))
            {
                EventBus.getDefault().post("");
                finish();
            }
            super.onLoadResource(webView, url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first; only on its first page does the key reach the
        // default handling and close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
