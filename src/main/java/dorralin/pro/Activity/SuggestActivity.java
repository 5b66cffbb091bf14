/*
 * Shows a feedback web page from LabelTable inside an AgentWeb container under a toolbar that is
 * padded below the status bar. onCreate reads the saved theme index to color the loading
 * indicator, attaches PageFinishClient, and loads the page. The back key steps back through the
 * WebView history before it closes the screen, and the refresh view reloads the current page.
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

import dorralin.pro.Utils.ResourceDimenUtil;
import dorralin.pro.colors.ColorTable;
import dorralin.pro.colors.LabelTable;
import dorralin.pro.Strings;

public class SuggestActivity extends BaseActivity {
    private String tag = Strings.decode("");
    private SharedPreferences themePrefs;
    private int themeIndex;
    private LinearLayout toolbar;
    private AgentWeb agentWeb;
    private WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest);
        themePrefs = getSharedPreferences(Strings.decode(""), MODE_PRIVATE);
        themeIndex = themePrefs.getInt(Strings.decode(""), 0);
        toolbar = findViewById(R.id.suggest_bar);
        toolbar.setPadding(0, (int) ResourceDimenUtil.getStatusBarHeight(this), 0, 0);
        toolbar.setBackgroundColor(Color.parseColor(Strings.decode("")));
        ((TextView) toolbar.findViewById(R.id.action_bar_title)).setText(Strings.decode(""));
        // The WebView is taken from AgentWeb's creator and kept in a field, because the reload
        // button, the back key and PageFinishClient all act on it directly.
        webView = (agentWeb = AgentWeb.with(this)
                .setAgentWebParent(findViewById(R.id.md_container), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator((Integer) ColorTable.palettes[themeIndex][1])
                .setWebViewClient(new PageFinishClient())
                .createAgentWeb()
                .ready()
                .get()
        )
                .getWebCreator()
                .getWebView();

        webView.loadUrl(LabelTable.getFeedbackUrl());
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_back) {
            finish();
            return;
        }

        if (id == R.id.imageView6) {
            webView.reload();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back navigates web history first; only when there is nothing to go back to does the
        // default handling close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class PageFinishClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // After every finished page load, including loads started here, the same WebView is
            // told to load a fixed decoded string.
            webView.loadUrl(Strings.decode(""));
        }
    }
}
