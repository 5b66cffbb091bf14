/*
 * Stand-in for AgentWeb's AgentWebConfig (com.just.agentweb, a WebView wrapper library; not served):
 * the cookie calls the app makes, handed on to android.webkit.CookieManager.
 */
package com.just.agentweb;

import android.webkit.CookieManager;

public class AgentWebConfig {

    public static String getCookiesByUrl(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    public static void syncCookie(String url, String cookie) {
        CookieManager.getInstance().setCookie(url, cookie);
        CookieManager.getInstance().flush();
    }
}
