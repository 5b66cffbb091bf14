/*
 * Stand-in for Cling's ControlPoint (org.fourthline.cling.controlpoint.ControlPoint; the UPnP stack, not served).
 * Plain: it is on no UPnP network, so a search finds no renderer (a renderer is a device), an action gets no answer
 * but its failure and a subscription is never established (it fails).
 */
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.registry.Registry;

public class ControlPoint {
    private final Registry registry;

    public ControlPoint(Registry registry) {
        this.registry = registry;
    }

    public Registry getRegistry() {
        return registry;
    }

    public void search() {
    }

    public void execute(ActionCallback callback) {
        // Calls failure at once with null invocation, response and message; Cling sends the action
        // to the device and returns a Future.
        callback.failure(null, null, null);
    }

    public void execute(SubscriptionCallback callback) {
        callback.run();
    }
}
