/*
 * Stand-in for Cling's UpnpService (org.fourthline.cling.UpnpService, obfuscated; the UPnP stack, not served).
 * Plain: it holds the control point and its registry; there is no UPnP network behind them.
 */
package f.c.a;

import org.fourthline.cling.registry.Registry;

public class b {
    private final f.c.a.g.b_2 controlPoint = new f.c.a.g.b_2(new Registry());
    private final f.c.a.j.d_2 protocolFactory = new f.c.a.j.d_2();

    // getControlPoint()
    public f.c.a.g.b_2 c() {
        return controlPoint;
    }

    // getProtocolFactory()
    public f.c.a.j.d_2 d() {
        return protocolFactory;
    }
}
