/*
 * Stand-in for Cling's SubscriptionCallback (org.fourthline.cling.controlpoint.SubscriptionCallback; the UPnP stack,
 * not served): a GENA subscription to a service of a renderer. Plain: with no renderer to subscribe to, run() reports
 * the failure and there is no subscription for end() to end.
 */
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.gena.CancelReason;
import org.fourthline.cling.model.gena.GENASubscription;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;

public abstract class SubscriptionCallback implements Runnable {

    protected SubscriptionCallback(Service service, int requestedDurationSeconds) {
    }

    protected abstract void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception, String defaultMsg);

    protected abstract void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus);

    protected abstract void established(GENASubscription subscription);

    protected abstract void eventReceived(GENASubscription subscription);

    protected abstract void eventsMissed(GENASubscription subscription, int numberOfMissedEvents);

    @Override
    public void run() {
        // Calls failed at once with every argument null; Cling's run() sends the subscribe request
        // and calls established when the device accepts it.
        failed(null, null, null, null);
    }

    /**
     * Does nothing here; in Cling it sends the unsubscribe request for an established
     * subscription.
     */
    public void end() {
    }
}
