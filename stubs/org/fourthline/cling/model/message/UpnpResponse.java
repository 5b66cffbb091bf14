/*
 * Stand-in for Cling's UpnpResponse (org.fourthline.cling.model.message.UpnpResponse; the UPnP stack, not served):
 * a renderer's answer status. Plain: the stand-in control point gets none.
 */
package org.fourthline.cling.model.message;

/**
 * Empty here; Cling's carries the status code and message.
 */
public class UpnpResponse {
}
