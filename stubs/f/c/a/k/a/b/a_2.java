/*
 * Stand-in for Cling's AVTransportLastChangeParser
 * (org.fourthline.cling.support.avtransport.lastchange.AVTransportLastChangeParser, obfuscated).
 */
package f.c.a.k.a.b;

import org.fourthline.cling.support.lastchange.LastChangeParser;

public class a_2 extends LastChangeParser {
}
