/*
 * Stand-in for Cling's AVTransportLastChangeParser
 * (org.fourthline.cling.support.avtransport.lastchange.AVTransportLastChangeParser; the UPnP stack, not served).
 */
package org.fourthline.cling.support.avtransport.lastchange;

import org.fourthline.cling.support.lastchange.LastChangeParser;

public class AVTransportLastChangeParser extends LastChangeParser {
}
