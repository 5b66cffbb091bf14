/*
 * Stand-in for Cling's Play (org.fourthline.cling.support.avtransport.callback.Play; the UPnP stack, not served):
 * starts a renderer's AVTransport.
 */
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.meta.Service;

public abstract class Play extends ActionCallback {

    /**
     * Cling also sets instance 0 and speed 1; nothing is kept here.
     */
    public Play(Service service) {
        super(service);
    }
}
