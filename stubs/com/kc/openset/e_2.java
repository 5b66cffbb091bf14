/*
 * Stand-in for the ad SDK's native (feed) ads (com.kc.openset, an ad-aggregation SDK; not served). Kept
 * under the names the app calls. It never shows an ad: every load answers through the listener's onError.
 */
package com.kc.openset;

import android.app.Activity;

public class e_2 {
    private static final e_2 INSTANCE = new e_2();

    public static e_2 u() {
        return INSTANCE;
    }

    public void y(Activity activity, int width, int height, String posId, int count, f_2 listener) {
        listener.onError("-1", "no ad");
    }

    public void q() {
    }
}
