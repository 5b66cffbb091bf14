/*
 * Stand-in for Cling's ChannelVolume (org.fourthline.cling.support.renderingcontrol.lastchange.ChannelVolume; the
 * UPnP stack, not served).
 */
package org.fourthline.cling.support.renderingcontrol.lastchange;

public class ChannelVolume {

    /**
     * Always 0 here; Cling gives the evented channel volume.
     */
    public int getVolume() {
        return 0;
    }
}
