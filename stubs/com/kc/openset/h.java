/*
 * Stand-in for the ad SDK's listener of splash, banner and interstitial ads (com.kc.openset, an
 * ad-aggregation SDK; not served). Kept under the names the app calls.
 */
package com.kc.openset;

public interface h {
    void onShow();

    void onClick();

    void onClose();

    void onError(String code, String message);

    void b(String s, String s1);
}
