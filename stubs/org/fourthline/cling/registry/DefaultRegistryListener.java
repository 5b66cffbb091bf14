/*
 * Stand-in for Cling's DefaultRegistryListener (org.fourthline.cling.registry.DefaultRegistryListener; the UPnP
 * stack, not served): told when a device is found or lost.
 */
package org.fourthline.cling.registry;

import org.fourthline.cling.model.meta.Device;

public class DefaultRegistryListener {

    public void deviceAdded(Registry registry, Device device) {
    }

    public void deviceRemoved(Registry registry, Device device) {
    }
}
