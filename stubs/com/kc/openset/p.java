/*
 * Stand-in for the ad SDK's rewarded-video listener (com.kc.openset, an ad-aggregation SDK; not served).
 * Kept under the names the app calls; a(String) is the reward, which the stand-in never grants.
 */
package com.kc.openset;

public interface p {
    void onLoad();

    void onShow();

    void onVideoStart();

    void onClick();

    void onError(String code, String message);

    void b(String s, String s1);

    void a(String s);

    void c(String s);

    void d(String s);
}
