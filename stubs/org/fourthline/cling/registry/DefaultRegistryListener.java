/*
 * Stand-in for Cling's DefaultRegistryListener (org.fourthline.cling.registry.DefaultRegistryListener; the UPnP
 * stack, not served): told when a device is found or lost.
 */
package org.fourthline.cling.registry;

import f.c.a.h.q.g;

public class DefaultRegistryListener {

    public void deviceAdded(Registry registry, g device) {
    }

    public void deviceRemoved(Registry registry, g device) {
    }
}
