/*
 * Stand-in for the ad SDK's entry point (com.kc.openset, an ad-aggregation SDK; not served, and no ad
 * is wanted). Kept under the names the app calls. It has nothing to set up: initialisation answers
 * through the listener's onSuccess. No ad is ever loaded or shown by any class of this package.
 */
package com.kc.openset;

import android.content.Context;

import com.kc.openset.z.a_2;

public class l {
    private static final l INSTANCE = new l();

    public static l e() {
        return INSTANCE;
    }

    public void f(Context context, String appKey, a_2 listener) {
        listener.onSuccess();
    }
}
