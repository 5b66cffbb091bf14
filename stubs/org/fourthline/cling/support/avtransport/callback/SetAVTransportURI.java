/*
 * Stand-in for Cling's SetAVTransportURI (org.fourthline.cling.support.avtransport.callback.SetAVTransportURI;
 * the UPnP stack, not served): gives a renderer's AVTransport service the URL to play.
 */
package org.fourthline.cling.support.avtransport.callback;

import f.c.a.h.q.n;

import org.fourthline.cling.controlpoint.ActionCallback;

public abstract class SetAVTransportURI extends ActionCallback {

    public SetAVTransportURI(n service, String uri) {
        super(service);
    }
}
