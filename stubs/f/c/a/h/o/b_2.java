/*
 * Stand-in for Cling's GENASubscription (org.fourthline.cling.model.gena.GENASubscription, obfuscated): the
 * state variables a renderer last evented.
 */
package f.c.a.h.o;

import java.util.HashMap;
import java.util.Map;

public class b_2 {
    private final Map<String, f.c.a.h.t.a_2> currentValues = new HashMap<>();

    // getCurrentValues()
    public Map<String, f.c.a.h.t.a_2> B() {
        return currentValues;
    }
}
