package dorralin.pro.Widget.Dlna.service.subscription;

import android.content.Context;
import android.content.Intent;

import f.c.a.h.q.n;
import f.c.a.k.b.k;
import f.c.a.k.c.g;

import java.util.Map;

import dorralin.pro.Strings;
import dorralin.pro.Widget.cache.Session;
import dorralin.pro.Widget.cache.util.TimeUtils;

public class PlayerSubscription extends BaseSubscription {

    private static final String TAG2 = PlayerSubscription.class.getSimpleName();

    public PlayerSubscription(n service, Context context) {
        super(service, context);
    }

    private void broadcastTransportState(String currentTransportStateString) {
        try {
            k playingTransportEvent
                    = new k(
                    new f.c.a.k.a.b.a_2(),
                    currentTransportStateString
            );
            f.c.a.k.a.b.b_2.y playingTransportAttribute
                    = playingTransportEvent.a(0, f.c.a.k.a.b.b_2.y.class);
            if (playingTransportAttribute != null) {
                g transportState = (g) playingTransportAttribute.d();
                if (transportState == g.PLAYING) {
                    Strings.decode("");
                    Intent intent = new Intent(Strings.decode(""));

                    context.sendBroadcast(intent);
                    return;
                } else if (transportState == g.PAUSED_PLAYBACK) {
                    Strings.decode("");
                    Intent intent = new Intent(Strings.decode(""));
                    context.sendBroadcast(intent);
                    return;
                } else if (transportState == g.STOPPED) {
                    Strings.decode("");
                    Intent intent = new Intent(Strings.decode(""));
                    context.sendBroadcast(intent);
                    return;
                } else if (transportState == g.TRANSITIONING) {
                    Strings.decode("");
                    Intent intent = new Intent(Strings.decode(""));
                    context.sendBroadcast(intent);
                    return;
                }
            }
            String key=Strings.decode("");
            if(TimeUtils.isNotNull(playingTransportEvent.a(0, f.c.a.k.a.b.b_2.w.class))) {
                String dur = playingTransportEvent.a(0, f.c.a.k.a.b.b_2.w.class).d();
                int wTime = TimeUtils.parseTime(dur);
                String durStr = Strings.decode("") + dur + Strings.decode("") + wTime;
                Session.getInstance().setPlayerShow(true);
                Intent intent = new Intent(Strings.decode(""));
                intent.putExtra(Strings.decode(""), wTime);
                context.sendBroadcast(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    protected void j(f.c.a.h.o.b_2 subscription) {
        if(TimeUtils.isNull(context))return;
            Map vars = subscription.B();
            if (vars != null && vars.containsKey(Strings.decode(""))) {
                String val = vars.get(Strings.decode("")).toString();
                String log = Strings.decode("") + val;
                broadcastTransportState(val);
            }

    }
}
