/*
 * Stand-in for Umeng's analytics agent (com.umeng.analytics.MobclickAgent; analytics, not served).
 * Only what the app calls; the calls do nothing.
 */
package com.umeng.analytics;

public class MobclickAgent {

    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
    }
}
