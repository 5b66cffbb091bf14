/*
 * Stand-in for Cling's ProtocolFactory (org.fourthline.cling.protocol.ProtocolFactory; the UPnP stack, not served).
 * Plain: the project only passes it on.
 */
package org.fourthline.cling.protocol;

/**
 * A bare class here; Cling's ProtocolFactory is an interface.
 */
public class ProtocolFactory {
}
