/*
 * Stand-in for Cling's ChannelVolume (org.fourthline.cling.support.renderingcontrol.lastchange.ChannelVolume,
 * obfuscated).
 */
package f.c.a.k.d.b;

public class c_2 {

    // getVolume()
    public int b() {
        return 0;
    }
}
