package dorralin.pro.Widget.Dlna.service.subscription;

import android.content.Context;
import android.content.Intent;

import f.c.a.h.q.n;
import f.c.a.k.b.k;
import f.c.a.k.d.b.j;

import java.util.Map;

import dorralin.pro.Strings;
import dorralin.pro.Widget.cache.util.TimeUtils;

public class ProgressSubscription extends BaseSubscription {

    private static final String TAG3 = ProgressSubscription.class.getSimpleName();

    public ProgressSubscription(n service, Context context) {
        super(service, context);
    }

    @Override
    protected void j(f.c.a.h.o.b_2 subscription) {
            Map vars = subscription.B();
            if (TimeUtils.isNull(vars)) return;
            if (TimeUtils.isNull(context)) return;
            if (!vars.containsKey(Strings.decode("")))  return;
            String val = ((f.c.a.h.t.a_2) vars.get(Strings.decode(""))).toString();
            String log = Strings.decode("") + val;
        try {
            k event
                    = new k(
                    new f.c.a.k.d.b.i(),
                    val
            );
            if (event.a(0, j.q.class) != null) {
                f.c.a.k.d.b.c_2 currentPosition
                        = ((j.q) event.a(0, j.q.class)).d();

                int currentSeconds = currentPosition.b();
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
