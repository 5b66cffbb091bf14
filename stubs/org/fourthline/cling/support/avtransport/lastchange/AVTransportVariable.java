/*
 * Stand-in for Cling's AVTransportVariable (org.fourthline.cling.support.avtransport.lastchange.AVTransportVariable;
 * the UPnP stack, not served): the evented AVTransport state variables the project reads.
 */
package org.fourthline.cling.support.avtransport.lastchange;

/**
 * Each getValue here returns null; Cling's variables hold the evented value.
 */
public class AVTransportVariable {

    public static class TransportState {

        public org.fourthline.cling.support.model.TransportState getValue() {
            return null;
        }
    }

    public static class CurrentTrackDuration {

        public String getValue() {
            return null;
        }
    }
}
