/*
 * Stand-in for Cling's LastChange (org.fourthline.cling.support.lastchange.LastChange; the UPnP stack, not served):
 * the LastChange event XML of a renderer, read through a parser. Plain: the stand-in subscriptions are never
 * established, so no event reaches it; it holds no evented value.
 */
package org.fourthline.cling.support.lastchange;

public class LastChange {

    public LastChange(LastChangeParser parser, String xml) throws Exception {
    }

    /**
     * Always null here; Cling returns the variable parsed for that instance.
     */
    public <T> T getEventedValue(int instanceId, Class<T> type) {
        return null;
    }
}
