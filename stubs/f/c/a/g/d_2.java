/*
 * Stand-in for Cling's SubscriptionCallback (org.fourthline.cling.controlpoint.SubscriptionCallback, obfuscated):
 * a GENA subscription to a service of a renderer. Plain: with no renderer to subscribe to, run() reports the
 * failure (m = failed) and there is no subscription for b() (end) to end.
 */
package f.c.a.g;

import f.c.a.h.q.n;

public abstract class d_2 implements Runnable {

    protected d_2(n service, int requestedDurationSeconds) {
    }

    // failed
    protected abstract void m(f.c.a.h.o.b_2 subscription, f.c.a.h.p.j responseStatus, Exception exception, String defaultMsg);

    // ended
    protected abstract void f(f.c.a.h.o.b_2 subscription, f.c.a.h.o.a_2 reason, f.c.a.h.p.j responseStatus);

    // established
    protected abstract void i(f.c.a.h.o.b_2 subscription);

    // eventReceived
    protected abstract void j(f.c.a.h.o.b_2 subscription);

    // eventsMissed
    protected abstract void k(f.c.a.h.o.b_2 subscription, int numberOfMissedEvents);

    @Override
    public void run() {
        m(null, null, null, null);
    }

    // end()
    public void b() {
    }
}
