/*
 * Hosts the Cling UPnP stack as an Android service and replaces the inherited binder with a
 * LocalBinder whose getService returns this instance. Bound clients can then reach the control
 * point and protocol factory directly.
 */
package dorralin.pro.Widget.Dlna.service;

import android.content.Intent;
import android.os.IBinder;

import org.fourthline.cling.android.AndroidUpnpServiceImpl;
import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.protocol.ProtocolFactory;

public class ClingUpnpService extends AndroidUpnpServiceImpl {

    private Device device = null;

    /**
     * Delegates to the UPnP service the base class manages.
     */
    public ControlPoint getControlPoint() {
        return upnpService.getControlPoint();
    }

    public ProtocolFactory getProtocolFactory() {
        return upnpService.getProtocolFactory();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class LocalBinder extends AndroidUpnpServiceImpl.Binder {
        public ClingUpnpService getService() {
            return ClingUpnpService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Overwrites the inherited binder after the base setup, so onBind hands clients a
        // LocalBinder.
        binder = new LocalBinder();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
