/*
 * Stand-in for Cling's ControlPoint (org.fourthline.cling.controlpoint.ControlPoint, obfuscated). Plain: it is on
 * no UPnP network, so a search finds no renderer (a renderer is a device), an action gets no answer but its
 * failure and a subscription is never established (it fails).
 */
package f.c.a.g;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.registry.Registry;

public class b_2 {
    private final Registry registry;

    public b_2(Registry registry) {
        this.registry = registry;
    }

    public Registry getRegistry() {
        return registry;
    }

    public void search() {
    }

    public void execute(ActionCallback callback) {
        callback.failure(null, null, null);
    }

    public void execute(d_2 callback) {
        callback.run();
    }
}
