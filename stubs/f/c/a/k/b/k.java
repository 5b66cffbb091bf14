/*
 * Stand-in for Cling's LastChange (org.fourthline.cling.support.lastchange.LastChange, obfuscated): the
 * LastChange event XML of a renderer, read through a parser. Plain: the stand-in subscriptions are never
 * established, so no event reaches it; it holds no evented value.
 */
package f.c.a.k.b;

import org.fourthline.cling.support.lastchange.LastChangeParser;

public class k {

    public k(LastChangeParser parser, String xml) throws Exception {
    }

    // getEventedValue(instanceId, type)
    public <T> T a(int instanceId, Class<T> type) {
        return null;
    }
}
