/*
 * Stand-in for the ad SDK's rewarded video (com.kc.openset, an ad-aggregation SDK; not served). Kept
 * under the names the app calls. It never shows a video and never grants the reward: every load
 * answers through the listener's onError, and show has nothing to show.
 */
package com.kc.openset;

import android.app.Activity;

public class k {
    private static final k INSTANCE = new k();

    public static k w() {
        return INSTANCE;
    }

    public void y(Activity activity, String posId, p listener) {
        listener.onError("-1", "no ad");
    }

    public void A(Activity activity) {
    }

    public void r() {
    }
}
