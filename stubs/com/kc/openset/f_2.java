/*
 * Stand-in for the ad SDK's native (feed) ad listener (com.kc.openset, an ad-aggregation SDK; not
 * served). Kept under the names the app calls.
 */
package com.kc.openset;

import android.view.View;

import java.util.List;

public interface f_2 {
    void loadSuccess(List<View> views);

    void onShow(View view);

    void onClick(View view);

    void onClose(View view);

    void onError(String code, String message);

    void b(String s, String s1);

    void c(View view, String s, String s1);

    void d(View view);

    void e(View view);
}
