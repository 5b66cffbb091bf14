/*
 * Stand-in for Cling's UpnpService (org.fourthline.cling.UpnpService; the UPnP stack, not served).
 * Plain: it holds the control point and its registry; there is no UPnP network behind them.
 */
package org.fourthline.cling;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.protocol.ProtocolFactory;
import org.fourthline.cling.registry.Registry;

/**
 * A class here that holds one control point over a new empty registry; Cling's UpnpService is an
 * interface whose control point works over a live network router.
 */
public class UpnpService {
    private final ControlPoint controlPoint = new ControlPoint(new Registry());
    private final ProtocolFactory protocolFactory = new ProtocolFactory();

    public ControlPoint getControlPoint() {
        return controlPoint;
    }

    public ProtocolFactory getProtocolFactory() {
        return protocolFactory;
    }
}
