/*
 * Stand-in for AgentWeb's WebViewClient (com.just.agentweb, a WebView wrapper library; not served): the
 * base of the app's page clients; it is android.webkit.WebViewClient.
 */
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
