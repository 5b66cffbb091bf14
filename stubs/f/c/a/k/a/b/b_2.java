/*
 * Stand-in for Cling's AVTransportVariable (org.fourthline.cling.support.avtransport.lastchange.AVTransportVariable,
 * obfuscated): the evented AVTransport state variables the project reads.
 */
package f.c.a.k.a.b;

public class b_2 {

    // TransportState
    public static class y {
        private final f.c.a.k.c.g value;

        public y(f.c.a.k.c.g value) {
            this.value = value;
        }

        // getValue()
        public Object d() {
            return value;
        }
    }

    // CurrentTrackDuration
    public static class w {
        private final String value;

        public w(String value) {
            this.value = value;
        }

        // getValue()
        public String d() {
            return value;
        }
    }
}
