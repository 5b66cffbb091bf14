/*
 * Stand-in for Cling's Service (org.fourthline.cling.model.meta.Service; the UPnP stack, not served): one service of
 * a device (AVTransport, RenderingControl). Plain: actions and subscriptions only carry it.
 */
package org.fourthline.cling.model.meta;

/**
 * Empty here; Cling's carries the service type, id, actions and state variables.
 */
public class Service {
}
