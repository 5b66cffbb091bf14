/*
 * Stand-in for the ad SDK's interstitial ad (com.kc.openset, an ad-aggregation SDK; not served). Kept
 * under the names the app calls. It never shows an ad: every load answers through the listener's onError.
 */
package com.kc.openset;

import android.app.Activity;

public class g {
    private static final g INSTANCE = new g();

    public static g r() {
        return INSTANCE;
    }

    public void s(Activity activity, String posId, h listener) {
        listener.onError("-1", "no ad");
    }

    public void n() {
    }
}
