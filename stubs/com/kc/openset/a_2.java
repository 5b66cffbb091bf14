/*
 * Stand-in for the ad SDK's banner ad (com.kc.openset, an ad-aggregation SDK; not served). Kept under
 * the names the app calls. It never shows an ad: every load answers through the listener's onError.
 */
package com.kc.openset;

import android.app.Activity;
import android.view.ViewGroup;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 s() {
        return INSTANCE;
    }

    public void u(double whRatio) {
    }

    public void v(Activity activity, String posId, ViewGroup container, h listener) {
        listener.onError("-1", "no ad");
    }

    public void o() {
    }
}
