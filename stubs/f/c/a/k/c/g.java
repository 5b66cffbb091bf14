/*
 * Stand-in for Cling's TransportState (org.fourthline.cling.support.model.TransportState, obfuscated).
 */
package f.c.a.k.c;

public enum g {
    STOPPED, PLAYING, TRANSITIONING, PAUSED_PLAYBACK
}
