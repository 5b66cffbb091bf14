/*
 * Bound service that holds at most one PlayerSubscription, which clients set through LocalBinder.
 * Setting a new one ends the previous one. On destroy, the held subscription is run and then
 * ended.
 */
package dorralin.pro.Widget.Dlna.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import dorralin.pro.Widget.Dlna.service.subscription.PlayerSubscription;

public class SystemService extends Service {

    private static final String TAG = SystemService.class.getSimpleName();
    private Binder binder = new LocalBinder();
    private PlayerSubscription dlnaService;
    public class LocalBinder extends Binder {
        // the subscription UpnPActivity follows; ended with the service
        public void setDlnaService(PlayerSubscription subscription) {
            // Ends the old subscription before replacing it; passing null ends the current one and
            // clears it.
            if (dlnaService != null) dlnaService.end();
            dlnaService = subscription;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (dlnaService != null) {
            dlnaService.run();
            dlnaService.end();
        }
        super.onDestroy();
    }
}
