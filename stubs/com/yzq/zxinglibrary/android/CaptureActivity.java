/*
 * Stand-in for the QR scanner screen of yzq's zxing library (com.yzq.zxinglibrary.android.CaptureActivity;
 * JitPack only, not served). The camera scanner is a device: this is a plain Activity that returns no
 * result, so its callers' onActivityResult sees no scan.
 */
package com.yzq.zxinglibrary.android;

import android.app.Activity;

public class CaptureActivity extends Activity {
}
