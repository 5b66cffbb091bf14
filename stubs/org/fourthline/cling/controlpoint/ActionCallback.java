/*
 * Stand-in for Cling's ActionCallback (org.fourthline.cling.controlpoint.ActionCallback; the UPnP stack, not
 * served): an action sent to a service through ControlPoint.execute, answered by success or failure.
 */
package org.fourthline.cling.controlpoint;

import f.c.a.h.p.j;
import f.c.a.h.q.n;

import org.fourthline.cling.model.action.ActionInvocation;

public abstract class ActionCallback {

    protected ActionCallback(n service) {
    }

    public abstract void success(ActionInvocation invocation);

    public abstract void failure(ActionInvocation invocation, j operation, String defaultMsg);
}
