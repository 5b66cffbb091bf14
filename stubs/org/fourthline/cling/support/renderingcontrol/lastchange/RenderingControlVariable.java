/*
 * Stand-in for Cling's RenderingControlVariable
 * (org.fourthline.cling.support.renderingcontrol.lastchange.RenderingControlVariable; the UPnP stack, not served):
 * the evented RenderingControl state variable the project reads.
 */
package org.fourthline.cling.support.renderingcontrol.lastchange;

public class RenderingControlVariable {

    public static class Volume {

        /**
         * Always null here; Cling's holds the evented ChannelVolume.
         */
        public ChannelVolume getValue() {
            return null;
        }
    }
}
