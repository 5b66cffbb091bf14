/*
 * Stand-in for Cling's CancelReason (org.fourthline.cling.model.gena.CancelReason; the UPnP stack, not served).
 */
package org.fourthline.cling.model.gena;

/**
 * Has no constants here; Cling's names why a subscription ended, such as expiry.
 */
public enum CancelReason {
}
