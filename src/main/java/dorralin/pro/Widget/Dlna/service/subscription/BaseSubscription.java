/*
 * Shared base for Cling GENA subscription callbacks. It keeps a Context that subclasses use to
 * send broadcasts, and clears it when the subscription ends. Failure, establishment and missed
 * events produce no further handling here.
 */
package dorralin.pro.Widget.Dlna.service.subscription;

import android.content.Context;

import org.fourthline.cling.controlpoint.SubscriptionCallback;
import org.fourthline.cling.model.gena.CancelReason;
import org.fourthline.cling.model.gena.GENASubscription;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;

import dorralin.pro.Strings;

public abstract class BaseSubscription extends SubscriptionCallback {


    private static final String TAG = BaseSubscription.class.getSimpleName();
    protected Context context;

    protected BaseSubscription(Service service, Context context) {
        // Requests a subscription duration of 10800 seconds, which is three hours.
        super(service, 10800);
        this.context = context;
    }

    //失败
    @Override
    protected void failed(GENASubscription subscription, UpnpResponse responseOperation, Exception exception, String defaultMsg) {
        Strings.decode("");
    }

    //结束
    @Override
    protected void ended(GENASubscription subscription, CancelReason reason, UpnpResponse serverResponse) {
        // Clearing the context makes subclasses' null checks drop any events that arrive after the
        // end.
        context = null;
        String act= Strings.decode("");
    }

    @Override
    protected void established(GENASubscription subscription) {

    }


    @Override
    protected void eventsMissed(GENASubscription subscription, int numberOfFailures) {
    }
}
