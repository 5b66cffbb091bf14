/*
 * Handles AVTransport events from a renderer. eventReceived pulls one value from the event's
 * current values and passes it to broadcastTransportState, which parses it as LastChange data for
 * instance 0. A playing, paused, stopped or transitioning state each sends one broadcast and
 * returns. Otherwise, a reported track duration is converted to seconds by TimeUtils, the session
 * is marked as showing the player, and the seconds are broadcast as an int extra. Parse errors are
 * printed and swallowed, so one bad event does not stop the subscription.
 */
package dorralin.pro.Widget.Dlna.service.subscription;

import android.content.Context;
import android.content.Intent;

import org.fourthline.cling.model.gena.GENASubscription;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.fourthline.cling.support.avtransport.lastchange.AVTransportVariable;
import org.fourthline.cling.support.lastchange.LastChange;
import org.fourthline.cling.support.model.TransportState;

import java.util.Map;

import dorralin.pro.Strings;
import dorralin.pro.Widget.cache.Session;
import dorralin.pro.Widget.cache.util.TimeUtils;

public class PlayerSubscription extends BaseSubscription {

    private static final String TAG = PlayerSubscription.class.getSimpleName();

    public PlayerSubscription(Service service, Context context) {
        super(service, context);
    }

    private void broadcastTransportState(String currentTransportStateString) {
        try {
            LastChange playingTransportEvent
                    = new LastChange(
                    new AVTransportLastChangeParser(),
                    currentTransportStateString
            );
            AVTransportVariable.TransportState playingTransportAttribute
                    = playingTransportEvent.getEventedValue(0, AVTransportVariable.TransportState.class);
            if (playingTransportAttribute != null) {
                TransportState transportState = playingTransportAttribute.getValue();
                // Each recognised state returns after its broadcast, so duration handling runs
                // only when the event has no state or an unlisted one.
                if (transportState == TransportState.PLAYING) {
                    Strings.decode("");
                    Intent intent = new Intent(Strings.decode(""));

                    context.sendBroadcast(intent);
                    return;
                } else if (transportState == TransportState.PAUSED_PLAYBACK) {
                    Strings.decode("");
                    Intent intent = new Intent(Strings.decode(""));
                    context.sendBroadcast(intent);
                    return;
                } else if (transportState == TransportState.STOPPED) {
                    Strings.decode("");
                    Intent intent = new Intent(Strings.decode(""));
                    context.sendBroadcast(intent);
                    return;
                } else if (transportState == TransportState.TRANSITIONING) {
                    Strings.decode("");
                    Intent intent = new Intent(Strings.decode(""));
                    context.sendBroadcast(intent);
                    return;
                }
            }
            String key=Strings.decode("");
            // Null-checks the evented duration before reading its value, so an event without one
            // sends nothing.
            if(TimeUtils.isNotNull(playingTransportEvent.getEventedValue(0, AVTransportVariable.CurrentTrackDuration.class))) {
                String dur = playingTransportEvent.getEventedValue(0, AVTransportVariable.CurrentTrackDuration.class).getValue();
                int durationSeconds = TimeUtils.parseTime(dur);
                String durStr = Strings.decode("") + dur + Strings.decode("") + durationSeconds;
                // The session flag is set before the duration broadcast goes out.
                Session.getInstance().setPlayerShow(true);
                Intent intent = new Intent(Strings.decode(""));
                intent.putExtra(Strings.decode(""), durationSeconds);
                context.sendBroadcast(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    protected void eventReceived(GENASubscription subscription) {
        // A null context means the subscription has ended, so the event is dropped.
        if(TimeUtils.isNull(context))return;
            Map vars = subscription.getCurrentValues();
            // Only an event whose current values contain the looked-up key is parsed; all others
            // are ignored.
            if (vars != null && vars.containsKey(Strings.decode(""))) {
                String val = vars.get(Strings.decode("")).toString();
                String log = Strings.decode("") + val;
                broadcastTransportState(val);
            }

    }
}
