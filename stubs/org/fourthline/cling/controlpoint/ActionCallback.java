/*
 * Stand-in for Cling's ActionCallback (org.fourthline.cling.controlpoint.ActionCallback; the UPnP stack, not
 * served): an action sent to a service through ControlPoint.execute, answered by success or failure.
 */
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;

public abstract class ActionCallback {

    /**
     * Takes a Service and keeps nothing here; Cling's ActionCallback is built from an
     * ActionInvocation.
     */
    protected ActionCallback(Service service) {
    }

    public abstract void success(ActionInvocation invocation);

    public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);
}
