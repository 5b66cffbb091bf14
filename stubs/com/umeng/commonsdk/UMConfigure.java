/*
 * Stand-in for Umeng's analytics SDK set-up (com.umeng.commonsdk.UMConfigure; analytics, not served).
 * Only what the app calls; the calls do nothing.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
