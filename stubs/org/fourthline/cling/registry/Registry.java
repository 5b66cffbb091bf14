/*
 * Stand-in for Cling's Registry (org.fourthline.cling.registry.Registry; the UPnP stack, not served): the devices
 * the control point has found and the listeners told of them. Plain: the stand-in control point finds none, so
 * no listener is ever told.
 */
package org.fourthline.cling.registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.fourthline.cling.model.meta.Device;

public class Registry {
    private final List<Device> devices = new ArrayList<>();

    public Collection<Device> getDevices() {
        return devices;
    }

    /**
     * Keeps nothing, so no listener is ever called; Cling's registry stores it.
     */
    public void addListener(DefaultRegistryListener listener) {
    }

    public void removeListener(DefaultRegistryListener listener) {
    }
}
