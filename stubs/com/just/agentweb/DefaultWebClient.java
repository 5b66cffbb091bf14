/*
 * Stand-in for AgentWeb's DefaultWebClient (com.just.agentweb, a WebView wrapper library; not served):
 * only the choice of how links to other apps are opened, of which the app uses DISALLOW.
 */
package com.just.agentweb;

public class DefaultWebClient {

    public enum OpenOtherPageWays {
        DISALLOW
    }
}
