/*
 * Stand-in for Cling's Device (org.fourthline.cling.model.meta.Device, obfuscated): a UPnP device (here a
 * renderer) with its name and services. The stand-in control point never finds one.
 */
package f.c.a.h.q;

import org.fourthline.cling.model.types.UDAServiceType;

public class g {

    public String getDisplayString() {
        return null;
    }

    public n findService(UDAServiceType serviceType) {
        return null;
    }
}
