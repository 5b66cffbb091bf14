/*
 * Stand-in for Cling's Play (org.fourthline.cling.support.avtransport.callback.Play; the UPnP stack, not served):
 * starts a renderer's AVTransport.
 */
package org.fourthline.cling.support.avtransport.callback;

import f.c.a.h.q.n;

import org.fourthline.cling.controlpoint.ActionCallback;

public abstract class Play extends ActionCallback {

    public Play(n service) {
        super(service);
    }
}
