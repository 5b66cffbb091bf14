/*
 * Stand-in for Cling's RenderingControlLastChangeParser
 * (org.fourthline.cling.support.renderingcontrol.lastchange.RenderingControlLastChangeParser; the UPnP stack, not
 * served).
 */
package org.fourthline.cling.support.renderingcontrol.lastchange;

import org.fourthline.cling.support.lastchange.LastChangeParser;

public class RenderingControlLastChangeParser extends LastChangeParser {
}
