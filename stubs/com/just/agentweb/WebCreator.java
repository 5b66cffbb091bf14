/*
 * Stand-in for AgentWeb's WebCreator (com.just.agentweb, a WebView wrapper library; not served): hands
 * out the WebView that AgentWeb made.
 */
package com.just.agentweb;

import android.webkit.WebView;

public interface WebCreator {
    WebView getWebView();
}
