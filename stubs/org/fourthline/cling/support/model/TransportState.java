/*
 * Stand-in for Cling's TransportState (org.fourthline.cling.support.model.TransportState; the UPnP stack, not
 * served).
 */
package org.fourthline.cling.support.model;

/**
 * Fewer constants than Cling's, which adds recording and no-media states.
 */
public enum TransportState {
    STOPPED, PLAYING, TRANSITIONING, PAUSED_PLAYBACK
}
