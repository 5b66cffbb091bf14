/*
 * Stand-in for Cling's Device (org.fourthline.cling.model.meta.Device, obfuscated): a UPnP device (here a
 * renderer) with its name and services. The stand-in control point never finds one.
 */
package f.c.a.h.q;

import java.util.Map;

import org.fourthline.cling.model.types.UDAServiceType;

public class g {
    private final String displayString;
    private final Map<String, n> services;

    public g(String displayString, Map<String, n> services) {
        this.displayString = displayString;
        this.services = services;
    }

    public String getDisplayString() {
        return displayString;
    }

    public n findService(UDAServiceType serviceType) {
        return services.get(serviceType.getType());
    }
}
