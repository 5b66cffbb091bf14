/*
 * Stand-in for AgentWeb (com.just.agentweb, a WebView wrapper library; not served). Only the members
 * the app calls, under AgentWeb's names: the builder makes an android.webkit.WebView with JavaScript
 * on, gives it the app's WebViewClient and WebChromeClient and puts it into the given parent. It draws
 * no progress indicator.
 */
package com.just.agentweb;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

public class AgentWeb {
    private final WebView webView;

    private AgentWeb(WebView webView) {
        this.webView = webView;
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public WebCreator getWebCreator() {
        return () -> webView;
    }

    public IAgentWebSettings getAgentWebSettings() {
        return () -> webView.getSettings();
    }

    public void destroy() {
        webView.destroy();
    }

    public static class AgentBuilder {
        private final Activity activity;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public IndicatorBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            return new IndicatorBuilder(new CommonBuilder(activity, parent, layoutParams));
        }
    }

    public static class IndicatorBuilder {
        private final CommonBuilder commonBuilder;

        IndicatorBuilder(CommonBuilder commonBuilder) {
            this.commonBuilder = commonBuilder;
        }

        /**
         * The colour is ignored here; AgentWeb's own default indicator is a progress bar drawn in
         * this colour above the page.
         */
        public CommonBuilder useDefaultIndicator(int color) {
            return commonBuilder;
        }
    }

    public static class CommonBuilder {
        private final Activity activity;
        private final ViewGroup parent;
        private final ViewGroup.LayoutParams layoutParams;
        private WebViewClient webViewClient = new WebViewClient();
        private WebChromeClient webChromeClient = new WebChromeClient();

        CommonBuilder(Activity activity, ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.activity = activity;
            this.parent = parent;
            this.layoutParams = layoutParams;
        }

        public CommonBuilder setWebViewClient(WebViewClient webViewClient) {
            this.webViewClient = webViewClient;
            return this;
        }

        public CommonBuilder setWebChromeClient(WebChromeClient webChromeClient) {
            this.webChromeClient = webChromeClient;
            return this;
        }

        // the stand-in's WebView never opens other apps, which is what DISALLOW asks
        public CommonBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            WebView webView = new WebView(activity);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(webChromeClient);
            return new PreAgentWeb(new AgentWeb(webView), parent, layoutParams);
        }
    }

    public static class PreAgentWeb {
        private final AgentWeb agentWeb;
        private final ViewGroup parent;
        private final ViewGroup.LayoutParams layoutParams;

        PreAgentWeb(AgentWeb agentWeb, ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.agentWeb = agentWeb;
            this.parent = parent;
            this.layoutParams = layoutParams;
        }

        public PreAgentWeb ready() {
            parent.addView(agentWeb.webView, layoutParams);
            return this;
        }

        public AgentWeb get() {
            return agentWeb;
        }
    }
}
