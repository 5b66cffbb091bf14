/*
 * Handles RenderingControl events from a renderer. It reads the LastChange value from the event's
 * current values and parses it. Whenever a volume is evented for instance 0, its integer volume is
 * broadcast as an int extra. Missing values, a cleared context or a missing key end handling
 * early, and parse errors are printed and ignored.
 */
package dorralin.pro.Widget.Dlna.service.subscription;

import android.content.Context;
import android.content.Intent;

import org.fourthline.cling.model.gena.GENASubscription;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.lastchange.LastChange;
import org.fourthline.cling.support.renderingcontrol.lastchange.ChannelVolume;
import org.fourthline.cling.support.renderingcontrol.lastchange.RenderingControlLastChangeParser;
import org.fourthline.cling.support.renderingcontrol.lastchange.RenderingControlVariable;

import java.util.Map;

import dorralin.pro.Strings;
import dorralin.pro.Widget.cache.util.TimeUtils;

public class ProgressSubscription extends BaseSubscription {

    private static final String TAG = ProgressSubscription.class.getSimpleName();

    public ProgressSubscription(Service service, Context context) {
        super(service, context);
    }

    @Override
    protected void eventReceived(GENASubscription subscription) {
            Map vars = subscription.getCurrentValues();
            // Drops events with no current values, or those arriving after ended has cleared the
            // context.
            if (TimeUtils.isNull(vars)) return;
            if (TimeUtils.isNull(context)) return;
            if (!vars.containsKey(Strings.decode("")))  return;
            String val = vars.get(Strings.decode("")).toString();
            String log = Strings.decode("") + val;
        try {
            LastChange event
                    = new LastChange(
                    new RenderingControlLastChangeParser(),
                    val
            );
            // Events that change other rendering variables but not volume send no broadcast.
            if (event.getEventedValue(0, RenderingControlVariable.Volume.class) != null) {
                ChannelVolume currentPosition
                        = event.getEventedValue(0, RenderingControlVariable.Volume.class).getValue();

                // Despite the variable names, the value broadcast is the channel's volume, not a
                // position.
                int currentSeconds = currentPosition.getVolume();
                String name = Strings.decode("") + currentSeconds;
                Intent intent = new Intent(Strings.decode(""));
                intent.putExtra(Strings.decode(""), currentSeconds);
                context.sendBroadcast(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
