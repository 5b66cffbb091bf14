/*
 * Stand-in for Cling's Device (org.fourthline.cling.model.meta.Device; the UPnP stack, not served): a UPnP device
 * (here a renderer) with its name and services. The stand-in control point never finds one.
 */
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.UDAServiceType;

/**
 * Both methods always return null here; Cling gives the device's descriptive name and its service
 * of that type.
 */
public class Device {

    public String getDisplayString() {
        return null;
    }

    public Service findService(UDAServiceType serviceType) {
        return null;
    }
}
