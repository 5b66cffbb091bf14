/*
 * Stand-in for Cling's RenderingControlLastChangeParser
 * (org.fourthline.cling.support.renderingcontrol.lastchange.RenderingControlLastChangeParser, obfuscated).
 */
package f.c.a.k.d.b;

import org.fourthline.cling.support.lastchange.LastChangeParser;

public class i extends LastChangeParser {
}
