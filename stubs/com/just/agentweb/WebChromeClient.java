/*
 * Stand-in for AgentWeb's WebChromeClient (com.just.agentweb, a WebView wrapper library; not served):
 * the base of the app's chrome clients; it is android.webkit.WebChromeClient.
 */
package com.just.agentweb;

public class WebChromeClient extends android.webkit.WebChromeClient {
}
