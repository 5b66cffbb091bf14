/*
 * Stand-in for AgentWeb's IAgentWebSettings (com.just.agentweb, a WebView wrapper library; not served):
 * hands out the settings of the WebView that AgentWeb made.
 */
package com.just.agentweb;

import android.webkit.WebSettings;

public interface IAgentWebSettings {
    WebSettings getWebSettings();
}
