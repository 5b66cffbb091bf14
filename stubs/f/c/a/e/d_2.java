/*
 * Stand-in for Cling's AndroidUpnpServiceImpl (org.fourthline.cling.android.AndroidUpnpServiceImpl, obfuscated),
 * the Android service that runs the UPnP stack. Plain: onCreate makes the stand-in UpnpService (f.c.a.b).
 */
package f.c.a.e;

import android.app.Service;

public abstract class d_2 extends Service {
    // upnpService
    protected f.c.a.b a;
    // binder
    protected b_2 b;

    // AndroidUpnpServiceImpl.Binder
    public class b_2 extends android.os.Binder {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        a = new f.c.a.b();
    }
}
