/*
 * Stand-in for Cling's RenderingControlVariable
 * (org.fourthline.cling.support.renderingcontrol.lastchange.RenderingControlVariable, obfuscated): the evented
 * RenderingControl state variable the project reads.
 */
package f.c.a.k.d.b;

public class j {

    // Volume
    public static class q {

        // getValue()
        public c_2 d() {
            return null;
        }
    }
}
