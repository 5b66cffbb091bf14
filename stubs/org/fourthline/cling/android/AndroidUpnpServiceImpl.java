/*
 * Stand-in for Cling's AndroidUpnpServiceImpl (org.fourthline.cling.android.AndroidUpnpServiceImpl; the UPnP stack,
 * not served), the Android service that runs the UPnP stack. Plain: onCreate makes the stand-in UpnpService.
 */
package org.fourthline.cling.android;

import android.app.Service;

import org.fourthline.cling.UpnpService;

public abstract class AndroidUpnpServiceImpl extends Service {
    protected UpnpService upnpService;
    /**
     * Never assigned in this stub, so it stays null; Cling's service creates its Binder itself and
     * returns it from onBind.
     */
    protected Binder binder;

    public class Binder extends android.os.Binder {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        upnpService = new UpnpService();
    }
}
