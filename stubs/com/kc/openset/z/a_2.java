/*
 * Stand-in for the ad SDK's initialisation listener (com.kc.openset, an ad-aggregation SDK; not served).
 * Kept under the name the app calls.
 */
package com.kc.openset.z;

public interface a_2 {
    void onSuccess();

    void onError(String message);
}
