/*
 * Stand-in for the ad SDK's splash ad (com.kc.openset, an ad-aggregation SDK; not served). Kept under
 * the names the app calls. It never shows an ad: every load answers through the listener's onError,
 * so the app's own no-ad path runs.
 */
package com.kc.openset;

import android.app.Activity;
import android.view.ViewGroup;

public class m {
    private static final m INSTANCE = new m();

    public static m u() {
        return INSTANCE;
    }

    public void y(Activity activity, ViewGroup container, String posId, h listener) {
        listener.onError("-1", "no ad");
    }

    public void q() {
    }
}
