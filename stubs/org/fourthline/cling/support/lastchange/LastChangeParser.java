/*
 * Stand-in for Cling's LastChangeParser (org.fourthline.cling.support.lastchange.LastChangeParser; the UPnP
 * stack, not served): the common type of the two parsers the project passes to LastChange.
 */
package org.fourthline.cling.support.lastchange;

public abstract class LastChangeParser {
}
