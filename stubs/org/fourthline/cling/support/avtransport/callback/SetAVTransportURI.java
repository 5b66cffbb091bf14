/*
 * Stand-in for Cling's SetAVTransportURI (org.fourthline.cling.support.avtransport.callback.SetAVTransportURI;
 * the UPnP stack, not served): gives a renderer's AVTransport service the URL to play.
 */
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.meta.Service;

public abstract class SetAVTransportURI extends ActionCallback {

    /**
     * The URI is dropped here; Cling sends it as the CurrentURI input.
     */
    public SetAVTransportURI(Service service, String uri) {
        super(service);
    }
}
