package dorralin.pro.Widget.Dlna.service.subscription;

import android.content.Context;

import f.c.a.g.d_2;
import f.c.a.h.p.j;
import f.c.a.h.q.n;

import dorralin.pro.Strings;

public abstract class BaseSubscription extends d_2 {


    private static final String TAG = BaseSubscription.class.getSimpleName();
    protected Context context;

    protected BaseSubscription(n service, Context context) {
        super(service, 10800);
        this.context = context;
    }

    //失败
    @Override
    protected void m(f.c.a.h.o.b_2 subscription, j responseOperation, Exception exception, String defaultMsg) {
        Strings.decode("");
    }

    //结束
    @Override
    protected void f(f.c.a.h.o.b_2 subscription, f.c.a.h.o.a_2 responseOperation, j serverResponse) {
        context = null;
        String act= Strings.decode("");
    }

    @Override
    protected void i(f.c.a.h.o.b_2 subscription) {

    }


    @Override
    protected void k(f.c.a.h.o.b_2 subscription, int numberOfFailures) {
    }
}
