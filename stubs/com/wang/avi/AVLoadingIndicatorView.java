/*
 * Stand-in for AVLoadingIndicatorView (com.wang.avi, an animated loading-indicator widget; not served).
 * A plain view: only the members the app calls; it draws no animation.
 */
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored here; AVLoadingIndicatorView paints its indicator this colour.
     */
    public void setIndicatorColor(int color) {
    }
}
