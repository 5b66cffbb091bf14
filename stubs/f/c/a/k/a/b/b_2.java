/*
 * Stand-in for Cling's AVTransportVariable (org.fourthline.cling.support.avtransport.lastchange.AVTransportVariable,
 * obfuscated): the evented AVTransport state variables the project reads.
 */
package f.c.a.k.a.b;

public class b_2 {

    // TransportState
    public static class y {

        // getValue()
        public Object d() {
            return null;
        }
    }

    // CurrentTrackDuration
    public static class w {

        // getValue()
        public String d() {
            return null;
        }
    }
}
